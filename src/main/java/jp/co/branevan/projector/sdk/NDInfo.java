package jp.co.branevan.projector.sdk;

import java.io.Serializable;

/**
 * Java counterpart of the NDInfo class in PWMSDK.
 */
public class NDInfo implements Serializable, Constants
{
	/**
	 * Tag for Android Log facility
	 */
	private static final String TAG = "NDInfo";
	/**
	 * Descriptive name of the device.
	 */
	private String name;
	/**
	 * IP address corresponding to this device.
	 */
	private String ip;
	private String netID;
	
	/**
	 * Port number to listen.
	 */
	private int listenPort;
	private int displayMode;

	private boolean isConnected;
	/**
	 * EventClient.OnConnectionEstablished sets this when login returns 1.
	 */
	public void setIsConnected(boolean s)
	{
		isConnected = s;
	}

	private int linkMode;
	private int path;
	private int slotID;

	private boolean confCtrlEnabled;
	private int phase;
	private int mulDMode;
	private int slotNum;
	private int maxSlots;
	private int boardType;
	private int brand;
	private int majorVer;
	private int minorVer;
	private int num;
	private String capList;
	private int loginType;
	/**
	 * Set only by the full constructor. After NDInfo(String) it stays null.
	 */
	private SlotStatusInfo[] solts;
	
	/**
	 * default Serializable ID
	 */
	private static final long serialVersionUID = 6153988352670166995L;

	/**
	 * Default constructor. Setup a device to listen to.
	 * @param _ip: IP address of the device to set up a connection with.
	 */
	public NDInfo(String _ip) {
		// Only ip is set. The other fields keep their defaults (null, 0, false), and
		// getSlotStatusInfo returns null.
		super();
		this.ip = _ip;
	}
	/**
	 * Constructor; the slot status entries are copied.
	 * @param pwm_solts
	 * @param _Reserved Not used.
	 * @param _Name
	 * @param _Ip
	 * @param _NetID
	 * @param _ListenPort
	 * @param _Display
	 * @param _Connect
	 * @param _LinkMode
	 * @param _Path
	 * @param _SlotID
	 * @param _ConfCtrlEnabled
	 * @param _Phase
	 * @param _MulDMod
	 * @param _SlotNum
	 * @param _MaxSlots
	 * @param _BoardType
	 * @param _Brand
	 * @param _MajorVer
	 * @param _MinorVer
	 * @param _Num
	 * @param _CapList
	 * @param _LoginType
	 */
	protected NDInfo(SlotStatusInfo[] pwm_solts,
			int _Reserved,
			String _Name,
			String _Ip,
			String _NetID,
			int _ListenPort,
			int _Display,
			boolean _Connect,
			int _LinkMode,
			int _Path,
			int _SlotID,
			boolean _ConfCtrlEnabled,
			int _Phase,
			int _MulDMod,
			int _SlotNum,
			int _MaxSlots,
			int _BoardType,
			int _Brand,
			int _MajorVer,
			int _MinorVer,
			int _Num,
			String _CapList,
			int _LoginType) {
		super();
		this.ip =			_Ip;
		this.name =			_Name;
		this.netID =		_NetID;
		this.listenPort =	_ListenPort;
		this.displayMode =	_Display;
		this.isConnected =	_Connect;
		this.linkMode =		_LinkMode;
		this.path =			_Path;
		this.slotID =		_SlotID;
		this.confCtrlEnabled=_ConfCtrlEnabled;
		this.phase =		_Phase;
		this.mulDMode =		_MulDMod;
		this.slotNum =		_SlotNum;
		this.maxSlots =		_MaxSlots;
		this.boardType=		_BoardType;
		this.brand	 =		_Brand;
		this.majorVer=		_MajorVer;
		this.minorVer=		_MinorVer;
		this.num =			_Num;
		this.capList =		_CapList;
		this.loginType =	_LoginType;
		// pwm_solts must not be null. An empty array gives an empty array here.
		solts = new SlotStatusInfo[pwm_solts.length];
		
		for(int i = 0; i < pwm_solts.length; i++)
		{
			SlotStatusInfo slotTmp = pwm_solts[i];
			// Each entry is rebuilt through the SlotStatusInfo constructor, so this object holds
			// its own entry objects.
			solts[i] = new SlotStatusInfo(slotTmp.getSlotID(),
					  		  slotTmp.getRegionID(),
					  		  slotTmp.getSesToForeground(),
					  		  slotTmp.getStrIP(),
					  		  slotTmp.getLenIP(),
					  		  slotTmp.getStrName(),
					  		  slotTmp.getLenName());
		
		}
	}
	
	/**
	 * Returns the internal array itself. Changes made by a caller are visible here.
	 */
	public SlotStatusInfo[] getSlotStatusInfo()
	{
		return solts;
	}


	public String getIp() {
		return ip;
	}
	/**
	 * ip can change after construction, and toString reflects the change.
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getName() {
		return name;
	}
	public String getNetID() {
		return netID;
	}
	public int getListenPort() {
		return listenPort;
	}
	public int getDisplayMode() {
		return displayMode;
	}
	public boolean isConnected() {
		return isConnected;
	}
	public int getLinkMode() {
		return linkMode;
	}
	public int getPath() {
		return path;
	}
	public int getSlotID() {
		return slotID;
	}
	public boolean isConfCtrlEnabled() {
		return confCtrlEnabled;
	}
	public int getPhase() {
		return phase;
	}
	public int getMulDMode() {
		return mulDMode;
	}
	public int getSlotNum() {
		return slotNum;
	}
	public int getMaxSlots() {
		return maxSlots;
	}
	public int getBoardType() {
		return boardType;
	}
	public int getBrand() {
		return brand;
	}
	public int getMajorVer() {
		return majorVer;
	}
	public int getMinorVer() {
		return minorVer;
	}
	public int getNum() {
		return num;
	}
	public String getCapList() {
		return capList;
	}
	public int getLoginType(){
		return this.loginType;
	}
	@Override
	public String toString() {
		// A null name prints as "null".
		return name+" -- "+ip;
	}
}
