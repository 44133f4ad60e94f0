/*
 * Holds one device's settings: address, name and password strings, numeric type, panel and model
 * codes, and two lists, one of PortItem inputs and one of NotifyItem notification switches. The
 * constructor fills both lists with defaults. convert then overwrites the fields and replaces both
 * lists with values read from a DeviceTableEntity. The port list keeps the same order and type
 * keys in both paths, so index-based code sees the same layout either way. clone copies the object
 * for editing.
 */
package jp.co.branevan.pjqconnection.model;

import cn.com.talvilor.lib.data.db.DataEntity;
import cn.com.talvilor.lib.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import jp.co.branevan.pjqconnection.data.DeviceTableEntity;

public class DeviceInfo extends BaseModel implements Cloneable{
    /**
     * Field initializers run before this body, so portlist and notifylist already exist even
     * though they are declared further down. Afterwards there are 18 ports and 20 notifications.
     */
    public DeviceInfo() {
        initPortData();
        initNotifyData();
    }

    /**
     * Order matters: initData rebuilds the list in this same order, Computer1 through DisplayPort,
     * so indexes match between a fresh object and one loaded from the table.
     */
    private void initPortData() {

        setPort("Computer 1",true);
        setPort("Computer 2",true);
        setPort("Computer 3",false);
        setPort("DVI-D",false);
        setLoopData("Video",2);
        setPort("S-Video",true);
        setPort("Component",false);
        setLoopData("HDMI",4);
        setPort("LAN",true);
        setPort("USB-A",true);
        setPort("USB-B",true);
        setPort("HDBaseT",false);
        setPort("SDI",false);
        setPort("Display Port",false);
    }
    private void setPort(String name,boolean select){
        // The type key is the display name with spaces removed, e.g. "Computer 1" becomes
        // "Computer1" and "Display Port" becomes "DisplayPort". These are the keys PortItem's
        // switch and initData use. "DVI-D" passes through unchanged.
        PortItem port = new PortItem(name.replace(" ",""));
        port.setPortName(name);
        port.setSelect(select);
        portlist.add(port);
    }
    /**
     * Adds numbered ports with keys name+i and labels "name i". For ("HDMI",4) that gives
     * HDMI1..HDMI4 labelled "HDMI 1".."HDMI 4". Only i==1 is selected; the rest keep PortItem's
     * false default.
     */
    private void setLoopData(String name,int number){
        for (int i=1;i<=number;i++){
            PortItem port = new PortItem(name+i);
            port.setPortName(name+" "+i);
            if (i==1)port.setSelect(true);
            portlist.add(port);
        }
    }
    private void initNotifyData(){
        setNotify("Cover_Error",true);
        setNotify("Fan_Error",true);
        setNotify("Fan_Warning",true);
        setNotify("Lamp_Error",true);
        setNotify("Light_Source_Error",true);
        setNotify("Temp_Error",true);
        setNotify("Air_Flow_Error",true);
        setNotify("Cold_Error",true);
        setNotify("Filter_Error",true);
        setNotify("Lens_Door_Error",true);
        setNotify("Shutter_Error",true);
        setNotify("Lens_Shift_Error",true);
        setNotify("Lamp1_Warning",true);
        setNotify("Lamp2_Warning",true);
        setNotify("Light_Source_Warning",true);
        setNotify("Humidity_Error",true);
        setNotify("Color_Wheel_Error",true);
        setNotify("AC_Black_Out_Error",true);
        setNotify("Other_Error",true);
        setNotify("Other_Warning",true);
    }
    private void setNotify(String name,boolean status){
        NotifyItem notifyItem = new NotifyItem();
        notifyItem.setNotifyName(name);
        notifyItem.setSelect(status);
        notifylist.add(notifyItem);
    }

    /**
     * Adds entries "name 1".."name N" without setting their select flag, so each keeps whatever
     * NotifyItem starts with.
     */
    private void setNotifyLoopData(String name,int number){
        for (int i=1;i<=number;i++){
            NotifyItem notifyItem = new NotifyItem();
            notifyItem.setNotifyName(name+" "+i);
            notifylist.add(notifyItem);
        }
    }

    public static final String  TAG_DEVICE_IP = "IP Address";
    public static final String  TAG_DEVICE_MAC = "MAC Address";
    public static final String  TAG_DEVICE_NAME = "Device Name";
    public static final String  TAG_DEVICE_PJC_PWD = "PJControl Password";
    public static final String  TAG_DEVICE_TIME_CYCLE = "Time Cycle";
    public static final String  TAG_DEVICE_ERR_STATUS = "Error Status";
    public static final String  TAG_DEVICE_TYPE = "Device Type";
    public static final String  TAG_DEVICE_PANEL = "Panel Resolution";
    public static final String  TAG_DEVICE_MODELFLG = "Model Flg";
    public static final String  TAG_DEVICE_NOTIFICATION = "Service Notification";
    public static final String  TAG_DEVICE_IS_NOTIFY = "isNotifyOn";



    private String ip = "";
    private String mac = "";
    private String name = "";
    private String networkPassword = "";
    private String pjcontrolPassword = "";
    private String timecycle = "";
    /**
     * type and panel stay -1 until set or parsed from a table row in initData.
     */
    private int type = -1;
    private int panel = -1;
    private boolean isSelected = false;

    private boolean isErrorstatus = false;
    private int modelFlg=0;
    private boolean MDFlag=false;
    /**
     * getPortlist and getNotifylist hand out these live lists, not copies. Edits a caller makes to
     * them change this object, and the setters swap in the caller's list itself.
     */
    private ArrayList<PortItem> portlist = new ArrayList<>();
    private ArrayList<NotifyItem> notifylist = new ArrayList<>();
    private int status = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNetworkPassword() {
        return networkPassword;
    }

    public void setNetworkPassword(String nPwd) {
        this.networkPassword = nPwd;
    }

    public String getPJControlPassword() {
        return pjcontrolPassword;
    }

    public void setPJControlPassword(String pjPwd) {
        this.pjcontrolPassword = pjPwd;
    }

    public String getTimeCycle() {
        return timecycle;
    }

    public void setTimeCycle(String timeC) {
        this.timecycle = timeC;
    }
    public boolean getErrorStatus(){return isErrorstatus;}
    public void setErrorStatus(boolean isErrorstatus){this.isErrorstatus=isErrorstatus;}
    public int getType(){
        return type;
    }
    public void setType(int type){
        this.type=type;
    }
    public int getPanel(){
        return panel;
    }
    public void setPanel(int panel){
        this.panel=panel;
    }

    public int getModelFlg() {
        return modelFlg;
    }

    public void setModelFlg(int flg) {
        this.modelFlg = flg;
    }
    public boolean getMDFlg(){
        return MDFlag;
    }
    public void setMDFlg(boolean flg){
        this.MDFlag = flg;
    }
    public ArrayList<PortItem> getPortlist() {
        return portlist;
    }

    public void setPortlist(ArrayList<PortItem> portInfo) {
        this.portlist = portInfo;
    }

    public ArrayList<NotifyItem> getNotifylist() {
        return notifylist;
    }

    public void setNotifylist(ArrayList<NotifyItem> notifyInfo) {
        this.notifylist = notifyInfo;
    }
    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    /**
     * A null list returns false. Otherwise every DeviceTableEntity in the list is applied in turn,
     * so the last one wins, and other entity types are skipped. true is returned even when no
     * entry matched, leaving the defaults in place.
     */
    @Override
    public boolean convert(List<DataEntity> entities) {
        if (entities == null)
        {
            return false;
        }
        else
        {
            for (int i = 0; i < entities.size(); i++)
            {
                DataEntity enitiy = entities.get(i);
                if (enitiy instanceof DeviceTableEntity)
                {
                    initData(enitiy);
                }
            }

            return true;
        }
    }

    /**
     * Overwrites the scalar fields and builds fresh port and notify lists from one table row.
     * Selection, status and MDFlag are left untouched.
     */
    private DeviceInfo initData(DataEntity enitiy)
    {
        ArrayList<PortItem> portInfo = new ArrayList<>();
        ArrayList<NotifyItem> notifyInfo = new ArrayList<>();
        DeviceTableEntity entity = (DeviceTableEntity)enitiy;

        this.setIp(entity.getIp());
        this.setName(entity.getName());
        this.setMac(entity.getMac());
        this.setNetworkPassword(entity.getNetworkPassword());
        this.setPJControlPassword(entity.getPJControlPassword());
        this.setTimeCycle(entity.getTimeCycle());
        // Boolean.parseBoolean gives true only for "true" in any letter case. Null or any other
        // text gives false.
        this.setErrorStatus(Boolean.parseBoolean(entity.getErrorStatus()));
        // Integer.parseInt throws NumberFormatException for null or non-numeric text. convert does
        // not catch it, so a bad type, panel or model flag aborts the load partway, with earlier
        // fields already overwritten.
        this.setType(Integer.parseInt(entity.getType()));
        this.setPanel(Integer.parseInt(entity.getPanel()));
        this.setModelFlg(Integer.parseInt(entity.getModelFlg()));
        portInfo.add(setPortInfo(entity.getComputer1_name(),"Computer1",Boolean.parseBoolean(entity.getComputer1_select())));
        portInfo.add(setPortInfo(entity.getComputer2_name(),"Computer2",Boolean.parseBoolean(entity.getComputer2_select())));
        portInfo.add(setPortInfo(entity.getComputer3_name(),"Computer3",Boolean.parseBoolean(entity.getComputer3_select())));
        portInfo.add(setPortInfo(entity.getDvi_d_name(),"DVI-D",Boolean.parseBoolean(entity.getDvi_d_select())));
        portInfo.add(setPortInfo(entity.getVideo1_name(),"Video1",Boolean.parseBoolean(entity.getVideo1_select())));
        portInfo.add(setPortInfo(entity.getVideo2_name(),"Video2",Boolean.parseBoolean(entity.getVideo2_select())));
        portInfo.add(setPortInfo(entity.getS_video_name(),"S-Video",Boolean.parseBoolean(entity.getS_video_select())));
        portInfo.add(setPortInfo(entity.getComponent_name(),"Component",Boolean.parseBoolean(entity.getComponent_select())));
        portInfo.add(setPortInfo(entity.getHdmi1_name(),"HDMI1",Boolean.parseBoolean(entity.getHdmi1_select())));
        portInfo.add(setPortInfo(entity.getHdmi2_name(),"HDMI2",Boolean.parseBoolean(entity.getHdmi2_select())));
        portInfo.add(setPortInfo(entity.getHdmi3_name(),"HDMI3",Boolean.parseBoolean(entity.getHdmi3_select())));
        portInfo.add(setPortInfo(entity.getHdmi4_name(),"HDMI4",Boolean.parseBoolean(entity.getHdmi4_select())));
        portInfo.add(setPortInfo(entity.getLan_name(),"LAN",Boolean.parseBoolean(entity.getLan_select())));
        portInfo.add(setPortInfo(entity.getUsb_a_name(),"USB-A",Boolean.parseBoolean(entity.getUsb_a_select())));
        portInfo.add(setPortInfo(entity.getUsb_b_name(),"USB-B",Boolean.parseBoolean(entity.getUsb_b_select())));
        portInfo.add(setPortInfo(entity.getHdbaset_name(),"HDBaseT",Boolean.parseBoolean(entity.getHdbaset_select())));
        portInfo.add(setPortInfo(entity.getSdi_name(),"SDI",Boolean.parseBoolean(entity.getSdi_select())));
        portInfo.add(setPortInfo(entity.getDisplay_port_name(),"DisplayPort",Boolean.parseBoolean(entity.getDisplay_port_select())));
        this.setPortlist(portInfo);

        // Reads exactly 20 pairs from the entity's notify type and select arrays. Either array
        // shorter than 20 throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 20; i++)
        {
            notifyInfo.add(setNotifyInfo(DeviceTableEntity.Error_Notify_Type[i],Boolean.parseBoolean(entity.Error_Notify_Select[i])));
        }
        this.setNotifylist(notifyInfo);

        return this;
    }
    /**
     * The fixed type key decides the PortItem's command value; name_val is only the label stored
     * from the table.
     */
    private PortItem setPortInfo(String name_val, String type, boolean isSelect)
    {
        PortItem itemInfo = new PortItem(type);

        itemInfo.setPortName(name_val);
        itemInfo.setSelect(isSelect);

        return itemInfo;
    }
    private  NotifyItem setNotifyInfo(String name,boolean isSelect){
        NotifyItem notifyItem = new NotifyItem();
        notifyItem.setNotifyName(name);
        notifyItem.setSelect(isSelect);
        return notifyItem;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares portlist and notifylist and their
     * items with the original. Changing a PortItem through either one shows in both. If cloning
     * fails, the trace is printed and null is returned.
     */
    @Override
    public DeviceInfo clone(){

        DeviceInfo deviceInfo = null;
        try {
            deviceInfo = (DeviceInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }
}
