/*
 * Displays a PDF file, whose path comes from the launching intent's data URI, in a full-screen
 * viewer that swipes horizontally one page at a time, and keeps projection and display state in
 * step with the activity lifecycle. onCreate reads the path, binds the toolbar buttons and calls
 * Create_PDF2 to load the document. A tap on the page toggles the toolbar, which hides itself
 * again after five seconds. A long press opens a page-jump dialog that reloads the document at the
 * chosen page. The paint buttons copy the current view into the application's scale cache and open
 * the drawing screen. While started, a scheduled poll turns a LAN session disconnect flag into a
 * timeout notice, and doProjectorNotice maps connection notices to cusHand messages.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.talvilor.lib.task.CustomQueueableTask;
import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.string.StringUtility;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnLongPressListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.projector.sdk.Configurer;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;

/**
 * The load, page-change and page-error listener methods declared here have empty bodies, and
 * Create_PDF2 never registers this activity with the viewer, so all viewer behavior comes from the
 * builder settings and the inline listeners there.
 */
public class ContentsDocPdfViewActivity2 extends LiveViewerCustomActivity implements
        OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    /**
     * Message code that mHandler handles by trimming the application queue down to its head and
     * queueing image loads for the pending entries in needDownloadUrl.
     */
    private static final int READ_PICTURE = 1;
    private static final int REFRESH = 0;
    private static final int SCALE_REFRESH = 3;


    private PDFView pdf_ImageView;
    /**
     * Filesystem path of the PDF taken from the intent data in onCreate; it stays empty when the
     * intent carries no data.
     */
    private String pdfFileName = "";
    private PJApplication application;

    private ImageButton paintBtn;
    private ImageButton singlePaintBtn;
    private ImageButton backBtn;
    private ImageButton displayBtn;
    private ImageButton remoteBtn;
    private EditText input_page;

    private RelativeLayout headBar = null;
    private LinearLayout bottomMenu = null;

    /**
     * Runs on the looper of the application's shared handler thread, so that thread is not owned
     * here and onDestroy leaves it running.
     */
    private Handler mAsyncHand;

    /**
     * Backed by a HandlerThread created in creatAsyncHandler; onDestroy quits its looper and
     * clears the field.
     */
    private Handler mAsyncHandWait;

    /**
     * Like mAsyncHandWait, this owns its own HandlerThread, which onDestroy quits.
     */
    private Handler mAsyncHandClear;

    /**
     * Holds page positions as strings; the READ_PICTURE branch parses each one as an int and
     * clears the list once every entry has been handled.
     */
    private final List<String> needDownloadUrl = new ArrayList<>();

    /**
     * Passed to the loader as the default page; nothing in this class assigns it after
     * construction, so it stays 0.
     */
    private int PageNum = 0;
    /**
     * Zero-based page set by the page-jump dialog; after each reload, the onRender callback fits
     * that page to the width.
     */
    private int pageNum;

    /**
     * Created in onStart only when a device with a real IP is connected, and shut down and set to
     * null in both onStop and onDestroy.
     */
    private ScheduledExecutorService service;

    /**
     * A single listener instance serves all five buttons and tells them apart by view id.
     */
    private void blindListener() {
        BtnOnClickListener myListener = new BtnOnClickListener();
        backBtn.setOnClickListener(myListener);
        displayBtn.setOnClickListener(myListener);
        remoteBtn.setOnClickListener(myListener);
        paintBtn.setOnClickListener(myListener);
        singlePaintBtn.setOnClickListener(myListener);
    }

    /**
     * Each handler is created only while its field is null, so repeated calls do not start extra
     * threads; onCreate calls this before any handler is used.
     */
    private void creatAsyncHandler() {
        if (mAsyncHand == null) {
            mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
        }

        if (mAsyncHandWait == null) {
            HandlerThread mAsyncThreadWait = new HandlerThread("AsyncThreadWait");
            mAsyncThreadWait.start();
            mAsyncHandWait = new Handler(mAsyncThreadWait.getLooper());
        }

        if (mAsyncHandClear == null) {
            HandlerThread mAsyncThreadClear = new HandlerThread("AsyncThreadClear");
            mAsyncThreadClear.start();
            mAsyncHandClear = new Handler(mAsyncThreadClear.getLooper());
        }
    }

    /**
     * Shows a one-button message dialog that a touch outside cannot dismiss. The local title is
     * empty, so setTitle is skipped. The paint buttons pass a null positive listener, so OK only
     * closes the dialog.
     */
    private void createDialog(String msg,
                              DialogInterface.OnClickListener positive) {
        AlertDialogManager.MessageDialogArgs args = new AlertDialogManager.MessageDialogArgs();
        String title = "";
        if (!StringUtility.isEmpty(title)) args.setTitle(title);
        args.setMessage(msg);
        args.setCanceledOnTouchOutside(false);
        args.setPositiveListener(positive);
        args.setPositiveText(R.string.confirm);
        AlertDialogManager.showOneButtonMessageDialog(ContentsDocPdfViewActivity2.this, args);
    }


    /**
     * Recycling the viewer first lets the page-jump dialog call this again to replace the loaded
     * document. When the file is missing, the method writes a log entry and still goes on to load.
     */
    private void Create_PDF2() {
        File file = new File(pdfFileName);
        if (!file.exists()) {
            PJApplication.AppLog(51, "Create_PDF2: Fileが存在しません。", false);
        }
        pdf_ImageView.recycle();
        pdf_ImageView.useBestQuality(true);// 高画質を利用する。

        // Removing any pending toolbar runnable before posting it makes a tap toggle the toolbar
        // at once and cancels the pending five-second auto-hide.
        pdf_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.pdf_image) {
                    mHandler.removeCallbacks(mToolBarDispear);
                    mHandler.post(mToolBarDispear);
                }
            }
        });

        // Pages scroll horizontally, a fling moves one page and snaps to it, and pages sit 12
        // apart. Double-tap zoom and annotation rendering are on, and night mode follows the
        // application's dark-mode flag.
        pdf_ImageView.fromFile(file)
                .defaultPage(PageNum)
                .enableSwipe(true)
                .swipeHorizontal(true)
                .pageSnap(true)
                .autoSpacing(true)
                .spacing(12)
                .pageFling(true)
                .enableDoubletap(true)
                .enableAnnotationRendering(true)
                .onLongPress(new OnLongPressListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        mHandler.removeCallbacks(PageJumpRun);
                        mHandler.post(PageJumpRun);
                    }
                })
                .onRender(new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int nbPages) {
                        pdf_ImageView.fitToWidth(pageNum);
                    }
                })
                .nightMode(mPjApplication.DarkModeFlag)
                .load();
    }

    /**
     * The drawing cache is copied into a new bitmap before the cache is disabled, so the stored
     * image does not depend on the view's cache. The previous scale cache is recycled before it is
     * replaced. If the capture throws, the exception is swallowed and the stored scale cache is
     * left in place.
     */
    private void saveScalePdfPicture() {
        try {
            pdf_ImageView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(pdf_ImageView.getDrawingCache());
            pdf_ImageView.setDrawingCacheEnabled(false);
            if (application.getScaleCache() != null && !application.getScaleCache().isRecycled()) {
                application.getScaleCache().recycle();
            }
            application.setScaleCache(bitmap);
        } catch (Exception ignored) {
        }
    }

    /**
     * Records the current page and page count when the dialog opens, so the range check uses the
     * count from that moment.
     */
    private final Runnable PageJumpRun = () -> {
        pageNum = pdf_ImageView.getCurrentPage();
        final String MaxPage = String.valueOf(pdf_ImageView.getPageCount());

        AlertDialog.Builder Jumpbuilder = new AlertDialog.Builder(ContentsDocPdfViewActivity2.this);
        // Cancelling the dialog reapplies the display size without reloading the document.
        Jumpbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                SetDisplaySize(false);
            }
        });
        Jumpbuilder.setView(R.layout.pdf_page_jump);
        Jumpbuilder.setTitle(getString(R.string.page_title));

        Jumpbuilder.setPositiveButton(getResources().getString(R.string.dailog_ok_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        // Empty input does nothing. Input that is not a number becomes -1, so it
                        // falls into the error branch. With MaxPage "10", the inputs "0", "11" and
                        // "abc" show the error, while "3" sets pageNum to 2 and reloads.
                        if (!input_page.getText().toString().equals("")) {
                            int inputNum;
                            try {
                                inputNum = Integer.parseInt(input_page.getText().toString());
                            } catch (NumberFormatException e1) {
                                inputNum = -1;
                            }
                            if (inputNum <= 0
                                    || inputNum > Integer.parseInt(MaxPage)) {
                                // The OK button on the error dialog reopens the jump dialog, so
                                // the user can enter the page again.
                                createDialog(getString(R.string.page_error), (dialog1, which) -> {
                                    mHandler.removeCallbacks(PageJumpRun);
                                    mHandler.post(PageJumpRun);
                                });

                            } else {
                                try {
                                    pageNum = Integer.parseInt(input_page.getText()
                                            .toString()) - 1;
                                    Create_PDF2();
                                    SetDisplaySize(false);
                                } catch (Exception e2) {
                                    Log.e(
                                            "",
                                            "EX : " + e2.getMessage());
                                }

                            }

                        }

                    }

                });

        // The dialog's views exist only after show() inflates the layout, so the lookups below
        // must come after this call.
        AlertDialog alert = Jumpbuilder.show();

        input_page = alert.findViewById(R.id.input_page);


        // Shows the page as one-based, the inverse of the minus one applied when a page is
        // accepted.
        Objects.requireNonNull(input_page).setText(String.valueOf(pageNum + 1));

        Objects.requireNonNull((TextView) alert.findViewById(R.id.max_page)).setText(MaxPage);

    };

    /**
     * Recomputes zoom limits with page fitting enabled, so a rotation to portrait refits the
     * current page to the new width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getConfig(true);
        SetDisplaySize(true);
    }

    /**
     * The async handlers are created before anything else, and setContentView must run before the
     * findViewById calls. Each toolbar background alpha of 150 out of 255 leaves the bars partly
     * transparent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.slide_up, R.anim.stay);
        creatAsyncHandler();

        Intent mainIntent = getIntent();
        if (mainIntent != null && mainIntent.getData() != null) {
            pdfFileName = mainIntent.getData().getPath();
        } else {
            pdfFileName = "";
        }
        application = (PJApplication) getApplicationContext();
        mPjApplication.isRunInThread = false;
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_contents_doc_pdf_view2);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SetDisplaySize(false);
        paintBtn = findViewById(R.id.paint);
        paintBtn.setVisibility(View.VISIBLE);
        singlePaintBtn = findViewById(R.id.paint_single);
        singlePaintBtn.setVisibility(View.VISIBLE);
        backBtn = findViewById(R.id.complete);
        displayBtn = findViewById(R.id.setting_btn);
        remoteBtn = findViewById(R.id.remote_control_btn);
        headBar = findViewById(R.id.head);
        headBar.getBackground().setAlpha(150);
        bottomMenu = findViewById(R.id.bottom_menu);
        bottomMenu.getBackground().setAlpha(150);
        pdf_ImageView = findViewById(R.id.pdf_image);
        // The header text shows only the file name, the part of the path after the last separator.
        String file_name = new File(pdfFileName).getName();
        TextView page_num = findViewById(R.id.page_num);
        page_num.setText(file_name);
        blindListener();

        // Projection is flagged on before the document loads; onDestroy turns the flag off again.
        mPjApplication.SetProjection_Flag(true);
        Create_PDF2();

    }

    /**
     * Display size and zoom limits are set before super.onResume. After a return from the
     * background, the activity finishes if a moderator is active, clears the background flag and
     * restarts refresh either way. Otherwise, display starts only when the current device has an
     * IP other than the dashed string.
     */
    @Override
    protected void onResume() {
        SetDisplaySize(true);
        getConfig(false);
        View mActView = this.getWindow().getDecorView();
        mPjApplication.setActivityView(mActView);

        application.setShowToolBar(false);

        super.onResume();
        application.setCapture(true);
        if (mPjApplication.isRunInBackground()) {
            if (PresentationManager.getModerator_Flag()) {
                finish();
            }
            mPjApplication.setRunInBackground(false);
            cusStartRefresh();
        } else {
            DeviceInfo connInfo = mPjApplication.getCurConnectDevice();
            if (connInfo != null && !connInfo.getIp().equals("---.---.---.---")) {
                startDisplay();
            }
        }
    }

    /**
     * Resets the disconnect flag to 0, then checks it every 5000 ms, starting 5000 ms after start.
     * When the flag reads 1 and a device is still set, a CONNECTION_TIMEOUT notice is raised on
     * the executor's thread.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mPjApplication.getCurConnectDevice() == null) return;
        if (!mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---")) {
            Configurer configurer = Configurer.getConfigurer();
            configurer.setSetLANSessionDisconnect(0);
            service = Executors.newSingleThreadScheduledExecutor();
            service.scheduleWithFixedDelay(() -> {
                if (configurer.getGetLANSessionDisconnect() == 1 && mPjApplication.getCurConnectDevice() != null) {
                    doProjectorNotice(mPjApplication.getCurConnectDevice().getIp(),
                            ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT);
                }
            }, 5000, 5000, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (service != null) {
            service.shutdown();
            service = null;
        }
    }

    /**
     * Capture is turned off before super.onPause, and any saveScaleRun still queued on mAsyncHand
     * is dropped.
     */
    @Override
    protected void onPause() {
        this.application.setCapture(false);
        super.onPause();
        mAsyncHand.removeCallbacks(saveScaleRun);
    }

    /**
     * Back finishes the activity directly and consumes the key event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Stops the poll, clears the capture and projection flags, and ends display unless a moderator
     * is active. It then synchronously frees the scale bitmap, resets the page number and image
     * cache, and quits the two owned handler threads.
     */
    @Override
    protected void onDestroy() {
        if (service != null) {
            service.shutdown();
            service = null;
        }
        this.mPjApplication.setCapture(false);
        this.mPjApplication.SetProjection_Flag(false);
        if (!PresentationManager.getModerator_Flag()) {
            endDisplay();
        }
        recycleHighBmp.run();
        cleanDisplayTask();
        application.setPageNumber(0);
        application.clearImgCache();
        if (mAsyncHandWait != null) {
            mAsyncHandWait.getLooper().quit();
            mAsyncHandWait = null;
        }
        if (mAsyncHandClear != null) {
            mAsyncHandClear.getLooper().quit();
            mAsyncHandClear = null;
        }
        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    @Override
    public void loadComplete(int nbPages) {
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    @Override
    public void onPageError(int page, Throwable t) {
    }

    /**
     * Both paint branches refresh the scale cache before reading it. paint_single sends only the
     * file name as title with one_pen_model true, so "/sdcard/a/b.pdf" becomes "b.pdf". paint
     * sends the full path with one_pen_model false.
     */
    private class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String error;
            Bitmap picture;
            if (v.getId() == R.id.paint_single) {
                saveScalePdfPicture();
                picture = application.getScaleCache();
                if (picture == null) {
                    error = mPjApplication.getResources().getString(R.string.no_imagetodraw);
                    createDialog(error, null);
                } else {
                    application.setDrawCache(picture);
                    Intent it = new Intent(ContentsDocPdfViewActivity2.this, ContentsCommonViewDrawActivity.class);
                    it.putExtra("title", pdfFileName.substring(pdfFileName.lastIndexOf(File.separator) + 1));
                    it.putExtra("one_pen_model", true);

                    startActivity(it);
                }
            } else if (v.getId() == R.id.paint) {
                saveScalePdfPicture();
                picture = application.getScaleCache();
                if (picture == null) {
                    error = mPjApplication.getResources().getString(R.string.no_imagetodraw);
                    createDialog(error, null);
                } else {
                    application.setDrawCache(picture);
                    Intent it = new Intent(ContentsDocPdfViewActivity2.this, ContentsCommonViewDrawActivity.class);
                    it.putExtra("title", pdfFileName);
                    it.putExtra("one_pen_model", false);
                    startActivity(it);
                }
            } else if (v.getId() == R.id.complete) {
                finish();
            } else if (v.getId() == R.id.setting_btn) {
                Intent mainIntent = new Intent(ContentsDocPdfViewActivity2.this,
                        ContentsCommonViewSettingActivity.class);
                mainIntent.putExtra("full_screen", true);
                startActivity(mainIntent);
            } else if (v.getId() == R.id.remote_control_btn) {
                // While a moderator is active, remote control is refused with a message, and
                // dismissing that message reapplies the display size.
                if (PresentationManager.getModerator_Flag()) {
                    String message = getResources().getString(R.string.moderator_stopping);
                    PJApplication.CustomDialog(ContentsDocPdfViewActivity2.this, "", message,
                            (dialog, which) -> {
                                SetDisplaySize(false);
                            });
                    return;
                } else {
                    startAuthView(ContentsDocPdfViewActivity2.this, mPjApplication.getCurConnectDevice(), 2, 0, true);
                }
            }

        }
    }

    /**
     * Writing the flag back to its own value leaves it unchanged, so each run just toggles the
     * toolbar through disappearOrShowToolBar.
     */
    private final Runnable mToolBarDispear = new Runnable() {
        @Override
        public void run() {
            application.setShowToolBar(application.isShowToolBar());
            disappearOrShowToolBar();
        }
    };

    /**
     * If the toolbar is shown, it hides both bars and cancels the pending auto-hide. If it is
     * hidden, it shows the bars and schedules a hide 5000 ms later. A null application, as before
     * onCreate sets it, makes this a no-op.
     */
    public void disappearOrShowToolBar() {
        if (application == null) return;
        if (application.isShowToolBar()) {
            if (headBar != null) {
                headBar.setVisibility(View.GONE);
            }

            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.GONE);
            }

            application.setShowToolBar(false);
            mHandler.removeCallbacks(mToolBarDispear);
        } else {
            if (headBar != null) {
                headBar.setVisibility(View.VISIBLE);
            }

            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.VISIBLE);
            }

            application.setShowToolBar(true);
            mHandler.removeCallbacks(mToolBarDispear);
            mHandler.postDelayed(mToolBarDispear, 5000);
        }
    }

    /**
     * Every exception raised while handling a message is printed and swallowed, and the callback
     * always returns true, so the message counts as handled.
     */
    private final Handler mHandler = new Handler(message -> {
        try {
            switch (message.what) {
                case READ_PICTURE:
                    // keep the first queued task and drop the rest
                    int i = 0;
                    for (Iterator<CustomQueueableTask> iterator = PJApplication.getAppQueue().getQueue().iterator();
                         iterator.hasNext(); ) {
                        iterator.next();
                        if (i != 0) {
                            iterator.remove();
                        }
                        i++;
                    }
                    // Only positions missing from the image cache are queued. An entry that does
                    // not parse as an int loads position 0, and each task carries the current PDF
                    // path.
                    for (i = 0; i < needDownloadUrl.size(); i++) {
                        if (!application.isExistInCache(needDownloadUrl.get(i))) {
                            int position;

                            try {
                                position = Integer.parseInt(needDownloadUrl.get(i));
                            } catch (Exception e) {
                                Log.e("", e.toString());
                                position = 0;
                            }
                            LoadImageTask loadImg = new LoadImageTask(pdfFileName, position, application);
                            PJApplication.getAppQueue().addQueue(loadImg);
                        }
                    }
                    needDownloadUrl.clear();
                    break;
            }
            ContentsDocPdfViewActivity2.this.mHandler.handleMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    });

    /**
     * Refreshes the scale cache when posted; onPause removes it from mAsyncHand so a pending
     * refresh does not run after the activity pauses.
     */
    private final Runnable saveScaleRun = new Runnable() {
        @Override
        public void run() {
            saveScalePdfPicture();
        }
    };

    /**
     * The cache reference is set to null only when this method recycles the bitmap; onDestroy
     * calls run() directly instead of posting it.
     */
    private final Runnable recycleHighBmp = new Runnable() {
        @Override
        public void run() {
            Bitmap mHighLightlyBitmap = application.getScaleCache();
            if (mHighLightlyBitmap != null && !mHighLightlyBitmap.isRecycled()) {
                mHighLightlyBitmap.recycle();
                application.setScaleCache(null);
            }
        }
    };

    /**
     * Static, so a queued task holds the application but not the activity.
     */
    static class LoadImageTask extends CustomQueueableTask {
        private final String myUrl;
        private final int posision;

        private final PJApplication application;

        private LoadImageTask(final String url, final int posision, final PJApplication application) {
            this.myUrl = url;
            this.posision = posision;
            this.application = application;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        /**
         * While the application is sending an image, the task queues a fresh copy of itself and
         * returns, putting the work off until sending stops. Otherwise it turns capture off around
         * the cache check, and the finally block turns capture back on even if the check throws.
         */
        @Override
        protected Void doInBackground(Void... aParams) {
            if (this.application.isSendImg) {
                LoadImageTask load = new LoadImageTask(myUrl, posision, application);
                PJApplication.getAppQueue().addQueue(load);
                return null;
            }

            this.application.setCapture(false);
            try {
                application.isExistInCache(myUrl);
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                this.application.setCapture(true);
            }
            return null;
        }
    }

    /**
     * In landscape the minimum zoom is half the height-to-width ratio, with 0.25 as the floor. At
     * 1920x1080 that gives 0.28125. At 2560x1080 it gives about 0.211, which is raised to 0.25.
     * Portrait uses fixed limits and refits the current page only when PageFit is true.
     */
    private void getConfig(boolean PageFit) {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels > dm.heightPixels) {
            float num = 0.5f * ((float) dm.heightPixels / dm.widthPixels);
            float min = 0.25f;
            if (num < min) {
                num = min;
            }
            pdf_ImageView.setMinZoom(num);
            pdf_ImageView.setMidZoom(1f);
            pdf_ImageView.setMaxZoom(3f);
        } else {
            pdf_ImageView.setMinZoom(1f);
            pdf_ImageView.setMidZoom(1.75f);
            pdf_ImageView.setMaxZoom(3f);
            if (PageFit) {
                pdf_ImageView.fitToWidth(pdf_ImageView.getCurrentPage());
            }
        }

    }

    /**
     * On success, message 0 goes to cusHand first. A single-thread executor then waits in 100 ms
     * steps while the moderator connection flag is set, and an interrupt during the wait finishes
     * the activity. Afterwards it sends message 14 if a moderator is active and otherwise checks
     * status. Calling shutdown right after submit lets the thread end once that task returns.
     */
    @Override
    protected void doProjectorNotice(String mAddress, ProjectorListener.ProjectorNoticeCode index) {
        if (index == ProjectorListener.ProjectorNoticeCode.CONNECTION_SUCCEED) {
            cusHand.sendEmptyMessage(0);
            if (mPjApplication.getCurConnectDevice() == null) {
                Log.e("-->(v41)", "doProjectorNotice : Null");
                return;
            }
            DeviceInfo connInfo = mPjApplication.getCurConnectDevice();
            if (connInfo == null || connInfo.getIp().equals("---.---.---.---"))
                return;
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.submit(() -> {

                do {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        finish();
                        return;
                    }
                } while (PresentationManager.Connection_Moderator_Flag);
                if (PresentationManager.getModerator_Flag()) {
                    cusHand.sendEmptyMessage(14);
                } else {
                    checkChangeStatus_Custom();
                }
            });
            executorService.shutdown();
        } else if (index == ProjectorListener.ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS) {
            mPjApplication.refreshDeviceList(mAddress, 1);
            cusHand.sendEmptyMessage(2);
        } else if (index == ProjectorListener.ProjectorNoticeCode.CONNECTION_CLOSED) {
            mPjApplication.refreshDeviceList(mAddress, 1);
            cusHand.sendEmptyMessage(0);
        } else if (index == ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT) {
            mPjApplication.refreshDeviceList(mAddress, 0);
            mPjApplication.setCurConnectDevice(null);
            cusHand.sendEmptyMessage(3);
        }
    }
}
