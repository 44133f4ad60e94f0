package jp.co.branevan.projector.sdk;

import java.io.Serializable;

/**
 * Status of one display slot of a device: the client in it and the region it shows.
 */
public class SlotStatusInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int slotID;
	private final int regionID;
	private final int sesToForeground;
	private final String strIP;
	private final int lenIP;
	private final String strName;
	private final int lenName;

	public SlotStatusInfo(int slotID, int regionID, int sesToForeground,
						  String strIP, int lenIP, String strName, int lenName)
	{
		this.slotID = slotID;
		this.regionID = regionID;
		this.sesToForeground = sesToForeground;
		this.strIP = strIP;
		this.lenIP = lenIP;
		this.strName = strName;
		this.lenName = lenName;
	}

	public int getSlotID() {
		return slotID;
	}

	public int getRegionID() {
		return regionID;
	}

	public int getSesToForeground() {
		return sesToForeground;
	}

	public String getStrIP() {
		return strIP;
	}

	public int getLenIP() {
		return lenIP;
	}

	public String getStrName() {
		return strName;
	}

	public int getLenName() {
		return lenName;
	}
}
