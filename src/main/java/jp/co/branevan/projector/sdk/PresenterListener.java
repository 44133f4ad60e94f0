package jp.co.branevan.projector.sdk;

import java.util.Vector;

/**
 * Receives the presenter events that EventClient passes on from the native library.
 */
public interface PresenterListener
{
	/**
	 * A notice from the device: its kind (a NotifyMsgType ordinal), text, message id, parameter
	 * and number.
	 */
	void OnDeviceNotice(int deviceId, int msgType, String txt, int msgId, String strMsgParam, int number);

	/**
	 * A status update of the device and its slots.
	 */
	void OnDeviceStatusGot(NDInfo devData, int index);

	/**
	 * The session list of the connected device changed; empty when no session is left.
	 */
	void OnSessionListUpdate(Vector<SessionInfo> sessionList);

	/**
	 * The device is ready for a new session.
	 */
	void OnReadyToCreateSession(String errMsg, int retCode);
}
