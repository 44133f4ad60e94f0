/*
 * Lets the user pick a PDF with the system document picker, then either opens it in
 * ContentsDocPdfViewActivity2 or, when a projector is connected, starts the projection flow first.
 * onResume launches the picker, and onActivityResult stores the chosen URI and chooses between
 * direct viewing and startAuthView. Projector notices and capture results come in through the
 * doProjectorNotice and doStartCaptureResult overrides. openFlag and ProjectionFlag carry state
 * across the picker round trip, getPresenterMode runs on the application's HandlerThread, and
 * dialogs are driven by a Handler bound when the activity is constructed.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;

public class ContentsDocSelectActivity2 extends LiveViewerCustomActivity
{
	private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static final int REQUEST_EXTERNAL_STORAGE = 1;

	/**
	 * Set just before the picker is launched and cleared only when a document comes back;
	 * onActivityResult runs before onResume, so a resume that still sees it true means nothing was
	 * picked, and the activity finishes.
	 */
	private boolean openFlag = false;
	/**
	 * Set when projection starts for a picked document; cleared whenever the PDF viewer is opened.
	 */
	private boolean ProjectionFlag = false;

	static final int REQUEST_OPEN_FILE = 1001;
	private Uri openFileUri = null;

	private Handler mAsyncHand;
	private static final int REQUEST_CORRECT = 0x00;

	private ProgressDialog mProgressDialog;

	private final File extDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
	private final String folderPath = extDir.getAbsoluteFile() + "/PJFiles/docs/";

	private static final int BACK_BTN_TYPE = R.id.back;
	private static final int BACK = 0;
	private static final int RETURN = 1;
	private static final int FOLDER_UP = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contents_doc_select2);
		/** スレッドの初期化 */
		HandlerThread threadA = PJApplication.getMyHandlerThread();
		// Posts to the shared HandlerThread's looper, so presenterModeRun runs off the UI thread.
		mAsyncHand = new Handler(threadA.getLooper());

		ProjectionFlag = false;

		// The request is made only when the permission is missing, and endDisplay runs at once
		// outside moderator mode, before the user has answered.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);

			if (!PresentationManager.getModerator_Flag()){
				endDisplay();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// A different request code, an empty results array or any denied entry all end in finish,
		// with endDisplay first unless moderator mode is on; e.g. grantResults {PERMISSION_DENIED}
		// sets isPermit false and finishes.
		if(requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0) {
			boolean isPermit = true;
			for (int gr : grantResults) {
				if (gr != PackageManager.PERMISSION_GRANTED) {
					// user has not granted permission
					isPermit = false;
					break;
				}
			}
			if (!isPermit) {
				if (!PresentationManager.getModerator_Flag()){
					endDisplay();
				}
				finish();
			}

		} else {
			if (!PresentationManager.getModerator_Flag()){
				endDisplay();
			}
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		PJApplication.AppLog(50, "ContentDoc: onResume", false);

		if (openFlag == true){
			finish();
			return;
		}

		// While a projection is under way, resuming must not reopen the picker.
		if (this.ProjectionFlag){
			return;
		}

		// 投写権限が与えられていない場合は先に進めない
		if (PresentationManager.getModerator_Flag()) {
			if (!PresentationManager.getProjection_Authority_Flag()) {
				// モデレーターモード中かつ投写権限が与えられていない場合
				PJApplication.AppLog(50, "モデレーターモード中かつ投写権限が与えられていない場合", false);
				String message = getResources().getString(R.string.projection_authority_error);
				createOneButtonDialog("", message, (dialog, which) -> finish(), false);
				return;
			}
		}

		// バックグランドから復帰時にダイアログを表示
		if (mPjApplication.isRunInBackground()) {
			mPjApplication.setRunInBackground(false);
			// 復帰時もリフレッシュして再度接続確認
			this.cusStartRefresh();
		}
		else{
			// Set before launching so the resume that follows a cancelled pick finishes the
			// activity.
			openFlag = true;
			switchAdapter();
		}
	}

	@Override
	protected void onDestroy()
	{
		customCloseDialog();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
	{
		super.onActivityResult(requestCode, resultCode, resultIntent);

		// Another request code, a non-OK result or missing data all leave openFlag true, so the
		// next onResume finishes.
		if(requestCode == REQUEST_OPEN_FILE){
			if(resultCode == RESULT_OK){
				if (resultIntent.getData() != null){

					Uri uri = resultIntent.getData();
					openFlag = false;
					openFileUri = uri;

					// A device whose IP is the dashed string is not projected to and the PDF opens
					// directly; a null device fails this test and reaches the null check below,
					// which flags the disconnect dialog and finishes.
					if(mPjApplication.getCurConnectDevice() != null && mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---")){
						// 接続していない場合PDF表示
						startPdfView();
					}
					else{
						// 接続先がない場合はメインアクション選択に戻る
						if( mPjApplication.getCurConnectDevice() == null ){
							mPjApplication.setShowDisConnectDailog(true);
							finish();
							return;
						}

						// Projection starts only when moderator mode is off or authority is
						// granted; otherwise nothing starts here.
						if (!PresentationManager.getModerator_Flag() || PresentationManager.getProjection_Authority_Flag()) {
							ProjectionFlag = true;
							startProjection();
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void doProjectorNotice(String ip, ProjectorListener.ProjectorNoticeCode code)
	{
		PJApplication.AppLog(51, "doProjectorNotice: Code = " + code, false);
		// Each code maps to a cusHand message number; refreshDeviceList gets 1 for max-limit and
		// closed but 0 for timeout, and only timeout clears the current device. Codes not listed
		// are ignored.
		if(code == ProjectorListener.ProjectorNoticeCode.CONNECTION_SUCCEED)
		{
			cusHand.sendEmptyMessage(0);
			// 接続成功で投写要求
			// ここでは投写要求だけで自分を終了しない
			startProjection();

		}
		else if(code == ProjectorListener.ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS)
		{
			mPjApplication.refreshDeviceList(ip, 1);
			cusHand.sendEmptyMessage(2);
		}
		else if(code == ProjectorListener.ProjectorNoticeCode.CONNECTION_CLOSED)
		{
			mPjApplication.refreshDeviceList(ip, 1);
			cusHand.sendEmptyMessage(0);
		}
		else if(code == ProjectorListener.ProjectorNoticeCode.CONNECTION_TIMEOUT)
		{
			mPjApplication.refreshDeviceList(ip, 0);
			mPjApplication.setCurConnectDevice(null);
			cusHand.sendEmptyMessage(3);
		}
		else if(code == ProjectorListener.ProjectorNoticeCode.SET_NWPASSWORD_OK)
		{
			// PDF表示に変更する
			ProjectionFlag = false;
			// Like startPdfView, this intent carries the chosen document URI.
			Intent intent = new Intent(Intent.ACTION_VIEW, openFileUri);
			intent.setClass(ContentsDocSelectActivity2.this, ContentsDocPdfViewActivity2.class);
			startActivity(intent);

		}
		else if(code == ProjectorListener.ProjectorNoticeCode.MODERATOR_MODE_RUNNING)
		{
			cusHand.sendEmptyMessage(10);
		}
		else if(code == ProjectorListener.ProjectorNoticeCode.MODERATOR_MODE_EXIT)
		{
			cusHand.sendEmptyMessage(11);
		}
		else if(code == ProjectorListener.ProjectorNoticeCode.PROJECTION_AUTHORITY)
		{
			cusHand.sendEmptyMessage(12);
		}
		else if(code == ProjectorListener.ProjectorNoticeCode.PROJECTION_AUTHORITY_EXIT)
		{
			cusHand.sendEmptyMessage(13);
		}
	}

	@Override
	protected void doStartCaptureResult(int res) {

		PJApplication.AppLog(51, "doStartCaptureResult: res = " + res, false);

		// Results 0, 1 and 2 become handler messages 10, 11 and 12; any other value is dropped.
		if( res == 0 ){
			handler.sendEmptyMessage(10);
		}
		else if( res == 1 ){
			handler.sendEmptyMessage(11);
		}
		else if( res == 2 ){
			handler.sendEmptyMessage(12);
		}
	}

	@Override
	protected void startPresent()
	{

		PJApplication.AppLog(51, "ContentDoc: startPresent", false);

		if(mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---")){
			startPdfView();
		}
		else{
			customShowProgressDialog();

			// Removing a queued presenterModeRun first leaves at most one pending from this path
			// on the background thread.
			mAsyncHand.removeCallbacks(presenterModeRun);
			mAsyncHand.post(presenterModeRun);
		}
	}

	
	private synchronized void switchAdapter()
	{
		PJApplication.AppLog(50, "ContentDoc: switchAdapter", false);

		// The PDF MIME type and CATEGORY_OPENABLE limit the picker to openable PDFs; the choice
		// comes back in onActivityResult under REQUEST_OPEN_FILE.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.setType("application/pdf");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(Intent.createChooser(intent, "Test"), REQUEST_OPEN_FILE);
	}


	/**
	 * Reached both from a picked document and from a CONNECTION_SUCCEED notice; it only hands the
	 * current device to startAuthView.
	 */
	private void startProjection() {

		PJApplication.AppLog(50, "ContentDoc: startProjection", false);

		PJApplication.AppLog(50, "startAuthViewを実行します", false);
		startAuthView(this, mPjApplication.getCurConnectDevice(), 0);

	}
	

	private final Runnable presenterModeRun = () ->
	{
		mPjApplication.getPresenterMode();
	};



	private void startPdfView(){
		PJApplication.AppLog(50, "ContentDoc: startPdfView", false);


		// Clearing the flag means that after the viewer closes, onResume sees both flags false
		// and, outside the background case, opens the picker again.
		this.ProjectionFlag = false;

		Intent intent = new Intent(Intent.ACTION_VIEW, openFileUri);
		intent.setClass(ContentsDocSelectActivity2.this, ContentsDocPdfViewActivity2.class);
		startActivity(intent);
	}

	// 電源、スライドショー、LANモードの順に確認する
	private void checkChangeStatus()
	{
		// Only the first failing check acts: power off shows a dialog that finishes, a slideshow
		// asks with type 0 listeners, a non-LAN mode asks with type 1, and only when all pass does
		// the PDF open.
		String ip = mPjApplication.getCurConnectDevice().getIp();
		Utility.getViewStatus(ip);

		if (!Utility.isPower()) {
			createOneButtonDialog("", "checkChangeStatus: 電源がOFF", (dialog, which) -> finish(), false);

		} else if (Utility.isPJSlideshow()) {
			String message = getResources().getString(R.string.interrupt_slideshow);
			createTwoButtonDialog("", message,
					new ProjectorChangeStatusListener( 0 , true),
					new ProjectorChangeStatusListener( 0 , false));
		} else if (!Utility.isLanMode()) {
			String message = getResources().getString(R.string.switch_to_lan);
			createTwoButtonDialog("", message,
					new ProjectorChangeStatusListener( 1 , true),
					new ProjectorChangeStatusListener( 1 , false));

		} else {
			startPdfView();
		}
	}

	/**
	 * Created during activity construction, so it binds to the main looper. Every message first
	 * closes the progress dialog; 10 runs the status checks, 11 and 12 show error dialogs without
	 * a click action, and any other value only closes the dialog.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			PJApplication.AppLog(51, "handleMessage: msg = " + msg, false);

			customCloseDialog();
			String message;
			int id = msg.what;
			switch (id) {
			case 10:
				checkChangeStatus();
				break;
			case 11:
				message = getResources().getString(R.string.presenter_failed);
				createOneButtonDialog("", message, null, false);
				break;
			case 12:
				message = getResources().getString(R.string.no_connected_device);
				createOneButtonDialog("", message, null,false);
		}
			return true;
		}
	});


	/**
	 * Click handler for the checkChangeStatus dialogs: type 0 is the slideshow question, type 1
	 * the LAN question, and isConfirm tells the confirming button from the declining one.
	 */
	private class ProjectorChangeStatusListener implements DialogInterface.OnClickListener {
		private final boolean isConfirm;
		private final int type;

		private ProjectorChangeStatusListener( int type, boolean isConfirm) {
			this.isConfirm = isConfirm;
			this.type = type;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (type) {
				case 0:
					// Declining the slideshow question sets main action 0 and returns without
					// dismiss; confirming falls through into case 1.
					if (!isConfirm) {
						mPjApplication.setMainAction(0);
						return;
					}
					// 確認時は LAN 切替と同じ処理を行う

				case 1:
					if (isConfirm) {
						// post queues switchLanRun to run after this click handler returns, so
						// startPdfView is called before it runs; removeCallbacks keeps a single
						// one pending.
						handler.removeCallbacks(switchLanRun);
						handler.post(switchLanRun);
						startPdfView();
					}
					dialog.dismiss();
					break;

			}
		}
	}
}
