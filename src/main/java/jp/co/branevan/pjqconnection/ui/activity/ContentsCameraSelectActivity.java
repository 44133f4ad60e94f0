/*
 * Shows a live camera preview on a SurfaceView and lets the user cycle the flash, toggle a grid
 * overlay and a preview option, switch between front and back lenses, pinch to zoom and take a
 * JPEG picture. onCreate finds the views, wires the listeners and opens the default camera; the
 * SurfaceHolder callbacks then set parameters and start the preview, and release the camera when
 * the surface goes away. The mCamera field is shared by the click, touch, surface and switch code,
 * and it is replaced by onRestart and by the switchCamera runnable. Flash, guide-line and preview
 * settings are read from and written back to the shared PJConfiguration. After a picture is taken,
 * the preview or viewer activity is started with the lens facing in the "face" extra.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talvilor.project.switchbutton.Switch;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;

public class ContentsCameraSelectActivity extends  LiveViewerCustomActivity implements
		View.OnClickListener, SurfaceHolder.Callback, View.OnTouchListener {
	/**
	 * BACK, FLASH_MODE, GRID_MODE and CAMERA_SELECT hold the indexes 0 to 3 into toolBarGroup, set
	 * in the constructor, so each toolbar button can be reached by its role.
	 */
	private final int BACK;

	private final int FLASH_MODE;

	private final int GRID_MODE;

	private final int CAMERA_SELECT;

	/**
	 * Milliseconds the Timer in switchCameraReady waits before it restarts the preview.
	 */
	private final int DELAY;

	/**
	 * FACE_FRONT and FACE_BACK are the values sent as the "face" extra with a taken picture.
	 */
	private final String FACE_FRONT;

	private final String FACE_BACK;

	private ImageView[] toolBarGroup;

	private TextView preview;

	private LinearLayout preLayout;

	private CheckBox preview_cbx;

	private SurfaceView mCameraSurface;

	private SurfaceHolder mHolder;

	private Camera mCamera;

	private ImageView line;

	private ImageView capture;

	/**
	 * True while a front-facing camera is open; switchCamera flips it, onRestart reads it to
	 * reopen the same facing, and the picture callback reports it.
	 */
	private boolean isFront;

	private Timer mTimer;

	/**
	 * Set between a second finger going down and a finger going up; ACTION_MOVE only rescales
	 * while it is set, since getX(1) needs a second pointer.
	 */
	private boolean isZoom;

	private MyPictureCallback myPictureCallback;

	private PJConfiguration mConfiguration;


	private Handler mAsyncHand;

	/**
	 * 0 is off, 1 is on and 2 is auto, as mapped in processFlash; it also indexes
	 * Constants.FLASH_IMG, so it must stay within 0 to 2.
	 */
	private int flashMode;

	private int bottomBarHeight;

	/**
	 * Ratio of the new finger span to the previous one, truncated to an int and capped at the
	 * camera's maximum zoom.
	 */
	private int mScaleFactor;

	/**
	 * mFirstTouchX to mSecondTouchY hold both pointer positions from the last touch event, so each
	 * move compares against the previous span.
	 */
	private float mFirstTouchX;

	private float mFirstTouchY;

	private float mSecondTouchX;

	private float mSecondTouchY;

	public ContentsCameraSelectActivity() {
		BACK = 0;

		FLASH_MODE = 1;

		GRID_MODE = 2;

		CAMERA_SELECT = 3;

		DELAY = 1000;

		FACE_FRONT = "front";

		FACE_BACK = "back";

		// The length 4 must cover every toolbar index, because bindEvents and clearMyImage
		// dereference each slot.
		toolBarGroup = new ImageView[4];

		mCameraSurface = null;

		isFront = false;

		isZoom = false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takepicture);
		Log.e("-->(v41)", "CameraSel -> onCreate:");

		// initialize must run before bindEvents, which walks toolBarGroup; a slot left null there
		// would throw a NullPointerException.
		initialize();

		bindEvents();

		if (checkCameraHardware()) {

			// getCameraInstance returns null when no camera can be opened, and the activity then
			// finishes.
			mCamera = getCameraInstance();

			if (mCamera != null) {
				mCamera.setDisplayOrientation(90);
				mHolder = mCameraSurface.getHolder();
				// Once the surface exists, surfaceCreated and surfaceChanged configure this camera
				// and start its preview.
				mHolder.addCallback(this);
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			} else {
				finish();
			}
		} else {
			finish();
		}
		
		PJConfiguration.getInstance().setDisplayCategory(3);

	}

	@Override
	protected void onRestart() {
		// 如果切回摄影節目，isFront為true則使用前置鏡頭
		if (mCamera != null) {
			// If surfaceDestroyed already released the camera, the field is null and this step is
			// skipped; a camera is reopened here so surfaceCreated has one when the surface
			// returns.
			relaseCamera();
		}

		// When no front-facing camera is found, mCamera stays null.
		if (isFront) {
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mCamera = Camera.open(i);
					break;
				}
			}
		} else {
			mCamera = getCameraInstance();
		}

		if (mCamera != null) {
			mCamera.setDisplayOrientation(90);
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.e("-->(v41)", "CameraSel -> onResume:");

		// The picture callback disables the capture button before it leaves, so the button is
		// enabled again on return.
		capture.setClickable(true);

		preview_cbx.setChecked(mConfiguration.isPreviewMode());

		// An intent delivered with the "CameraFinsih" extra set to true makes this screen release
		// the camera and close.
		if (getIntent().getBooleanExtra("CameraFinsih", false)) {
			if (mCamera != null) {
				relaseCamera();
			}
			finish();
		}

	}

	@Override
	protected void onDestroy() {

		// Stores the flash mode the user last chose for the next launch.
		mConfiguration.setFlashMode(flashMode);

		clearMyListener();
		clearMyImage();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that onResume reads the new extras.
		setIntent(intent);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Camera.Parameters parameters = mCamera.getParameters();
		// bottomBarHeight計算有誤，需要再修改
		Camera.Size size = getBestPreviewSize(width, height - bottomBarHeight);

		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		// The same dimensions are used for pictures only when the camera also lists them as a
		// picture size; Camera.Size equality compares width and height.
		if (parameters.getSupportedPictureSizes().contains(size)) {
			parameters.setPictureSize(size.width, size.height);
		}
		parameters.setPreviewSize(size.width, size.height);

		mCamera.setParameters(parameters);

		mCamera.startPreview();

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			Camera.Parameters params = mCamera.getParameters();
			// Each call sets the orientation of the camera that is open now, so the value computed
			// for the highest camera id is the one that stays in effect.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				setCameraDisplayOrientation(i);
			}
			params.setPictureFormat(ImageFormat.JPEG);
			if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			mCamera.setParameters(params);
			// The preview display must be attached before startPreview; processFlash applies the
			// stored flash mode first.
			mCamera.setPreviewDisplay(holder);
			processFlash();
			mCamera.startPreview();

		} catch (IOException ex) {
			// If the surface can't be attached, the camera is freed and the screen closes.
			relaseCamera();
			finish();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The camera device can be held by only one client, so it is released whenever the
			// surface goes away.
			relaseCamera();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			onBackPressed();
		} else if (v.getId() == R.id.flash) {
			// Cycles 0 to 1 to 2 and back to 0, then updates the icon and the camera parameters.
			if (flashMode != 2) {
				flashMode += 1;
			} else {
				flashMode = 0;
			}
			toolBarGroup[FLASH_MODE].setImageResource(Constants.FLASH_IMG[flashMode]);
			processFlash();

		} else if (v.getId() == R.id.preview) {
			if (preLayout.getVisibility() == View.GONE) {
				preLayout.setVisibility(View.VISIBLE);
			} else {
				preLayout.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.grid) {
			if (!mConfiguration.getGuideLineMode()) {
				mConfiguration.setGuideLineMode(true);
				line.setVisibility(View.VISIBLE);
			} else {
				mConfiguration.setGuideLineMode(false);
				line.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.camera_device) {

			// Removing a pending switch first means rapid taps queue at most one switch.
			mAsyncHand.removeCallbacks(switchCamera);
			mAsyncHand.post(switchCamera);
		} else if (v.getId() == R.id.pic_capture) {
			// Only the JPEG callback is given, so onPictureTaken gets the compressed image.
			mCamera.takePicture(null, null, myPictureCallback);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MASK strips the pointer-index bits, so the POINTER_DOWN and POINTER_UP cases
		// match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mFirstTouchX = event.getX(0);
			mFirstTouchY = event.getY(0);

			// The first finger down starts a smooth zoom to level 2 when the camera supports
			// smooth zoom.
			if (mCamera.getParameters().isSmoothZoomSupported()) {
				mCamera.startSmoothZoom(2);
			}

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			isZoom = true;
			mSecondTouchX = event.getX(1);
			mSecondTouchY = event.getY(1);

			break;
		case MotionEvent.ACTION_MOVE:
			if (!isZoom) {
				break;
			}

			// st is the previous finger span and dt the current one; a span growing from 100 px to
			// 250 px gives 2.5, truncated to zoom 2, while growing by less than double gives 1 and
			// shrinking gives 0.
			float st = (float) Math.sqrt((mFirstTouchX - mSecondTouchX)
					* (mFirstTouchX - mSecondTouchX)
					+ (mFirstTouchY - mSecondTouchY)
					* (mFirstTouchY - mSecondTouchY));

			mFirstTouchX = event.getX(0);
			mFirstTouchY = event.getY(0);
			mSecondTouchX = event.getX(1);
			mSecondTouchY = event.getY(1);

			float dt = (float) Math.sqrt((mFirstTouchX - mSecondTouchX)
					* (mFirstTouchX - mSecondTouchX)
					+ (mFirstTouchY - mSecondTouchY)
					* (mFirstTouchY - mSecondTouchY));

			mScaleFactor = (int) (dt / st);

			if (mScaleFactor > mCamera.getParameters().getMaxZoom()) {
				mScaleFactor = mCamera.getParameters().getMaxZoom();
			}

			if (mCamera.getParameters().isSmoothZoomSupported()) {
				mCamera.startSmoothZoom(mScaleFactor);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			isZoom = false;
			// Lifting either finger ends pinch mode and halts any running smooth zoom.
			mCamera.stopSmoothZoom();

			break;
		}

		// Returning true keeps the rest of the gesture's events coming to this listener.
		return true;
	}

	private void bindEvents() {
		// All four toolbar images share this activity as their click listener, and onClick tells
		// them apart by view id.
		for (ImageView iv : toolBarGroup) {
			iv.setOnClickListener(this);
		}
		preview_cbx.setOnCheckedChangeListener(new PreviewChangedListener());
		capture.setOnClickListener(this);
		preview.setOnClickListener(this);
		mCameraSurface.setOnTouchListener(this);
		
	}

	private void switchCameraReady() {

		// Stops the preview now; after DELAY ms the Timer thread re-enables the switch button and
		// restarts the preview.
		mCamera.stopPreview();

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				toolBarGroup[CAMERA_SELECT].setClickable(true);

				mCamera.startPreview();
			}
		}, DELAY);
	}

	private void processFlash() {
		Camera.Parameters params = mCamera.getParameters();

		// A value outside 0 to 2 leaves the parameters' flash mode unchanged.
		switch (flashMode) {
		case 0:
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			break;
		case 1:
			params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			break;
		case 2:
			params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			break;
		}

		// A camera without a flash lists no flash modes, and setParameters refuses a mode that
		// the camera does not list.
		List<String> supported = params.getSupportedFlashModes();
		if (supported != null && supported.contains(params.getFlashMode())) {
			mCamera.setParameters(params);
		}
	}

	private class PreviewChangedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The stored value decides, when a picture is taken, which activity is shown next.
			mConfiguration.setPreviewMode(isChecked);
		}
	}

	private void initialize() {
		mConfiguration = mPjApplication.getConfiguration();
		myPictureCallback = new MyPictureCallback();

		mCameraSurface = (SurfaceView) this.findViewById(R.id.cameraPreview);
		mHolder = mCameraSurface.getHolder();
		line = (ImageView) findViewById(R.id.line);
		if (mConfiguration.getGuideLineMode()) {
			line.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.GONE);
		}

		preview_cbx = (Switch) findViewById(R.id.preview_box);
		preview_cbx.setChecked(mConfiguration.isPreviewMode());

		preLayout = (LinearLayout) findViewById(R.id.previewLayer);
		// Hidden until the preview text is tapped.
		preLayout.setVisibility(View.GONE);

		toolBarGroup[BACK] = (ImageView) findViewById(R.id.back);
		preview = (TextView) findViewById(R.id.preview);

		toolBarGroup[FLASH_MODE] = (ImageView) findViewById(R.id.flash);
		// Read from the configuration and used at once as the icon index.
		flashMode = mConfiguration.getFlashMode();
		toolBarGroup[FLASH_MODE].setImageResource(Constants.FLASH_IMG[flashMode]);

		toolBarGroup[GRID_MODE] = (ImageView) findViewById(R.id.grid);
		toolBarGroup[CAMERA_SELECT] = (ImageView) findViewById(R.id.camera_device);

		capture = (ImageView) findViewById(R.id.pic_capture);

		bottomBarHeight = ((LinearLayout) findViewById(R.id.bottomBar)).getHeight();

		
		creatAsyncHandler();
		
		mConfiguration.setFlashMode(flashMode);
	}
	
	// Handler on the UI thread, which every other use of mCamera runs on too, so a switch never
	// releases the camera while a touch or surface callback is using it
	private void creatAsyncHandler() {
		mAsyncHand = new Handler(getMainLooper());
	}
	
	/**
	 * Runs on the UI thread. It releases the current camera, opens the first camera
	 * facing the other way, flips isFront, and returns once the preview starts.
	 */
	Runnable switchCamera = new Runnable() {

		@Override
		public void run() {
			// Scans the camera ids for the first one facing opposite to isFront; with the back
			// camera at id 0 and the front at id 1 and isFront false, id 0 is skipped and id 1 is
			// opened, setting isFront to true. If no camera faces the other way, mCamera is left
			// null.
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
			}

			mCamera = null;

			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);

				if (!isFront) {

					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						isFront = true;
						// The switch button is disabled only while Camera.open blocks and is
						// enabled again right after it returns.
						toolBarGroup[CAMERA_SELECT].setClickable(false);
						mCamera = Camera.open(i);
						toolBarGroup[CAMERA_SELECT].setClickable(true);

					} else {
						continue;
					}

				} else {
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

						isFront = false;
						toolBarGroup[CAMERA_SELECT].setClickable(false);
						mCamera = Camera.open(i);
					
						toolBarGroup[CAMERA_SELECT].setClickable(true);
					} else {
						continue;
					}
				}

				try {
					mCamera.setPreviewDisplay(mHolder);
					// Uses the same fixed portrait rotation as onCreate and onRestart.
					mCamera.setDisplayOrientation(90);
					mCamera.startPreview();
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Camera.open() with no id opens the first back-facing camera; any exception, such as the
	 * camera being in use, is swallowed and null is returned.
	 */
	private Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {

		}
		return c;
	}

	/**
	 * Detaches each drawable's callback and clears the image, so no drawable still refers back to
	 * its view once the activity is destroyed.
	 */
	private void clearMyImage() {
		for (ImageView iv : toolBarGroup) {
			if (iv.getDrawable() != null) {
				iv.getDrawable().setCallback(null);
			}
			iv.setImageDrawable(null);
		}

		if (line.getDrawable() != null) {
			line.getDrawable().setCallback(null);
		}
		line.setImageDrawable(null);
		if (capture.getDrawable() != null) {
			capture.getDrawable().setCallback(null);
		}
		capture.setImageDrawable(null);

	}

	/**
	 * Reports whether the device declares a camera feature at all.
	 */
	private boolean checkCameraHardware() {
		if (this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires a non-null mCamera; every caller checks before calling, and the field is nulled so
	 * the later null checks see the release.
	 */
	private void relaseCamera() {

		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;

	}

	/**
	 * Converts the display rotation to degrees and combines it with the sensor orientation; a back
	 * camera at 90 on a display at rotation 0 gives 90, while a front camera at 270 gives 270,
	 * mirrored to (360 - 270) % 360 = 90.
	 */
	public void setCameraDisplayOrientation(int cameraId) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degree = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 0;
			break;
		case Surface.ROTATION_90:
			degree = 90;
			break;
		case Surface.ROTATION_180:
			degree = 180;
			break;
		case Surface.ROTATION_270:
			degree = 270;
			break;
		}

		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degree) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degree + 360) % 360;
		}
		mCamera.setDisplayOrientation(result);
	}

	@SuppressWarnings("unused")
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		// Try to find an size match aspect ratio and size
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - h) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - h) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Keeps the largest-area supported size that fits both bounds and returns null if none fits;
	 * for 1080 by 1700, 1280x720 fails on width and 960x720 beats 640x480.
	 */
	private Camera.Size getBestPreviewSize(int width, int height) {
		Camera.Size result = null;
		Camera.Parameters p = mCamera.getParameters();

		for (Camera.Size size : p.getSupportedPreviewSizes()) {

			if (size.width <= width && size.height <= height) {
				if (result == null) {
					result = size;
				} else {
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;

					if (newArea > resultArea) {
						result = size;
					}
				}
			}
		}
		return result;
	}

	class MyPictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Disabled so a second capture can't start another activity; onResume enables it
			// again.
			capture.setClickable(false);

			Intent intent = null;
			// With preview mode on, the preview activity opens without a history entry; otherwise
			// the toolbar flag is set and the viewer opens.
			if (mConfiguration.isPreviewMode()) {
				intent = new Intent(ContentsCameraSelectActivity.this, ContentsCameraPreviewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			} else {
				((PJApplication) getApplication()).setShowToolBar(true);
				intent = new Intent(ContentsCameraSelectActivity.this, ContentsCameraViewActivity.class);

			}
			if (isFront) {
				intent.putExtra("face", FACE_FRONT);
			} else {
				intent.putExtra("face", FACE_BACK);
			}
			startActivity(intent);

		}
	}

	private void clearMyListener() {
		// Called from onDestroy to drop this activity as the listener of the toolbar and capture
		// buttons.
		for (int i = 0; i < toolBarGroup.length; i++) {
			toolBarGroup[i].setOnClickListener(null);
		}
		capture.setOnClickListener(null);
	}

}
