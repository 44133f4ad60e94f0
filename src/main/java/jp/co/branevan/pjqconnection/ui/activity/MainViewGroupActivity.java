/*
 * Hosts the app's three-tab home screen (devices, contents, settings) and coordinates projector
 * connection, discovery, camera capture and expansion-file download around it. onCreate starts
 * PJStatusService. initDate then loads configuration, prepares storage folders and
 * PresentationManager, initViewPager and initLayout build the pager and tab buttons, and a handler
 * is created on PJApplication's shared handler thread. Projector events arrive through
 * CustomProjectorListener, which routes notices to the fragment of the selected tab, or to
 * doProjectorNotice on the settings tab, and turns capture results into messages for mHandler.
 * Listeners are registered in onResume and removed in onPause, and a one-shot delayed device
 * reload is scheduled in onStart and cancelled in onStop.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.com.talvilor.lib.multimedia.camera.CaptureFullSizedImageManager;
import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.device.DeviceUtility;
import cn.com.talvilor.lib.util.string.StringUtility;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.service.PJStatusService;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.adapter.HomePagerAdaper;
import jp.co.branevan.pjqconnection.ui.event.PJDiscoveryListener;
import jp.co.branevan.pjqconnection.ui.fragment.TabContentsFragment;
import jp.co.branevan.pjqconnection.ui.fragment.TabDevicesFragment;
import jp.co.branevan.pjqconnection.ui.fragment.TabSettingFragment;
import jp.co.branevan.pjqconnection.ui.widget.MyProgressDialog;
import jp.co.branevan.pjqconnection.ui.widget.TabViewPager;
import jp.co.branevan.pjqconnection.util.MyDownloaderService;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;
import jp.co.branevan.projectorcommand.PJDiscovery;
import jp.co.branevan.projectorcommand.PJRemoteControl;
import jp.co.branevan.projectorcommand.PJRemoteControlConstants;

/**
 * Main Class
 */
public class MainViewGroupActivity extends FragmentActivity implements TabContentsFragment.DisconnectListener, PJDiscoveryListener.DiscoveryDevice, IDownloaderClient {
    private static final String TAG = "MainViewGroupActivity";

    /**
     * Describes one expected expansion file: whether it is the main file, its version and its
     * exact byte size, which expansionFilesDelivered uses to find and check the file.
     */
    private static class XAPKFile {
        final boolean mIsMain;
        final int mFileVersion;
        final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * The expected expansion files; the single entry is the main file, version 2, expected at
     * 3045640 bytes, and every entry must be present for expansionFilesDelivered to return true.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(true, 2, 3045640L)
    };
    /**
     * Pager adapter built in initViewPager; tabs are added in order, so page 0 is devices, 1
     * contents and 2 settings.
     */
    public HomePagerAdaper homePagerAdaper;
    public TabViewPager mHomeViewPager;
    private PJApplication mPjApplication;
    /**
     * Static, so it outlives this instance; when true at creation, initDate shows the
     * connection-exception dialog that restarts the app, then resets it to false.
     */
    public static boolean ReStartFlag = false;

    /**
     * Index of the tab last chosen (0 devices, 1 contents, 2 settings); onConfigurationChanged
     * restores the pager from it, and CustomProjectorListener and onDiscoveryFinish route events
     * by it.
     */
    private int savePageNum = 0;

    private LinearLayout deviceLine; // 接続機器
    private LinearLayout contentsLine; // コンテンツ
    private LinearLayout settingLine; // 設定
    /**
     * Set in initDate to the display width and height in pixels reported by Display.getSize.
     */
    public static int NavBar_Width = 0;
    public static int NavBar_Height = 0;
    /**
     * Download progress marker for onDownloadStateChanged: 0 at start, 4 once an in-progress state
     * arrives, 5 once the completed state has started the PDF service install, so that install
     * runs at most once per instance.
     */
    private int downLoadType;

    private ImageView deviceBtn; // 接続機器
    private ImageView contentBtn; // コンテンツ
    private ImageView settingBtn; // 設定
    private TabDevicesFragment devicFrgmt;
    private TabSettingFragment setFrgmt;
    private TabContentsFragment ContFrgmt;
    private MyProgressDialog progressDialog = null;

    private PJDiscovery pjDiscovery = null;
    private PJDiscoveryListener mCustomDiscoveryListener;
    private CustomProjectorListener mCustomProjectorListener;

    /**
     * One reusable runnable, so mHandler.removeCallbacks can drop a pending LAN switch before it
     * is posted again.
     */
    private SwitchLanRun switchLanRun = new SwitchLanRun();
    /**
     * Device table used to decide whether the search screen must be opened and whether the delayed
     * reload in Start_Status_Service runs.
     */
    private DeviceTableMgr tableDBMgr;

    /**
     * True until the first onResume has highlighted the tab matching the pager's current page.
     */
    private boolean isFirstStart = true;
    /**
     * Guards presentResume so the projector and discovery listeners are added once per resume;
     * presentDestory clears it.
     */
    private boolean addListener = false;
    /**
     * Set by onActivityResult when the system camera is relaunched, so the next onResume keeps
     * Utility's camera-start flag instead of clearing it.
     */
    private boolean restartCamara = false;

    // プレゼンテーションマネージャー
    private PresentationManager presentationManager;
    private PJConfiguration config = null;
    /**
     * When true, the next discovery result goes to the device fragment instead of updating the
     * application's device list; set by setRefresh and cleared by onDiscoveryFinish.
     */
    private boolean isRefresh = false;
    /**
     * Handler on PJApplication's shared handler thread; presenterModeRun is posted here so
     * getPresenterMode runs off the UI thread.
     */
    private Handler mAsyncHand;

    private ImageView Auth_Display_Image_View;

    /**
     * When false, writeLog skips writing download states to the log file.
     */
    public boolean showLog = true;
    private IStub mDownloaderClientStub;
    /**
     * Proxy to the download service, set in onServiceConnected.
     */
    public IDownloaderService mRemoteService;
    /**
     * Set when a device search result (request 3, result 1) arrives; onResume clears it together
     * with addDeviceFlg.
     */
    private boolean saveFlg = false;
    /**
     * Intent for PJStatusService, kept so onDestroy can stop the same service.
     */
    private Intent mIntent;

    /**
     * Single-thread executor that checkChangeStatus creates on each call and shuts down right
     * after submitting its one task.
     */
    private ExecutorService checkChangeStatus_service = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_layout);

        // Stops any status service this instance still refers to before starting a new one, so
        // mIntent names the service started here.
        if (mIntent != null) {
            stopService(mIntent);
            mIntent = null;
        }
        mIntent = new Intent();
        mIntent.setClass(this, PJStatusService.class);
        startService(mIntent);


        // Order matters: initDate loads configuration and calls presentInit, so
        // presentationManager is set before the user-name block below; initViewPager must precede
        // initLayout, which sets the pager's current item; the async handler must exist before
        // presenterModeRun can be posted.
        initDate();
        initViewPager();
        initLayout();
        creatAsyncHandler();

        // Passes the application's IP address to PresentationManager; a failure is only printed.
        SetDeviceIPAddress();

        PJConfiguration instance = PJConfiguration.getInstance();
        // An empty saved user name is replaced with "User"; in both branches the illustrate mode
        // and user name are copied into presentationManager.
        if (instance.getUserName().equals("")) {
            instance.setUserName("User");
            if (presentationManager != null) {
                presentationManager.isIllustrateMode = instance.isIllustrateMode();
                presentationManager.userName = instance.getUserName();
            }
        } else {
            if (presentationManager != null) {
                presentationManager.isIllustrateMode = instance.isIllustrateMode();
                presentationManager.userName = instance.getUserName();
            }
        }

        // Commits an empty fragment transaction when no device fragment has been registered
        // through setDevicFrgmt yet.
        if (devicFrgmt == null) {
            getSupportFragmentManager().beginTransaction().commit();
        }
    }

    /**
     * デバイス回転処理
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies savePageNum to the pager after the configuration change so the selected tab is
        // kept.
        mHomeViewPager.setCurrentItem(savePageNum);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Schedules the one-shot device reload of Start_Status_Service 1000 ms after the activity
        // becomes visible; onStop cancels it.
        Start_Status_Service(1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        config = PJConfiguration.getInstance();
        // Clears Utility's camera-start flag unless onActivityResult has just relaunched the
        // system camera, then resets restartCamara so only one resume is exempt.
        if (Utility.isCamaraStart() == true && restartCamara == false) {
            Utility.setCamaraStart(false);
        }
        restartCamara = false;
        // On the first resume only, highlights the tab button matching the pager's current page;
        // any page other than 0 or 1 selects settings.
        if (isFirstStart) {
            int curPageNum = mHomeViewPager.getCurrentItem();
            if (curPageNum == 0) {
                changeSelected(R.id.device_list);
            } else if (curPageNum == 1) {
                changeSelected(R.id.contents_list);
            } else {
                changeSelected(R.id.setting_list);
            }
            isFirstStart = false;
        }

        // A back-to-top request returns to the device tab without a dialog. Otherwise, with no
        // connected device and a pending disconnect notice, the device tab is shown with a dialog.
        // Failing both, a positive main action moves the pager to that page and is reset to -1.
        if (mPjApplication.isBackToTop) {
            disconnectAction(false);
            mPjApplication.isBackToTop = false;
        } else {
            if (mPjApplication.getCurConnectDevice() == null && mPjApplication.isShowDisConnectDailog()) {
                disconnectAction(true);
                mPjApplication.setShowDisConnectDailog(false);
            } else {
                if (mPjApplication.getMainAction() > 0) {
                    mHomeViewPager.setCurrentItem(mPjApplication.getMainAction());
                    mPjApplication.setMainAction(-1);
                }
            }
        }

        // Registers the projector and discovery listeners, then opens a pending web URL or file
        // from the application, if any.
        presentResume();
        startFileMode();
        // After the app came back from background (flag set in onStop), an empty device table
        // sends the user to DevicesSearchActivity.
        if (mPjApplication.isRunInBackground()) {
            mPjApplication.setRunInBackground(false);
            if (tableDBMgr.getAllDevice().isEmpty()) {
                Intent intent = new Intent(MainViewGroupActivity.this, DevicesSearchActivity.class);
                startActivity(intent);
            }
        } else if (saveFlg || mPjApplication.addDeviceFlg) {
            saveFlg = false;
            mPjApplication.addDeviceFlg = false;
        }
    }

    @Override
    protected void onPause() {
        // Listeners are removed before the superclass pause, so projector and discovery callbacks
        // no longer reach this activity while it is paused.
        presentDestory();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Acts only when not in moderator mode and the whole app has left the foreground. It marks
        // the app as running in background and, if a connected device's IP is not the dashed
        // string "---.---.---.---", drops the projector connection.
        if (!PresentationManager.getModerator_Flag() && !Utility.isAppOnForeground(getApplicationContext())) {
            mPjApplication.setRunInBackground(true);
            DeviceInfo device = mPjApplication.getCurConnectDevice();
            if (device != null && !device.getIp().equals("---.---.---.---")) {
                presentationManager.disconnectProjector();
            }
        }

        // Cancels the pending reload scheduled in onStart.
        Stop_Status_Service();
    }

    @Override
    protected void onDestroy() {
        // Stops the status service and cancels every notification of this app. It then reports a
        // connection timeout for the current device to the device fragment before clearing it.
        stopService(mIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        if (mPjApplication.getCurConnectDevice() != null) {
            devicFrgmt.projectorNotice(mPjApplication.getCurConnectDevice().getIp(), ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT);
            mPjApplication.setCurConnectDevice(null);

        }
        // Drops any pending presenter-mode request from the async handler, then detaches the
        // pager's views and the tab listeners so they no longer refer to this activity.
        mAsyncHand.removeCallbacks(presenterModeRun);
        mHomeViewPager.clearDisappearingChildren();
        mHomeViewPager.removeAllViews();
        mHomeViewPager = null;
        deviceBtn.setOnClickListener(null);
        contentBtn.setOnClickListener(null);
        settingBtn.setOnClickListener(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 1 and 2 form a loop. An OK result from the system camera (request 1) opens
        // ContentsCameraViewActivity as request 2. An OK from that relaunches the system camera as
        // request 1, with restartCamara set so onResume keeps the camera flag.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            ((PJApplication) getApplication()).setShowToolBar(true);
            Intent intent = new Intent(this, ContentsCameraViewActivity.class);
            startActivityForResult(intent, 2);
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                restartCamara = true;
                CaptureFullSizedImageManager camera = new CaptureFullSizedImageManager(Constants.CAMERA_TMP_PATH);
                camera.startSystemCamera(this, 1);
                Utility.setCamaraStart(true);
            }
        } else if (requestCode == 3 && resultCode == 1) {
            saveFlg = true;
            devicFrgmt.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDisconnect() {
        // Disconnect callback from the contents fragment; returns to the device tab and shows the
        // dialog.
        disconnectAction(true);
    }

    /**
     * The fragment fields set by these setters are read by notice routing and tab switching; they
     * stay null until called, and several uses in this class check for null.
     */
    public void setDevicFrgmt(TabDevicesFragment devicFrgmt) {
        this.devicFrgmt = devicFrgmt;
    }

    public void setSettingFrgmt(TabSettingFragment fragment) {
        this.setFrgmt = fragment;
    }

    public void setContentsFrgmt(TabContentsFragment fragment) {
        this.ContFrgmt = fragment;
    }

    private void initViewPager() {

        // Pages follow the order tabs are added, which the fixed indices 0, 1 and 2 used across
        // this class rely on.
        mHomeViewPager = (TabViewPager) findViewById(R.id.homeViewPager);
        homePagerAdaper = new HomePagerAdaper(this);
        homePagerAdaper.addTab(TabDevicesFragment.class);  // 接続機器リスト
        homePagerAdaper.addTab(TabContentsFragment.class); // コンテンツ
        homePagerAdaper.addTab(TabSettingFragment.class);  // 設定
        mHomeViewPager.setAdapter(homePagerAdaper);
    }

    private void creatAsyncHandler() {
        // Uses the looper of PJApplication's shared handler thread, the same looper as mHandler.
        mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
    }

    private void initDate() {
        // Resets the per-instance flags and creates the downloader client stub whose messenger
        // onServiceConnected hands to the service.
        isRefresh = false;
        isFirstStart = true;
        saveFlg = false;

        // インスタンス生成.
        this.mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, MyDownloaderService.class);
        downLoadType = 0;

        // Folders are created only when an SD card path exists; mkdirs returns false when the
        // folder already exists, so a log line means it was just created.
        if (DeviceUtility.getSDCardPath() != null) {
            if (new File(Constants.DOCPIC_PATH).mkdirs()) {
                Log.i(TAG, "DocPic: MKDir = True");
            }
            if (new File(Constants.DOC_PATH).mkdirs()) {
                Log.i(TAG, "Doc: MKDir = True");
            }
            if (new File(Constants.MYPIC_PATH).mkdirs()) {
                Log.i(TAG, "MYPic: MKDir = True");
            }

            if (new File(Constants.EXPANSION_FILE_PATH).mkdirs()) {
                Log.i(TAG, "E_File_Path: MKDir = True");
            }
        }
        // The display size is stored here and in the application. PPI is the diagonal in pixels
        // over the diagonal in inches: 1080 by 1920 pixels on 5 inches gives sqrt(1080² + 1920²) ≈
        // 2202.9, divided by 5 ≈ 440.6, stored as 440.
        Display display = getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        NavBar_Width = outPoint.x;
        NavBar_Height = outPoint.y;

        mPjApplication = (PJApplication) this.getApplication();
        mPjApplication.addSomeActivity(this);

        if (mPjApplication != null) {
            double inches = DeviceUtility.getScreenInches(getResources());
            double dpi = Math.sqrt(Math.pow(outPoint.x, 2) + Math.pow(outPoint.y, 2)) / inches;
            mPjApplication.mPPI = (int) dpi;
            mPjApplication.setScreenWidth(outPoint.x);
            mPjApplication.setScreenHeight(outPoint.y);
        }

        // Loads saved settings; cloud mode counts as active in the application only when an auth
        // token is also present.
        config = PJConfiguration.getInstance();
        config.loadConfiguration(this);
        if (config.isCloudMode() && config.getAuthTaken() != null) {
            mPjApplication.iscloud = true;
        }
        // presentInit runs before the restart check, so the manager and listeners exist even when
        // this method returns early.
        presentInit();
        try {
            tableDBMgr = new DeviceTableMgr(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On OK, the dialog schedules StartSplashActivity through AlarmManager for the current
        // time. After 3000 ms it finishes this activity and kills the process, so the app starts
        // again from the splash screen. The return skips the empty-table check.
        if (MainViewGroupActivity.ReStartFlag) {
            PJApplication.CustomDialog(
                    this,
                    "",
                    getString(R.string.pj_connection_exception),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), StartSplashActivity.class);

                            PendingIntent restartIntent = PendingIntent.getActivity(
                                    getApplicationContext(),
                                    0,
                                    intent,
                                    PendingIntent.FLAG_ONE_SHOT
                            );

                            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            Objects.requireNonNull(mgr).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), restartIntent);

                            TimerTask mTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            };

                            Timer timer = new Timer(false);
                            timer.schedule(mTimerTask, 3000);
                        }
                    });
            Toast.makeText(this, getString(R.string.pj_connection_exception), Toast.LENGTH_LONG).show();
            ReStartFlag = false;
            return;
        } else {
            // With no stored device, opens the search screen so the user can add one.
            if (tableDBMgr.getAllDevice().isEmpty()) {
                Intent intent = new Intent(MainViewGroupActivity.this, DevicesSearchActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Dialog callback used after connection errors; resets the selection to the device tab.
     */
    private class ReConnectOverListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Posted to the UI thread, so the switch back to the device tab runs there.
            MainViewGroupActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    savePageNum = 0;
                    mHomeViewPager.setCurrentItem(0);
                    changeSelected(R.id.device_list);
                }
            });
        }
    }

    /**
     * Message codes handled by mHandler; codes 10 to 12 are sent as literals by
     * CustomProjectorListener.startCaptureResult for capture results 0 to 2.
     */
    private final int CONNECT_OVER = 0;
    private final int CONNECT_ERROR = 1;
    private final int CONNECT_EXCEED_MAX_LIMITS = 2;
    private final int CONNECT_DISABLE = 3;
    private final int CHANGE_PAGE = 4;

    /**
     * Runs on PJApplication's shared handler thread, not the main thread. Every message first
     * closes the progress dialog and finally clears the application's open-camera flag;
     * CONNECT_OVER has no case, so it does only those two steps.
     */
    private final Handler mHandler = new Handler(PJApplication.getMyHandlerThread().getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            closeDialog();
            String showMes = "";

            switch (msg.what) {
                case CONNECT_ERROR:
                    showMes = mPjApplication.getResources().getString(R.string.connect_error);
                    createDialog("", showMes, new ReConnectOverListener());
                    break;

                case CONNECT_EXCEED_MAX_LIMITS:
                    showMes = mPjApplication.getResources().getString(R.string.connect_exceed_max_limit);
                    createDialog("", showMes, new ReConnectOverListener());
                    break;
                // Besides the dialog, a current device with status 2 is disconnected in the device
                // fragment, then the projector connection is dropped and the current device
                // cleared.
                case CONNECT_DISABLE:
                    showMes = mPjApplication.getResources().getString(R.string.no_connected_device);
                    createDialog("", showMes, new ReConnectOverListener());
                    DeviceInfo device1 = mPjApplication.getCurConnectDevice();
                    if (device1 != null) {
                        if (device1.getStatus() == 2) {
                            devicFrgmt.disconnectDevices(device1);
                        }
                        if (mPjApplication != null && mPjApplication.getCurConnectDevice() != null) {
                            presentationManager.disconnectProjector();
                            mPjApplication.setCurConnectDevice(null);
                        }
                    }
                    break;
                // Capture result 0: without a camera request, the projector state is checked
                // before viewing. With one, the display category becomes 3 and CameraActivity
                // opens outside presenter mode.
                case 10: {
                    PJApplication.AppLog(52, "Main Handler: category = " + PJConfiguration.getInstance().getDisplayCategory(), false);
                    // カメラ撮影完了
                    if (!mPjApplication.isOpenCamara()) {
                        checkChangeStatus();
                    } else {
                        PJConfiguration.getInstance().setDisplayCategory(3);
                        CameraActivity.back_flag = false;
                        Utility.setPresentMode(false);
                        Utility.setCamaraStart(true);
                        PJApplication.AppLog(52, "Main Handler: Open Camera", false);
                        Intent intent = new Intent(MainViewGroupActivity.this, CameraActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
                // Capture result 1: without a camera request, a presenter-failed dialog is shown;
                // otherwise CameraActivity opens in presenter mode.
                case 11:
                    if (!mPjApplication.isOpenCamara()) {
                        showMes = MainViewGroupActivity.this.getResources().getString(R.string.presenter_failed);
                        createPresentDialog("", showMes, null);
                        break;
                    }
                    Utility.setCamaraStart(true);
                    Utility.setPresentMode(true);
                    Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                    startActivity(intent);
                    break;
                // Capture result 2: without a camera request, a no-device dialog is shown, a
                // refresh discovery starts so its result goes to the device fragment, and any
                // current device is disconnected as for CONNECT_DISABLE. Otherwise the device tab
                // and dialog are shown on the UI thread.
                case 12:
                    if (!mPjApplication.isOpenCamara()) {
                        showMes = MainViewGroupActivity.this.getResources().getString(R.string.no_connected_device);
                        createPresentDialog("", showMes, null);
                        setRefresh(true);
                        startRefresh();
                        DeviceInfo curDevice = mPjApplication.getCurConnectDevice();
                        if (curDevice != null) {
                            if (curDevice.getStatus() == 2) {
                                devicFrgmt.disconnectDevices(curDevice);
                            }
                            if (mPjApplication != null && mPjApplication.getCurConnectDevice() != null) {
                                presentationManager.disconnectProjector();
                                mPjApplication.setCurConnectDevice(null);
                            }
                        }
                        break;
                    }
                    MainViewGroupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disconnectAction(true);
                        }
                    });
                    break;
            }

            if (mPjApplication != null) {
                mPjApplication.setOpenCamara(false);
            }
        }
    };

    /**
     * Queries the projector's view status for the current device on a fresh single-thread executor
     * and blocks until it finishes; any exception from the task or the wait ends the method with
     * nothing shown. Then: projector not powered, start viewing; slideshow running, ask to
     * interrupt it (type 0); not in LAN mode, ask to switch to LAN (type 1); otherwise start
     * viewing.
     */
    private void checkChangeStatus() {
        if (checkChangeStatus_service != null) {
            if (!checkChangeStatus_service.isShutdown()) {
                checkChangeStatus_service.shutdown();
            }
            checkChangeStatus_service = null;
        }

        checkChangeStatus_service = Executors.newSingleThreadExecutor();
        try {
            Future<?> future = checkChangeStatus_service.submit(new Runnable() {
                @Override
                public void run() {
                    Utility.getViewStatus(mPjApplication.getCurConnectDevice().getIp());
                }
            });
            // Shutdown lets the already submitted task finish; future.get then waits for it and
            // rethrows its failure.
            checkChangeStatus_service.shutdown();
            checkChangeStatus_service = null;

            future.get();
        } catch (Exception e) {
            if (checkChangeStatus_service != null) {
                if (!checkChangeStatus_service.isShutdown()) {
                    checkChangeStatus_service.shutdown();
                }
                checkChangeStatus_service = null;
            }
            return;
        }

        if (!Utility.isPower()) {
            startViewing();
            return;
        }
        if (Utility.isPJSlideshow()) {
            createTwoButtonDialog("", getResources().getString(R.string.interrupt_slideshow), new ProjectorChangeStatusListener(0, true), new ProjectorChangeStatusListener(0, false));
            return;
        } else {
            if (!Utility.isLanMode()) {
                createTwoButtonDialog("", getResources().getString(R.string.switch_to_lan),
                        new ProjectorChangeStatusListener(1, true), new ProjectorChangeStatusListener(1, false));
            } else {
                startViewing();
            }
            return;
        }
    }

    /**
     * Opens the selection screen for the configured display category: 0 ContentsDocSelectActivity,
     * 1 ContentsImageSelectActivity, 2 ContentsWebSelectActivity with PROJECTION set, 3
     * CameraActivity; any other value opens nothing.
     */
    private void startViewing() {

        switch (mPjApplication.getConfiguration().getDisplayCategory()) {
            case 0: {
                mPjApplication.setProjectDoc(true);
                Intent intent = new Intent(this, ContentsDocSelectActivity.class);
                startActivity(intent);
                break;
            }
            case 1: {
                mPjApplication.setShowGallery(true);
                Intent intent = new Intent(this, ContentsImageSelectActivity.class);
                startActivity(intent);
                break;
            }
            case 2: {
                mPjApplication.setProjectWeb(true);
                Intent intent = new Intent(this, ContentsWebSelectActivity.class);
                intent.putExtra("PROJECTION", true);
                startActivity(intent);
                break;
            }
            case 3: {
                Intent intent = new Intent(this, CameraActivity.class);
                Utility.setCamaraStart(true);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Yes/No handler for the two dialogs of checkChangeStatus; type 0 is the slideshow question
     * and type 1 the LAN question.
     */
    private class ProjectorChangeStatusListener implements DialogInterface.OnClickListener {
        /**
         * true:YES false:NO
         */
        private boolean isConfirm = false;

        private int type = 0;

        ProjectorChangeStatusListener(int type, boolean isConfirm) {
            this.isConfirm = isConfirm;
            this.type = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With no connected device the dialog is only dismissed.
            if (mPjApplication == null || mPjApplication.getCurConnectDevice() == null) {
                dialog.dismiss();
                return;
            }
            switch (type) {
                // Type 0 "No" sets main action 0 and returns without dismissing. Type 0 "Yes"
                // falls into case 1, so interrupting a slideshow also switches to LAN. For either
                // type, "Yes" posts the LAN switch to mHandler, dropping any pending one, and
                // starts viewing; type 1 "No" only dismisses.
                case 0:
                    if (!this.isConfirm) {
                        mPjApplication.setMainAction(0);
                        return;
                    }
                    // fall through
                case 1:
                    if (this.isConfirm) {
                        mHandler.removeCallbacks(switchLanRun);
                        mHandler.post(switchLanRun);
                        startViewing();
                    }
                    dialog.dismiss();
                    break;
            }

        }
    }

    private void initLayout() {
        // One listener serves all three tab buttons; the activity starts on the device tab.
        MyOnClickListener listener = new MyOnClickListener();
        deviceBtn = ((ImageView) findViewById(R.id.device_list));
        contentBtn = ((ImageView) findViewById(R.id.contents_list));
        settingBtn = ((ImageView) findViewById(R.id.setting_list));
        deviceLine = ((LinearLayout) findViewById(R.id.select_line_device));
        contentsLine = ((LinearLayout) findViewById(R.id.select_line_contents));
        settingLine = ((LinearLayout) findViewById(R.id.select_line_setting));

        deviceBtn.setOnClickListener(listener);
        contentBtn.setOnClickListener(listener);
        settingBtn.setOnClickListener(listener);

        savePageNum = 0;
        mHomeViewPager.setCurrentItem(0);
        changeSelected(R.id.device_list);
    }

    public void startRefresh() {
        // Starts projector discovery; results come back through onDiscoveryFinish. pjDiscovery is
        // set in presentInit.
        pjDiscovery.startDiscovery();
    }

    /**
     * Handles projector notices while the settings tab is selected. Exceeded limit and closed
     * connection refresh the device entry with 1; a timeout refreshes it with 0, clears the
     * current device and reloads the device fragment. Each then sends its message to mHandler;
     * other codes are ignored.
     */
    public void doProjectorNotice(String ip, ProjectorListener.ProjectorNoticeCode code) {
        if (mPjApplication == null) {
            return;
        }
        if (code == ProjectorListener.ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS) {
            mPjApplication.refreshDeviceList(ip, 1);
            mHandler.sendEmptyMessage(CONNECT_EXCEED_MAX_LIMITS);
            return;

        } else if (code == ProjectorListener.ProjectorNoticeCode.CONNECTION_CLOSED) {
            mPjApplication.refreshDeviceList(ip, 1);
            mHandler.sendEmptyMessage(CONNECT_OVER);
            return;
        } else if (code == ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT) {
            mPjApplication.refreshDeviceList(ip, 0);
            mPjApplication.setCurConnectDevice(null);
            if (devicFrgmt != null) {
                devicFrgmt.ReloadProjector3();
            }
            mHandler.sendEmptyMessage(CONNECT_DISABLE);
            return;
        }
    }

    /**
     * A pending web URL takes precedence over a pending file. Either one switches to the contents
     * tab, sets display category 2 or 0 and opens the matching selection screen. Returns true when
     * a screen was opened.
     */
    private boolean startFileMode() {
        boolean result = false;
        String url = mPjApplication.getOpenWebUrl();
        if (url != null) {
            savePageNum = 1;
            mHomeViewPager.setCurrentItem(1);
            changeSelected(R.id.contents_list);
            PJConfiguration.getInstance().setDisplayCategory(2);
            Intent intent = new Intent(this, ContentsWebSelectActivity.class);
            startActivity(intent);
            result = true;
        } else {
            String filePath = mPjApplication.getOpenFilePath();
            if (filePath != null) {
                // The file path is cleared before opening so a later resume does not open the same
                // file again.
                mPjApplication.setOpenFilePath(null);

                savePageNum = 1;
                mHomeViewPager.setCurrentItem(1);
                changeSelected(R.id.contents_list);
                PJConfiguration.getInstance().setDisplayCategory(0);
                Intent intent = new Intent(this, ContentsDocSelectActivity.class);
                startActivity(intent);
                result = true;
            }
        }
        return result;
    }

    /**
     * Created lazily and reused; if show throws, closeDialog discards the dialog so the next call
     * builds a new one.
     */
    public void showProgressDialog() {
        if (null == progressDialog) {
            progressDialog = MyProgressDialog.createDialog(this);
        }
        try {
            progressDialog.show();
        } catch (Exception e) {
            Log.e("", "showProgressDialog: " + e.getMessage());
            closeDialog();
        }
    }

    /**
     * プログレスダイアロック閉じる
     */
    public void closeDialog() {
        // Setting the field to null after dismissing makes the next showProgressDialog create a
        // fresh dialog; errors from dismiss are only logged.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            Log.e("", "closeProgressDialog: " + e.getMessage());
        }
    }

    /**
     * Switching to the device or contents tab first saves the settings fragment's configuration;
     * the device tab also re-runs the device fragment's onResume to refresh it.
     */
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            changeSelected(view.getId());
            if (view.getId() == R.id.device_list) {
                savePageNum = 0;
                mHomeViewPager.setCurrentItem(0);
                if (setFrgmt != null) {
                    setFrgmt.saveConfig();
                }
                if (devicFrgmt != null) {
                    devicFrgmt.onResume();
                }
            } else if (view.getId() == R.id.contents_list) {
                savePageNum = 1;
                mHomeViewPager.setCurrentItem(1);
                if (setFrgmt != null) {
                    setFrgmt.saveConfig();
                }
            } else if (view.getId() == R.id.setting_list) {
                savePageNum = 2;
                mHomeViewPager.setCurrentItem(2);
            }

        }

    }

    /**
     * Highlights the button and underline of the tab whose id is passed and hides the others; an
     * unknown id clears all three.
     */
    public void changeSelected(int id) {
        if (id == R.id.device_list) {
            deviceBtn.setSelected(true);
            deviceLine.setVisibility(View.VISIBLE);
        } else {
            deviceBtn.setSelected(false);
            deviceLine.setVisibility(View.INVISIBLE);
        }
        if (id == R.id.contents_list) {
            contentBtn.setSelected(true);
            contentsLine.setVisibility(View.VISIBLE);
        } else {
            contentBtn.setSelected(false);
            contentsLine.setVisibility(View.INVISIBLE);
        }
        if (id == R.id.setting_list) {
            settingBtn.setSelected(true);
            settingLine.setVisibility(View.VISIBLE);
        } else {
            settingBtn.setSelected(false);
            settingLine.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    /**
     * Builds a Yes/No dialog that cannot be dismissed by touching outside; the title is set only
     * when non-empty.
     */
    private void createTwoButtonDialog(String title, String msg, DialogInterface.OnClickListener listenerP, DialogInterface.OnClickListener listenerG) {
        final AlertDialogManager.MessageDialogArgs messageDialogArgs = new AlertDialogManager.MessageDialogArgs();
        if (!StringUtility.isEmpty(title)) {
            messageDialogArgs.setTitle(title);
        }
        messageDialogArgs.setMessage(msg);
        messageDialogArgs.setCanceledOnTouchOutside(false);
        messageDialogArgs.setPositiveListener(listenerP);
        messageDialogArgs.setPositiveText(R.string.yes);
        messageDialogArgs.setNegativeText(R.string.no);
        messageDialogArgs.setNegativeListener(listenerG);
        AlertDialogManager.showTwoButtonMessageDialog(this, messageDialogArgs);
    }

    /**
     * Always moves to the device tab and refreshes the device fragment. The message depends on
     * whether the application has a checked device, and the dialog appears only when showDialog is
     * true.
     */
    public void disconnectAction(boolean showDialog) {
        changeSelected(R.id.device_list);
        savePageNum = 0;
        mHomeViewPager.setCurrentItem(0);
        if (devicFrgmt != null) {
            devicFrgmt.onResume();
        }

        String showMes = mPjApplication.hasCheckedDevice() ? mPjApplication.getResources().getString(R.string.no_connected_device) : mPjApplication.getResources().getString(R.string.no_select_device);
        if (showDialog) {
            createDialog("", showMes, null);
        }
    }

    /**
     * One-button OK dialog with the same title and outside-touch rules as createTwoButtonDialog;
     * several callers pass a null listener.
     */
    private void createDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        final AlertDialogManager.MessageDialogArgs messageDialogArgs = new AlertDialogManager.MessageDialogArgs();
        if (!StringUtility.isEmpty(title)) {
            messageDialogArgs.setTitle(title);
        }
        messageDialogArgs.setMessage(msg);
        messageDialogArgs.setCanceledOnTouchOutside(false);
        messageDialogArgs.setPositiveListener(listener);
        messageDialogArgs.setPositiveText(R.string.dailog_ok_btn);
        AlertDialogManager.showOneButtonMessageDialog(this, messageDialogArgs);
    }

    /**
     * Builds the same one-button dialog as createDialog; used for capture-result messages.
     */
    private void createPresentDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        final AlertDialogManager.MessageDialogArgs messageDialogArgs = new AlertDialogManager.MessageDialogArgs();
        if (!StringUtility.isEmpty(title)) {
            messageDialogArgs.setTitle(title);
        }
        messageDialogArgs.setMessage(msg);
        messageDialogArgs.setCanceledOnTouchOutside(false);
        messageDialogArgs.setPositiveListener(listener);
        messageDialogArgs.setPositiveText(R.string.dailog_ok_btn);
        AlertDialogManager.showOneButtonMessageDialog(this, messageDialogArgs);
    }

    /**
     * Switches the current device's projector input source to LAN through PJRemoteControl; the
     * current device is read when the runnable runs on mHandler's thread, not when it is posted.
     */
    private class SwitchLanRun implements Runnable {

        @Override
        public void run() {
            PJRemoteControl pjRemoteControl = new PJRemoteControl(mPjApplication.getCurConnectDevice().getIp(), "");
            pjRemoteControl.setInputSource(PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_LAN.ordinal());
        }

    }

    /**
     * Only projectorNotice and startCaptureResult act; the other callbacks are empty.
     */
    private class CustomProjectorListener extends ProjectorListener {

        @Override
        public void projectorConnectionFailed(String arg0) {

        }

        @Override
        public void projectorConnectionEstablished(String arg0) {

        }

        @Override
        public void updatePortionMode(int arg0) {

        }

        @Override
        public void updatePresenterMode(boolean arg0) {

        }

        /**
         * Closes the progress dialog, then sends the notice to the fragment of the selected tab:
         * devices for 0, contents for 1, or doProjectorNotice for the settings tab.
         */
        @Override
        public void projectorNotice(String ip,
                                    ProjectorNoticeCode code) {
            closeDialog();
            if (savePageNum == 0) {
                if (devicFrgmt != null) {
                    devicFrgmt.projectorNotice(ip, code);
                }
            } else if (savePageNum == 1) {
                if (ContFrgmt != null) {
                    ContFrgmt.projectorNotice(ip, code);
                }
            } else {
                doProjectorNotice(ip, code);
            }
        }

        @Override
        public void startCaptureResult(int result) {
            // Results other than 0, 1 and 2 send no message.
            if (0 == result) {
                mHandler.sendEmptyMessage(10);//モード 0
            } else if (1 == result) {
                mHandler.sendEmptyMessage(11);//モード 1
            } else if (2 == result) {//エラー状態
                mHandler.sendEmptyMessage(12);//モード 2
            }
        }
    }

    /**
     * Returns false as soon as one expected file is missing or lacks its expected size; with one
     * entry in xAPKS, that single check decides the result.
     */
    boolean expansionFilesDelivered() {
        for (XAPKFile xAPKFile : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xAPKFile.mIsMain, xAPKFile.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xAPKFile.mFileSize, false))
                return false;
        }
        return true;
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {

    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service messenger in a proxy and gives it this client's messenger so the
        // service can send state updates back.
        this.mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        this.mRemoteService.onClientUpdated(this.mDownloaderClientStub.getMessenger());
    }

    /**
     * States 2 to 4 record that a download was in progress. State 5 marks an install as needed
     * and, only after such a state and only once, disconnects the client stub; then, with an SD
     * card path, it copies the PDF service and installs it when the copy succeeds. States 8, 9 and
     * 15 to 19 only mark an install as needed; others are ignored.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        writeLog(newState);
        switch (newState) {
            case 2:
            case 3:
            case 4:
                this.downLoadType = 4;
                break;
            case 5:
                this.mPjApplication.setNeedInstall(true);
                if (this.downLoadType == 4) {
                    this.downLoadType = 5;
                    if (this.mDownloaderClientStub != null) {
                        this.mDownloaderClientStub.disconnect(this);
                        this.mDownloaderClientStub = null;
                    }
                    if (null == DeviceUtility.getSDCardPath()) {
                        return;
                    }
                    if (Utility.copyPdfServiceAuto())
                    {
                        Utility.installPdfService(this, Constants.PDF_SERVICE_PATH);
                    }
                }
                break;
            case 8:
            case 9:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                this.mPjApplication.setNeedInstall(true);
                break;
        }
    }

    /**
     * Appends one line per state to LiveViewerLog.txt in the SD card path; try-with-resources
     * closes the writer, and any error is only printed.
     */
    private void writeLog(int newState) {
        if (!showLog) {
            return;
        } else {
            try {
                String filePathName = DeviceUtility.getSDCardPath() + File.separator + "LiveViewerLog.txt";
                String str = "Talvilor LiveView onDownloadStateChanged : [" + newState + "] \n";

                try (FileWriter writer = new FileWriter(filePathName, true)) {
                    writer.write(str);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the user to the home screen instead of finishing, so this activity stays in its task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    private void checkPdfService()
    {
    }

    /**
     * Acts only while the device tab is shown. On the UI thread, it paints the reload button blue
     * when lk is true and clears its background to color 0, fully transparent, otherwise; any
     * error is logged.
     */
    public void ChangeIcon(final boolean lk){
        if (mHomeViewPager.getCurrentItem() != 0)
        {
            return;
        }
        MainViewGroupActivity.this.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                try {
                    ImageView image =(ImageView)MainViewGroupActivity.this.findViewById(R.id.toolbar_reload);
                    if (image == null) return;

                    if (lk) {
                        image.setBackgroundColor(Color.BLUE);
                    } else {
                        image.setBackgroundColor(0);
                    }
                }catch (Exception e){
                    Log.e("Error_ChangeIcon",e.toString());
                }
            }
        });
    }

    /**
     * Executor that AnimationIcon shuts down when leaving moderator mode.
     */
    private ScheduledExecutorService service;
    /**
     * Switches the display button between its normal and moderator images on the UI thread; the
     * view is looked up once and cached. Leaving moderator mode also clears its background and
     * shuts down service.
     */
    public void AnimationIcon(final boolean moderatorFlag) {
        if (!moderatorFlag) {
            if (service != null) {
                service.shutdown();
                service = null;
            }
            if (Auth_Display_Image_View == null) {
                Auth_Display_Image_View = (ImageView) findViewById(R.id.toolbar_display);
            }
            MainViewGroupActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Auth_Display_Image_View.setBackgroundColor(0);
                    Auth_Display_Image_View.setImageResource(R.drawable.toolbar_display_normal);
                }
            });
        } else {
            try {
                if (Auth_Display_Image_View == null) {
                    Auth_Display_Image_View = (ImageView) findViewById(R.id.toolbar_display);
                }
                MainViewGroupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Auth_Display_Image_View.setImageResource(R.drawable.toolbar_display_moderator);
                    }
                });
            }catch (Exception e){
                Log.e("バックグラウンドのログ15",e.toString());
            }
        }
    }

    /**
     * Posted to mAsyncHand by presentStart so getPresenterMode runs on the shared handler thread;
     * onDestroy removes any pending post.
     */
    private Runnable presenterModeRun = new Runnable() {

        @Override
        public void run() {

            mPjApplication.getPresenterMode();
        }

    };

    private void SetDeviceIPAddress() {
        try {
            PresentationManager.setDeviceIPAddress(mPjApplication.getIp());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the shared PresentationManager and starts it, creates the listeners and makes this
     * activity the discovery listener's target so results reach onDiscoveryFinish; registration
     * waits for presentResume.
     */
    private void presentInit() {
        presentationManager = PresentationManager.getPresentationManager();
        presentationManager.start();
        mCustomProjectorListener = new CustomProjectorListener();
        mCustomDiscoveryListener = new PJDiscoveryListener();
        mCustomDiscoveryListener.setOnDiscoveryListener(this);
        pjDiscovery = PJDiscovery.getInstance();
    }

    private void presentResume() {
        if (!addListener) {
            presentationManager.addProjectorListener(mCustomProjectorListener);
            pjDiscovery.addDiscoveryListener(mCustomDiscoveryListener);
            addListener = true;
        }

    }

    private void presentDestory() {
        presentationManager.removeProjectorListener(mCustomProjectorListener);
        pjDiscovery.removeDiscoveryListener(mCustomDiscoveryListener);
        addListener = false;
    }

    /**
     * A requested refresh hands the list to the device fragment and clears the flag. Otherwise the
     * application's list is updated; if the current device's IP is not the dashed string, a
     * reconnect starts and the progress dialog is left open. Without such a device, the device tab
     * view is refreshed if shown and the dialog closed.
     */
    @Override
    public void onDiscoveryFinish(List<DeviceInfo> Devices) {
        if (isRefresh) {
            devicFrgmt.discoveryFinish(Devices);
            isRefresh = false;
        } else {
            mPjApplication.refreshDeviceList(Devices);
            DeviceInfo curDevice2 = mPjApplication.getCurConnectDevice();
            if (curDevice2 != null && !curDevice2.getIp().equals("---.---.---.---")) {
                doReConnect(curDevice2);
            } else {
                if (savePageNum == 0) {
                    devicFrgmt.updataView();
                }
                closeDialog();
            }
        }
    }

    /**
     * Reconnects with the stored IP, network password and panel of the device.
     */
    private void doReConnect(DeviceInfo curDevice2) {
        presentationManager.connectProjector(curDevice2.getIp(), curDevice2.getNetworkPassword(), curDevice2.getPanel());
    }

    /**
     * Needs a current device. For an IP other than the dashed string, it shows the progress dialog
     * and requests presenter mode on the async handler; otherwise it opens the selection screen
     * for the display category directly.
     */
    public void presentStart() {

        if(!mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---"))
        {
            getResources().getString(R.string.presenter_start);
            showProgressDialog();
            mAsyncHand.post(presenterModeRun);
        }
        else
        {
            startViewing();
        }
    }

    /**
     * When expansion files are missing, the download service is started if the library says a
     * download is required, with a notification intent that reopens this activity using the launch
     * intent's action and categories. NameNotFoundException from the start call is printed. When
     * no download is needed, checkPdfService is called.
     */
    public void checkExpasionFile(){
        if (!expansionFilesDelivered())
        {
            try {
                Intent launchIntent = this.getIntent();
                Intent notifierIntent = new Intent(this, this.getClass());
                notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notifierIntent.setAction(launchIntent.getAction());

                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        notifierIntent.addCategory(category);
                    }
                }

                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, MyDownloaderService.class);

                if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    checkPdfService();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        else
        {
            checkPdfService();
        }
    }

    /**
     * Replaces any pending task with one that runs once after time milliseconds on its own thread.
     * It reloads projectors in the device fragment only when the fragment is registered, the
     * device table is not empty and no reload is already marked, setting the mark first.
     */
    public void Start_Status_Service(int time) {
        Stop_Status_Service();
        TimerScheduledService = Executors.newSingleThreadScheduledExecutor();
        TimerScheduledService.schedule(() -> {
            if (devicFrgmt != null && !tableDBMgr.getAllDevice().isEmpty()) {
                if (!devicFrgmt.getReloadProjector()) {
                    devicFrgmt.setReloadProjector(true);
                    devicFrgmt.ReloadProjector2();
                }
            }
        }, time, TimeUnit.MILLISECONDS);

    }

    private ScheduledExecutorService TimerScheduledService;

    /**
     * shutdownNow cancels a task still waiting for its delay; the field is nulled so the next
     * start creates a new executor.
     */
    public void Stop_Status_Service() {
        if (TimerScheduledService != null) {
            if (!TimerScheduledService.isShutdown()) {
                TimerScheduledService.shutdownNow();
            }
            TimerScheduledService = null;
        }
    }


}
