/*
 * Drives the contents tab: a four-row list of upload sources and a three-icon toolbar, with each
 * click passing connection, moderator and projection-authority checks before it opens a selection
 * screen or calls startAuthView. Projector events arrive in projectorNotice, which turns password
 * results and moderator or authority changes into message codes posted to mHandler. The handler
 * built in the constructor dismisses the progress dialog for every message, then saves the
 * password and opens the view, reopens the auth dialog, or shows a toast. initialize sets
 * mPjApplication, mainActivity and the toolbar icons that the click and notice paths read, and
 * registers the fragment with the main activity. onDestroy detaches listeners and drawables from
 * those icons.
 */
package jp.co.branevan.pjqconnection.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.device.DeviceUtility;
import cn.com.talvilor.lib.util.string.StringUtility;

import java.util.ArrayList;
import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.PJItem;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.activity.CameraActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCommonViewSettingActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsDocSelectActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsImageSelectActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsWebSelectActivity;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;
import jp.co.branevan.pjqconnection.ui.adapter.UploadListAdapter;
import jp.co.branevan.pjqconnection.util.ProjectorStatusQuery;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;

public class TabContentsFragment extends TabBaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Set from the container in onCreateView and returned by the getContext override, so
     * getContext is null until the view has been created.
     */
    private Context mContext;

    private List<PJItem> uploadWayDataList = null;
    private ListView uploadWayListView = null;
    /**
     * Fixed slots: 0 is the display icon, 1 the menu icon, 2 the control icon. They are filled in
     * initialize, and onResume, createDialog and bindEvents index them directly.
     */
    private final ImageView[] toolbarImgGroup = new ImageView[3];

    private MainViewGroupActivity mainActivity;

    private PJApplication mPjApplication;

    /**
     * Holds the builder from the most recent createDialog call; each call replaces it.
     */
    private AlertDialog.Builder alertDialog;

    public TabContentsFragment() {
        // messages posted from projectorNotice are handled on the UI thread
        mHandler = new Handler((Message msg) -> {
            // The progress dialog is dismissed before the switch, so every message code clears it,
            // including codes that reach default.
            stopProgressDialog(mainActivity);
            switch (msg.what) {
                // Password accepted: savePassword stores mProjectorPWD on the connected device
                // record first, then startAuth's target view (mShowView) is opened with that
                // password.
                case MSG_NW_PASSWORD_BINGO:
                    savePassword(mShowView);
                    startViewActivity(mainActivity, mPjApplication, getContext(), mProjectorPWD, mShowView);
                    break;
                // Password rejected: the auth dialog is shown again so the user can enter another
                // password.
                case MSG_ERROR_NW_PASSWORD:
                    createAuthDialog(mainActivity, mPjApplication, getContext(), mShowView,
                            PresentationManager.getPresentationManager());
                    break;
                // Code 6 shows the no-connected-device alert with an empty title.
                case 6: {
                    String errStr = mPjApplication.getResources().getString(R.string.no_connected_device);
                    createAlertDialog(getContext(), "", errStr, null);
                    break;
                }
                // Codes 7, 8 and 9 equal MODERATOR_MODE_RUNNING, MODERATOR_MODE_EXIT and
                // PROJECTION_AUTHORITY posted by projectorNotice. PROJECTION_AUTHORITY_EXIT (10)
                // has no case, so it reaches default and shows nothing.
                case 7: {
                    String infoStr = getResources().getString(R.string.moderator_running);
                    PJApplication.CustomToastShow(getActivity(), infoStr, false);
                    break;
                }
                case 8: {
                    String infoStr = getResources().getString(R.string.moderator_exit);
                    PJApplication.CustomToastShow(getActivity(), infoStr, false);
                    break;
                }
                case 9: {
                    String infoStr = getResources().getString(R.string.projection_authority);
                    PJApplication.CustomToastShow(getActivity(), infoStr, false);
                    break;
                }
                default:
                    break;
            }
            // Returning true tells the Handler the message was consumed by this callback.
            return true;
        });
    }

    /**
     * OK-only alert with no button listener. It also makes all three toolbar icons clickable
     * again, so every click path that ends in this dialog leaves the toolbar usable.
     */
    private void createDialog(String titlestr, String messagestr) {
        alertDialog = new AlertDialog.Builder(getContext()).setTitle(titlestr);
        alertDialog.setMessage(messagestr);
        alertDialog.setPositiveButton(getResources().getString(R.string.dailog_ok_btn), null);
        alertDialog.create();
        alertDialog.show();
        toolbarImgGroup[0].setClickable(true);
        toolbarImgGroup[1].setClickable(true);
        toolbarImgGroup[2].setClickable(true);
    }

    /**
     * The title is set only when non-empty. Only the Yes button gets a listener,
     * DailogOnClickListener; No simply closes the dialog, and touching outside cannot dismiss it.
     */
    protected void createTwoButtonDialog(String titlestr, String messagestr) {
        final DailogOnClickListener listener = new DailogOnClickListener();
        AlertDialogManager.MessageDialogArgs args = new AlertDialogManager.MessageDialogArgs();
        if(!StringUtility.isEmpty(titlestr)){
            args.setTitle(titlestr);
        }
        args.setMessage(messagestr);
        args.setCanceledOnTouchOutside(false);
        args.setPositiveListener(listener);
        args.setPositiveText(R.string.yes);
        args.setNegativeText(R.string.no);
        AlertDialogManager.showTwoButtonMessageDialog(getContext(), args);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // getContext returns this field, so it must be set before initialize runs.
        mContext = container.getContext();
        View contentsView = initialize(inflater);
        return contentsView;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onResume() {
        // Every return to the foreground makes all three toolbar icons clickable again.
        toolbarImgGroup[0].setClickable(true);
        toolbarImgGroup[1].setClickable(true);
        toolbarImgGroup[2].setClickable(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drawables and listeners are released before the superclass teardown runs.
        clearMyImage();
        clearMyListener();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Display icon. With no connected device it calls disconnectAction(true) instead of
        // showing a dialog. In moderator mode it continues only if projection authority is held.
        // startAuthView receives 0 here and 2 for the control icon; savePassword later treats
        // mShowView 0 as the network password and any other value as the control password.
        if (v.getId() == R.id.toolbar_display) {
            if (mPjApplication.getCurConnectDevice() == null) {
                mainActivity.disconnectAction(true);
                return;
            }

            boolean ModeratorFlag = PresentationManager.getModerator_Flag();
            if (ModeratorFlag) {
                boolean PresentationFlag = PresentationManager.getProjection_Authority_Flag();
                if (!PresentationFlag) {
                    String infoStr;
                    infoStr = getResources().getString(R.string.projection_authority_error);
                    createAlertDialog(getContext(), "", infoStr, null);
                    return;
                }
            }
            startAuthView(mainActivity, mPjApplication, getContext(), mPjApplication.getCurConnectDevice(), 0);
        } else if (v.getId() == R.id.toolbar_menu) {
            Intent intent = new Intent(getContext(), ContentsCommonViewSettingActivity.class);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.toolbar_control) {
            // Control icon. The error text depends on hasCheckedDevice: no_connected_device when a
            // device has been checked, and no_select_device otherwise.
            if (mPjApplication.getCurConnectDevice() == null) {
                String errStr = mPjApplication.hasCheckedDevice()
                        ? mPjApplication.getResources().getString(R.string.no_connected_device)
                        : mPjApplication.getResources().getString(R.string.no_select_device);
                createDialog("", errStr);
                return;
            }
            // Moderator mode blocks control outright, regardless of projection authority, unlike
            // the display path.
            if (PresentationManager.getModerator_Flag()) {
                String moderatorStr;
                moderatorStr = getResources().getString(R.string.moderator_stopping);
                createDialog("", moderatorStr);
            } else {
                startAuthView(mainActivity, mPjApplication, getContext(), mPjApplication.getCurConnectDevice(), 2);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        String errStr;
        // Positions follow the order of getData: 0 documents, 1 images, 2 web, 3 camera. Rows 0 to
        // 2 record the display category and open their selection screen without checking the
        // connection.
        switch (position) {
            case 0:
                PJConfiguration.getInstance().setDisplayCategory(0);
                Intent openDocIntent = new Intent(getContext(), ContentsDocSelectActivity.class);
                getContext().startActivity(openDocIntent);
                break;
            case 1:
                PJConfiguration.getInstance().setDisplayCategory(1);
                Intent openImageIntent = new Intent(getContext(), ContentsImageSelectActivity.class);
                getContext().startActivity(openImageIntent);
                break;
            case 2:
                PJConfiguration.getInstance().setDisplayCategory(2);
                Intent intent = new Intent(getContext(), ContentsWebSelectActivity.class);
                getContext().startActivity(intent);
                break;
            case 3:
                // The camera row checks the SD card first. If there is no card, the break ends the
                // switch, and createDialog also re-enables the toolbar icons.
                if (DeviceUtility.getSDCardPath() == null) {
                    // show alert no sd card
                    errStr = getResources().getString(R.string.no_sd_card);
                    createDialog("", errStr);
                    break;
                }
                if (mPjApplication.getCurConnectDevice() == null) {
                    mainActivity.disconnectAction(true);
                    return;
                }
                boolean ModeratorFlag = PresentationManager.getModerator_Flag();
                if (ModeratorFlag) {
                    boolean PresentationFlag = PresentationManager.getProjection_Authority_Flag();
                    if (!PresentationFlag) {
                        String infoStr;
                        infoStr = getResources().getString(R.string.moderator_stopping);
                        createAlertDialog(getContext(), "", infoStr, null);
                        return;
                    }
                }
                // The category is set only after all three checks pass. CameraActivity.back_flag
                // is cleared and the camera-open flag is set before authentication starts with
                // view 0.
                PJConfiguration.getInstance().setDisplayCategory(3);
                // auth Start
                CameraActivity.back_flag = false;
                mPjApplication.setOpenCamara(true);
                startAuthView(mainActivity, mPjApplication, getContext(), mPjApplication.getCurConnectDevice(), 0);
                break;
        }
    }

    /**
     * Order matters: the toolbar array must be filled before bindEvents, which sets a listener on
     * each slot. The host activity must be a MainViewGroupActivity, or the cast throws.
     */
    private View initialize(final LayoutInflater inflater){
        mPjApplication = (PJApplication) getContext().getApplicationContext();
        final View contentsView = inflater.inflate(R.layout.uploadlist_summary, null);
        uploadWayListView = (ListView) contentsView.findViewById(R.id.upload_list);
        uploadWayDataList = getData();
        UploadListAdapter uploadWayListAdapter = new UploadListAdapter(uploadWayDataList);
        uploadWayListAdapter.setBoldText(true);
        uploadWayListView.setAdapter(uploadWayListAdapter);

        toolbarImgGroup[0] = (ImageView) contentsView.findViewById(R.id.toolbar_display);
        toolbarImgGroup[1] = (ImageView) contentsView.findViewById(R.id.toolbar_menu);
        toolbarImgGroup[2] = (ImageView) contentsView.findViewById(R.id.toolbar_control);

        bindEvents();
        mainActivity = (MainViewGroupActivity) getActivity();
        mainActivity.setContentsFrgmt(this);
        creatAsyncHandler();
        return contentsView;
    }

    private void bindEvents() {
        uploadWayListView.setOnItemClickListener(this);
        for (ImageView every : toolbarImgGroup)
            every.setOnClickListener(this);
    }

    /**
     * Builds four rows, pairing entry i of upload_way_text_list with Constants.UPLOAD_WAY_IMG[i].
     * Both must have at least four entries, and row order fixes the positions that onItemClick
     * switches on.
     */
    private List<PJItem> getData() {
        List<PJItem> listItem = new ArrayList<PJItem>();
        int nLength = 4;
        for (int i = 0; i < nLength; i++) {
            PJItem item = new PJItem();
            item.setContent(getContext().getResources().getStringArray(R.array.upload_way_text_list)[i]);
            item.setIconRes(Constants.UPLOAD_WAY_IMG[i]);
            listItem.add(item);
        }
        return listItem;
    }

    /**
     * Reads the "return" extra only when the result is RESULT_OK; in that case arg2 and its extras
     * must be non-null.
     */
    protected void activityResult(int arg0, int arg1, Intent arg2) {
        if (arg1 == Activity.RESULT_OK) {
            Bundle extras = arg2.getExtras();
            String word = (String) extras.get("return");
        }
    }

    /**
     * The null checks allow this to run from onDestroy even if the view was never created and the
     * icons and list stayed null.
     */
    private void clearMyListener() {
        if (uploadWayListView != null){
            uploadWayListView.setOnItemClickListener(null);
        }
        for (ImageView every : toolbarImgGroup){
            if (every != null){
                every.setOnClickListener(null);
            }
        }
    }

    /**
     * Clearing each drawable's callback stops it from referencing its view before the image itself
     * is removed.
     */
    private void clearMyImage() {
        for (ImageView every : toolbarImgGroup) {
            if (every != null) {
                if (every.getDrawable() != null)
                    every.getDrawable().setCallback(null);
                every.setImageDrawable(null);
            }
        }
    }

    private String TAG = "TabContentsFragment";

    private DisconnectListener dListener;

    /**
     * The fragment keeps only the last listener passed to setDisconnectListener.
     */
    public interface DisconnectListener {
        void onDisconnect();
    }

    public void setDisconnectListener(DisconnectListener listener) {
        this.dListener = listener;
    }

    /**
     * May be called from any thread: UI work is posted to mHandler. Every code except
     * CONNECTION_CLOSED dismisses the progress dialog, and a successful connection sends the user
     * name.
     */
    public void projectorNotice(final String sRes, final ProjectorListener.ProjectorNoticeCode subcode) {
        if (subcode != ProjectorListener.ProjectorNoticeCode.CONNECTION_CLOSED) {
            stopProgressDialog(mainActivity);
        }
        if (subcode == ProjectorListener.ProjectorNoticeCode.CONNECTION_SUCCEED) {
            mPjApplication.sendUserName();
        }
        // Password results are forwarded only while isMetuxLockedAuth is set. The flag is cleared
        // after the first notice of any code, so an unrelated notice arriving first ends the wait.
        if (isMetuxLockedAuth) {
            if (subcode == ProjectorListener.ProjectorNoticeCode.SET_NWPASSWORD_INVALID) {
                mHandler.sendEmptyMessage(MSG_ERROR_NW_PASSWORD);
            } else if (subcode == ProjectorListener.ProjectorNoticeCode.SET_NWPASSWORD_OK) {
                mHandler.sendEmptyMessage(MSG_NW_PASSWORD_BINGO);
            }
            isMetuxLockedAuth = false;
        }

        if (subcode == ProjectorListener.ProjectorNoticeCode.MODERATOR_MODE_RUNNING) {
            mHandler.sendEmptyMessage(MODERATOR_MODE_RUNNING);
        }
        else if (subcode == ProjectorListener.ProjectorNoticeCode.MODERATOR_MODE_EXIT) {
            mHandler.sendEmptyMessage(MODERATOR_MODE_EXIT);
        }
        else if (subcode == ProjectorListener.ProjectorNoticeCode.PROJECTION_AUTHORITY) {
            mHandler.sendEmptyMessage(PROJECTION_AUTHORITY);
        }
        else if (subcode == ProjectorListener.ProjectorNoticeCode.PROJECTION_AUTHORITY_EXIT) {
            mHandler.sendEmptyMessage(PROJECTION_AUTHORITY_EXIT);
        }
    }

    /**
     * Message codes for moderator and authority changes; 7 to 9 match the handler's case labels.
     */
    int MODERATOR_MODE_RUNNING = 7;
    int MODERATOR_MODE_EXIT = 8;
    int PROJECTION_AUTHORITY = 9;
    int PROJECTION_AUTHORITY_EXIT = 10;

    /**
     * Password result codes, distinct from the other codes the handler uses (6 to 10).
     */
    private static final int MSG_ERROR_NW_PASSWORD = 5;
    private static final int MSG_NW_PASSWORD_BINGO = 4;

    /**
     * showView 0 updates the network password, and any other value updates the control password.
     * flag becomes true only when mProjectorPWD is non-null and differs from the stored value, so
     * an unchanged password writes nothing.
     */
    private void savePassword(int showView) {
        boolean flag = false;
        DeviceInfo deviceInfo = mPjApplication.getCurConnectDevice();

        Log.e(TAG, "savePassword showView is " + showView);
        if (showView == 0) {
            if (!deviceInfo.getNetworkPassword().equals(mProjectorPWD)) {
                if (mProjectorPWD != null) {
                    deviceInfo.setNetworkPassword(mProjectorPWD);
                    flag = true;
                }
            }
        } else {
            if (!deviceInfo.getPJControlPassword().equals(mProjectorPWD)) {
                if (mProjectorPWD != null) {
                    deviceInfo.setPJControlPassword(mProjectorPWD);
                    flag = true;
                }
            }
        }

        // Scans the whole device list for entries whose IP matches the current device. Example:
        // with list [A .1, B .2] and current B, index 1 is written to the table and replaced in
        // place, so the list size and the loop count stay the same. If getContext is null, no
        // table manager is made, and nothing is persisted or replaced.
        if (flag) {
            // save data when password different
            ArrayList<DeviceInfo> list = mPjApplication.getDeviceList();
            int count = list.size();
            for (int i = 0; i < count; ++i) {
                if (mPjApplication.getCurConnectDevice().getIp().equals(list.get(i).getIp())) {
                    DeviceInfo ddDeviceInfo = (DeviceInfo) mPjApplication.getDeviceList().get(i);
                    DeviceTableMgr ctrl = null;
                    try {
                        if (getContext() != null) {
                            ctrl = new DeviceTableMgr(getContext().getApplicationContext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ctrl != null) {
                        ctrl.updateDevice(mPjApplication.getCurConnectDevice().getIp(), deviceInfo);
                        int index = i;
                        mPjApplication.getDeviceList().remove(index);
                        mPjApplication.getDeviceList().add(index, deviceInfo);
                        if (mPjApplication.getCurConnectDevice() != null) {
                            mPjApplication.setCurConnectDevice(deviceInfo);
                        }
                        // A non-zero status restarts the status query timer for this device with
                        // 1.
                        if (deviceInfo.getStatus() != 0)
                            ProjectorStatusQuery.setServiceTimer(getContext(), deviceInfo, 1);
                    }
                }
            }
        }
    }

    /**
     * Yes-button handler. The need-install flag is cleared before checkExpasionFile runs, so the
     * check runs once for each time the flag is set.
     */
    private class DailogOnClickListener implements android.content.DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(mPjApplication.isNeedInstall()){
                mPjApplication.setNeedInstall(false);
                mainActivity.checkExpasionFile();
            }
        }
    }
}
