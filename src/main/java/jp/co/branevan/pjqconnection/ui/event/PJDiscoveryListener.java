package jp.co.branevan.pjqconnection.ui.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projectorcommand.DiscoveryListener;
import jp.co.branevan.projectorcommand.model.PJDevice;

/**
 * Turns the devices found by PJDiscovery into DeviceInfo and hands them to the screen on the
 * main thread.
 */
public class PJDiscoveryListener implements DiscoveryListener {

    /**
     * Implemented by the screens that show discovery results.
     */
    public interface DiscoveryDevice {
        void onDiscoveryFinish(List<DeviceInfo> list);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile DiscoveryDevice discoveryDevice;

    /**
     * Sets the receiver of the results; null stops delivery.
     */
    public void setOnDiscoveryListener(DiscoveryDevice device) {
        discoveryDevice = device;
    }

    @Override
    public void OnDiscoveryFinished(List<PJDevice> deviceList) {
        final List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        for (PJDevice device : deviceList) {
            list.add(Utility.convertToDeviceInfo(device));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DiscoveryDevice device = discoveryDevice;
                if (device != null) {
                    device.onDiscoveryFinish(list);
                }
            }
        });
    }
}
