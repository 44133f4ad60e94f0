/*
 * Edits the connection settings of one projector. The "action from" extra picks one of three
 * modes: a device found by search, an existing device from the list, or a new device added by
 * hand. initData builds one working DeviceInfo and hands it to a PortConfigAdapter. The name
 * dialog, the sub-screens and onActivityResult all write into that same object. Save runs
 * savePJSetting on a single-thread executor, which validates, queries the projector, and writes
 * both the device table and the application's device list. Validation failures go to SaveCallback,
 * while network queries started at launch run on the application's handler thread via mAsyncHand.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.string.StringUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.ui.adapter.PortConfigAdapter;
import jp.co.branevan.pjqconnection.ui.widget.MyProgressDialog;
import jp.co.branevan.pjqconnection.util.ProjectorStatusQuery;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;
import jp.co.branevan.projectorcommand.PJRemoteControl;
import jp.co.branevan.projectorcommand.ProjectorProtocol;

/**
 * 投影仪连接状态信息设定画面
 */
public class DevicesPJSettingActivity extends LiveViewerCustomActivity implements View.OnClickListener, PortConfigAdapter.OnDeviceDeleteListener, AdapterView.OnItemClickListener {

	private static final String TAG = "DevicesPJSettingActivity";
	/**
	 * initData, savePJSetting and Save_Click compare these values case-insensitively against the
	 * "action from" extra to pick the mode.
	 */
	public static final String ACTION_DEVICE_SEARCH = "DEVICE_SEARCH";
	public static final String ACTION_DEVICE_LIST = "DEVICE_LIST";
	public static final String ACTION_ADD_DEVICE = "ADD_DEVICE";

	/**
	 * Static, so one flag is shared by every instance of this screen. The name dialog sets it when
	 * the name changes, the back button checks it, and a save or a confirmed discard clears it.
	 */
	public static boolean ChangeSettingFlag = false;

	/**
	 * These values match the row positions that onItemClick handles as the literals 1 to 4.
	 */
	public static final int PASS_WORD = 1;
	public static final int STATUS_MONITOR = 2;
	public static final int SELECT_INPUT_SOURCE = 3;
	public static final int PROJECTOR_WEB_CONTROL = 4;

	private PresentationManager presentationManager;
	private MyProgressDialog progressDialog;
	private PortConfigAdapter portCfgAdapter = null;
	private ImageButton backBtn = null;
	private Button saveBtn = null;
	private DeviceInfo device = null;
	private DeviceTableMgr tableDbMgr = null;
	private ListView portCfgListView = null;
	private String fromActString = null;
	private TextView titleTxt = null;

	/**
	 * Bound to the looper of PJApplication.getMyHandlerThread(), so the blocking protocol queries
	 * posted here stay off the main thread.
	 */
	private Handler mAsyncHand;
	/**
	 * Daemon timer created by setChangePWDTimeout. It is cancelled in onDestroy and by cusHand for
	 * every message code except 8 and 9.
	 */
	private Timer authTimer;

	private boolean verifyResult = false;

	/**
	 * Becomes true only when the projector reports 0x1c or 0x1d. onItemClick then opens the rtl
	 * setup page instead of the model-specific page.
	 */
	private boolean language = false;

	/**
	 * Stays 0 until getModelFlg finishes. It is copied into the device by the search-mode save and
	 * by the fallback branches of Model_Information.
	 */
	private int modelFlg = 0;

	/**
	 * Runs a display test with the device IP and control password. On success it queues
	 * ModeRunable, otherwise it sends 9 so cusHand re-enables Save and shows a connect error.
	 */
	private Runnable VerifyPJ = new Runnable() {

		public void run() {

			// Removing pending copies first keeps a repeated post from running the test twice.
			mAsyncHand.removeCallbacks(VerifyPJ);
			PJRemoteControl pjRemoteControl = new PJRemoteControl(device.getIp(), device.getPJControlPassword());
			if (pjRemoteControl.getDisplayTest()) {
				mAsyncHand.removeCallbacks(ModeRunable);
				mAsyncHand.post(ModeRunable);
			} else {
				cusHand.sendEmptyMessage(9);
			}
		}
	};

	private Runnable getModelFlg = new Runnable() {

		public void run() {
			// Blocking network query, run on the mAsyncHand thread.
			modelFlg = ProjectorProtocol.getProjectorModelValue(device.getIp());
			mAsyncHand.removeCallbacks(getModelFlg);
		}
	};

	private Runnable ModeRunable = new Runnable() {

		public void run() {

			// Type and panel are stored as enum ordinals. Message 8 then makes cusHand lock the IP
			// and name fields and set status 1.
			int Model = ProjectorProtocol.getProjectorModel(device.getIp()).ordinal();
			device.setType(Model);

			int ResolType = ProjectorProtocol.getProjectorResolution(device.getIp()).ordinal();
			device.setPanel(ResolType);
			cusHand.sendEmptyMessage(8);
			mAsyncHand.removeCallbacks(ModeRunable);
		}
	};

	// 获取语言
	private Runnable GetLanguage = () -> {
		// One-element array used as the out-parameter of commandGet. It stays -1 if the get fails,
		// so language ends up false.
		int[] languageParam = new int[1];
		languageParam[0] = -1;
		int value = -1;
		if (ProjectorProtocol.prepareCommandSocket(device.getIp(), "")) {
			if (ProjectorProtocol.commandGet(12293, languageParam)) {
				value = languageParam[0];
			}
			// Any reading outside 0..0x21 counts as unknown. For example, 0x1c gives true and 0x22
			// gives false.
			if (value >= 0 && value <= 0x21) {
				language = (value == 0x1c || value == 0x1d);
			} else {
				language = false;
			}
			// The socket is closed only when prepare succeeded. If prepare fails, language keeps
			// its earlier value.
			ProjectorProtocol.closeCommandSocket();
		}
	};

	/**
	 * A new executor is built on each Save press and dropped right after submit.
	 */
	private ExecutorService Save_Click_Thread = null;

	// 创建界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 这里获取数据，然后根据数把数据绑定到layout.xml界面上。
		overridePendingTransition(R.anim.slide_up, R.anim.stay);
		setContentView(R.layout.pj_setting);

		// bindViews must run first, because initialization reads backBtn, saveBtn, titleTxt and
		// portCfgListView.
		bindViews();
		initialization();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If the application is flagged as running in the background when this screen resumes, the
		// screen closes with result 0.
		if (mPjApplication.isRunInBackground()) {
			setFinishData(false);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the slide_up in onCreate, so the screen slides down as it leaves.
		overridePendingTransition(R.anim.stay, R.anim.slide_down);
	}

	// 销毁界面
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The password timeout must not report to this screen once it is gone.
		if (authTimer != null) {
			authTimer.cancel();
		}
		// Clearing the listeners and detaching the adapter drops their references to this
		// activity. freeSrc releases the adapter's own resources.
		backBtn.setOnClickListener(null);
		saveBtn.setOnClickListener(null);

		portCfgListView.setAdapter(null);
		portCfgAdapter.freeSrc();
		portCfgAdapter = null;

		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// All three ids act as back.
		if (view.getId() == R.id.back || view.getId() == R.id.back_rect || view.getId() == R.id.back_cancel) {
			// With an unsaved name change, "yes" posts SettingRun, which clears the flag and
			// finishes with result 0. "No" only dismisses the dialog.
			if (ChangeSettingFlag) {
				// 按返回键或者返回键 但是信息生改变
				mPjApplication.createTwoButtonDialog(
						this,
						"",
						getString(R.string.pj_setting_not_save),
						new ProjectorChangeSettingsListener(true),
						new ProjectorChangeSettingsListener(false));
			} else {
				setFinishData(false);
				this.onBackPressed();
			}
		} else if (view.getId() == R.id.save_btn) {
			Save_Click();
		}
	}

	// 接收按钮信息
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key skips the unsaved-change prompt and always finishes with result 0.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setFinishData(false);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 如果是新添加设备或者扫描到新设备返回true
	private void setResultForActivity() {
		// In the shown code this is reached only from the add-device branch of savePJSetting,
		// after the new device is stored.
		Intent intent = new Intent();
		intent.putExtra("addDeviceFlg", true);
		setResult(7, intent);
	}

	@Override
	protected void doProjectorNotice(String ip, ProjectorListener.ProjectorNoticeCode noticeCode) {

	}

	// 初始化界面
	private void initialization() {

		// Result 10 with result_finish is set up front, so the caller gets it unless setFinishData
		// or setResultForActivity replaces it later.
		Intent intent = new Intent();
		intent.putExtra("result_finish", true);
		setResult(10, intent);
		initData();
		initListener();
		// The handler must exist before initLanguage and getModelFlg post to it.
		creatAsyncHandler();
		initLanguage();
		mAsyncHand.removeCallbacks(getModelFlg);
		mAsyncHand.post(getModelFlg);
	}

	private void bindViews() {
		Intent intent = getIntent();

		backBtn = findViewById(R.id.back_cancel);
		backBtn.setVisibility(View.VISIBLE);

		if (null != intent) {
			// The returned value is discarded.
			intent.getIntExtra("start_activity", 0);
		}

		titleTxt = findViewById(R.id.title);

		saveBtn = findViewById(R.id.save_btn);
		portCfgListView = findViewById(R.id.decive_config_list);

		initView();
	}

	private void initListener() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		portCfgAdapter.setOnDeleteDeviceListener(this);
		portCfgAdapter.setOnNameClickListener(new NameClickListener());
		portCfgListView.setOnItemClickListener(this);
	}

	private void initView() {
		// save btn
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setText(R.string.save);

		// 界面名称
		titleTxt.setText(R.string.config);
	}

	private void initData() {
		// This extra must be present, because several places call equalsIgnoreCase on it without a
		// null check.
		fromActString = this.getIntent().getStringExtra("action from");

		try {
			tableDbMgr = new DeviceTableMgr(this);
		} catch (Exception e) {
			// If construction throws, the trace is printed and tableDbMgr stays null.
			e.printStackTrace();
		}
		presentationManager = PresentationManager.getPresentationManager();

		boolean canEditName = false;
		boolean canEditIp = false;
		boolean isDeleteMode = false;

		// 投影仪设定画面
		if (fromActString.equalsIgnoreCase(ACTION_DEVICE_SEARCH)) {
			initialNewDevice();// 初始化设备
			canEditName = true;
		} else if (fromActString.equalsIgnoreCase(ACTION_DEVICE_LIST)) {
			// The working copy comes from clone() of the current setting device. Save later writes
			// it back into the list at the current setting position.
			device = mPjApplication.getCurSettingDevice().clone();
			canEditIp = canEditName = isDeleteMode = true;

			findViewById(R.id.left_btn).setVisibility(View.GONE);
			findViewById(R.id.right_btn).setVisibility(View.GONE);
		} else if (fromActString.equalsIgnoreCase(ACTION_ADD_DEVICE)) {
			saveBtn.setClickable(true);
			initialAddDevice();
			canEditIp = canEditName = true;
		}

		portCfgAdapter = new PortConfigAdapter(this, device);

		// The placeholder IP locks both fields whatever the mode.
		if ((device.getIp()).equals("---.---.---.---")) {
			portCfgAdapter.setCanEditPJIP(false);
			portCfgAdapter.setCanEditPJName(false);
		} else {
			portCfgAdapter.setCanEditPJIP(canEditIp);
			portCfgAdapter.setCanEditPJName(canEditName);
		}
		portCfgAdapter.setDeleteMode(isDeleteMode);
		portCfgListView.setAdapter(portCfgAdapter);
	}

	private void initialNewDevice() {
		Intent intent = getIntent();

		device = new DeviceInfo();// 把intent里面接到的数据都传递给device
		device.setIp(intent.getStringExtra("IP Address"));
		device.setMac(intent.getStringExtra("MAC Address"));
		device.setName(intent.getStringExtra("Device Name"));
		// When the extras are missing, type defaults to 0 and panel to 1.
		device.setType(intent.getIntExtra("Device Type", 0));
		device.setPanel(intent.getIntExtra("Panel Resolution", 1));
	}

	private void initialAddDevice() {
		device = new DeviceInfo();
		// "..." fails checkIP, so the user must enter a real address before saving.
		device.setIp("...");
		device.setMac(" ");
		device.setName("");
	}

	private void creatAsyncHandler() {
		// The handler shares the application's looper thread with other users of
		// getMyHandlerThread.
		mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
	}

	private void initLanguage() {
		// Language is queried only for status 2, the same status that web control and the
		// password-change paths require.
		if (device.getStatus() == 2) {
			mAsyncHand.removeCallbacks(GetLanguage);
			mAsyncHand.post(GetLanguage);
		}
	}

	private class SettingRun implements Runnable {

		public void run() {

			// Posted from the confirm dialog, so it runs on the main thread through SaveCallback.
			ChangeSettingFlag = false;
			setFinishData(false);
			finish();
		}
	}

	private class ProjectorChangeSettingsListener implements DialogInterface.OnClickListener {

		private boolean Flag;

		ProjectorChangeSettingsListener(boolean flag) {
			Flag = flag;
		}

		/**
		 * Only the "yes" instance (Flag true) finishes the screen. Both instances dismiss the
		 * dialog.
		 */
		public void onClick(DialogInterface dialog, int which) {
			if (Flag) {
				SaveCallback.removeCallbacks(switchLanRun);
				SaveCallback.post(new SettingRun());
			}
			dialog.dismiss();
		}
	}

	private void createDialog(String title, int messageId, DialogInterface.OnClickListener listener) {
		// Builds a one-button dialog that touching outside cannot cancel. An empty title is left
		// unset, and a null listener just closes the dialog.
		AlertDialogManager.MessageDialogArgs args = new AlertDialogManager.MessageDialogArgs();
		if (!StringUtility.isEmpty(title)) {
			args.setTitle(title);
		}
		args.setMessage(messageId);
		args.setCanceledOnTouchOutside(false);
		args.setPositiveListener(listener);
		args.setPositiveText(R.string.dailog_ok_btn);
		AlertDialogManager.showOneButtonMessageDialog(this, args);
	}

	private void savePJSetting() {
		// Runs on Save_Click_Thread. Each validation failure sends a code to SaveCallback, which
		// shows the dialog and stops the progress spinner.
		DeviceTableMgr deviceMar;
		// 检查 ip
		if (fromActString.equalsIgnoreCase(ACTION_ADD_DEVICE)) {
			// Add mode needs a non-empty name and a dotted IPv4 address accepted by checkIP.
			if (!device.getName().equals("") && checkIP(device.getIp())) {
				// 检查列表中是否已经有这个ip了
				if (!ipAlreadyExists(device.getIp(), mPjApplication.getDeviceList())) {
					if (!(device.getIp()).equals("---.---.---.---")) {
						// The IP is replaced with the trimmed adapter value before any projector
						// query.
						device.setIp(portCfgAdapter.getConfigedIp().trim());
						Model_Information();
						// A projector that passes the OEM check but has a non-zero EN2Judge2
						// result is refused with code 3, the unsupported dialog.
						if (Model_Information2(device) && ProjectorProtocol.getProjectorEN2Judge2(device.getIp()) != 0) {
							SaveCallback.sendEmptyMessage(3);
							return;
						}

						// Order of steps: add to the in-memory list, save to the database, start
						// status polling in mode 0, then set result 7.
						mPjApplication.getDeviceList().add(device);
						tableDbMgr.save(device);
						ProjectorStatusQuery.setServiceTimer(this, device, 0);
						setResultForActivity();
					}

					finish();

					ChangeSettingFlag = false;
				} else {
					SaveCallback.sendEmptyMessage(0);
				}
			} else {
				// An empty name is reported before an invalid IP.
				if (device.getName().equals("")) {
					SaveCallback.sendEmptyMessage(1);
				} else if (!checkIP(device.getIp())) {
					SaveCallback.sendEmptyMessage(2);
				}
			}

			// The keyboard is hidden after any add attempt that did not return early with code 3.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (Objects.requireNonNull(imm).isActive()) {
				imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
						.getApplicationWindowToken(), 0);
			}
		} else if (fromActString.equalsIgnoreCase(ACTION_DEVICE_SEARCH)) {
			// 如果是搜索到并且是新的设备的话

			if (!device.getName().equals(""))// 如果名字不为空，就执行下面语句
			{
				// Search mode checks only the name. Its IP comes from the search and is not passed
				// through checkIP.
				if (!(device.getIp()).equals("---.---.---.---") && ProjectorProtocol.getProjectorEN2Judge2(device.getIp()) != 0) {
					SaveCallback.sendEmptyMessage(3);
					return;
				}

				DeviceInfo dev = device;
				if (!(dev.getIp()).equals("---.---.---.---")) {
					int model = ProjectorProtocol.getProjectorModel(dev.getIp()).ordinal();
					dev.setType(model);
				} else {
					dev.setType(0);
				}
				// A searched device is stored with status 1 and the modelFlg read at startup.
				dev.setStatus(1);
				mPjApplication.getDeviceList().add(dev);
				device.setModelFlg(modelFlg);
				tableDbMgr.save(device);// 把device信息保存到SQLite数据库中
				ProjectorStatusQuery.setServiceTimer(this, device, 0);

				finish();
				ChangeSettingFlag = false;
			} else {
				SaveCallback.sendEmptyMessage(1);
			}
		} else {
			if (!device.getName().equals("") && checkIP(device.getIp())) {
				if (Model_Information2(device) && !(device.getIp()).equals("---.---.---.---") && ProjectorProtocol.getProjectorEN2Judge2(device.getIp()) != 0) {
					SaveCallback.sendEmptyMessage(3);
					return;
				}
				// The device's own original IP is removed from the list of IPs it must not clash
				// with. For example, editing A in [A, B] leaves [B], so keeping A is allowed but
				// switching to B sends code 0.
				DeviceInfo saveModel = mPjApplication.getCurSettingDevice();
				List<String> list = new ArrayList<>();
				Iterator<DeviceInfo> it = mPjApplication.getDeviceList().iterator();
				while (it.hasNext()) {
					list.add(it.next().getIp());
				}

				// remove(Object) drops only the first matching string.
				list.remove(saveModel.getIp());
				// 系统中设备列表中不存在ip
				if (!list.contains(device.getIp())) {
					// Three cases: connected with the same network password, connected with a
					// changed password, or not connected.
					if (saveModel.getStatus() == 2 && saveModel.getNetworkPassword().equals(device.getNetworkPassword())) {
						// Changing the IP of a connected device resets its status to 0 and clears
						// the application's current connection.
						if (!saveModel.getIp().equals(device.getIp())) {
							device.setStatus(0);
							mPjApplication.setCurConnectDevice(null);
						}

						Model_Information();
						// 保存到数据库
						deviceMar = tableDbMgr;
						// The database row is found by the old IP. Replacing the entry at the
						// current setting position keeps the list order.
						deviceMar.updateDevice(saveModel.getIp(), device);
						mPjApplication.getDeviceList().remove(mPjApplication.getCurSettingPosision());
						mPjApplication.getDeviceList().add(mPjApplication.getCurSettingPosision(), device);

						setFinishData(true);

						// Set before ChangePresenPsWd. The timeout task clears it again.
						isMetuxLockedAuth = true;
						presentationManager.ChangePresenPsWd(0, device.getNetworkPassword(), device.getNetworkPassword().length(), device.getIp());
						finish();
					} else if (saveModel.getStatus() == 2 && !saveModel.getNetworkPassword().equals(device.getNetworkPassword())) {
						if (!saveModel.getIp().equals(device.getIp())) {
							device.setStatus(0);
							mPjApplication.setCurConnectDevice(null);
						}

						Model_Information();
						// 保存到数据库
						deviceMar = tableDbMgr;
						deviceMar.updateDevice(saveModel.getIp(), device);
						mPjApplication.getDeviceList().remove(mPjApplication.getCurSettingPosision());
						mPjApplication.getDeviceList().add(mPjApplication.getCurSettingPosision(), device);

						setFinishData(true);

						isMetuxLockedAuth = true;
						presentationManager.ChangePresenPsWd(0, device.getNetworkPassword(), device.getNetworkPassword().length(), device.getIp());
						// Only the changed-password path arms the 3000 ms timeout. When it fires,
						// cusHand shows change_password_fail.
						setChangePWDTimeout();
						finish();
					} else {
						// 更改信息

						Model_Information();
						// 保存到数据库
						deviceMar = tableDbMgr;
						deviceMar.updateDevice(saveModel.getIp(), device);
						mPjApplication.getDeviceList().remove(mPjApplication.getCurSettingPosision());
						mPjApplication.getDeviceList().add(mPjApplication.getCurSettingPosision(), device);
						setFinishData(true);

						// Status polling for an edited, unconnected device restarts in mode 1,
						// compared with mode 0 for a new device.
						ProjectorStatusQuery.setServiceTimer(this, device, 1);

						finish();
					}
					ChangeSettingFlag = false;
				} else {// 保存的ip已经存在了
					SaveCallback.sendEmptyMessage(0);
				}
			} else {
				// 需要显示的弹窗
				if (device.getName().equals("")) {
					SaveCallback.sendEmptyMessage(1);
				} else if (!checkIP(device.getIp()) && !device.getIp().equals("---.---.---.---")) {
					SaveCallback.sendEmptyMessage(2);
				} else if (device.getIp().equals("---.---.---.---")) {
					mPjApplication.getDeviceList().remove(mPjApplication.getCurSettingPosision());
					mPjApplication.getDeviceList().add(mPjApplication.getCurSettingPosision(), device);
					setFinishData(true);

					finish();
				}
			}
		}

	}

	/**
	 * Created without an explicit looper while the activity is being constructed, so the dialogs
	 * it shows run on that thread. Codes 0 to 3 map to the ip-exists, name-empty, ip-invalid and
	 * unsupported dialogs.
	 */
	private Handler SaveCallback = new Handler(msg -> {
        if (msg.what == 0)// 保存的ip已经存在了
        {
            createDialog("", R.string.ip_already_exists, null);
        } else if (msg.what == 1) {// 没有填写名字
            createDialog("", R.string.name_empty, null);
        } else if (msg.what == 2) {// ip地址无效
            createDialog("", R.string.ip_invalid, null);
        } else if (msg.what == 3) {
            createDialog("", R.string.unsupported_projector, null);
        }
        // Every message, including unknown codes, stops the spinner.
        stopProgressDialog();
        return true;
    });

	public DevicesPJSettingActivity() {
		// Codes 8 and 9 are the verify results. Every other code stops the spinner and cancels
		// authTimer before its own action: 7 reopens the password screen with AuthError, 4 or 5
		// store the device and finish with result 1, 6 reports a password failure, and 10 to 12
		// show toasts.
		cusHand = new Handler(msg -> {

            if (msg.what != 9 && msg.what != 8) {
                stopProgressDialog();
                if (authTimer != null) {
                    authTimer.cancel();
                    authTimer = null;
                }
                if (msg.what == 7) {
                    createDialog("", R.string.password_format_error, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(DevicesPJSettingActivity.this,
                                    PasswordSettingActivity.class);
                            intent.putExtra("pjcontrolPassword", device.getPJControlPassword());
                            intent.putExtra("AuthError", true);
                            DevicesPJSettingActivity.this.startActivityForResult(intent, 6);
                        }
                    });
                } else if (msg.what == 4 || msg.what == 5) {
                    // Keyed by the current setting device's IP, the same way the list-mode save
                    // finds the row.
                    tableDbMgr.updateDevice(mPjApplication.getCurSettingDevice().getIp(), device);
                    mPjApplication.getDeviceList().remove(
                            mPjApplication.getCurSettingPosision());
                    mPjApplication.getDeviceList().add(mPjApplication.getCurSettingPosision(), device);
                    setFinishData(true);

                    ProjectorStatusQuery.setServiceTimer(this, device, 1);

                    finish();
                } else if (msg.what == 6) {
                    createDialog("", R.string.change_password_fail, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            presentationManager.disconnectProjector();
                            finish();
                        }
                    });
                } else if (msg.what == 10) {
                    String Result = getResources().getString(R.string.moderator_running);
                    PJApplication.CustomToastShow(getApplicationContext(), Result, false);
                } else if (msg.what == 11) {
                    String Result = getResources().getString(R.string.moderator_exit);
                    PJApplication.CustomToastShow(getApplicationContext(), Result, false);
                } else if (msg.what == 12) {
                    String Result = getResources().getString(R.string.projection_authority);
                    PJApplication.CustomToastShow(getApplicationContext(), Result, false);
                }
            } else {
                // Save becomes clickable again after both success and failure.
                saveBtn.setClickable(true);
                stopProgressDialog();
                if (msg.what == 9) {
                    verifyResult = false;
                    createDialog("", R.string.connect_error, null);
                } else {
                    // verify success
                    portCfgAdapter.setCanEditPJIP(false);
                    portCfgAdapter.setCanEditPJName(false);
                    portCfgAdapter.notifyDataSetChanged();
                    saveBtn.setText(R.string.save);
                    verifyResult = true;
                    device.setStatus(1);
                }
            }
            cusHand.handleMessage(msg);
            return true;
        });
	}

	private void Model_Information() {
		// Skips queries for the placeholder IP. A non-OEM projector, or an OEM one with a non-zero
		// EN2Judge2, gets type 0, status 0 and panel 1. Otherwise MDFlg is set and panel, model
		// flag and type are each read with a separate query.
		if (device.getIp().equals("---.---.---.---")) {
			return;
		}
		if (ProjectorProtocol.getProjectorOEMValue(device.getIp())) {
			// The bump from 0 to 1 happens before the judge check, so a failing judge still leaves
			// status at 0.
			if (device.getStatus() == 0) {
				device.setStatus(1);
			}
			if (ProjectorProtocol.getProjectorEN2Judge2(device.getIp()) != 0) {
				device.setType(0);
				device.setStatus(0);
				device.setPanel(1);
				device.setModelFlg(modelFlg);
				return;
			}
			device.setMDFlg(true);
			int panel = ProjectorProtocol.getProjectorResolution(device.getIp()).ordinal();
			device.setPanel(panel);
			int mod = ProjectorProtocol.getProjectorModelValue(device.getIp());
			device.setModelFlg(mod);

			int Mod = ProjectorProtocol.getProjectorModel(device.getIp()).ordinal();
			device.setType(Mod);
		} else {
			device.setType(0);
			device.setStatus(0);
			device.setPanel(1);
			device.setModelFlg(modelFlg);
		}
	}

	private boolean Model_Information2(DeviceInfo dev) {
		// Returns false for the placeholder IP, otherwise the OEM check result. The save paths use
		// it so the unsupported dialog only applies to projectors that pass the OEM check.
		if (dev.getIp().equals("---.---.---.---")) {
			return false;
		}
		return ProjectorProtocol.getProjectorOEMValue(dev.getIp());
	}

	// 删除指定ip的设备
	@Override
	public void deleteDevice(String ip) {
		// The selected index is compared with positions in the database order. If the deleted IP
		// sits at the selected index, the selection is cleared to -1.
		int selDevPos = mPjApplication.getConfiguration().getSelectedDeviceNO();
		int k = -1;
		// 删除当前设备
		if (selDevPos >= 0) {
			ArrayList<DeviceInfo> devices = tableDbMgr.getAllDevice();
			for (int i = 0; i < devices.size(); i++) {
				if (devices.get(i).getIp().equals(ip)) {
					// 如果已经以优先选择该对象,取消选择
					if (selDevPos == i) {
						mPjApplication.getConfiguration().setSelectDevice(-1);
					}
				}
			}
		}

		// The in-memory list and the selection change only if the database delete succeeds. For
		// example, with selection 3 and the device removed at index 1, the selection becomes 2.
		if (tableDbMgr.deleteDevice(ip)) {
			int i = 0;
			while (i < mPjApplication.getDeviceList().size()) {
				if (mPjApplication.getDeviceList().get(i).getIp().equals(ip)) {
					k = i;
					break;
				}
				i++;
			}
			if (k != -1) {
				mPjApplication.getDeviceList().remove(k);
				if (selDevPos > k) {
					mPjApplication.getConfiguration().setSelectDevice(selDevPos - 1);
				}
			}

			finish();
		}
	}

	// 点击保存按钮后，返回有效键值 update"1" cancel"0"
	private void setFinishData(boolean isUpdate) {
		if (isUpdate) {
			setResult(1);
		} else {
			setResult(0);
		}
	}

	private boolean ipAlreadyExists(String ip, List<DeviceInfo> devList) {
		// Returns false for a null or empty list. Otherwise it reports the first exact string
		// match.
		boolean ret = false;

		// 如果当前列表为空，则返回false
		if (null == devList || devList.size() == 0) {
			return false;
		}

		// 判断当前ip在列表中是否已经存在，存在返回true
		for (DeviceInfo dev : devList) {
			if (dev.getIp().equals(ip)) {
				return true;
			}
		}
		return ret;
	}

	private class NameClickListener implements PortConfigAdapter.OnNameClickListener {
		@Override
		public void modifyName(DeviceInfo dev, final View[] views) {

			// Shadows the activity's device field and edits the DeviceInfo that the adapter passed
			// in.
			final DeviceInfo device = dev;
			AlertDialogManager.BaseDialogArgs args = new AlertDialogManager.BaseDialogArgs();
			args.setCanceledOnTouchOutside(false);

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Uses the shorter screen side minus 50 px so the dialog fits in either orientation.
			// For example, 1080×1920 gives 1030.
			int width = size.x > size.y ? size.y : size.x;
			width -= 50;
			args.setWidth(width);
			final AlertDialog dialog = AlertDialogManager.showCustomViewDialog(DevicesPJSettingActivity.this, args, R.layout.pj_name_setting_dialog);
			Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.CENTER);
			final EditText editText = dialog.findViewById(R.id.pj_name);
			editText.setText(device.getName());
			Button backBtn = dialog.findViewById(R.id.confirm_btn);
			Button cancelBtn = dialog.findViewById(R.id.cancel_btn);
			backBtn.setOnClickListener(v -> {
                // Marks an unsaved change when the entered text differs from the row's current
                // text. The flag is never cleared here.
                if (!ChangeSettingFlag
                        && !((TextView) views[0]).getText().equals(
                        editText.getText().toString())) {
                    ChangeSettingFlag = true;
                }

                ((TextView) views[0]).setText(editText.getText().toString());
                device.setName(editText.getText().toString());

                dialog.dismiss();
            });
			cancelBtn.setOnClickListener(v -> dialog.dismiss());
		}
	}

	private void startProgressDialog() {
		// Any existing spinner is dismissed and replaced, so at most one is shown. If show throws,
		// the error is logged and the spinner is dropped.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
		} else {
			stopProgressDialog();
			progressDialog = MyProgressDialog.createDialog(this);
		}

		try {
			progressDialog.show();
		} catch (Exception e) {
			Log.e("", "startProgressDialog: " + e.getMessage());
			stopProgressDialog();
		}
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private boolean checkIP(String ip) {
		boolean flag = false;
		if (ip != null && !ip.isEmpty()) {
			String regex = "^(([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}"
					+ "([1-9]?[0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$";
			flag = Pattern.compile(regex).matcher(ip).find();
		}
		return flag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The keyboard is closed before any sub-screen or browser opens.
		InputMethodManager imm = (InputMethodManager) DevicesPJSettingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (Objects.requireNonNull(imm).isActive()) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getApplicationWindowToken(), 0);
		}
		// Position 0 does nothing. Error notify (position 2) opens only when getErrorStatus is
		// true, and the web page (position 4) only for status 2.
		switch (position) {
			case 1:
				Intent intent = new Intent(DevicesPJSettingActivity.this, PasswordSettingActivity.class);
				intent.putExtra("networkPassword", device.getNetworkPassword());
				intent.putExtra("pjcontrolPassword", device.getPJControlPassword());
				intent.putExtra("AuthError", false);
				startActivityForResult(intent, 6);

				break;
			case 2:
				if (device.getErrorStatus()) {
					Intent intent1 = new Intent(DevicesPJSettingActivity.this, ErrorNotifyActivity.class);
					intent1.putExtra("NotifyItem", device.getNotifylist());
					intent1.putExtra("TimeCycle", device.getTimeCycle());
					startActivityForResult(intent1, 5);
				}
				break;
			case 3:
				Intent intent2 = new Intent(DevicesPJSettingActivity.this, InputSourceActivity.class);
				intent2.putExtra("PortItem", device.getPortlist());
				startActivityForResult(intent2, 4);

				break;
			case 4:
				if (device.getStatus() == 2) {
					String urlStr = "http://" + device.getIp() + (language ? "/html/projectorsetup_rtl.html" : mPjApplication.getModel_String2(device));
					Uri url = Uri.parse(urlStr);
					Intent intent3 = new Intent("android.intent.action.VIEW", url);
					startActivity(intent3);
				} else {
					createDialog("", R.string.connect_error, null);
				}

				break;
			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code is paired with one result code (4/14, 5/15, 6/16) and any other pair
		// is ignored. Changes only touch the working device until Save stores it.
		if (requestCode == 4 && resultCode == 14) {
			List devPortList = (List) data.getSerializableExtra("PortItem");
			device.setPortlist((ArrayList) devPortList);

		} else if (requestCode == 5 && resultCode == 15) {
			List devtNotifyList = (List) data.getSerializableExtra("NotifyItem");
			String timeCycle = data.getStringExtra("TimeCycle");
			device.setNotifylist((ArrayList) devtNotifyList);
			device.setTimeCycle(timeCycle);

		} else if (requestCode == 6 && resultCode == 16) {
			String netPassword = data.getStringExtra("networkPassword");
			String PjControlPassWord = data.getStringExtra("pjcontrolPassword");
			device.setNetworkPassword(netPassword);
			device.setPJControlPassword(PjControlPassWord);
		}
	}

	private void setChangePWDTimeout() {
		// One-shot task. When it fires it cancels its own timer, sends 6 to cusHand and clears
		// isMetuxLockedAuth.
		TimerTask task = new TimerTask() {
			public void run() {
				if (authTimer != null) {
					authTimer.cancel();
				}
				cusHand.sendEmptyMessage(6);
				if (isMetuxLockedAuth == true) {
					isMetuxLockedAuth = false;
				}
			}
		};
		// Daemon timer, so it cannot keep the process alive. The new timer replaces the authTimer
		// reference.
		authTimer = new Timer(true);
		authTimer.schedule(task, 3000L);
	}

	public void Save_Click() {

		// mPjApplication is checked because the rest of the method reads the device list from it.
		if (mPjApplication == null) {
			return;
		}

        /*
         * 当前设备列表已有10个设备，则不在添加设备
         */
		if (!(mPjApplication.getDeviceList().size() == 10) || fromActString.equalsIgnoreCase(ACTION_DEVICE_LIST)) {
			if (Save_Click_Thread != null) {
				if (!Save_Click_Thread.isShutdown()) {
					Save_Click_Thread.shutdown();
				}
				Save_Click_Thread = null;
			}

			// A fresh single-thread executor is created per press. shutdown right after submit
			// lets the queued save finish but accepts no further tasks.
			Save_Click_Thread = Executors.newSingleThreadExecutor();
			startProgressDialog();

			try {
				Save_Click_Thread.submit(new Runnable() {
					public void run() {
						savePJSetting();
					}
				});
				Save_Click_Thread.shutdown();
				Save_Click_Thread = null;
			} catch (Exception e) {
				if (Save_Click_Thread != null) {
					if (!Save_Click_Thread.isShutdown()) {
						Save_Click_Thread.shutdown();
					}
					Save_Click_Thread = null;
				}
			}

		} else {
			// Shown at the 10-device limit. No save runs in this case.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.projector_count_warning));
			builder.setMessage(getResources().getString(R.string.Add_Projector_Error));
			builder.setPositiveButton(getResources().getString(R.string.dailog_ok_btn), null);
			builder.create();
			builder.show();
		}
	}
}
