package jp.co.branevan.pjqconnection.model;

import java.io.Serializable;

/**
 * One error notification switch of a projector: the error name and whether it is notified.
 * Serializable because the list travels as an intent extra.
 */
public class NotifyItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String notifyName = "";
    private boolean select = false;

    public NotifyItem() {
    }

    public String getNotifyName() {
        return notifyName;
    }

    public void setNotifyName(String notifyName) {
        this.notifyName = notifyName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
