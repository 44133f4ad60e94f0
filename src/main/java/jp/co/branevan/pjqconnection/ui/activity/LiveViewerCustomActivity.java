/*
 * Base activity for screens that show a projector view: it checks projector passwords, reports
 * connection and moderator events, and starts screen display. onCreate builds the listeners and a
 * background handler, onResume registers them and onPause removes them, so cusPresentInit must run
 * before any resume. View 0 is checked through the presentation manager and the answer comes back
 * as a projector notice. Other views are checked by authPWDRun on the application's handler
 * thread. Both paths report through cusHand on the main thread, and the results are kept in the
 * shared fields mShowView, mProjectorPWD and isMetuxLockedAuth.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import cn.com.talvilor.lib.ui.activity.CustomActivity;
import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.ui.window.AlertDialogManager.MessageDialogArgs;
import cn.com.talvilor.lib.util.string.StringUtility;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.ui.event.PJDiscoveryListener;
import jp.co.branevan.pjqconnection.ui.widget.MyProgressDialog;
import jp.co.branevan.pjqconnection.ui.widget.ProjectorPasswordAuth;
import jp.co.branevan.pjqconnection.util.ProjectorStatusQuery;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;
import jp.co.branevan.projector.sdkmanager.ProjectorListener.ProjectorNoticeCode;
import jp.co.branevan.projectorcommand.PJDiscovery;
import jp.co.branevan.projectorcommand.PJRemoteControl;
import jp.co.branevan.projectorcommand.PJRemoteControlConstants;

public class LiveViewerCustomActivity extends CustomActivity implements
        PJDiscoveryListener.DiscoveryDevice {


    public static final String ACTIVITY_ACTION = "action from";           // From where to enter the view control UI
    /**
     * These codes are the msg.what values that cusHand handles; the background task, the timeout
     * and the projector listener all report to the UI only through these messages.
     */
    public static final int CUSTOM_OVER = 0;                              // Reconnected over limit
    public static final int CUSTOM_ERROR = 1;                             // Connect error
    public static final int CUSTOM_EXCEED_MAX_LIMITS = 2;                 // Connect count exceed max limits
    public static final int CUSTOM_DISABLE = 3;                           // No connected device
    public static final int CUSTOM_AUTH_ERROR = 4;                        // Authorization error
    public static final int CUSTOM_AUTH_OK = 5;                           // Authorization ok
    public static final int CUSTOM_AUTH_NONE = 6;                         // No authorization
    public static final int CUSTOM_AUTH_FORMAT_ERROR = 7;                 // Input password string is not correct
    public static final int CUSTOM_SET_VERIFY_SUCCESS = 8;                // Start verify successful
    public static final int CUSTOM_SET_VERIFY_FAIL = 9;                   // Start verify failed
    public static final int MODERATOR_MODE_RUNNING = 10;                  // Moderator mode is running
    public static final int MODERATOR_MODE_EXIT = 11;                     // PJ cancel Moderator mode
    public static final int PROJECTION_AUTHORITY = 12;                    // Get presentation authority
    public static final int PROJECTION_AUTHORITY_EXIT = 13;               // Cancel presentation authority
    public static final int MODERATOR_ALREADY = 14;                       // The projector is already in moderate mode

    private static final String TAG = "LiveViewerCustom";
    protected PJApplication mPjApplication;
    /**
     * Shared image loader that subclasses use.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected MyProgressDialog mDialog = null;
    /**
     * A single instance, so removeCallbacks in ProjectorChangeStatusListener can drop an earlier
     * pending post before posting it again.
     */
    protected SwitchLanRun switchLanRun = new SwitchLanRun();
    private CustomProjectorListener customPjListener;
    private PJDiscoveryListener customDiscoveryListener;
    private PresentationManager customManager = null;
    private PJDiscovery customDiscovery = null;
    /**
     * Guards cusPresentResume so a repeated resume cannot register the same listeners twice;
     * cusPresentDestory resets it.
     */
    private boolean customAddListener = false;
    /**
     * At most one password dialog exists at a time; createAuthDialog cancels the old one before it
     * shows a new one.
     */
    private AlertDialog mAuthDialog = null;
    /**
     * Filled by startAuth; authPWDRun and savePassword read these fields later, so they must be
     * set before the background check runs.
     */
    private String mProjectorIP = null;
    private String mProjectorPWD = null;
    private Context mContext = null;
    private int mResult = 0;
    /**
     * mResult and mFull start as 0 and false, and they keep the values from the last five-argument
     * startAuthView call; the three-argument overload reuses them.
     */
    private boolean mFull = false;
    /**
     * View code of the password check in progress: 0 takes the network password path, any other
     * value the control password path.
     */
    private int mShowView = 0;
    /**
     * Created in onCreate on the application's handler thread, so the blocking password command in
     * authPWDRun stays off the main thread.
     */
    private Handler mAsyncHandAuth = null;
    /**
     * True while a password check is pending; projectorNotice only turns SET_NWPASSWORD codes into
     * auth results while it is set, and startAuth does not queue authPWDRun while it is true.
     */
    protected boolean isMetuxLockedAuth = false;                          // RFB auth flag
    private PJRemoteControl mRemoteControl = null;
    /**
     * Set in onStop and cleared in onResume; onDestroy checks it to finish an activity that was
     * destroyed in the background.
     */
    protected boolean Background_flag = false;                            // Background flag

    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread for
     * a framework-created activity, so all dialogs and toasts from worker callbacks go through it.
     */
    protected Handler cusHand;
    private ExecutorService checkChangeStatus_service = null;
    /**
     * Pending 10-second watchdog from Projection_Timeout; any message handled by cusHand cancels
     * it.
     */
    private TimerTask Projection_Timeout_task = null;

    /**
     * The handler is created in the constructor, before onCreate, so a callback posted early still
     * has a target; mPjApplication is only set in onCreate.
     */
    public LiveViewerCustomActivity() {
        cusHand = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                // Every message first closes the progress dialog and cancels the watchdog, so a
                // result that arrives in time stops a later CUSTOM_DISABLE from firing.
                customCloseDialog();

                if (Projection_Timeout_task != null) {
                    Projection_Timeout_task.cancel();
                    Projection_Timeout_task = null;
                }

                String content;
                switch (msg.what) {
                    case CUSTOM_EXCEED_MAX_LIMITS:
                        // Connect count exceed max limits
                        content = mPjApplication.getResources().getString(
                                R.string.connect_exceed_max_limit);
                        // ReConnectOverListener finishes this activity and marks the application
                        // to unwind back to the top when the user taps OK.
                        createDialog("", content, new ReConnectOverListener());
                        break;
                    case CUSTOM_ERROR:
                        // Connect error
                        content = mPjApplication.getResources().getString(
                                R.string.connect_error);
                        createDialog("", content, new ReConnectOverListener());
                        break;
                    case CUSTOM_DISABLE:
                        // No connected device
                        content = mPjApplication.getResources().getString(
                                R.string.no_connected_device);
                        createDialog("", content, new ReConnectOverListener());
                        break;
                    case CUSTOM_AUTH_NONE:
                        // No authorization
                        content = mPjApplication.getResources().getString(
                                R.string.no_connected_device);
                        // No authorization reuses the no-device text, but in a plain OK dialog
                        // with no listener, so the activity stays open.
                        createOneButtonDialog("", content, null, false);
                        break;
                    case CUSTOM_AUTH_ERROR:
                        // Authorization error
                        createAuthDialog(mShowView);
                        break;
                    case CUSTOM_AUTH_OK:  // authorization ok
                        // The password is saved before the view starts; mContext is only set by
                        // startAuthView, so a check started any other way saves the password but
                        // opens nothing.
                        savePassword(mShowView);
                        if (mContext != null) {
                            startViewActivity(mContext, mShowView, mResult, mFull);
                        }
                        break;
                    case MODERATOR_MODE_RUNNING:
                        // Moderator mode is running
                        content = getResources().getString(R.string
                                .moderator_running);
                        PJApplication.CustomToastShow(LiveViewerCustomActivity.this, content, false);
                        break;
                    case MODERATOR_MODE_EXIT:
                        // PJ cancel Moderator mode
                        content = getResources().getString(R.string
                                .moderator_exit);
                        // This toast uses the application context, while the other toasts use the
                        // activity.
                        PJApplication.CustomToastShow(getApplicationContext(), content, false);
                        break;
                    case PROJECTION_AUTHORITY:
                        // Get presentation authority
                        content = getResources().getString(R.string
                                .projection_authority);
                        PJApplication.CustomToastShow(LiveViewerCustomActivity.this, content, false);
                        break;
                    case PROJECTION_AUTHORITY_EXIT:
                        // Cancel presentation authority
                        content = getResources().getString(R.string
                                .projection_authority_stop);
                        PJApplication.CustomToastShow(LiveViewerCustomActivity.this, content, false);
                        break;
                    case MODERATOR_ALREADY:
                        // Category values 0 to 3 close this screen, and 3 also sets
                        // CameraActivity.back_flag first; any other value leaves the activity
                        // open.
                        int flag = mPjApplication.getConfiguration().getDisplayCategory();
                        switch (flag) {
                            case 0:
                            case 1:
                            case 2:
                                finish();
                                break;
                            case 3:
                                CameraActivity.back_flag = true;
                                finish();
                                break;
                            default:
                        }
                        break;
                    // A code with no case here, such as CUSTOM_AUTH_FORMAT_ERROR, still runs the
                    // common steps above: it closes the progress dialog and cancels the watchdog.
                    default:
                        break;
                }

                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPjApplication must be assigned before cusPresentInit and before any handler message,
        // because both depend on it.
        mPjApplication = (PJApplication) getApplication();
        mPjApplication.addSomeActivity(this);

        cusPresentInit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Background_flag = false;

        // isBackToTop is set by ReConnectOverListener, so each resumed activity in the stack
        // finishes itself in turn.
        if (mPjApplication.isBackToTop) {
            finish();
        }

        cusPresentResume();
    }

    @Override
    protected void onPause() {
        // The exit animation is set before super.onPause so it applies to the transition now under
        // way.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
        super.onPause();
        PresentationManager.getPresentationManager().clearTimer();
        // The listeners are removed here, so a paused screen gets no projector or discovery
        // callbacks until onResume adds them back.
        cusPresentDestory();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Background_flag = true;
        // While moderator mode is active the session is kept even if the app leaves the
        // foreground.
        if (!PresentationManager.getModerator_Flag()) {
            boolean isForeground = Utility.isAppOnForeground(getApplicationContext());
            // Only a real move to the background stops the screenshot timer and disconnects; a
            // device with the dashed address is never disconnected.
            if (!isForeground) {
                mPjApplication.setRunInBackground(true);
                endDisplay();
                DeviceInfo mDevice = mPjApplication.getCurConnectDevice();
                if (mDevice != null && !mDevice.getIp().equals("---.---.---.---")) {
                    customManager.disconnectProjector();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPjApplication.removeActivity(this);
        // An activity stopped in the background finishes itself on destroy; the flag is cleared
        // first so this runs only once.
        if (Background_flag) {
            Background_flag = false;
            finish();
        }

    }

    /**
     * Builds the password dialog for view i. OK reads the trimmed text; view 0 sends the password
     * through ChangePresenPsWd and sets isMetuxLockedAuth first, so the SET_NWPASSWORD notice that
     * follows is read as the auth result. Other views go through startAuth. Cancel clears the lock
     * flag and, when projection is active, calls SetDisplaySize(false).
     */
    protected void createAuthDialog(int i) {
        final int showView = i;
        OnClickListener positiveListener = (dialog, which) -> {
            closeAuthDialog();
            // The password is read from the shared text field of ProjectorPasswordAuth, so this
            // must run before another auth dialog replaces it.
            String strPWD = ProjectorPasswordAuth.getPasswordText().getText().toString()
                    .trim();
            mShowView = showView;
            mProjectorPWD = strPWD;
            if (showView == 0) {
                isMetuxLockedAuth = true;
                PresentationManager.getPresentationManager()
                        .ChangePresenPsWd(0, strPWD, 16, mPjApplication.getCurConnectDevice().getIp());
            } else {
                startAuth(mPjApplication.getCurConnectDevice().getIp(), strPWD, showView);
            }
        };
        OnClickListener negativeListener = (dialog, which) -> {
            mAuthDialog.cancel();
            mAuthDialog = null;
            if (isMetuxLockedAuth) {
                isMetuxLockedAuth = false;
            }
            if (mPjApplication.GetProjection_Flag()) {
                SetDisplaySize(false);
            }
        };

        // Replacing an open dialog also drops any pending lock, so the next check is not blocked
        // by the old one.
        if (mAuthDialog != null) {
            mAuthDialog.cancel();
            mAuthDialog = null;
            if (isMetuxLockedAuth) {
                isMetuxLockedAuth = false;
            }
        }
        mAuthDialog = ProjectorPasswordAuth.createAuthDialog(this,
                positiveListener, negativeListener, i);
        mAuthDialog.show();
    }

    protected void closeAuthDialog() {
        if (mAuthDialog != null) {
            // The soft keyboard is closed before dismiss, while the dialog's window still exists.
            ProjectorPasswordAuth
                    .closeInputMethod(LiveViewerCustomActivity.this);
            mAuthDialog.dismiss();
            mAuthDialog = null;
        }
    }

    /**
     * Shows the progress dialog that cusHand or projectorNotice closes when the result arrives.
     * View 0 asks the application to run the RFB password check, and its answer comes back as a
     * projector notice. Any other view builds a PJRemoteControl for the address and posts
     * authPWDRun to the background handler, unless a check is already pending.
     */
    protected void startAuth(String ip, String pwd, int i) {
        customShowProgressDialog();
        mShowView = i;
        mProjectorPWD = pwd;
        mProjectorIP = ip;
        if (mShowView == 0) {
            isMetuxLockedAuth = true;
            mPjApplication.projectorPWDRFBAuth();
        } else {
            mRemoteControl = new PJRemoteControl(mProjectorIP, mProjectorPWD);
            if (!isMetuxLockedAuth) {
                // Removing any queued copy before posting keeps at most one authPWDRun waiting.
                mAsyncHandAuth.removeCallbacks(authPWDRun);
                mAsyncHandAuth.post(authPWDRun);
            }
        }
    }

    private void creatAsyncHandler() {
        // All instances share the application's HandlerThread, so their password checks run one
        // after another.
        mAsyncHandAuth = new Handler(PJApplication.getMyHandlerThread().getLooper());
    }

    /**
     * Runs on the background handler and maps commandAuthPassword codes: 1 and 3 go to
     * CUSTOM_AUTH_OK, 2 to CUSTOM_AUTH_ERROR, and anything else to CUSTOM_AUTH_NONE. For example,
     * a result of 2 makes cusHand reopen the password dialog for mShowView. The lock flag is set
     * for the duration of the call and cleared after it.
     */
    Runnable authPWDRun = new Runnable() {
        @Override
        public void run() {
            isMetuxLockedAuth = true;
            if (mShowView != 0) {
                int authResult = mRemoteControl.commandAuthPassword();

                if (authResult == 1) {
                    cusHand.sendEmptyMessage(CUSTOM_AUTH_OK);
                } else if (authResult == 2) {
                    cusHand.sendEmptyMessage(CUSTOM_AUTH_ERROR);
                } else if (authResult == 3) {
                    cusHand.sendEmptyMessage(CUSTOM_AUTH_OK);
                } else {
                    cusHand.sendEmptyMessage(CUSTOM_AUTH_NONE);
                }
            }
            isMetuxLockedAuth = false;
        }
    };


    /**
     * Entry point for opening view i on a device. It picks the network password for view 0 and the
     * control password otherwise, and it opens the view with no check when the device has the
     * dashed address. It also skips the check when both the projection authority and moderator
     * flags are set. In all other cases startAuth runs and the view opens later from
     * CUSTOM_AUTH_OK.
     */
    protected void startAuthView(Context context, DeviceInfo info, int i) {

        mContext = context;
        int showView = i;
        String pwd = "";
        if (showView == 0) {
            pwd = info.getNetworkPassword();
        } else {
            pwd = info.getPJControlPassword();
        }
        if (info.getIp().equals("---.---.---.---")) {
            startViewActivity(context, showView, mResult, mFull);
        } else {

            if (PresentationManager.getProjection_Authority_Flag() && PresentationManager.getModerator_Flag()) {
                startViewActivity(context, showView, mResult, mFull);
            } else {
                startAuth(info.getIp(), pwd, showView);
            }

        }
    }

    /**
     * Same as the three-argument version, but it first stores the request code and the full-screen
     * flag that startViewActivity will use, and it has no moderator shortcut.
     */
    protected void startAuthView(Context context, DeviceInfo info, int i, int result, boolean full) {

        mContext = context;
        mResult = result;
        mFull = full;
        int showView = i;
        String pwd = "";
        if (showView == 0) {
            pwd = info.getNetworkPassword();
        } else {
            pwd = info.getPJControlPassword();
        }

        if (info.getIp().equals("---.---.---.---")) {
            startViewActivity(context, showView, mResult, mFull);
        } else {
            startAuth(info.getIp(), pwd, showView);
        }
    }

    /**
     * View 0 calls the startPresent hook and view 2 opens UtilRemoteControlActivity; other values
     * do nothing. For example, showView 2, result 5 and full true add the extra full_screen=true
     * and call startActivityForResult with request code 5, while result 0 uses plain
     * startActivity.
     */
    protected void startViewActivity(Context context, int showView, int result, boolean full) {
        switch (showView) {
            case 0:

                startPresent();
                break;
            case 2:

                Intent remoteIntent = new Intent(context, UtilRemoteControlActivity.class);

                if (full) {
                    remoteIntent.putExtra("full_screen", true);
                }

                if (result != 0) {
                    startActivityForResult(remoteIntent, result);
                } else {
                    startActivity(remoteIntent);
                }
                break;
            default:
        }
    }


    /**
     * Stores mProjectorPWD as the network password (view 0) or the control password (other views),
     * but only when it is non-null and differs from the stored one. On a change, every list entry
     * with the current device's address is updated in the database and replaced in the list. The
     * current device is swapped in, and the status timer restarts when the device status is
     * nonzero.
     */
    protected void savePassword(int i) {
        boolean updateFlag = false;
        DeviceInfo currentDevice = mPjApplication.getCurConnectDevice();

        if (i == 0) {
            if (currentDevice.getNetworkPassword().equals(this.mProjectorPWD)) {
                updateFlag = false;
            } else if (this.mProjectorPWD == null) {
                updateFlag = false;
            } else {
                currentDevice.setNetworkPassword(this.mProjectorPWD);
                updateFlag = true;
            }
        } else {
            if (currentDevice.getPJControlPassword().equals(this.mProjectorPWD)) {
                updateFlag = false;
            } else if (this.mProjectorPWD == null) {
                updateFlag = false;
            } else {
                currentDevice.setPJControlPassword(this.mProjectorPWD);
                updateFlag = true;
            }
        }

        if (updateFlag) {
            ArrayList<DeviceInfo> list = mPjApplication.getDeviceList();
            int count = list.size();

            // The loop does not stop at the first match, so each entry with the same address is
            // replaced in place at its index.
            for (int index = 0; index < count; index++) {
                if (mPjApplication.getCurConnectDevice().getIp()
                        .equals(list.get(index).getIp())) {
                    DeviceTableMgr mgr = null;
                    try {
                        mgr = new DeviceTableMgr(
                                getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If DeviceTableMgr cannot be created, that entry is skipped: the database and
                    // the list keep the old password, while the in-memory device already holds the
                    // new one.
                    if (mgr != null) {
                        mgr.updateDevice(
                                mPjApplication.getCurConnectDevice()
                                        .getIp(), currentDevice);
                        mPjApplication.getDeviceList().remove(index);
                        mPjApplication.getDeviceList().add(index,
                                currentDevice);
                        DeviceInfo tempInfo = mPjApplication
                                .getCurConnectDevice();
                        if (tempInfo != null) {
                            mPjApplication.setCurConnectDevice(currentDevice);
                        }
                        if (currentDevice.getStatus() != 0) {
                            ProjectorStatusQuery.setServiceTimer(this, currentDevice, 1);
                        }
                    }
                }
            }
        }
    }


    /**
     * Hook for subclasses that startViewActivity calls for view 0 after a successful check; empty
     * here.
     */
    protected void startPresent() {

    }

    /**
     * When illustrate mode is enabled in the configuration, it first turns on the option service
     * with the application's address, then starts the screenshot timer with false. An unresolved
     * host is only logged, and the timer still starts.
     */
    protected void startDisplay() {
        /* Get from configure whether enable illustrate mode */
        boolean mIsIllustrateEnabled = mPjApplication.getConfiguration()
                .isIllustrateMode();
        if (mIsIllustrateEnabled) {
            try {
                PresentationManager.getPresentationManager().SetOptionService(true, "", mPjApplication.getIp());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        mPjApplication.StartScreenShotTimer(false);
    }

    /**
     * Same as startDisplay, but the screenshot timer starts with true.
     */
    protected void startDisplayForWeb() {
        /* Get from configure whether enable illustrate mode */
        boolean mIsIllustrateEnabled = mPjApplication.getConfiguration()
                .isIllustrateMode();
        if (mIsIllustrateEnabled) {
            try {
                PresentationManager.getPresentationManager().SetOptionService(true, "", mPjApplication.getIp());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        mPjApplication.StartScreenShotTimer(true);
    }

    protected void startDisplayForMain() {
        /* Get from configure whether enable illustrate mode */
        boolean mIsIllustrateEnabled = mPjApplication.getConfiguration()
                .isIllustrateMode();
        if (mIsIllustrateEnabled) {
            try {
                PresentationManager.getPresentationManager().SetOptionService(true, "", mPjApplication.getIp());
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        // Clears isRunInThread before it starts the timer, which the other two start variants
        // leave unchanged.
        mPjApplication.isRunInThread = false;
        mPjApplication.StartScreenShotTimer(false);
    }


    protected void cleanDisplayTask() {
        DeviceInfo device = mPjApplication.getCurConnectDevice();
        // The timer is only cleared for a device with a real address, unlike endDisplay, which
        // always clears it.
        if (device != null && !device.getIp().equals("---.---.---.---")) {
            mPjApplication.cleanScreenShotTimerTask();
        }

    }

    /**
     * Stops the screenshot timer at once and, one second later on cusHand, sends ChangePortion(0,
     * ip, 1). Because the post goes to cusHand, it still runs if the activity finishes within that
     * second.
     */
    protected void endDisplay() {
        mPjApplication.cleanScreenShotTimerTask();
        cusHand.postDelayed(() -> {
            try {
                PresentationManager.getPresentationManager().ChangePortion(0, mPjApplication.getIp(), 1);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }, 1000);

    }

    /**
     * A yes/no dialog that a touch outside cannot dismiss; the title is set only when it is
     * non-empty, and either listener may be null.
     */
    protected void createTwoButtonDialog(String title, String message,
                                         OnClickListener positiveListener, OnClickListener negativeListener) {
        MessageDialogArgs args = new MessageDialogArgs();
        if (!StringUtility.isEmpty(title)) {
            args.setTitle(title);
        }
        args.setMessage(message);
        args.setCanceledOnTouchOutside(false);
        args.setPositiveListener(positiveListener);
        args.setPositiveText(R.string.yes);
        args.setNegativeText(R.string.no);

        args.setNegativeListener(negativeListener);

        AlertDialogManager.showTwoButtonMessageDialog(this, args);
    }

    /**
     * The caller chooses whether a touch outside closes this OK dialog.
     */
    protected void createOneButtonDialog(String title, String message, OnClickListener positiveListener, boolean touch) {
        MessageDialogArgs args = new MessageDialogArgs();
        if (!StringUtility.isEmpty(title)) {
            args.setTitle(title);
        }
        args.setMessage(message);
        args.setCanceledOnTouchOutside(touch);
        args.setPositiveListener(positiveListener);
        args.setPositiveText(R.string.dailog_ok_btn);

        AlertDialogManager.showOneButtonMessageDialog(this, args);
    }

    /**
     * Used by cusHand for connection errors; it is always modal to outside touches, so the user
     * must press OK, which runs the given listener.
     */
    private void createDialog(String title, String message,
                              OnClickListener positiveListener) {
        MessageDialogArgs args = new MessageDialogArgs();
        if (!StringUtility.isEmpty(title)) {
            args.setTitle(title);
        }
        args.setMessage(message);
        args.setCanceledOnTouchOutside(false);
        args.setPositiveListener(positiveListener);
        args.setPositiveText(R.string.dailog_ok_btn);

        AlertDialogManager.showOneButtonMessageDialog(this, args);
    }

    private class ReConnectOverListener implements OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Posting defers finish until the click handling is done; isBackToTop makes the other
            // activities in the stack finish when they resume.
            cusHand.post(() -> {
                mPjApplication.isBackToTop = true;
                finish();
            });

        }
    }


    /**
     * Show custom progress dialog
     */
    protected void customShowProgressDialog() {
        // Shows nothing if a dialog is already shown, so repeated calls keep a single spinner; a
        // failure to show, for example on a window that is closing, is only logged.
        try {
            if (mDialog == null) {
                this.mDialog = MyProgressDialog.createDialog(this);
                this.mDialog.show();
            }
        } catch (Exception e) {
            Log.e("-->(v41)Exception", "customShowProgressDialog : "
                    + e.getMessage());
        }
    }

    /**
     * Clearing mDialog lets the next customShowProgressDialog create a fresh dialog.
     */
    protected void customCloseDialog() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            Log.e("-->(v41)Exception", "customCloseDialog : " + e.getMessage());
        }
    }

    /**
     * Called through customDiscoveryListener; after the device list is refreshed, the current
     * device is reconnected, or the progress dialog is closed when there is nothing to reconnect.
     */
    @Override
    public void onDiscoveryFinish(List<DeviceInfo> devicelist) {
        mPjApplication.refreshDeviceList(devicelist);
        DeviceInfo mDevice = mPjApplication.getCurConnectDevice();
        if (mDevice != null && !mDevice.getIp().equals("---.---.---.---")) {
            doReConnect(mDevice);
        } else {
            customCloseDialog();
        }
    }

    /**
     * Connects with the saved network password and panel; the outcome arrives later as projector
     * notices, which close the progress dialog.
     */
    public void doReConnect(DeviceInfo device) {
        customManager.connectProjector(device.getIp(),
                device.getNetworkPassword(), device.getPanel());
    }

    private class SwitchLanRun implements Runnable {

        @Override
        public void run() {
            PJRemoteControl localRemoteControl = null;
            localRemoteControl = new PJRemoteControl(mPjApplication.getCurConnectDevice().getIp(), "");
            // Sends an input-source change to LAN with an empty password, run on whichever thread
            // the runnable is posted to, which here is cusHand's.
            localRemoteControl.setInputSource(PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_LAN.ordinal());
        }

    }

    /**
     * Runs once from onCreate; it wires this activity as the discovery callback target and creates
     * mAsyncHandAuth, which startAuth needs.
     */
    private void cusPresentInit() {
        customManager = PresentationManager.getPresentationManager();
        customPjListener = new CustomProjectorListener();
        customDiscoveryListener = new PJDiscoveryListener();
        customDiscoveryListener.setOnDiscoveryListener(this);
        customDiscovery = PJDiscovery.getInstance();
        creatAsyncHandler();
    }

    private void cusPresentResume() {
        if (!customAddListener) {
            customManager.addProjectorListener(customPjListener);
            customDiscovery.addDiscoveryListener(customDiscoveryListener);
            customAddListener = true;
        }
    }

    private void cusPresentDestory() {
        // Removal runs on every pause, whether or not registration happened, and resets the guard
        // so the next resume registers again.
        customManager.removeProjectorListener(customPjListener);
        customDiscovery.removeDiscoveryListener(customDiscoveryListener);
        customAddListener = false;
    }


    /**
     * Hook for subclasses; it receives every projector notice before this class handles it.
     */
    protected void doProjectorNotice(String message,
                                     ProjectorNoticeCode code) {

    }

    /**
     * Hook for subclasses that receives capture results from the projector listener.
     */
    protected void doStartCaptureResult(int result) {

    }

    /**
     * Custom projector listener
     */
    private class CustomProjectorListener extends ProjectorListener {

        CustomProjectorListener() {

        }

        @Override
        public void projectorConnectionEstablished(String message) {

        }

        @Override
        public void projectorConnectionFailed(String message) {

        }

        /**
         * Passes the notice to the subclass hook, closes the progress dialog and, on
         * CONNECTION_SUCCEED, sends the user name. While a password check is pending,
         * SET_NWPASSWORD codes become auth messages. The mode and authority codes are forwarded to
         * cusHand, which shows the toasts and handles the moderator case on the main thread.
         */
        @Override
        public void projectorNotice(String message, ProjectorNoticeCode code) {

            LiveViewerCustomActivity.this.doProjectorNotice(message, code);

            customCloseDialog();
            if (code == ProjectorNoticeCode.CONNECTION_SUCCEED) {
                mPjApplication.sendUserName();
            }

            // Any notice clears the pending flag, not only the three password codes; for example,
            // a CONNECTION_SUCCEED that arrives during a check ends it with no auth message.
            if (isMetuxLockedAuth) {
                if (code == ProjectorNoticeCode.SET_NWPASSWORD_INVALID) {
                    cusHand.sendEmptyMessage(CUSTOM_AUTH_ERROR);
                } else if (code == ProjectorNoticeCode.SET_NWPASSWORD_OK) {
                    cusHand.sendEmptyMessage(CUSTOM_AUTH_OK);
                } else if (code == ProjectorNoticeCode.SET_NWPASSWORD_FAIL) {
                    cusHand.sendEmptyMessage(CUSTOM_AUTH_FORMAT_ERROR);
                }
                isMetuxLockedAuth = false;
            }
            if (code == ProjectorNoticeCode.MODERATOR_MODE_RUNNING) {
                cusHand.sendEmptyMessage(MODERATOR_MODE_RUNNING);
            } else if (code == ProjectorNoticeCode.MODERATOR_MODE_EXIT) {
                cusHand.sendEmptyMessage(MODERATOR_MODE_EXIT);
            } else if (code == ProjectorNoticeCode.PROJECTION_AUTHORITY) {
                cusHand.sendEmptyMessage(PROJECTION_AUTHORITY);
            } else if (code == ProjectorNoticeCode.PROJECTION_AUTHORITY_EXIT) {
                cusHand.sendEmptyMessage(PROJECTION_AUTHORITY_EXIT);
            } else if (code == ProjectorNoticeCode.MODERATOR_ALREADY) {
                cusHand.sendEmptyMessage(MODERATOR_ALREADY);
            }


        }

        @Override
        public void updatePortionMode(int mode) {

        }

        @Override
        public void startCaptureResult(int result) {
            LiveViewerCustomActivity.this.doStartCaptureResult(result);
        }

        @Override
        public void updatePresenterMode(boolean presenterMode) {

        }
    }

    public void cusStartRefresh() {
        // Reconnection is skipped for a missing device, the dashed address, or active moderator
        // mode; otherwise the spinner stays up until a projector notice or the discovery result
        // closes it.
        if (mPjApplication.getCurConnectDevice() != null
                && !mPjApplication.getCurConnectDevice().getIp()
                .equals("---.---.---.---") && !PresentationManager.getModerator_Flag()) {
            customShowProgressDialog();
            doReConnect(mPjApplication.getCurConnectDevice());
        }
    }

    protected void SetDisplaySize(boolean full_flag) {
        // With true it copies the default display's pixel size into MainViewGroupActivity's static
        // NavBar fields; false changes nothing.
        if (full_flag) {
            final Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            MainViewGroupActivity.NavBar_Width = dm.widthPixels;
            MainViewGroupActivity.NavBar_Height = dm.heightPixels;
        }
    }

    /**
     * Reads the projector's view status on a single-thread executor and blocks the caller on
     * fu.get until it ends. Shutting down right after submit still lets the submitted task finish.
     * Any failure, including one thrown inside the task, finishes the activity. On success, the UI
     * thread either starts the display or asks the user to interrupt the slideshow or switch to
     * LAN, based on the flags the status read leaves in Utility.
     */
    protected void checkChangeStatus_Custom() {
        // A previous executor is shut down before a new one replaces it, so each call uses its own
        // thread.
        if (checkChangeStatus_service != null) {
            if (!checkChangeStatus_service.isShutdown()) {
                checkChangeStatus_service.shutdown();
            }
            checkChangeStatus_service = null;
        }

        checkChangeStatus_service = Executors
                .newSingleThreadExecutor();
        Future<?> fu = null;
        try {
            fu = checkChangeStatus_service.submit(() -> Utility.getViewStatus(mPjApplication.getCurConnectDevice().getIp()));
            checkChangeStatus_service.shutdown();
            checkChangeStatus_service = null;
            // get rethrows a failure of the task as an ExecutionException, which the catch below
            // handles like any other error.
            fu.get();
        } catch (Exception e) {
            if (checkChangeStatus_service != null) {
                if (!checkChangeStatus_service.isShutdown()) {
                    checkChangeStatus_service.shutdown();
                }
                checkChangeStatus_service = null;
            }
            finish();
            return;
        }

        runOnUiThread(() -> {
            // When isPower is false the display starts at once; otherwise the slideshow check
            // comes before the LAN check, so at most one question is asked.
            if (!Utility.isPower()) {
                startDisplay();
            } else {
                if (Utility.isPJSlideshow()) {
                    createTwoButtonDialog("", getResources()
                                    .getString(R.string.interrupt_slideshow),
                            new ProjectorChangeStatusListener(
                                    0, true),
                            new ProjectorChangeStatusListener(
                                    0, false));
                } else {
                    if (!Utility.isLanMode()) {
                        createTwoButtonDialog("",
                                getResources().getString(
                                        R.string.switch_to_lan),
                                new ProjectorChangeStatusListener(
                                        1, true),
                                new ProjectorChangeStatusListener(
                                        1, false));
                    } else {
                        startDisplay();
                    }
                }
            }
        });
    }

    /**
     * Same flow as checkChangeStatus_Custom, but the paths with no dialog call startDisplayForWeb;
     * a confirmed dialog goes through ProjectorChangeStatusListener, which calls startDisplay.
     */
    protected void checkChangeStatus_WebCustom() {
        if (checkChangeStatus_service != null) {
            if (!checkChangeStatus_service.isShutdown()) {
                checkChangeStatus_service.shutdown();
            }
            checkChangeStatus_service = null;
        }

        checkChangeStatus_service = Executors
                .newSingleThreadExecutor();
        Future<?> fu = null;
        try {
            fu = checkChangeStatus_service.submit(() -> Utility.getViewStatus(mPjApplication.getCurConnectDevice().getIp()));
            checkChangeStatus_service.shutdown();
            checkChangeStatus_service = null;
            fu.get();
        } catch (Exception e) {
            if (checkChangeStatus_service != null) {
                if (!checkChangeStatus_service.isShutdown()) {
                    checkChangeStatus_service.shutdown();
                }
                checkChangeStatus_service = null;
            }
            finish();
            return;
        }

        runOnUiThread(() -> {
            if (!Utility.isPower()) {
                startDisplayForWeb();
            } else {
                if (Utility.isPJSlideshow()) {
                    createTwoButtonDialog("", getResources()
                                    .getString(R.string.interrupt_slideshow),
                            new ProjectorChangeStatusListener(
                                    0, true),
                            new ProjectorChangeStatusListener(
                                    0, false));
                } else {
                    if (!Utility.isLanMode()) {
                        createTwoButtonDialog("",
                                getResources().getString(
                                        R.string.switch_to_lan),
                                new ProjectorChangeStatusListener(
                                        1, true),
                                new ProjectorChangeStatusListener(
                                        1, false));
                    } else {
                        startDisplayForWeb();
                    }
                }
            }
        });
    }

    /**
     * Projector change status listener.
     */
    private class ProjectorChangeStatusListener implements
            OnClickListener {
        /**
         * True for the yes button and false for the no button of the same dialog.
         */
        private final boolean isConfirm;
        /**
         * 0 is the interrupt-slideshow question and 1 the switch-to-LAN question; other values
         * make onClick return at once.
         */
        private final int type;

        ProjectorChangeStatusListener(int type,
                                      boolean isConfirm) {
            this.isConfirm = isConfirm;
            this.type = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With no application or no current device, the click closes the dialog and the
            // activity.
            if (mPjApplication == null || mPjApplication.getCurConnectDevice() == null) {
                dialog.dismiss();
                finish();
                return;
            }
            switch (type) {
                case 0:
                    // Interrupt slideshow
                    if (!isConfirm) {
                        // Declining the slideshow interrupt only resets the main action to 0 and
                        // returns, so this path neither finishes the activity nor dismisses the
                        // dialog here.
                        mPjApplication.setMainAction(0);
                        return;
                    }
                    break;
                case 1:
                    // Switch to LAN
                    break;
                default:
                    return;
            }
            // Confirming either question switches the input to LAN and starts the display; for
            // example, type 1 with isConfirm true posts switchLanRun, then calls startDisplay.
            // Declining a LAN switch closes the activity.
            if (isConfirm) {
                cusHand.removeCallbacks(switchLanRun);
                cusHand.post(switchLanRun);
                startDisplay();
            } else {
                finish();
            }
            dialog.dismiss();
        }
    }

    /**
     * Restarts the 10-second watchdog: an earlier task is cancelled first, and if cusHand handles
     * no other message before the delay ends, it receives CUSTOM_DISABLE and shows the no-device
     * dialog.
     */
    protected void Projection_Timeout() {

        if (Projection_Timeout_task != null) {
            Projection_Timeout_task.cancel();
            Projection_Timeout_task = null;
        }

        Projection_Timeout_task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> cusHand.sendEmptyMessage(CUSTOM_DISABLE));
            }
        };
        // A new daemon Timer is created on each call, so its thread does not keep the process
        // alive; only the task is cancelled on a restart.
        Timer timer = new Timer(true);
        timer.schedule(Projection_Timeout_task, 10000);
    }
}
