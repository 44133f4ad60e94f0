/*
 * Lists the PDF files kept in a docs folder under the public Documents directory, lets the user
 * choose one for projection or delete one by long press, and imports more through the system
 * document chooser. onCreate either queues a shared stream for copying and finishes at once, or
 * builds the views. onStart then moves files out of the old document folder, and onResume rescans,
 * sorts and reselects the list. Chooser results reach onActivityResult, which copies each picked
 * Uri under the name read by dumpImageMetaData. Background copies run on the application's handler
 * thread and report back through the handler field with messages 13 and 14.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.talvilor.lib.util.device.DeviceUtility;
import cn.com.talvilor.lib.util.string.StringUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.DocInfo;
import jp.co.branevan.pjqconnection.model.SDFile;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.adapter.DocListAdapter;
import jp.co.branevan.pjqconnection.ui.adapter.FileScanAdapter;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener.ProjectorNoticeCode;

/**
 * The activity is its own click, item-click and long-click listener. onClick dispatches on the
 * view id. What the back button does is kept as a tag on the button itself, so the on-screen
 * button and the hardware back key read the same state.
 */
public class ContentsDocSelectActivity extends LiveViewerCustomActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Values kept in the back button's tag. BACK leaves the screen, RETURN opens the document
     * chooser again, and FOLDER_UP lists the parent of the SD-card folder now shown. Any other
     * value is treated like BACK.
     */
    private static final int BACK = 0;
    private static final int RETURN = 1;
    private static final int FOLDER_UP = 2;
    /**
     * Serves as the tag key, not as a value. View.setTag with an int key needs an application
     * resource id, and R.id.back is one.
     */
    private static final int BACK_BTN_TYPE = R.id.back;

    /**
     * Request code used by openFile. onActivityResult acts only on REQUEST_OPEN_FILE (1001), so
     * results sent back under this code or under 1005 change nothing there.
     */
    private static final int PICK_PDF_FILE = 2;
    /**
     * Request code shared by requestPermissions in onCreate and the check in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_CORRECT = 0;
    static final int REQUEST_OPEN_FILE = 1001;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private final long folderId = 1L;
    /**
     * Rows shown in the document list. sortMyDoc may replace this reference with a sorted list and
     * hands that same list to the adapter, so adapter positions and indexes into this list stay
     * equal. filePos and longClickItem are indexes into it.
     */
    private ArrayList<DocInfo> mdocList = new ArrayList<>();
    private ListView doclistView;
    private DocListAdapter mdocAdapter;
    /**
     * Index in mdocList of the chosen document, or -1 when none is chosen. The display button and
     * initProjection start projection only when it is 0 or more.
     */
    private int filePos = -1;
    private ImageButton backBtn = null, saveBtn;
    private ImageButton add;
    private RelativeLayout topBar, bottomBar;
    private ProgressBar loadingFile;
    private String authToken;
    private TextView mTitle;
    private Handler mAsyncHand;
    private Thread analyzeThread;
    private Timer mLoadFile;
    private String titleName;
    private PJConfiguration config;
    private String TAG = ContentsDocSelectActivity.class.getSimpleName();
    private ProgressDialog mProgressDialog;
    /**
     * While true, item clicks go to the SD-card file list and long presses are ignored.
     */
    private boolean isAdding = false;
    /**
     * SD-card files ticked in the file browser. copyFiles hands this list to CopyDocumentFiles,
     * getSdFilesList uses it to tick files again after a folder change, and onActivityResult
     * empties it.
     */
    private List<SDFile> selectDocInfo;
    private FileScanAdapter mFileScanAdapter;
    private String folderName;
    /**
     * Position saved by the long press and read later by DeleteRun, once the user has confirmed
     * the dialog.
     */
    private int longClickItem = 0;
    private boolean cloudMode = false;
    private final DeleteRun deleteRun = new DeleteRun();
    private final File extDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    /**
     * Ends with a separator, so file names are appended directly. readFileFromUri refuses any
     * destination that does not lie inside this folder.
     */
    private final String folderPath = extDir.getAbsoluteFile() + "/PJFiles/docs/";
    /**
     * Kept between calls of readFileFromUri, which closes any stream left here before it opens a
     * new one.
     */
    private OutputStream outputStream;
    /**
     * Written by dumpImageMetaData and read right after it in onActivityResult to name the copied
     * file. Because it is a field, each picked Uri must be named and copied before the next one is
     * named.
     */
    private String FileName = "";
    /**
     * Posted to the handler thread by startPresent and removed in onDestroy, so a pending run does
     * not start after the screen is gone.
     */
    private final Runnable presenterModeRun = () -> mPjApplication.getPresenterMode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_mydoc);
        selectDocInfo = new ArrayList<>();
        // Bound to the application's handler thread, so copy jobs and presenterModeRun posted here
        // run off the main thread.
        mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());

        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            String url = null;
            // The stream extra is turned into text with toString. The intent's data string is used
            // only when that extra is missing.
            if (extras != null && extras.get(Intent.EXTRA_STREAM) != null) {
                url = Objects.requireNonNull(extras.get(Intent.EXTRA_STREAM)).toString();
            } else {
                url = intent.getDataString();
            }
            if (url != null) {
                // The text is decoded and converted by Utility.convertToLocalUri before the copy
                // job is queued. The job ends by sending message 13.
                url = Uri.decode(url);
                url = Utility.convertToLocalUri(url);
                mAsyncHand.post(new CopyDocuments(url));
            }
            // finish() is called whether or not a url was found. The queued copy still runs on the
            // handler thread.
            finish();
        } else {
            initializeByMyself();
            bindEvents();
        }

        // Runs for both the share path and the normal path. When write access is missing, it is
        // requested and the display is ended. The user's answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            endDisplay();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Any denied entry sets bret to false. An empty grantResults, which Android delivers when
        // the request is interrupted, takes the else branch and finishes the screen.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0) {
            boolean bret = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    bret = false;
                    break;
                }
            }
            if (!bret) {
                endDisplay();
                finish();
            }
            // Access is now in place, so files left in the old folder are moved at this point as
            // well as in onStart.
            read_old_directory();
        } else {
            endDisplay();
            finish();
        }
    }

    /**
     * 旧ディレクトリからのファイル移動作業
     */
    @Override
    protected void onStart() {
        // Runs on every start. Each run copies whatever still sits in the old folder, and once the
        // old folder is empty, the next run deletes it.
        super.onStart();
        read_old_directory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sort type comes from the configuration, and sortMyDoc rescans the folder first.
        // Files copied in the background or picked in the chooser therefore show up here.
        sortMyDoc(mPjApplication.getConfiguration().getSortType());

        // Taken after the rescan, so it reflects the entry that was reselected from the saved
        // document name.
        boolean filePosState = (filePos >= 0);
        if (mPjApplication.isProjectDoc()) {
            mPjApplication.setProjectDoc(false);
            // Runs only when the application's project flag was set. The flag is cleared first, so
            // the projection is tried once per request.
            initProjection(filePosState);
        }

        // The background flag is likewise cleared before cusStartRefresh, so the refresh happens
        // once after the app comes back.
        if (mPjApplication.isRunInBackground()) {
            mPjApplication.setRunInBackground(false);
            cusStartRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        customCloseDialog();
        mAsyncHand.removeCallbacks(presenterModeRun);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            // The tag is set in initializeByMyself before any click can arrive. Without it the
            // unboxing cast would throw.
            int backType = (int) backBtn.getTag(BACK_BTN_TYPE);
            switch (backType) {
                case RETURN:
                    switchAdapter();
                    mFileScanAdapter.notifyDataSetChanged();
                    break;
                case FOLDER_UP:
                    folderBackUp();
                    break;
                default:
                case BACK:
                    onBackPressed();
                    break;
            }
        } else if (id == R.id.toolbar_menu) {
            // Opens the settings screen in sort mode. On return, onResume sorts again with
            // whatever sort type is then configured.
            Intent si = new Intent(this, ContentsCommonViewSettingActivity.class);
            si.putExtra("sort", true);
            startActivity(si);
        } else if (id == R.id.toolbar_display) {
            // With no connected device, the application is flagged to show the disconnect dialog
            // and this screen closes.
            if (mPjApplication.getCurConnectDevice() == null) {
                mPjApplication.setShowDisConnectDailog(true);
                finish();
            } else {
                // In moderator mode, projection needs the authority flag. Without it a dialog is
                // shown and nothing else happens.
                if (PresentationManager.getModerator_Flag()) {
                    if (!PresentationManager.getProjection_Authority_Flag()) {
                        String message = getResources().getString(R.string.projection_authority_error);

                        createOneButtonDialog("", message, null, false);
                        return;
                    }
                }
                // A document must be chosen first. startAuthView gets 0 here and 2 for the control
                // button.
                if (filePos >= 0) {
                    startAuthView(this, mPjApplication.getCurConnectDevice(), 0);
                } else {
                    String message = getResources().getString(R.string.no_content);
                    createOneButtonDialog("", message, null, false);
                    endDisplay();
                }
            }
        } else if (id == R.id.toolbar_control) {
            if (mPjApplication.getCurConnectDevice() == null) {
                // The message depends on hasCheckedDevice: one text when a device was checked but
                // none is connected, another when none was checked.
                String message = mPjApplication.hasCheckedDevice()
                        ? mPjApplication.getResources().getString(R.string.no_connected_device)
                        : mPjApplication.getResources().getString(R.string.no_select_device);
                createOneButtonDialog("", message, null, false);
            } else if (PresentationManager.getModerator_Flag()) {
                String message = getResources().getString(R.string.moderator_stopping);
                createOneButtonDialog("", message, null, false);
            } else {
                startAuthView(this, mPjApplication.getCurConnectDevice(), 2);
            }
        } else if (id == R.id.addItem) {
            // Opens the document chooser for adding PDFs.
            switchAdapter();
        } else if (id == R.id.save_doc_btn) {
            // Copies the ticked SD-card files in the background.
            copyFiles();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same tag mapping as the on-screen back button, and returning
        // true consumes it. All other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                int backType = (int) backBtn.getTag(BACK_BTN_TYPE);
                switch (backType) {
                    default:
                    case BACK:
                        onBackPressed();
                        break;
                    case RETURN:
                        switchAdapter();
                        mFileScanAdapter.notifyDataSetChanged();
                        break;
                    case FOLDER_UP:
                        folderBackUp();
                        break;
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position means a document row or an SD-card entry, depending on isAdding.
        handleItemClick(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press does nothing while SD-card browsing is active, since positions then refer to
        // the file-scan adapter, nor on a header-only row of the date sort, which has no file.
        if (isAdding || mdocList.get(position).getDocPath() == null) return false;
        // Saved because the deletion runs later, after the user confirms.
        longClickItem = position;
        // The listener handles the confirm button only. Cancel passes null, so the dialog just
        // closes.
        DailogOnClickListener listener = new DailogOnClickListener();
        createTwoButtonDialog(getResources().getString(R.string.delete_doc),
                getResources().getString(R.string.delete_doc_warn),
                listener, null);
        // Returning true marks the long press as handled, so the list does not treat it as a click
        // as well.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Results with any other request code, and cancelled picks, leave the list and the bars
        // unchanged.
        if (requestCode == REQUEST_OPEN_FILE && resultCode == Activity.RESULT_OK) {
            File newFolder = new File(folderPath);
            // The docs folder is created if missing. The outcome is only logged, so a failure
            // shows up later as a failed copy.
            if (!newFolder.exists()) {
                boolean isCreate = newFolder.mkdirs();
                PJApplication.AppLog(80, "documentフォルダの作成 = " + isCreate, false);
            }

            // A single pick comes back as getData. A multiple pick, which EXTRA_ALLOW_MULTIPLE
            // makes possible, comes back as ClipData with getData null.
            if (resultData.getData() != null) {
                Uri uri = resultData.getData(); // 1つの場合
                PJApplication.AppLog(52, "onActivityResult: Uri: " + uri + " - のファイルをコピーします。", false);

                // フラグを取得
                int flags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                try {
                    // Providers reached through ACTION_GET_CONTENT may not offer persistable
                    // grants. The resulting exception is logged and the copy still goes ahead.
                    getContentResolver().takePersistableUriPermission(uri, flags);
                } catch (Exception e) {
                    PJApplication.AppLog(52, "onActivityResult: getContentResolver: Exception: " + e.getMessage(), true);
                }

                // This call sets the FileName field as a side effect, so it must run before the
                // copy below. If the query fails or returns no row, FileName is left empty and
                // the copy below is refused.
                dumpImageMetaData(uri);    // ファイル名を取得する。

                try {
                    // The copy goes to the docs folder under the display name. An empty or
                    // escaping name makes readFileFromUri throw, which ends in the failure toast.
                    readFileFromUri(uri, newFolder.getPath() + "/" + FileName);
                    PJApplication.AppLog(52, "onActivityResult: OK: ret = True", false);
                } catch (IOException e) {
                    PJApplication.AppLog(52, "onActivityResult: NG: ret = " + e.getMessage(), true);
                    PJApplication.CustomToastShow (getApplicationContext(),  "open failed:\n\n" + FileName, true);
                }
            } else {
                // ここが複数の場合
                StringBuilder result = new StringBuilder();
                // isRes ends up holding only the last item's outcome, while result gathers every
                // failure. Example with three picks where the first and third fail: result is "1.
                // a.pdf\n3. c.pdf\n" and the toast lists both.
                boolean isRes = false;

                ClipData clipData = resultData.getClipData();
                // requireNonNull throws if neither data nor ClipData came back. With an empty
                // ClipData the loop does not run, isRes stays false, and a toast appears with no
                // names.
                for (int i = 0; i < Objects.requireNonNull(clipData).getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    PJApplication.AppLog(52, "onActivityResult: Uri: " + uri + " - のファイルをコピーします。 No. " + i, false);

                    // フラグを取得
                    int flags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    try {
                        getContentResolver().takePersistableUriPermission(uri, flags);
                    } catch (Exception e) {
                        PJApplication.AppLog(52, "onActivityResult: getContentResolver: Exception: " + e.getMessage(), true);
                    }

                    dumpImageMetaData(uri);    // ファイル名を取得する。

                    try {
                        readFileFromUri(uri, newFolder.getPath() + "/" + FileName);
                        PJApplication.AppLog(52, "onActivityResult: OK: ret = " + newFolder.getPath() + "/" + FileName + "を保存しました。", false);
                        isRes = true;
                    } catch (IOException e) {
                        // Numbering starts at 1 for the user, so item i = 0 is reported as "1.".
                        result.append(i + 1).append(". ").append(FileName).append("\n");
                        PJApplication.AppLog(52, "onActivityResult: NG: ret = " + e.getMessage(), false);
                        isRes = false;
                    }
                }

                if (!isRes || result.length() > 0) PJApplication.CustomToastShow(getApplicationContext(), "open failed:\n" + result, true);
            }

            // Both paths return the bars to list mode, restore the document adapter and forget the
            // ticked SD files. The list is rescanned by onResume, which Android runs after this
            // result.
            showHideBar(true);
            doclistView.setAdapter(mdocAdapter);
            selectDocInfo.clear();
        }
    }

    /**
     * ファイル一覧を作成する。
     */
    private void refreshNativeFolder() {
        // Clear list.
        mdocList.clear();
        // Any exception is printed and swallowed, which leaves mdocList empty or partly filled.
        try {
            File directory = new File(folderPath);
            // Only a folder that already exists is listed. Subfolders are not entered.
            if (directory.exists()) {
                // 全部のファイル名を取れば良い。つまり親directoryへの移動は存在しない。
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        DocInfo docinfo = new DocInfo();
                        docinfo.setFilename(file.getName());
                        // The type is the text after the last dot, compared without case. Example:
                        // "Report.PDF" gives "PDF", is kept, gets docType "pdf" and path
                        // folderPath + "Report.PDF". "notes.txt" is skipped.
                        String docest = docinfo.getFilename()
                                .substring(docinfo.getFilename().lastIndexOf(".") + 1);
                        if (docest.equalsIgnoreCase("pdf")) {
                            docinfo.setdocType(docest.toLowerCase());
                            docinfo.setDocPath(folderPath + docinfo.getFilename());
                            // The file's modification time serves as its added time, which the
                            // date sort can use.
                            docinfo.setAddedTime(new Date(file.lastModified()));
                            // File rows get no header. Clicks and long presses skip rows whose
                            // path is null, which the date sort may add.
                            docinfo.setmHeader(null);
                            mdocList.add(docinfo);
                        }
                    }
                }
            } else {
                // document配下に無い場合はフォルダを作成する。
                if (DeviceUtility.getSDCardPath() != null) {
                    File docpic = new File(Constants.DOCPIC_PATH);
                    docpic.mkdirs();
                    File doc = new File(Constants.DOC_PATH);
                    doc.mkdirs();
                    File mypic = new File(Constants.MYPIC_PATH);
                    mypic.mkdirs();
                }
            }
            // Runs in both branches, so the saved selection is marked again after every rescan.
            updateSelecteStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleItemClick(int position) {
        if (!isAdding) {
            // Rows without a path carry no file and are ignored.
            String Path1 = ((DocInfo) mdocAdapter.getItem(position)).getDocPath();
            Log.e("バックグラウンドのログ:1", "handleItemClick --> " + Path1);
            if (Path1 == null)
                return;
            Log.e("バックグラウンドのログ:1", "handleDocSelect1");
            handleDocSelect(position);
            mdocAdapter.notifyDataSetChanged();
        } else {
            Log.e("バックグラウンドのログ:1", "handleDocSelect2");
            // In SD-card mode the position indexes the file-scan list instead, and that adapter is
            // refreshed.
            handleSysFiles(position);
            mFileScanAdapter.notifyDataSetChanged();
        }
    }

    private void handleDocSelect(int selectIndex) {
        // Entries without a file name cannot be chosen.
        if (((DocInfo) mdocAdapter.getItem(selectIndex)).getFilename() == null)
            return;
        filePos = selectIndex;
        // Only one entry can be chosen at a time. Tapping the chosen entry clears it. Example:
        // entry 1 is chosen and entry 2 is tapped, so entry 1 is cleared, entry 2 is set, filePos
        // becomes 2 and its name is saved. Tapping 2 again sets filePos to -1 and saves an empty
        // name.
        for (int i = 0; i < mdocList.size(); i++) {
            if (i == selectIndex) {
                boolean flag = !mdocList.get(i).isChoosed();
                mdocList.get(i).setChoosed(flag);
                if (flag) {
                    // The name is stored in the configuration so that updateSelecteStatus can find
                    // the same entry after a rescan or resort.
                    config.setSelectDocName(mdocList.get(i).getFilename());
                } else {
                    filePos = -1;
                    config.setSelectDocName("");
                }
            } else {
                mdocList.get(i).setChoosed(false);
            }
        }
    }

    /**
     * Opens the system chooser for PDF files. The picks come back in onActivityResult under
     * REQUEST_OPEN_FILE.
     */
    private synchronized void switchAdapter() {
        // ACTION_GET_CONTENT lets the user choose a file via the system's file
        // browser.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.setType("application/pdf");
        // With several files allowed, onActivityResult must handle a ClipData result as well as a
        // single Uri.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // createChooser makes the user pick the app each time, and the literal string is the
        // chooser title.
        startActivityForResult(Intent.createChooser(intent, "OPEN_DOCUMENT"), REQUEST_OPEN_FILE);
    }

    private void copyFiles() {
        // The dialog cannot be cancelled. It stays up until message 14 arrives from the finished
        // copy job.
        mProgressDialog.show();
        mAsyncHand.post(new CopyDocumentFiles(selectDocInfo));
    }

    private void folderBackUp() {
        // Lists the folder whose name comes from StringUtility.getFolderNameByUrl, with the final
        // character dropped. getSdFilesList then updates folderName and the title to match.
        String name = StringUtility.getFolderNameByUrl(folderName);
        if (name.length() > 0)
            name = name.substring(0, name.length() - 1);
        mFileScanAdapter.setmSdFile(getSdFilesList(name));
        // Back to the SD-card root, the back button reopens the chooser. Anywhere deeper, it goes
        // up one folder again.
        if (name.equals(DeviceUtility.getSDCardPath()))
            backBtn.setTag(BACK_BTN_TYPE, RETURN);
        else
            backBtn.setTag(BACK_BTN_TYPE, FOLDER_UP);
        mFileScanAdapter.notifyDataSetChanged();
    }

    private void handleSysFiles(int pos) {
        // An empty or missing file list sends the user to the document chooser instead.
        if (mFileScanAdapter.getmSdFile() == null || mFileScanAdapter.getmSdFile().size() <= 0) {
            switchAdapter();
            return;
        }
        SDFile sdFile = mFileScanAdapter.getmSdFile().get(pos);
        String path = sdFile.getPath();
        // Tapping a folder descends into it. The back tag is FOLDER_UP unless the folder is the
        // SD-card root itself.
        if (sdFile.getFileType() == SDFile.FOLDER) {
            if (path != null && !path.equals(DeviceUtility.getSDCardPath()))
                backBtn.setTag(BACK_BTN_TYPE, FOLDER_UP);
            else
                backBtn.setTag(BACK_BTN_TYPE, RETURN);
            mFileScanAdapter.setmSdFile(getSdFilesList(sdFile.getPath()));
        } else {
            SDFile selectFile = (SDFile) mFileScanAdapter.getItem(pos);
            if (selectFile != null) {
                // Tapping a file toggles its tick. Ticked files are matched in selectDocInfo by
                // path, not by object, because getSdFilesList builds new entries on every listing.
                if (selectFile.isSelect()) {
                    for (SDFile sdFile1 : selectDocInfo) {
                        if (sdFile1.getPath().equals(selectFile.getPath()))
                            selectDocInfo.remove(sdFile1);
                    }
                    selectFile.setSelect(false);
                } else {
                    selectFile.setSelect(true);
                    selectDocInfo.add(selectFile);
                }
            }
            mFileScanAdapter.notifyDataSetChanged();
        }
    }

    private void sortMyDoc(int flag) {
        // The folder is rescanned before sorting, so sorting always works on the current disk
        // contents.
        refreshNativeFolder();
        ArrayList<DocInfo> sortList = mdocList;
        // 0 sorts by name, 1 by date and 2 by type, through Utility. 3 and any other value keep
        // the order in which the folder was listed.
        switch (flag) {
            case 2:
                sortList = Utility.docSortByType(this, mdocList);
                break;
            case 1:
                sortList = Utility.docSortByDate(this, mdocList);
                break;
            case 0:
                sortList = Utility.docSortByName(mdocList);
                break;
            default:
            case 3:
                break;
        }
        mdocList = sortList;
        // filePos is set to the first chosen entry. If none is chosen it is -1.
        filePos = -1;
        for (int i = 0; i < mdocList.size(); i++) {
            if (mdocList.get(i).isChoosed()) {
                filePos = i;
                break;
            }
        }
        // The adapter gets the same list that mdocList now holds, so positions agree between the
        // two.
        mdocAdapter.setMdocList(sortList);
    }

    /**
     * Must run after initializeByMyself, which assigns doclistView. onCreate calls them in that
     * order.
     */
    private void bindEvents() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.toolbar_menu).setOnClickListener(this);
        findViewById(R.id.toolbar_display).setOnClickListener(this);
        findViewById(R.id.toolbar_control).setOnClickListener(this);
        doclistView.setOnItemClickListener(this);
        add = (ImageButton) findViewById(R.id.addItem);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(this);
        doclistView.setOnItemLongClickListener(this);

    }

    private void initializeByMyself() {
        // The configuration is loaded first, because updateSelecteStatus and initialCloudList read
        // it.
        config = PJConfiguration.getInstance();
        config.loadConfiguration(this);
        mTitle = (TextView) findViewById(R.id.title);
        backBtn = (ImageButton) findViewById(R.id.back);
        if (DeviceUtility.getSDCardPath() != null) {
            File docpic = new File(Constants.DOCPIC_PATH);
            docpic.mkdirs();
            File doc = new File(Constants.DOC_PATH);
            doc.mkdirs();
            File mypic = new File(Constants.MYPIC_PATH);
            mypic.mkdirs();
        }

        //check mode of cloud or not
        if (!mPjApplication.iscloud) {
            cloudMode = false;
            initialNativeList();
        } else {
            initialCloudList();
        }
        topBar = (RelativeLayout) findViewById(R.id.head);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom);
        mTitle.setVisibility(View.VISIBLE);

        // The adapter starts on the list as it is at this point, mostly empty. onResume fills it
        // through sortMyDoc.
        mdocAdapter = new DocListAdapter(mdocList);
        doclistView = (ListView) findViewById(R.id.doclist);
        doclistView.setAdapter(mdocAdapter);

        // Created here so copyFiles can show it right away.
        createProgressDialog(getString(R.string.copy_file));

        saveBtn = (ImageButton) findViewById(R.id.save_doc_btn);
        saveBtn.setOnClickListener(this);
        // The back button starts in BACK mode. onClick and onKeyDown read this tag and would fail
        // without it.
        backBtn.setTag(BACK_BTN_TYPE, BACK);
        // Entry 1 of the file type array is the list-mode title, which showHideBar restores.
        titleName = getResources().getStringArray(R.array.file_type)[1];
        // The SD-card browser starts at the card's root.
        folderName = DeviceUtility.getSDCardPath();
    }

    private List<SDFile> getSdFilesList(String path) {
        PJApplication.AppLog(50, "getSdFilesList: Path = " + path, false);
        List<SDFile> sdFiles = new ArrayList<>();
        List<SDFile> files = new ArrayList<>();
        // A null path yields an empty list and leaves the title and folderName unchanged.
        if (path == null)
            return sdFiles;
        // As a side effect, the folder being listed becomes folderName and the title. folderBackUp
        // relies on this to go up from it.
        this.folderName = path;
        mTitle.setText(path);
        File directory = new File(path);
        File[] subFiles = directory.listFiles();
        int type;
        // listFiles returns null for unreadable or non-folder paths. An empty list is returned
        // then.
        if (subFiles == null) {
            PJApplication.AppLog(50, "getSdFilesList: file is Null", false);
            return sdFiles;
        }
        for (File file : subFiles) {
            if (file.isFile()) {
                // Files whose extension is not pdf, ignoring case, are skipped through
                // checkFileValid.
                type = file.getName().lastIndexOf(".") + 1;
                if (type >= 0) {
                    if (checkFileValid(file.getName().substring(type).toLowerCase()))
                        continue;
                }
            } else {
                // Folders whose name starts with a dot, and the folder named Constants.PJFILES,
                // are hidden.
                if (file.getName().indexOf(".") == 0 ||
                        file.getName().equals(Constants.PJFILES))
                    continue;
            }
            SDFile entry = new SDFile();
            if (file.isDirectory())
                entry.setFileType(SDFile.FOLDER);
            else
                entry.setFileType(SDFile.PDF);
            entry.setPath(file.getPath());
            entry.setName(file.getName());
            entry.setFolderName(StringUtility.getFileNameByUrl(path));
            if (entry.getFileType() == SDFile.FOLDER) {
                sdFiles.add(entry);
            } else {
                files.add(entry);
            }
        }
        // Folders come first, then PDF files, each group in listing order. Example: a folder
        // holding "b.pdf", ".cache", "Music" and "a.txt" yields Music, then b.pdf.
        sdFiles.addAll(files);

        // Files already ticked before are ticked again by path, so moving between folders keeps
        // the picks.
        for (SDFile sdFile : sdFiles) {
            if (sdFile.getFileType() == SDFile.PDF) {
                for (SDFile others : selectDocInfo) {
                    if (others.getPath().equals(sdFile.getPath()))
                        sdFile.setSelect(true);
                }
            }
        }
        return sdFiles;
    }

    private void initialNativeList() {
        // Entry 1 of the file type array becomes the title in native mode.
        mTitle.setText(getResources().getStringArray(R.array.file_type)[1]);
    }

    private void initialCloudList() {
        cloudMode = true;
        mTitle.setVisibility(View.VISIBLE);
        // A progress bar is shown with a download text. Without an auth token the screen closes;
        // otherwise the title becomes entry 0 of the file type array.
        mTitle.setText(getResources().getString(R.string.downLoadingTree));
        loadingFile = (ProgressBar) findViewById(R.id.progress);
        loadingFile.setVisibility(View.VISIBLE);
        if (config.getAuthTaken() == null) {
            this.finish();
            return;
        }
        String type = getResources().getStringArray(R.array.file_type)[0];
        mTitle.setText(type);
    }

    private void startProjectionFile() {
        // filePos must be 0 or more here. Any type other than pdf, ignoring case, gets the
        // unsupported dialog.
        if (checkFileValid(mdocList.get(filePos).getdocType())) {
            createOneButtonDialog("", getResources().getString(R.string.typeNotSupport), null, false);
            return;
        }
        String docType = mdocList.get(filePos).getdocType();
        // Entries built by refreshNativeFolder carry the lower-case type "pdf", so they reach
        // startPdfView.
        if (docType != null && !docType.contains("pdf")) {
            startTextView();
        } else if (docType != null && docType.contains("pdf")) {
            startPdfView();
        }
    }

    private void createProgressDialog(String msg) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(msg);
        // Indeterminate and not cancellable, so only code can dismiss it.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    private void startTextView() {
    }

    private void startPdfView() {
        String path = mdocList.get(filePos).getDocPath();
        Uri pathUri = null;
        if (path != null) {
            // The stored value is a plain file path, so the parsed Uri has a path but no scheme.
            pathUri = Uri.parse(path);
        }
        // Any custom dialog still on screen is closed before the viewer starts.
        if (mDialog != null && mDialog.isShowing())
            customCloseDialog();
        if (pathUri != null) {
            // The viewer opens at page 0 with its toolbar shown.
            mPjApplication.setPdfPageNum(0);
            mPjApplication.setShowToolBar(true);
            Intent intent = new Intent(Intent.ACTION_VIEW, pathUri);
            intent.setClass(this, ContentsDocPdfViewActivity2.class);
            startActivity(intent);
        }
    }

    private void showHideBar(boolean hide) {
        // true restores list mode: back leaves, add is shown, save is hidden and the bottom bar is
        // visible. false switches to browsing mode, with back returning to the chooser and the
        // folder name as the title.
        if (hide) {
            backBtn.setTag(BACK_BTN_TYPE, BACK);
            mTitle.setText(titleName);
            add.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            backBtn.setTag(BACK_BTN_TYPE, RETURN);
            mTitle.setText(folderName);
            add.setVisibility(View.INVISIBLE);
            saveBtn.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void deleteDoc(int pos) {
        DocInfo docInfo = mdocList.get(pos);
        File file = new File(docInfo.getDocPath());
        // The entry leaves the list only when the file existed and was deleted. Otherwise the list
        // stays as it was and only filePos is worked out again.
        if (file.exists()) {
            if (file.delete()) {
                mdocList.remove(pos);
                filePos = -1;
                // Deleting the chosen document also clears the saved name, so it is not reselected
                // after the next rescan.
                if (docInfo.isChoosed()) {
                    config.setSelectDocName("");
                }
            }
        }
        if (mdocList != null) {
            // filePos is worked out again from the choose flags, because removal shifts later
            // indexes. Example: deleting index 0 while index 3 is chosen moves that entry to index
            // 2, so filePos becomes 2.
            for (int i = 0; i < mdocList.size(); i++) {
                if (mdocList.get(i) != null && mdocList.get(i).isChoosed()) {
                    filePos = i;
                }
            }
        }
    }

    private boolean checkFileValid(String docType) {
        // Returns true for every type other than pdf, ignoring case. Example: "PDF" gives false
        // and "txt" gives true. Callers skip or reject an entry on true.
        return !docType.equalsIgnoreCase("pdf");
    }

    private boolean updateSelecteStatus() {
        boolean res = false;
        // An empty saved name marks nothing. Otherwise only the first entry with that exact name
        // is chosen, and the result says whether one was found.
        if (!config.getSelectedDocName().equals("")) {
            for (int i = 0; i < mdocList.size(); i++) {
                DocInfo docinfo = mdocList.get(i);
                if (config.getSelectedDocName().equals(docinfo.getFilename())) {
                    docinfo.setChoosed(true);
                    res = true;
                    break;
                }
            }
        }
        if (mdocAdapter != null)
            mdocAdapter.notifyDataSetChanged();
        return res;
    }

    @Override
    protected void startPresent() {
        // When the connected device reports the IP text "---.---.---.---", the file is projected
        // at once. Otherwise the progress dialog is shown and presenterModeRun is queued on the
        // handler thread.
        if (mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---")) {
            startProjectionFile();
        } else {
            customShowProgressDialog();
            // Earlier pending runs are removed first, so at most one is ever queued.
            mAsyncHand.removeCallbacks(presenterModeRun);
            mAsyncHand.post(presenterModeRun);
        }
    }

    private void FileStyleAnalyze(final ArrayList<DocInfo> data_name) {
        FileInputStream fis = null;
        try {
            // Opens the file at filePos. If it cannot be found, the stack trace is printed and fis
            // stays null.
            fis = new FileInputStream(new File(data_name.get(filePos).getDocPath()));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        // Text files are converted to HTML and stored in the application. A PDF stores empty text,
        // and any other type leaves the stored text as it was.
        switch (data_name.get(filePos).getdocType()) {
            case "txt":
                String docText = "";
                try {
                    docText = stream2Textarea(fis);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mPjApplication.setDoctext(docText);
                break;
            case "pdf":
                mPjApplication.setDoctext("");
                break;
            default:
                break;
        }
    }

    private void initProjection(final boolean filePosState) {
        // Without a connected device nothing happens. With one, a missing choice gets the
        // no-content dialog and ends the display.
        if (mPjApplication.getCurConnectDevice() != null) {
            if (!filePosState) {
                String message = getResources().getString(R.string.no_content);
                createOneButtonDialog("", message, null, false);
                endDisplay();
            } else
                startProjectionFile();
        }
    }

    private void checkChangeStatus() {
        // The device status is queried by IP first, and the Utility checks below read the state
        // afterwards.
        Utility.getViewStatus(mPjApplication.getCurConnectDevice().getIp());
        // Checks are made in order. When power is off the file is projected directly. A running
        // slideshow asks, as type 0, whether to interrupt it. When not in LAN mode, a type 1
        // dialog asks whether to switch. Otherwise projection starts.
        if (!Utility.isPower()) {
            startProjectionFile();
        } else if (Utility.isPJSlideshow()) {
            String message = getResources().getString(R.string.interrupt_slideshow);
            ProjectorChangeStatusListener confirmListener = new ProjectorChangeStatusListener(0, true);
            ProjectorChangeStatusListener cancelListener = new ProjectorChangeStatusListener(0, false);
            createTwoButtonDialog("", message, confirmListener, cancelListener);
        } else if (!Utility.isLanMode()) {
            String message = getResources().getString(R.string.switch_to_lan);
            ProjectorChangeStatusListener confirmListener = new ProjectorChangeStatusListener(1, true);
            ProjectorChangeStatusListener cancelListener = new ProjectorChangeStatusListener(1, false);
            createTwoButtonDialog("", message, confirmListener, cancelListener);
        } else {
            startProjectionFile();
        }
    }

    /**
     * Reads the stream line by line, so line breaks are not kept. Each line is written between two
     * "<p>" markers, and the stream is closed here rather than by the caller.
     */
    private String stream2Textarea(InputStream is) throws IOException {
        String tmp;
        StringBuilder tx = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        // Each line is escaped for HTML. "&" is replaced first so the entities added after it are
        // not escaped again. For example, "a <b>" becomes "a&nbsp;&lt;b&gt;".
        while ((tmp = br.readLine()) != null) {
            tx.append("<p>");
            tx.append(tmp.replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\"", "&quot;").replace(" ", "&nbsp;")
                    .replace("c", "&copy;"));
            tx.append("<p>");
        }
        is.close();
        return tx.toString();
    }

    @Override
    protected void doProjectorNotice(String ip, ProjectorNoticeCode noticeCode) {
        // Each projector notice is passed to cusHand as a message number. For the limit-exceeded
        // and closed notices the device list gets 1. For a timeout it gets 0 and the current
        // device is cleared.
        if (noticeCode == ProjectorNoticeCode.CONNECTION_SUCCEED) {
            cusHand.sendEmptyMessage(0);
        } else if (noticeCode == ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS) {
            mPjApplication.refreshDeviceList(ip, 1);
            cusHand.sendEmptyMessage(2);
        } else if (noticeCode == ProjectorNoticeCode.CONNECTION_CLOSED) {
            mPjApplication.refreshDeviceList(ip, 1);
            cusHand.sendEmptyMessage(0);
        } else if (noticeCode == ProjectorNoticeCode.CONNECTION_TIMEOUT) {
            mPjApplication.refreshDeviceList(ip, 0);
            mPjApplication.setCurConnectDevice(null);
            cusHand.sendEmptyMessage(3);
        } else if (noticeCode == ProjectorNoticeCode.MODERATOR_MODE_RUNNING) {
            cusHand.sendEmptyMessage(10);
        } else if (noticeCode == ProjectorNoticeCode.MODERATOR_MODE_EXIT) {
            cusHand.sendEmptyMessage(11);
        } else if (noticeCode == ProjectorNoticeCode.PROJECTION_AUTHORITY) {
            cusHand.sendEmptyMessage(12);
        } else if (noticeCode == ProjectorNoticeCode.PROJECTION_AUTHORITY_EXIT) {
            cusHand.sendEmptyMessage(13);
        }
    }

    /**
     * Every message first closes the custom dialog. Messages 10 to 12 come from
     * doStartCaptureResult, and 13 and 14 from the copy jobs.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String message;
            customCloseDialog();
            switch (msg.what) {
                case 10:
                    // Capture started, so the projector's state is checked before projecting.
                    checkChangeStatus();
                    break;
                case 11:
                    message = getResources().getString(R.string.presenter_failed);
                    createOneButtonDialog("", message, null, false);
                    break;
                case 12:
                    message = getResources().getString(R.string.no_connected_device);
                    createOneButtonDialog("", message, null, false);
                    break;
                // Message 13 comes after a shared-file copy and 14 after an SD-card copy. Both
                // rescan the folder and then open the picker again, unless the share path has
                // already finished the screen without building it.
                case 13:
                    if (isFinishing()) break;
                    mProgressDialog.dismiss();
                    sortMyDoc(mPjApplication.getConfiguration().getSortType());
                    switchAdapter();
                    break;
                case 14:
                    sortMyDoc(mPjApplication.getConfiguration().getSortType());
                    mProgressDialog.dismiss();
                    switchAdapter();
                    mFileScanAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void doStartCaptureResult(int code) {
        if (code == 0) {
            handler.sendEmptyMessage(10);
        } else if (code == 1) {
            handler.sendEmptyMessage(11);
        } else if (code == 2) {
            handler.sendEmptyMessage(12);
        }
    }

    public void openDirectory(URI uriToLoad) {
        // Choose a directory using the system's file picker.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        // Provide read access to files and sub-directories in the user-selected
        // directory.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Specify a URI for the directory that should be opened in
        // the system file picker when it loads.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uriToLoad);
        // Asks for a folder with read access, starting at the given location, under request code
        // 1005.
        startActivityForResult(intent, 1005);
    }

    private void openFile(Uri pickerInitialUri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("application/pdf");
        // Specify a URI for the file that should appear in the
        // system file picker when it loads.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);

        // Opens a single PDF through ACTION_OPEN_DOCUMENT, under request code PICK_PDF_FILE.
        startActivityForResult(intent, PICK_PDF_FILE);
    }

    private class DailogOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The delete itself is posted to the handler, not run inside the click callback. The
            // position is read from longClickItem when the post runs.
            handler.post(deleteRun);
        }
    }

    /**
     * Deletes the long-pressed entry and refreshes the document list.
     */
    private class DeleteRun implements Runnable {
        @Override
        public void run() {
            deleteDoc(longClickItem);
            if (mdocAdapter != null)
                mdocAdapter.notifyDataSetChanged();
        }
    }

    private class CopyDocuments implements Runnable {
        private final String path;

        CopyDocuments(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            // Runs on the handler thread. Message 13 then makes the main handler rescan the
            // folder.
            Utility.copyDocuments(path);
            handler.sendEmptyMessage(13);
        }
    }

    private class CopyDocumentFiles implements Runnable {
        private final List<SDFile> files;

        private CopyDocumentFiles(List<SDFile> files) {
            // Holds the same list object as selectDocInfo, not a copy, so changes to the ticks
            // while the job runs reach it.
            this.files = files;
        }

        @Override
        public void run() {
            for (SDFile file : files)
                Utility.copyDocuments(file.getPath());

            // Sent once every file has been copied. Message 14 dismisses the progress dialog and
            // rescans.
            handler.sendEmptyMessage(14);
        }
    }

    private class ProjectorChangeStatusListener implements DialogInterface.OnClickListener {
        private final int type;
        private final boolean isConfirm;

        private ProjectorChangeStatusListener(int type, boolean isConfirm) {
            this.isConfirm = isConfirm;
            this.type = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Type 0 is the slideshow dialog and type 1 the LAN dialog. Cancelling type 0 resets
            // the main action and returns without dismissing. Confirming type 0 falls through into
            // type 1.
            switch (type) {
                case 0:
                    if (!isConfirm) {
                        mPjApplication.setMainAction(0);
                        return;
                    }
                case 1:
                    break;
                default:
                    return;
            }
            // Both confirmations queue switchLanRun, after removing any pending copy so that only
            // one is queued, and then start projecting. Cancelling type 1 only dismisses the
            // dialog.
            if (isConfirm) {
                handler.removeCallbacks(switchLanRun);
                handler.post(switchLanRun);
                startProjectionFile();
            }
            dialog.dismiss();
        }
    }

    /**
     * Open metadata by Uri
     *
     * @param uri is access location
     */
    public void dumpImageMetaData(Uri uri) {
        // Cleared first, so a failed or empty query leaves no name from an earlier pick.
        FileName = "";
        // The query, because it only applies to a single document,
        // returns only one
        // row. There's no need to filter, sort, or select fields,
        // because you want
        // all fields for one document.
        try (Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null,
                null, null, null)) {

            // If the document returns a valid Cursor, access the meta deta for the URI.
            if (cursor != null && cursor.moveToFirst()) {

                // Note it's called "Display Name". This is
                // provider-specific, and muthually may be different
                // from the file name.
                int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                FileName = cursor.getString(nameIndex);
                PJApplication.AppLog(52, "dumpImageMetaData: Display Name: " + FileName, false);

                // If it's null or not known to have a value, the type of value returned
                // is unknown.
                int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                // If the size value is not null, the size type it is a long.
                String size = null;
                // The size is only logged. A null value is logged as "Unknown".
                if (!cursor.isNull(sizeIndex)) {
                    // Technically the column stores an int, but cursor.getString()
                    // will do the conversion automatically.
                    size = cursor.getString(sizeIndex);
                } else {
                    size = "Unknown";
                }
                PJApplication.AppLog(52, "dumpImageMetaData: Size: " + size, false);
            }
        } catch (Exception e) {
            PJApplication.AppLog(50, "dumpImageMetaData: Exception: " + e.getMessage(), true);
        }
    }

    /**
     * Get a file name by Uri
     *
     * @param uri is access location
     */
    public String getFileName_from_MetaData(Uri uri) {
        // Works like dumpImageMetaData, but the name is returned and the FileName field is left
        // alone. On failure an empty string is returned.
        String FileName = "";
        try (Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null,
                null, null, null)) {

            // If the document returns a valid Cursor, access the meta deta for the URI.
            if (cursor != null && cursor.moveToFirst()) {
                // Note it's called "Display Name". This is
                // provider-specific, and muthually may be different from the file name.
                int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                FileName = cursor.getString(nameIndex);
            }
        } catch (Exception e) {
            PJApplication.AppLog(50, "getFileName_from_MetaData: Exception: " + e.getMessage(), true);
        }

        return FileName;
    }

    /**
     * This method reads a text file from the URI and returns its contents.
     *
     * @param uri location
     * @throws IOException is Exception
     */
    private String readTextFromUri(Uri uri) throws IOException {
        // Lines are joined without their line breaks. A null stream from the resolver makes
        // requireNonNull throw.
        StringBuilder stringBuilder = new StringBuilder();
        try (InputStream inputStream = getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(Objects.requireNonNull(inputStream)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * This method copies the content at the URI into the file at the given path.
     *
     * @param uri location
     * @param path destination file path
     * @throws IOException is Exception
     */
    private void readFileFromUri(Uri uri, String path) throws IOException {
        // Both paths are made canonical before comparing, so ".." parts are resolved. Example: the
        // name "../x.pdf" resolves to PJFiles/x.pdf, outside docs, and is refused. An empty name
        // resolves to the folder itself and is refused as well, since the path must continue past
        // the separator.
        File baseDir = new File(folderPath).getCanonicalFile();
        File file = new File(path).getCanonicalFile();
        if (!file.getPath().startsWith(baseDir.getPath() + File.separator)) {
            throw new IOException("invalid destination: " + path);
        }

        InputStream inputStream = getContentResolver().openInputStream(uri);
        // When the resolver gives no stream, the method returns without error and no file is
        // written.
        if (inputStream == null) {
            PJApplication.AppLog(52, "readFileFromUri: inputStream == null", false);
            return;
        }

        try {
            // A stream left from an earlier call is closed before a new one replaces it.
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            // An existing file with the same name is overwritten.
            outputStream = new FileOutputStream(file);

            int read;
            byte[] buffers = new byte[4096];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }
        } catch (IOException e) {
            // The input is closed before the error is passed on to the caller.
            inputStream.close();
            throw e;
        }
        PJApplication.AppLog(52, "readFileFromUri: ファイルの書き込みが完了しました。 ", false);

        // Errors on closing are logged and not thrown, so the caller still treats the copy as
        // done.
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            PJApplication.AppLog(52, "readFileFromUri: Exception2: " + e.getMessage(), true);
            return;
        }

        PJApplication.AppLog(52, "readFileFromUri: Done!!", false);
    }

    /**
     * 旧ディレクトリから新ディレクトリへの移動
     */
    private void read_old_directory() {
        PJApplication.AppLog(50, "read_old_directory: path: " + Constants.DOC_PATH, false);

        File fileOld = new File(Constants.DOC_PATH);
        // When the old folder is missing, the check stops here and nothing is moved.
        if (!fileOld.exists()) {
            PJApplication.AppLog(50, "read_old_directory: 旧ディレクトリは存在しません。", false);
            return;
        }

        // 旧ディレクトリ内のファイルを新ディレクトリへコピーし、元のファイルを削除する。
        File[] fileLists = fileOld.listFiles();
        // An old folder that is empty or unreadable is deleted, and the outcome is logged.
        if (fileLists == null || fileLists.length <= 0) {
            PJApplication.AppLog(50, "read_old_directory: 旧ディレクトリ内にファイルは存在しません。ディレクトリの削除: " + fileOld.delete(), false);
            return;
        }

        // The new folder is created before the first copy writes into it.
        new File(folderPath).mkdirs();
        try {
            // Each regular file is copied through a file Uri and then deleted, and subfolders stay
            // where they are. An IOException ends the loop, and the remaining files are moved on a
            // later start. Once everything has been moved, the next call finds the folder empty
            // and deletes it.
            for (File file : fileLists) {
                if (file.isFile()) {
                    Uri uri = Uri.fromFile(file);

                    readFileFromUri(uri, folderPath + file.getName());

                    PJApplication.AppLog(50, "ファイルコピーの結果: " + file.delete() + " / ファイル名: " + file.getName(), false);
                }
            }
        } catch (IOException e) {
            PJApplication.AppLog(50, "read_old_directory: Exception: " + e.toString(), true);
        }

        PJApplication.AppLog(50, "read_old_directory: Complete!!", false);
    }
}
