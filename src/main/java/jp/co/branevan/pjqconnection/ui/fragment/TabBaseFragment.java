/*
 * Base for tab fragments that open one of three views for the connected projector. Show view 0
 * starts a presentation through the main activity, 1 opens ProjectorStatusActivity and 2 opens
 * UtilRemoteControlActivity. startAuthView picks the password and skips authentication for the
 * address "---.---.---.---" or when both PresentationManager flags are set. Otherwise startAuth
 * shows a progress dialog and either authenticates through the application (view 0) or posts
 * authPWDRun to a background handler, which reports CONNECT_AUTH_* codes to mHandler.
 * isMetuxLockedAuth keeps a second post from being queued while one is running, and the password
 * dialog from createAuthDialog restarts authentication with the typed password.
 */
package jp.co.branevan.pjqconnection.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;

import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.ui.window.AlertDialogManager.MessageDialogArgs;
import cn.com.talvilor.lib.util.string.StringUtility;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;
import jp.co.branevan.pjqconnection.ui.activity.ProjectorStatusActivity;
import jp.co.branevan.pjqconnection.ui.activity.UtilRemoteControlActivity;
import jp.co.branevan.pjqconnection.ui.widget.ProjectorPasswordAuth;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projectorcommand.PJRemoteControl;

public class TabBaseFragment extends Fragment {

    /**
     * Static, so one handler value is shared by every instance of this class and its subclasses.
     */
    protected static Handler Status_Handler;
    /**
     * Receives the CONNECT_AUTH_* messages from authPWDRun. It is not assigned here, so a subclass
     * must set it before an authentication runs.
     */
    protected Handler mHandler;
    protected String mProjectorPWD = null;
    /**
     * mShowView and mProjectorPWD remember the target view and password of the pending
     * authentication for the runnable and dialog callbacks.
     */
    protected int mShowView = 0;
    private PJRemoteControl mRemoteControl = null;
    private AlertDialog mAuthDialog = null;
    // set while an authentication is in progress
    protected boolean isMetuxLockedAuth = false;

    /**
     * Bound to the application's shared handler thread, so work posted to it runs off the main
     * thread.
     */
    private Handler mAsyncHand = null;
    private String TAG = "TabDevicesFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Must be called before startAuth with a non-zero show view, because that path posts to
     * mAsyncHand without creating it.
     */
    protected void creatAsyncHandler() {
        Log.i(this.TAG, "creatAsyncHandler");
        this.mAsyncHand 
                = new Handler(PJApplication.getMyHandlerThread().getLooper());
    }

    /**
     * View 0 only calls presentStart, so pwd is not used there. View 1 passes the IP, name, model
     * flag and password, and view 2 passes only the IP. Any other value does nothing. Views 1 and
     * 2 need a current connected device in pjApp.
     */
    protected void startViewActivity(MainViewGroupActivity mainActivity, PJApplication pjApp, Context context, String pwd, int showview) {
        if (showview == 0) {
            mainActivity.presentStart();
        } else if (showview == 1) {
            Intent proStatusIntent = new Intent(context, ProjectorStatusActivity.class);
            proStatusIntent
                    .putExtra("IP Address", pjApp.getCurConnectDevice().getIp());
            proStatusIntent.putExtra("Device Name", pjApp
                    .getCurConnectDevice().getName());

            proStatusIntent.putExtra("Model Flg", pjApp
                    .getCurConnectDevice().getModelFlg());

            proStatusIntent.putExtra("PJControl Password", pwd);
            proStatusIntent.putExtra("Service Notification", false);
            proStatusIntent.putExtra("full_screen", false);
            context.startActivity(proStatusIntent);
        } else if (showview == 2) {
            Intent utilRemoteIntent = new Intent(context,
                    UtilRemoteControlActivity.class);
            utilRemoteIntent
                    .putExtra("IP Address", pjApp.getCurConnectDevice().getIp());
            utilRemoteIntent.putExtra("full_screen", false);
            context.startActivity(utilRemoteIntent);

        }
    }

    protected boolean startAuthView(MainViewGroupActivity mainActivity,
                                    PJApplication pjApp, Context context, DeviceInfo info, int showview) {
        boolean result = true;
        String updatePwd = null;
        // The presentation view uses the network password, and the status and remote views use the
        // PJControl password.
        if (showview == 0) {
            updatePwd = info.getNetworkPassword();
        } else {
            updatePwd = info.getPJControlPassword();
        }
        // This address opens the view directly with no authentication step.
        if (info.getIp().equals("---.---.---.---")) {
            this.startViewActivity(mainActivity, pjApp, context, updatePwd, showview);
        } else {
            // When both projection authority and moderator flags are set, authentication is
            // skipped as well.
            if(PresentationManager.getProjection_Authority_Flag()&& PresentationManager.getModerator_Flag()){
                this.startViewActivity(mainActivity, pjApp, context, updatePwd, showview);
            }else {
            	// False is returned only when startAuth fails. Since startAuth's non-zero branch
            	// always returns true, this happens only when projectorPWDRFBAuth fails for view
            	// 0.
            	if(this.startAuth(mainActivity,pjApp,info.getIp(),updatePwd,showview)==false){
            		return false;
            	}
            }
        }
        return result;
    }

    protected boolean startAuth(MainViewGroupActivity mainActivity,
                                PJApplication pjApp, String address, String pwd, int showview) {
        boolean result = false;
        // The progress dialog is shown first and closed in this method only on immediate failure.
        // On success it stays open here.
        this.startProgressDialog(mainActivity);
        this.mShowView = showview;
        this.mProjectorPWD = pwd;
        if (showview == 0) {
            // View 0 authenticates synchronously through the application, then marks an
            // authentication as in progress.
            result = pjApp.projectorPWDRFBAuth();
            this.isMetuxLockedAuth = true;
        } else {
            // Created before the post because authPWDRun reads mRemoteControl when it runs.
            this.mRemoteControl = new PJRemoteControl(address, pwd);
            result = true;
            if (!this.isMetuxLockedAuth) {
                // authenticate on the background handler thread
                this.mAsyncHand.removeCallbacks(this.authPWDRun);
                this.mAsyncHand.post(this.authPWDRun);
            }

        }
        if (!result)
            this.stopProgressDialog(mainActivity);
        return result;
    }

    private final Runnable authPWDRun = new Runnable() {

        @Override
        public void run() {
            // The flag covers the whole blocking commandAuthPassword call and is cleared only
            // after a result message is sent.
            isMetuxLockedAuth = true;
            if (mShowView != 0) {
                Log.i(TAG, "commandAuthPassword start");
                int ret = mRemoteControl.commandAuthPassword();
                // Result mapping: 1 and 3 send CONNECT_AUTH_OK, 2 sends CONNECT_AUTH_ERR, and any
                // other value sends CONNECT_AUTH_NONE. For show view 0, OK is sent without calling
                // the projector.
                if (ret == 1) {
                    mHandler.sendEmptyMessage(CONNECT_AUTH_OK);
                } else if (ret == 2) {
                    if (mHandler == null) {
                        Log.i(TAG, "authPWDRun");
                    }
                    mHandler.sendEmptyMessage(CONNECT_AUTH_ERR);
                } else if (ret == 3) {
                    mHandler.sendEmptyMessage(CONNECT_AUTH_OK);
                } else {
                    mHandler.sendEmptyMessage(CONNECT_AUTH_NONE);
                }
            } else {
                mHandler.sendEmptyMessage(CONNECT_AUTH_OK);
            }
            isMetuxLockedAuth = false;
        }

    };

    /**
     * The soft keyboard is closed before dismissing, and clearing the field makes repeated calls
     * do nothing.
     */
    protected void closeAuthDialog(Context context) {
        if (this.mAuthDialog != null) {
            ProjectorPasswordAuth.closeInputMethod(context);
            this.mAuthDialog.dismiss();
            this.mAuthDialog = null;
        }
    }

    protected void createAuthDialog(final MainViewGroupActivity mainActivity,
                                    final PJApplication pjApp, final Context context, final int showview,
                                    final PresentationManager mPresentationMgr) {
        // Closes the dialog and trims the typed password. For view 0 it sends the password through
        // the presentation manager for the current device's IP. For other views it reruns
        // startAuth with the new password.
        OnClickListener positiveButton = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                closeAuthDialog(context);

                String pwd = ProjectorPasswordAuth.getPasswordText().getText()
                        .toString().trim();
                mShowView = showview;
                mProjectorPWD = pwd;
                if (mShowView == 0) {
                    isMetuxLockedAuth = true;
                    mPresentationMgr.ChangePresenPsWd(0, pwd, 0x10, pjApp
                            .getCurConnectDevice().getIp());

                } else {
                    startAuth(mainActivity, pjApp, pjApp
                            .getCurConnectDevice().getIp(), pwd, showview);
                }
            }
        };
        // Cancelling also releases the in-progress flag, so a later startAuth can post again.
        OnClickListener negativeButton = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                mAuthDialog.cancel();
                mAuthDialog = null;
                if (isMetuxLockedAuth) {
                    isMetuxLockedAuth = false;
                }
            }
        };
        // Any open dialog is cancelled first so only one auth dialog is tracked at a time, and its
        // in-progress flag is released too.
        if (this.mAuthDialog != null) {
            this.mAuthDialog.cancel();
            this.mAuthDialog = null;
            if (isMetuxLockedAuth) {
                isMetuxLockedAuth = false;
            }
        }
        this.mAuthDialog = ProjectorPasswordAuth.createAuthDialog(context,
                positiveButton, negativeButton, showview);
        this.mAuthDialog.show();
    }

    /**
     * Null-safe, so it can be called without a main activity, as can stopProgressDialog.
     */
    protected void startProgressDialog(MainViewGroupActivity mainActivity) {
        if (mainActivity != null) {
            mainActivity.showProgressDialog();
        }
    }

    protected void stopProgressDialog(MainViewGroupActivity mainActivity) {
        if (mainActivity != null) {
            mainActivity.closeDialog();
        }
    }

    /**
     * Shows a one-button message dialog that touches outside cannot dismiss. The title is set only
     * when it is not empty.
     */
    protected void createAlertDialog(Context context, String title, String message, OnClickListener positiveButton) {
        MessageDialogArgs dialogArgs = new MessageDialogArgs();
        if (!StringUtility.isEmpty(title)) {
            dialogArgs.setTitle(title);
        }
        dialogArgs.setMessage(message);
        dialogArgs.setCanceledOnTouchOutside(false);
        dialogArgs.setPositiveListener(positiveButton);
        dialogArgs.setPositiveText(R.string.dailog_ok_btn);
        AlertDialogManager.showOneButtonMessageDialog(context, dialogArgs);
    }

    /**
     * Message codes for mHandler. In this class, only 4, 5 and 6 are sent, by authPWDRun.
     */
    public static final int CONNECT_OVER = 0;
    public static final int CONNECT_ERROR = 1;
    public static final int CONNECT_EXCEED_MAX_LIMITS = 2;
    public static final int CONNECT_DISABLE = 3;
    public static final int CONNECT_AUTH_OK = 4;
    public static final int CONNECT_AUTH_ERR = 5;
    public static final int CONNECT_AUTH_NONE = 6;
    public static final int MODERATOR_RUN = 7;
    public static final int MODERATOR_EXIT = 8;
    public static final int PROJECTION_AUTHORITY = 9;
    public static final int PROJECTION_AUTHORITY_EXIT = 10;
}
