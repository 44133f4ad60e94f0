/*
 * Lets the user pick images from the system content picker and copies them as JPEG files into a
 * named album folder under the public Pictures directory, recording each in the image table. On
 * the first onResume, readPicturesRun is posted to mAsyncHand and opens the picker.
 * onActivityResult then fills cacheUris and selectItem in matching order and posts addPictureRun.
 * That runnable runs addPic2Folder, which pairs each selectItem entry with the cacheUris entry at
 * the same index through copyOrgPicture. It then sends LOADOVER, which closes the progress dialog
 * and finishes the activity.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talvilor.lib.graphics.image.BitmapUtility;
import cn.com.talvilor.project.draggablegrid.model.ImgInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.ImgTableMgr;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.ui.adapter.ImageAdapter;
import jp.co.branevan.pjqconnection.ui.widget.MyProgressDialog;

public class ContentsImageSelectAlbumAddActivity extends LiveViewerCustomActivity implements View.OnClickListener,
		ImageAdapter.OnPictureSelectListener {

	static final int REQUEST_OPEN_FILE = 1001;//打开文件
	
	/**
	 * Count of images already stored for this album; new images are numbered from here on.
	 */
	private int exPictureNumber;

	private boolean isFirstStart;
	private boolean hasMeasured;
	
	public TextView titleTxt;//标题
	
	private Button mAddPic = null;

	private ImageButton backBtn = null;

	private GridView mSelectPicGrid = null;
	
	private MyProgressDialog mDialog = null;
	/**
	 * Holds the return value of addPic2Folder, which is always 0.
	 */
	public int mResult = 0;
	/**
	 * Both this handler and mHand post to the looper of the application's shared handler thread,
	 * so their work runs one task at a time on that thread, not on the UI thread.
	 */
	private Handler mAsyncHand;//主要处理导入图片时候的进程Handler
	
	private final int READOVER = 0;
	private final int LOADOVER = 1;

	private RelativeLayout headBar = null;
	
	private ImgTableMgr mImgTableMgr = null;

	/**
	 * Set when onResume sees the application running in the background; READOVER and onResume then
	 * finish the activity.
	 */
	private boolean fromBackground = false;

	private final File extDir = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

	/**
	 * Built from the picker result; each entry holds placeholder values until addPic2Folder
	 * replaces them.
	 */
	private final ArrayList<ImgInfo> selectItem = new ArrayList<>();
	/**
	 * Source URIs from the picker, kept at the same positions as selectItem so copyOrgPicture can
	 * look one up by index.
	 */
	public ArrayList<Uri> cacheUris = new ArrayList<>();


	private final Handler mHand = new Handler(PJApplication.getMyHandlerThread()
			.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//处理图片加载完成之后，处理GirdView Ui
			case READOVER:
				//当Activity在后台的时候，直接退出。
				if(ContentsImageSelectAlbumAddActivity.this.fromBackground) {
					ContentsImageSelectAlbumAddActivity.this.finish();
				}

				setAdatper();

				CloseDialog();//关闭对话框

				break;
				//加载任务完成，通知上级页面更新UI
			case LOADOVER:
				// LOADOVER closes the dialog and ends the screen; it reaches the default branch,
				// which only breaks.
				PJApplication.AppLog(52, "new Callback: LOADOVER", false);
				CloseDialog();
				ContentsImageSelectAlbumAddActivity.this.finish();
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PJApplication.AppLog(63, "ContentsImageSelectAlbumAddAct: onCreate", false);
		super.onCreate(savedInstanceState);

		//执行创建视图的任务
		setContentView(R.layout.albumpics_add);//设置视图
		//页面相关控件初始化
		initialize();//初始化
		//绑定视图点击事件
		bindEvents();//绑定事件
	}

	//屏幕方向改变之后，重绘视图控件
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setGridViewColNum();
	}

	@Override
	protected void onStop() {
		// imageLoader is an inherited field and is stopped whenever the activity stops.
		imageLoader.stop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		PJApplication.AppLog(60, "onResume: ContentsImageSelectAlbumAddActivity", false);
		super.onResume();
		// fromBackground is only ever set to true here; nothing shown resets it.
		if (mPjApplication.isRunInBackground()){
			fromBackground = true;
		}
		// The picker opens only once per instance, so returning from the picker does not reopen
		// it.
		if(isFirstStart){
			initGetUrl();
			isFirstStart = false;
		}
		//从后台过来，mDialog已经关闭，则GridView不需要显示任何内容。此为判断是否需要更新UI。
		if(fromBackground && mDialog == null){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryListener();
		overridePendingTransition(R.anim.slide_up, R.anim.stay);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save_btn) {
			if (mAsyncHand != null) {

				ShowProgressDialog();
				// Removing pending posts first keeps repeated taps from queuing more than one copy
				// run.
				mAsyncHand.removeCallbacks(addPictureRun);
				mAsyncHand.post(addPictureRun);
			}
		}else if(v.getId() == R.id.back){
			finish();
		}
	}

	@Override
	public void freshaddbuttom(boolean hasSelected) {
		if (hasSelected) {
			mAddPic.setTextColor(Color.WHITE);
			mAddPic.setEnabled(true);
		} else {
			mAddPic.setTextColor(Color.GRAY);
			mAddPic.setEnabled(false);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //requestCode标示请求的标示   resultCode表示有数据
        super.onActivityResult(requestCode, resultCode, data);

        PJApplication.AppLog(600, "Handler: EndFlag1", false);
        // Set before resultCode is checked, so a cancelled picker also sets the flag.
        ContentsImageSelectAlbumActivity.EndFlag = true;

        if (requestCode == REQUEST_OPEN_FILE && resultCode == RESULT_OK) {
			// Starting from an empty list keeps entries from an earlier result out of this run.
			selectItem.clear();
			//判断上次返回选择的是否是多个文件
			if (data.getClipData() == null) {
				//选择的是单个文件
				Uri uri = data.getData();
				if(uri == null){
					return;
				}
				String path = uri.getPath();
				if (path == null) {
					return;
				}
				try {
					PJApplication.AppLog(63, "onActivityResult: URI = " + uri, false);
					cacheUris.clear();
					cacheUris.add(uri);
					File file = new File(uri.getPath());
					// Only the URI is read later; the File built from its path just supplies the
					// placeholder name and path.
					Create_ImgInfo(file, 0);
				} catch (Exception e) {
					PJApplication.AppLog(60, "createFolderSaveImage: onActivityResult Exception = " + e.toString(), true);
				}
			}else{
				//选择的是多个文件
				ClipData clipData = data.getClipData();
				if(clipData == null){
					return;
				}
				PJApplication.AppLog(63, "onActivityResult: 複数のURI = ", false);
				cacheUris.clear();
				// Items with a null URI or path are skipped. cacheUris and selectItem still grow
				// together, because each accepted item is added to both.
				for(int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					Uri uri = item.getUri();
					if (uri == null) {
						continue;
					}
					String itemPath = uri.getPath();
					if (itemPath == null) {
						continue;
					}

					try {
						cacheUris.add(uri);
						File file = new File(uri.getPath());
						Create_ImgInfo(file, i);
					} catch (Exception e) {
						PJApplication.AppLog(60, "createFolderSaveImage: onActivityResult Exception = " + e.toString(), true);
					}
				}
			}
			
			// Runs for a single file or for several. If every item was skipped, addPictureRun
			// finds selectItem empty and the activity finishes.
			ShowProgressDialog();
			mAsyncHand.removeCallbacks(addPictureRun);
			mAsyncHand.post(addPictureRun);

		}
    }

	/**
	 * 初始化页面控件
	 */
	private void initialize() {
		isFirstStart = true;

        //初始化数据管理者
        try {
            // getCountNumber below uses mImgTableMgr, so it must be created first.
            mImgTableMgr = new ImgTableMgr(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //创建用于异步进程的Handler
		creatAsyncHandler();
		getCountNumber();//获取图片的数量

		hasMeasured = false;
		mResult = -1;

		//初始化视图控件
		headBar = findViewById(R.id.head);
		//保存按钮
		mAddPic = findViewById(R.id.save_btn);
		mAddPic.setVisibility(View.VISIBLE);//设置可见
		//返回按钮
		backBtn = findViewById(R.id.back);
		//标题
		titleTxt = findViewById(R.id.title);
		titleTxt.setText(R.string.albumpics_add);
		//GridView
		mSelectPicGrid = findViewById(R.id.select_picGrid);
	}

	/**
	 * 用于设置多选界面GirdView的列数<br>
	 * 当视图方向改变之后，重新设置适配器的列数
	 */
	private void setGridViewColNum() {
		// Landscape uses 6 columns and portrait uses 4.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mSelectPicGrid.setNumColumns(6);
		} else {
			mSelectPicGrid.setNumColumns(4);
		}
	}

	//初始化图片的Url地址
	private void initGetUrl() {
		ShowProgressDialog();
		mAsyncHand.removeCallbacks(readPicturesRun);
		mAsyncHand.post(readPicturesRun);
	}

	/**
	 * 绑定事件监听
	 */
	private void bindEvents() {
		//视图预绘制监听，记录标题栏高度
		headBar.getViewTreeObserver().addOnPreDrawListener(() -> {
			// The header height is measured once on the first pre-draw and stored in the
			// application; later draws do nothing.
			if (!hasMeasured) {
				int w = headBar.getMeasuredHeight();
				mPjApplication.setHeadBarHight(w);
				hasMeasured = true;
			}
			return true;
		});
		//底部的保存按钮
		mAddPic.setOnClickListener(this);
		//返回按钮
		backBtn.setOnClickListener(this);
	}

	/**
	 * 释放监听
	 */
	private void destoryListener() {
		mAddPic.setOnClickListener(null);
		backBtn.setOnClickListener(null);
	}

   	//用于多线程操作的Handler管理者
	private void creatAsyncHandler() {
		mAsyncHand = new Handler(PJApplication.getMyHandlerThread()
				.getLooper());
	}

	private void sendMessage(int type) {
		Message msg = new Message();
		msg.what = type;
		mHand.sendMessage(msg);
	}

	private int addPic2Folder(String mFolderName, ArrayList<ImgInfo> mItemSelected) {
		PJApplication.AppLog(63, "addPic2Folder: folderName: " + mFolderName, false);

        int size;
		if (mItemSelected == null || mItemSelected.size() == 0) {
			PJApplication.AppLog(63, "addPic2Folder: Error Size is 0", false);
			return 0;
		}
		size = mItemSelected.size();

		for (int i = 0; i < mItemSelected.size(); i++) {
			// Puts a per-item counter into the file name so that files written in the same second
			// differ. For example, with 3 selected items, i=0 gives pattern
			// "yyyy-MM-dd_4_hh-mm-ss"; SimpleDateFormat copies the digits through as literal text.
			int number = size + i + 1;
			try {
				// Create media file name
				String timeStamp = new SimpleDateFormat("yyyy-MM-dd_"+number+"_hh-mm-ss"
						, Locale.US).format(new Date(System.currentTimeMillis()));

				String folder = extDir.getAbsoluteFile() + "/PJFiles/MyPictures/" + mFolderName;
				String mediaStorageFileName = folder + File.separator + "PJPicture-"+ timeStamp + ".jpg";

				// If the target already exists or the copy fails, the item is skipped: no
				// thumbnail or table row is made, and its number is left unused.
				if (copyOrgPicture(mediaStorageFileName,i)) {
					PJApplication.AppLog(63, "addPic2Folder: ファイルの登録: Number: " + (exPictureNumber + i), false);

					ImgInfo mItem = mItemSelected.get(i);
					// Numbers continue after the existing images. For example, if the album holds
					// 5 images and 2 are added, they get numbers 5 and 6.
					mItem.setNumber(exPictureNumber + i);
					mItem.setFolderName(folder + File.separator);
					mItem.setImgName("PJPicture-"+timeStamp+".jpg");

					mItemSelected.set(i, mItem);

					// The thumbnail goes into the image's directory plus Constants.THUMBNAIL_PATH,
					// followed by the substring from the last separator, which is the separator
					// and file name.
					BitmapUtility.saveBitmapThumbnailByFileName(mediaStorageFileName, mediaStorageFileName.substring(0,mediaStorageFileName.lastIndexOf(File.separator)+1) + Constants.THUMBNAIL_PATH
								+ mediaStorageFileName.substring(mediaStorageFileName.lastIndexOf(File.separator)));

					mImgTableMgr.saveImgInfo(mItem);
				} else {
					PJApplication.AppLog(63, "addPic2Folder: ファイルのコピーに失敗しました。", false);
				}
			} catch (Exception e) {
				PJApplication.AppLog(63, "addPic2Folder: Exception: " + e.getMessage(),true);
			}
		}

		return 0;
	}

	//获取该目录下所有已有的图片
    private void getCountNumber() {
		exPictureNumber = 0;
        if (getIntent() != null) {
			String mFolderName = getIntent().getStringExtra("folderName");
			String folder = extDir.getAbsoluteFile() + "/PJFiles/MyPictures/" + mFolderName;
			// Counts the table rows for the folder path with a trailing separator, the same form
			// addPic2Folder stores with setFolderName.
			ArrayList<ImgInfo> all = mImgTableMgr.getFolder(folder + File.separator);
			if (all != null) {
				exPictureNumber = all.size();
			}
		}
	}

	protected void ShowProgressDialog() {
		// Reuses an open dialog instead of stacking a second one.
		if (mDialog == null) {
			mDialog = MyProgressDialog.createDialog(this);
		}
		mDialog.show();
	}

	protected void CloseDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	//保存图片到本地的文件夹路径内
	private boolean copyOrgPicture(String mediaStorageFileName, int i) {
		File f = new File(mediaStorageFileName);
		// An existing file is never overwritten; the caller treats false as a skipped item.
		if (f.exists()) {
			return false;
		}
		try {
			// Relies on cacheUris matching selectItem by position.
			Uri uri = cacheUris.get(i);
			Bitmap bitmap;
			try (InputStream is = getContentResolver().openInputStream(uri)) {
				// The image is decoded and written again as JPEG at quality 80, not copied byte
				// for byte.
				bitmap = BitmapFactory.decodeStream(is);
			}

			try (FileOutputStream out = new FileOutputStream(f)) {
				// 最后一个参数值为压缩质量（0-100）
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
			}
			PJApplication.AppLog(63, "createFolderSaveImage: ファイルをコピーしました = " + f.getName(), false);
			return true;
		} catch (Exception e) {
			PJApplication.AppLog(63, "createFolderSaveImage: ファイルの保存 Exception = " + e.toString(), true);
			// Removes a partly written file so a later attempt does not see it as an existing
			// file.
			f.delete();
		}
		return false;
	}

	public void Create_ImgInfo(File f, int i) {
		ImgInfo mediaObject = new ImgInfo();
		// Index and path are temporary; addPic2Folder sets the real number, folder and file name
		// before saving.
		mediaObject.setNumber(i);
		mediaObject.setFolderName(f.getPath());
		mediaObject.setImgName(f.getName());
		mediaObject.setSelected(false);
		selectItem.add(mediaObject);
	}

	private void setAdatper() {
	}


	public ContentsImageSelectAlbumAddActivity getInstance() {
		return ContentsImageSelectAlbumAddActivity.this;
	}

	public Runnable readPicturesRun = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			//只选择图片
			intent.setType("image/*");//相片类型（设置多选模式）
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);//是否支持选择多文件
			//选择返回图片的模式（特定模式，空闲模式（ACTION_OPEN_DOCUMENT））
			intent.setAction(Intent.ACTION_GET_CONTENT);
			//跳转到图片选择
			startActivityForResult(intent, REQUEST_OPEN_FILE);
			//关闭目前的对话框
			CloseDialog();
			//移除本线程的读取图片的操作
			mAsyncHand.removeCallbacks(readPicturesRun);
		}
	};
	
	public Runnable addPictureRun = new Runnable() {
		@Override
		public void run() {
			// Re-creates the handler in case this runs before creatAsyncHandler; removeCallbacks
			// below needs it.
			if(mAsyncHand == null) mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
			
			if (selectItem.size() <= 0) {
				PJApplication.AppLog(63, "addPictureRun: selectItem == 0", false);
				sendMessage(LOADOVER);
				mAsyncHand.removeCallbacks(addPictureRun);
				return ;
			}

			// addPic2Folder edits a copy, so selectItem itself is not changed.
			ArrayList<ImgInfo> mediaObjectSelected = new ArrayList<>(selectItem);
			
			String mFolderName = null;
			if (getIntent() != null) {
				mFolderName = getIntent().getStringExtra("folderName");

                mResult = addPic2Folder(mFolderName, mediaObjectSelected);

			}
			PJApplication.AppLog(63, "addPictureRun: Complete!!", false);
			sendMessage(LOADOVER);
			mAsyncHand.removeCallbacks(addPictureRun);
		}
	};
	
}
