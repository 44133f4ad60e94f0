/*
 * Entry in a file listing: a name, folder name, path, selection flag and an int kind code. The
 * kind code is one of the static codes or any other int set by a caller.
 */
package jp.co.branevan.pjqconnection.model;

public class SDFile {
    /**
     * Kind codes for fileType. Folders and PDFs use non-negative codes; UP and QUIT are the
     * negative special entries.
     */
    public static int FOLDER = 0;
    public static int PDF = 1;
    public static int UP = -1;
    public static int QUIT = -2;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    private String Name = "";
    private String FolderName = "";
    private String Path = "";
    /**
     * A new entry counts as QUIT (-2) until setFileType is called.
     */
    private int fileType = QUIT;
    private  boolean isSelect = false;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getFolderName() {
        return FolderName;
    }

    public void setFolderName(String folderName) {
        FolderName = folderName;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
