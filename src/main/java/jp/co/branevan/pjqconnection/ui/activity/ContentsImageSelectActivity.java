/*
 * Lists the user's picture albums, which are subdirectories under the public Pictures directory
 * that also have rows in the folder table, and lets the user add, open, delete and project them.
 * readPicFolder fills the shared imageFolder list from disk and database, and the adapter renders
 * that same list object, so every change to the list is followed by notifyDataSetChanged.
 * Projection starts in startPresent, and the capture result comes back through
 * doStartCaptureResult as message 10, 11 or 12 on the main-thread handler. Message 10 leads to
 * checkChangeStatus and then startGallery. Deletes and presenter-mode calls are posted as
 * Runnables to handler or to the background mAsyncHand.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.device.DeviceUtility;
import cn.com.talvilor.lib.util.string.StringUtility;
import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.ImgFloderTableMgr;
import jp.co.branevan.pjqconnection.data.ImgTableMgr;
import jp.co.branevan.pjqconnection.model.PJItem;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.ui.adapter.ImageNavigationAdapter;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;

public class ContentsImageSelectActivity extends LiveViewerCustomActivity implements View.OnClickListener,
        ImageNavigationAdapter.EnterAlbum {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult finishes the screen
     * for any other code.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Static and recreated in each onCreate on the application's shared handler thread, so
     * presenter-mode work and album imports run off the UI thread.
     */
    public static Handler mAsyncHand = null;
    private final DeleteRun deleteRun = new DeleteRun();
    /**
     * Every album path is built as folderPath + name + File.separator; the trailing separator must
     * match how image rows are stored, because hasItemToShow, getImagesInfoByDB and
     * deleteFolderFromDB look rows up by that exact string.
     */
    private final File extDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    private final String folderPath = extDir.getAbsoluteFile() + "/PJFiles/MyPictures/";
    private final Runnable presenterModeRun = () -> mPjApplication.getPresenterMode();
    /**
     * Main-thread handler that receives the capture result codes from doStartCaptureResult; it
     * closes the progress dialog first on every message.
     */
    private final Handler handler = new Handler(message -> {
        customCloseDialog();
        switch (message.what) {
            case 10: {
                String folderName = getSelectFloderName();
                checkChangeStatus(folderName);
                break;
            }
            case 11: {
                createOneButtonDialog("", getResources().getString(R.string.presenter_failed), null, false);
                break;
            }
            case 12: {
                createOneButtonDialog("", getResources().getString(R.string.no_connected_device), null, false);
                break;
            }
        }
        return true;
    });
    /**
     * Set when a new album is created and the album-add screen is opened.
     */
    public boolean isCreateAlbum = false;
    private ListView mAlbumListView = null;
    private ImageNavigationAdapter mAlbumAdapter = null;
    private ImageButton mAddAlbum = null;
    private ImageButton backBtn = null;
    /**
     * Holds each bitmap decoded for album icons so onDestroy and ReLoadFolder can recycle them;
     * readPicFolder replaces it with a new list on each call.
     */
    private ArrayList<Bitmap> readInBitmap = null;
    /**
     * Position saved by onLongPress and later read by DeleteRun after the user confirms the delete
     * dialog.
     */
    private int longClickItem = 0;
    private List<PJItem> imageFolder;
    private String modifiedFolderName = "";

    private ImageView menu = null;
    private ImageView mDisplay = null;
    private ImageView mControl = null;
    private ImgTableMgr mImgTableMgr = null;
    private ImgFloderTableMgr mImgFloderTableMgr = null;
    /**
     * Folder captured in onResume so the delayed gallery start uses the name chosen at that
     * moment.
     */
    private String startFolder;
    public String TAG = "ContentsImageSelectActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The storage permission is only requested here; the UI is built right away and the grant
        // is handled asynchronously in onRequestPermissionsResult.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_myimage);
        // Storage Permissions
        int permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        initialize();
        bindEvents();

        // Replaces the static handler with one bound to the application's handler thread looper.
        mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A foreign request code or an empty result (the request was interrupted) is treated like
        // a denial: the display session is ended and the screen closes.
        if (requestCode != REQUEST_EXTERNAL_STORAGE || grantResults.length <= 0) {
            endDisplay();
            finish();
            return;
        }
        boolean allGranted = true;
        // A single denied entry is enough to end the display and close the screen.
        for (final int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (!allGranted) {
            endDisplay();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PJApplication.AppLog(60, "onStart: read_old_directory", false);
    }

    @Override
    protected void onResume() {
        // The decor view is registered with the application before super.onResume so the base
        // class sees this screen's view.
        View view = getWindow().getDecorView();
        mPjApplication.setActivityView(view);
        super.onResume();
        // Rebuilds the album list from disk and database each time the screen returns, so albums
        // added or changed in child screens appear.
        ReLoadFolder();
        String folderName = getSelectFloderName();
        PJApplication.AppLog(40, "ContentsImageSelectActivity: onResume: folderName = " + folderName, false);
        // getSelectFloderName returns "" rather than null when nothing is selected, so the gallery
        // flag decides whether this branch runs.
        if (folderName != null && (mPjApplication.isShowGallery())) {
            /* 【選択があって対応するフォルダ内には画像が無い場合 】 */
            if (!hasItemToShow(folderName)) {
                createOneButtonDialog("", mPjApplication.getResources().getString(R.string.has_no_picture), null,
                        false);
                mPjApplication.setShowGallery(false);
            }
            /* 【選択があって対応するフォルダ内に画像が存在する場合 】*/
            else {
                customShowProgressDialog();
                Runtime.getRuntime().gc();
                startFolder = folderName;
                handler.postDelayed(() -> toDoStartGallery(startFolder), 2000);
            }
        }
        // After returning from the background, the base-class refresh is restarted once and the
        // flag is cleared.
        if (mPjApplication.isRunInBackground()) {
            mPjApplication.setRunInBackground(false);
            cusStartRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearMyListener();
        // Pending delete and capture-result messages are dropped so nothing touches the list after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        mAsyncHand.removeCallbacks(presenterModeRun);
        // Recycles every icon bitmap still tracked, skipping null entries left by failed decodes.
        for (int i = 0; i < readInBitmap.size(); i++) {
            if (readInBitmap.get(i) != null) {
                readInBitmap.get(i).recycle();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onLongPress(int location) {
        // Saved for DeleteRun, which runs only after the confirm button of the two-button dialog.
        longClickItem = location;
        DailogOnClickListener listener = new DailogOnClickListener();
        String title = getResources().getString(R.string.delete_album);
        String msg = getResources().getString(R.string.delete_album_warn);
        createTwoButtonDialog(title, msg, listener, null);

    }

    @Override
    public void onEnterAlbum(int location) {
        PJApplication.AppLog(15, "onEnterAlbum: Pos: " + location, false);
        // The folder name is kept in modifiedFolderName and passed to the album screen as the
        // "folderName" extra.
        modifiedFolderName = imageFolder.get(location).getContent();
        Intent intent = new Intent(ContentsImageSelectActivity.this, ContentsImageSelectAlbumActivity.class);
        intent.putExtra("folderName", modifiedFolderName);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onDeleteFolder(int location) {
        deleteFolderByPosition(location);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addItem) {
            // The button is disabled while the dialog is built and re-enabled once its listeners
            // are attached.
            v.setClickable(false);
            final AlertDialogManager.BaseDialogArgs baseArgs = new AlertDialogManager.BaseDialogArgs();
            baseArgs.setCanceledOnTouchOutside(false);
            baseArgs.setHeight(AlertDialogManager.BaseDialogArgs.LAYOUT_WRAP_CONTENT);
            Display ds = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            ds.getSize(point);
            // The dialog width is the shorter screen side minus 50 px, so it fits in either
            // orientation; for a 1080x1920 display it is 1080 - 50 = 1030.
            baseArgs.setWidth(Math.min(point.x, point.y) - 50);
            final Dialog dialog = AlertDialogManager.showCustomViewDialog(v.getContext(), baseArgs,
                    R.layout.add_album_dialog);
            Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.CENTER);
            Button btnCancle = (Button) dialog.getWindow().findViewById(R.id.cancle);
            Button btnSave = (Button) dialog.getWindow().findViewById(R.id.save);
            EditText albumName = dialog.getWindow().findViewById(R.id.albumName);
            btnCancle.setOnClickListener(new DialogClickListener(dialog, null));
            // Cancel gets no EditText; Save gets the name field so DialogClickListener can read
            // it.
            btnSave.setOnClickListener(new DialogClickListener(dialog, albumName));
            v.setClickable(true);

        } else if (v.getId() == R.id.toolbar_menu) {
            startActivity(new Intent(this, ContentsCommonViewSettingActivity.class));

        } else if (v.getId() == R.id.toolbar_display) {
            // With no connected device, the main screen is opened with a disconnect-dialog flag
            // set and this screen finishes.
            if (mPjApplication.getCurConnectDevice() == null) {
                mPjApplication.setShowDisConnectDailog(true);
                Intent intend = new Intent(this, MainViewGroupActivity.class);
                startActivity(intend);
                finish();
            } else {
                // Projection is allowed when not in moderator mode, or in moderator mode with
                // projection authority.
                if (!PresentationManager.getModerator_Flag()
                        || PresentationManager.getProjection_Authority_Flag()) {
                    String folderName = getSelectFloderName();
                    // Both checks are needed: a folder must be selected, and the image table must
                    // hold at least one row for its path.
                    if (isFloderSelected(folderName) && hasItemToShow(folderName)) {
                        // プロジェクターと接続中の場合
                        startAuthView(ContentsImageSelectActivity.this, mPjApplication.getCurConnectDevice(), 0);
                    } else {
                        // フォルダー選択されていない
                        // 選択したフォルダー内に画像が存在しない
                        createOneButtonDialog("", mPjApplication.getResources().getString(R.string.has_no_picture),
                                null, false);
                    }
                } else {
                    // 時点の権限は投影権限ではありませんの報告が必要です。
                    createOneButtonDialog("", getResources().getString(R.string.projection_authority_error), null,
                            false);
                }
            }
        } else if (v.getId() == R.id.toolbar_control) {
            // 優先順位として、PJとの接続完了を一番前にする必要です。
            if (mPjApplication.getCurConnectDevice() == null) {
                // The message depends on whether a device has been checked but is not connected,
                // or none has been chosen at all.
                if (mPjApplication.hasCheckedDevice()) {
                    createOneButtonDialog("", mPjApplication.getResources().getString(R.string.no_connected_device)
                            , null, false);
                } else {
                    createOneButtonDialog("", mPjApplication.getResources().getString(R.string.no_select_device)
                            , null, false);
                }
                return;
            }
            // In moderator mode the control view is refused; otherwise the auth view opens with
            // mode 2 instead of the display mode 0.
            if (PresentationManager.getModerator_Flag()) {
                createOneButtonDialog("", getResources().getString(R.string.moderator_stopping), null, false);
            } else {
                startAuthView(ContentsImageSelectActivity.this, mPjApplication.getCurConnectDevice(), 2);
            }
        } else if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    private void initialize() {
        // If either table manager fails to open, setup stops here and the views and list stay
        // unset.
        try {
            mImgTableMgr = new ImgTableMgr(getApplicationContext());
            mImgFloderTableMgr = new ImgFloderTableMgr(getApplicationContext());
        } catch (Exception e) {
            PJApplication.AppLog(40, TAG + ": initialize: Exception: " + e.getMessage(), true);
            return;
        }

        imageFolder = new ArrayList<>();
        backBtn = findViewById(R.id.back);
        mAlbumListView = findViewById(R.id.album);
        mAddAlbum = findViewById(R.id.addItem);
        mAddAlbum.setVisibility(View.VISIBLE);
        // The adapter receives the same imageFolder list object, so it renders the list that
        // readPicFolder and the delete methods change.
        mAlbumAdapter = new ImageNavigationAdapter(imageFolder, mImgTableMgr, mImgFloderTableMgr);
        mAlbumAdapter.setEnterAlbumListener(this);
        mAlbumListView.setAdapter(mAlbumAdapter);
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.pictures));
        readPicFolder();
    }

    private void bindEvents() {
        mAddAlbum.setOnClickListener(this);
        mAddAlbum.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        /* 【各ボタンのオン処理】　*/
        menu = findViewById(R.id.toolbar_menu);
        menu.setOnClickListener(this);
        mDisplay = findViewById(R.id.toolbar_display);
        mDisplay.setOnClickListener(this);
        mControl = findViewById(R.id.toolbar_control);
        mControl.setOnClickListener(this);

    }

    /**
     * Removes the row from the list and refreshes the view first, then deletes the image rows for
     * the folder path, the folder row by name, and finally the directory on disk; a disk failure
     * is only logged.
     */
    private void deleteAlbum(int position) {
        if (imageFolder != null && imageFolder.size() >= position) {
            PJItem item = imageFolder.get(position);
            imageFolder.remove(position);
            mAlbumAdapter.notifyDataSetChanged();
            String mypicPath = folderPath + item.getContent() + File.separator;
            deleteFolderFromDB(mypicPath);
            mImgFloderTableMgr.deleteFolder(item.getContent());
            try {
                Utility.deleteFolder(mypicPath);
            } catch (Exception e) {
                PJApplication.AppLog(40, TAG + ": deleteAlbum: Exception: " + e.getMessage(), true);
            }
        }
    }

    /**
     * Detaches every click listener that bindEvents set, skipping views that were never found.
     */
    private void clearMyListener() {
        if (mAddAlbum != null) {
            mAddAlbum.setOnClickListener(null);
        }
        if (backBtn != null) {
            backBtn.setOnClickListener(null);
        }
        if (mAlbumListView != null) {
            mAlbumListView.setOnItemClickListener(null);
        }
        if (menu != null) {
            menu.setOnClickListener(null);
        }
        if (mDisplay != null) {
            mDisplay.setOnClickListener(null);
        }
        if (mControl != null) {
            mControl.setOnClickListener(null);
        }
    }

    private void ReLoadFolder() {
        // Runs only after readPicFolder has run once and created readInBitmap.
        if (imageFolder != null && readInBitmap != null) {
            imageFolder.clear();
            // The old bitmaps are copied aside so they can be recycled only after the list has
            // been rebuilt with new icons and the adapter refreshed.
            List<Bitmap> oldList = new ArrayList<>(readInBitmap);
            readInBitmap.clear();
            readPicFolder();
            mAlbumAdapter.notifyDataSetChanged();
            for (Bitmap bitmap : oldList) {
                if (bitmap == null) {
                    continue;
                }
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            oldList.clear();
        }
    }

    /*
     * @return: 遍历得到选择了的文件名
     */
    private String getSelectFloderName() {
        // Returns the first selected item's name, or "" when none is selected.
        String folderName = "";
        for (PJItem item : imageFolder) {
            if (item.isSelect()) {
                folderName = item.getContent();
                break;
            }
        }
        return folderName;
    }

    private void toDoStartGallery(String folderName) {
        // Clears the gallery flag so a later resume does not start the gallery again.
        if (mPjApplication.isShowGallery()) {
            mPjApplication.setShowGallery(false);
            if (!hasItemToShow(folderName)) {
                String contentDesc = getResources().getString(R.string.no_content);
                createOneButtonDialog("", contentDesc, null, false);
                // With no content, the display session is ended unless moderator mode is on.
                if (!PresentationManager.getModerator_Flag()) {
                    endDisplay();
                }
            } else {
                startGallery(folderName);
            }
        }

        // Runs in every case to close the progress dialog opened in onResume.
        customCloseDialog();
    }

    private void startGallery(String folderName) {
        PJApplication application = (PJApplication) getApplication();
        // Resets the toolbar and page number to 0 so the image view starts on the first page.
        application.setShowToolBar(true);
        application.setPageNumber(0);
        /* 【サムネイル表示処理】　*/
        Intent intent = new Intent(ContentsImageSelectActivity.this, ContentsImageViewActivity.class);
        intent.putExtra("folderName", folderName);
        startActivity(intent);
    }

    /*
     * @return: 引数のフォルダ名のフォルダはフォルダとして選択がされているかどうかを確認
     */
    private boolean isFloderSelected(String folderName) {
        // True only when an item with this exact name is also marked selected.
        boolean result = false;
        for (PJItem item : imageFolder) {
            if (folderName.equals(item.getContent()) && item.isSelect()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /*
     * @return: 対応するフォルダ内には画像があるかどうかを確認 ディレクトリに画像があるかどうか確認>0
     */
    private boolean hasItemToShow(String folderName) {
        PJApplication.AppLog(40, TAG + ": hasItemToShow: " + folderName, false);
        /* 【選択された対象フォルダーのパスによってDBから画像テーブルに検索します】*/
        String selPath = folderPath + folderName + File.separator;
        /* 【対象の写真の有無の判断処理】　*/
        ArrayList<ImgInfo> items = mImgTableMgr.getSelectPictureByFolder(selPath);
        // A null result from the table is treated the same as no images.
        return items != null && items.size() > 0;
    }

    /**
     * Returns the first image row for the album path, used by readPicFolder as the cover; null
     * when the query gives null or no rows.
     */
    private ImgInfo getImagesInfoByDB(String folderName) {
        /* 【選択された対象フォルダーのパスによってDBから画像テーブルに検索します】*/
        ArrayList<ImgInfo> items = mImgTableMgr.getFolder(folderPath + folderName + File.separator);
        if (items == null) {
            return null;
        }
        if (items.size() > 0) {
            PJApplication.AppLog(40, TAG + ": getImagesInfoByDB: " + folderPath + folderName + File.separator, false);
            return items.get(0);
        } else {
            return null;
        }
    }

    /*
     * 【フォルダーが削除されるから、DBから対応するフォルダーに画像を全部削除します】　
     */
    private void deleteFolderFromDB(String delfolder) {
        mImgTableMgr.deleteFolder(delfolder);
    }

    private void setSelectItem(String folderName) {
        // Does nothing for a null or empty name or an empty list.
        if (folderName == null || folderName.equals("") || imageFolder == null || imageFolder.size() == 0) {
            return;
        }
        // pos stays -1 when no item matches, so the loop below then deselects every item.
        int pos = -1;
        int i = 0;
        for (PJItem item : imageFolder) {
            if (folderName.equals(item.getContent())) {
                pos = i;
                break;
            }
            i++;
        }
        // only the matching folder stays selected
        for (int n = 0; n < imageFolder.size(); n++) {
            if (n == pos) {
                imageFolder.get(pos).setSelect(true);
            } else {
                imageFolder.get(n).setSelect(false);
            }
        }
        // The new selection is written back to the folder table before the view is refreshed.
        mImgFloderTableMgr.updateImageList(imageFolder);
        mAlbumAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the selection only on the first item with this name; other items are left as they
     * are.
     */
    private void cancelSelectItem(String folderName) {
        for (PJItem item : imageFolder) {
            if (folderName.equals(item.getContent())) {
                item.setSelect(false);
                break;
            }
        }
        mAlbumAdapter.notifyDataSetChanged();
    }

    /**
     * Returns -3 when no SD card path is found, -1 when the directory exists and the folder table
     * already has this name (a dialog is shown), and 0 after adding the album to the list.
     */
    private int addMyAlbum(String name) {
        if (DeviceUtility.getSDCardPath() == null) {
            PJApplication.AppLog(40, TAG + ": addMyAlbum: NO SDCard!!", false);
            return -3;
        }
        // This local name hides the field and has no trailing separator; for name "Trip" it is the
        // base path + "Trip".
        String folderPath = this.folderPath + name;
        PJApplication.AppLog(40, TAG + ": addMyAlbum: Name = " + name + " / " + DeviceUtility.getSDCardPath(), false);
        File f = new File(folderPath);
        boolean isFolderExist = false;
        // An existing directory with no matching folder row is reused instead of rejected.
        if (f.exists()) {
            /* 【フォルダー重複の判断処理】　*/
            for (PJItem i : mImgFloderTableMgr.getFolderList()) {
                if (i.getContent().equals(name)) {
                    isFolderExist = true;
                    break;
                }
            }
            if (isFolderExist) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.folder_already_exist))
                        .setNegativeButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                        });
                builder.create();
                builder.show();
                return -1;
            }
        } else {
            f.mkdir();
            // A new album also gets its thumbnail subdirectory, created with mkdirs.
            File thumbnailPath = new File(this.folderPath + name + File.separator + Constants.THUMBNAIL_PATH);
            if (!thumbnailPath.exists()) {
                thumbnailPath.mkdirs();
            }
        }
        PJItem item = new PJItem();
        item.setContent(name);
        item.setIcon(ResourcesCompat.getDrawable(getResources(), android.R.color.black, null));

        // Only the in-memory list changes here; DialogClickListener saves the folder row after a 0
        // return.
        imageFolder.add(item);
        mAlbumAdapter.setFolderList(imageFolder);
        mAlbumAdapter.notifyDataSetChanged();
        return 0;
    }

    private void readPicFolder() {
        File imageFolderPath = new File(folderPath);
        // listFiles returns null when the directory is missing or unreadable, and then no album is
        // shown.
        File[] flist = imageFolderPath.listFiles();
        readInBitmap = new ArrayList<>();
        /* 【DBから結果によって】　 */
        ArrayList<PJItem> folderList = mImgFloderTableMgr.getFolderList();
        PJApplication.AppLog(40, TAG + ": readPicFolder: File: "
                + folderPath + " - dbList: " + folderList.size(), false);
        // Albums appear in the folder table's order and only when a disk entry has the same name,
        // so rows without a directory and directories without a row are both skipped.
        if (flist != null && folderList.size() > 0) {
            for (PJItem dbItem : folderList) {
                for (File f : flist) {
                    if (dbItem.getContent() != null && dbItem.getContent().equals(f.getName())) {
                        ImgInfo info = getImagesInfoByDB(f.getName());
                        if (info != null) {
                            PJApplication.AppLog(600, TAG + ": readPicFolder: File: item != null: "
                                    + f.getName(), false);
                            // first image of the folder as cover
                            String spath = info.getFolderName() + info.getImgName();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Decodes the cover at 1/8 per side to save memory; a 4000x3000 photo
                            // becomes 500x375.
                            options.inSampleSize = 8;
                            // Each decoded bitmap is added to readInBitmap, so it can be recycled
                            // later, even if decodeFile returns null.
                            readInBitmap.add(BitmapFactory.decodeFile(spath, options));
                            dbItem.setIcon(new BitmapDrawable(getResources(), readInBitmap.get(readInBitmap.size() - 1)));
                        } else {
                            PJApplication.AppLog(600, TAG + ": readPicFolder: File: item == null: "
                                    + f.getName(), false);
                            // Albums with no images still add a bitmap to readInBitmap but show a
                            // black icon.
                            readInBitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.blank));
                            dbItem.setIcon(ResourcesCompat.getDrawable(getResources(), android.R.color.black, null));
                        }
                        imageFolder.add(dbItem);
                    }
                }
            }
        }
        // The rebuilt list, with the selection flags read from the table, is written back before
        // the view is refreshed.
        mImgFloderTableMgr.updateImageList(imageFolder);
        mImgFloderTableMgr.getFolderList();
        mAlbumAdapter.notifyDataSetChanged();
    }

    @Override
    protected void startPresent() {
        String folderName = getSelectFloderName();
        // When the connected device's IP equals this literal, the gallery opens directly;
        // otherwise presenter mode is requested on the background handler while a progress dialog
        // shows.
        if (mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---")) {
            startGallery(folderName);
        } else {
            customShowProgressDialog();
            mAsyncHand.post(presenterModeRun);
        }
    }

    /**
     * Same steps and order as deleteAlbum, used when the adapter reports a delete; here an
     * IOException from the disk delete is printed instead of logged.
     */
    private void deleteFolderByPosition(int delPos) {
        if (imageFolder != null && imageFolder.size() >= delPos) {
            PJItem item = imageFolder.get(delPos);
            imageFolder.remove(delPos);
            mAlbumAdapter.notifyDataSetChanged();
            String mypicPath = folderPath + item.getContent() + File.separator;
            deleteFolderFromDB(mypicPath);
            mImgFloderTableMgr.deleteFolder(item.getContent());
            try {
                Utility.deleteFolder(mypicPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a one-button OK dialog; the title is set only when it is not empty.
     */
    private void createDialog(String title, String content) {
        AlertDialogManager.MessageDialogArgs messageDialogArgs = new AlertDialogManager.MessageDialogArgs();
        if (!StringUtility.isEmpty(title)) {
            messageDialogArgs.setTitle(title);
        }
        messageDialogArgs.setMessage(content);
        messageDialogArgs.setCanceledOnTouchOutside(false);
        messageDialogArgs.setPositiveListener(null);
        messageDialogArgs.setPositiveText(R.string.dailog_ok_btn);
        AlertDialogManager.showOneButtonMessageDialog(this, messageDialogArgs);
    }

    private void checkChangeStatus(String folderName) {
        // Reads the projector's state for the current IP into Utility, and the checks below read
        // that state.
        Utility.getViewStatus(mPjApplication.getCurConnectDevice().getIp());
        // 當前の状態・或いは情報を取得
        if (!Utility.isPower()) {
            startGallery(folderName);
        } else {
            // 現在パワーポイントビューア/PDFビューアの場合
            if (Utility.isPJSlideshow()) {
                // 中断してスライドショーします
                ProjectorChangeStatusListener confirmListener = new ProjectorChangeStatusListener(0, true,
                        folderName);
                ProjectorChangeStatusListener cancelListener = new ProjectorChangeStatusListener(0, false,
                        folderName);
                createTwoButtonDialog("", getResources().getString(R.string.interrupt_slideshow),
                        confirmListener, cancelListener);
            }
            else if (!Utility.isLanMode()) {
                // LANモードに切り替えてもよろしいですか?
                ProjectorChangeStatusListener confirmListener = new ProjectorChangeStatusListener(1, true,
                        folderName);
                ProjectorChangeStatusListener cancelListener = new ProjectorChangeStatusListener(1, false,
                        folderName);
                createTwoButtonDialog("", getResources().getString(R.string.switch_to_lan), confirmListener,
                        cancelListener);
            } else {
                startGallery(folderName);
            }
        }
    }

    /**
     * Removes pending delete, LAN-switch and presenter-mode callbacks from both handlers.
     */
    private void removeAllHandlerCallBack() {
        handler.removeCallbacks(deleteRun);
        handler.removeCallbacks(switchLanRun);
        mAsyncHand.removeCallbacks(presenterModeRun);
    }

    @Override
    protected void doProjectorNotice(String ip, ProjectorListener.ProjectorNoticeCode noticeCode) {
        // Each projector notice becomes a message to the base class's cusHand; a timeout also
        // clears the current device, so later button presses take the no-device branches.
        if (noticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_SUCCEED) {
            cusHand.sendEmptyMessage(0);
        } else if (noticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS) {
            mPjApplication.refreshDeviceList(ip, 1);
            cusHand.sendEmptyMessage(2);
        } else if (noticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_CLOSED) {
            mPjApplication.refreshDeviceList(ip, 1);
            cusHand.sendEmptyMessage(0);
        } else if (noticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT) {
            /* 【プロジェクターネットワーク切断】 */
            mPjApplication.refreshDeviceList(ip, 0);
            mPjApplication.setCurConnectDevice(null);
            cusHand.sendEmptyMessage(3);
        }
    }

    @Override
    protected void doStartCaptureResult(int result) {
        // Capture results 0, 1 and 2 become handler messages 10, 11 and 12; other values send
        // nothing.
        if (result == 0) {
            handler.sendEmptyMessage(10);
        } else if (result == 1) {
            handler.sendEmptyMessage(11);
        } else if (result == 2) {
            handler.sendEmptyMessage(12);
        }
    }

    /**
     * Scans each subdirectory of the old picture path, opens each file in it, and registers a
     * folder entry through the album-add screen's instance with index i, then posts its
     * addPictureRun to the background handler; an empty old directory is deleted instead.
     */
    private void read_old_directory() {
        PJApplication.AppLog(63, "read_old_directory: path: " + Constants.MYPIC_PATH, false);
        File oldDir = new File(Constants.MYPIC_PATH);
        if (!oldDir.exists()) {
            PJApplication.AppLog(63, "read_old_directory: 旧ディレクトリは存在しません。", false);
        } else {
            File[] oldDirFlist = oldDir.listFiles();
            if (oldDirFlist != null && oldDirFlist.length > 0) {
                /* 【旧マイ画から読み込み】 */
                ContentsImageSelectAlbumAddActivity rf = new ContentsImageSelectAlbumAddActivity().getInstance();
                rf.cacheUris.clear();
                try {
                    int i = 0;
                    for (File dir : oldDirFlist) {
                        if (dir.isDirectory()) {
                            for (File f : new File(dir.getPath()).listFiles()) {
                                if (f.isFile()) {
                                    Uri uri = Uri.fromFile(f);
                                    InputStream stream = getContentResolver().openInputStream(uri);
                                    rf.Create_ImgInfo(new File(Constants.MYPIC_PATH), i);
                                    stream.close();
                                }
                            }
                        }
                        // i counts every entry in the old directory, including files, so it only
                        // moves on once per entry.
                        i++;
                    }
                } catch (Exception e) {
                    PJApplication.AppLog(63, "read_old_directory: onActivityResult Exception = "
                            + e.toString(), true);
                    return;
                }
                mAsyncHand.removeCallbacks(rf.addPictureRun);
                mAsyncHand.post(rf.addPictureRun);
            } else {
                boolean isDelete = oldDir.delete();
                PJApplication.AppLog(63, "read_old_directory: 旧ディレクトリ内にファイルは存在しません。"
                                + "ディレクトリの削除: " + isDelete,
                        false);
            }
        }
    }

    private class DailogOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int arg1) {

            // The delete is posted to the main handler so it runs after the dialog callback
            // returns.
            handler.post(deleteRun);
        }

    }

    /**
     * Handles both buttons of the dialogs from checkChangeStatus; type 0 is the
     * slideshow-interrupt dialog and type 1 is the LAN-switch dialog.
     */
    private class ProjectorChangeStatusListener implements DialogInterface.OnClickListener {

        private final boolean isConfirm;
        private final int type;
        private final String name;

        ProjectorChangeStatusListener(int type, boolean isConfirm, String name) {
            this.isConfirm = isConfirm;
            this.type = type;
            this.name = name;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (type) {
                case 0: {
                    // Cancel on type 0 sets the main action to 0 and breaks without dismissing;
                    // confirm on type 0 falls through to case 1.
                    if (!isConfirm) {
                        mPjApplication.setMainAction(0);
                        break;
                    }
                }
                case 1: {
                    // Confirm (re)posts the LAN switch to the main handler and opens the gallery
                    // for the folder; either button then dismisses the dialog.
                    if (isConfirm) {
                        handler.removeCallbacks(switchLanRun);
                        handler.post(switchLanRun);
                        startGallery(name);
                    }
                    dialog.dismiss();
                    break;
                }
            }

        }

    }

    /**
     * Serves both buttons of the add-album dialog; mEditText is null for the Cancel button.
     */
    private class DialogClickListener implements android.view.View.OnClickListener {
        private final Dialog dialog;
        private final EditText mEditText;

        DialogClickListener(Dialog dialog, EditText edit) {
            this.dialog = dialog;
            this.mEditText = edit;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cancle) {
                dialog.dismiss();
            } else if (v.getId() == R.id.save) {
                // An empty name does nothing, and the dialog stays open.
                if (!mEditText.getText().toString().equals("")) {
                    int ret = addMyAlbum(mEditText.getText().toString());
                    dialog.dismiss();
                    // A -1 (duplicate) result only closes this dialog, because addMyAlbum has
                    // already shown its own message.
                    if (ret == -3) {
                        String msg = getResources().getString(R.string.no_sd_card);
                        createDialog("", msg);

                    } else if (ret == 0) {
                        /* DB 操作アルバムを新規追加 */
                        PJItem info = new PJItem();
                        info.setContent(mEditText.getText().toString());
                        info.setSelect(false);
                        // The folder row is saved unselected and the selected-image entry is reset
                        // before the album-add screen opens.
                        mImgFloderTableMgr.saveImgFloderInfo(info);
                        mImgFloderTableMgr.updateSelectImage("");

                        Intent intent = new Intent(ContentsImageSelectActivity.this,
                                ContentsImageSelectAlbumAddActivity.class);
                        intent.putExtra("folderName", mEditText.getText().toString());
                        isCreateAlbum = true;
                        mPjApplication.setModifyFolderCover(new ImgInfo());

                        // A blank bitmap is tracked for the new album, like readPicFolder does for
                        // albums with no image.
                        readInBitmap.add(BitmapFactory.decodeResource(getResources(), R.drawable.blank));

                        modifiedFolderName = mEditText.getText().toString();
                        startActivity(intent);
                    }
                }

            }
        }

    }

    /**
     * Deletes the album at the position saved by the last long press, then refreshes the list
     * again.
     */
    private class DeleteRun implements Runnable {
        @Override
        public void run() {
            deleteAlbum(longClickItem);
            if (mAlbumAdapter != null) {
                mAlbumAdapter.notifyDataSetChanged();
            }
        }
    }
}
