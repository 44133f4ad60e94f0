/*
 * Hosts an in-app browser whose rendered screen is captured and handed to the application object
 * for projection to a connected device. Text in the address bar is loaded as a URL when it matches
 * Patterns.WEB_URL and otherwise becomes a search URL. CustomWebViewClient tracks each page load:
 * it updates the toolbar and address bar and arms a 15-second Timer that resets the loading UI if
 * progress is still below 100. mHandler is registered with the application, so message 9 snapshots
 * the activity view and posts sendImage to cusHand. Application-wide state links the lifecycle
 * methods: the capture and projection flags, the current bookmark, the draw cache and the cookie
 * and history clear requests. A scheduled executor polls the LAN session disconnect flag every 5
 * seconds.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.string.StringUtility;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.Bookmark;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdk.Configurer;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;

public class ContentsWebViewActivity extends LiveViewerCustomActivity implements View.OnClickListener, TextView.OnEditorActionListener, View.OnTouchListener, TextWatcher, View.OnFocusChangeListener {
    public static final String BOOKMARK = "bookmark";
    public static final String IS_PROJECTION = "PROJECTION";
    private PJApplication application;
    /**
     * Delay in milliseconds before the Timer armed in onPageStarted posts progressRun to check
     * whether the page is still loading.
     */
    private final long timeout=15000;
    /**
     * What-code sent by progressRun; it matches case 0 in mHandler, which resets the loading UI.
     */
    private final short OVERTIME=0;
    /**
     * The first isCanGoBack call reads and clears this flag and returns false regardless of
     * history. That first call happens in onCreate through stopLoading.
     */
    private boolean isFirstIn = true;
    /**
     * Set only at the end of onDestroy. The timer task and mHandler check it so they stop touching
     * views once the WebView is gone.
     */
    private boolean destroyFlg = false;
    private WebView webView = null;
    private String currentTitle = "";
    /**
     * Slots are filled in initView: 0 back, 1 forward, 2 bookmark, 3 display, 4 menu, 5 control.
     * Every slot must be non-null before onCreate, onResume, clearMyListener or clearMyImage loop
     * over the array.
     */
    private ImageView[] toolbarImgGroup = new ImageView[6];
    private String currentURL = "";
    private ProgressBar loading;
    private TextView mTitle;//标题
    private View mHead;
    private ImageButton mBack;//返回按钮
    /**
     * When true, onResume reloads the application's current bookmark. onActivityResult clears it
     * for request codes 0, 2 and 3, so returning from the drawing, control or menu screens keeps
     * the page already shown. The bookmark screen (code 1) leaves it true, so a chosen bookmark
     * loads.
     */
    private boolean shouldReloadUrl;
    private boolean isLoading = false;
    private EditText addressEdit = null;
    private ImageButton clearAddressBtn;
    private ImageButton stopLoadButton, reloadButton;
    private Timer timer;
    /**
     * Created while the activity is constructed on the main thread, so callbacks run on the main
     * looper and may touch views. It is passed to the application in onCreate so other code can
     * send message 9.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!destroyFlg) {
                        stopLoading();
                    }
                    break;
                case 9:
                    // Captures the view the application was given in onResume. A null capture
                    // sends nothing.
                    sendBitmap = Utility.loadBitmapFromView(mPjApplication.getActivityView());
                    if (sendBitmap != null) {
                        // Removing before posting leaves at most one pending send, even when
                        // several capture requests arrive in a row.
                        cusHand.removeCallbacks(sendImage);
                        cusHand.post(sendImage);
                    }
                    break;
            }
            return true;
        }
    });
    private Bitmap sendBitmap;
    /**
     * Runs on the main thread timeout ms after a page starts. It acts only if progress is below
     * 100. In that case it sends OVERTIME, so the UI is reset through stopLoading, and cancels the
     * timer. A finished page leaves everything unchanged.
     */
    private Runnable progressRun = new Runnable() {
        public void run() {
            if (webView.getProgress() < 100) {
                mHandler.sendEmptyMessage(OVERTIME);
                timer.cancel();
                timer.purge();
            }
        }
    };
    private ScheduledExecutorService service;

    /**
     * Reads sendBitmap when it runs rather than when it was posted, so the most recent capture is
     * the one sent.
     */
    private Runnable sendImage = new Runnable() {
        @Override
        public void run() {
            if (sendBitmap != null) {
                mPjApplication.sendBitmap(sendBitmap);
            }
        }
    };
    private ImageButton paintBtn, singlePaintBtn;
    /**
     * Snapshots the whole decor view into the application's draw cache and opens the drawing
     * screen with request code 0 and one_pen_model false. If the snapshot is null, a message
     * dialog appears instead. onActivityResult and onResume recycle the cached bitmap afterwards.
     */
    Runnable panRun = new Runnable() {

        public void run() {
            String eStr = "";
            Bitmap bitmap = Utility.loadBitmapFromView(getWindow().getDecorView());
            if (bitmap == null) {
                Resources resource = mPjApplication.getResources();
                String message = resource.getString(R.string.no_imagetodraw);
                createDialog("", message);
            } else {
                application.setDrawCache(bitmap);
                Intent intent = new Intent(ContentsWebViewActivity.this, ContentsCommonViewDrawActivity.class);
                // The title extra falls back to an empty string when there is no current bookmark
                // or it has no title.
                intent.putExtra("title", application.getCurBookmark() == null || application.getCurBookmark().getTitle() == null ? eStr : application.getCurBookmark().getTitle());
                intent.putExtra("one_pen_model", false);
                startActivityForResult(intent, 0);
            }
        }
    };

    /**
     * Same flow as panRun, except the drawing screen is opened with one_pen_model true.
     */
    Runnable onePanRun = new Runnable() {

        public void run() {
            String eStr = "";
            Bitmap bitmap = Utility.loadBitmapFromView(getWindow().getDecorView());
            if (bitmap == null) {
                Resources resource = mPjApplication.getResources();
                String message = resource.getString(R.string.no_imagetodraw);
                createDialog("", message);
            } else {
                application.setDrawCache(bitmap);
                Intent intent = new Intent(ContentsWebViewActivity.this, ContentsCommonViewDrawActivity.class);
                intent.putExtra("title", application.getCurBookmark() == null || application.getCurBookmark().getTitle() == null ? eStr : application.getCurBookmark().getTitle());
                intent.putExtra("one_pen_model", true);
                startActivityForResult(intent, 0);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must run before stopLoading and the toolbar listener loop,
        // because both use views it looks up. initWeb installs the WebViewClient before onResume
        // triggers any load.
        super.onCreate(savedInstanceState);
        mPjApplication.isRunInThread = true;
        shouldReloadUrl = true;
        destroyFlg = false;
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SetDisplaySize(true);
        setContentView(R.layout.pick_web_summary);
        initView();
        // This first stopLoading call consumes isFirstIn, so the back button starts disabled and
        // later calls check the real history.
        stopLoading();
        bindEvents();
        initWeb();
        for (ImageView imgBtn : toolbarImgGroup) {
            imgBtn.setOnClickListener(this);
        }
        mPjApplication.setWebHand(mHandler);
        paintBtn.setOnClickListener(this);
        singlePaintBtn.setOnClickListener(this);

        // Cleared again in onDestroy.
        mPjApplication.SetProjection_Flag(true);

        // getCurConnectDevice() must return non-null here, because getIp() is called on it
        // directly. A device whose IP is the dashed string gets no session polling.
        if (!mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---")) {
            Configurer c = Configurer.getConfigurer();
            // Resets the disconnect flag to 0 first, so only a disconnect reported after this
            // point (value 1) raises a notice.
            c.setSetLANSessionDisconnect(0);
            // Poll the LAN session state and refresh the display size periodically
            service = Executors.newSingleThreadScheduledExecutor();
            // The first check runs after 5 s, then 5 s after each run ends, on the executor
            // thread. The timeout branch of doProjectorNotice sets the current device to null, so
            // later polls skip the notice while it stays null. They still refresh the display
            // size.
            service.scheduleWithFixedDelay(() -> {
                DeviceInfo curDevice = mPjApplication.getCurConnectDevice();
                if (c.getGetLANSessionDisconnect() == 1 && curDevice != null) {
                    doProjectorNotice(curDevice.getIp(), ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT);
                }
                SetDisplaySize(false);
            }, 5000, 5000, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Display size is recomputed before the superclass handles the new configuration.
        SetDisplaySize(true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.address:
                if (hasFocus) {
                    clearAddressBtn.setVisibility(View.VISIBLE);
                    if (!StringUtility.isEmpty(currentURL)) {
                        addressEdit.setText(currentURL);
                    }
                    // stopLoading only resets the loading UI and toolbar state. The WebView itself
                    // keeps loading.
                    if (isLoading) {
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                        stopLoading();
                    }
                } else {
                    if (!StringUtility.isEmpty(currentTitle)) {
                        addressEdit.setText(currentTitle);
                    }
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (Objects.requireNonNull(imm).isActive()) {
                        imm.hideSoftInputFromWindow(
                                getWindow().getDecorView().getWindowToken(), 0
                        );
                    }
                }
                updateEditIcon();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SetDisplaySize(false);
        mPjApplication.setCapture(true);
        // Recycles any bitmap left in the draw cache by the drawing screen and clears the
        // reference, so it is never reused after recycling.
        Bitmap drawCache = mPjApplication.getDrawCache();
        if (drawCache != null && !drawCache.isRecycled()) {
            drawCache.recycle();
            mPjApplication.setDrawCache(null);
        }
        View view = this.getWindow().getDecorView();
        // Registers this window's decor view as the capture source used by message 9.
        mPjApplication.setActivityView(view);
        // After returning from the background, the display is refreshed rather than restarted.
        // finish() does not return early, so the background flag is still cleared and the rest of
        // the method still runs.
        if (mPjApplication.isRunInBackground()) {
            if (PresentationManager.getModerator_Flag()) {
                finish();
            }
            mPjApplication.setRunInBackground(false);
            cusStartRefresh();
        } else {
            startWebProjection(false);
        }
        for (ImageView imageView : toolbarImgGroup) {
            imageView.setClickable(true);
        }
        if (mPjApplication != null) {
            Bookmark curBookmark = mPjApplication.getCurBookmark();
            if (curBookmark != null) {
                // Reloads the application's current bookmark through addressDone, which also
                // replaces that bookmark with one holding the normalized URL.
                if (shouldReloadUrl) {
                    currentURL = curBookmark.getUrl();
                    addressEdit.setText(curBookmark.getUrl());
                    addressDone();
                }
            } else {
                addressEdit.setText("");
            }
            // A still-empty URL falls back to about:blank, so "" becomes "about:blank" both in
            // currentURL and in the address field.
            if (currentURL.equals("")) {
                currentURL = "about:blank";
                addressEdit.setText("about:blank");
            }
            // Re-arms reloading so that only the one resume after a child screen skips it.
            if (!shouldReloadUrl) {
                shouldReloadUrl = true;
            }

            // Runs once per request from the application. It clears the WebView cache and all
            // cookies, and also forgets the stored basic-auth user and password, then resets the
            // flag.
            if (mPjApplication.isClearCookies()) {
                webView.clearCache(true);
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                User = "";
                Pass = "";
                mPjApplication.setClearCookies(false);
            }

            if (mPjApplication.isClearHistory()) {
                webView.clearHistory();
                mPjApplication.setClearHistory(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The poller is shut down first, so it cannot refresh the display or raise notices while
        // the rest of the teardown runs.
        if (service != null) {
            service.shutdown();
            service = null;
        }
        mPjApplication.setCapture(false);
        mPjApplication.SetProjection_Flag(false);
        if (!PresentationManager.getModerator_Flag()) {
            endDisplay();
        }

        if (isLoading) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }
        clearMyListener();
        clearMyImage();
        cleanDisplayTask();
        ((ViewGroup) webView.getParent()).removeView(webView);
        destroyWebView(webView);
        webView = null;
        // Set after the WebView is released. Any timer task or OVERTIME message that runs later
        // then does nothing.
        destroyFlg = true;
        User = "";
        Pass = "";
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onPause() {
        // Capture is turned off while paused. A pending load is stopped and its timeout timer
        // cancelled so progressRun cannot fire in the background.
        mPjApplication.setCapture(false);
        if (isLoading) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            webView.stopLoading();
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The header starts hidden. While it is hidden, back goes through super to onBackPressed,
        // which reveals the header. Once it is visible, back closes the activity at once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && View.GONE != mHead.getVisibility()) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        if (View.GONE == mHead.getVisibility()) {
            // Also brings back the display toolbar button that initView hid.
            toolbarImgGroup[3].setVisibility(View.VISIBLE);
            mHead.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the drawing screen. Its cached bitmap is recycled here, and the
        // current page is kept by skipping the next reload.
        if (requestCode == 0) {
            Bitmap drawCache = mPjApplication.getDrawCache();
            if (drawCache != null && !drawCache.isRecycled()) {
                drawCache.recycle();
                mPjApplication.setDrawCache(null);
            }
            shouldReloadUrl = false;
        }
        if (requestCode == 2 || requestCode == 3) {
            shouldReloadUrl = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Toolbar buttons start child screens with request codes 1 (bookmarks) and 3 (menu). The
        // paint buttons use 0 through panRun and onePanRun.
        if (v.getId() == R.id.finish_btn) {
            endWebProjection();
        } else if (v.getId() == R.id.toolbar_go_back) {
            webView.goBack();
        } else if (v.getId() == R.id.toolbar_go_forward) {
            webView.goForward();
        } else if (v.getId() == R.id.toolbar_bookmark) {
            // Any running load is stopped before the bookmark list opens.
            if (isLoading) {
                webView.stopLoading();
            }
            Intent i = new Intent(this, ContentsWebBookmarkActivity.class);
            startActivityForResult(i, 1);
        } else if (v.getId() == R.id.toolbar_menu) {
            Intent intent = new Intent(this, ContentsCommonViewSettingActivity.class);
            intent.putExtra("full_screen", true);
            intent.putExtra("bookmark", true);
            Bookmark bookmark = new Bookmark();
            if (!StringUtility.isEmpty(webView.getTitle())) {
                bookmark.setTitle(webView.getTitle());
            }
            bookmark.setUrl(webView.getUrl());
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.toolbar_control) {
            if (!PresentationManager.getModerator_Flag()) {
                startAuthView(this, mPjApplication.getCurConnectDevice(), 2, 2, false);
            } else {
                // In moderator mode a dialog is shown instead; its button re-applies the display
                // size.
                PJApplication.CustomDialog(this, "", getResources().getString(R.string.moderator_stopping),
                        (dialog, which) -> SetDisplaySize(false));
            }
        } else if (v.getId() == R.id.paint_single) {
            // The capture is delayed 500 ms on mHandler, so it runs later on the main thread
            // instead of inside the click.
            mHandler.postDelayed(onePanRun, 500);
        } else if (v.getId() == R.id.paint) {
            mHandler.postDelayed(panRun, 500);
        } else if (v.getId() == R.id.reload_btn) {
            // Both reload and stop return focus to the WebView, which also removes it from the
            // address bar and restores the title there.
            webView.reload();
            webView.requestFocus();
        } else if (v.getId() == R.id.stop_load_btn) {
            if (isLoading) {
                webView.stopLoading();
            }
            webView.requestFocus();
        } else if (v.getId() == R.id.clear_address_btn) {
            addressEdit.setText("");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Forwards the touch as a click. Returning false lets the EditText still handle the touch
        // itself, such as placing the cursor.
        v.performClick();
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button reflects the text only while the user is editing: empty text hides it
        // and non-empty text shows it.
        if (addressEdit.isFocused()) {
            if (s.length() == 0) {
                clearAddressBtn.setVisibility(View.INVISIBLE);
            } else {
                clearAddressBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the typed text into currentURL, hides the keyboard, then loads or searches.
     * "example.com" fully matches WEB_URL and goes to addressDone, while "red shoes" (containing a
     * space) goes to searchDone. Returning false leaves the editor's default action handling in
     * place.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        currentURL = addressEdit.getText().toString();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (Objects.requireNonNull(imm).isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
        }
        switch (v.getId()) {
            case R.id.address:
                if (isNormalWebUrl()) {
                    addressDone();
                } else {
                    searchDone();
                }
                break;
            default:
                break;

        }
        return false;
    }

    /**
     * Maps projector connection events to device-list refreshes and cusHand message codes. Only a
     * successful connection restarts projection, through startWebProjection(true). Codes not
     * listed are ignored.
     */
    protected void doProjectorNotice(String ip, ProjectorListener.ProjectorNoticeCode projectorNoticeCode) {
        if (projectorNoticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_SUCCEED) {
            cusHand.sendEmptyMessage(0);
            startWebProjection(true);
        } else if (projectorNoticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS) {
            mPjApplication.refreshDeviceList(ip, 1);
            cusHand.sendEmptyMessage(2);
        } else if (projectorNoticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_CLOSED) {
            mPjApplication.refreshDeviceList(ip, 1);
            cusHand.sendEmptyMessage(0);
        } else if (projectorNoticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT) {
            mPjApplication.refreshDeviceList(ip, 0);
            // Clearing the current device also stops the 5-second poller from raising this notice
            // again.
            mPjApplication.setCurConnectDevice(null);
            cusHand.sendEmptyMessage(3);
        }


    }

    private boolean isNormalWebUrl() {
        Pattern WEB_URL = Patterns.WEB_URL;
        // matches() requires the whole string to be a URL, so "see example.com" fails and becomes
        // a search.
        return WEB_URL.matcher(currentURL).matches();
    }

    /**
     * Does nothing with no device or with the dashed IP. With showWaitDialog, a background thread
     * polls every 100 ms until Connection_Moderator_Flag clears, then sends message 14 or checks
     * the status. Interrupting the wait finishes the activity. shutdown() still lets the submitted
     * task run to completion.
     */
    private void startWebProjection(boolean showWaitDialog) {
        DeviceInfo curConnectDevice = mPjApplication.getCurConnectDevice();
        if (curConnectDevice == null || curConnectDevice.getIp().equals("---.---.---.---")) {
            return;
        }
        if (showWaitDialog) {
            ExecutorService waitExecutor = Executors.newSingleThreadExecutor();
            waitExecutor.submit(() -> {
                do {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        finish();
                        return;
                    }
                }
                while (PresentationManager.Connection_Moderator_Flag);
                if (PresentationManager.getModerator_Flag()) {
                    cusHand.sendEmptyMessage(14);
                } else {
                    checkChangeStatus_WebCustom();
                }
            });
            waitExecutor.shutdown();
        } else {
            startDisplayForWeb();
        }
    }

    private void endWebProjection() {
        finish();
    }

    private void clearMyListener() {
        // Detaching the client and listeners before destruction means no callback reaches this
        // activity after it is torn down.
        webView.setWebViewClient(null);
        addressEdit.setOnTouchListener(null);
        addressEdit.removeTextChangedListener(this);
        addressEdit.setOnFocusChangeListener(null);
        addressEdit.setOnEditorActionListener(null);
        for (ImageView image : toolbarImgGroup) {
            image.setOnClickListener(null);
        }
        singlePaintBtn.setOnClickListener(null);
        paintBtn.setOnClickListener(null);
    }

    private void clearMyImage() {
        for (ImageView image : toolbarImgGroup) {
            if (image.getDrawable() != null) {
                // Clearing each drawable's callback before removing it drops the drawable's
                // reference back to its view.
                image.getDrawable().setCallback(null);
            }
            image.setImageDrawable(null);
        }
    }

    private void initView() {
        // The WebView is built with the application context rather than this activity and added to
        // the layout in code.
        application = (PJApplication) this.getApplicationContext();
        mHead = findViewById(R.id.head);
        clearAddressBtn = findViewById(R.id.clear_address_btn);
        mTitle = findViewById(R.id.title);
        mTitle.setVisibility(View.VISIBLE);
        String[] funArrays = getResources().getStringArray(R.array.upload_way_text_list);
        // The title uses the third entry of the upload_way_text_list array.
        String displayName = funArrays[2];
        mTitle.setText(displayName);
        mBack = findViewById(R.id.finish_btn);
        TextView tvLine = findViewById(R.id.fouce_line);
        tvLine.setFocusable(true);
        tvLine.setFocusableInTouchMode(true);
        mBack.setVisibility(View.VISIBLE);
        findViewById(R.id.splite_line).setVisibility(View.VISIBLE);
        addressEdit = findViewById(R.id.address);
        loading = findViewById(R.id.web_progress);
        webView = new WebView(application);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        LinearLayout webViewLayout = findViewById(R.id.webview_layout);
        webViewLayout.addView(webView);
        stopLoadButton = findViewById(R.id.stop_load_btn);
        reloadButton = findViewById(R.id.reload_btn);

        toolbarImgGroup[0] = findViewById(R.id.toolbar_go_back);

        toolbarImgGroup[1] = findViewById(R.id.toolbar_go_forward);
        toolbarImgGroup[2] = findViewById(R.id.toolbar_bookmark);
        toolbarImgGroup[3] = findViewById(R.id.toolbar_display);
        toolbarImgGroup[4] = findViewById(R.id.toolbar_menu);
        toolbarImgGroup[5] = findViewById(R.id.toolbar_control);
        singlePaintBtn = findViewById(R.id.paint_single);
        paintBtn = findViewById(R.id.paint);
        singlePaintBtn.setVisibility(View.VISIBLE);
        paintBtn.setVisibility(View.VISIBLE);
        findViewById(R.id.sep_line1).setVisibility(View.VISIBLE);
        // Both the header and the display toolbar button start hidden. onBackPressed brings them
        // back.
        toolbarImgGroup[3].setVisibility(View.GONE);
        mHead.setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

    }

    private void bindEvents() {
        clearAddressBtn.setOnClickListener(this);
        mBack.setOnClickListener(this);
        addressEdit.setOnTouchListener(this);
        addressEdit.addTextChangedListener(this);
        addressEdit.setOnFocusChangeListener(this);
        addressEdit.setOnEditorActionListener(this);
        stopLoadButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    private void initWeb() {
        WebSettings webSettings = webView.getSettings();
        // The default user agent is read and set back unchanged.
        String ua = webSettings.getUserAgentString();
        webSettings.setUserAgentString(ua);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        // Pages are always fetched from the network. Wide viewport plus overview mode fits a page
        // to the screen width, and zoom is enabled.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);//support zoom
        webSettings.setSupportZoom(true);
        webView.setKeepScreenOn(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        webView.setWebViewClient(new CustomWebViewClient());
    }

    /**
     * After the first call, returns true when the history list exists and its current index is not
     * 0. For example, index 2 gives true and index 0 gives false.
     */
    private boolean isCanGoBack() {
        if (isFirstIn) {
            isFirstIn = false;
            return false;
        }
        WebBackForwardList forwardList = webView.copyBackForwardList();
        return forwardList != null && forwardList.getCurrentIndex() != 0;

    }

    /**
     * makeFullURL normalizes the text before loading. The stored bookmark holds only the URL;
     * onPageFinished later replaces it with one holding both title and URL. Empty text loads
     * nothing, but focus still moves to the WebView.
     */
    private void addressDone() {
        clearAddressBtn.setVisibility(View.INVISIBLE);

        if (currentURL != null && currentURL.length() > 0) {

            currentURL = StringUtility.makeFullURL(currentURL);

            webView.loadUrl(currentURL);
            Bookmark bookMark = new Bookmark();
            bookMark.setUrl(currentURL);
            mPjApplication.setCurBookmark(bookMark);
        }

        webView.requestFocus();
    }

    /**
     * Uses the raw address-field text, not currentURL. Uri.encode escapes it, so "a b" becomes
     * "a%20b" between the prefix and suffix strings. The result is stored as the current bookmark
     * like a typed URL.
     */
    private void searchDone() {
        clearAddressBtn.setVisibility(View.INVISIBLE);
        String searchText = addressEdit.getText().toString();
        if (searchText.length() > 0) {
            // The search URL is built as prefix string + encoded input + suffix string, with prefix
            // and suffix from resources.
            String searchUrl=getResources().getString(R.string.google_search_before)+Uri.encode(searchText)+ getResources().getString(R.string.google_search_after);
            webView.loadUrl(searchUrl);
            Bookmark bookMark = new Bookmark();
            bookMark.setUrl(searchUrl);
            mPjApplication.setCurBookmark(bookMark);
        }
        webView.requestFocus();
    }

    /**
     * Resets only the UI: the flag, the progress bar, the address-bar icons and the back and
     * forward buttons. The left padding shrinks from 60 (used while loading) to 10 because the
     * progress bar is hidden.
     */
    private void stopLoading() {
        isLoading = false;
        loading.setVisibility(View.GONE);
        updateEditIcon();
        addressEdit.setPadding(10, 0, 60, 0);
        toolbarImgGroup[0].setEnabled(isCanGoBack());
        toolbarImgGroup[1].setEnabled(webView.canGoForward());
    }

    /**
     * An empty field is refilled with the WebView's URL first. With text present, the clear button
     * shows only while editing. Otherwise stop or reload is shown depending on isLoading.
     */
    private void updateEditIcon() {
        if (addressEdit.getText().length() == 0) {
            addressEdit.setText(webView.getUrl());
        }

        if (addressEdit.getText().length() > 0) {
            if (addressEdit.isFocused()) {
                clearAddressBtn.setVisibility(View.VISIBLE);
            } else {
                clearAddressBtn.setVisibility(View.INVISIBLE);
                if (isLoading) {
                    stopLoadButton.setVisibility(View.VISIBLE);
                    reloadButton.setVisibility(View.GONE);
                } else {
                    stopLoadButton.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    void destroyWebView(WebView webView) {
        // The order matters: stop, blank the page and clear data while the WebView is still
        // usable, and call destroy() last, since a destroyed WebView must not be used again.
        webView.stopLoading();
        webView.clearFormData();
        webView.clearAnimation();
        webView.clearDisappearingChildren();
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.destroyDrawingCache();
        webView.destroy();
    }

    /**
     * Releases animation, disappearing-child and drawing-cache resources without destroying the
     * WebView.
     */
    void webViewLoadComplete(WebView webView) {
        webView.clearAnimation();
        webView.clearDisappearingChildren();
        webView.destroyDrawingCache();
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String url) {
            // Apart from this one literal string, every URL is loaded into this same WebView and
            // true is returned, so links stay inside the activity.
            if (url.equals("about:blank;")) {
                return false;
            }
            v.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The back and forward buttons are updated at page start and again on finish.
            // isLoading is set before updateEditIcon, so the stop button is the one shown.
            super.onPageStarted(view, url, favicon);
            toolbarImgGroup[0].setEnabled(isCanGoBack());
            toolbarImgGroup[1].setEnabled(webView.canGoForward());
            clearAddressBtn.setVisibility(View.INVISIBLE);
            // Exceptions from the address-bar updates are swallowed, so the timeout timer below is
            // still armed.
            try {
                isLoading = true;
                webView.requestFocus();
                updateEditIcon();
                addressEdit.setText(url);
                loading.setVisibility(View.VISIBLE);
                addressEdit.setPadding(60, 0, 60, 0);
            } catch (Exception e) {
            }
            // Any earlier timer is cancelled before a new one is created, so only the newest
            // page's timeout can fire. The task itself runs on the timer thread and only posts
            // progressRun to the main thread.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    if (!destroyFlg) {
                        mHandler.removeCallbacks(progressRun);
                        mHandler.post(progressRun);
                    }
                }
            }, timeout);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Cancelling the timer first means progressRun cannot fire for a page that has
            // finished.
            super.onPageFinished(view, url);
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            stopLoading();
            Bookmark bookMark = new Bookmark();
            bookMark.setTitle(webView.getTitle());
            bookMark.setUrl(webView.getUrl());
            addressEdit.setPadding(10, 0, 60, 0);
            // Records the final URL and title. The title replaces the address text unless the user
            // is editing, and onFocusChange swaps between the two.
            currentURL = webView.getUrl();
            currentTitle = webView.getTitle();
            if (!StringUtility.isEmpty(currentTitle)) {
                if (!addressEdit.isFocused()) {
                    addressEdit.setText(currentTitle);
                }
            }
            // The finished page, with title and URL, becomes the application's current bookmark.
            // The cache is cleared after each page.
            mPjApplication.setCurBookmark(bookMark);
            webView.clearCache(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            // The handler must receive exactly one proceed or cancel. The dialog's buttons and its
            // cancel listener supply it.
            basic_auth_dialog(host, handler);

        }
    }

    /**
     * An empty title is left unset, so the dialog shows only the message and a single OK button.
     */
    private void createDialog(String title, String message) {

        AlertDialogManager.MessageDialogArgs dialogArgs = new AlertDialogManager.MessageDialogArgs();
        if (!StringUtility.isEmpty(title)) {
            dialogArgs.setTitle(title);
        }
        dialogArgs.setMessage(message);
        dialogArgs.setCanceledOnTouchOutside(false);
        dialogArgs.setPositiveListener(null);
        dialogArgs.setPositiveText(R.string.dailog_ok_btn);
        AlertDialogManager.showOneButtonMessageDialog(this, dialogArgs);

    }

    /**
     * Holds the one basic-auth dialog. Entered credentials stay in User and Pass until cookies are
     * cleared or the activity is destroyed.
     */
    private AlertDialog Adialog = null;
    private String User = "";
    private String Pass = "";
    private EditText user = null;
    private EditText pass = null;

    /**
     * Dismisses any earlier auth dialog before building a new one, so at most one is shown. The
     * host appears as the message.
     */
    private void basic_auth_dialog(String host, final HttpAuthHandler hander) {
        if (Adialog != null) {
            Adialog.dismiss();
            Adialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.login_title));
        builder.setMessage(host);
        builder.setView(R.layout.basic_auth);
        builder.setNegativeButton(getString(R.string.back_photo_btn), (dialog, which) -> {
            dialog.dismiss();
            hander.cancel();
            SetDisplaySize(false);
        });
        builder.setPositiveButton(getString(R.string.login), (dialog, which) -> {
            // If the input fields were not found, no credentials are sent and only the display
            // size is refreshed.
            if (user != null && pass != null) {

                User = user.getText().toString();
                Pass = pass.getText().toString();
                hander.proceed(User, Pass);
                SetDisplaySize(false);
            } else {
                SetDisplaySize(false);
            }

        });
        // Dismissing the dialog without a button also cancels the request, so the WebView is not
        // left waiting.
        builder.setOnCancelListener(dialog -> {
            hander.cancel();
            SetDisplaySize(false);
        });
        Adialog = builder.create();
        Adialog.show();
        // The fields are looked up only after show(), once the dialog's custom layout has been
        // inflated.
        user = Adialog.findViewById(R.id.auth_name);
        pass = Adialog.findViewById(R.id.auth_password);
    }

}
