/*
 * Shows the pictures of one folder, looked up through ImgTableMgr from the "folderName" intent
 * extra, in a full-screen swipeable gallery while the screen is shared with a connected projector.
 * Selecting a page stores it in the application and updates the "n/total" label. After a 500 ms
 * pause, the current page and its neighbours go to the application's cache cleanup, and a
 * READ_PICTURE message then queues a LoadImageTask when the current page is not cached. The task
 * decodes a downsampled bitmap, raising the sample size on failure, caches it under the page index
 * and asks the UI handler to redraw. A timed slide show advances pages while the toolbars are
 * hidden, the toolbars hide themselves after five seconds, and projector connection events are
 * forwarded to the inherited cusHand handler.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talvilor.lib.task.CustomQueueableTask;
import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.string.StringUtility;
import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.ImgTableMgr;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.adapter.ImageGalleryAdapter;
import jp.co.branevan.pjqconnection.ui.widget.PdfImageGallery;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdk.Configurer;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;

/**
 * 画像一覧を表示する
 *
 */
public class ContentsImageViewActivity extends LiveViewerCustomActivity implements PdfImageGallery.onShowToolBarListener {
    private ImgTableMgr mImgTableMgr = null;
    private RelativeLayout headBar = null;
    private LinearLayout bottomMenu = null;
    private TextView pageNumBtn = null;
    /**
     * Index of the selected gallery page, written by onItemSelected on the main thread and read by
     * patchRun and GalleryWhetherStop on other threads.
     */
    private int imgPosition = 0; // 現在画像の位置
    private ImageGalleryAdapter galleryAdapter = null;
    /**
     * 処理中の画像位置をいれる
     */
    private final List<String> needDownloadUrl = new ArrayList<>();
    /**
     * ページ番号
     */
    private String page = "";
    /**
     * 画像読みとりエラー回数
     */
    private static int Image_Error_Count = 0;
    /**
     * 圧縮比例
     */
    private int sampleSize = 2;
    /**
     * ディスプレイの画素数
     */
    private final Point size = new Point();
    /**
     * 画像読み取り終了
     */
    private static final int READ_PICTURE = 1;
    /**
     * 画像読みとりエラー
     */
    private static final int IMAGE_ERROR = 2;
    /**
     * 再描画
     */
    private static final int REFRESH = 0;

    /**
     * Public pictures directory; folderPath appends the fixed sub-path under which each picture
     * folder is looked up.
     */
    private final File extDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    /**
     * getInfoFromDB appends the folder name and a separator, so folder "trip" gives the prefix
     * ".../PJFiles/MyPictures/trip/" used as the database key.
     */
    private final String folderPath = extDir.getAbsoluteFile() + "/PJFiles/MyPictures/";
    private Display display = null;
    private ImageButton backBtn;
    private ImageButton displayBtn;
    private ImageButton remoteBtn;
    private ImageButton paintBtn;
    private ImageButton singlePaintBtn;

    private PJApplication application;
    /**
     * Slide interval in seconds, read from PJConfiguration; startSlideLoop multiplies it by 1000,
     * so 5 becomes a 5000 ms delay.
     */
    private int delayTime;
    /**
     * When false, startSlideLoop schedules nothing and the slide show stays off.
     */
    private boolean startSlide;
    /**
     * With repeat on, the slide show wraps to page 0 after the last page; with it off, the
     * activity finishes at the last page.
     */
    private boolean isRepeat;

    /**
     * Makes onResume load the database, build the adapter and restore the page only on the first
     * resume.
     */
    private boolean isFirstStart;
    /**
     * Set in onPause so a doImageSlide that is already posted returns without changing the page.
     */
    private boolean slideShowSwitch;

    /**
     * Stays null when the intent has no folder name, so setAdapter and onResume check for null and
     * empty before using it.
     */
    private List<ImgInfo> imageUrls;


    private PdfImageGallery gallery;
    /**
     * mAsyncHand runs on the application's shared handler thread and carries the slide timer and
     * the load debounce; mAsyncHandWait gets its own thread, which onDestroy quits.
     */
    private Handler mAsyncHand, mAsyncHandWait;

    /**
     * Created during construction on the main thread, so it uses the main looper; it redraws the
     * adapter, trims the task queue and reacts to decode failures reported by LoadImageTask.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case REFRESH:
                        // Sent by LoadImageTask after it has cached the bitmap for the page it was
                        // asked to load.
                        galleryAdapter.notifyDataSetChanged();
                        break;

                    case READ_PICTURE:
                        // Keeps the first task in the shared application queue and removes every
                        // later one, so loads queued for pages swiped past are dropped.
                        Iterator<CustomQueueableTask> it = PJApplication.getAppQueue().getQueue().iterator();
                        boolean isFirst = true;
                        while (it.hasNext()) {
                            it.next();
                            if (!isFirst) {
                                it.remove();
                            } else {
                                isFirst = false;
                            }
                        }
                        // needDownloadUrl holds the page index as a string, added by
                        // GalleryWhetherStop; if that page is not cached, any pending patchRun is
                        // replaced by one posted 1 s later.
                        if (!mPjApplication.isExistInCache(needDownloadUrl.get(0))) {
                            mAsyncHand.removeCallbacks(patchRun);
                            mAsyncHand.postDelayed(patchRun, 1000);
                        }
                        // Emptied after each READ_PICTURE so the next message reads only the index
                        // of its own request.
                        needDownloadUrl.clear();
                        break;

                    case IMAGE_ERROR:
                        // メモリーが足りないとき
                        sampleSize += 2;
                        if (Image_Error_Count >= 3) {
                            PJApplication.CustomDialog(ContentsImageViewActivity.this, "",
                                    getString(R.string.memory_not_enough), null);
                            finish();
                        }
                }
                mHandler.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });
    /**
     * キャッシュを利用して画像を再取得する
     */
    private final Runnable patchRun = new Runnable() {
        @Override
        public void run() {
            // Builds the file path of the current page from its folder name and image name, and
            // captures the current sampleSize at run time.
            String myUrl = imageUrls.get(imgPosition).getFolderName() +
                    imageUrls.get(imgPosition).getImgName();
            // imgPosition is passed twice: once as the cache key position and once as the list
            // index the task checks before sending REFRESH.
            LoadImageTask image = new LoadImageTask(myUrl, imgPosition, mPjApplication,
                    sampleSize, mHandler, imageUrls, imgPosition);
            // Queued on the shared application queue, which the next READ_PICTURE trims to its
            // first task.
            PJApplication.getAppQueue().addQueue(image);
        }
    };
    /**
     * ツールバーを非表示にする。
     */
    private final Runnable mToolBarDispear = new Runnable() {

        @Override
        public void run() {
            // Sets the flag to shown before toggling, so disappearOrShowToolBar takes its hide
            // branch, which also restarts the slide timer.
            if (gallery != null) {
                stopSlideLoop();
                application.setShowToolBar(true);
                disappearOrShowToolBar();
            }
        }
    };
    /**
     * Runs on mAsyncHand but posts doImageSlide to mHandler, so the gallery selection changes on
     * the main thread.
     */
    private final Runnable timeDelayLoop = new Runnable() {

        @Override
        public void run() {
            mHandler.removeCallbacks(doImageSlide);
            mHandler.post(doImageSlide);
        }

    };
    /**
     * Built in the constructor because it calls an instance method; onItemSelected posts it with a
     * 500 ms delay and replaces any pending copy.
     */
    private final Runnable whetherStopRun;

    public ContentsImageViewActivity() {
        whetherStopRun = () -> GalleryWhetherStop();
    }

    /**
     * Runs on a new thread on each call and records the current index for READ_PICTURE. It passes
     * the indices of the current page and its existing neighbours to clearLastImgCache; for
     * example, page 0 of 5 gives "0","1", and page 4 of 5 gives "4","3". It then sends
     * READ_PICTURE to the main handler.
     */
    private void GalleryWhetherStop() {
        Runnable runnable = () -> {
            try {
                needDownloadUrl.clear();
                needDownloadUrl.add(String.valueOf(imgPosition));
                // This local list shadows the field of the same name, so the field is read through
                // ContentsImageViewActivity.this below.
                List<String> imgPosition = new ArrayList<>();
                imgPosition.add(String.valueOf(ContentsImageViewActivity.this.imgPosition));
                if (ContentsImageViewActivity.this.imgPosition > 0) {
                    imgPosition.add(String.valueOf(ContentsImageViewActivity.this.imgPosition - 1));
                }
                if (ContentsImageViewActivity.this.imgPosition < (imageUrls.size() - 1)) {
                    imgPosition.add(String.valueOf(ContentsImageViewActivity.this.imgPosition + 1));
                }
                mPjApplication.clearLastImgCache(imgPosition);
                Message msgObj = new Message();
                msgObj.what = READ_PICTURE;
                mHandler.sendMessage(msgObj);

            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private final Runnable doImageSlide = new Runnable() {

        @Override
        public void run() {
            // True after onPause, so a tick that is still pending does not move the page.
            if (slideShowSwitch) {
                return;
            }
            if (isRepeat) {
                imageSlide();
                // Only the pending timer is removed; the next tick is scheduled by onItemSelected,
                // which calls startSlideLoop when the selection changes.
                mAsyncHand.removeCallbacks(timeDelayLoop);
            } else {
                // Without repeat, moving on needs a next page: with 5 images on stored page 4, 5 >
                // 5 is false and the activity finishes.
                if (imageUrls.size() > (application.getPageNumber() + 1)) {
                    imageSlide();
                    mAsyncHand.removeCallbacks(timeDelayLoop);
                } else {
                    ContentsImageViewActivity.this.finish();
                    return;
                }
            }
        }

    };
    /**
     * Polls the SDK's LAN disconnect flag every 5 s; onDestroy shuts it down.
     */
    private ScheduledExecutorService service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PJApplication.AppLog(65, "ContentsImageViewActivity: onCreate", false);

        application = (PJApplication) getApplicationContext();

        // Without a connected device the activity closes at once, since later setup dereferences
        // the current device.
        if( application.getCurConnectDevice() == null ) {
            PJApplication.AppLog(65, "ContentsImageViewActivity: App is NULL", false);
            finish();
            return;
        }

        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        // Must come before anything that posts to mAsyncHand, such as the slide and debounce
        // runnables.
        creatAsyncHandler();
        delayTime = 0;
        startSlide = false;
        isRepeat = false;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.image_gallery);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        isFirstStart = true;
        try{
        // If the manager cannot be created, the failure is logged and setup goes on.
        mImgTableMgr = new ImgTableMgr(getApplicationContext());
        } catch (Exception e) {
        PJApplication.AppLog(65, "ContentsImageViewActivity: Image onCreate: Exception: " + e.getMessage(), true);
        }

        headBar = (RelativeLayout) findViewById(R.id.head);

        // Alpha 150 out of 255 makes the head bar background partly see-through over the image;
        // the bottom menu gets the same value.
        headBar.getBackground().setAlpha(150);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        bottomMenu.getBackground().setAlpha(150);
        pageNumBtn = (TextView) headBar.findViewById(R.id.page_num);
        gallery = (PdfImageGallery) findViewById(R.id.gallery);

        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        gallery.setShowToolBarInterface(this);

        display = getWindowManager().getDefaultDisplay();
        // The display size fills the shared size point, which is given to the gallery here and to
        // the adapter later.
        display.getSize(size);

        int gallery_width = size.x;
        int gallery_height = size.y;
        gallery.setScreen(gallery_width, gallery_height);

        SetDisplaySize(true);

        // the complete button
        backBtn = (ImageButton) findViewById(R.id.complete);
        // galleryの設定ボタン
        displayBtn = (ImageButton) findViewById(R.id.setting_btn);
        // remote control
        remoteBtn = (ImageButton) findViewById(R.id.remote_control_btn);
        // paint
        paintBtn = (ImageButton) findViewById(R.id.paint);
        paintBtn.setVisibility(View.VISIBLE);
        singlePaintBtn = (ImageButton) findViewById(R.id.paint_single);
        singlePaintBtn.setVisibility(View.VISIBLE);

        slideShowSwitch = false;

        // Needs every button found above, because it sets their listeners directly.
        blindListener();
        // Applies the current toolbar flag and schedules the automatic hide 5 s later.
        initHeadAndBottonToolBar();
        mPjApplication.SetProjection_Flag(true);
        // Polling starts only when the device's IP differs from the dashed value.
        if (!mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---")) {
         final Configurer configurer = Configurer.getConfigurer();
         // The flag is reset to 0 before polling, so only a later change to 1 counts as a
         // disconnect.
         configurer.setSetLANSessionDisconnect(0);
            service = Executors.newSingleThreadScheduledExecutor();
            // First check after 5 s, then every 5 s. A timeout notice clears the current device,
            // so the null check stops the notice from repeating.
            service.scheduleWithFixedDelay(() -> {
                   if( configurer.getGetLANSessionDisconnect() == 1 && mPjApplication.getCurConnectDevice() != null ) {
                       // SDK出力の接続が切れた異常コードを通知
                       doProjectorNotice(mPjApplication.getCurConnectDevice().getIp(), ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT);
                   }
               }
               , 5000
               , 5000
               , TimeUnit.MILLISECONDS
            );
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a rotation, the new screen size is pushed to the gallery and to the adapter's item
        // layout.
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);

        int gallery_width = size.x;
        int gallery_height = size.y;
        // ScreenInformationを設定
        gallery.setScreen(gallery_width, gallery_height);

        if (galleryAdapter != null) {
            galleryAdapter.setLayoutParam(gallery_width, gallery_height);
        }

        SetDisplaySize(true);

        View activityView = getWindow().getDecorView();
        mPjApplication.setActivityView(activityView);

        // 0.5秒後もう一度notifyDataSetChangedします
        mHandler.postDelayed(() -> {
            if (galleryAdapter != null) {
                galleryAdapter.notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        PJApplication.AppLog(65, "ContentsImageViewActivity: onResume", false);
        super.onResume();
        SetDisplaySize(false);

        mPjApplication.setCapture(true);
        slideShowSwitch = false;
        View activityView = getWindow().getDecorView();
        mPjApplication.setActivityView(activityView);

        // The folder is read, the adapter built and the stored page restored only once; later
        // resumes keep the existing adapter.
        if (isFirstStart) {
            // Fills the application's shared DisplayMetrics object with the current display
            // metrics.
            getWindowManager().getDefaultDisplay().getMetrics(application.getDisplayMetrics());
            getInfoFromDB();// get info from database
            // show image
            setAdapter();

            page = "";
            if (imageUrls != null && imageUrls.size() > 0) {
                // The label is 1-based: stored page 2 of 10 images shows "3/10", and the gallery
                // is moved to that page.
                page = (application.getPageNumber() + 1) + "/" + imageUrls.size();
                gallery.setSelection(application.getPageNumber());
            }
            pageNumBtn.setText(page);
            isFirstStart = false;
        }
        // show slide show
        setSlideLoop();
        startSlideLoop();
        // stop directly if it connect other projector
        if (mPjApplication.isRunInBackground()) {
            if (PresentationManager.getModerator_Flag()) {
                finish();
            }
            mPjApplication.setRunInBackground(false);
            cusStartRefresh();
        } else {
            final DeviceInfo devInfo = mPjApplication.getCurConnectDevice();
            if(devInfo != null && !devInfo.getIp().equals("---.---.---.---")) {
                startDisplayForMain();
            }
        }

        // Clearing the flag first makes the toggle below show the toolbars, stop the slide show
        // and schedule the 5 s hide.
        application.setShowToolBar(false);
        // hidden toolbar in 5 seconds
        disappearOrShowToolBar();
    }

    @Override
    protected void onPause() {
        // Stops the timer and sets slideShowSwitch, so a doImageSlide already posted to mHandler
        // does nothing.
        stopSlideLoop();
        slideShowSwitch = true;
        mPjApplication.setCapture(false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopSlideLoop();
    }

    @Override
    protected void onDestroy() {
      try {
        // The polling executor is shut down first, so no timeout notice arrives while the activity
        // is being torn down.
        if (service != null) {
            service.shutdown();
            service = null;
        }
        if (mAsyncHandWait != null) {
            mAsyncHandWait.getLooper().quit();
        }

        mPjApplication.setCapture(false);

        // The shared display is ended only when this user is not the moderator.
        if(!PresentationManager.getModerator_Flag()) {
            endDisplay();
        }
        cleanDisplayTask();
        stopSlideLoop();
        clearImageBtnCallBack();
        // Pending debounce and toolbar callbacks are removed so they do not run against a
        // destroyed gallery.
        mAsyncHand.removeCallbacks(whetherStopRun);
        mHandler.removeCallbacks(mToolBarDispear);
        // Resetting the page makes the next opening start at the first picture.
        application.setPageNumber(0);// set cache screen to 0;
        application.clearImgCache();
        gallery.destroyDrawingCache();
        gallery.setShowToolBarInterface(null);
        gallery.setAdapter(null);
        mPjApplication.SetProjection_Flag(false);
        Runtime.getRuntime().gc();

      } catch (Exception e) {
          Log.e("-->(v41)", "Image onDestroy: Exception: " + e.getMessage());
      }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // if click back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the viewer and consumes the key.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void disappearOrShowToolBar() {
        if (application == null) {
            return;
        }
        // Hiding sets the views to GONE before startSlideLoop is called, because that method only
        // schedules while the head bar is GONE.
        if (application.isShowToolBar()) {
            if (headBar != null) {
                headBar.setVisibility(View.GONE);
            }
            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.GONE);
            }
            application.setShowToolBar(false);
            startSlideLoop();
            mHandler.removeCallbacks(mToolBarDispear);
        } else {
            if (headBar != null) {
                headBar.setVisibility(View.VISIBLE);
            }
            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.VISIBLE);
            }
            // While the toolbars are shown, the slide show is stopped and an automatic hide is
            // scheduled 5 s later, replacing any earlier one.
            stopSlideLoop();
            application.setShowToolBar(true);
            mHandler.removeCallbacks(mToolBarDispear);
            mHandler.postDelayed(mToolBarDispear,
                    5000L);
        }
    }

    @Override
    protected void doProjectorNotice(String ip, ProjectorListener.ProjectorNoticeCode eProjectorNoticeCode){
        // On success, message 0 goes to cusHand. A one-off executor then polls every 100 ms until
        // Connection_Moderator_Flag clears, and chooses the moderator display or the viewer status
        // check.
        if (eProjectorNoticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_SUCCEED) {
            cusHand.sendEmptyMessage(0);
            final DeviceInfo devInfo = mPjApplication.getCurConnectDevice();
            if(devInfo != null && !devInfo.getIp().equals("---.---.---.---")) {
                ExecutorService exec = Executors.newSingleThreadExecutor();
                exec.submit(() -> {
                    do {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ie) {
                            // An interrupt while waiting closes the activity instead of choosing a
                            // role.
                            finish();
                            return;
                        }
                    } while (PresentationManager.Connection_Moderator_Flag);

                    if (PresentationManager.getModerator_Flag()) {//モデレータユーザーとして入る
                        cusHand.sendEmptyMessage(14);//モデレータユーザーとして表示
                    } else {//ビューワユーザーとして入る
                        checkChangeStatus_Custom();
                    }
                });
                // shutdown lets the submitted wait finish and accepts no further tasks.
                exec.shutdown();
            }
        } else if(eProjectorNoticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS) {
            // Each failure code refreshes the device list for this IP and sends its own message
            // number to cusHand.
            mPjApplication.refreshDeviceList(ip, 1);
            cusHand.sendEmptyMessage(2);
        } else if(eProjectorNoticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_CLOSED) {
            mPjApplication.refreshDeviceList(ip, 1);
            cusHand.sendEmptyMessage(0);
        } else if(eProjectorNoticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT) {
            mPjApplication.refreshDeviceList(ip, 0);
            // Clearing the current device also makes the polling check in onCreate fail, so the
            // timeout is reported once.
            mPjApplication.setCurConnectDevice(null);// 現在接続のデバイス情報をクリアする
            cusHand.sendEmptyMessage(3);
        }
    }

    /**
     * One listener serves all five buttons and chooses its action by the clicked view's id.
     */
    private class BtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.complete) {
                finish();
            } else if (v.getId() == R.id.setting_btn) {
                // Settings and remote control both need a connected device; the error text depends
                // on whether a device has been checked.
                if (mPjApplication.getCurConnectDevice() == null) {
                    String errMsg;
                    if (mPjApplication.hasCheckedDevice()) {
                        errMsg = mPjApplication.getResources().getString(R.string.no_connected_device);
                    } else {
                        errMsg = mPjApplication.getResources().getString(R.string.no_select_device);
                    }
                    createDialog("", errMsg);
                } else {
                    Intent intent = new Intent(ContentsImageViewActivity.this,
                            ContentsCommonViewSettingActivity.class);
                    intent.putExtra("full_screen", true);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.remote_control_btn) {
                if( mPjApplication.getCurConnectDevice() == null ) {
                    String errMsg;
                    if( mPjApplication.hasCheckedDevice() ) {
                        errMsg = mPjApplication.getResources().getString(R.string.no_connected_device);
                    } else {
                        errMsg = mPjApplication.getResources().getString(R.string.no_select_device);
                    }
                    createDialog("", errMsg);
                } else {
                    // As moderator, only a dialog is shown; its button calls SetDisplaySize(false)
                    // and no authorisation screen opens.
                    if( PresentationManager.getModerator_Flag() ) {
                        PJApplication.CustomDialog(ContentsImageViewActivity.this, "",
                                getResources().getString(R.string.moderator_stopping),
                                (dialog, which) -> {
                                    SetDisplaySize(false);});
                        return;
                    }

                    // ファントム操作権限チェック
                    startAuthView(ContentsImageViewActivity.this, mPjApplication.getCurConnectDevice(), 2, 0, true);
                }
            } else if (v.getId() == R.id.paint_single) {
                // Without a selected view, the gallery's stored image view is captured and then
                // cleared; otherwise, or if that gives no bitmap, the selected view is captured.
                // The bitmap goes to the draw screen through the application's draw cache, in
                // single-pen mode.
                Bitmap bitmap = null;
                if (gallery.getSelectedView() == null) {
                    bitmap = Utility.loadBitmapFromView(gallery.getImageView());
                    gallery.setImageView(null);
                }

                if (bitmap == null) {
                    bitmap = Utility.loadBitmapFromView(gallery.getSelectedView());
                }

                if (bitmap == null) {
                    String errMsg = mPjApplication.getResources().getString(R.string.no_imagetodraw);
                    createDialog("", errMsg);
                    return;
                } else {
                    application.setDrawCache(bitmap);
                    Intent intent = new Intent(ContentsImageViewActivity.this, ContentsCommonViewDrawActivity.class);
                    intent.putExtra("title", page);
                    intent.putExtra("one_pen_model", true);
                    startActivity(intent);
                }
            }else if (v.getId() == R.id.paint) {
                // Same capture order as the single-pen button, but the draw screen opens with
                // one_pen_model false.
                Bitmap bitmap = null;
                if (gallery.getSelectedView() == null) {
                    bitmap = Utility.loadBitmapFromView(gallery.getImageView());
                    gallery.setImageView(null);
                }

                if (bitmap == null) {
                    bitmap = Utility.loadBitmapFromView(gallery.getSelectedView());
                }

                if (bitmap == null) {
                    String errMsg = mPjApplication.getResources().getString(R.string.no_imagetodraw);
                    createDialog("", errMsg);
                    return;
                } else {
                    application.setDrawCache(bitmap);
                    Intent intent = new Intent(ContentsImageViewActivity.this, ContentsCommonViewDrawActivity.class);
                    intent.putExtra("title", page);
                    intent.putExtra("one_pen_model", false);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Wires the five buttons to one shared BtnOnClickListener.
     */
    private void blindListener() {
        BtnOnClickListener btnListener = new BtnOnClickListener();
        backBtn.setOnClickListener(btnListener);
        displayBtn.setOnClickListener(btnListener);
        remoteBtn.setOnClickListener(btnListener);
        paintBtn.setOnClickListener(btnListener);
        singlePaintBtn.setOnClickListener(btnListener);
    }

    /**
     * image adapter
     */
    private void setAdapter() {
        // With no images, neither the adapter nor the selection listener is set, so the gallery
        // stays empty and the page label empty.
        if (imageUrls != null && imageUrls.size() > 0) {

            display = getWindowManager().getDefaultDisplay();
            display.getSize(size);

            galleryAdapter = new ImageGalleryAdapter(this, imageUrls, size.x,
                    size.y);

            gallery.setAdapter(galleryAdapter);

            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // when select image,
                    imgPosition = position;// current page;
                    // Each selection reposts the load check 500 ms later, so fast swipes trigger
                    // one cleanup and load once the gallery rests.
                    mAsyncHand.removeCallbacks(whetherStopRun);
                    mAsyncHand.postDelayed(whetherStopRun, 500L);
                    application.setPageNumber(position);
                    page = (position + 1) + "/" + imageUrls.size();
                    pageNumBtn.setText(page);
                    // Restarting the timer gives each newly shown page the full slide delay.
                    stopSlideLoop();
                    startSlideLoop();

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    /**
     * Moves to the next page, or wraps to 0 at the last: with 3 images on stored page 2, 3 > 3 is
     * false and index stays 0.
     */
    private void imageSlide() {
        int index = 0;
        if (application != null) {
            if (imageUrls.size() > application.getPageNumber() + 1) {
                index = application
                        .getPageNumber() + 1;
            }
            gallery.setSelection(index);
        }
    }

    /**
     * 画像のコールバックをクリアする
     */
    private void clearImageBtnCallBack() {
        // Detaches the drawable callbacks of the back, settings and remote buttons.
        if (backBtn.getDrawable() != null) {
            backBtn.getDrawable().setCallback(null);
        }
        if (displayBtn.getDrawable() != null) {
            displayBtn.getDrawable().setCallback(null);
        }
        if (remoteBtn.getDrawable() != null) {
            remoteBtn.getDrawable().setCallback(null);
        }
    }

    /**
     * init headbar and Bottom Bar
     */
    private void initHeadAndBottonToolBar() {
        if (application == null) {
            return;
        }
        // Shows or hides both bars to match the application flag, then schedules the automatic
        // hide 5 s later.
        if (!application.isShowToolBar()) {
            if (headBar != null) {
                headBar.setVisibility(View.GONE);
            }
            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.GONE);
            }
        } else {
            if (headBar != null) {
                headBar.setVisibility(View.VISIBLE);
            }
            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.VISIBLE);
            }
        }
        mHandler.removeCallbacks(mToolBarDispear);
        mHandler.postDelayed(mToolBarDispear,
                5000L);
    }

    private void creatAsyncHandler() {
        // Each handler is created only once; mAsyncHand uses the application's shared thread, and
        // the wait handler gets a new HandlerThread.
        if (mAsyncHand == null) {
            mAsyncHand = new Handler(PJApplication.getMyHandlerThread()
                    .getLooper());
        }
        if (mAsyncHandWait == null) {
            HandlerThread thread = new HandlerThread("AsyncThreadWait");
            thread.start();
            mAsyncHandWait = new Handler(thread.getLooper());
        }
    }

    private void getInfoFromDB() {
        // init inner file path
        String folderName = getIntent().getStringExtra("folderName");
        // A missing or empty folder name leaves imageUrls unset, so nothing is shown.
        if (folderName != null && !folderName.equals("")) {
            String filePath = folderPath + folderName + File.separator;
            imageUrls = mImgTableMgr.getSelectPictureByFolder(filePath);
        }
    }

    /**
     * スライドショーイメージの設定
     */
    private void setSlideLoop() {
        // Reads interval, on/off and repeat from the shared configuration; startSlideLoop reads
        // these fields.
        PJConfiguration config = PJConfiguration.getInstance();
        delayTime = config.getPPTInterval();
        startSlide = config.isUsingPPT();
        isRepeat = config.isRepeatPPT();
    }

    private void stopSlideLoop() {

        // Removes only the pending timer on mAsyncHand; a doImageSlide already handed to mHandler
        // is stopped by slideShowSwitch instead.
        mAsyncHand.removeCallbacks(timeDelayLoop);
    }

    private void startSlideLoop() {
        if (startSlide) {
            // The timer runs only while the head bar is hidden, so the show waits while the
            // toolbars are visible; an interval of 3 posts after 3000 ms.
            if (headBar != null && headBar.getVisibility() == View.GONE) {
                mAsyncHand.removeCallbacks(timeDelayLoop);
                mAsyncHand.postDelayed(timeDelayLoop, delayTime * 1000);
            }
        }
    }

    /**
     * A static nested task that gets the path, page, sample size, handler and list through its
     * constructor; from the activity it uses only the static error counter and message codes.
     */
    static class LoadImageTask extends CustomQueueableTask {

        private final String myUrl;
        private int sampleSize;
        private final int posision;
        private final Handler mHandler;
        private final PJApplication mPjApplication;
        private final List<ImgInfo> imageUrls;
        private final int imgPosition;

        LoadImageTask(String myUrl, int position,
                      PJApplication application, int sampleSize,
                      Handler handler, List<ImgInfo> imageUrls, int imgPosition) {
            this.myUrl = myUrl;
            this.posision = position;
            this.mPjApplication = application;
            this.sampleSize = sampleSize;
            this.mHandler = handler;
            this.imageUrls = imageUrls;
            this.imgPosition = imgPosition;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Screen capture is turned off during decoding and turned back on in the finally
            // block, even if decoding throws.
            mPjApplication.setCapture(false);

            try {
            // Pages already cached under their index string are not decoded again.
            if (!mPjApplication.isExistInCache(String.valueOf(posision))) {
                Bitmap drawable;
                drawable = Utility.getBitmapThumbnailByPath(myUrl, sampleSize);
                // Each failed decode raises the shared counter, notifies IMAGE_ERROR and retries
                // with a sample size 2 larger, e.g. 2, 4, 6; at the third failure the task returns
                // without caching.
                while (drawable == null) {
                    Image_Error_Count += 1;
                    Message msg = new Message();
                    msg.what = IMAGE_ERROR;
                    mHandler.sendMessage(msg);
                    if (Image_Error_Count >= 3) {
                        return null;
                    }
                    drawable = Utility.getBitmapThumbnailByPath(myUrl, sampleSize += 2);
                }
                // A successful decode resets the shared counter, so only consecutive failures lead
                // to closing.
                Image_Error_Count = 0;

                // Compares pixel areas against the navigation bar frame. With Frame 1,000,000 and
                // a 5,000,000-pixel bitmap, 4,000,000 < 5,000,000, so the bitmap is decoded again
                // at double the sample size, e.g. 4 to 8. A 400,000-pixel bitmap gives 1,000,000
                // >= 800,000, so it is decoded again at full size.
                long Frame = MainViewGroupActivity.NavBar_Width
                        * MainViewGroupActivity.NavBar_Height;
                long Icon = drawable.getWidth() * drawable.getHeight();

                if (Frame * 4 < Icon) {
                    drawable.recycle();
                    drawable = Utility.getBitmapThumbnailByPath(myUrl, sampleSize *= 2);
                } else if (Frame >= Icon * 2) {
                    drawable = Utility.getBitmapThumbnailByPath(myUrl, 1);
                }

                // Cached under the page index string, the same key that READ_PICTURE and this task
                // check.
                mPjApplication.addImgCache(String.valueOf(posision), drawable);

                String nowUrl = imageUrls.get(imgPosition).getFolderName() +
                        imageUrls.get(imgPosition).getImgName();

                // REFRESH is sent only when the decoded path matches the path of the entry at
                // imgPosition.
                if (myUrl.equals(nowUrl)) {
                    Message msgObj = new Message();
                    msgObj.what = REFRESH;
                    mHandler.sendMessage(msgObj);

                }
            }
        } catch (Exception ex) {
            Log.e("-->(v41)","LoadImageTask : doInBackground Ex -> " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            mPjApplication.setCapture(true);
        }
            return null;
        }
    }

    /**
     * Shows a one-button message dialog that cannot be dismissed by touching outside it; the title
     * is set only when not empty, and OK has no listener.
     */
    private void createDialog(String title, String message) {
        AlertDialogManager.MessageDialogArgs args = new AlertDialogManager.MessageDialogArgs();
        if ( !StringUtility.isEmpty(title) ) {
            args.setTitle(title);
        }
        args.setMessage(message);
        args.setCanceledOnTouchOutside(false);
        args.setPositiveListener(null);
        args.setPositiveText(R.string.dailog_ok_btn);
        AlertDialogManager.showOneButtonMessageDialog(ContentsImageViewActivity.this, args);
    }
}
