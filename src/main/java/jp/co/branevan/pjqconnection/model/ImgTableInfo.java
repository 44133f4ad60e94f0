/*
 * Model for one image row: a number, image name, folder name and selected flag. convert fills it
 * from ImgTableEntity records, and convertToImgInfo copies the same four values into the draggable
 * grid's ImgInfo type. The copy constructor duplicates another instance field by field.
 */
package jp.co.branevan.pjqconnection.model;

import cn.com.talvilor.lib.data.db.DataEntity;
import cn.com.talvilor.lib.model.BaseModel;
import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import java.util.List;

import jp.co.branevan.pjqconnection.data.ImgTableEntity;

public class ImgTableInfo extends BaseModel {

    public ImgTableInfo() {
    }

    /**
     * Copies all four fields. The strings are immutable, so the copy is independent. A null
     * argument throws NullPointerException.
     */
    public ImgTableInfo(ImgTableInfo entity) {
        this.number = entity.number;
        this.imgName = entity.imgName;
        this.folderName = entity.folderName;
        this.selected = entity.selected;
    }

    /**
     * -1 marks a number not yet loaded from a table row.
     */
    private int number = -1;
    private String imgName = "";
    private String folderName = "";
    private boolean selected = false;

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

    /**
     * Null gives false. Each ImgTableEntity in the list overwrites all four fields, so the last
     * one wins, and other types are ignored. A non-null list returns true even with no match. The
     * selected text counts as true only when it reads "true", ignoring case.
     */
    @Override
    public boolean convert(List<DataEntity> entities) {
        if (entities == null) {
            return false;
        } else {
            for (int i = 0; i < entities.size(); i++) {
                DataEntity entity = entities.get(i);
                if (entity instanceof ImgTableEntity) {
                    ImgTableEntity imgTableEntity = (ImgTableEntity) entity;
                    this.setNumber(imgTableEntity.getImgTableNumber());
                    this.setImgName(imgTableEntity.getImgTableImgName());
                    this.setFolderName(imgTableEntity.getImgTableFolderName());
                    this.setSelected(Boolean.parseBoolean(imgTableEntity.getImgTableSelected()));
                }
            }
        }

        return true;
    }

    /**
     * Builds a new ImgInfo with the same number, folder, selection and name, so changes to the
     * result do not flow back into this object.
     */
    public ImgInfo convertToImgInfo() {
        ImgInfo info = new ImgInfo();
        info.setNumber(number);
        info.setFolderName(folderName);
        info.setSelected(selected);
        info.setImgName(imgName);
        return info;
    }
}
