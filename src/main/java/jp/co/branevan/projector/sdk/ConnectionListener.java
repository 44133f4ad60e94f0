package jp.co.branevan.projector.sdk;

/**
 * Receives the connection events that EventClient passes on.
 */
public interface ConnectionListener
{
	/**
	 * A login to the device succeeded.
	 */
	void OnConnectionEstablished(NDInfo devData);

	/**
	 * A login to the device failed.
	 */
	void OnConnectionFailed(NDInfo devData);

	/**
	 * A login to the device failed, with the error code of the login.
	 */
	void OnConnectionFailed(NDInfo devData, int errorCode);

	/**
	 * The connection was closed.
	 */
	void OnConnectionClosed(int reason);
}
