/*
 * Shows the pictures of one album folder, named by the "folderName" intent extra, in a draggable
 * grid. The list comes from the image table for that folder's path under the public Pictures
 * directory, and entries whose file is gone from disk are dropped. The list object is shared with
 * the grid adapter, so refilling or clearing it in place changes what the grid shows. Before
 * leaving or opening the add screen, updateImgInfo writes each picture's list position and the
 * folder's selection to the database. The display flow returns through doStartCaptureResult to a
 * main-thread handler, which checks the projector state before closing the screen.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.device.DeviceUtility;
import cn.com.talvilor.lib.util.string.StringUtility;
import cn.com.talvilor.project.draggablegrid.DraggableGridView;
import cn.com.talvilor.project.draggablegrid.adapter.ImageDragAdapter;
import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.ImgFloderTableMgr;
import jp.co.branevan.pjqconnection.data.ImgTableMgr;
import jp.co.branevan.pjqconnection.model.PJItem;
import jp.co.branevan.pjqconnection.ui.widget.MyProgressDialog;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;

public class ContentsImageSelectAlbumActivity extends LiveViewerCustomActivity
        implements View.OnClickListener, ImageDragAdapter.NotifyAlbum {

    private ImageView menu;
    private ImageView mDisplay;
    private ImageView mControl;
    private ImageButton mAddPic = null;
    private ImageButton deleteBtn = null;
    private ImageButton backBtn = null;
    private DraggableGridView mFolderPicGrid = null;
    private ImageDragAdapter selectedImageAdapter;
    /**
     * The same list instance is handed to ImageDragAdapter, so it must be cleared and refilled in
     * place rather than replaced, or the grid would keep showing the old list.
     */
    private ArrayList<ImgInfo> selectedImageUris; // 画像アドレス
    private LinearLayout mFolderPic = null;
    /**
     * Tracks whether the adapter is in delete mode; it is flipped on each click of the delete
     * button while the list is non-empty.
     */
    private boolean isDelPic = false;

    /**
     * Stays true until the first onResume, which scrolls the grid back to its first item once.
     */
    private boolean isFirstStart;// gridが初めて読み込む
    private String mFolderName;
    private TextView titleView;

    private MyProgressDialog progressDialog = null;
    private ImgTableMgr mImgTableMgr = null;
    private ImgFloderTableMgr mImgFloderTableMgr = null;
    /**
     * Bound to the looper of the application's shared HandlerThread, so runnables posted here run
     * off the main thread.
     */
    private Handler mAsyncHand;
    public static boolean EndFlag;
    private final String TAG = "ContentsImageSelectAlbumActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albumpics);
        initialize();
        bindEvents();
        // Created after initialize; onDestroy relies on it to cancel the pending presenter query.
        mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the column count is recomputed on rotation; the list and adapter are kept.
        setGridViewColNum();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after any started activity returns, including the add screen (request 1000).
        // updateImgInfo cleared the list before that launch, so the list is reloaded from the
        // database, pruned of missing files, and the adapter is told to redraw.
        initImagesURI();
        selectedImageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        PJApplication.AppLog(600, "onResume: ContentsImageSelectAlbumActivity", false);
        super.onResume();
        // Runs only on the first resume, so later returns keep the user's scroll position.
        if (isFirstStart) {
            mFolderPicGrid.setSelection(0);
            isFirstStart = false;
        }
        View mView = this.getWindow().getDecorView();
        // Registers this screen's root view with the application object on every resume.
        mPjApplication.setActivityView(mView);
        // When the app comes back from the background, the flag is reset before the refresh so the
        // refresh runs once per return.
        if (mPjApplication.isRunInBackground()) {
            mPjApplication.setRunInBackground(false);
            cusStartRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A queued presenter query is dropped so it cannot run after the activity is gone.
        mAsyncHand.removeCallbacks(presenterModeRun);
        super.onDestroy();

        // From here on, initImagesURI would build a new list and adapter, because
        // myFolderImagesURIByDB treats a null list that way.
        this.selectedImageUris = null;
        destoryListener();
        destoryImage();
    }

    // クリア
    private void destoryListener() {
        // Detaching the adapter callback keeps dealWithData from being called on a destroyed
        // activity.
        selectedImageAdapter.setNotifyAlbumListener(null);

        mAddPic.setOnClickListener(null);
        backBtn.setOnClickListener(null);
        deleteBtn.setOnClickListener(null);
        menu.setOnClickListener(null);
        mDisplay.setOnClickListener(null);
        mControl.setOnClickListener(null);
    }

    /**
     * Each drawable's callback is cleared before it is removed, so the drawables no longer hold
     * references to these views.
     */
    private void destoryImage() {
        if (mAddPic.getDrawable() != null) {
            mAddPic.getDrawable().setCallback(null);
        }
        mAddPic.setImageDrawable(null);

        if (deleteBtn.getDrawable() != null) {
            deleteBtn.getDrawable().setCallback(null);
        }
        deleteBtn.setImageDrawable(null);

        if (menu.getDrawable() != null) {
            menu.getDrawable().setCallback(null);
        }
        menu.setImageDrawable(null);

        if (mDisplay.getDrawable() != null) {
            mDisplay.getDrawable().setCallback(null);
        }
        mDisplay.setImageDrawable(null);

        if (mControl.getDrawable() != null) {
            mControl.getDrawable().setCallback(null);
        }
        mControl.setImageDrawable(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saves order and selection before finishing. Returning true consumes the key, so the
            // default back handling does not also run.
            updateImgInfo();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 画像をDBとディスクから削除する。
     */
    @Override
    public void dealWithData(boolean isAble, ImgInfo mImageItem) {
        // The database row is removed first and then the file; both are located by the item's
        // folder name and image name.
        mImgTableMgr.deleteImg(mImageItem.getFolderName(), mImageItem.getImgName());
        Utility.deletePictureOnDisk(mImageItem.getFolderName(), mImageItem.getImgName());
        // When the adapter reports isAble as false, the delete button's highlight is switched off.
        // isDelPic is left as it is.
        if (!isAble) {
            deleteBtn.setSelected(false);
        }
    }

    //当空间点击
    @Override
    public void onClick(View paramView) {
        if(paramView.getId() == R.id.addItem) {

            // A null SD card path stops the add flow with a one-button dialog.
            String mSDCardPath = DeviceUtility.getSDCardPath();
            if (mSDCardPath == null) {
                createDialog("", getResources().getString(R.string.no_sd_card));
                return;
            }
            // Order and selection are saved first because updateImgInfo empties the list;
            // onActivityResult reloads it when the add screen returns.
            if (mFolderName != null && !mFolderName.equals("")) {
                updateImgInfo();
                Intent mIntent = new Intent(ContentsImageSelectAlbumActivity.this,
                        ContentsImageSelectAlbumAddActivity.class);
                mIntent.putExtra("folderName", mFolderName);
                startActivityForResult(mIntent, 1000);
            }

        } else if(paramView.getId() == R.id.back) {

            updateImgInfo();
            onBackPressed();

        } else if(paramView.getId() == R.id.deleteItem) {

            // Toggling is ignored on an empty grid. The button highlight and the adapter mode are
            // set together, then the flag flips. For example, false becomes delete mode on and the
            // flag becomes true.
            if (selectedImageUris.size() != 0) {
                if (isDelPic) {
                    // GridView刷新
                    deleteBtn.setSelected(false);
                    selectedImageAdapter.setDeleteMode(false);
                } else {
                    deleteBtn.setSelected(true);
                    selectedImageAdapter.setDeleteMode(true);
                }
                selectedImageAdapter.notifyDataSetChanged();
                isDelPic = !isDelPic;
            }

        } else if(paramView.getId() == R.id.toolbar_menu) {
            startActivity(new Intent(ContentsImageSelectAlbumActivity.this, ContentsCommonViewSettingActivity.class));

        } else if(paramView.getId() == R.id.toolbar_display) {

            // With no connected device, the main screen is asked to show the disconnect dialog,
            // image and folder selection are saved, and this screen closes.
            if (mPjApplication.getCurConnectDevice() == null) {
                mPjApplication.setShowDisConnectDailog(true);
                Intent mIntent = new Intent(this, MainViewGroupActivity.class);
                updateImgInfo();
                updataFloderInfo();
                startActivity(mIntent);
                finish();
            } else {
                // The display button passes mode 0 to startAuthView, while the control button
                // below passes 2.
                startAuthView(this, mPjApplication.getCurConnectDevice(), 0);
            }
        } else if(paramView.getId() == R.id.toolbar_control) {

            if (mPjApplication.getCurConnectDevice() == null) {
                Resources mResources = mPjApplication.getResources();
                // The message depends on whether a device has already been checked.
                createDialog("", mPjApplication.hasCheckedDevice() ?
                        mResources.getString(R.string.no_connected_device) :
                        mResources.getString(R.string.no_select_device));
            } else {
                // While the moderator flag is set, control is refused with a one-button dialog
                // instead of starting authentication.
                if (PresentationManager.getModerator_Flag()) {// mod
                    // flag
                    createOneButtonDialog("", getResources().getString(R.string.moderator_stopping),
                            null, false);
                } else {
                    startAuthView(this, mPjApplication.getCurConnectDevice(), 2);
                }
            }
        }
    }


    // 取得初期化
    private void initialize() {
        if (null != getIntent()) {
            // The folder name may stay null; the add and gallery paths check for null or empty
            // before using it.
            mFolderName = getIntent().getStringExtra("folderName");
        }
        // 初期化タイトル
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(mFolderName);

        // The list must exist before initImagesURI fills it and before the adapter is built around
        // it.
        selectedImageUris = new ArrayList<ImgInfo>();
        // If either table manager fails to construct, the error is only printed and the field
        // stays null.
        try {
            mImgTableMgr = new ImgTableMgr(getApplicationContext());
            mImgFloderTableMgr = new ImgFloderTableMgr(getApplicationContext());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The grid starts outside delete mode.
        isDelPic = false;// 开始的时候不是删除模式
        isFirstStart = true;// picGrid初赠不选中

        // 初期化追加ボタン
        mAddPic = (ImageButton) findViewById(R.id.addItem);
        mAddPic.setVisibility(View.VISIBLE);
        // 初期化戻るボタン
        backBtn = (ImageButton) findViewById(R.id.back);
        // 初期化削除ボタン
        deleteBtn = (ImageButton) findViewById(R.id.deleteItem);
        // 初期化フォルダGrid
        deleteBtn.setVisibility(View.VISIBLE);
        mFolderPicGrid = (DraggableGridView) findViewById(R.id.folder_picGrid);
        mFolderPic = (LinearLayout) findViewById(R.id.folder_picItem);
        mFolderPic.setVisibility(View.VISIBLE);

        // The list is filled before the adapter is created, so the first layout already shows the
        // pictures.
        initImagesURI(); // 获取图像
        selectedImageAdapter = new ImageDragAdapter(this.selectedImageUris);
        mFolderPicGrid.setAdapter(selectedImageAdapter);// 设置gridview适配器
        // Registers this activity so the adapter can call dealWithData when a picture is deleted.
        selectedImageAdapter.setNotifyAlbumListener(this);
    }

    // イメージ一覧を取得
    private void initImagesURI() {
        // 画像アドレスリストを取得
        myFolderImagesURIByDB();
        // 削除されたものは抜け出す
        uriContrast();
    }

    // アドレス
    private final File extDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    // ダイアログ
    private void createDialog(String title, String message) {
        AlertDialogManager.MessageDialogArgs mMessageDialogArgs = new AlertDialogManager.MessageDialogArgs();
        // The title is set only when non-empty, so an empty string gives a dialog with no title.
        if (!StringUtility.isEmpty(title)) {
            mMessageDialogArgs.setTitle(title);
        }
        mMessageDialogArgs.setMessage(message);
        mMessageDialogArgs.setCanceledOnTouchOutside(false);
        // The OK button has no listener, so it only closes the dialog.
        mMessageDialogArgs.setPositiveListener(null);
        mMessageDialogArgs.setPositiveText(R.string.dailog_ok_btn);
        AlertDialogManager.showOneButtonMessageDialog(this, mMessageDialogArgs);
    }

    /**
     * uri比較
     */
    private void uriContrast() {
        // Entries are removed through the iterator, which is what keeps the loop from throwing
        // ConcurrentModificationException; the catch only logs if it happens anyway.
        try {
            if (selectedImageUris != null && selectedImageUris.size() > 0) {
                Iterator<ImgInfo> iterator = selectedImageUris.iterator();
                while (iterator.hasNext()) {
                    ImgInfo mImageItem = iterator.next();
                    // Items with a null folder or image name are kept without any check.
                    if (mImageItem.getFolderName() != null && mImageItem.getImgName() != null) {
                        // The path is folder name plus image name with no separator added; for
                        // example "…/MyPictures/Trip/" plus "a.jpg".
                        File f = new File(mImageItem.getFolderName() + mImageItem.getImgName());
                        if (!f.exists()) { // ファイルこの位置あるかList<>確認
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            PJApplication.AppLog(60, "uriContrast: Exception: " + e.toString(), true);
        }
    }

    /**
     * ギャラリー表示を設定して画面を閉じる
     */
    private void startView() {
        // The gallery flag is raised only for a named folder. The images are saved and the screen
        // closes in either case.
        if (mFolderName != null && !mFolderName.equals("")) {
            mPjApplication.setShowGallery(true);
        }

        updateImgInfo();
        finish();
    }

    // イベントを結ぶ
    private void bindEvents() {
        mAddPic.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        // The toolbar views are looked up here, not in initialize, so destoryListener and
        // destoryImage depend on bindEvents having run.
        menu = (ImageView) findViewById(R.id.toolbar_menu);
        menu.setOnClickListener(this);
        mDisplay = (ImageView) findViewById(R.id.toolbar_display);
        mDisplay.setOnClickListener(this);
        mControl = (ImageView) findViewById(R.id.toolbar_control);
        mControl.setOnClickListener(this);
    }

    /**
     * Posted on mAsyncHand, so the presenter-mode query runs on the background thread.
     */
    private final Runnable presenterModeRun = new Runnable() {
        @Override
        public void run() {
            mPjApplication.getPresenterMode();
        }
    };

    @Override
    protected void startPresent() {
        // When the connected device's IP equals this literal placeholder, no presenter query is
        // made and the view opens directly.
        if (mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---")) {
            startView();
        } else {
            // The progress dialog stays up until the handler below gets a result message, which
            // closes it first.
            ShowProgressDialog();
            mAsyncHand.post(presenterModeRun);
        }
    }

    /**
     * Built without a looper argument, so messages are handled on the thread that creates the
     * activity. That is the main thread, which lets dialogs be shown here.
     */
    private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every message closes the progress dialog first, including unknown codes.
            closeProgressDialog();
            switch (msg.what) {
                // 10 means capture started, so projector state is checked; 11 and 12 show failure
                // dialogs.
                case 10:
                    checkChangeStatus();
                    break;
                case 11:
                    createOneButtonDialog("", getResources().getString(R.string.presenter_failed),
                            null, false);
                    break;
                case 12:
                    createDialog("", getResources().getString(R.string.no_connected_device));
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private void setGridViewColNum() {
        // Landscape shows 6 columns and any other orientation shows 4.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mFolderPicGrid.setNumColumns(6);
        } else {
            mFolderPicGrid.setNumColumns(4);
        }
    }

    /**
     * フォルダの選択状態を更新
     */
    private void updataFloderInfo() {
        // Only sets selection: if at least one picture is selected, each folder row whose content
        // equals this folder name is marked selected and saved. With nothing selected, the folder
        // rows are not changed.
        boolean isResult = false;
        for (ImgInfo mImageItem : selectedImageUris) {
            if (mImageItem.isSelected()) {
                isResult = true;
                break;
            }
        }
        if (isResult) {
            for (PJItem mFolderItem : mImgFloderTableMgr.getFolderList()) {
                if (mFolderItem.getContent().equals(mFolderName)) {
                    mFolderItem.setSelect(true);
                    mImgFloderTableMgr.updateImage(mFolderItem);// 更新
                }
            }
        }
    }


    // 画像の順番と選択状態を保存
    private void updateImgInfo() {
        // The folder of the first selected picture is recorded as the selected-image folder, or an
        // empty string when none is selected or the list is empty.
        if (selectedImageUris != null && selectedImageUris.size() > 0) {
            boolean isResult = false;

            for (ImgInfo mImageItem : selectedImageUris) {
                if (mImageItem.isSelected()) {
                    mImgFloderTableMgr.updateSelectImage(mImageItem.getFolderName());// 更新画像路径选中
                    isResult = true;
                    break;
                }
            }
            if (!isResult) {
                mImgFloderTableMgr.updateSelectImage("");
            }
            // Positions are saved from list order, which reflects dragging. For example, after
            // moving c to the front, [c, a, b] is stored as 0, 1, 2.
            for (int i = 0; i < selectedImageUris.size(); i++) {
                ImgInfo mImageItem = selectedImageUris.get(i);
                mImageItem.setNumber(i);
                mImgTableMgr.updateImage(mImageItem);
            }
            // The list is cleared after saving, so callers either finish or reload it afterwards.
            selectedImageUris.clear();// すべてクリアー
        } else {
            mImgFloderTableMgr.updateSelectImage("");
        }
    }

    // 画像をDBから取得
    private void myFolderImagesURIByDB() {
        // Normally the list is refilled in place. After onDestroy has nulled it, a new list and a
        // new adapter are created and attached.
        if (selectedImageUris != null) {
            selectedImageUris.clear();
        } else {
            selectedImageUris = new ArrayList<ImgInfo>();
            selectedImageAdapter = new ImageDragAdapter(this.selectedImageUris);
            mFolderPicGrid.setAdapter(selectedImageAdapter);
        }
        // For folder "Trip" the query path is the Pictures directory, then
        // "/PJFiles/MyPictures/Trip" and a trailing separator.
        String mFolderUrl = extDir.getAbsoluteFile() + "/PJFiles/MyPictures/" + mFolderName
                + File.separator;
        ArrayList<ImgInfo> mImage = mImgTableMgr.getFolder(mFolderUrl);
        // A null result leaves the list empty.
        if (null != mImage) {
            PJApplication.AppLog(60, "myFolderImagesURIByDB: TmpList\u3092\u53d6\u5f97\u3057\u307e\u3057\u305f. Size = "
                    + mImage.size(), false);
            selectedImageUris.addAll(mImage);
        }
    }

    public void ShowProgressDialog() {
        // The dialog is created lazily and reused until closeProgressDialog nulls it.
        if (null == progressDialog) {
            progressDialog = MyProgressDialog.createDialog(this);
        }

        // If show throws, the dialog is dismissed and dropped, so the next call builds a new one.
        try {
            progressDialog.show();
        } catch (Exception ex) {
            PJApplication.AppLog(60, "showProgressDialog: " + ex.getMessage(), true);
            closeProgressDialog();
        }
    }

    public void closeProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void doProjectorNotice(String Ip, ProjectorListener.ProjectorNoticeCode code) {
        // Connection notices are forwarded to the inherited cusHand as message codes 0, 2, 0 and
        // 3. On timeout the current device is also cleared.
        if (ProjectorListener.ProjectorNoticeCode.CONNECTION_SUCCEED == code) {
            cusHand.sendEmptyMessage(0);
        } else if (ProjectorListener.ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS == code) {
            mPjApplication.refreshDeviceList(Ip, 1);
            cusHand.sendEmptyMessage(2);
        } else if (ProjectorListener.ProjectorNoticeCode.CONNECTION_CLOSED == code) {
            mPjApplication.refreshDeviceList(Ip, 1);
            cusHand.sendEmptyMessage(0);
        } else if (ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT == code) {
            mPjApplication.refreshDeviceList(Ip, 0);
            mPjApplication.setCurConnectDevice(null);
            cusHand.sendEmptyMessage(3);
        }

    }

    @Override
    protected void doStartCaptureResult(int code) {
        // Capture result codes 0, 1 and 2 map to handler messages 10, 11 and 12. Any other code
        // sends nothing, so the progress dialog stays open.
        if (code == 0) {
            handler.sendEmptyMessage(10);
        } else if (code == 1) {
            handler.sendEmptyMessage(11);
        } else if (code == 2) {
            handler.sendEmptyMessage(12);
        }
    }

    private void checkChangeStatus() { // 变化状态
        // getViewStatus must run first so the isPower, isPJSlideshow and isLanMode checks read
        // this device's current state.
        Utility.getViewStatus(mPjApplication.getCurConnectDevice().getIp());
        if (Utility.isPower()) {
            // A running slideshow is asked about first and LAN mode second. A powered-off
            // projector, or one already in LAN mode with no slideshow, goes straight to startView.
            if (Utility.isPJSlideshow()) {
                createTwoButtonDialog("", getResources().getString(R.string.interrupt_slideshow),
                        new ProjectorChangeStatusListener(0, true),
                        new ProjectorChangeStatusListener(0, false));
            } else if (!Utility.isLanMode()) {
                createTwoButtonDialog("", getResources().getString(R.string.switch_to_lan),
                        new ProjectorChangeStatusListener(1, true),
                        new ProjectorChangeStatusListener(1, false));
            } else {
                startView();
            }
        } else {
            startView();
        }
    }

    /**
     * Type 0 answers the interrupt-slideshow dialog and type 1 the switch-to-LAN dialog; isConfirm
     * tells which button was pressed.
     */
    private class ProjectorChangeStatusListener implements DialogInterface.OnClickListener {

        private final boolean isConfirm;
        private final int type;

        public ProjectorChangeStatusListener(int type, boolean isConfirm) {
            this.isConfirm = isConfirm;
            this.type = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (type) {
                case 0:
                    // Cancelling type 0 sets main action 0 and returns without dismissing.
                    // Confirming type 0 has no break, so it falls into case 1.
                    if (!isConfirm) {
                        mPjApplication.setMainAction(0);
                        return;
                    }
                case 1:
                    if (isConfirm) {
                        // Any pending switchLanRun is removed before posting, so only one stays
                        // queued. The view then opens and the dialog is dismissed.
                        handler.removeCallbacks(switchLanRun);
                        handler.post(switchLanRun);
                        startView();
                    }
                    dialog.dismiss();
                    break;
            }
        }
    }
}
