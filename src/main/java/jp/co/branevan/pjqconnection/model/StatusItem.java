package jp.co.branevan.pjqconnection.model;

/**
 * One name/value row of a projector status screen, e.g. "Lamp Time" and "1200h".
 */
public class StatusItem {
    private String statusName = "";
    private String statusValue = "";

    public StatusItem() {
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(String statusValue) {
        this.statusValue = statusValue;
    }
}
