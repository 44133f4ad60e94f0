/*
 * Wraps the projector SDK's presenter, frame buffer, event client and configurer singletons behind
 * one lazily created manager, and relays their results to registered ProjectorListeners. A caller
 * runs start to set up the frame buffer, presenter and event client and to register this object as
 * their listener, then runs connectProjector to log in and arm a connection timeout. The SDK then
 * calls back the On... methods, which update static state (session id, connected IP, login,
 * moderator and authority flags, display status) and notify the listeners. Nearly all of this
 * state is static, so every reference to the manager sees the same values. Calling stop
 * disconnects, unregisters and tears the SDK objects down.
 */
package jp.co.branevan.projector.sdkmanager;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import jp.co.branevan.projector.sdk.Configurer;
import jp.co.branevan.projector.sdk.ConnectionListener;
import jp.co.branevan.projector.sdk.Constants;
import jp.co.branevan.projector.sdk.EventClient;
import jp.co.branevan.projector.sdk.FrameBuffer;
import jp.co.branevan.projector.sdk.NDInfo;
import jp.co.branevan.projector.sdk.Presenter;
import jp.co.branevan.projector.sdk.PresenterListener;
import jp.co.branevan.projector.sdk.RegionSetter;
import jp.co.branevan.projector.sdk.SessionInfo;
import jp.co.branevan.projector.sdk.SlotStatusInfo;


/**
 * The event client calls back this single shared instance, so no On... callback arrives until
 * start has registered it.
 */
public class PresentationManager implements Constants,ConnectionListener,PresenterListener {
	private static final String TAG = "PresentationManager";

	/**
	 * The same value in milliseconds serves as the login timeout, the presenter-mode timeout and
	 * the connect timeout of the auth socket.
	 */
	private static final int CONNECTION_TIMEOUT = 7000;

	private static final int DISPLAY_MODE_1PC = 1;
	private static final int DISPLAY_MODE_4PC = 4;
	/**
	 * These sizes are not final because connectProjector overwrites them for each device type, so
	 * a later start uses the size chosen last.
	 */
	private static int FRAME_BUFFER_WIDTH = 1024;
	private static int FRAME_BUFFER_HEIGHT = 768;
	private static int FRAME_BUFFER_BBP = 32;

	private static final int AUTH_PORT = 52576;

	/**
	 * These result codes are passed to ProjectorListener.startCaptureResult.
	 */
	public static final int GET_PRESENTMODE_OK = 0;
	public static final int GET_PRESENTMODE_FAIL = 1;
	public static final int GET_PRESENTMODE_TIMEOUT = 2;

	private static PresentationManager singleton = null;
	/**
	 * Set by a moderator-response notice and cleared by its negated id, by a moderator-start
	 * notice, by connectProjector and by disconnectProjector. While it and Login_Flag are both
	 * true, each device status triggers a moderator-mode query.
	 */
	public static boolean Connection_Moderator_Flag = false;
	/**
	 * Set by connectProjector, and cleared when the login timeout fires or when a device status
	 * finds this device's slot.
	 */
	private static boolean Login_Flag = false;

	private static DisplayStatus displayStatus = DisplayStatus.DISPLAY_STATUS_OFF;
	/**
	 * Holds the last portion id applied from a change-portion notice, so a repeat of the same id
	 * is ignored. Starting at -1 lets the first positive id through.
	 */
	private int Client_PortionID = -1;

	private Timer timer;
	/**
	 * Runs the getPresenterMode timeout. Any success notice other than a password-set result
	 * cancels it.
	 */
	private Timer presentTimer;

	/**
	 * This device's own address. It is matched against projector slots and sent with portion
	 * changes. While it is empty, PM_sendUserName sends nothing.
	 */
	private static String DeviceIPAddress = "";


	private static Vector<ProjectorListener> projectorListeners;

	private static EventClient pwEventClient;
	private static Presenter pwPresenter;
	private static FrameBuffer pwFrameBuffer;
	private static RegionSetter pwRegionSetter;
	private static Configurer pwConfiger;

	private static Socket mSocketAuth = null;
	/**
	 * -1 means no session. Otherwise it holds the id of the first entry of the latest session
	 * list.
	 */
	private static int mSessionId = -1;

	private static int MESSAGE_ID_ERR_SET_PRESENTERMODE = 0x8124;
	private static int MESSAGE_ID_ERR_CONNECT_EXCEED_MAXCLIENTS = 0x8125;
	private static int MESSAGE_ID_ERR_GET_PRESENTMODE = 0x8126;
	private static int MESSAGE_ID_GET_PRESENTMODE_0 = 0x8127;
	private static int MESSAGE_ID_GET_PRESENTMODE_1 = 0x8128;
	private static int MESSAGE_ID_SET_PRESENTERMODE = 0x8129;

	private static int MESSAGE_ID_GET_MODERATOR_MODE_STA = 0x8094;
	private static int MESSAGE_ID_GET_MODERATOR_MODE_END = 0x8095;

	/**
	 * OnDeviceNotice also matches the negated value of this id, and clears
	 * Connection_Moderator_Flag when it does.
	 */
	private static int MESSAGE_ID_GET_MODERATOR_RESPONSE = 0x0051;
	private static int MESSAGE_ID_GET_MODERATOR_NOTICE_START = 0x0052;
	private static int MESSAGE_ID_GET_MODERATOR_NOTICE_END = -82;
	private static int MESSAGE_ID_GET_USERNAME_NOTICE = 0x0057;
	private static int MESSAGE_ID_EXE_CHANGEPORTION = 0x58;

	/**
	 * Keeps addEventListener and removeEventListener idempotent, so the manager is never
	 * registered twice.
	 */
	private static boolean bHaveAddListener = false;

	private static boolean Projection_Authority_Flag = false;
	private static boolean Moderator_Flag = false;
	/**
	 * Updated from the first session's region while moderator mode is on and that region is above
	 * zero.
	 */
	public static int Moderator_RegionId = 1;
	private static String connectedIP = "";
	/**
	 * Set by the first device status after a login. While it is true, connectProjector only
	 * resizes the frame buffer. It is cleared by disconnectProjector, by an empty session list and
	 * by any failure notice that passes the early returns.
	 */
	private static boolean hasSucceedConnected = false;
	/**
	 * True while the login timeout is armed. The timer task notifies listeners only if it is still
	 * true.
	 */
	private static boolean mConnectionTimeout = false;
	/**
	 * A non-empty userName becomes the login name in connectProjector. Both fields are sent
	 * through SetOptionService when moderator mode starts.
	 */
	public boolean isIllustrateMode = false;
	public String userName = "";

	public static boolean getModerator_Flag() {
		return Moderator_Flag;
	}

	public static void setModerator_Flag(boolean moderator_Flag) {
		PresentationManager.Moderator_Flag = moderator_Flag;
	}

	public static String getDeviceIPAddress() {
		return DeviceIPAddress;
	}

	public static void setDeviceIPAddress(String deviceIPAddress) {
		DeviceIPAddress = deviceIPAddress;
	}

	public static boolean getProjection_Authority_Flag() {
		return Projection_Authority_Flag;
	}

	public static void setProjection_Authority_Flag(boolean projection_Authority_Flag) {
		PresentationManager.Projection_Authority_Flag = projection_Authority_Flag;
	}

	private PresentationManager() {
		pwEventClient = EventClient.getEventClient();
		pwPresenter = Presenter.getPresenter();
		pwFrameBuffer = FrameBuffer.getFrameBuffer();
		pwRegionSetter = RegionSetter.getRegionSetter();
		pwConfiger = Configurer.getConfigurer();

	}

	public enum DisplayStatus {
		DISPLAY_STATUS_OFF,
		DISPLAY_STATUS_ON,
		DISPLAY_STATUS_SUSPEND,
		DISPLAY_STATUS_STOPED
	}


	/**
	 * Creates the instance and the listener list on first use. Later calls return the same object.
	 */
	public static PresentationManager getPresentationManager() {
		if (null == singleton) {
			singleton = new PresentationManager();
		}
		if (null == projectorListeners) {
			projectorListeners = new Vector<ProjectorListener>();
		}
		return singleton;
	}

	/**
	 * Each SDK step returns 1 on success. The first other value is returned at once, which skips
	 * the later steps and the listener registration. A full success returns 1.
	 */
	public int start() {
		int ret = pwFrameBuffer.setup(FRAME_BUFFER_WIDTH, FRAME_BUFFER_HEIGHT, FRAME_BUFFER_BBP);
		if(ret != 1) {
			return ret;
		}
		ret = pwPresenter.init();
		if(ret != 1) {
			return ret;
		}
		ret = pwEventClient.init();
		if (ret != 1) {
			return ret;
		}

		addEventListener();
		return ret;
	}

	/**
	 * Disconnects the session before the presenter quits. Teardown failures are only logged, and
	 * only the result of Presenter.quit is returned.
	 */
	public int stop(Vector<SessionInfo> psl_vecSessionList){
		disconnectProjector();
		removeEventListener();

		int ret = pwEventClient.destroy();
		if (ret != 1) {
			Log.d(TAG, "stop(): EventClient.destroy(): failed: " + ret);
		}

		ret = pwFrameBuffer.destroy();
		if (ret != 1) {
			Log.d(TAG, "stop(): FrameBuffer.destroy(): failed: " + ret);
		}

		ret = pwPresenter.quit();
		if (ret != 1) {
			Log.d(TAG, "stop(): Presenter.quit(): failed: " + ret);
		}
		return ret;
	}

	public void addProjectorListener(ProjectorListener listener) {
		projectorListeners.add(listener);

	}

	public void removeProjectorListener(ProjectorListener listener) {
		projectorListeners.remove(listener);
	}

	/**
	 * The event client delivers both connection and presenter callbacks to this object.
	 */
	private void addEventListener() {
		if (!bHaveAddListener) {
			pwEventClient.addConnectionListener(this);
			pwEventClient.addPresenterListener(this);
			bHaveAddListener = true;
		}
	}

	private void removeEventListener() {
		if (bHaveAddListener) {
			pwEventClient.removeConnectionListener(this);
			pwEventClient.removePresenterListener(this);
			bHaveAddListener = false;
		}
	}

	/**
	 * Picks the frame buffer size from DeviceType: 5 gives 1280x720, 2 or 4 gives 1280x800, and
	 * any other value gives 1024x768, all at 32 bits per pixel. The SDK's maximum size is set to
	 * match, and setup runs again even when a connection already exists.
	 */
	public void connectProjector(final String ipAdress, final String password, int DeviceType) {

		if (DeviceType == 5) {
			FRAME_BUFFER_WIDTH = 1280;
			FRAME_BUFFER_HEIGHT = 720;
			FRAME_BUFFER_BBP = 32;
			pwFrameBuffer.PW_FRAMEBUFFER_MAX_HEIGHT = 720;
			pwFrameBuffer.PW_FRAMEBUFFER_MAX_WIDTH = 1280;
		} else if (DeviceType == 2 || DeviceType == 4) {
			FRAME_BUFFER_WIDTH = 1280;
			FRAME_BUFFER_HEIGHT = 800;
			FRAME_BUFFER_BBP = 32;
			pwFrameBuffer.PW_FRAMEBUFFER_MAX_HEIGHT = 800;
			pwFrameBuffer.PW_FRAMEBUFFER_MAX_WIDTH = 1280;
		} else {
			FRAME_BUFFER_WIDTH = 1024;
			FRAME_BUFFER_HEIGHT = 768;
			FRAME_BUFFER_BBP = 32;
			pwFrameBuffer.PW_FRAMEBUFFER_MAX_HEIGHT = 768;
			pwFrameBuffer.PW_FRAMEBUFFER_MAX_WIDTH = 1024;
		}
		pwFrameBuffer.setup(FRAME_BUFFER_WIDTH, FRAME_BUFFER_HEIGHT, FRAME_BUFFER_BBP);


		// When already connected, only the frame buffer size changes. No new login or timeout is
		// started.
		if(hasSucceedConnected) return;

		int proLoginAuth = 1;
		int userLoginAuth = 3;
		String presenPsWd = "";
		int  presenPsWdLen = 0;
		String pwUsername = "";

		if(!userName.equals("")) pwUsername = userName;

		final NDInfo ndInfo = new NDInfo(ipAdress);
		// The password gets an underscore prefix and its length counts that prefix: "abc" becomes
		// "_abc" with length 4.
		presenPsWdLen = password.length();
		presenPsWd = "_"+password;
		presenPsWdLen++;

		pwPresenter.setPresenPsWd(presenPsWd, presenPsWdLen);
		pwPresenter.login(pwUsername, "", proLoginAuth, userLoginAuth, ndInfo, 0, 0);

		Login_Flag = true;
		Connection_Moderator_Flag = false;
		// A cancelled Timer cannot be scheduled again, so any earlier timeout timer is cancelled
		// here and a new one is created below.
		clearTimer();

		// Set before scheduling so that the task sees it. The first device status clears it, which
		// silences the task.
		mConnectionTimeout = true;
		final TimerTask timeoutTask = new TimerTask() {
			public void run() {
				if(mConnectionTimeout == true) {
					for (int i = 0; i < projectorListeners.size(); i++) {
						projectorListeners.elementAt(i).projectorNotice(ipAdress, ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT);
					}

					// Clearing Login_Flag after a timeout stops OnDeviceStatusGot from sending
					// further moderator-mode queries.
					Login_Flag = false;
				}
			}
		};
		// The timer thread is a daemon, so a pending timeout does not keep the process alive.
		timer = new Timer(true);
		timer.schedule(timeoutTask, CONNECTION_TIMEOUT);
	}

	/**
	 * Cancels the login timeout. A session is closed only if one is known, and closing it resets
	 * the connected state, which makes isConnected false.
	 */
	public void disconnectProjector() {

		if(timer != null) {
			timer.cancel();
			timer.purge();
			mConnectionTimeout = false;
		}

		if(mSessionId != -1) {
			pwPresenter.disconnectSession(mSessionId);
			mSessionId = -1;
			hasSucceedConnected = false;
			connectedIP = "";
		}
		Connection_Moderator_Flag = false;
	}

	/**
	 * Unlike disconnectProjector, this cancels without purging and leaves the session untouched.
	 */
	public void clearTimer() {
		if(timer != null) {
			timer.cancel();
			mConnectionTimeout = false;
		}
	}

	/**
	 * A socket from an earlier call is closed first. Connect errors are only printed, and the
	 * unconnected socket is closed.
	 */
	public void connectionWithAuth(String IPAddress, String SSID) {
		if (mSocketAuth != null) {
			try {
				mSocketAuth.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mSocketAuth = new Socket();
		try {
			mSocketAuth.connect(new InetSocketAddress(IPAddress, AUTH_PORT), CONNECTION_TIMEOUT);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				mSocketAuth.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Clears the frame buffer before drawing. Errors from either step are only logged, and the
	 * result of sendImage is returned, where a negative value means an error.
	 */
	public int sendImage(Bitmap bitmap, boolean flip) {
		int ret = pwFrameBuffer.clear();
		if(ret < 0) {
			Log.e(TAG, "sendImage(): Framebuffer.clear() returned with Error: " + ret);
		}

		bitmap.getWidth();
		bitmap.getHeight();
		ret = pwFrameBuffer.sendImage(bitmap, flip);
		if(ret < 0) {
			Log.e(TAG, "sendImage(): FrameBuffer.sendImage() returned with Error: " + ret);
		}
		return ret;
	}

	@Override
	public void OnReadyToCreateSession(String name, int password) {
	}

	@Override
	public void OnConnectionFailed(NDInfo ndInfo) {
		for(int i =0; i<projectorListeners.size();i++) {
			projectorListeners.elementAt(i).projectorConnectionFailed(ndInfo.getIp());
		}
	}

	@Override
	public void OnConnectionEstablished(NDInfo ndInfo) {
		// Once connectedIP is recorded here, isConnected returns true.
		connectedIP = ndInfo.getIp();
		for(int i =0; i<projectorListeners.size();i++) {
			projectorListeners.elementAt(i).projectorConnectionEstablished(ndInfo.getIp());
		}
	}

	@Override
	public void OnConnectionFailed(NDInfo info, int type) {
	}

	@Override
	public void OnSessionListUpdate(Vector<SessionInfo> psl_vecSessionList) {

		if(psl_vecSessionList.size() > 0) {
			mSessionId = psl_vecSessionList.elementAt(0).getSessionID();
			if (getModerator_Flag() && psl_vecSessionList.elementAt(0).getRegionID() > 0) {
				Moderator_RegionId = psl_vecSessionList.elementAt(0).getRegionID();
				if (!getProjection_Authority_Flag()) {
					for (int i = 0; i < projectorListeners.size(); i++) {
						projectorListeners.elementAt(i).projectorNotice(connectedIP, ProjectorListener.ProjectorNoticeCode.PROJECTION_AUTHORITY);
					}
				}
				setProjection_Authority_Flag(true);
			}
			else if (getModerator_Flag() && psl_vecSessionList.elementAt(0).getRegionID() <= 0){
				setProjection_Authority_Flag(false);
			}
		} else {
			// An empty list means the session has ended, so the connection state is reset.
			mSessionId = -1;
			hasSucceedConnected = false;
			connectedIP = "";
		}
	}

	private String Int_to_IPAddress(int ip) {
		return "" + (ip&0xff) + "." + (ip>>8&0xff) + "." + (ip>>16&0xff) + "." + (ip>>24&0xff);
	}

	@Override
	public void OnDeviceNotice(int deviceid, int msgtype, String txt, int msgid, String strMsgParam, int number) {
		if(msgtype == NotifyMsgType.NMT_SUCCESS.ordinal()) {
			// This case returns before the presenter-mode timer is cancelled, so a pending
			// getPresenterMode timeout keeps running.
			if(txt.equals("SetNwPresenPsWd_OK") && msgid == -1) {
				for(int i=0;i<projectorListeners.size();i++) {
					projectorListeners.elementAt(i).projectorNotice(connectedIP, ProjectorListener.ProjectorNoticeCode.SET_NWPASSWORD_OK);
				}
				return;
			}
			// Every other success cancels the presenter-mode timeout, even when its msgid matches
			// none of the branches below.
			if (presentTimer != null)
				presentTimer.cancel();
			// Both present-mode ids report the same OK result.
			if (msgid == MESSAGE_ID_GET_PRESENTMODE_0) {
				for (int i = 0; i < projectorListeners.size(); i++) {
					projectorListeners.elementAt(i).startCaptureResult(GET_PRESENTMODE_OK);
				}
			} else if (msgid == MESSAGE_ID_GET_PRESENTMODE_1) {
				for (int i = 0; i < projectorListeners.size(); i++) {
					projectorListeners.elementAt(i).startCaptureResult(GET_PRESENTMODE_OK);
				}
			} else if (txt.equals("SetMulDisplayReq_OK") && msgid == -1) {
				for(int i=0;i<projectorListeners.size();i++) {
					projectorListeners.elementAt(i).projectorNotice(connectedIP, ProjectorListener.ProjectorNoticeCode.SET_NWPASSWORD_OK);
				}
			}

		} else if(msgtype == NotifyMsgType.NMT_FAIL.ordinal()) {
			if(txt.equals("SetNwPresenPsWd_Failed") && msgid == -1) {
				for(int i =0; i<projectorListeners.size();i++) {
					projectorListeners.elementAt(i).projectorNotice(connectedIP, ProjectorListener.ProjectorNoticeCode.SET_NWPASSWORD_FAIL);
				}
				return;
			}
			// These two cases return before the login timer is cancelled and before
			// hasSucceedConnected is reset, so the login timeout can still fire and report
			// CONNECTION_TIMEOUT.
			if(txt.equals("Err0201:(050)Target login password error!") && msgid == -1) {
				return;
			}
			if(txt.equals("Resource is busy. Please try later!") && msgid == -1 && number == 1) {
				return;
			}
			if(msgid == MESSAGE_ID_ERR_CONNECT_EXCEED_MAXCLIENTS){
				for(int i=0;i<projectorListeners.size();i++) {
					projectorListeners.elementAt(i).projectorNotice(connectedIP, ProjectorListener.ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS);
				}
			}
			else{
				// A timeout is reported when connected and the id is not the set-presenter-mode
				// error, or when msgid is -1 with number 1. A set-presenter-mode error while
				// connected therefore gives only a FAIL capture result.
				if( (hasSucceedConnected && (msgid != MESSAGE_ID_ERR_SET_PRESENTERMODE))|| ((msgid == -1) && (number == 1)) ) {
					for(int i =0; i<projectorListeners.size();i++) {
						projectorListeners.elementAt(i).projectorNotice(connectedIP, ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT);
					}
				}
				if (msgid == MESSAGE_ID_ERR_SET_PRESENTERMODE) {
					for (int i = 0; i < projectorListeners.size(); i++) {
						projectorListeners.elementAt(i).startCaptureResult(GET_PRESENTMODE_FAIL);
					}
				}
			}
			// Cancelling the timer stops its task, although mConnectionTimeout keeps its value.
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			// Every failure that reaches this point marks the manager as disconnected, so the next
			// connectProjector logs in again.
			hasSucceedConnected = false;
		}
		else if(msgtype == NotifyMsgType.NMT_INFO.ordinal()) {
			if(msgid == -1){
				if (txt.equals("30000")) {
					updatePresenterMode(false);
				}
			}
			else if (msgid == MESSAGE_ID_GET_MODERATOR_RESPONSE) {
				Connection_Moderator_Flag = true;
			}
			else if (msgid == -MESSAGE_ID_GET_MODERATOR_RESPONSE) {
				Connection_Moderator_Flag = false;
			}
			else if (msgid == MESSAGE_ID_GET_MODERATOR_NOTICE_START) {
				Connection_Moderator_Flag = false;
				if (getModerator_Flag() == false) {
					setModerator_Flag(true);
					for (int i = 0; i < projectorListeners.size(); i++) {
						projectorListeners.elementAt(i).projectorNotice(connectedIP, ProjectorListener.ProjectorNoticeCode.MODERATOR_MODE_RUNNING);
					}
					PM_sendUserName();
					changeDisplayPortion(0, getDeviceIPAddress(), 1);
				}
			}
			else if (msgid == MESSAGE_ID_GET_MODERATOR_NOTICE_END) {
				setModerator_Flag(false);
				for (int i = 0; i < projectorListeners.size(); i++) {
					projectorListeners.elementAt(i).projectorNotice(connectedIP, ProjectorListener.ProjectorNoticeCode.MODERATOR_MODE_EXIT);
				}
				changeDisplayPortion(0, getDeviceIPAddress(), 1);
			}
			else if (msgid == MESSAGE_ID_GET_USERNAME_NOTICE) {
				Log.d("-->(v30)", "MESSAGE_ID_GET_USERNAME_NOTICE : " + "IP = " + strMsgParam);
			}
			else if (msgid == MESSAGE_ID_EXE_CHANGEPORTION) {
				// An empty parameter becomes 0, which the guard below ignores. A non-numeric
				// parameter throws NumberFormatException out of the callback.
				int iDisplayId = strMsgParam.equals("") ? 0 : Integer.parseInt(strMsgParam);
				if (getModerator_Flag() == true) {
					if(iDisplayId >0 && Client_PortionID != iDisplayId){
						Client_PortionID = iDisplayId;
						// Portion IDs above 128 carry a 128 offset
						int iReq_RegionId = (iDisplayId > 128) ? iDisplayId - 128 : iDisplayId;
						// Wait (up to about 100 polls) for a pending multi-display response
						int retryTimes = 0;
						while (pwConfiger.getGetMulDisplay_Response_Status() == 1) {
							try {
								Thread.sleep(10);
							} catch (Exception e) {
								Log.d("Exception", "M-20 : " + e.getMessage());
								pwConfiger.setSetMulDisplay_Response_Status(0);
							}
							// retryTimes is compared before it is incremented, so the loop breaks
							// on its 101st pass, after roughly one second of 10 ms sleeps that
							// block this callback.
							if (retryTimes++ >= 100) {
								pwConfiger.setSetMulDisplay_Response_Status(0);
								break;
							}
						}
						// For a portion id of 130 the request asks for region 2. An id of 3 is
						// sent as 3.
						changeDisplayPortion(iReq_RegionId, getDeviceIPAddress(), 1);
					}
				}
			}
		}
		else if(msgtype == NotifyMsgType.NMT_PSWDINVALID.ordinal()) {
			// The multi-display text matches for any msgid, while the password text must come with
			// msgid -1.
			if(txt.equals("SetMulDisplayReq_PsWdInvalid") || (txt.equals("SetNwPresenPsWd_PsWdInvalid") && msgid == -1)) {
				for(int i =0; i<projectorListeners.size();i++) {
					projectorListeners.elementAt(i).projectorNotice(connectedIP, ProjectorListener.ProjectorNoticeCode.SET_NWPASSWORD_INVALID);
				}
			}
		}
	}

	@Override
	public void OnDeviceStatusGot(NDInfo ndInfo, int nIndex) {
		if(null == ndInfo) return;

		if (!hasSucceedConnected) {
			hasSucceedConnected = true;

			if(timer != null) {
				timer.cancel();
				timer.purge();
			}

			connectedIP = ndInfo.getIp();
			mConnectionTimeout = false;
			for(int i = 0; i < projectorListeners.size(); i++) {
				projectorListeners.elementAt(i).projectorNotice(connectedIP, ProjectorListener.ProjectorNoticeCode.CONNECTION_SUCCEED);
			}
		}

		String ipaddress = getDeviceIPAddress();
		SlotStatusInfo slotInfo[] = ndInfo.getSlotStatusInfo();

		// Find the slot of this device; -1 when not present
		int i;
		for(i = 0; i < ndInfo.getSlotNum(); i++) {
			if(slotInfo[i].getStrIP().equals(ipaddress)) {
				break;
			}
		}
		if(i >= ndInfo.getSlotNum()) {
			i = -1;
		}

		// The moderator query runs whether or not this device's slot is found, but only while a
		// login is in progress.
		if (Connection_Moderator_Flag && Login_Flag) {
			pwConfiger.getGetModeratorModeEnable(mSessionId);
		}

		// With no matching slot, Login_Flag stays true, so later statuses keep issuing moderator
		// queries.
		if(i == -1) return;

		Login_Flag = false;

		// In single display mode only region 1 belongs to this view, and in four-way mode only
		// regions 4 to 7 do. Other display modes change nothing.
		int nDisplayMode = ndInfo.getDisplayMode();

		int nRegionID = slotInfo[i].getRegionID();
		// While ON, a matching region is forwarded to listeners and any other region suspends
		// capture. For example, ON in four-way mode with region 2 becomes SUSPEND, and a later
		// status with region 5 resumes it to ON.
		if(displayStatus == DisplayStatus.DISPLAY_STATUS_ON) {
			if(nDisplayMode == DISPLAY_MODE_1PC) {
				if(nRegionID == 1) {
					updatePortionMode(nRegionID);
				}
				else {
					suspendCaptureForSendImage();
				}
			}
			else if(nDisplayMode == DISPLAY_MODE_4PC) {
				if(nRegionID == 4 || nRegionID == 5 || nRegionID == 6 || nRegionID == 7) {
					updatePortionMode(nRegionID);
				}
				else {
					suspendCaptureForSendImage();
				}
			}
		}
		else if(displayStatus == DisplayStatus.DISPLAY_STATUS_SUSPEND) {
			if(nDisplayMode == DISPLAY_MODE_1PC) {
				if(nRegionID == 1) {
					resumeCaptureForSendImage();
				}
			}
			else if(nDisplayMode == DISPLAY_MODE_4PC) {
				if(nRegionID == 4 || nRegionID == 5 || nRegionID == 6 || nRegionID == 7) {
					resumeCaptureForSendImage();
				}
			}
		}
		else if(displayStatus == DisplayStatus.DISPLAY_STATUS_STOPED) {
			if(nDisplayMode == DISPLAY_MODE_1PC) {
				if(nRegionID == 1) {
					stopCaptureForSendImage();
				}
			}
			else if(nDisplayMode == DISPLAY_MODE_4PC) {
				if(nRegionID == 4 || nRegionID == 5 || nRegionID == 6 || nRegionID == 7) {
					stopCaptureForSendImage();
				}
			}
		}
	}
	
	private void updatePortionMode(int nRegionID) {
		for(int i =0; i<projectorListeners.size();i++) {
			projectorListeners.elementAt(i).updatePortionMode(nRegionID);
		}
	}
	
	private void updatePresenterMode(boolean bGlopara) {
		for(int i = 0; i < projectorListeners.size(); i++) {
			projectorListeners.elementAt(i).updatePresenterMode(bGlopara);
		}
	}


	/**
	 * Has no effect until a device status has confirmed the connection.
	 */
	public void startCaptureForSendImage() {
		if(hasSucceedConnected) {
			displayStatus = DisplayStatus.DISPLAY_STATUS_ON;

		}
	}

	public void suspendCaptureForSendImage() {
		displayStatus = DisplayStatus.DISPLAY_STATUS_SUSPEND;
	}

	public void resumeCaptureForSendImage() {
		displayStatus = DisplayStatus.DISPLAY_STATUS_ON;
	}

	/**
	 * A stop while suspended becomes STOPED, which a later matching device status turns into OFF.
	 * A stop from any other state goes straight to OFF.
	 */
	public void stopCaptureForSendImage() {
		if (displayStatus == DisplayStatus.DISPLAY_STATUS_SUSPEND) {
			displayStatus = DisplayStatus.DISPLAY_STATUS_STOPED;
		}
		else {
			displayStatus = DisplayStatus.DISPLAY_STATUS_OFF;
		}
	}

	/**
	 * Sends with the current mSessionId even when it is -1, unlike ChangePortion, which checks it
	 * first.
	 */
	private int changeDisplayPortion(int PortionID, String UseIP, int LanPort) {
		int ret = pwPresenter.changeDisplayPortion(PortionID, mSessionId, UseIP, LanPort);
		return ret;
	}

	@Override
	public void OnConnectionClosed(int arg0) {

	}

	/**
	 * Arms the timeout before the request, so the result arrives through startCaptureResult either
	 * from a success or fail notice or from the timeout.
	 */
	public int getPresenterMode() {
		setPresenterModeTimeOut();
		int ret = pwPresenter.getPresenterMode(mSessionId);
		return ret;
	}

	/**
	 * Each call cancels the previous timer, so at most the latest request can report a timeout.
	 */
	private void setPresenterModeTimeOut() {
		if (presentTimer != null)
			presentTimer.cancel();
		final Timer newTimer = new Timer(true);
		final TimerTask timeoutTask = new TimerTask() {
			public void run() {
				// Cancelling the captured timer rather than presentTimer leaves alone any newer
				// timer that a later call has created.
				newTimer.cancel();
				for (int i = 0; i < projectorListeners.size(); i++) {
					projectorListeners.elementAt(i).startCaptureResult(GET_PRESENTMODE_TIMEOUT);
				}
			}
		};
		presentTimer = newTimer;
		presentTimer.schedule(timeoutTask, CONNECTION_TIMEOUT);
	}

	/**
	 * Returns whether a request was sent. The presenter's own result is discarded.
	 */
	public boolean ChangePortion(int PortionID ,String UseIP ,int LanPort){
		if (mSessionId != -1) {
			pwPresenter.changeDisplayPortion(PortionID, mSessionId, UseIP, LanPort);
			return true;
		}
		else return false;
	}

	/**
	 * A null or empty name is sent with isUserName set to false.
	 */
	public void SetOptionService(boolean isIllustrateMode, String userName, String IP) {
		if (mSessionId != -1) {
			boolean isUserName = true;
			if (userName == null || userName.equals(""))
				isUserName = false;
			pwPresenter.setOptionService(mSessionId, isIllustrateMode, isUserName, userName ,IP);
		}
	}

	/**
	 * Passes the text through unchanged, whereas connectProjector adds an underscore prefix.
	 */
	public void SetPresenPsWd(String PswdTxt,int Pswdlen) {
		pwPresenter.setPresenPsWd(PswdTxt, Pswdlen);
	}

	public void ChangePresenPsWd(int _nSessionId, String _strOldPswd, int _nOldPswdLen, String _strNewPswd) {
		// Sends only when a session exists, always using mSessionId.
		if (mSessionId != -1)
			pwPresenter.changePresenPsWd(mSessionId, _strOldPswd, _nOldPswdLen, _strNewPswd);
	}

	/**
	 * Based on connectedIP, which is cleared only by disconnectProjector and by an empty session
	 * list, not by failure notices.
	 */
	public boolean isConnected() {
		if(connectedIP != null && !connectedIP.equals(""))
			return true;
		else
			return false;
	}

	public DisplayStatus getDisplayStatus() {
		return displayStatus;
	}

	/**
	 * Sends the option service twice, first with an empty name and then with userName. Nothing is
	 * sent while the device address is empty, and exceptions are only logged.
	 */
	private void PM_sendUserName() {
		try {
			if (!getDeviceIPAddress().equals("")) {
				SetOptionService(isIllustrateMode, "", getDeviceIPAddress());
				SetOptionService(isIllustrateMode, userName, getDeviceIPAddress());
			}
		} catch (Exception e) {
			Log.d("Exception", "M-40 : " + e.getMessage());
		}
	}
}
