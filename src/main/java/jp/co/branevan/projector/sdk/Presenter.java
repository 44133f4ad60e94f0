/*
 * Exposes the projector SDK's presenter operations through one lazily created instance. Nearly
 * every public method forwards its arguments to a private native method of the same name plus
 * "Native" and returns that int unchanged. login is the exception: after the native call it
 * reports the outcome through EventClient's static connection callbacks, so connection listeners
 * hear the result in the same thread before login returns. The static block must finish loading
 * the native libraries before any of these calls can run.
 */
package jp.co.branevan.projector.sdk;

public class Presenter implements Constants
{
	/**
	 * Log identifier.
	 */
	private static final String TAG = "Presenter";
	/**
	 * Static reference pointing to itself.
	 * {@link Presenter} is a Singleton Class.
	 */
	private static Presenter instance = null;
	/**
	 * Runs once when the class is initialized, before getPresenter can return. If a library cannot
	 * be found, loadLibrary throws UnsatisfiedLinkError and the class fails to initialize, so no
	 * Presenter is ever handed out.
	 */
	static
	{	/*
		 * Native libraries of the PWM SDK, loaded when this class is first used. */
		System.loadLibrary("ijpeg");
		System.loadLibrary("uuid");
		System.loadLibrary("pwmsdk");
		System.loadLibrary("pwmsdk_android");
	}
	
	/**
	 * Private constructor. Keeps this class as a Java Singleton.
	 */
	private Presenter()
	{
	}

	/**
	 * @return The created instance of this class itself.
	 */
	public static Presenter getPresenter()
	{
		// The instance is created on the first call and reused afterwards. Presenter has no
		// instance fields, so the object only serves as the receiver for the native calls.
		if(instance == null)
		{
			instance = new Presenter();
		}

		return instance;
	}

	/**
	 * Precondition: EventClient.getEventClient() must already have been called, because the
	 * callbacks used below iterate its connection listener vector, which is null until then.
	 * devData must also be non-null, since a successful result calls setIsConnected on it.
	 */
	public int login(String strName, String nPSWD, int nFlags,
			   int iPort, NDInfo devData, int sessionID,
			   int clientID) {
		int ret = loginNative(strName, nPSWD, nFlags,
							  iPort, devData, sessionID,
							  clientID);
		// Only a result of exactly 1 counts as success. For example, a result of 0 or -3 goes to
		// OnConnectionFailed with that code, which calls both OnConnectionFailed overloads on each
		// connection listener in turn. On success, devData is marked connected before any listener
		// is notified.
		if(ret == 1) {
			EventClient.OnConnectionEstablished(devData);
		} else {
			EventClient.OnConnectionFailed(devData, ret);
		}
		return ret;
	}
	
	public int disconnectSession(long sesUniqID) {
		return this.disconnectSessionNative(sesUniqID);
	}
	
	public int disconnectHost(long sesUniqID, String strIP) {
		return this.disconnectHostNative(sesUniqID, strIP);
	}
	
	public int changeDisplayPortion(int _Portion, long sesUniqID, String fIP, int sbRegionID) {
		return this.changeDisplayPortionNative(_Portion, sesUniqID, fIP, sbRegionID);
	}
	public int connectToAP(String wifiSSID, String wifiPSWD) {
		return this.connectToAPNative(wifiSSID, wifiPSWD);
	}
	public int startConference(long sesUniqID) {
		return this.startConferenceNative(sesUniqID);
	}
	public int stopConference(long sesUniqID) {
		return this.stopConferenceNative(sesUniqID);
	}
	
	public int sendConfirmMsgRst(long sesUniqID, int confirmID, int fResult) {
		return this.sendConfirmMsgRstNative(sesUniqID, confirmID, fResult);
	}
	public int sendControlMsg(int cmdMsgID) {
		return this.sendControlMsgNative(cmdMsgID);
	}
	public int setRemoteControl(long sesUniqID, int mode) {
		return this.setRemoteControlNative(sesUniqID, mode);
	}
	
	public int isInWhiteList(String fIP) {
		return this.isInWhiteListNative(fIP);
	}
	
	public int isInBlackList(String fIP) {
		return this.isInBlackListNative(fIP);
	}
	public int isHostPortOccupied(int portID) {
		return this.isHostPortOccupiedNative(portID);
	}
	
	public int setMulticast(int _hSession, String strSessionIP, boolean bMulticastflag, boolean fFromMulticastOpen) {
		return this.setMulticastNative(_hSession, strSessionIP, bMulticastflag, fFromMulticastOpen);
	}
	
	public int init() {
		return this.initNative();
	}
	public int quit() {
		return this.quitNative();
	}
	
	public int getPresenterMode(int fValidply) {
		return this.getPresenterModeNative(fValidply);
	}
	public int setOptionService(int _Type, boolean _navigetionBarMaskEnble,
						 		boolean _statusBarMaskEnble, String _WhiteList, String _BlackList) {
		return this.setOptionServiceNative(_Type, _navigetionBarMaskEnble,
										   _statusBarMaskEnble, _WhiteList, _BlackList);
	}
	public int setPresenPsWd(String strPassPhrase, int nLoginType) {
		return this.setPresenPsWdNative(strPassPhrase, nLoginType);
	}
	public int changePresenPsWd(int sLoginType, String sOldPsw, int sNewLoginType, String sNewPsw) {
		return this.changePresenPsWdNative(sLoginType, sOldPsw, sNewLoginType, sNewPsw);
	}
	
	/**
	 * These declarations are bound to native code in the libraries loaded by the static block.
	 * Calling one whose symbol is absent throws UnsatisfiedLinkError at that call rather than at
	 * load time.
	 */
	private native int loginNative(String strName, String nPSWD, int nFlags,
			   					   int iPort, NDInfo devData, int sessionID,
			   					   int clientID);
	private native int disconnectSessionNative(long sesUniqID);
	private native int quitNative();
	private native int initNative();
	private native int changeDisplayPortionNative(int _Portion, long sesUniqID,
												  String fIP, int sbRegionID);
	private native int sendConfirmMsgRstNative(long sesUniqID, int confirmID, int fResult);
	private native int sendControlMsgNative(int cmdMsgID);
	private native int setRemoteControlNative(long sesUniqID, int mode);
	private native int setPresenPsWdNative(String strPassPhrase, int nLoginType);
	private native int setOptionServiceNative(int _Type, boolean _navigetionBarMaskEnble,
											  boolean _statusBarMaskEnble, String _WhiteList, String _BlackList);
	private native int getPresenterModeNative(int fValidply);
	private native int changePresenPsWdNative(int sLoginType, String sOldPsw, int sNewLoginType, String sNewPsw);
	private native int connectToAPNative(String wifiSSID, String wifiPSWD);
	private native int startConferenceNative(long sesUniqID);
	private native int stopConferenceNative(long sesUniqID);
	private native int disconnectHostNative(long sesUniqID, String strIP);
	private native int isHostPortOccupiedNative(int portID);
	private native int setMulticastNative(int _hSession, String strSessionIP, boolean bMulticastflag, boolean fFromMulticastOpen);
	private native int isInBlackListNative(String fIP);
	private native int isInWhiteListNative(String fIP);
}
