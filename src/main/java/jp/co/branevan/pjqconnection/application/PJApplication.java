/*
 * Holds the app-wide state that screens share (documents, the projector device list, bitmap caches
 * and many UI flags), and drives projection by sending captured screen images through the
 * PresentationManager singleton. onCreate installs this object as the default crash handler,
 * starts a background HandlerThread, loads PJConfiguration, configures ImageLoader and registers a
 * projector listener, in that order. StartScreenShotTimer sends capture, option and portion
 * settings, then schedules a one-second task. Each tick either messages webHand or captures the
 * activity view and sends it. cleanScreenShotTimerTask can push a black frame and stops the timer.
 * Dialog, toast, logging and shutdown helpers are static or shared here so any Activity can reach
 * them.
 */
package jp.co.branevan.pjqconnection.application;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import cn.com.talvilor.lib.application.CustomApplication;
import cn.com.talvilor.lib.task.CustomTaskQueue;
import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.string.StringUtility;
import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.Bookmark;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.DocInfo;
import jp.co.branevan.pjqconnection.model.ExeclInfo;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;
import jp.co.branevan.projectorcommand.ProjectorProtocol;

/**
 * Application subclass that is also the process-wide uncaught exception handler; onCreate
 * registers it with Thread.setDefaultUncaughtExceptionHandler.
 */
public class PJApplication extends CustomApplication implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "PJApplication";
	/**
	 * Created lazily by getAppQueue on first request; it is public, so other code can also assign
	 * it directly.
	 */
	public static CustomTaskQueue appQueue = null;
	private PJConfiguration mConfiguration;
	private View mActivityView;
	/**
	 * Reset to 0 in onCreate and otherwise only changed through setHeadBarHight.
	 */
	private int headBarHight;
	/**
	 * Non-null only between StartScreenShotTimer and cleanScreenShotTimerTask;
	 * StartScreenShotTimer checks it for null so at most one capture timer runs.
	 */
	private Timer screenShotTimer;
	private TimerTask mTimerTask;
	/**
	 * Created empty in onCreate; getDisplayMetrics hands out this same instance, so callers fill
	 * it and read it in place.
	 */
	private DisplayMetrics dm;
	public int mPPI;
	/**
	 * Getters return these lists themselves, not copies, so changes made by a caller are seen by
	 * every other screen.
	 */
	private ArrayList<DocInfo> mdocList = new ArrayList<DocInfo>();
	private ArrayList<DeviceInfo> deviceDataList = new ArrayList<DeviceInfo>();
	private String doctext;// 取得文本内容
	private String mDocType;// 选中文档的类型
	private PresentationManager presentationManager;
	private CustomProjectorListener pjlistener;
	private String curSearchTxt;// 搜索保存的记录
	private SparseArray<ExeclInfo> excelList; // excel保存的相关数据
	private ImgInfo modifyFolderCover = new ImgInfo();// 重新绘制的图片
	/**
	 * Static and started once in onCreate; getMyHandlerThread exposes it so work can be posted to
	 * its looper.
	 */
	private static HandlerThread myHandlerThread;
	public boolean iscloud = false, addDeviceFlg = false;
	private Bitmap cameraData;// 相机/图片返回的数据
	/**
	 * Static cache shared by all callers; every accessor below synchronizes on the map itself.
	 */
	private static final HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	private boolean isShowToolBar;
	private Bookmark curBookmark;// 当前书签
	/**
	 * Index into deviceDataList; getCurSettingDevice bounds-checks it rather than trusting it.
	 */
	private int curSettingDevice;// 当前设置设备的位置
	private DeviceInfo curConnectDevice;
	private boolean isClearCookies = false, isClearHistory = false,
			isDelCover = false, isProjectDoc = false, isProjectWeb = false,
			showGallery = false;


	private boolean needInstall;

	public boolean isNeedInstall() {
		return needInstall;
	}

	public void setNeedInstall(boolean needInstall) {
		this.needInstall = needInstall;
	}

	private Handler webHand;

	public Handler getWebHand() {
		return webHand;
	}

	public void setWebHand(Handler webHand) {
		this.webHand = webHand;
	}



	public boolean isRunInBackground() {
		return isRunInBackground;
	}

	public void setRunInBackground(boolean isRunInBackground) {
		this.isRunInBackground = isRunInBackground;
	}

	public boolean isCapture() {
		return isCapture;
	}

	public void setCapture(boolean isCapture) {
		this.isCapture = isCapture;
	}

	public boolean isOpenCamara() {
		return isOpenCamara;
	}

	public void setOpenCamara(boolean isOpenCamara) {
		this.isOpenCamara = isOpenCamara;
	}

	public boolean isShowGallery() {
		return showGallery;
	}

	public void setShowGallery(boolean showGallery) {
		this.showGallery = showGallery;
	}

	public PJConfiguration getConfiguration() {
		return mConfiguration;
	}

	public void setActivityView(View activityView) {
		this.mActivityView = activityView;
	}

	public View getActivityView() {
		return mActivityView;
	}

	public ArrayList<DocInfo> getMdocList() {
		return mdocList;
	}

	public void setMdocList(ArrayList<DocInfo> mdocList) {
		this.mdocList = mdocList;
	}

	public int getHeadBarHight() {
		return headBarHight;
	}

	public void setHeadBarHight(int headBarHight) {
		this.headBarHight = headBarHight;
	}

	public Timer getScreenShotTimer() {
		return screenShotTimer;
	}

	public DisplayMetrics getDisplayMetrics() {
		return dm;
	}

	public String getCurSearchTxt() {
		return curSearchTxt;
	}

	public void setCurSearchTxt(String curSearchTxt) {
		this.curSearchTxt = curSearchTxt;
	}

	/**
	 * Once set to false, takeScreenShot stops capturing on the calling thread and posts the
	 * capture to hand instead; nothing in this class sets it back to true.
	 */
	public boolean isRunInThread = true;
	private Bitmap drawBitmap;
	/**
	 * Captures the given view and sends it for projection, skipping the work when capturing is off
	 * or the view is null. isSendImg is true while the method runs and the finally block clears
	 * it.
	 */
	public void takeScreenShot(View view,  boolean isCapture) throws Exception {
		if (!isCapture) {
			// isDebug is false, so AppLog prints nothing here; the number only becomes part of the
			// log tag.
			AppLog(40, "takeScreenShot -> isCapture == null", false);
			return;
		}

		if (view == null) {
			AppLog(40, "takeScreenShot -> view == null", false);
			return;
		}
		isSendImg= true;
		try {
			if (isRunInThread) {
				// When called from the capture timer this runs on the Timer thread. A null result
				// switches later calls to the posting branch instead of retrying here.
				drawBitmap = Utility.loadBitmapFromView(view);
				if (drawBitmap== null) {
					isRunInThread = false;
				} else {
					sendBitmap(drawBitmap);
					if( drawBitmap != null) {
						// The bitmap is recycled as soon as sendImage returns, so sendImage must
						// be finished with its pixels by then.
						drawBitmap.recycle();
						drawBitmap= null;
					}
				}
			}else{
				// Runs the capture on the looper that hand was bound to when this class was
				// initialised; a null capture in this branch is simply skipped.
				hand.post(()->{
					drawBitmap = Utility.loadBitmapFromView(view);
					if (drawBitmap != null) {
						sendBitmap(drawBitmap);
						if( drawBitmap != null) {
							drawBitmap.recycle();
							drawBitmap= null;
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e("Exception", "takeScreenShot : "+e.getMessage());
			// Any exception also disables direct capture, so every later call uses the posting
			// branch.
			isRunInThread = false;
		} finally {
			isSendImg=false;
		}
	}


	public void sendBitmap(Bitmap bitmap) {
		// Null or already recycled bitmaps are ignored. Any orientation other than landscape,
		// including undefined, is sent as portrait.
		if (bitmap!= null && !bitmap.isRecycled()) {
			int orientation = getResources().getConfiguration().orientation;
			boolean isPortrait = orientation != Configuration.ORIENTATION_LANDSCAPE;
			PresentationManager.getPresentationManager().sendImage(bitmap, isPortrait);
		}
	}


	/**
	 * Width of the page after fitting it inside the view. Example: view 1080x1920 and page 800x600
	 * give scaleX 1.35 and scaleY 3.2; the smaller, 1.35, is used, so the width is 1080 and the
	 * height from getEffectivePagesHeight is 810.
	 */
	public static int getEffectivePagesWidth(int viewWidth, int viewHeight,
			int pageWidth, int pageHeight) {
		float scale = calculateScale(viewWidth, viewHeight, pageWidth,
				pageHeight);
		return getScaledWidth(pageWidth, scale);
	}

	public static int getEffectivePagesHeight(int viewWidth, int viewHeight,
			int pageWidth, int pageHeight) {
		float scale = calculateScale(viewWidth, viewHeight, pageWidth,
				pageHeight);
		return getScaledHeight(pageHeight, scale);
	}

	/**
	 * Calculate the scale necessary to fit the page into the viewer.
	 *
	 * @param viewWidth The width of the viewing area.
	 * @param viewHeight The Height of the viewing area.
	 * @param pageWidth The width of the page to display.
	 * @param pageHeight The Height of the page to display.
	 * @return A scale value (1 is no scaling).
	 */
	private static float calculateScale(int viewWidth, int viewHeight,
			float pageWidth, float pageHeight) {
		float scale = 0.0f;

		// Scale to fit the page.
		float scaleX = viewWidth * 1.0f / pageWidth;
		float scaleY = viewHeight * 1.0f / pageHeight;

		// Taking the smaller factor keeps both dimensions inside the view. A zero page size gives
		// Infinity or NaN from float division, not an exception.
		if (scaleX >= scaleY)
			scale = scaleY;
		else
			scale = scaleX;

		return scale;
	}

	private static int getScaledHeight(int pageHeight, float scale) {
		// The cast truncates toward zero, so 599.9 becomes 599.
		return (int) ((pageHeight) * scale);
	}

	private static int getScaledWidth(int pageWidth, float scale) {
		return (int) ((pageWidth) * scale);
	}

	private int screenWidth, screenHeight;

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	/**
	 * The crash handler is installed first so failures in the rest of startup go through it.
	 * mConfiguration must be loaded before presentResume, because the registered listener writes
	 * presenter mode into it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(this);
		needInstall= true;
		showDisConnectDailog= false;
		this.isPdfViewShow= false;
		headBarHight= 0;
		this.dm= new DisplayMetrics();
		myHandlerThread= new HandlerThread("AsyncThread");
		myHandlerThread.start();

		mConfiguration= PJConfiguration.getInstance();
		mConfiguration.loadConfiguration(this);
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config= new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2) // 线程的优先级
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())// 缓存文件的名字
				.tasksProcessingOrder(QueueProcessingType.LIFO)// 设置图片下载和显示的工作队列排序LIFO 后进先出
				.threadPoolSize(2)//设置线程数量
				.discCacheExtraOptions(800, 800, Bitmap.CompressFormat.JPEG, 75)
				.memoryCache(new WeakMemoryCache())
				.build();
		// Must run before any ImageLoader display call elsewhere in the app, since the library
		// refuses to work uninitialised.
		ImageLoader.getInstance().init(config);//initialize ImageLoader with configuration.

		// initialize Presentation
		presentInit();
		// presentInit has to run first because it creates the pjlistener instance that is
		// registered here.
		presentResume();

	}

	public String getDoctext() {
		return doctext;
	}

	public void setDoctext(String doctext) {
		this.doctext = doctext;
	}

	public String getmDocType() {
		return mDocType;
	}

	public void setmDocType(String mDocType) {
		this.mDocType = mDocType;
	}

	public SparseArray<ExeclInfo> getExcelList() {
		return excelList;
	}

	public void setExcelList(SparseArray<ExeclInfo> excelList) {
		this.excelList = excelList;
	}

	public ImgInfo getModifyFolderCover() {
		return modifyFolderCover;
	}

	public void setModifyFolderCover(ImgInfo modifyFolderCover) {
		this.modifyFolderCover = modifyFolderCover;
	}

	public boolean isDelCover() {
		return isDelCover;
	}

	public void setDelCover(boolean delCover) {
		this.isDelCover = delCover;
	}

	public static HandlerThread getMyHandlerThread() {
		return myHandlerThread;
	}

	public void setMyHandlerThread(HandlerThread myHandlerThread) {
		PJApplication.myHandlerThread= myHandlerThread;
	}

	public Bitmap getCameraData() {
		return cameraData;
	}

	public void setCameraData(Bitmap cameraData) {
		this.cameraData= cameraData;
	}

	/**
	 * 更新cache
	 *
	 * @param key
	 * @param b
	 */
	public void addImgCache(String key, Bitmap b) {
		synchronized (imagesCache) {
			if (!imagesCache.containsKey(key)) {
				imagesCache.put(key, b);
			}
		}
	}

	/**
	 * 清cache
	 */
	public void clearImgCache() {
		synchronized (imagesCache) {
			for (Map.Entry<String, Bitmap> entry : imagesCache.entrySet()) {
				Bitmap bitmap = entry.getValue();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();// 回收图片所占的内存
				}
			}
			imagesCache.clear();
			System.gc();
		}
	}

	/**
	 * list holds the keys to keep. Nothing happens while fewer than two entries are cached.
	 * Otherwise every other entry with a live bitmap is recycled and removed. Example: cache {a,
	 * b, c} with list [b] leaves only b. Entries outside list whose bitmap is null or already
	 * recycled stay in the map.
	 */
	public void clearLastImgCache(List<String> list) {
		synchronized (imagesCache) {
			List<String> imgKeys = new ArrayList<>();
			if (imagesCache.size() >= 2) {
				for (Iterator<Map.Entry<String, Bitmap>> it = imagesCache
						.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry<String, Bitmap> item = it.next();
					if (!list.contains(item.getKey())) {
						Bitmap bitmap = item.getValue();
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();// 回收图片所占的内存
							it.remove();
						}
					}
				}
				System.gc();
			}
		}
	}

	/**
	 * 取得cache
	 *
	 * @param key
	 * @return
	 */
	public Bitmap getImgCache(String key) {
		Bitmap bitmap = null;
		synchronized (imagesCache) {
			bitmap = imagesCache.get(key);
			if (bitmap == null || bitmap.isRecycled()) {
				return null;
			} else {
				return bitmap;
			}
		}
	}

	public boolean isExistInCache(String key) {
		boolean isExist = false;
		synchronized (imagesCache) {
			isExist = imagesCache.containsKey(key);
		}
		return isExist;
	}

	public boolean isShowToolBar() {
		return isShowToolBar;
	}

	public void setShowToolBar(boolean isShowToolBar) {
		this.isShowToolBar= isShowToolBar;
	}

	private int pageNumber;

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber= pageNumber;
	}

	public Bookmark getCurBookmark() {
		return curBookmark;
	}

	public void setCurBookmark(Bookmark curBookmark) {
		this.curBookmark= curBookmark;
	}

	public DeviceInfo getCurConnectDevice() {
		return curConnectDevice;
	}

	/**
	 * Clearing the connection while this device is moderator drops the moderator flag and restores
	 * projection authority before the null is stored.
	 */
	public void setCurConnectDevice(DeviceInfo curConnectDevice) {
		// 当CurConnectDevice 为null的时候 判断当前是否是moderator 如果是 则取消
		if (curConnectDevice== null && PresentationManager.getModerator_Flag()) {
			PresentationManager.setModerator_Flag(false);
			PresentationManager.setProjection_Authority_Flag(true);
		}
		this.curConnectDevice= curConnectDevice;
	}

	private Bitmap cache, scaleCache;

	public Bitmap getDrawCache() {
		return cache;
	}

	/**
	 * Replaces the reference without recycling the previous bitmap; call clearDrawCache first when
	 * the old one should be freed.
	 */
	public void setDrawCache(Bitmap cache) {
		Bitmap oldBmp = this.cache;
		if (oldBmp!= null) {
			oldBmp= null;
		}
		this.cache= cache;
	}

	public void clearDrawCache() {
		if (cache!= null) {
			cache.recycle();
			cache= null;
		}
	}

	public Bitmap getScaleCache() {
		return scaleCache;
	}

	/**
	 * Recycles the previous bitmap before storing the new one, so the caller must not pass the
	 * bitmap that is already stored.
	 */
	public void setScaleCache(Bitmap scaleCache) {
		Bitmap oldBmp = this.scaleCache;
		if (oldBmp!= null && !oldBmp.isRecycled()) {
			oldBmp.recycle();
			oldBmp= null;
		}
		this.scaleCache= scaleCache;
	}

	public ArrayList<DeviceInfo> getDeviceList() {
		return deviceDataList;
	}

	public void setDeviceList(ArrayList<DeviceInfo> deviceList) {
		this.deviceDataList= deviceList;
	}

	/**
	 * Returns false for an empty list; true as soon as one device is selected.
	 */
	public boolean hasCheckedDevice() {
		for (DeviceInfo deviceInfo : deviceDataList) {
			if (deviceInfo.isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * -1 is the value before any setMainAction call.
	 */
	private int mainAction= -1;
	private String openFilePath= null;// 打开第三方软件的文件
	private String openWebUrl= null;// 打开第三方软件的网址

	public String getOpenFilePath() {
		return openFilePath;
	}

	public void setOpenFilePath(String openFilePath) {
		this.openFilePath= openFilePath;
	}

	public String getOpenWebUrl() {
		return openWebUrl;
	}

	public void setOpenWebUrl(String openWebUrl) {
		this.openWebUrl= openWebUrl;
	}

	public boolean isProjectDoc() {
		return isProjectDoc;
	}

	public void setProjectDoc(boolean isProjectDoc) {
		this.isProjectDoc= isProjectDoc;
	}

	private boolean isPdfViewShow;

	private int PdfPageNum;

	public int getPdfPageNum() {
		return PdfPageNum;
	}

	public void setPdfPageNum(int PdfPageNum) {
		this.PdfPageNum= PdfPageNum;
	}

	private boolean showDisConnectDailog;

	public boolean isShowDisConnectDailog() {
		return showDisConnectDailog;
	}

	public void setShowDisConnectDailog(boolean showDisConnectDailog) {
		this.showDisConnectDailog= showDisConnectDailog;
	}

	/**
	 * 取得当前的设备
	 *
	 * @return
	 */
	public DeviceInfo getCurSettingDevice() {
		if (curSettingDevice >= 0
				&& deviceDataList.size() >= curSettingDevice + 1) {
			return deviceDataList.get(curSettingDevice);
		} else {
			return null;
		}
	}

	public int getCurSettingPosision() {
		return curSettingDevice;
	}

	/**
	 * 设置当前的设备
	 */
	public void setCurSettingDevice(int curSettingDevice) {
		this.curSettingDevice= curSettingDevice;
	}

	public boolean isClearCookies() {
		return isClearCookies;
	}

	public void setClearCookies(boolean isClearCookies) {
		this.isClearCookies= isClearCookies;
	}

	public boolean isClearHistory() {
		return isClearHistory;
	}

	public void setClearHistory(boolean isClearHistory) {
		this.isClearHistory= isClearHistory;
	}

	private int testDeviceVolume= 0;

	public int getTestDeviceVolume() {
		return testDeviceVolume;
	}

	public void setTestDeviceVolume(int testDeviceVolume) {
		this.testDeviceVolume= testDeviceVolume;
	}

	private boolean isRunInBackground;
	private boolean isCapture= true;
	public boolean isBackToTop= false, isSendImg= false;
	private boolean  isOpenCamara= false;
	/**
	 * 取得当前的IP
	 *
	 * @return
	 * @throws UnknownHostException
	 */
	public String getIp() throws UnknownHostException {
		// 獲取wifi
		WifiManager wifiManager= (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo= wifiManager.getConnectionInfo();
		int ipAddress= wifiInfo.getIpAddress();
		String ip= String.format(Locale.US, "%d.%d.%d.%d", (ipAddress & 0xff),
				(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
				(ipAddress >> 24 & 0xff));
		return ip;
	}

	public void getPresenterMode() {
		// Only forwards the request to the manager; this method returns nothing itself.
		PresentationManager.getPresentationManager().getPresenterMode();
	}

	private boolean isPJSlideShow= false;

	/**
	 * false: 幻灯片模式没有播放 true:幻灯片在播放
	 *
	 * @return
	 */
	public boolean isPJSlideShow() {
		return isPJSlideShow;
	}

	/**
	 * 设置幻灯片是否在播放的变量
	 *
	 */
	public void setPJSlideShow(boolean slideShow) {
		this.isPJSlideShow= slideShow;
	}

	private boolean isLanMode= false;

	public boolean isLanMode() {
		return isLanMode;
	}

	/**
	 * 设置LanMode的变量
	 *
	 */
	public void setLanMode(boolean isLanMode) {
		this.isLanMode= isLanMode;
	}

	public boolean isProjectWeb() {
		return isProjectWeb;
	}

	public void setProjectWeb(boolean isProjectWeb) {
		this.isProjectWeb= isProjectWeb;
	}

	public int getMainAction() {
		return mainAction;
	}

	public void setMainAction(int mainAction) {
		this.mainAction= mainAction;
	}

	public boolean DarkModeFlag = false;//Dark Mode的場合、TRUE
	public boolean Projection_Flag = false;//取得Moderator是否開放投影權限
	public boolean GetProjection_Flag() {
		return Projection_Flag;
	}
	public void SetProjection_Flag(boolean bFlag) {
		Projection_Flag =bFlag;
	}
	// Presentation Init
	private void presentInit() {
		presentationManager= PresentationManager.getPresentationManager();
		pjlistener= new CustomProjectorListener();
	}

	// Presentation Resume
	private void presentResume() {
		// add Projectorlistener
		presentationManager.addProjectorListener(pjlistener);
	}

	// Presentation Destory
	private void presentDestory() {
		// remove Projectorlistener
		presentationManager.removeProjectorListener(pjlistener);
	}

	/************************** CustomProjectorListener ******************************/

	private class CustomProjectorListener extends ProjectorListener {

		@Override
		public void projectorConnectionEstablished(String ip) {
		}
		
		@Override
		public void updatePortionMode(int mode) {
		}
		
		@Override
		public void updatePresenterMode(boolean isIllustrateMode) {
		//set CurrentIllustrateMode
			mConfiguration.setIllustrateMode(isIllustrateMode);
		}
		
		@Override
		public void startCaptureResult(int result) {
		}

		@Override
		public void projectorConnectionFailed(String ip) {
		}

		@Override
		public void projectorNotice(String ip, ProjectorNoticeCode code) {
		}
	}

	/**
	 * Updates status in place for devices already in the list, matched by IP; devices are never
	 * added or removed. A match becomes 1 unless it is already 2, and a miss becomes 0. The
	 * placeholder IP keeps its status while test mode is on. Every scanned device must have a
	 * non-null IP.
	 */
	public void refreshDeviceList(List<DeviceInfo> mScanDeviceList) {
		List<DeviceInfo> temp= new ArrayList<DeviceInfo>();
		temp= getDeviceList();
		for (int i= 0; i < temp.size(); i++) {
			DeviceInfo curDevice= temp.get(i);
			boolean isNeedCompare= false;
			for (DeviceInfo device : mScanDeviceList) {
				String scanIp = device.getIp();
				if (scanIp.equals(curDevice.getIp())) {
					isNeedCompare= true;
					break;
				}
			}
			if (isNeedCompare) {
				if (curDevice.getStatus()!= 2) {
					curDevice.setStatus(1);
				}
			} else {
				if (curDevice.getIp().equals("---.---.---.---")) {
					if (!PJConfiguration.getInstance().isTestMode()) {
						curDevice.setStatus(0);
					}
				} else {
					curDevice.setStatus(0);
				}
			}
		}
	}

	/**
	 * A null or empty Ip falls back to the connected device's IP. Every non-null entry with an
	 * equal IP gets the status, and if Ip is still null nothing matches.
	 */
	public void refreshDeviceList(String Ip, int status) {
		List<DeviceInfo> temp= new ArrayList<DeviceInfo>();
		if (getCurConnectDevice() != null && (Ip== null || Ip.equals(""))) {
			Ip= getCurConnectDevice().getIp();
		}
		temp= (List<DeviceInfo>) getDeviceList();
		if (temp != null && temp.size() > 0) {
			for (int i= 0; i < temp.size(); i++) {
				if (temp.get(i)== null) {
					continue;
				}
				if (temp.get(i).getIp().equals(Ip)) {
					temp.get(i).setStatus(status);
				}
			}
		}
	}

	/**
	 * 已连接时, 发送当前的显示模式
	 */
	public boolean projectorPWDRFBAuth() {
		String displayName= null;
		String userName= null;
		boolean isIllustrate= false;

		PJConfiguration mConfig= PJConfiguration.getInstance();
		// transDisplayMode yields an int that is turned into a string here and parsed back by
		// Integer.parseInt below.
		displayName= transDisplayMode(mConfig.getDisplayMode())+ "";
		userName= mConfig.getUserName();
		isIllustrate= mConfig.isIllustrateMode();

		boolean isConnected= false;
		try {

			isConnected= PresentationManager.getPresentationManager()
					.isConnected();
			if (isConnected) {
				if (PresentationManager.getModerator_Flag()) {
					displayName= PresentationManager.Moderator_RegionId + "";
				}
				PresentationManager.getPresentationManager()
						.ChangePortion(Integer.parseInt(displayName), getIp(), 1);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		}
		return isConnected;
	}

	/**
	 * Does nothing while a timer already exists; synchronized with cleanScreenShotTimerTask so
	 * start and stop cannot interleave. It sends capture start, user options and portion before
	 * scheduling. An UnknownHostException there is only printed and the timer still starts.
	 */
	public synchronized void StartScreenShotTimer(final boolean isWeb) {
		if (screenShotTimer == null) {
			String displayName= null;
			String userName= null;
			boolean isIlluMode= false;

			PJConfiguration mConfig= PJConfiguration.getInstance();
			displayName= transDisplayMode(mConfig.getDisplayMode())+ "";
			userName= mConfig.getUserName();
			isIlluMode= mConfig.isIllustrateMode();
			try {
				PresentationManager.getPresentationManager()
						.startCaptureForSendImage();
				PresentationManager.getPresentationManager().SetOptionService(
						isIlluMode, userName, this.getIp());
				if (PresentationManager.getModerator_Flag()) {
					displayName= PresentationManager.Moderator_RegionId + "";
				}
				PresentationManager
						.getPresentationManager()
						.ChangePortion(Integer.parseInt(displayName), getIp(), 1);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}

			screenShotTimer= new Timer();
			mTimerTask= new TimerTask() {

				@Override
				public void run() {
					try {
						// isWeb is fixed when the timer starts, but isCapture is read again on
						// every tick, so setCapture(false) pauses sending without stopping the
						// timer.
						if (isWeb) {
							takeScreenShot( isCapture());
						} else {
							takeScreenShot(getActivityView(), isCapture());
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// First run after one second, then every second with fixed delay, on the Timer's own
			// thread.
			screenShotTimer.schedule(mTimerTask, 1 * 1000, 1 * 1000);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of whichever thread initialises this class and
	 * throws if that thread has none.
	 */
	private static Handler hand= new Handler();
	/**
	 * Web pages are captured by whoever owns webHand, through message 9; with no webHand the tick
	 * does nothing. isSendImg is set here but not cleared.
	 */
	private void takeScreenShot(boolean isCapture) throws Exception {
		if (!isCapture) {
			return;
		}
		isSendImg= true;
		if (webHand != null) {
			// web画面的截图由webHand处理
			webHand.sendEmptyMessage(9);
		}
	}

	/**
	 * If the connected device has status 2 and a real IP, a black image is sent first as the last
	 * frame. Errors there are logged and do not stop the rest. The timer is always cancelled
	 * afterwards, so a later StartScreenShotTimer builds a new one.
	 */
	public synchronized void cleanScreenShotTimerTask() {
		try {
			final DeviceInfo devInfo = getCurConnectDevice();
			if (devInfo == null || devInfo.getStatus() != 2
					|| devInfo.getIp().equals("---.---.---.---")) {
			} else {
				BitmapDrawable bitDraw= (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.black, null);
				Bitmap  bitmap= bitDraw.getBitmap();
				if (bitmap == null) {
					AppLog(100, "cleanScreenShotTimerTask: getBitmap is NULL", false);
				}
				// The drawable's bitmap is copied as an immutable ARGB_8888 bitmap, so the
				// resource's own bitmap is not handed to the sender.
				PresentationManager.getPresentationManager().sendImage(bitmap.copy(Bitmap.Config.ARGB_8888, false), true);
			}
		} catch (Exception e) {
			AppLog(100, "cleanScreenShotTimerTask: Exception: " + e.getMessage(), true);
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask= null;
		}
		if (screenShotTimer != null) {
			screenShotTimer.cancel();
			// purge drops the cancelled task from the timer's queue after cancel.
			screenShotTimer.purge();
			screenShotTimer= null;
		}
	}


	/**
	 * Activities registered through addSomeActivity; finishActivity finishes every one of them.
	 */
	private final ArrayList<Activity> list = new ArrayList<>();
	/**
	 * No duplicate check, so adding the same Activity twice keeps two entries; each entry is
	 * logged after the add.
	 */
	public void addSomeActivity(Activity act){
		Log.i(TAG, "addActivity======");
		list.add(act);
		for(int i=0;i<list.size();i++){
			Log.i(TAG, list.get(i).toString());
		}
	}

	public void removeActivity(Activity act) {
		Log.i(TAG, "removeActivity===========");
		list.remove(act);
	}

	/**
	 * Cancels all notifications, finishes every registered Activity, then kills the process, so
	 * callers never regain control.
	 */
	public void finishActivity(){
		Log.i(TAG, "finishActivity======");
		//首先清除NotificationManager
		NotificationManager notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		//关闭Activity
		for (Activity activity : list) {
			if(activity!=null){
				activity.finish();
			}
		}
		//强杀进程，防止进程出现后台残留
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * For a non-null throwable, waits three seconds so the toast thread can show its message, then
	 * ends the process through finishActivity. With a null throwable nothing happens and the
	 * failing thread just ends.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (handleException(ex)) {
			try {
				Thread.sleep(3000); // 如果处理了，让程序继续运行3秒再退出
			} catch (InterruptedException e) {
				Log.i("-->(v41)", "error is " + e);
			}
			Log.i("-->(v41)", "uncaughtException: exception is " + ex);
			finishActivity(); //  退出程序
		}
	}

	/**
	 * 自定义错误处理, 用Toast显示错误信息.
	 *
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex== null) {
			return false;
		}
		Log.i(TAG, "handleException===========");
		// 使用Toast来显示异常信息
		new Thread() {     //使用子线程，弹出toast，不影响应用主线程
			@Override
			public void run() {
				Log.i(TAG, "thread run");
				// A Toast needs a Looper on the calling thread; Looper.loop then keeps this thread
				// alive until the process is killed.
				Looper.prepare();
				Toast.makeText(getApplicationContext(),
						"Unfortunately, Projector Quick Connection has stopped.", Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();

		return true;
	}

	private static Toast CustomToast= null;
	/**
	 * The previous toast is cancelled first, so only the latest message is on screen; the static
	 * field always holds the last toast shown.
	 */
	public static void CustomToastShow(Context context, String msg, boolean isLongShow) {
		if (CustomToast!= null) {
			CustomToast.cancel();
		}
		if (isLongShow) {
			CustomToast= Toast.makeText(context, msg, Toast.LENGTH_LONG);
			CustomToast.show();
		} else {
			CustomToast= Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			CustomToast.show();
		}
	}

	private static AlertDialog m_dlg = null;
	/**
	 * Dismisses any dialog still showing so only one exists at a time. The single OK button is set
	 * as the negative button and calls lsn.
	 */
	public static void CustomDialog(Context context, String title, String msg, DialogInterface.OnClickListener lsn) {
		if( m_dlg!=null ){
			m_dlg.dismiss();
			m_dlg= null;
		}
		// 设置对话框图标 _设置标题 _设置显示文本 _设置确定按钮文本_设置确定按钮点击时响应处理
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setTitle(title)
				.setIcon(null)
				.setMessage(msg)
				.setNegativeButton(context.getString(R.string.dailog_ok_btn), lsn);
		m_dlg = tDialog.show();
		m_dlg.setCanceledOnTouchOutside(false);// allow cancel by back key, do not allow cancel by touch other area
	}

	/**
	 * An empty title is left unset, so the dialog shows no title; positive is labelled yes and
	 * negative no, and touching outside does not close it.
	 */
	public void createTwoButtonDialog(Context context, String title, String message,
									  final DialogInterface.OnClickListener posLsn, final DialogInterface.OnClickListener negLsn) {
		AlertDialogManager.MessageDialogArgs args= new AlertDialogManager.MessageDialogArgs();
		if (!StringUtility.isEmpty(title)) {
			args.setTitle(title);
		}
		args.setMessage(message);
		args.setCanceledOnTouchOutside(false);
		args.setPositiveListener(posLsn);
		args.setPositiveText(R.string.yes);
		args.setNegativeText(R.string.no);
		args.setNegativeListener(negLsn);

		AlertDialogManager.showTwoButtonMessageDialog(context, args);
	}

	/**
	 * Picks the page path for a device: model flag 3, a listed command code, or 0x60D1 with
	 * resolution 50 give the info page. Any other case gives the setup page. Example: code 0x60D1
	 * with another resolution returns /html/projectorsetup.html.
	 */
	public String getModel_String2(DeviceInfo device) {
		String model = device.getModelFlg()+ "";

		String url = "/html/info.html";

		switch (model) {
			case "3":
				return url;
			default:
				break;
		}
		int Projector = ProjectorProtocol.getProjectorCommand(device.getIp());
		switch (Projector) {
			case 0x50D1:
			case 0x50D2:
			case 0xA091:
			case 0xD051:
			case 0x6111:
			case 0x6112:
			case 0x4251:
			case 0x4252:
			case 0x4253:
				return url;
			case 0x60D1:
				if (ProjectorProtocol.getProjectorResolutionCommand(device.getIp()) == 50) {
					return url;
				}
				break;
			default:
				break;
		}
		url = "/html/projectorsetup.html";

		return url;
	}


	/**
	 * Only when connected, it copies the user name and illustrate mode into the manager's fields
	 * and sends them with the local Wi-Fi IP. An UnknownHostException is shown as a short toast.
	 */
	public void sendUserName() {
		boolean isConnected= false;
		try {
			isConnected= PresentationManager.getPresentationManager()
					.isConnected();
			if (isConnected) {
				PJConfiguration mConfiguration= PJConfiguration.getInstance();
				String userName= mConfiguration.getUserName();
				boolean isIlluMode= mConfiguration.isIllustrateMode();
				this.presentationManager.isIllustrateMode= isIlluMode;
				this.presentationManager.userName= userName;
				PresentationManager.getPresentationManager().SetOptionService(
						isIlluMode, userName, this.getIp());
			}
		} catch (UnknownHostException e) {
			Toast.makeText(this.getApplicationContext(), e.getMessage(),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Like sendUserName but addressed to the manager's device IP, and skipped when that IP is
	 * empty; any exception is only printed.
	 */
	public void sendUserName_PJA() {
		boolean isConnected= PresentationManager.getPresentationManager()
				.isConnected();
		if (isConnected) {
			PJConfiguration mConfiguration= PJConfiguration.getInstance();
			String userName= mConfiguration.getUserName();
			boolean isIlluMode= mConfiguration.isIllustrateMode();
			this.presentationManager.isIllustrateMode= isIlluMode;
			this.presentationManager.userName= userName;
			try {
				if (!PresentationManager.getDeviceIPAddress().equals("")) {
					PresentationManager.getPresentationManager().SetOptionService(
							isIlluMode, userName, PresentationManager.getDeviceIPAddress());
					if (userName.equals("")) {
						userName = mConfiguration.getUserName();
						PresentationManager.getPresentationManager().SetOptionService(
								isIlluMode, userName, PresentationManager.getDeviceIPAddress());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * log显示方法
	 *
	 * @param line    该log所在的行数
	 * @param strMsg  需要显示的消息
	 * @param isDebug 打true显示，打false不显示
	 */
	public static void AppLog(int line, String strMsg, boolean isDebug) {
		if (isDebug) {
			Log.e("-->(v" + line+ "):", strMsg);
		}
	}

	/**
	 *  Activity Mode  screen Mode
	 *
	 * @param mode
	 * @return
	 */
	public int transDisplayMode(int mode) {
		int displayMode= 1;
		switch (mode) {
		case 1:
			displayMode= 4;
			break;
		case 2:
			displayMode= 5;
			break;
		case 3:
			displayMode= 6;
			break;
		case 4:
			displayMode= 7;
			break;
		default:
			displayMode= 1;
			break;
		}
		return displayMode;
	}

	/**
	 * Builds the queue on first call and returns the same instance afterwards.
	 */
	public static CustomTaskQueue getAppQueue() {
		if (appQueue== null) {
			appQueue= new CustomTaskQueue();
		}
		return appQueue;
	}

}
