/*
 * Plain record for one listed document: name, path, time added, type string, a chosen flag, a
 * BoxFile handle, a numeric id and a header string. clone gives a field-by-field copy.
 */
package jp.co.branevan.pjqconnection.model;

import com.box.androidlib.DAO.BoxFile;

import java.util.Date;
import java.util.Objects;

public class DocInfo implements Cloneable {
    public DocInfo() {
    }

    private String filename;
    private String docPath;
    private Date addedTime;
    private String docType;
    private boolean isChoosed = false;
    private BoxFile file;
    private long id;
    /**
     * Null until setmHeader is called; the other object fields also start null.
     */
    private String mHeader = null;

    /**
     * Object.clone gives a shallow copy, so the copy shares the same Date and BoxFile objects.
     * requireNonNull turns a failed clone into a NullPointerException instead of returning null.
     */
    public Object clone() {
        DocInfo o = null;
        try {
            o = (DocInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return Objects.requireNonNull(o);
    }


    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDocPath() {
        return docPath;
    }

    public void setDocPath(String docPath) {
        this.docPath = docPath;
    }

    public Date getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(Date addedTime) {
        this.addedTime = addedTime;
    }

    public String getdocType() {
        return docType;
    }

    public void setdocType(String Type) {
        this.docType = Type;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean Ischoosed) {
        this.isChoosed = Ischoosed;
    }

    public BoxFile getFile() {
        return file;
    }

    public void setFile(BoxFile file) {
        this.file = file;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
    public String getmHeader() {
        return mHeader;
    }

    public void setmHeader(String folderHeader) {
        this.mHeader = folderHeader;
    }

}
