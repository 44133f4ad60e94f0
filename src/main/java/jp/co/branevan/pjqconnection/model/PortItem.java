/*
 * One input port. It carries a fixed type key, a display name, a selected flag and a separate
 * on/off status. Its numeric value is decided once in the constructor. The value is the ordinal of
 * the matching INPUT_SOURCE_VALUE_E constant, so it depends on that enum's declaration order.
 * Reordering the enum changes every stored value.
 */
package jp.co.branevan.pjqconnection.model;

import java.io.Serializable;

import jp.co.branevan.projectorcommand.PJRemoteControlConstants;

public class PortItem implements Serializable{
    /**
     * Defaults to 0 when the type key matches no case, which cannot be told apart from the enum
     * constant whose ordinal is 0.
     */
    private int value;
    private boolean select = false;
    private String portName;
    /**
     * Final because value is derived from it only once, at construction. Changing the type would
     * leave value stale.
     */
    private final String p_type;
    private boolean status = false;

    public PortItem(String type) {
        p_type = type;
        initialValue();
    }
    /**
     * Keys are case-sensitive and space-free, e.g. "Computer1" or "DisplayPort", matching those
     * DeviceInfo builds. A null type throws NullPointerException, because switching on a null
     * String does. "HDMI" and "Video" are aliases for the first port of each group.
     */
    private void initialValue(){
        switch (p_type){
            case "Computer1": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPUTER1.ordinal();
                break;
            }
            case "Computer2": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPUTER2.ordinal();
                break;
            }
            case "Computer3": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPUTER3.ordinal();
                break;
            }
            case "DVI-D": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_DVID.ordinal();
                break;
            }
            case "S-Video": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_SVIDEO.ordinal();
                break;
            }
            case "Component": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPONENT.ordinal();
                break;
            }
            case "HDMI1":
            case "HDMI": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI1.ordinal();
                break;
            }
            case "HDMI2": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI2.ordinal();
                break;
            }
            case "HDMI3": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI3.ordinal();
                break;
            }
            case "HDMI4": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI4.ordinal();
                break;

            }
            case "LAN": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_LAN.ordinal();
                break;
            }
            case "USB-A": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_USBA.ordinal();
                break;
            }
            case "USB-B": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_USBB.ordinal();
                break;
            }
            case "HDBaseT": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDBASET.ordinal();
                break;
            }
            case "SDI": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_SDI.ordinal();
                break;
            }
            case "Video1":
            case "Video": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_VIDEO1.ordinal();
                break;
            }
            case "Video2": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_VIDEO2.ordinal();
                break;
            }
            case "DisplayPort": {
                value = PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_DISPLAYPORT.ordinal();
                break;
            }
        }
    }
    public int getValue() {
        return value;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName_val) {
        this.portName = portName_val;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean isSelect) {
        this.select = isSelect;
    }
    public String getType(){
        return p_type;
    }
    /**
     * status is kept apart from select; nothing here links them.
     */
    public boolean isStatusOn(){
        return status;
    }
    public void setStatus(boolean status){this.status = status;}

}
