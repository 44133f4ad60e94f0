package jp.co.branevan.projector.sdk;

/**
 * Singleton holding SDK state that the native library writes and the app polls.
 */
public class Configurer
{
	private static Configurer instance = null;

	/**
	 * 1 once the native library has lost the LAN session to the device.
	 */
	private volatile int lanSessionDisconnect = 0;
	/**
	 * 1 while a multi-display request waits for its reply.
	 */
	private volatile int mulDisplayResponseStatus = 0;

	private Configurer()
	{
	}

	public static synchronized Configurer getConfigurer()
	{
		if(instance == null)
		{
			instance = new Configurer();
		}
		return instance;
	}

	public void setSetLANSessionDisconnect(int value) {
		lanSessionDisconnect = value;
	}

	public int getGetLANSessionDisconnect() {
		return lanSessionDisconnect;
	}

	public void setSetMulDisplay_Response_Status(int value) {
		mulDisplayResponseStatus = value;
	}

	public int getGetMulDisplay_Response_Status() {
		return mulDisplayResponseStatus;
	}

	/**
	 * Asks whether the session's device runs moderator mode. The SDK here offers no moderator
	 * mode, so the answer is 0.
	 */
	public int getGetModeratorModeEnable(int sessionId) {
		return 0;
	}
}
