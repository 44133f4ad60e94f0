/*
 * Hosts a full-screen paint screen over a cached bitmap while a projector connection is active.
 * onCreate builds the views, reads the paint settings, sizes a tool bar with five slots per screen
 * width and, for a networked device, polls the LAN session every five seconds. Tool bar clicks
 * open a SelectDialog grid backed by DrawTools lists that New_allToolsList keeps by tool type.
 * Picking an item writes PaintSettingInfo and PJConfiguration and swaps the button icon. Undo,
 * redo, clearing and saving act on the PopPaintView, and save and open are posted to a main-thread
 * handler. onTouch records the tapped column before each click so the dialog can be placed beside
 * its button.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.string.StringUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.DrawTool;
import jp.co.branevan.pjqconnection.model.DrawTools;
import jp.co.branevan.pjqconnection.model.PaintSettingInfo;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.adapter.DrawCanvasAdapter;
import jp.co.branevan.pjqconnection.ui.widget.OnToolSelectListener;
import jp.co.branevan.pjqconnection.ui.widget.PopPaintView;
import jp.co.branevan.pjqconnection.ui.widget.ScrollGridView;
import jp.co.branevan.pjqconnection.ui.widget.ToolBarScrollView;
import jp.co.branevan.projector.sdk.Configurer;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;

public class ContentsCommonViewDrawActivity extends LiveViewerCustomActivity
        implements ToolBarScrollView.OnToolBarScrollOver, OnToolSelectListener, View.OnTouchListener,
        PopPaintView.OnDrawEvent {
    /**
     * Grid column counts for SelectDialog: the colour picker lays its nine swatches out three
     * across, and every other tool uses one column.
     */
    private final int COLUME_NORMAL = 1;
    private final int COLUME_COLOR_CHOICE = 3;
    /**
     * Tool type codes; from TOOL_ERASER_TYPE up they also index DRAWABLE_NAME, whose entry
     * prefixes each tool item name, so the order of the two must stay matched.
     */
    private final int TOOL_LAST_STEP = 0;
    private final int TOOL_NEXT_STEP = 1;
    private final int TOOL_ERASER_TYPE = 2;
    private final int TOOL_PEN_TYPE = 3;
    private final int TOOL_SHAPE_TYPE = 4;
    private final int TOOL_COLOR_TYPE = 5;
    private final int TOOL_SEGMENT_WIDTH = 6;
    private final String[] DRAWABLE_NAME = {"last_step", "next_step", "eraser", "pen", "segment", "color",
            "seg_width"};
    /**
     * Row height in pixels for the tool dialog; it sizes the grid as lineNum * 80 and shifts the
     * dialog up by half that height.
     */
    private final int itemHeight = 80;
    /**
     * Item lists per tool type, filled by createElement and read by the dialog adapter and by
     * DialogItemClick through curType.
     */
    private final SparseArray<DrawTools> New_allToolsList = new SparseArray<>();
    private TextView pageNum;
    private ImageButton backBtn;
    private ImageView leftBtn;
    private ImageView rightBtn;
    private ImageButton remoteBtn;
    private ImageButton saveBtn;
    private ImageButton fullScreanBtn;
    private PopPaintView popupView;
    private ToolBarScrollView mHorizontalScrollView;
    private PaintSettingInfo paintSetInfo;
    private SelectDialog selectDialog = null;
    private LinearLayout eraser_line;
    private LinearLayout pen_line;
    private LinearLayout shape_line;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;
    private Button zoomInBtn;
    private Handler asyncHand;

    private int itemWidth;
    private int screenHeight;
    private int ImageWidth;
    private int ImageHeight;
    private int ImageViewWidth;
    private int ImageViewHeight;
    private DrawCanvasAdapter mDrawCanvasAdapter;
    /**
     * True until the first pre-draw pass has measured popupView; getImageSize uses it to do its
     * measuring only once.
     */
    private boolean setInitalMatrix;
    private PJApplication mApp = null;
    /**
     * Seven tool bar buttons in btn1..btn7 order: undo, redo, eraser, pen, shape, colour, line
     * width.
     */
    private final ImageButton[] mToolButtons = new ImageButton[7];
    /**
     * Created on the main thread during construction, so runnables posted here touch views on the
     * UI thread.
     */
    private final Handler hand = new Handler();
    private PJConfiguration config = null;
    /**
     * Saves the drawing while a progress dialog shows; DailogOnClickListener posts it to hand for
     * the save item.
     */
    Runnable saveRun = new Runnable() {
        @Override
        public void run() {
            customShowProgressDialog();
            popupView.saveFile(ContentsCommonViewDrawActivity.this);
            customCloseDialog();
        }
    };
    /**
     * Wipes every stroke and redraws; runs after the user confirms the clear-all prompt.
     */
    Runnable clearTraceRun = new Runnable() {
        @Override
        public void run() {
            popupView.clearAll();
            popupView.invalidate();
        }
    };
    /**
     * The viewer opens only when the save succeeds. The authority must match the FileProvider
     * declared for this package. The grant flag lets the receiving app read the content URI. A
     * null resolve result is logged and no viewer is started.
     */
    Runnable openRun = new Runnable() {
        @Override
        public void run() {
            customShowProgressDialog();
            boolean isSucc = popupView.saveFile(ContentsCommonViewDrawActivity.this);
            customCloseDialog();
            if (isSucc) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider",
                        new File(popupView.getPicture_name()));
                intent.setDataAndType(uriForFile, "image/*");
                if (intent.resolveActivity(getPackageManager()) == null) {
                    PJApplication.AppLog(15, "intent.resolveActivity(getPackageManager()) == NULL", false);
                    return;
                }
                startActivity(intent);
            }
        }
    };
    /**
     * Re-enables the full-screen and restore buttons; FullScreen and ScreenZoomIn post it two
     * seconds after each toggle.
     */
    Runnable fullRun = new Runnable() {
        @Override
        public void run() {
            canFullScrean = true;
        }
    };
    /**
     * Tool type of the dialog last opened, so DialogItemClick knows which list and setting a pick
     * belongs to.
     */
    private int curType;
    /**
     * One-based tool bar column under the last touch release, computed in onTouch.
     */
    private int locate;
    private boolean canFullScrean;
    private ScheduledExecutorService service;

    /**
     * Setup order matters: initView must run before initData and initBtn, which use its views.
     * initBtn loads the paint settings before initToolsAdapter marks the selected items from them.
     * With no connected device the activity finishes before any view is bound, which onDestroy
     * detects through a null popupView.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hand_draw_summary);
        if (mPjApplication.getCurConnectDevice() == null) {
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPjApplication.isRunInThread = false;
        overridePendingTransition(R.anim.slide_up, R.anim.stay); //開啟畫面轉場動畫

        initView();
        initData();
        iniController();
        initBtn();

        boolean res = this.initToolsAdapter();
        if (!res) {
            finish();
        }

        this.blindListener();
        // Only a device whose address is not the dashed form gets LAN session polling; the flag is
        // reset to 0 first so an earlier disconnect is not reported at once.
        if (!mPjApplication.getCurConnectDevice().getIp()
                .equals("---.---.---.---")) {
            Configurer configurer = Configurer.getConfigurer();
            configurer.setSetLANSessionDisconnect(0);

            // Poll the LAN session state and report a timeout once it is disconnected
            service = Executors.newSingleThreadScheduledExecutor();
            // The first check runs after five seconds, then five seconds after each check ends; on
            // a disconnect it calls doProjectorNotice from the executor thread, not the UI thread.
            service.scheduleWithFixedDelay(() -> {
                if (configurer.getGetLANSessionDisconnect() == 1) {
                    DeviceInfo device = mPjApplication.getCurConnectDevice();
                    if (device != null && device.getIp() != null) {
                        doProjectorNotice(device.getIp(),
                                ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT);
                    }
                }
            }, 5 * 1000, 5 * 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * After rotation the view size, matrix and item widths are recomputed. The 200 ms delay gives
     * the tool bar time to lay out its new widths before it scrolls back to the same item index,
     * e.g. item 2 at 384 px wide scrolls to 768. An open tool dialog is dismissed because its
     * position came from the old size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SetDisplaySize(true);
        popupView.initMatrix();
        iniController();
        hand.postDelayed(() -> mHorizontalScrollView.scrollTo(
                mHorizontalScrollView.getScrollItemNum() * itemWidth, 0), 200);
        if (selectDialog != null) {
            selectDialog.dismiss();
        }
    }

    /**
     * After a return from background the refresh restarts; otherwise display restarts only when a
     * device is connected and its address is not the dashed form.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SetDisplaySize(false);
        mPjApplication.setCapture(true);
        if (mPjApplication.isRunInBackground()) {
            mPjApplication.setRunInBackground(false);
            cusStartRefresh();
        } else {
            if (mPjApplication.getCurConnectDevice() != null && !mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---"))
                startDisplay();
        }
    }

    @Override
    protected void onPause() {
        mApp.setCapture(true);
        super.onPause();
    }

    /**
     * The executor is stopped first so no poll fires on a torn-down activity. A null popupView
     * means onCreate finished before initView, so nothing else was bound.
     */
    @Override
    protected void onDestroy() {
        if (this.service != null) {
            this.service.shutdown();
            this.service = null;
        }
        if (popupView == null) {
            super.onDestroy();
            return;
        }
        clearMyListener();
        clearMyImage();
        mHorizontalScrollView.setToolBarScrollOver(null);
        popupView.clearAll();
        popupView.setDrawEvent(null);
        popupView = null;
        New_allToolsList.clear();
        super.onDestroy();
    }

    /**
     * Maps projector notices to cusHand message codes: succeed and closed send 0, exceeding the
     * connection limit sends 2, and timeout sends 3 after clearing the current device. Other codes
     * are ignored. The polling task calls this with CONNECTION_TIMEOUT from its executor thread.
     */
    @Override
    protected void doProjectorNotice(String ip, ProjectorListener.ProjectorNoticeCode code) {
        if (code == ProjectorListener.ProjectorNoticeCode.CONNECTION_SUCCEED) {
            cusHand.sendEmptyMessage(0);
            DeviceInfo curDevice = mPjApplication.getCurConnectDevice();
            if (curDevice != null && !curDevice.getIp().equals("---.---.---.---")) {
                startDisplay();
            }
        } else if (code == ProjectorListener.ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS) {
            mPjApplication.refreshDeviceList(ip, 1);
            cusHand.sendEmptyMessage(2);
        } else if (code == ProjectorListener.ProjectorNoticeCode.CONNECTION_CLOSED) {
            mPjApplication.refreshDeviceList(ip, 1);
            cusHand.sendEmptyMessage(0);
        } else if (code == ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT) {
            mPjApplication.refreshDeviceList(ip, 0);
            mPjApplication.setCurConnectDevice(null);
            cusHand.sendEmptyMessage(3);
        }
    }

    private void initView() {
        pageNum = (TextView) findViewById(R.id.page_num);
        remoteBtn = (ImageButton) findViewById(R.id.remote_control_btn);
        saveBtn = (ImageButton) findViewById(R.id.save_btn);
        fullScreanBtn = (ImageButton) findViewById(R.id.full_btn);
        backBtn = (ImageButton) findViewById(R.id.complete);
        leftBtn = (ImageView) findViewById(R.id.lefticon);
        rightBtn = (ImageView) findViewById(R.id.righticon);
        mToolButtons[0] = (ImageButton) findViewById(R.id.btn1);
        mToolButtons[1] = (ImageButton) findViewById(R.id.btn2);
        mToolButtons[2] = (ImageButton) findViewById(R.id.btn3);
        mToolButtons[3] = (ImageButton) findViewById(R.id.btn4);
        mToolButtons[4] = (ImageButton) findViewById(R.id.btn5);
        mToolButtons[5] = (ImageButton) findViewById(R.id.btn6);
        mToolButtons[6] = (ImageButton) findViewById(R.id.btn7);
        eraser_line = (LinearLayout) findViewById(R.id.eraser_line);
        pen_line = (LinearLayout) findViewById(R.id.pen_line);
        shape_line = (LinearLayout) findViewById(R.id.shape_line);

        popupView = (PopPaintView) findViewById(R.id.popup_view);
        popupView.setDrawEvent(this);
        mHorizontalScrollView = (ToolBarScrollView) findViewById(R.id.horizontalScrollView);
        topBar = (RelativeLayout) findViewById(R.id.topbar);
        bottomBar = (RelativeLayout) findViewById(R.id.bottombar);
        zoomInBtn = (Button) findViewById(R.id.zoomin_btn);
        zoomInBtn.setVisibility(View.GONE);

        // Handler on the shared application thread; fullRun is posted here, so canFullScrean is
        // written from that thread.
        asyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
    }

    /**
     * Loads the cached drawing into popupView and, when there is one, records its pixel size and
     * waits for the first measure to compute the fit. The title extra must be present, since
     * requireNonNull throws otherwise. A non-empty title is treated as a path and only its last
     * part is shown, so dir/page1.png displays as page1.png.
     */
    private void initData() {
        canFullScrean = true;

        config = PJConfiguration.getInstance();
        setInitalMatrix = true;
        mApp = (PJApplication) getApplication();
        Bitmap bitmap = mApp.getDrawCache();

        if (bitmap != null) {
            ImageWidth = bitmap.getWidth();
            ImageHeight = bitmap.getHeight();
            popupView.setBitmap(bitmap);
            getImageSize();
        } else {
            popupView.setBitmap(null);
        }

        paintSetInfo = PaintSettingInfo.getInstence();
        mHorizontalScrollView.setToolBarScrollOver(this);
        // The tool bar starts scrolled to the left, so only the right arrow shows until ScrollOver
        // reports otherwise.
        leftBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.VISIBLE);

        String title = this.getIntent().getStringExtra("title");
        if (!Objects.requireNonNull(title).equals("")) {
            File file = new File(title);
            title = file.getName();
        }

        PJApplication.AppLog(10, "initData: ペイント画面タイトル: " + title, false);
        pageNum.setText(title);
    }

    /**
     * Each tool button gets both the shared click listener and this activity as touch listener.
     * onTouch sees the release before the click is delivered, so locate is current when showDailog
     * places the dialog.
     */
    private void blindListener() {
        BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
        backBtn.setOnClickListener(btnOnClickListener);
        for (ImageButton btn : mToolButtons) {
            btn.setOnClickListener(btnOnClickListener);
        }

        for (ImageButton btn : mToolButtons) {
            btn.setOnTouchListener(this);
        }

        leftBtn.setOnClickListener(btnOnClickListener);
        rightBtn.setOnClickListener(btnOnClickListener);
        remoteBtn.setOnClickListener(btnOnClickListener);
        saveBtn.setOnClickListener(btnOnClickListener);
        fullScreanBtn.setOnClickListener(btnOnClickListener);
        zoomInBtn.setOnClickListener(btnOnClickListener);

        View content = this.getWindow().getDecorView();
        mPjApplication.setActivityView(content);
    }

    /**
     * Splits the screen width into five tool slots: a 1080 px width gives itemWidth 216, so the
     * undo button is 216 wide and every other button and indicator line is 215. The scroll view
     * gets the same width so its steps line up with the buttons.
     */
    private void iniController() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.setItemWidth(dm.widthPixels / 5);
        screenHeight = dm.heightPixels;

        mToolButtons[0].getLayoutParams().width = getItemWidth();
        for (int i = 1; i < mToolButtons.length; i++) {
            mToolButtons[i].getLayoutParams().width = getItemWidth() - 1;
        }
        eraser_line.getLayoutParams().width = getItemWidth() - 1;
        pen_line.getLayoutParams().width = getItemWidth() - 1;
        shape_line.getLayoutParams().width = getItemWidth() - 1;

        mHorizontalScrollView.setItemWidth(itemWidth);
    }

    /**
     * The one_pen_model extra chooses which PaintSettingInfo init runs before the icons are set.
     * The pen and shape lines show and the eraser line hides, the same state as picking the pen
     * tool.
     */
    private void initBtn() {
        Intent intent = this.getIntent();
        boolean isOnePanModel = intent.getBooleanExtra(
                "one_pen_model", false);
        if (isOnePanModel) {
            paintSetInfo.onePanModelInit();
        } else {
            paintSetInfo.readInit();
        }
        eraser_line.setVisibility(View.INVISIBLE);
        pen_line.setVisibility(View.VISIBLE);
        shape_line.setVisibility(View.VISIBLE);
        setPenTypeBtn();
        setShapeTypeBtn();
        setColorTypeBtn();
        setLineWidthBtn();
    }

    /**
     * Pen type 2 disables undo, redo and eraser, and any other type enables them. The icon is
     * looked up by name, e.g. type 1 loads pen1_selector; getIdentifier returns 0 when no such
     * drawable exists.
     */
    private void setPenTypeBtn() {
        if (paintSetInfo.getPanType() == 2) {
            mToolButtons[0].setEnabled(false);
            mToolButtons[1].setEnabled(false);
            mToolButtons[2].setEnabled(false);
        } else {
            mToolButtons[0].setEnabled(true);
            mToolButtons[1].setEnabled(true);
            mToolButtons[2].setEnabled(true);
        }

        int type = paintSetInfo.getPanType();
        String resName = "pen" + type + "_selector";
        int resType = this.getResources().getIdentifier(resName, "drawable",
                this.getPackageName());

        mToolButtons[3].setImageResource(resType);

    }

    /**
     * Pushes the shape setting into PJConfiguration, then shows shape<n>_selector on the shape
     * button. The colour and width setters below follow the same pattern on buttons 6 and 7.
     */
    private void setShapeTypeBtn() {
        config.setDrawShape(paintSetInfo.getShape());

        int type = paintSetInfo.getShape();
        String resName = "shape" + type + "_selector";
        int resType = this.getResources().getIdentifier(resName, "drawable",
                this.getPackageName());

        mToolButtons[4].setImageResource(resType);

    }

    private void setColorTypeBtn() {
        config.setDrawColor(paintSetInfo.getColor());

        int type = paintSetInfo.getColor();
        String resName = "color" + type + "_selector";
        int resType = this.getResources().getIdentifier(resName, "drawable",
                this.getPackageName());

        mToolButtons[5].setImageResource(resType);

    }

    private void setLineWidthBtn() {
        config
                .setDrawLineWidth(paintSetInfo.getWidth());

        int type = paintSetInfo.getWidth();
        String resName = "seg_width" + type + "_selector";
        int resType = this.getResources().getIdentifier(resName, "drawable",
                this.getPackageName());

        mToolButtons[6].setImageResource(resType);
    }

    /**
     * Mirror of blindListener; onDestroy runs it so the buttons drop their references to this
     * activity.
     */
    private void clearMyListener() {
        backBtn.setOnClickListener(null);
        for (ImageButton btn : mToolButtons) {
            btn.setOnClickListener(null);
        }

        for (ImageButton btn : mToolButtons) {
            btn.setOnTouchListener(null);
        }
        leftBtn.setOnClickListener(null);
        rightBtn.setOnClickListener(null);
        remoteBtn.setOnClickListener(null);
        saveBtn.setOnClickListener(null);
        fullScreanBtn.setOnClickListener(null);
        zoomInBtn.setOnClickListener(null);
    }

    /**
     * Called by the scroll view with the visibility values for the two arrows.
     */
    @Override
    public void ScrollOver(int left, int right) {
        leftBtn.setVisibility(left);
        rightBtn.setVisibility(right);
    }

    /**
     * Detaches each drawable's callback before clearing it, so no drawable keeps pointing at a
     * view of this activity.
     */
    private void clearMyImage() {
        if (leftBtn.getDrawable() != null) {
            leftBtn.getDrawable().setCallback(null);
        }
        leftBtn.setImageDrawable(null);

        if (rightBtn.getDrawable() != null) {
            rightBtn.getDrawable().setCallback(null);
        }
        rightBtn.setImageDrawable(null);

        if (remoteBtn.getDrawable() != null) {
            remoteBtn.getDrawable().setCallback(null);
        }
        remoteBtn.setImageDrawable(null);

        if (saveBtn.getDrawable() != null) {
            saveBtn.getDrawable().setCallback(null);
        }
        saveBtn.setImageDrawable(null);

        if (fullScreanBtn.getDrawable() != null) {
            fullScreanBtn.getDrawable().setCallback(null);
        }
        fullScreanBtn.setImageDrawable(null);

        for (ImageButton btn : mToolButtons) {
            if (btn.getDrawable() != null) {
                btn.getDrawable().setCallback(null);
            }
            btn.setImageDrawable(null);
        }
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    private void showToolView(int type) {
        if (type == TOOL_COLOR_TYPE) {
            this.showDailog(type, COLUME_COLOR_CHOICE);
        } else {
            this.showDailog(type, COLUME_NORMAL);
        }
    }

    /**
     * Only one dialog shows at a time: a second click returns while selectDialog is set, and
     * DailogOnDismissListener clears it. The layout params come from initDialogParam with the row
     * count for the type.
     */
    private void showDailog(int type, int columeNum) {
        if (selectDialog != null) {
            return;
        }

        selectDialog = new SelectDialog(this, R.style.dialog);
        selectDialog.setColumeNum(columeNum);
        selectDialog.setLineNum(getLineNumByType(type));
        selectDialog.setType(type);
        selectDialog.setListener(this);
        selectDialog.setOnDismissListener(new DailogOnDismissListener());
        Window selectDialogWindow = Objects.requireNonNull(selectDialog.getWindow());
        selectDialogWindow.setAttributes(initDialogParam(getLineNumByType(type)));
        selectDialog.setCanceledOnTouchOutside(true);
        selectDialog.show();

    }

    /**
     * Hides both bars and shows the restore button, then blocks further toggles for two seconds.
     * Removing the pending fullRun first keeps only the latest timer.
     */
    private void FullScreen() {

        canFullScrean = false;

        asyncHand.removeCallbacks(fullRun);
        asyncHand.postDelayed(fullRun, 2000);

        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        zoomInBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of FullScreen, with the same two-second lockout.
     */
    private void ScreenZoomIn() {

        canFullScrean = false;
        asyncHand.removeCallbacks(fullRun);
        asyncHand.postDelayed(fullRun, 2000);

        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        zoomInBtn.setVisibility(View.GONE);

    }

    /**
     * Moves the tool bar by one item width, clamped to 0..2 widths. With itemWidth 216, a next
     * from 400 clamps to 432 and a back from 100 clamps to 0. The new offset is then passed to
     * setButton.
     */
    private void scrollToNext(boolean isNext) {
        int scrollX = mHorizontalScrollView.getScrollX();
        if (isNext) {
            scrollX += itemWidth;
            if (scrollX > itemWidth * 2) {
                scrollX = itemWidth * 2;
            }
        } else {
            scrollX -= itemWidth;
            if (scrollX < 0) {
                scrollX = 0;
            }
        }

        mHorizontalScrollView.scrollTo(scrollX, 0);
        mHorizontalScrollView.setButton(scrollX);
    }

    /**
     * Builds each tool's item list with the count it shows (eraser 2, pen 3, shape 4, colour 9,
     * width 5) and marks the current setting as selected; the eraser starts at item 0. The adapter
     * starts on the eraser list and is re-pointed for each dialog in initToolGrid. A caught
     * IndexOutOfBoundsException returns false, and onCreate then finishes.
     */
    private boolean initToolsAdapter() {
        try {
            createElement(2, TOOL_ERASER_TYPE, 0);
            createElement(3, TOOL_PEN_TYPE, paintSetInfo.getPanType());
            createElement(4, TOOL_SHAPE_TYPE, paintSetInfo.getShape());
            createElement(9, TOOL_COLOR_TYPE, paintSetInfo.getColor());
            createElement(5, TOOL_SEGMENT_WIDTH, paintSetInfo.getWidth());
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
        mDrawCanvasAdapter = new DrawCanvasAdapter(New_allToolsList.get(TOOL_ERASER_TYPE).getDrawTools());
        return true;
    }

    /**
     * Names items by prefix and index, e.g. TOOL_PEN_TYPE with 3 items gives pen0, pen1 and pen2.
     * Only the item equal to seleItem is selected, and none is when seleItem is out of range. A
     * second call for the same type replaces the earlier list.
     */
    private void createElement(int numItem, int type, int seleItem) {
        DrawTools drawTool = new DrawTools();
        drawTool.setType(type);
        int icount = 0;

        ArrayList<DrawTool> listTool = new ArrayList<>();
        while (icount < numItem) {
            DrawTool tool = new DrawTool();
            tool.setName(DRAWABLE_NAME[type] + icount);
            tool.setSelected(icount == seleItem);
            listTool.add(tool);
            icount++;
        }
        drawTool.setDrawTools(listTool);
        New_allToolsList.put(type, drawTool);
    }

    /**
     * Places the dialog by its tool bar column and by height. With itemWidth 216 and a tap at rawX
     * 700, locate is 4, locx is 1 and x is 216. For y, with popupView's bottom at 1700, a 1920 px
     * screen and 3 rows: 1700 - 960 - 120 = 620.
     */
    private WindowManager.LayoutParams initDialogParam(int lineNum) {
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect frame = new Rect();
        popupView.getGlobalVisibleRect(frame);

        int locx = (locate - 3);
        int locy = dm.heightPixels / 2;
        wlp.x = itemWidth * locx;
        wlp.y = frame.bottom - locy - (lineNum * itemHeight / 2);
        return wlp;
    }

    /**
     * Stores the one-based column of the released touch: rawX 700 over 216 px items gives
     * ceil(3.24) = 4. Returning false lets the button still handle the click.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            locate = (int) Math.ceil(motionEvent.getRawX() / (float) itemWidth);
        }
        return false;
    }

    /**
     * Refreshes indicators and icons for a changed setting. Eraser value 1 first asks to confirm
     * clearing all. The eraser shows only the eraser line, pen and shape show the pen and shape
     * lines, and colour and width only swap their icon.
     */
    private void setItemBtnDrawable(int type, int value) {
        switch (type) {
            case TOOL_ERASER_TYPE:
                if (value == 1) {
                    createDialog("", this.getResources().getString(R.string.clear_all_stack));
                }
                eraser_line.setVisibility(View.VISIBLE);
                pen_line.setVisibility(View.INVISIBLE);
                shape_line.setVisibility(View.INVISIBLE);
                break;
            case TOOL_PEN_TYPE:
                eraser_line.setVisibility(View.INVISIBLE);
                pen_line.setVisibility(View.VISIBLE);
                shape_line.setVisibility(View.VISIBLE);
                setPenTypeBtn();
                break;
            case TOOL_SHAPE_TYPE:
                eraser_line.setVisibility(View.INVISIBLE);
                pen_line.setVisibility(View.VISIBLE);
                shape_line.setVisibility(View.VISIBLE);
                setShapeTypeBtn();
                break;
            case TOOL_COLOR_TYPE:
                setColorTypeBtn();
                break;
            case TOOL_SEGMENT_WIDTH:
                setLineWidthBtn();
                break;

        }
    }

    /**
     * Writes the pick into PaintSettingInfo, then updates the UI. Pen and shape turn the eraser
     * off, while colour and width leave the eraser state as it was.
     */
    public void setPaintInfoItem(int type, int value) {
        switch (type) {
            case TOOL_ERASER_TYPE:
                paintSetInfo.setUseEraser(true);
                break;
            case TOOL_PEN_TYPE:
                paintSetInfo.setUseEraser(false);
                paintSetInfo.setPanType(value);
                break;
            case TOOL_SHAPE_TYPE:
                paintSetInfo.setUseEraser(false);
                paintSetInfo.setShape(value);
                break;
            case TOOL_COLOR_TYPE:
                paintSetInfo.setColor(value);
                break;
            case TOOL_SEGMENT_WIDTH:
                paintSetInfo.setWidth(value);
                break;
        }
        setItemBtnDrawable(type, value);
    }

    /**
     * Row count for each dialog grid is items divided by columns: colour's 9 swatches in 3 columns
     * give 3 rows, and single-column tools get one row per item. Unknown types get 0.
     */
    private int getLineNumByType(int type) {
        int sendNum;
        switch (type) {
            case TOOL_ERASER_TYPE:
                sendNum = 2;
                break;
            case TOOL_PEN_TYPE:
            case TOOL_COLOR_TYPE:
                sendNum = 3;
                break;
            case TOOL_SHAPE_TYPE:
                sendNum = 4;
                break;
            case TOOL_SEGMENT_WIDTH:
                sendNum = 5;
                break;
            default:
                sendNum = 0;
        }
        return sendNum;
    }

    /**
     * Registers a pre-draw listener that measures popupView on the first pass after layout, when
     * its size is known. Returning true lets every draw proceed; the listener stays registered but
     * does nothing once the flag clears.
     */
    private void getImageSize() {

        ViewTreeObserver vto = popupView.getViewTreeObserver();
        vto.addOnPreDrawListener(() -> {
            if (setInitalMatrix) {
                ImageViewWidth = popupView.getMeasuredWidth();
                ImageViewHeight = popupView.getMeasuredHeight();
                countBitmapMatrix();
                setInitalMatrix = false;
            }
            return true;
        });
    }

    private void countBitmapMatrix() {
        float scale = getMesuredScale(ImageViewWidth, ImageViewHeight,
                ImageWidth, ImageHeight);
        float transX = (ImageViewWidth - (ImageWidth * scale)) / 2;
        float transY = (ImageViewHeight - (ImageHeight * scale)) / 2;
        Matrix mMatrix = new Matrix();
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(transX, -transY);
    }

    /**
     * Compares the integer quotients of view over image on each axis, then scales by one axis
     * ratio. For a 1080x1920 view and a 1920x1080 image, 1080/1920 is 0 and 1920/1080 is 1, so the
     * else branch gives 1080/1920 = 0.5625. An image width or height of 0 throws
     * ArithmeticException here.
     */
    private float getMesuredScale(int ivw, int ivh, int iw, int ih) {
        float scale = 1.0f;
        if (ivw / iw > ivh / ih) {
            scale = ((float) ivh * 1.0f) / ((float) ih * 1.0f);
        } else {
            scale = ((float) ivw * 1.0f) / ((float) iw * 1.0f);
        }
        return scale * 1.0f;

    }

    /**
     * Two-button confirm where only the positive button has a listener, and that listener clears
     * all strokes. The title is set only when non-empty, and touches outside do not cancel.
     */
    private void createDialog(String title, String message) {

        DialogInterface.OnClickListener listener = new ClearOnClickListener();

        AlertDialogManager.MessageDialogArgs args = new AlertDialogManager.MessageDialogArgs();

        if (!StringUtility.isEmpty(title)) {
            args.setTitle(title);
        }

        args.setMessage(message);

        args.setCanceledOnTouchOutside(false);

        args.setPositiveListener(listener);

        args.setPositiveText(R.string.yes);

        args.setNegativeText(R.string.no);

        AlertDialogManager.showTwoButtonMessageDialog(this, args);
    }

    /**
     * Lists open and save; DailogOnClickListener picks the runnable by item index, so the item
     * order must match that check. Cancel only restores the display size.
     */
    private void creatSelectDailog() {
        DialogInterface.OnClickListener listener = new DailogOnClickListener();

        AlertDialogManager.SimpleListViewDialogArgs args = new AlertDialogManager.SimpleListViewDialogArgs();

        String[] items = new String[2];
        items[0] = this.getResources().getString(R.string.open_draw_picture);
        items[1] = this.getResources().getString(R.string.save_draw_picture);
        args.setItems(items);
        args.setItemListener(listener);

        args.setPositiveText(R.string.cancel);

        args.setPositiveListener((dialog, which) -> SetDisplaySize(false));

        args.setCanceledOnTouchOutside(false);

        AlertDialogManager.showSimpleListViewDialog(this, args);
    }

    /**
     * PopPaintView reports whether capture should run, and the flag is forwarded to the
     * application.
     */
    @Override
    public void onDrawEvent(boolean capture) {
        mApp.setCapture(capture);
    }

    @Override
    public void SelectTools(int value) {

    }

    private class DailogOnDismissListener implements DialogInterface.OnDismissListener {

        /**
         * Drops the dialog's listener reference and clears selectDialog so the next tool click can
         * open a new dialog.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((SelectDialog) dialog).setListener(null);
            selectDialog = null;
            SetDisplaySize(false);
        }

    }

    /**
     * Routes all bar clicks by view id. For eraser, pen and shape the dialog opens and the current
     * value is applied at once; colour and width only open the dialog and wait for a pick.
     */
    private class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.zoomin_btn) {
                if (canFullScrean) {
                    ScreenZoomIn();
                }
            } else if (v.getId() == R.id.remote_control_btn) {
                // While moderator mode is active, remote control is refused with a message instead
                // of opening the auth view.
                if (PresentationManager.getModerator_Flag()) {
                    PJApplication.CustomDialog(ContentsCommonViewDrawActivity.this, "", getResources().getString(R.string.moderator_stopping
                            ), (dialog, which) -> SetDisplaySize(false));
                    return;
                }

                startAuthView(ContentsCommonViewDrawActivity.this, mPjApplication.getCurConnectDevice(), 2, 0, true);

            } else if (v.getId() == R.id.save_btn) {
                creatSelectDailog();
            } else if (v.getId() == R.id.full_btn) {
                if (canFullScrean) {
                    FullScreen();
                }
            } else if (v.getId() == R.id.complete) {
                finish();
            } else if (v.getId() == R.id.btn1) {
                if (popupView.CanUndo()) {
                    popupView.UnDo();
                }
            } else if (v.getId() == R.id.btn2) {
                if (popupView.CanRedo()) {
                    popupView.ReDo();
                }
            } else if (v.getId() == R.id.btn3) {
                showToolView(TOOL_ERASER_TYPE);
                curType = TOOL_ERASER_TYPE;
                setPaintInfoItem(TOOL_ERASER_TYPE, 0);
            } else if (v.getId() == R.id.btn4) {
                showToolView(TOOL_PEN_TYPE);
                curType = TOOL_PEN_TYPE;
                setPaintInfoItem(TOOL_PEN_TYPE, paintSetInfo.getPanType());
            } else if (v.getId() == R.id.btn5) {
                showToolView(TOOL_SHAPE_TYPE);
                curType = TOOL_SHAPE_TYPE;
                setPaintInfoItem(TOOL_SHAPE_TYPE, paintSetInfo.getShape());
            } else if (v.getId() == R.id.btn6) {
                showToolView(TOOL_COLOR_TYPE);
                curType = TOOL_COLOR_TYPE;
            } else if (v.getId() == R.id.btn7) {
                showToolView(TOOL_SEGMENT_WIDTH);
                curType = TOOL_SEGMENT_WIDTH;
            } else if (v.getId() == R.id.lefticon) {
                scrollToNext(false);
            } else if (v.getId() == R.id.righticon) {
                scrollToNext(true);
            }
        }
    }

    private class ClearOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Posted so the clear runs after the dialog click returns, on the main thread.
            hand.post(clearTraceRun);
        }
    }

    /**
     * Item 0 saves and then opens the drawing in a viewer, and any other item only saves; both run
     * on the main thread through hand.
     */
    private class DailogOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                hand.post(openRun);
            } else {
                hand.post(saveRun);
            }
            SetDisplaySize(false);
        }
    }

    /**
     * Applies a grid pick to the current tool's list. For the eraser, item 1 is the clear-all
     * action: it triggers the confirm prompt but is never marked selected, and picking it leaves
     * item 0's mark unchanged; picking item 0 clears item 1's mark. For other tools only the
     * picked item ends up selected. The grid then refreshes and the dialog closes.
     */
    private class DialogItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            DrawTools drawTools =
                    New_allToolsList.get(curType);
            for (int i = 0; i < drawTools.getDrawTools().size(); i++) {
                DrawTool drawTool = drawTools.getDrawTools().get(i);
                if (i == position) {
                    setPaintInfoItem(curType,
                            i);
                    if (curType != TOOL_ERASER_TYPE || i != 1) {
                        drawTool.setSelected(true);
                    }
                } else {
                    if (curType != TOOL_ERASER_TYPE
                            || i == 1) {
                        drawTool.setSelected(false);
                    }
                }
            }
            mDrawCanvasAdapter.notifyDataSetChanged();
            if (selectDialog != null) {
                selectDialog.dismiss();
            }
        }
    }

    /**
     * Tool picker dialog whose grid shape comes from the setters, which must be called before show
     * because onCreate reads them in initToolGrid.
     */
    public class SelectDialog extends AlertDialog {
        private int columeNum;
        private int lineNum;
        private int type;
        private OnToolSelectListener listener;
        private ScrollGridView toolGrid;

        void setColumeNum(int columeNum) {
            this.columeNum = columeNum;
        }

        void setLineNum(int lineNum) {
            this.lineNum = lineNum;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setListener(OnToolSelectListener listener) {
            this.listener = listener;
        }

        public SelectDialog(Context context, int theme) {
            super(context, theme);
        }

        public SelectDialog(Context context) {
            super(context);
        }

        /**
         * Re-points the shared adapter at this type's list and sizes the grid. Colour is 3 *
         * itemWidth wide and other tools one item wide, both lineNum * 80 high; at itemWidth 216,
         * colour is 648 x 240.
         */
        private void initToolGrid() {
            toolGrid = (ScrollGridView) findViewById(R.id.draw_tools);
            toolGrid.setNumColumns(columeNum);

            mDrawCanvasAdapter.setDrawToolList(New_allToolsList.get(type).getDrawTools());
            mDrawCanvasAdapter.setWidthAndHeight(itemWidth, itemHeight);
            if (columeNum == 3) {
                toolGrid.setLayoutParams(new LinearLayout.LayoutParams(
                        itemWidth * columeNum, lineNum * itemHeight));
            } else {
                toolGrid.setLayoutParams(new LinearLayout.LayoutParams(
                        itemWidth, lineNum * itemHeight));
            }
            toolGrid.setAdapter(mDrawCanvasAdapter);
            toolGrid.setOnItemClickListener(new DialogItemClick());

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dailog_draw);
            initToolGrid();
        }
    }

}
