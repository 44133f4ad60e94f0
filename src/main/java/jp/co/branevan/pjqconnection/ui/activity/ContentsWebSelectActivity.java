/*
 * Hosts an in-app web browser that ties an address bar, a toolbar and a WebView together, and
 * passes the current page on to projection screens. Text typed in the address bar is either
 * completed and loaded as a URL or turned into a search URL. Each page start shows a progress bar
 * and arms a 15-second timer; when it runs out, the timer routes through mHandler to stop the
 * load. onResume picks the page from application-wide state (a pending URL, the current bookmark,
 * clear flags), and each finished page is written back as the current bookmark. Projector notices
 * and capture results arrive through overridden callbacks and become handler messages that show
 * dialogs or start projection.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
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

import cn.com.talvilor.lib.util.string.StringUtility;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.Bookmark;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;

/**
 * Web页浏览
 * 
 */

public class ContentsWebSelectActivity extends LiveViewerCustomActivity implements View.OnClickListener, TextView.OnEditorActionListener, View.OnTouchListener, TextWatcher,
		View.OnFocusChangeListener {

	/**
	 * Intent extra key; the menu button sets it to true when opening the settings screen.
	 */
	public static final String BOOKMARK = "bookmark";
	/**
	 * Intent extra key read by startPresent; when true, the presenter-mode request is skipped and
	 * projection opens directly.
	 */
	public static final String IS_PROJECTION = "PROJECTION";

	/**
	 * Milliseconds a page may take before the timer armed in onPageStarted leads to the OVERTIME
	 * message, 15 s here.
	 */
	private final long timeout = 15000;

	/**
	 * Message code for mHandler meaning the load timed out; mHandler also handles codes 10, 11 and
	 * 12 sent by doStartCaptureResult.
	 */
	private final short OVERTIME = 0x00;
	private TextView mTitle;

	/**
	 * Set true by initView and cleared on the first onResume, so initWeb configures the WebView
	 * only once.
	 */
	private boolean isFirstStart;

	private View mHead;

	private ImageButton mBack;

	/**
	 * Makes the first isCanGoBack call answer false; that call comes from stopLoading inside
	 * onCreate, so the flag is used up before any page loads.
	 */
	private boolean isFirstIn = true;

	// 浏览器视图
	private WebView webView = null;

	/**
	 * Title of the last finished page, shown in the address bar while it is not focused.
	 */
	private String currentTitle = "";

	/**
	 * Toolbar icons in fixed slots filled by initView: 0 back, 1 forward, 2 bookmark, 3 display, 4
	 * menu, 5 control. Other methods rely on slots 0, 1 and 3.
	 */
	private ImageView[] toolbarImgGroup = new ImageView[6];

	// 当前网页软件栏上的网址
	private String currentURL = "";
	// 当前是否正在加载页面
	private boolean isLoading = false;

	// URL输入栏
	private EditText addressEdit = null;

	// 清空url的btn
	private ImageButton clearAddressBtn;

	// 页面加载进度
	private ProgressBar loading;

	// 停止加载的按钮
	private ImageButton stopLoadButton;

	// 重新加载按钮
	private ImageButton reloadButton;

	// 加载超时计时器
	private Timer timer;

	/**
	 * Set near the end of onDestroy so timer callbacks and timeout messages that arrive later do
	 * not touch the released WebView.
	 */
	private boolean destroyFlg = false;

	/**
	 * Posted to mAsyncHand so the presenter-mode request runs on the background looper, not the UI
	 * thread.
	 */
	private Runnable presenterModeRun = new Runnable() {

		@Override
		public void run() {
			mPjApplication.getPresenterMode();
		}
	};

	/**
	 * Handler bound to the application's shared handler thread; created in onCreate, and
	 * presenterModeRun is removed from it in onDestroy.
	 */
	private Handler mAsyncHand;

	// 经过onResume之后才会重新加载
	private boolean shouldReloadUrl;

	/**
	 * 处理网络加载超时的HANDLE
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler(msg -> {
		// 关闭自定提示框
		customCloseDialog();
		// Dispatch by code: OVERTIME stops the page, 10 runs checkChangeStatus, 11 and 12 show
		// failure dialogs; other codes only close the dialog. Example: doStartCaptureResult(1)
		// sends 11, which shows the presenter-failed dialog.
		switch (msg.what) {
		case OVERTIME:
			if (!destroyFlg) {
				// Skipped after destroy because webView is null by then.
				webView.stopLoading();
				stopLoading();// 恢复刷新图标显示
			}
			break;
		case 10:
			checkChangeStatus();
			break;
		case 11:
			createOneButtonDialog("", getResources().getString(R.string.presenter_failed), null, false);
			break;
		case 12:
			createOneButtonDialog("", getResources().getString(R.string.no_connected_device), null, false);
			break;
		}
		return true;
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_web_summary);
		// Cleared only by onActivityResult; starting true lets the first onResume load the current
		// bookmark.
		shouldReloadUrl = true;
		destroyFlg = false;
		// initView must run before stopLoading, bindEvents and the toolbar loop, because those
		// read the views and the toolbarImgGroup slots it fills.
		initView();

		// 初始化加载效果
		stopLoading();

		// 一定要加在init后面
		bindEvents();

		// 绑定toolbar点击事件
		for (ImageView element : toolbarImgGroup) {
			element.setOnClickListener(this);
		}

		// Must exist before onResume can reach startPresent through initProjection.
		mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// While editing, the field shows the full URL and the clear button; when focus leaves, it
		// shows the page title again and hides the keyboard.
		if (v.getId() == R.id.address) {
			if (hasFocus) {
				clearAddressBtn.setVisibility(View.VISIBLE);
				if (!StringUtility.isEmpty(currentURL))
					addressEdit.setText(currentURL);

				// Focusing the address bar mid-load cancels the timeout timer and resets the
				// loading UI, but stopLoading here does not stop the WebView itself.
				if (isLoading) {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					stopLoading();
				}

			} else {
				if (!StringUtility.isEmpty(currentTitle))
					addressEdit.setText(currentTitle);
				InputMethodManager imm = (InputMethodManager) ContentsWebSelectActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (Objects.requireNonNull(imm).isActive())
					imm.hideSoftInputFromWindow(ContentsWebSelectActivity.this.getWindow().getDecorView().getWindowToken(), 0);
			}
			updateEditIcon();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initWeb is deferred to the first resume; isFirstStart was set by initView.
		if (isFirstStart) {
			isFirstStart = false;
			initWeb();
		}
		// A one-shot application flag, cleared before initProjection so a later resume does not
		// repeat it.
		if (mPjApplication.isProjectWeb()) {
			mPjApplication.setProjectWeb(false);
			initProjection();
		}

		for (ImageView element : toolbarImgGroup) {
			element.setClickable(true);
		}

		if (mPjApplication != null) {
			Bookmark curBookmark = mPjApplication.getCurBookmark();

			// Page choice order: a pending URL from elsewhere wins and is consumed. Otherwise the
			// current bookmark is reloaded, unless a return from request 2 or 3 cleared
			// shouldReloadUrl. When history is to be cleared, the bookmark URL is only placed in
			// the bar, not loaded.
			if (mPjApplication.getOpenWebUrl() != null) {
				currentURL = mPjApplication.getOpenWebUrl();
				mPjApplication.setOpenWebUrl(null);
				addressEdit.setText(currentURL);
				addressDone();
			} else if (curBookmark != null) {
				if (shouldReloadUrl) {
					currentURL = curBookmark.getUrl();
					addressEdit.setText(curBookmark.getUrl());
					if (!mPjApplication.isClearHistory()) {
						addressDone();
					}

				}
			}
			// With nothing chosen, the bar shows about:blank without loading it.
			if (currentURL.equals("")) {
				currentURL = "about:blank";
				addressEdit.setText(currentURL);
			}
			// The suppression lasts for one resume only.
			if (!shouldReloadUrl) {
				shouldReloadUrl = true;
			}
			// Clearing cookies also drops cached page data and the basic-auth credentials
			// remembered by basic_auth_dialog.
			if (mPjApplication.isClearCookies()) {
				webView.clearCache(true);

				CookieManager.getInstance().removeAllCookies(null);
				CookieManager.getInstance().flush();

				User = "";
				Pass = "";
				mPjApplication.setClearCookies(false);
			}
			// Runs after the load decision above, so the history wipe also replaces the current
			// bookmark with about:blank.
			if (mPjApplication.isClearHistory()) {
				webView.clearHistory();
				mPjApplication.setClearHistory(false);
				currentURL = "about:blank";
				addressEdit.setText(currentURL);
				Bookmark bookmark = new Bookmark();
				bookmark.setUrl(currentURL);
				mPjApplication.setCurBookmark(bookmark);
			}
		}

		// 判断是否需要restart
		if (Objects.requireNonNull(mPjApplication).isRunInBackground()) {
			mPjApplication.setRunInBackground(false);
			cusStartRefresh();
		}

	}

	@Override
	protected void onDestroy() {
		// Teardown order: cancel the timer, drop pending presenter work, detach listeners and
		// drawables, remove the WebView from its parent, then destroy it and set destroyFlg.
		if (isLoading) {
			if (null != timer) {
				timer.cancel();
				timer.purge();
			}
		}
		mAsyncHand.removeCallbacks(presenterModeRun);
		clearMyListener();
		clearMyImage();
		// The WebView is detached from the layout before destroyWebView calls destroy().
		if (webView.getParent() != null)
			((ViewGroup) webView.getParent()).removeView(webView);
		destroyWebView(webView);
		webView = null;
		destroyFlg = true;
		super.onDestroy();
		System.gc();
	}

	/**
	 * 当前视图暂停时，停止WebView中页面的加载。
	 */
	@Override
	protected void onPause() {
		// A load in progress is abandoned: the bar reverts to the current bookmark URL, and the
		// timer is cancelled so it cannot fire while paused.
		if (isLoading) {
			if (mPjApplication.getCurBookmark() != null)
				addressEdit.setText(mPjApplication.getCurBookmark().getUrl());
			if (null != timer) {
				timer.cancel();
				timer.purge();
			}
			webView.stopLoading();

		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是按下返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The back key finishes the activity here and returns true, so this path does not pass
			// through onBackPressed and its header restore.
			ContentsWebSelectActivity.this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// 标题栏隐藏时恢复显示
		if (View.GONE == mHead.getVisibility()) {
			// Slot 3 is the display icon, shown again together with the header.
			toolbarImgGroup[3].setVisibility(View.VISIBLE);
			mHead.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3 is the settings screen opened from the menu button; a return from 2 or 3 skips
		// the next bookmark reload in onResume. Request 1, the bookmark list, does not, so a
		// bookmark chosen there is loaded on return.
		if ((requestCode == 2) || (requestCode == 3)) {
			shouldReloadUrl = false;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {

			onBackPressed();

		} else if (id == R.id.toolbar_go_back) {

			webView.goBack();

		} else if (id == R.id.toolbar_go_forward) {

			webView.goForward();

		} else if (id == R.id.toolbar_display) {

			// Without a connected device, the user is sent to the main screen, which is told to
			// show the disconnected dialog, and this screen finishes.
			if (mPjApplication.getCurConnectDevice() == null) {
				mPjApplication.setShowDisConnectDailog(true);
				startActivity(new Intent(ContentsWebSelectActivity.this, MainViewGroupActivity.class));
				ContentsWebSelectActivity.this.finish();
			} else {
				// Projection is refused when moderator mode is on but projection authority is not
				// granted; otherwise the authentication view opens in mode 0.
				if (PresentationManager.getModerator_Flag() && !PresentationManager.getProjection_Authority_Flag()) {
					createOneButtonDialog("", getResources().getString(R.string.projection_authority_error), null, false);
				} else {
					startAuthView(this, mPjApplication.getCurConnectDevice(), 0);
				}
			}

		} else if (id == R.id.toolbar_bookmark) {

			// Stops the page so it does not keep loading behind the bookmark list.
			if (isLoading) {
				webView.stopLoading();
			}
			Intent intent = new Intent(ContentsWebSelectActivity.this, ContentsWebBookmarkActivity.class);
			startActivityForResult(intent, 1);

		} else if (id == R.id.toolbar_menu) {

			// Opened with request code 3, so onActivityResult suppresses the next reload in
			// onResume.
			Intent intent = new Intent(ContentsWebSelectActivity.this, ContentsCommonViewSettingActivity.class);
			intent.putExtra(BOOKMARK, true);
			Bookmark bookmark = new Bookmark();
			if (!StringUtility.isEmpty(webView.getTitle())) {
				bookmark.setTitle(webView.getTitle());
			}
			bookmark.setUrl(webView.getUrl());
			startActivityForResult(intent, 3);

		} else if (id == R.id.toolbar_control) {

			// The message depends on whether a device has been picked: picked but not connected,
			// versus none selected.
			if (mPjApplication.getCurConnectDevice() == null) {
				String noConnected = mPjApplication.hasCheckedDevice()
						? mPjApplication.getResources().getString(R.string.no_connected_device)
						: mPjApplication.getResources().getString(R.string.no_select_device);
				createOneButtonDialog("", noConnected, null, false);
			} else {
				// Control is blocked while moderator mode is on.
				if (PresentationManager.getModerator_Flag()) {
					createOneButtonDialog("", getResources().getString(R.string.moderator_stopping), null, false);
				} else {
					startAuthView(this, mPjApplication.getCurConnectDevice(), 2, 2, false);
				}
			}

		} else if (id == R.id.clear_address_btn) {

			// Clearing the text fires afterTextChanged, which hides the clear button while the
			// field is focused.
			addressEdit.setText("");

		} else if (id == R.id.reload_btn) {

			webView.reload();

		} else if (id == R.id.stop_load_btn) {

			if (isLoading) {
				webView.stopLoading();
			}
			// Moving focus to the page takes the address bar out of edit mode, so onFocusChange
			// shows the title again.
			webView.requestFocus();

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so touches on the address bar keep their normal handling.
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

		// Only while editing does the clear button track whether the field has text; when
		// unfocused, updateEditIcon sets it.
		if (addressEdit.isFocused()) {
			if (s.length() == 0) {
				clearAddressBtn.setVisibility(View.INVISIBLE);
			} else {
				clearAddressBtn.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Every editor action, not only Done, submits the bar. The text decides the path:
		// example.com matches Patterns.WEB_URL and is loaded as an address, while cats and dogs
		// contains spaces, fails the match and becomes a search.
		currentURL = addressEdit.getText().toString();
		InputMethodManager imm = (InputMethodManager) ContentsWebSelectActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (Objects.requireNonNull(imm).isActive()) {
			imm.hideSoftInputFromWindow(ContentsWebSelectActivity.this.getWindow().getDecorView().getApplicationWindowToken(), 0);
		}

		int id = v.getId();
		if (id == R.id.address) {
			if (isNormalWebUrl()) {
				addressDone();
			} else {
				searchDone();
			}
		}

		// Returning false leaves the editor's default action handling in place.
		return false;
	}

	private boolean isNormalWebUrl() {
		// matches() needs the whole text to be a URL, not just part of it.
		return Patterns.WEB_URL.matcher(currentURL).matches();
	}

	private void startWebProjection() {
		// Opens the projection viewer; checkChangeStatus, startPresent and the confirm dialog all
		// end here.
		Intent i = new Intent(ContentsWebSelectActivity.this, ContentsWebViewActivity.class);
		startActivity(i);
	}

	private void clearMyListener() {
		// Detaching the client stops WebView callbacks from reaching this activity during
		// teardown.
		webView.setWebViewClient(null);
		addressEdit.setOnTouchListener(null);
		addressEdit.addTextChangedListener(null);
		addressEdit.setOnFocusChangeListener(null);
		addressEdit.setOnEditorActionListener(null);

		for (ImageView icon : toolbarImgGroup) {
			icon.setOnClickListener(null);
		}
	}

	private void clearMyImage() {
		// Clearing each drawable's callback and image stops the drawables from referring back to
		// the destroyed views.
		for (ImageView iconView : toolbarImgGroup) {
			if (iconView.getDrawable() != null)
				iconView.getDrawable().setCallback(null);
			iconView.setImageDrawable(null);
		}
	}

	private void initView() {
		// 初始为首次开始
		isFirstStart = true;

		mHead = findViewById(R.id.head);

		mTitle = findViewById(R.id.title);
		mTitle.setVisibility(View.VISIBLE);
		// The title is the third entry of the upload-way text array.
		mTitle.setText(getResources().getStringArray(R.array.upload_way_text_list)[2]);

		TextView fouceLine = findViewById(R.id.fouce_line);
		fouceLine.setFocusable(true);
		fouceLine.setFocusableInTouchMode(true);

		mBack = findViewById(R.id.back);

		clearAddressBtn = findViewById(R.id.clear_address_btn);

		addressEdit = findViewById(R.id.address);

		loading = findViewById(R.id.web_progress);

		// The WebView is created in code, with the application object as its context, and added to
		// webview_layout to fill it.
		webView = new WebView(mPjApplication);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);

		LinearLayout webViewLayout = findViewById(R.id.webview_layout);
		webViewLayout.addView(webView);

		stopLoadButton = findViewById(R.id.stop_load_btn);
		reloadButton = findViewById(R.id.reload_btn);

		// 关于toolbar图标
		toolbarImgGroup[0] = findViewById(R.id.toolbar_go_back);
		toolbarImgGroup[1] = findViewById(R.id.toolbar_go_forward);
		toolbarImgGroup[2] = findViewById(R.id.toolbar_bookmark);
		toolbarImgGroup[3] = findViewById(R.id.toolbar_display);
		toolbarImgGroup[4] = findViewById(R.id.toolbar_menu);
		toolbarImgGroup[5] = findViewById(R.id.toolbar_control);

		View line_right = findViewById(R.id.right_line);
		line_right.setVisibility(View.GONE);

		// JavaScript is enabled here; initWeb applies the rest of the settings on the first
		// resume.
		webView.getSettings().setJavaScriptEnabled(true);

		// 开启硬件加速
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	// 初始化绑定事件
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

	// 初始化webview
	private void initWeb() {

		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString());
		webView.getSettings().setAllowFileAccess(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setVerticalScrollbarOverlay(true);

		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webView.setVerticalScrollBarEnabled(false); // 垂直不显示
		// 设置webview的缓存方式为不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLoadWithOverviewMode(true); // 根据内容的大小来定大小
		// Wide viewport with overview mode lays pages out at full width and starts them zoomed out
		// to fit; zoom stays available to the user.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);

		// Keeps the screen on while this WebView is shown.
		webView.setKeepScreenOn(true);

		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);

		// Page events, the load timeout and basic auth all go through this client, so they start
		// only after the first resume.
		webView.setWebViewClient(new CustomWebViewClient());

	}

	/**
	 * Stops the load, blanks the page and clears history and caches before destroy(), so the view
	 * holds no page when it is released.
	 */
	void destroyWebView(WebView webView) {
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
	 * Drops animations, disappearing children and the drawing cache of the given view without
	 * touching its page or history.
	 */
	void webViewLoadComplete(WebView progressWebView) {

		progressWebView.clearAnimation();
		progressWebView.clearDisappearingChildren();
		progressWebView.destroyDrawingCache();
	}

	// 用Webview加载要显示的网址
	private class CustomWebViewClient extends WebViewClient {

		// 超时后若页面仍未加载完成则停止加载
		private final Runnable progressRun = new Runnable() {
			@Override
			public void run() {
				// 100 means fully loaded, so only an unfinished page sends OVERTIME. Example:
				// progress 70 after 15 s sends OVERTIME and cancels the timer.
				if (webView.getProgress() < 100) {
					mHandler.sendEmptyMessage(OVERTIME);
					timer.cancel();
					timer.purge();
				}
			}
		};

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every other navigation is loaded in this same WebView and reported as handled by
			// returning true, so links stay inside the app.
			if (url.equals("about:blank;"))
				return false;
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			// Loading UI: the progress bar is shown and the address text is padded by 60 on the
			// left while loading, 10 afterwards. Exceptions here are ignored, so the timer below
			// is still armed.
			clearAddressBtn.setVisibility(View.INVISIBLE);
			try {
				isLoading = true;
				webView.requestFocus();
				updateEditIcon();
				addressEdit.setText(url);
				loading.setVisibility(View.VISIBLE);
				addressEdit.setPadding(60, 0, 60, 0);
			} catch (Exception ignored) {
			}

			// One timer per load: the previous one is cancelled, so only the newest page can time
			// out.
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the timer's own thread, so the check is handed to
					// mHandler; removing it first keeps at most one check pending.
					if (!destroyFlg) {
						mHandler.removeCallbacks(progressRun);
						mHandler.post(progressRun);
					}
				}
			};
			timer.schedule(task, timeout);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			try {
				// 隐藏加载进度
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				isLoading = false;
				loading.setVisibility(View.GONE);
				updateEditIcon();
				addressEdit.setPadding(10, 0, 60, 0);

				toolbarImgGroup[0].setEnabled(isCanGoBack());
				toolbarImgGroup[1].setEnabled(webView.canGoForward());

				Bookmark bookmark = new Bookmark();
				bookmark.setTitle(webView.getTitle());
				bookmark.setUrl(webView.getUrl());

				currentURL = webView.getUrl();
				currentTitle = webView.getTitle();
				// While the user is editing, the title does not overwrite their text.
				if (!StringUtility.isEmpty(currentTitle)) {
					if (!addressEdit.isFocused())
						addressEdit.setText(currentTitle);

				}

				mPjApplication.setCurBookmark(bookmark);
			} catch (Exception e) {
				Log.e("-->(v41)", "onPageFinished - " + e.toString());
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// Answered by the login dialog, which proceeds with the entered credentials or cancels
			// the request.
			basic_auth_dialog(host, handler);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// On API 26 and above, the loss is logged, the dead view is removed and destroyed if
			// still attached, and true is returned so the app keeps running; below 26 the default
			// handling applies.
			if (Build.VERSION.SDK_INT >= 26) {
				PJApplication.AppLog(41, "onRenderProcessGone : Error -> " + (detail.didCrash() ? "Process Crashed" : "Low memory"), true);
				if (view != null) {
					if (view.getParent() != null) {
						((ViewGroup) view.getParent()).removeView(view);
						view.destroy();
					}
				}
				return true;
			}
			return super.onRenderProcessGone(view, detail);
		}
	}

	/**
	 * 检测状态
	 */
	private void checkChangeStatus() {

		// getViewStatus is called with the device IP before the checks below. When isPower is
		// false, projection opens directly; when isPJSlideshow is true, the type-0 prompt shows;
		// when isLanMode is false, the type-1 prompt shows; otherwise projection opens.
		Utility.getViewStatus(mPjApplication.getCurConnectDevice().getIp());

		if (!Utility.isPower()) {
			startWebProjection();
			return;
		}
		if (Utility.isPJSlideshow()) {
			createTwoButtonDialog("", getResources().getString(R.string.interrupt_slideshow),
					new ProjectorChangeStatusListener(0, true), new ProjectorChangeStatusListener(0, false));
			return;
		}
		if (!Utility.isLanMode()) {
			createTwoButtonDialog("", getResources().getString(R.string.switch_to_lan), new ProjectorChangeStatusListener(1, true),
					new ProjectorChangeStatusListener(1, false));
			return;
		}
		startWebProjection();
	}

	/**
	 * 初始化starter进来的投影状态
	 */
	private void initProjection() {
		// Runs only with a connected device, since startPresent reads its IP.
		if (mPjApplication.getCurConnectDevice() != null) {
			startPresent();
		}
	}

	@Override
	protected void startPresent() {

		// Two routes: a device whose IP is not the literal ---.---.---.---, with no PROJECTION
		// flag on the intent, gets the progress dialog and the presenter-mode request on the
		// background handler; anything else opens projection at once.
		boolean isProjection = false;
		if (this.getIntent() != null) {
			isProjection = this.getIntent().getBooleanExtra(IS_PROJECTION, false);
		}
		if (!mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---") && !isProjection) {
			customShowProgressDialog();
			mAsyncHand.post(presenterModeRun);
		} else {
			startWebProjection();
		}

	}

	/**
	 * 判断webview是否能够后退通过webview的历史判断，如果当前就在最初html会输出false
	 * 
	 * @return true为可以后退，false为无法后退
	 */
	private boolean isCanGoBack() {
		// Example: after the first call, a list at index 2 returns true and one at index 0 returns
		// false.
		if (isFirstIn) {
			isFirstIn = false;
			return false;
		} else {
			WebBackForwardList backForwardList = webView.copyBackForwardList();
			return backForwardList != null && backForwardList.getCurrentIndex() != 0;
		}
	}

	/**
	 * address輸入框被按下完成時的執行内容
	 */
	private void addressDone() {
		// url直接按完成键
		clearAddressBtn.setVisibility(View.INVISIBLE);

		// 必须用http://開頭的url,自動添加
		if (currentURL != null && currentURL.length() > 0) {
			// makeFullURL completes the address before it is loaded and stored as the current
			// bookmark. An empty or null URL loads nothing but still moves focus to the page.
			currentURL = StringUtility.makeFullURL(currentURL);
			webView.loadUrl(currentURL);
			Bookmark bookmark = new Bookmark();
			bookmark.setUrl(currentURL);
			mPjApplication.setCurBookmark(bookmark);
		}
		webView.requestFocus();
	}

	/**
	 * 输入内容不是网址时，按搜索词加载搜索页面
	 */
	private void searchDone() {
		clearAddressBtn.setVisibility(View.INVISIBLE);
		String searchText = addressEdit.getText().toString();

		if (searchText.length() > 0) {
			// The search URL is prefix resource + encoded text + suffix resource; Uri.encode turns
			// a b into a%20b, so spaces and symbols cannot break the query.
			String url = getResources().getString(R.string.google_search_before) + Uri.encode(searchText) + getResources().getString(R.string.google_search_after);
			webView.loadUrl(url);
			Bookmark bookmark = new Bookmark();
			bookmark.setUrl(url);
			mPjApplication.setCurBookmark(bookmark);
		}
		webView.requestFocus();
	}

	/**
	 * 页面停止加载时的动作
	 */
	private void stopLoading() {
		// Resets the UI to idle without calling webView.stopLoading; callers that need the page
		// stopped do that themselves.
		isLoading = false;
		loading.setVisibility(View.GONE);
		updateEditIcon();
		addressEdit.setPadding(10, 0, 60, 0);
		// The first call, from onCreate, disables back because isCanGoBack uses up isFirstIn.
		toolbarImgGroup[0].setEnabled(isCanGoBack());
		toolbarImgGroup[1].setEnabled(webView.canGoForward());
	}

	/**
	 * 根据当前页面状态来确定address区域刷新、停止图标的显示状况。
	 */
	private void updateEditIcon() {
		// url等于空就使用上次的url
		if (addressEdit.getText().length() == 0) {
			// If the WebView has no URL yet, the bar stays empty and none of the icons below
			// change.
			addressEdit.setText(webView.getUrl());
		}

		// Focused: only the clear button shows. Unfocused: the clear button hides and exactly one
		// of stop or reload shows, chosen by isLoading.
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

	@Override
	protected void doProjectorNotice(String ip, ProjectorListener.ProjectorNoticeCode noticeCode) {
		// Connection notices become cusHand messages. Exceed-limit and closed refresh the device
		// entry with 1; timeout refreshes it with 0 and also clears the current device.
		if (noticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_SUCCEED) {
			cusHand.sendEmptyMessage(0);
		} else if (noticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS) {
			mPjApplication.refreshDeviceList(ip, 1);
			cusHand.sendEmptyMessage(2);
		} else if (noticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_CLOSED) {
			mPjApplication.refreshDeviceList(ip, 1);
			cusHand.sendEmptyMessage(0);
		} else if (noticeCode == ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT) {
			mPjApplication.refreshDeviceList(ip, 0);
			mPjApplication.setCurConnectDevice(null);
			cusHand.sendEmptyMessage(3);
		}
	}

	@Override
	protected void doStartCaptureResult(int result) {
		// Maps capture results 0, 1 and 2 to mHandler codes 10, 11 and 12; any other result is
		// ignored.
		if (result == 0) {
			mHandler.sendEmptyMessage(10);
		} else if (result == 1) {
			mHandler.sendEmptyMessage(11);
		} else if (result == 2) {
			mHandler.sendEmptyMessage(12);
		}
	}

	/**
	 * Basic-auth dialog state: the open dialog, the last credentials sent and the dialog's two
	 * input fields.
	 */
	private AlertDialog Adialog = null;
	private String User = "";
	private String Pass = "";

	private EditText user = null;
	private EditText pass = null;

	/**
	 * 基本认证对话框，使用HttpAuthHandler来处理
	 */
	private void basic_auth_dialog(String host, final HttpAuthHandler httpHandler) {

		// Only one login dialog at a time; a previous one is dismissed first.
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
			httpHandler.cancel();
		});

		builder.setPositiveButton(getString(R.string.login), (dialog, which) -> {
			if (null != user && null != pass) {
				User = user.getText().toString();
				Pass = pass.getText().toString();
				httpHandler.proceed(User, Pass);
			}
		});
		// Backing out of the dialog cancels the request, just like the negative button.
		builder.setOnCancelListener(dialog -> httpHandler.cancel());
		Adialog = builder.create();
		Adialog.show();

		// The inputs are looked up only after show(), once the dialog's content view exists.
		user = Adialog.findViewById(R.id.auth_name);
		pass = Adialog.findViewById(R.id.auth_password);
	}

	/**
	 * 确认对话框按钮的监听器
	 */
	private class ProjectorChangeStatusListener implements DialogInterface.OnClickListener {

		/**
		 * Type 0 is the slideshow prompt and type 1 the LAN prompt built by checkChangeStatus;
		 * isConfirm tells which button the listener is attached to.
		 */
		private final boolean isConfirm;
		private final int type;

		ProjectorChangeStatusListener(int type, boolean isConfirm) {
			this.isConfirm = isConfirm;
			this.type = type;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Case 0 has no break when confirmed, so confirming the slideshow prompt runs the case
			// 1 confirm path: switchLanRun is reposted on mHandler and projection starts.
			// Cancelling it sets main action 0. Cancelling case 1 only dismisses.
			switch (type) {
			case 0:
				if (!isConfirm) {
					mPjApplication.setMainAction(0);
					break;
				}
			case 1:
				if (isConfirm) {
					mHandler.removeCallbacks(switchLanRun);
					mHandler.post(switchLanRun);
					startWebProjection();
				}
				dialog.dismiss();
			default:
				break;
			}
		}
	}

}
