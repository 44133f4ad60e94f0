package jp.co.branevan.projector.sdk;

/**
 * One session on the connected device, as the native library reports it.
 */
public class SessionInfo
{
	private final int sessionID;
	private final int regionID;

	/**
	 * @param sessionID Id of the session on the device.
	 * @param regionID Display region the session holds; 0 for none.
	 */
	public SessionInfo(int sessionID, int regionID)
	{
		this.sessionID = sessionID;
		this.regionID = regionID;
	}

	public int getSessionID() {
		return sessionID;
	}

	public int getRegionID() {
		return regionID;
	}
}
