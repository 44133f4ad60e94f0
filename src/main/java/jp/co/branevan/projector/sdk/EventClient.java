package jp.co.branevan.projector.sdk;

import android.util.Log;

import java.util.Arrays;
import java.util.Vector;

/**
 * Singleton that passes native callbacks on to the registered listeners. The listener lists are
 * static and only getEventClient creates them, so call getEventClient before registering listeners
 * or before any callback can arrive.
 */
public class EventClient implements Constants
{
	/**
	 * Tag for Android Log facility.
	 */
	private static final String TAG = "EventClient";
	/**
	 * Static singleton reference pointing to this.
	 */
	private static EventClient instance = null;
	/**
	 * Vector of Listeners listening to Connection events.
	 */
	private static Vector<ConnectionListener> connectionListeners = null;
	/**
	 * Vector of Listeners listening to Presenter events.
	 */
	private static Vector<PresenterListener> presenterListeners = null;
	/**
	 * Vector of Listeners listening to Capture events.
	 */
	private static Vector<CaptureListener> captureListeners = null;
		
	/**
	 * Private constructor because this class is a Singleton
	 */
	private EventClient() {
	}
	
	/**
	 * Capture the only instance of a self-created EventClient object.
	 * @return EventClient capturing the <tt>this</tt> reference.
	 */
	public static EventClient getEventClient() {
		/*
		 * Only if the created instance is deleted, a new instance will be created.
		 */
		if(instance == null) {
			// Created lazily. Every later call returns this same instance.
			instance = new EventClient();
		}
		/*
		 * These vectors of listeners are an entry of this class, so we will
		 * create them together with the singleton EventClient instance. 
		 */
		if(connectionListeners == null) {
			// Each list is created only if it is still null, so repeated getEventClient calls keep
			// the listeners already registered.
			connectionListeners = new Vector<ConnectionListener>();
		}
		if(presenterListeners == null) {
			presenterListeners = new Vector<PresenterListener>();
		}
		if(captureListeners == null) {
			captureListeners = new Vector<CaptureListener>();
		}
		/*
		 * Here we will return the reference of this already created instance.
		 */
		return instance;
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//
	// ________________       Public Java functions      ________________________________
	
	/**
	 * Initialize this class. If you want to use functions in pwmsdk_android
	 * when calling this class, you should initialize at once. You must be
	 * calling this function only once after you finished creating a singleton EventClient
	 * instance. If you want to stop using pwmsdk_android, please use destroy() function,
	 * confirming that there are no other classes using pwmsdk_android.
	 * @return Result of the native initialization.
	 */
	public int init() {
		// Call once, after getEventClient. Pair it with destroy only when nothing else still uses
		// the native library.
		return this.initNative();
	}
	/**
	 * Destroy references created in this class. If you want to stop using pwmsdk_android,
	 * you must check no other classes are using pwmsdk_android.
	 * @return Result of the native destruction.
	 */
	public int destroy() {
		return this.destroyNative();
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//
	// ________________       Listener registration      ________________________________
	
	/**
	 * Add a reference of a capture event listener to this EventClient instance.
	 * @param listener Reference of a capture event.
	 */
	public void addCaptureListener(CaptureListener listener) {
		// Vector accepts duplicates. A listener added twice receives every event twice.
		captureListeners.add(listener);
	}
	/**
	 * Resets (removes) the reference of a capture event listener from an
	 * internal EventClient event-listeners list.
	 * @param listener Reference to be removed.
	 */
	public void removeCaptureListener(CaptureListener listener) {
		// Removes only the first occurrence. Removing a listener that was never added does
		// nothing.
		captureListeners.remove(listener);
	}
	
	/**
	 * Add a reference of a presenter event listener to this EventClient instance.
	 * @param listener Reference of a presenter event.
	 */
	public void addPresenterListener(PresenterListener listener) {
		presenterListeners.add(listener);
	}
	/**
	 * Resets (removes) the reference of a presenter event listener from an
	 * internal EventClient event-listeners list.
	 * @param listener Reference to be removed.
	 */
	public void removePresenterListener(PresenterListener listener) {
		presenterListeners.remove(listener);
	}
	
	/**
	 * Add a reference of a connection event listener to this EventClient instance.
	 * @param listener Reference of a connection event.
	 */
	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}
	/**
	 * Resets (removes) the reference of a connection event listener from an
	 * internal EventClient event-listeners list.
	 * @param listener Reference to be removed.
	 */
	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//
	// __________________      Private Java functions      ______________________________
	
	/**
	 * JNI call to initialize static structures in C++.
	 * @return Result of the native initialization.
	 */
	private native int initNative();
	
	/**
	 * JNI call to free static structures in C++.
	 * @return Result of the native destruction.
	 */
	private native int destroyNative();
	
	/**
	 * JNI callback for a device notice; forwarded to all presenter listeners.
	 */
	private static void OnDeviceNotice(int noticeType, int status,
									   String strName, int loginFlag,
									   String strPassword, int errorCode) {
		// Listeners are called in registration order on the thread that delivers the callback.
		// Arguments are passed through unchanged.
		for(int i = 0; i < presenterListeners.size(); i++) {
			presenterListeners.elementAt(i).OnDeviceNotice(noticeType,
														   status, strName, 
														   loginFlag, strPassword, errorCode);
		}
	}
	
	/**
	 * JNI callback reaction to a finished presenter discovery request. Ignored.
	 * @param devList Current NDInfo list being processed in the Core.
	 * @param result Discovery result.
	 */
	private static void OnFindingCompleted(NDInfo[] devList, int result) {
	}
	
	/**
	 * JNI callback reaction to a finished presenter discovery request. Ignored.
	 */	
	private static void OnFindingCompleted() {
	}
	
	/**
	 * Invoked by the Maxell Core when a slot of a device has sent a status update.
	 * @param devData The NDInfo being processed in C/C++
	 * @param PSWD Value passed on to the listeners.
	 * @param result Not passed on to the listeners.
	 */
	private static void OnDeviceStatusGot(NDInfo devData, int PSWD, int result) {
		// result is dropped. Listeners receive only devData and PSWD.
		for(int i = 0; i < presenterListeners.size(); i++) {
			presenterListeners.elementAt(i).OnDeviceStatusGot(devData, PSWD);
		}
	}
	
	/**
	 * JNI callback for the result of a device status request. Ignored.
	 */
	private static void OnDeviceStatusGotRst(String strCaption, int fResult) {
	}
	
	/**
	 * JNI callback to be invoked every time the session list is updated in the Maxell Core.
	 * @param sessionList List of all current sessions in the currently connected device.
	 * @param count Number of valid entries at the start of sessionList.
	 */
	private static void OnSessionListUpdate(SessionInfo[] sessionList, int count) {
		/*
		 * Only the first count entries are valid.
		 */
		Vector<SessionInfo> updatedList = new Vector<SessionInfo>(
									  					Arrays.asList(sessionList).subList(0, count));
		// count must be between 0 and sessionList.length, or subList throws
		// IndexOutOfBoundsException. For example, length 8 and count 3 passes the first three
		// entries. All listeners share the same Vector instance.
		for(int i = 0; i < presenterListeners.size(); i++) {
			presenterListeners.elementAt(i).OnSessionListUpdate(updatedList);
		}
	}
	
	/**
	 * JNI callback informing the listeners of an empty session list.
	 */
	private static void OnSessionListUpdate() {
		// A new empty Vector, so listeners get a non-null list when there are no sessions.
		Vector<SessionInfo> updatedList = new Vector<SessionInfo>();
		for(int i = 0; i < presenterListeners.size(); i++) {
			presenterListeners.elementAt(i).OnSessionListUpdate(updatedList);
		}
	}
		
	/**
	 * Listener for the connection established event.
	 * @param devData The device the connection was established with; marked as connected.
	 */
	protected static void OnConnectionEstablished(NDInfo devData)
	{
		Log.d(TAG, "OnConnectionEstablished()");
		// The flag is set before the listeners run, so they already see isConnected() as true.
		devData.setIsConnected(true);
		for(int i = 0; i < connectionListeners.size(); i++) {
			connectionListeners.elementAt(i).OnConnectionEstablished(devData);
		}
	}	
	
	/**
	 * Listener for the connection failed event. Both listener overloads are called.
	 * @param devData The device the connection failed with.
	 * @param errorCode Error code returned by the login.
	 */
	protected static void OnConnectionFailed(	NDInfo devData,
			  									int errorCode) {
		for(int i = 0; i < connectionListeners.size(); i++) {
			// Every listener gets both overloads, the one without the error code first.
			connectionListeners.elementAt(i).OnConnectionFailed(devData);
			connectionListeners.elementAt(i).OnConnectionFailed(devData, errorCode);
		}
	}
	
	/**
	 * JNI callback to inform the Application layer about a new incoming session.
	 * @param errMsg String containing a message about why this event has been signaled.
	 * @param retCode
	 */
	private static void OnReadyToCreateSession(String errMsg, int retCode) {
		for(int i = 0; i < presenterListeners.size(); i++) {
			presenterListeners.elementAt(i).OnReadyToCreateSession(errMsg, retCode);
		}
	}
	
	/**
	 * Action to be done when a desktop capture has started successfully.
	 */
	private static void OnCaptureStarted() {
		// Called for capture listeners only. Presenter and connection listeners are not notified.
		for(int i = 0; i < captureListeners.size(); i++) {
			captureListeners.elementAt(i).OnCaptureStarted();
		}
	}
	
	/**
	 * Action to be done when a desktop capture has been stopped.
	 */
	private static void OnCaptureStopped() {
		Log.d(TAG, "OnCaptureStopped()");
		for(int i = 0; i < captureListeners.size(); i++) {
			captureListeners.elementAt(i).OnCaptureStopped();
		}
	}
}
