package cn.com.talvilor.project.draggablegrid.model;

/**
 * One picture of an album: its place in the album, its file name, its folder (an absolute path
 * ending with a separator, so folder + name is the file) and whether it is selected for showing.
 */
public class ImgInfo {
    /**
     * -1 means no number has been assigned yet.
     */
    private int number = -1;
    private String imgName = "";
    private String folderName = "";
    private boolean selected = false;

    public ImgInfo() {
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
