/*
 * Startup splash that records any file path or shared text from the launching intent, opens the
 * database and loads the saved devices. If any devices are saved, it runs a quick discovery scan.
 * When the scan finishes, contrastDeviceStatus marks saved devices seen on the network and
 * publishes the list to the application. In every case a CustomTimerTask then fires after DELAY
 * milliseconds and opens MainViewGroupActivity with the file path. With no saved devices the timer
 * starts at once, and the application device list stays empty.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.data.LiveViewerDbHelper;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.ui.event.PJDiscoveryListener;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projectorcommand.PJDiscovery;

public class StartSplashActivity extends LiveViewerCustomActivity implements PJDiscoveryListener.DiscoveryDevice {

    private PJDiscoveryListener discoveryListener;
    private PJDiscovery pjDiscovery;
    private LiveViewerDbHelper mHelper;

    private final int DELAY = 1000;
    private Timer timer;
    private String path = null;
    private String webUrl = null;

    private DeviceTableMgr tableDbMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        Intent intent = getIntent();
        if (intent != null) {
            // An EXTRA_STREAM URI, read next, overwrites a path taken from ACTION_VIEW data,
            // because it is assigned later.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {

                path = intent.getDataString();
            }
            if (intent.getExtras() != null) {
                Uri streamUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (streamUri != null) {
                    path = streamUri.toString();
                }
                webUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
                // Stored even when EXTRA_TEXT is absent, so an earlier URL is cleared.
                mPjApplication.setOpenWebUrl(webUrl);
            }
        }

        if (openDb()) {// open database
            PJApplication.AppLog(5, "Database seting OK!", false);
        }

        try {
            tableDbMgr = new DeviceTableMgr(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared here so that the device list is filled again only from contrastDeviceStatus.
        mPjApplication.getDeviceList().clear();
        if (!tableDbMgr.getAllDevice().isEmpty()) {
            discoveryListener = new PJDiscoveryListener();
            discoveryListener.setOnDiscoveryListener(this);
            pjDiscovery = PJDiscovery.getInstance();
            pjDiscovery.addDiscoveryListener(discoveryListener);
            pjDiscovery.QuickScan(); // make scan
        } else {
            PJApplication.AppLog(35, "tableDbMgr --> Data size : Null", false);
            timer = new Timer();
            timer.schedule(new CustomTimerTask(), DELAY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pjDiscovery != null) {
            // Detaches this activity from the shared PJDiscovery singleton, so a late scan result
            // does not call back into it.
            pjDiscovery.removeDiscoveryListener(discoveryListener);
            discoveryListener.setOnDiscoveryListener(null);
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    private boolean openDb() {
        mHelper = LiveViewerDbHelper.getDatabaseMgr(this);
        boolean openOk = mHelper.openDB();
        return openOk;
    }

    /**
     * TimerTask.run executes on the Timer's own thread, not the UI thread.
     */
    private class CustomTimerTask extends TimerTask {
        @Override
        public void run() {

             // Remove discovery related process
            if (pjDiscovery != null) {
                pjDiscovery.removeDiscoveryListener(discoveryListener);
                discoveryListener.setOnDiscoveryListener(null);
            }
            // nextActivity
            mPjApplication.getConfiguration().isInitial_Startup();
            Intent intent = new Intent(StartSplashActivity.this, MainViewGroupActivity.class);
            // An empty string counts as no file. Otherwise the decoded URI is converted to a local
            // path and copied, and the application receives that converted path.
            if (path != null && !path.equals("")) {
                path = Utility.convertToLocalUri(Uri.decode(path));
                Utility.copyDocuments(path);
                mPjApplication.setOpenFilePath(path);
            } else {
                mPjApplication.setOpenFilePath(null);
            }
            
            // A shared file or text clears the run-in-background flag; TabSettingActivity.onResume
            // finishes itself while that flag is set.
            if((path != null) || (webUrl != null)){
                mPjApplication.setRunInBackground(false);
            }
            startActivity(intent);
            finish();
            // The timer is cancelled after the hand-off so that its thread ends.
            timer.cancel();
            timer.purge();

        }
    }

    /** Sets the test device's state according to the test mode setting */
    private void initTestDevice(DeviceInfo deviceInfo) {
        // The test device is reported with status 1 in test mode and 0 otherwise.
        if (mPjApplication.getConfiguration().isTestMode()) {
            deviceInfo.setStatus(1);
        } else {
            deviceInfo.setStatus(0);
        }
    }

    private void contrastDeviceStatus(List<DeviceInfo> list) {
        
        ArrayList<DeviceInfo> dataDeviceList = tableDbMgr.getAllDevice();
        // With nothing discovered, only the first test-device entry is updated, because of the
        // break, and the stored list is published as is.
        if (list.size() == 0) {
            for (DeviceInfo deviceInfo : dataDeviceList) {
                if (deviceInfo.getIp().equals("---.---.---.---")) {
                    initTestDevice(deviceInfo);
                    break;
                }
            }
            mPjApplication.setDeviceList(dataDeviceList);
            return;
        }

        for (int i = 0; i < dataDeviceList.size(); i++) {
            DeviceInfo deviceInfo = dataDeviceList.get(i);
            if (!deviceInfo.getIp().equals("---.---.---.---")) {
                int index = -1;

                for (int y = 0; y < list.size(); y++) {
                    DeviceInfo searchItem = list.get(y);
                    if (searchItem.getIp().equals(deviceInfo.getIp())) {

                        index = y;
                        deviceInfo.setStatus(1);
                        break;
                    }
                }

                if (index != -1) {
                    list.remove(index);
                }
            } else {
                initTestDevice(deviceInfo);
            }
        }

        mPjApplication.setDeviceList(dataDeviceList);
    }

    /* implement class DiscoveryDevice - start */
    @Override
    public void onDiscoveryFinish(List<DeviceInfo> list) {
        // The device list is published before the timer starts, so MainViewGroupActivity opens
        // with the statuses already set.
        contrastDeviceStatus(list);
        timer = new Timer();
        timer.schedule(new CustomTimerTask(), DELAY);
    }

    /* implement class DiscoveryDevice - end */
}
