package jp.co.branevan.pjqconnection.model;

import cn.com.talvilor.lib.data.db.DataEntity;
import cn.com.talvilor.lib.model.BaseModel;

import java.util.List;

import jp.co.branevan.pjqconnection.data.BookmarkTableEntity;

/**
 * A web bookmark: title and URL (one BOOKMARK_TABLE row).
 */
public class Bookmark extends BaseModel {
    private String title;
    private String url;

    public Bookmark() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads title and url of the last BookmarkTableEntity in the list. Only a null list returns
     * false.
     */
    @Override
    public boolean convert(List<DataEntity> entities) {
        if (entities == null) {
            return false;
        }
        for (DataEntity entity : entities) {
            if (entity instanceof BookmarkTableEntity) {
                BookmarkTableEntity bookmark = (BookmarkTableEntity) entity;
                this.setTitle(bookmark.getBookmarkTableTitle());
                this.setUrl(bookmark.getBookmarkTableUrl());
            }
        }
        return true;
    }
}
