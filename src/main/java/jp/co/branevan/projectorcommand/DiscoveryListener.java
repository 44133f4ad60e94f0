package jp.co.branevan.projectorcommand;

import java.util.List;

import jp.co.branevan.projectorcommand.model.PJDevice;

/**
 * Receives the projectors that PJDiscovery found.
 */
public interface DiscoveryListener {

	/**
	 * Called on a worker thread once the model and panel of every found device are read.
	 */
	void OnDiscoveryFinished(List<PJDevice> deviceList);
}
