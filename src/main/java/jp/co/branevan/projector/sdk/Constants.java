package jp.co.branevan.projector.sdk;

/**
 * Values shared by the SDK classes and the native library.
 */
public interface Constants
{
	/**
	 * Kind of a device notice; the native library passes its ordinal as the msgtype of
	 * EventClient.OnDeviceNotice.
	 */
	enum NotifyMsgType {
		NMT_SUCCESS,
		NMT_FAIL,
		NMT_INFO,
		NMT_PSWDINVALID
	}
}
