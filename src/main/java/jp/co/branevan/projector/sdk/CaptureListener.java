package jp.co.branevan.projector.sdk;

/**
 * Receives the desktop capture events that EventClient passes on.
 */
public interface CaptureListener
{
	/**
	 * A desktop capture has started.
	 */
	void OnCaptureStarted();

	/**
	 * A desktop capture has stopped.
	 */
	void OnCaptureStopped();
}
