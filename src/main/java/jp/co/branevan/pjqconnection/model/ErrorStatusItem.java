package jp.co.branevan.pjqconnection.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the error log screen: its "No." label, the error name and the detail items (times,
 * temperatures) read with it. The detail list starts empty and callers fill it in place.
 */
public class ErrorStatusItem {
    private String statusNo = "";
    private String statusName = "";
    private final List<StatusItem> statusInfo = new ArrayList<StatusItem>();

    public ErrorStatusItem() {
    }

    public String getStatusNo() {
        return statusNo;
    }

    public void setStatusNo(String statusNo) {
        this.statusNo = statusNo;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    /**
     * The live list, never null.
     */
    public List<StatusItem> getStatusInfo() {
        return statusInfo;
    }
}
