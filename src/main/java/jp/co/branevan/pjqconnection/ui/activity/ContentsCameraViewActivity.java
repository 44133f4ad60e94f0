/*
 * Shows the photo at CameraActivity.cameraUri full screen in an ImageGallery, lets the user
 * pinch-zoom it, and drives projection to the connected projector through methods inherited from
 * LiveViewerCustomActivity. onCreate binds the views and starts a 5 s poll for a LAN session drop.
 * The first onResume decodes the bitmap, builds the adapter and runs the projector status checks;
 * later resumes only restart the display or refresh. The static CameraActivity.back_flag and
 * Camera_flag are shared with CameraActivity: each exit path sets one of them to record how this
 * screen closed. A background thread and AsyncTasks feed image cache work back to the main thread
 * through mHandler messages 0 and 1.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.talvilor.lib.ui.widget.ImageGallery;
import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.string.StringUtility;
import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.ui.adapter.ImageCameraAdapter;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdk.Configurer;
import jp.co.branevan.projector.sdk.FrameBuffer;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;

public class ContentsCameraViewActivity extends LiveViewerCustomActivity implements View.OnTouchListener, ImageGallery.onShowToolBarListener {
    private Display display;
    private ImageGallery gallery;
    private ImageButton mComplete;
    private ImageButton mTakePhoto;
    private ImageButton mDisplaySetting;
    private ImageButton mRemote;
    private ImageButton singlePaintBtn;
    private ImageButton paintBtn;
    private RelativeLayout headBar = null;
    private LinearLayout bottomMenu = null;
    /**
     * Set true by initialize and cleared after the first onResume setup, so the bitmap is decoded
     * and the projection checks run once per instance.
     */
    private boolean isFirstStart;                //First into the picture,whether it has started
    private PJApplication application;
    /**
     * Finger spacing in px when the second pointer went down; onTouch moves it forward only when a
     * zoom step is applied.
     */
    private float beforeLenght = 0.0f;  //Picture amplification of last distance
    private float afterLenght = 0.0f;   //Picture amplification of new distance
    private boolean isScale = false;
    /**
     * Kept across gestures; nothing in this class puts it back to 1.0.
     */
    private float currentScale = 1.0f;// Current zoom scale of the selected picture
    private int imgPosition = 0;
    /**
     * Sample size handed to LoadImageTask for thumbnail decoding; chosen once in onCreate from the
     * screen size.
     */
    private int sampleSize;
    private ImageCameraAdapter galleryAdapter = null;
    /**
     * Filled by the worker thread in GalleryWhetherStop and drained on the main thread by
     * gallery_call case 1.
     */
    private List<String> needDownloadUrl = new ArrayList<String>();
    /**
     * Read by GalleryWhetherStop; it must be non-null and cover imgPosition there, otherwise the
     * worker's exception is caught and printed and no load is queued.
     */
    public List<ImgInfo> imageUrls;                                       //Gallery resources
    private Handler mToolBarHandler;
    /**
     * Bound to the looper of the application's shared handler thread; created once in initialize.
     */
    private Handler mAsyncHand;
    /**
     * Runs the LAN disconnect poll; shut down and dropped in onDestroy.
     */
    private ScheduledExecutorService service;
    public final static String KEY_CAMERA_FINISH = "CameraFinsih";
    /**
     * Full photo decoded from CameraActivity.cameraUri; shared with the adapter and the draw
     * cache, and recycled in onDestroy.
     */
    private Bitmap bMap = null;
    /**
     * Reused by every getSize call; onTouch reads it for both the scale ratio and the zoomed
     * layout size.
     */
    private Point size = new Point();

    //=========================Life cycle===================================================================

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no connected device, or when CameraActivity already flagged a back exit, the screen
        // closes at once and consumes the flag so the next visit starts normally.
        if (mPjApplication.getCurConnectDevice() == null || CameraActivity.back_flag) {
            CameraActivity.back_flag = false;
            this.finish();
        } else {
            mPjApplication.isRunInThread = true;
            // Must run before the view lookups and bindEvents: it sets the content view and binds
            // the button fields they use.
            initialize();
            gallery = (ImageGallery) findViewById(R.id.cameraData);
            gallery.setVerticalFadingEdgeEnabled(false);
            gallery.setHorizontalFadingEdgeEnabled(false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //screen always light

            display = getWindowManager().getDefaultDisplay();
            display.getSize(size);
            int showScreenWidth = size.x;
            int showScreenHeight = size.y;
            SetDisplaySize(true);
            gallery.setScreen(showScreenWidth, showScreenHeight);
            FrameBuffer frameb = FrameBuffer.getFrameBuffer();
            // Either screen side above the framebuffer constant gives sample size 1, otherwise 2.
            if (showScreenWidth > frameb.PW_FRAMEBUFFER_MAX_WIDTH || showScreenHeight > frameb.PW_FRAMEBUFFER_MAX_WIDTH) {
                sampleSize = 1;
            } else {
                sampleSize = 2;
            }
            gallery.setShowToolBarInterface(this);
            // Created on the main thread and needed before initHeadAndBottonToolBar, which
            // schedules the auto-hide on it.
            mToolBarHandler = new Handler();
            bindEvents();
            initHeadAndBottonToolBar();
            mPjApplication.SetProjection_Flag(true);
            // Polling is set up only when the device IP differs from the dashed string. The
            // disconnect flag is reset to 0 first so a value left from an earlier session does not
            // raise a timeout on the first tick.
            if (!mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---")) {
                final Configurer currentConfigurer = Configurer.getConfigurer();
                currentConfigurer.setSetLANSessionDisconnect(0);
                service = Executors.newSingleThreadScheduledExecutor();
                // After 5 s and then every 5 s, on the executor's thread, a flag value of 1 is
                // reported as CONNECTION_TIMEOUT; that branch clears the current device, so later
                // ticks skip it because the device is null.
                service.scheduleWithFixedDelay(() -> {
                    if (currentConfigurer.getGetLANSessionDisconnect() == 1 && mPjApplication.getCurConnectDevice() != null) {
                        doProjectorNotice(mPjApplication.getCurConnectDevice().getIp(), ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT);
                    }
                }, 5000, 5000, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the display size after the change and pushes it to the gallery and the adapter.
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int showScreenWidth = size.x;
        int showScreenHeight = size.y;
        SetDisplaySize(true);
        gallery.setScreen(showScreenWidth, showScreenHeight);
        if (galleryAdapter != null) {
            galleryAdapter.setLayoutParam(showScreenWidth, showScreenHeight);
            galleryAdapter.notifyDataSetChanged();
        }

        // Repeats the adapter refresh half a second later on the main thread.
        mToolBarHandler.postDelayed(() -> {
            if (galleryAdapter != null) {
                galleryAdapter.notifyDataSetChanged();
            }
        }, 500);
    }

    protected void onResume() {
        super.onResume();
        // Cleared on every resume because onStop sets it whenever this screen stops for another
        // activity, such as settings or drawing.
        CameraActivity.back_flag = false;
        try {
            SetDisplaySize(false);
            mPjApplication.setCapture(true);
            if (Utility.isCamaraStart()) {
                Utility.setCamaraStart(false);
            }

            // First resume only: fills the application's display metrics, decodes the photo into
            // the adapter, then runs the projector status checks.
            if (isFirstStart) {
                getWindowManager().getDefaultDisplay().getMetrics(application.getDisplayMetrics());
                setAdapter();
                isFirstStart = false;
                initProjection();
            }
            // When returning from background, the screen is finished in moderator mode; the
            // remaining lines still run, and the inherited refresh restarts. A normal resume
            // restarts the display.
            if (mPjApplication.isRunInBackground()) {    // Return background running
                if (PresentationManager.getModerator_Flag()) {
                    this.finish();
                }

                mPjApplication.setRunInBackground(false);
                cusStartRefresh();
            } else {
                startProjection();
            }
            // Forcing the flag to false makes the toggle take its show branch, so the toolbar
            // appears and the 5 s hide timer restarts.
            application.setShowToolBar(false);
            disappearOrShowToolBar();
            // A moderator session without projection authority marks a back exit, shows a toast
            // and closes.
            if (PresentationManager.getModerator_Flag() && !PresentationManager.getProjection_Authority_Flag()) {
                CameraActivity.back_flag = true;
                PJApplication.CustomToastShow(ContentsCameraViewActivity.this, getString(R.string.projection_authority_error), false);
                this.finish();
            }
        } catch (Exception e) {
            // Any exception during resume closes the screen.
            this.finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Marks a back exit and consumes the key, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CameraActivity.back_flag = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // Unless takePhoto set Camera_flag, stopping counts as a back exit. Camera_flag is
        // consumed on each stop; for example after takePhoto, back_flag stays as it was and
        // Camera_flag returns to false.
        if (!CameraActivity.Camera_flag) {
            CameraActivity.back_flag = true;
        }
        CameraActivity.Camera_flag = false;
        super.onStop();
    }

    protected void onDestroy() {
        // Polling stops first so no timeout notice arrives during teardown. The whole cleanup sits
        // in one try, so a failure is logged and super.onDestroy still runs.
        try {
            // Cancel scheduled tasks
            if (service != null) {
                service.shutdown();
                service = null;
            }
            mPjApplication.setCapture(false);
            // The display is ended here only outside moderator mode.
            if (!PresentationManager.getModerator_Flag()) {
                endDisplay();
            }
            clearMyListener();
            clearMyImage();
            cleanDisplayTask();
            // Drops pending stop checks and toolbar hides so they cannot run against released
            // views.
            mHandler.removeCallbacks(whetherStopRun);
            mToolBarHandler.removeCallbacks(mToolBarDispear);
            application.clearImgCache();
            gallery.destroyDrawingCache();
            gallery.setShowToolBarInterface(null);
            gallery.setAdapter(null);
            mPjApplication.SetProjection_Flag(false);
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Log.e("-->(v42)", "CameraView -> onDestroy: Exception: " + e.getMessage());
        }
        super.onDestroy();
    }

    //===================================================================================================


    //===================================Gesture motion control==================================================

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // Masking strips the pointer index bits so multi-touch actions match the cases.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:  //Multipoint touch
                beforeLenght = spacing(event);
                // Zoom is armed only when the two pointers start more than 5 px apart.
                if (beforeLenght > 5f) {
                    isScale = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:   //Multi touch release
                // Lifting a finger disarms zoom, so later moves are ignored until another pointer
                // goes down.
                v.performClick();
                isScale = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                // Moves without an armed zoom return false.
                if (!isScale) {
                    break;
                }
                afterLenght = spacing(event);
                // Readings under 5 px are ignored and leave beforeLenght unchanged.
                if (afterLenght < 5f) {
                    break;
                }
                float gapLenght = afterLenght - beforeLenght;
                if (gapLenght == 0) {
                    break;
                }
                // Divides by the screen height. On an 854 px high screen a gap of 85.4 px gives
                // scale 0.1, so currentScale goes from 1.0 to 1.1.
                float scale = gapLenght / size.y;// Proportion of the touch distance moved to the screen height
                // Scale changes only when the fingers moved more than 5 px since the last applied
                // step. beforeLenght advances only here, so smaller moves add up until they cross
                // 5 px. A step that would take the scale to zero or below is not applied.
                if (Math.abs(gapLenght) > 5f && currentScale + scale > 0) {
                    // Animates from the old to the new scale around the view centre for 100 ms;
                    // fillAfter keeps the last frame.
                    Animation animation = new ScaleAnimation(currentScale, currentScale + scale, currentScale, currentScale + scale, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    animation.setFillEnabled(true);
                    currentScale = currentScale + scale;
                    // Size comes from the screen size. On a 480x854 screen, currentScale 1.1 gives
                    // 528x939 after int truncation. currentScale has no upper bound in this method.
                    gallery.getSelectedView().setLayoutParams(new LinearLayout.LayoutParams((int) (size.x * currentScale), (int) (size.y * currentScale)));
                    beforeLenght = afterLenght;
                }
                // Any move that reaches here while zooming is reported as handled, even when the
                // step was too small to apply.
                handled = true;
                break;
            }
        }
        return handled;
    }
    //============================================================================================================

    //=======================================Private tool method=======================================================

    private float spacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50. The
        // caller must have two pointers down; onTouch calls it only on POINTER_DOWN or while
        // isScale is set.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void setAdapter() {
        try {
            // On IOException a dialog shows the message and no adapter is set, so galleryAdapter
            // stays null.
            bMap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), CameraActivity.cameraUri);
        } catch (IOException e) {
            e.printStackTrace();
            createDialog("", e.getMessage(), null);
            return;
        }
        if (bMap != null) {
            // Re-reads the size so the adapter is built with the current display dimensions.
            display = getWindowManager().getDefaultDisplay();
            display.getSize(size);
            galleryAdapter = new ImageCameraAdapter(ContentsCameraViewActivity.this, bMap, size.x, size.y);
            gallery.setAdapter(galleryAdapter);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            // A null bitmap leaves the gallery without an adapter and shows the no-image message.
            createDialog("", mPjApplication.getResources().getString(R.string.no_imagetodraw), null);
        }
    }

    private void bindEvents() {
        // One listener instance serves all six buttons and dispatches on the view id.
        BtnOnClickListener listener = new BtnOnClickListener();
        mComplete.setOnClickListener(listener);
        mTakePhoto.setOnClickListener(listener);
        mDisplaySetting.setOnClickListener(listener);
        mRemote.setOnClickListener(listener);
        paintBtn.setOnClickListener(listener);
        singlePaintBtn.setOnClickListener(listener);
    }

    private void clearMyImage() {
        if (bMap != null) {
            // After recycle the bitmap can no longer be drawn, including through the application's
            // draw cache.
            bMap.recycle();
        }
        mComplete.setBackground(null);
        mDisplaySetting.setImageDrawable(null);
        if (mDisplaySetting.getDrawable() != null) {
            mDisplaySetting.getDrawable().setCallback(null);
        }
        mRemote.setImageDrawable(null);
        if (mRemote.getDrawable() != null) {
            mRemote.getDrawable().setCallback(null);
        }
    }

    private void clearMyListener() {
        mComplete.setOnClickListener(null);
        mTakePhoto.setOnClickListener(null);
        mDisplaySetting.setOnClickListener(null);
        mRemote.setOnClickListener(null);
    }

    // Click the screen to cancel/display.
    public void disappearOrShowToolBar() {
        // Which branch runs depends on the application-wide toolbar flag. Hiding cancels the
        // pending auto-hide; showing restarts it at 5 s. Each branch also plays its own slide
        // animation.
        if (application == null) {
            return;
        }
        if (application.isShowToolBar()) {
            //Cancel
            if (headBar != null) {
                headBar.setVisibility(View.GONE);
                headBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.headbar_slide_up));
            }
            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.GONE);
                bottomMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_exit));
            }
            application.setShowToolBar(false);
            if (mToolBarHandler != null) {
                mToolBarHandler.removeCallbacks(mToolBarDispear);
            }
        } else {
            // Display
            if (headBar != null) {
                headBar.setVisibility(View.VISIBLE);
                headBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.headbar_slide_down));
            }
            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.VISIBLE);
                bottomMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_enter));
            }
            application.setShowToolBar(true);
            if (mToolBarHandler != null) {
                mToolBarHandler.removeCallbacks(mToolBarDispear);
                mToolBarHandler.postDelayed(mToolBarDispear, 5000); //don't hide immediately
            }
        }
    }

    private void creatAsyncHandler() {
        if (mAsyncHand == null) {
            // Created only once; later calls keep the existing handler.
            mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
        }
    }

    /**
     * Hides the toolbar after a period without operation
     */
    private Runnable mToolBarDispear = new Runnable() {

        @Override
        public void run() {
            if (gallery != null) {
                // Setting the flag to true first makes the toggle always take its hide branch,
                // whatever the current state.
                application.setShowToolBar(true);
                disappearOrShowToolBar();
            }
        }
    };

    /**
     * Initial head and bottom toolbar display and logic
     */
    private void initHeadAndBottonToolBar() {
        // Applies the current flag without animation, then schedules the hide in 5 s, which always
        // hides because of how mToolBarDispear sets the flag.
        if (application == null) {
            return;
        }
        if (!application.isShowToolBar()) {
            //cancel display
            if (headBar != null) {
                headBar.setVisibility(View.GONE);
            }
            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.GONE);
            }
        } else {
            //display
            if (headBar != null) {
                headBar.setVisibility(View.VISIBLE);
            }
            if (bottomMenu != null) {
                bottomMenu.setVisibility(View.VISIBLE);
            }
        }
        if (mToolBarHandler != null) {
            mToolBarHandler.removeCallbacks(mToolBarDispear);
            mToolBarHandler.postDelayed(mToolBarDispear, 5000); //don't cancel toolbar immediately.
        }
    }

    /**
     * Runs the stop check; onDestroy removes it from mHandler.
     */
    Runnable whetherStopRun = () -> GalleryWhetherStop();

    private void GalleryWhetherStop() {
        // On a new thread: clears the cache when the current image is missing from it, samples
        // imgPosition, waits 800 ms and, if the position has not changed, queues keys and sends
        // message 1. Keys are folder name plus image name. With 10 items at position 3, keys 3, 2
        // and 4 are queued; at position 0, keys 0 and 1; at position 9, keys 9 and 8.
        Runnable refreshRun = () -> {
            try {
                if (!application.isExistInCache(imageUrls.get(imgPosition).getFolderName() + imageUrls.get(imgPosition).getImgName())) {
                    //Clean up when there's no current images cache
                    gallery.setClearCahe(true);
                    application.clearImgCache();
                    gallery.setClearCahe(false);
                }
                int sendPositon = imgPosition;
                Thread.sleep(800);
                if (sendPositon == imgPosition) {
                    //Position unchanged: the gallery has stopped
                    needDownloadUrl.clear();//Clear the download queue
                    needDownloadUrl.add(imageUrls.get(imgPosition).getFolderName() + imageUrls.get(imgPosition).getImgName());
                    if (imgPosition != 0 && imageUrls.get(imgPosition - 1) != null) {//Determine the previous presence
                        needDownloadUrl.add(imageUrls.get(imgPosition - 1).getFolderName() + imageUrls.get(imgPosition - 1).getImgName());
                    }
                    if (imgPosition != imageUrls.size() - 1 && imageUrls.get(imgPosition + 1) != null) {//Determine has later
                        needDownloadUrl.add(imageUrls.get(imgPosition + 1).getFolderName() + imageUrls.get(imgPosition + 1).getImgName());
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        new Thread(refreshRun).start();
    }

    /**
     * Static so it holds no activity reference; the application, sample size and handler are
     * passed in.
     */
    static class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private PJApplication application;
        private int sampleSize;
        private Handler mHandler;

        private LoadImageTask(PJApplication application, int sampleSize, Handler mHandler) {

            this.application = application;
            this.sampleSize = sampleSize;
            this.mHandler = mHandler;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }


        @Override
        protected Bitmap doInBackground(String... params) {
            // Decodes the first path at the given sample size, stores the result in the
            // application cache under that path, and sends message 0 so the main thread refreshes
            // the adapter. The returned bitmap is passed to onPostExecute, which only calls super.
            Bitmap bitmap = null;
            try {
                String path = params[0];
                bitmap = Utility.getBitmapThumbnailByPath(path, sampleSize);
                application.addImgCache(path, bitmap);
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    /**
     * Handles what 0 by refreshing the adapter and what 1 by starting one LoadImageTask per queued
     * path, then clearing the queue. Other values only reach the forwarding call below. Exceptions
     * are printed, and true is returned so the message counts as handled.
     */
    private Handler.Callback gallery_call = msg -> {
        try {
            switch (msg.what) {
                case 0:
                    galleryAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    for (int i = 0; i < needDownloadUrl.size(); i++) {
                        LoadImageTask task = new LoadImageTask(application, sampleSize, this.mHandler);
                        // execute queues each task on AsyncTask's default serial executor.
                        task.execute(needDownloadUrl.get(i));
                    }
                    needDownloadUrl.clear();
                    break;
                default:
                    break;
            }
            this.mHandler.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    };

    /**
     * Initialize Gallery Handler
     */
    private Handler mHandler = new Handler(gallery_call);

    private void initProjection() {
        // Returns without displaying when there is no device or its IP is the dashed string.
        DeviceInfo deviceInfo = mPjApplication.getCurConnectDevice();
        if ((null == deviceInfo) || deviceInfo.getIp().equals("---.---.---.---")) {
            return;
        }
        View decorView = getWindow().getDecorView();
        mPjApplication.setActivityView(decorView);
        Utility.getViewStatus(mPjApplication.getCurConnectDevice().getIp());
        // The checks run in order (slideshow, LAN mode, presenter), and each failing one shows a
        // dialog and returns. startDisplay then waits on that dialog's buttons, and runs here only
        // when all three checks pass.
        if (Utility.isPJSlideshow()) {//recommend to stop PJ slideshow
            createTwoButtonDialog("", getResources().getString(R.string.interrupt_slideshow), new ProjectorChangeStatusListener(0, true), new ProjectorChangeStatusListener(0, false));
            return;
        }
        if (!Utility.isLanMode()) {//recommend to switch to LAN mode from wireless networking mode
            createTwoButtonDialog("", getResources().getString(R.string.switch_to_lan), new ProjectorChangeStatusListener(1, true), new ProjectorChangeStatusListener(1, false));
            return;
        }
        if (Utility.isPresentMode()) {//recommend to stop PJ presenter
            createDialog("", getResources().getString(R.string.presenter_failed), new ProjectorChangeStatusListener(2, true));

            // Set as soon as the dialog appears, before the user presses OK.
            CameraActivity.back_flag = true;
            return;
        }
        startDisplay();
    }

    private void startProjection() {
        // Same device guard as initProjection but without the status checks; used on resumes after
        // the first.
        DeviceInfo deviceInfo = mPjApplication.getCurConnectDevice();
        if ((null == deviceInfo) || deviceInfo.getIp().equals("---.---.---.---")) {
            return;
        }
        View decorView = getWindow().getDecorView();
        mPjApplication.setActivityView(decorView);
        startDisplay();
    }

    private void initialize() {
        // Marks the first start so the next onResume runs the one-time setup.
        isFirstStart = true;
        // The layout must be set before any findViewById below.
        setContentView(R.layout.camera_projection);
        application = (PJApplication) getApplicationContext();
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        creatAsyncHandler();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        paintBtn = (ImageButton) findViewById(R.id.paint);
        paintBtn.setVisibility(View.VISIBLE);
        singlePaintBtn = (ImageButton) findViewById(R.id.paint_single);
        singlePaintBtn.setVisibility(View.VISIBLE);
        headBar = (RelativeLayout) findViewById(R.id.head);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        mComplete = (ImageButton) findViewById(R.id.complete);
        mTakePhoto = (ImageButton) findViewById(R.id.takePhoto);
        mDisplaySetting = (ImageButton) findViewById(R.id.setting_btn);
        mRemote = (ImageButton) findViewById(R.id.remote_control_btn);
        View decorView = getWindow().getDecorView();
        mPjApplication.setActivityView(decorView);
    }

    private void createDialog(String title, String msg, DialogInterface.OnClickListener oc) {
        AlertDialogManager.MessageDialogArgs msgDialogArgs = new AlertDialogManager.MessageDialogArgs();
        // The title is set only when non-empty. The dialog has one OK button with the given
        // listener (callers pass null) and ignores outside touches.
        if (!StringUtility.isEmpty(title)) {
            msgDialogArgs.setTitle(title);
        }
        msgDialogArgs.setMessage(msg);
        msgDialogArgs.setCanceledOnTouchOutside(false);
        msgDialogArgs.setPositiveListener(oc);
        msgDialogArgs.setPositiveText(R.string.dailog_ok_btn);
        AlertDialogManager.showOneButtonMessageDialog(this, msgDialogArgs);
    }

    @Override
    protected void doProjectorNotice(String ip, ProjectorListener.ProjectorNoticeCode code) {
        // On success, a refresh is posted. For a real device a one-shot executor then checks every
        // 100 ms until Connection_Moderator_Flag clears, and either ends projection (message 14)
        // in moderator mode or runs the inherited status check. An interrupt also sends 14.
        if (ProjectorListener.ProjectorNoticeCode.CONNECTION_SUCCEED == code) {
            cusHand.sendEmptyMessage(0);//refresh
            DeviceInfo deviceInfo = mPjApplication.getCurConnectDevice();
            if ((null == deviceInfo) || deviceInfo.getIp().equals("---.---.---.---")) {
                return;
            }
            // when connection is successful, then check moderator
            ExecutorService moderatorCheck = Executors.newSingleThreadExecutor();
            moderatorCheck.submit(() -> {
                while (true) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        cusHand.sendEmptyMessage(14);//end Projection
                        return;
                    }
                    if (!PresentationManager.Connection_Moderator_Flag) {
                        break;
                    }
                }
                if (PresentationManager.getModerator_Flag()) {
                    cusHand.sendEmptyMessage(14);//end Projection
                    return;
                }
                checkChangeStatus_Custom();
            });
            // shutdown lets the submitted task finish but refuses new ones, so the thread ends
            // after the wait loop.
            moderatorCheck.shutdown();
            return;
        }
        // Each remaining code updates the device list and posts its own cusHand message; codes not
        // listed here are ignored.
        if (ProjectorListener.ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS == code) {
            mPjApplication.refreshDeviceList(ip, 1);
            cusHand.sendEmptyMessage(2);//change connection Status
            return;
        }
        if (ProjectorListener.ProjectorNoticeCode.CONNECTION_CLOSED == code) {
            mPjApplication.refreshDeviceList(ip, 1);
            cusHand.sendEmptyMessage(0);//refresh
            return;
        }
        if (ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT == code) {
            mPjApplication.refreshDeviceList(ip, 0);
            // Clearing the device also stops the disconnect poll from reporting again.
            mPjApplication.setCurConnectDevice(null);
            cusHand.sendEmptyMessage(3);//change connection Status
            return;
        }
    }

    private class ProjectorChangeStatusListener implements DialogInterface.OnClickListener {
        /**
         * Type follows initProjection: 0 slideshow, 1 LAN mode, 2 presenter. isConfirm tells the
         * positive listener from the negative one.
         */
        private int type;

        private boolean isConfirm;

        private ProjectorChangeStatusListener(int type, boolean isConfirm) {
            this.isConfirm = isConfirm;
            this.type = type;
        }

        public void onClick(DialogInterface dialog, int which) {
            switch (type) {
                // Confirming type 0 falls into case 1: switch to LAN and start the display.
                // Cancelling closes the activity.
                case 0:
                    if (!isConfirm) {
                        dialog.dismiss();
                        finish();
                        break;
                    }
                case 1:
                    if (isConfirm) {
                        // Removing before posting keeps at most one switchLanRun pending.
                        mHandler.removeCallbacks(switchLanRun);
                        mHandler.post(switchLanRun);
                        dialog.dismiss();
                        // Clicks run on the main thread and the post only runs after this handler
                        // returns, so startDisplay runs before switchLanRun.
                        startDisplay();
                    } else {
                        // Type 0 cancel skips this flag, but onStop sets it anyway because
                        // Camera_flag is false.
                        CameraActivity.back_flag = true;
                        dialog.dismiss();
                        finish();
                    }
                    break;
                case 2:
                    dialog.dismiss();
                    finish();
                    break;
                default:
                    break;
            }

        }
    }

    //====================================self callback interface============================================

    /**
     * monitor the complete/change camera/setting/remote/paint/single paint button
     */
    private class BtnOnClickListener implements View.OnClickListener {
        /**
         * Ids are tested in turn and each match returns, so one button triggers one action.
         */
        public void onClick(View v) {
            if (v.getId() == R.id.complete) {//complete
                CameraActivity.back_flag = true;
                finish();
                return;
            }
            if (v.getId() == R.id.takePhoto) {//change camera
                // RESULT_OK goes back to the caller. Camera_flag stops onStop from marking a back
                // exit, except for a moderator without projection authority, which is marked as a
                // back exit.
                setResult(RESULT_OK);
                if (PresentationManager.getModerator_Flag() && !PresentationManager.getProjection_Authority_Flag()) {
                    CameraActivity.back_flag = true;
                } else {
                    CameraActivity.Camera_flag = true;
                }
                finish();
                return;
            }
            if (v.getId() == R.id.setting_btn) {// setting
                final Intent settingIntent = new Intent(ContentsCameraViewActivity.this, ContentsCommonViewSettingActivity.class);
                // Opens settings with the full_screen extra; onStop will set back_flag and
                // onResume clears it on return.
                settingIntent.putExtra("full_screen", true);
                startActivity(settingIntent);
                return;
            }
            if (v.getId() == R.id.remote_control_btn) {//remote
                // In moderator mode a dialog is shown whose button calls SetDisplaySize(false);
                // otherwise the auth view opens for the current device.
                if (PresentationManager.getModerator_Flag()) {
                    PJApplication.CustomDialog(ContentsCameraViewActivity.this, "", getResources().getString(R.string.moderator_stopping), (dialogInterface, i) -> SetDisplaySize(false));
                    return;
                }
                startAuthView(ContentsCameraViewActivity.this, mPjApplication.getCurConnectDevice(), 2, 0, true);
                return;
            }
            if (v.getId() == R.id.paint_single) {//single paint
                // Both paint buttons need the decoded photo. It is handed over through the
                // application's draw cache, not the intent, and one_pen_model tells the two modes
                // apart.
                if (bMap == null) {
                    String msg = mPjApplication.getResources().getString(R.string.no_imagetodraw);
                    createDialog("", msg, null);
                    return;
                }
                application.setDrawCache(bMap);
                Intent strokeIntent = new Intent(ContentsCameraViewActivity.this, ContentsCommonViewDrawActivity.class);
                strokeIntent.putExtra("title", getResources().getString(R.string.camera));
                strokeIntent.putExtra("one_pen_model", true);
                startActivity(strokeIntent);
                return;
            }
            if (v.getId() == R.id.paint) {//paint
                if (bMap == null) {
                    String msg = mPjApplication.getResources().getString(R.string.no_imagetodraw);
                    createDialog("", msg, null);
                    return;
                }
                application.setDrawCache(bMap);
                Intent strokeIntent = new Intent(ContentsCameraViewActivity.this, ContentsCommonViewDrawActivity.class);
                strokeIntent.putExtra("title", getResources().getString(R.string.camera));
                strokeIntent.putExtra("one_pen_model", false);
                startActivity(strokeIntent);
            }
        }
    }
    //===========================================================================================================
}
