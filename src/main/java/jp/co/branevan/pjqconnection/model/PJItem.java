package jp.co.branevan.pjqconnection.model;

import android.graphics.drawable.Drawable;

import cn.com.talvilor.lib.data.db.DataEntity;
import cn.com.talvilor.lib.model.BaseModel;

import java.util.List;

import jp.co.branevan.pjqconnection.data.ImgFloderTableEntity;

/**
 * One list row with a text, an icon and a selection flag: an album (IMG_FLODER_TABLE row, the
 * text is the folder name) or a menu entry of the contents tab.
 */
public class PJItem extends BaseModel {
    private String content = "";
    private boolean select = false;
    private Drawable icon = null;
    /**
     * 0 means no resource icon.
     */
    private int iconRes = 0;

    public PJItem() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Reads folder and selected ("true"/"false") of the last ImgFloderTableEntity in the list.
     * Only a null list returns false.
     */
    @Override
    public boolean convert(List<DataEntity> entities) {
        if (entities == null) {
            return false;
        }
        for (DataEntity entity : entities) {
            if (entity instanceof ImgFloderTableEntity) {
                ImgFloderTableEntity folder = (ImgFloderTableEntity) entity;
                this.setContent(folder.getImgTableFolderName());
                this.setSelect(Boolean.parseBoolean(folder.getImgTableSelected()));
            }
        }
        return true;
    }

    /**
     * Returns a new item with the same values.
     */
    public PJItem convertToPJItem() {
        PJItem item = new PJItem();
        item.setContent(content);
        item.setSelect(select);
        item.setIcon(icon);
        item.setIconRes(iconRes);
        return item;
    }
}
