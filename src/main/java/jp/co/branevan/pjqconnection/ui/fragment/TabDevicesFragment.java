/*
 * Shows the saved projector list in a tab and drives the toolbar that leads to projection, status
 * and control screens. It also lets the user pick, connect, disconnect, delete and sort
 * projectors. A tap on a row goes through SwitchConnectProjector to the shared
 * PresentationManager; its results come back through projectorNotice or projectorConnectionFailed,
 * which turn them into mHandler messages that update the list. The reload button starts one
 * PJStatusAsync per device, whose completions are counted in the static StatusCount and reported
 * to Status_Handler, where message 2 unlocks the button again. The row index pos, the
 * application's current device and each device's status value are state that most methods read and
 * rewrite, and the list order is written back to DeviceTableMgr on sort and on destroy.
 */
package jp.co.branevan.pjqconnection.ui.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.talvilor.lib.multimedia.camera.CaptureFullSizedImageManager;
import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.string.StringUtility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.activity.ContentsCommonViewSettingActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsDocSelectActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsImageSelectActivity;
import jp.co.branevan.pjqconnection.ui.activity.ContentsWebViewActivity;
import jp.co.branevan.pjqconnection.ui.activity.DevicesPJSettingActivity;
import jp.co.branevan.pjqconnection.ui.activity.DevicesSearchActivity;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;
import jp.co.branevan.pjqconnection.ui.activity.StartSplashActivity;
import jp.co.branevan.pjqconnection.ui.adapter.DeviceListAdapter;
import jp.co.branevan.pjqconnection.util.ProjectorStatusQuery;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener.ProjectorNoticeCode;
import jp.co.branevan.projectorcommand.ProjectorProtocol;

public class TabDevicesFragment extends TabBaseFragment
		implements View.OnClickListener, DeviceListAdapter.EnterDevice {
	/**
	 * IP of the device that had status 2 when a reload began, or the target IP chosen in the
	 * change-projector dialog. Status_Handler message 2 compares it with the refreshed list and
	 * clears the current device if that entry is no longer at status 2. An empty string means no
	 * check is made.
	 */
	private String DisconnectPJ_IP = "";
	private DeviceListAdapter mConnectionAdapter;
	private ArrayList<DeviceInfo> deviceDataList = null;
	private PJConfiguration config;
	private PJApplication mPjApplication;
	private Context mContext;
	private MainViewGroupActivity mainActivity;
	private PresentationManager presentationManager;
	private DeviceTableMgr tableDBMgr;
	/**
	 * Set once Connection_Count has reached Connection_Max_Count, just before the restart dialog
	 * is shown.
	 */
	public boolean Process_Kill_Flag = false;
	/**
	 * Counts direct connection attempts made from SwitchConnectProjector and is never reset here.
	 * After 400 such attempts, every further tap on a row that is not connected leads to the
	 * restart dialog.
	 */
	public int Connection_Count = 0;
	private final int Connection_Max_Count = 400;
	private TimerTask Connection_Timeout_task = null;
	/**
	 * pos is the row the connection logic acts on. oldPos is the row before the last tap, so a
	 * declined change dialog can restore it. longClickItem is the row a long press opened the menu
	 * for, and historyPosition is the row handed to the adapter when the view is built.
	 */
	private int pos, oldPos, longClickItem, historyPosition;
	/**
	 * Filled in initialize in the fixed order display, menu, status, control, reload, search;
	 * index 4 is the reload icon that Tap_Icon_Color recolours.
	 */
	private final ImageView[] toolbarImgGroup = new ImageView[6];
	private String TAG = "TabDevicesFragment";
	private ImageView reload_btnView = null;
	/**
	 * Static so the static PJStatusAsync tasks can count how many queries of the current reload
	 * have finished; ReloadProjector2 resets it to zero before starting them.
	 */
	private static int StatusCount;
	public static boolean Projection_Prevention_Flag = false;

	/**
	 * Static, so the reload lock is shared by every instance. It is set when a reload starts, and
	 * cleared by Status_Handler message 2 or when the pager is not on its first page.
	 */
	private static boolean isReloadProjector;

	public boolean getReloadProjector() {
		return isReloadProjector;
	}

	public void setReloadProjector(boolean isReloadProjector) {
		TabDevicesFragment.isReloadProjector = isReloadProjector;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initPJ();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// getContext is overridden to return mContext, so this assignment must come before
		// initialize, which reads getContext. As a result, getContext returns null until the view
		// has first been created. container must not be null here.
		mContext = container.getContext();
		return initialize(inflater);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		historyPosition = pos;
		super.onConfigurationChanged(newConfig);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 调用startActivityForResult()时传递的请求码，结果码由响应方进行决定 */
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 replaces the application's current device with the list entry at pos, but
		// only when a current device already exists, so a result never creates one.
		switch (resultCode) {
			case 1:
				if (mPjApplication.getCurConnectDevice() != null) {
					mPjApplication.setCurConnectDevice(deviceDataList.get(pos));
				}
				break;
		}
	}

	@Override
	public void onResume() {
		// Re-reads the list from the application on every resume, so the tab shows whatever list
		// PJApplication holds now.
		deviceDataList = mPjApplication.getDeviceList();
		if (mPjApplication.getCurConnectDevice() != null) {
			// Finds the current device's row by IP. If the loop runs to the end, i equals the list
			// size and the device is treated as removed.
			int i;
			for (i = 0; i < deviceDataList.size(); ++i) {
				DeviceInfo resultInfo = deviceDataList.get(i);
				String resultIP = resultInfo.getIp();
				if (mPjApplication.getCurConnectDevice().getIp().equals(resultIP)) {
					break;
				}
			}
			if (i >= deviceDataList.size()) {
				mPjApplication.setCurConnectDevice(null);
				if (presentationManager != null) {
					presentationManager.disconnectProjector();
				}
			} else {
				// The device is still listed but the manager is not connected, so a real device is
				// dialled again with its stored password and panel. Its status is set to 2 up
				// front, and projectorNotice later confirms or resets it. The test device address
				// is never dialled.
				if (!presentationManager.isConnected()) {
					if (!mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---")) {
						startProgressDialog(mainActivity);
						deviceDataList.get(i).setStatus(2);
						mPjApplication.setCurConnectDevice(deviceDataList.get(i));
						presentationManager.connectProjector(deviceDataList.get(i).getIp(),
								deviceDataList.get(i).getNetworkPassword(), deviceDataList.get(i).getPanel());
					}
				}
			}
		} else {
			// With no current device, any connection still open in the shared manager is closed.
			presentationManager.disconnectProjector();
		}
		// checkTestMode runs before the adapter refresh, so the test entry's status matches the
		// current test-mode setting when it is drawn.
		checkTestMode();
		mConnectionAdapter.setPos(config.getSelectedDeviceNO());
		mConnectionAdapter.setDeviceDataList(deviceDataList);
		mConnectionAdapter.notifyDataSetChanged();
		// Style 2 is white, the idle colour of the reload icon.
		Tap_Icon_Color(toolbarImgGroup[4], 2);
		super.onResume();
	}

	@Override
	public void onPause() {
		stopProgressDialog(mainActivity);
		if (mainActivity != null) {
			mainActivity.setRefresh(true);
		}
		// Writes the possibly edited list back to the application, so the next onResume sees the
		// same statuses and order.
		mPjApplication.setDeviceList(deviceDataList);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// runOnUiThread runs the block at once when already on the UI thread; otherwise it posts
		// it. The database is rewritten by deleting every row and then saving the list in order,
		// so the stored order matches the list.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPjApplication != null) {
					if (mPjApplication.getCurConnectDevice() != null) {
						presentationManager.disconnectProjector();
					}
				}
				if (tableDBMgr != null) {
					tableDBMgr.deleteAllDevice();
					for (DeviceInfo device : deviceDataList) {
						tableDBMgr.save(device);
					}
				}
			}
		});
		// Listeners and drawable callbacks are cleared so the destroyed views no longer refer back
		// to this fragment.
		if (reload_btnView != null) {
			reload_btnView.setOnClickListener(null);
		}
		for (ImageView image : toolbarImgGroup) {
			if (image != null) {
				if (image.getDrawable() != null) {
					image.getDrawable().setCallback(null);
				}
				image.setOnClickListener(null);
				image.setImageDrawable(null);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Display, status and control all need a current device. Without one, the message shown
		// depends on whether the application reports a checked device.
		if (v.getId() == R.id.toolbar_display) {
			if (mPjApplication.getCurConnectDevice() == null) {
				String statusStr;
				if (mPjApplication.hasCheckedDevice()) {
					statusStr = mPjApplication.getResources().getString(R.string.no_connected_device);
				} else {
					statusStr = mPjApplication.getResources().getString(R.string.no_select_device);
				}
				createAlertDialog(getContext(), "", statusStr, null);
			} else {
				// Projection is refused while the manager's Connection_Moderator_Flag is set, and
				// in moderator mode it also needs projection authority. Otherwise startAuthView
				// gets mode 0; status uses 1 and control uses 2.
				if (PresentationManager.Connection_Moderator_Flag) {
					createAlertDialog(getContext(), "", getString(R.string.update_device), null);
				} else {
					if (PresentationManager.getModerator_Flag()) {
						if (!PresentationManager.getProjection_Authority_Flag()) {
							createAlertDialog(getContext(), "", getResources().getString(R.string.projection_authority_error), null);
							return;
						}
					}
					startAuthView(mainActivity, mPjApplication, getContext(), mPjApplication.getCurConnectDevice(), 0);
				}
			}
		} else if (v.getId() == R.id.toolbar_menu) {
			Intent intent = new Intent(getContext(), ContentsCommonViewSettingActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when getContext is not an
			// activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Objects.requireNonNull(getContext()).startActivity(intent);
		} else if (v.getId() == R.id.toolbar_status) {
			if (mPjApplication.getCurConnectDevice() != null) {
				startAuthView(mainActivity, mPjApplication, getContext(), mPjApplication.getCurConnectDevice(), 1);
			} else {
				String statusStr;
				if (mPjApplication.hasCheckedDevice()) {
					statusStr = mPjApplication.getResources().getString(R.string.no_connected_device);
				} else {
					statusStr = mPjApplication.getResources().getString(R.string.no_select_device);
				}
				createAlertDialog(getContext(), "", statusStr, null);
			}
		} else if (v.getId() == R.id.toolbar_control) {
			// Control is blocked while moderator mode is on, before any check for a current
			// device.
			if (PresentationManager.getModerator_Flag()) {
				createAlertDialog(getContext(), "", getResources().getString(R.string.moderator_stopping), null);
			} else {
				if (mPjApplication.getCurConnectDevice() != null) {
					startAuthView(mainActivity, mPjApplication, getContext(), mPjApplication.getCurConnectDevice(), 2);
				} else {
					String statusStr;
					if (mPjApplication.hasCheckedDevice()) {
						statusStr = mPjApplication.getResources().getString(R.string.no_connected_device);
					} else {
						statusStr = mPjApplication.getResources().getString(R.string.no_select_device);
					}
					createAlertDialog(getContext(), "", statusStr, null);
				}
			}
		} else if (v.getId() == R.id.toolbar_reload) {
			// An empty list starts no reload, so the button is never locked waiting for a message
			// 2 that no task would send.
			if (deviceDataList.size() > 0) {
				// The static reload flag turns a second tap into a no-op until Status_Handler
				// message 2 clears it.
				if (!getReloadProjector()) {
					if (reload_btnView == null) {
						reload_btnView = mainActivity.findViewById(R.id.toolbar_reload);
					}
					/* block the reload button until the status query finishes */
					setReloadProjector(true);
					reload_btnView.setClickable(false);
					ReloadProjector2();
				}
			}
		} else if (v.getId() == R.id.toolbar_search) {
			Intent intent = new Intent(getContext(), DevicesSearchActivity.class);
			Objects.requireNonNull(getContext()).startActivity(intent);
		}
	}

	private View initialize(LayoutInflater inflater) {
		longClickItem = 0;
		config = PJConfiguration.getInstance();
		config.loadConfiguration(getContext());
		// Inflated without a parent; the framework attaches the returned view.
		View view = inflater.inflate(R.layout.connectionlist_summary, null);
		final ListView mList = view.findViewById(R.id.connection_list);
		/* reset Toolbar */
		toolbarImgGroup[0] = view.findViewById(R.id.toolbar_display);
		toolbarImgGroup[1] = view.findViewById(R.id.toolbar_menu);
		toolbarImgGroup[2] = view.findViewById(R.id.toolbar_status);
		toolbarImgGroup[3] = view.findViewById(R.id.toolbar_control);
		toolbarImgGroup[4] = view.findViewById(R.id.toolbar_reload);
		toolbarImgGroup[5] = view.findViewById(R.id.toolbar_search);

		// The application object is cast to PJApplication, which holds the device list, the
		// current device and the configuration.
		mPjApplication = (PJApplication) Objects.requireNonNull(getContext()).getApplicationContext();

		creatAsyncHandler();
		// If DeviceTableMgr fails, tableDBMgr stays null; onDestroy and the sort listener check
		// for null and skip the database write.
		try {
			tableDBMgr = new DeviceTableMgr(getContext().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mPjApplication != null) {
			deviceDataList = mPjApplication.getDeviceList();
			// pos and historyPosition start at the configured selected index, and
			// changeSelectStatus marks only that row; a value of -1 leaves every row unselected.
			historyPosition = pos = mPjApplication.getConfiguration().getSelectedDeviceNO();
			changeSelectStatus(pos);
			mConnectionAdapter = new DeviceListAdapter(deviceDataList, historyPosition);
			mConnectionAdapter.setEnterDeviceListener(TabDevicesFragment.this);
		}

		mList.setAdapter(mConnectionAdapter);
		mList.setOnItemClickListener(new SelectDeviceListener());
		mList.setOnItemLongClickListener(new DeleteDeviceListener());
		/* reset Toolbar */
		for (ImageView imgView : toolbarImgGroup) {
			imgView.setOnClickListener(this);
		}
		// A status query is scheduled in mode 0 for every device whose status is not 0.
		for (int i = 0; i < mPjApplication.getDeviceList().size(); i++) {
			DeviceInfo items = mPjApplication.getDeviceList().get(i);
			if (items.getStatus() != 0) {
				ProjectorStatusQuery.setServiceTimer(getContext(), items, 0);
			}
		}
		return view;
	}

	public void updataView() {
		if (mConnectionAdapter != null) {
			mConnectionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds the shared PresentationManager and the host MainViewGroupActivity, and hands this
	 * fragment to the activity; it runs from onCreate.
	 */
	private void initPJ() {
		presentationManager = PresentationManager.getPresentationManager();
		mainActivity = (MainViewGroupActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.setDevicFrgmt(this);
		}
	}

	/**
	 * Only the entry with the test device address is touched. With test mode off, it gets status 0
	 * and, if it was the current device, the current device is cleared. With test mode on, status
	 * 0 is raised to 1, while 1 and 2 are kept.
	 */
	private void checkTestMode() {
		boolean isTestMode = config.isTestMode();
		DeviceInfo curConnectDevice = mPjApplication.getCurConnectDevice();
		for (DeviceInfo device : deviceDataList) {
			String ip = device.getIp();
			if (ip.equals("---.---.---.---")) {
				if (!isTestMode) {
					device.setStatus(0);
					if (curConnectDevice != null) {
						if (curConnectDevice.getIp().equals("---.---.---.---")) {
							mPjApplication.setCurConnectDevice(null);
						}
					}
				} else {
					if (device.getStatus() == 0) {
						device.setStatus(1);
					}
				}
			}
		}
	}

	/**
	 * Sets the status on each entry of the application's list whose IP matches row pos, and lowers
	 * every other entry at status 2 to 1. Example: A(2), B(1) with pos on B and status 2 gives
	 * A(1), B(2). A null deviceDataList makes it a no-op.
	 */
	private void changeStatus(int status) {
		if (deviceDataList == null) {
			return;
		}
		DeviceInfo resultInfo = deviceDataList.get(pos);
		String resultIP = resultInfo.getIp();
		for (int i = 0; i < mPjApplication.getDeviceList().size(); i++) {
			DeviceInfo info = mPjApplication.getDeviceList().get(i);
			String info_ip = info.getIp();
			if (info_ip.equals(resultIP)) {
				info.setStatus(status);
			} else {
				if (info.getStatus() == 2)
					info.setStatus(1);
			}
		}
	}

	/**
	 * Marks exactly the row at select_pos as selected and clears the rest; an index outside the
	 * list, such as -1, clears them all.
	 */
	private void changeSelectStatus(int select_pos) {
		for (int i = 0; i < deviceDataList.size(); i++) {
			if (i == select_pos) {
				deviceDataList.get(i).setSelected(true);
			} else {
				deviceDataList.get(i).setSelected(false);
			}
		}
	}

	/**
	 * Decides what a tap on row pos means from its address and status. The test entry toggles a
	 * local connection, and only in test mode. A row at status 2 is disconnected. Any other row
	 * starts a connection, asking first when another device is current.
	 */
	private void SwitchConnectProjector() {
		DeviceInfo item = deviceDataList.get(pos);
		if (mPjApplication != null && item != null) {
			if (item.getIp().equals("---.---.---.---")) {
				if (config.isTestMode()) {
					// The test entry is already connected, so tapping it clears the current device
					// and puts it back to status 1.
					if (item.getStatus() == 2) {
						mPjApplication.setCurConnectDevice(null);
						item.setStatus(1);
					} else {
						// Another device is current, so the change waits for the yes/no dialog.
						// CustomDialogListener with isTestDevice true then marks the test entry
						// connected without any network call.
						if (mPjApplication.getCurConnectDevice() != null) {
							createTwoChoiceDialog(null, getResources().getString(R.string.confirm_change_pj),
									new CustomDialogListener(true, null, true),
									new CustomDialogListener(false, null, true));
						} else {
							mPjApplication.setCurConnectDevice(deviceDataList.get(pos));
							changeStatus(2);
							changeSelectStatus(pos);
						}
					}
					mConnectionAdapter.notifyDataSetChanged();
				}
			} else if (item.getStatus() == 2) {
				presentationManager.disconnectProjector();
				item.setStatus(1);
				mConnectionAdapter.notifyDataSetChanged();
				mPjApplication.setCurConnectDevice(null);
				// Leaving a device also ends moderator mode, and the gc call requests a garbage
				// collection.
				PresentationManager.setModerator_Flag(false);
				Runtime.getRuntime().gc();
			} else {
				// After Connection_Max_Count attempts, a restart is offered instead of a
				// connection. Any current device is dropped and the list refreshed. The dialog's
				// button then schedules StartSplashActivity through AlarmManager at the current
				// time and kills the process 1000 ms later.
				if (Connection_Count >= Connection_Max_Count) {
					Process_Kill_Flag = true;
					if (mPjApplication.getCurConnectDevice() != null) {
						changeStatus(1);
						mPjApplication.setCurConnectDevice(null);
						ReloadProjector3();
					}
					mPjApplication.createTwoButtonDialog(mainActivity, "", getString(R.string.pj_connection_exception),
							(dialog, whichButton) -> {
								Intent intent = new Intent(mainActivity, StartSplashActivity.class);
								// FLAG_ONE_SHOT lets this pending intent be used only once.
								PendingIntent restartIntent = PendingIntent.getActivity(
										mainActivity, 0, intent,
										PendingIntent.FLAG_ONE_SHOT);
								AlarmManager mgr = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
								Objects.requireNonNull(mgr).set(
										AlarmManager.RTC_WAKEUP,
										System.currentTimeMillis(),
										restartIntent); // 重启应用
								// Timer(true) runs on a daemon thread, so this timer on its own
								// does not keep the process alive.
								Timer timer = new Timer(true);
								TimerTask restart = new TimerTask() {
									public void run() {
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								};
								timer.schedule(restart, 1000);
							}, null);
					return;
				}
				// With a device already current, the switch waits for confirmation. The yes
				// listener carries this row's IP, and the no listener restores oldPos.
				if (this.mPjApplication.getCurConnectDevice() != null) {
					createTwoChoiceDialog(null, getResources().getString(R.string.confirm_change_pj),
							new CustomDialogListener(true, item.getIp(), false),
							new CustomDialogListener(false, null, false));
				} else {
					// Direct path, in order: stop the activity's status service, arm the 10-second
					// timeout, count the attempt, show progress, close any old connection, then
					// connect. projectorNotice or the timeout's message 3 ends the progress
					// dialog.
					mainActivity.Stop_Status_Service();
					Connection_Timeout();
					Connection_Count++;
					startProgressDialog(mainActivity);
					presentationManager.disconnectProjector();
					presentationManager.connectProjector(item.getIp(), item.getNetworkPassword(), item.getPanel());
				}
			}
		}
	}

	/**
	 * Queries every listed device again in parallel. It only runs while the pager shows page 0;
	 * otherwise it just releases the reload lock. StatusCount and DisconnectPJ_IP are reset first,
	 * because the tasks' onPostExecute and Status_Handler message 2 depend on them.
	 */
	public void ReloadProjector2() {
		if (mainActivity.mHomeViewPager.getCurrentItem() != 0) {
			setReloadProjector(false);
			return;
		}
		// Style 1 tints the reload icon cyan while the queries run.
		Tap_Icon_Color(toolbarImgGroup[4], 1);
		StatusCount = 0;
		DisconnectPJ_IP = "";
		try {
			for (DeviceInfo items : deviceDataList) {
				// Keeps the connected device's IP so that message 2 can clear the current device
				// if the query leaves that entry below status 2.
				if (items.getStatus() == 2) {
					DisconnectPJ_IP = items.getIp();
				}
				// Each task gets the list size, so the task whose completion brings StatusCount to
				// that size sends message 2. Example: with three devices, the third onPostExecute
				// raises StatusCount to 3, and 3 - 3 = 0 triggers it. Test entries count too,
				// because their tasks still complete.
				new PJStatusAsync(items, deviceDataList.size()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception e) {
			Log.e("", "Exception = " + e.getMessage());
			StatusCount = 0;
			DisconnectPJ_IP = "";
		}
	}

	/**
	 * Asks Status_Handler, from a worker thread, to refresh the list.
	 */
	public void ReloadProjector3() {
		new Thread() {
			@Override
			public void run() {
				// An empty message 0 carries no device, so the handler only refreshes the adapter
				// and schedules nothing.
				Status_Handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Copies mProjectorPWD into the current device's network password when type is 0, and into its
	 * control password otherwise, but only if it is non-null and differs. A change is written to
	 * the database under the current device's IP and replaces the entry at pos. It also marks the
	 * device connected and selected and reschedules its query in mode 1. Returns false with no
	 * current device or on any exception; otherwise true, even when nothing changed.
	 */
	private boolean savePassword(int type) {
		DeviceInfo pjInfo = this.mPjApplication.getCurConnectDevice();
		if (pjInfo == null) {
			return false;
		}
		try {
			boolean needSave = false;
			if (type == 0) {
				// equals(null) returns false, so a null mProjectorPWD still reaches the null
				// check, which skips the save.
				if (!pjInfo.getNetworkPassword().equals(mProjectorPWD) && mProjectorPWD != null) {
					needSave = true;
					pjInfo.setNetworkPassword(mProjectorPWD);
				}
			} else {
				if (!pjInfo.getPJControlPassword().equals(mProjectorPWD) && mProjectorPWD != null) {
					needSave = true;
					pjInfo.setPJControlPassword(mProjectorPWD);
				}
			}
			if (needSave) {
				tableDBMgr.updateDevice(this.mPjApplication.getCurConnectDevice().getIp(), pjInfo);
				// Replaces by index, so pos must still be the row of the current device.
				this.mPjApplication.getDeviceList().remove(pos);
				this.mPjApplication.getDeviceList().add(pos, pjInfo);
				this.mPjApplication.setCurConnectDevice(pjInfo);
				this.mPjApplication.refreshDeviceList(pjInfo.getIp(), 2);
				changeSelectStatus(pos);
				updataView();
				ProjectorStatusQuery.setServiceTimer(getContext(), pjInfo, 1);
			}
		} catch (Exception e) {
			Log.e("", "Ex :" + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * The three items map to which 0, 1 and 2 in DailogOnClickListener: delete, unselect and sort.
	 * The cancel button reports a negative which, and none of those branches handle it.
	 */
	private void creatSelectDailog2() {
		DailogOnClickListener listener = new DailogOnClickListener();
		String[] select = new String[3];
		select[0] = getResources().getString(R.string.delete);
		select[1] = getResources().getString(R.string.unselect);
		select[2] = getResources().getString(R.string.docSort);
		new AlertDialog.Builder(mainActivity).setOnCancelListener(dialog -> {
		}).setItems(select, listener).setNegativeButton(getResources().getString(R.string.cancel), listener).show();
	}

	/**
	 * Shows a yes/no message through AlertDialogManager. The title is set only when it is
	 * non-empty, and a touch outside the dialog does not dismiss it.
	 */
	private void createTwoChoiceDialog(String title, String message, DialogInterface.OnClickListener positiveListener,
									   DialogInterface.OnClickListener negativeListener) {
		AlertDialogManager.MessageDialogArgs args = new AlertDialogManager.MessageDialogArgs();
		if (!StringUtility.isEmpty(title)) {
			args.setTitle(title);
		}
		args.setMessage(message);
		args.setCanceledOnTouchOutside(false);
		args.setPositiveListener(positiveListener);
		args.setPositiveText(R.string.yes);
		args.setNegativeListener(negativeListener);
		args.setNegativeText(getResources().getString(R.string.no));
		AlertDialogManager.showTwoButtonMessageDialog(getContext(), args);
	}

	/**
	 * Opens the content picker for the configured display category: 0 documents, 1 images, 2 a web
	 * view in projection mode, 3 the system camera with request code 1. Any other value does
	 * nothing.
	 */
	private void startViewing() {
		int category = config.getDisplayCategory();
		switch (category) {
			case 3: {
				CaptureFullSizedImageManager imageManager = new CaptureFullSizedImageManager(Constants.CAMERA_TMP_PATH);
				imageManager.startSystemCamera((Activity) Objects.requireNonNull(getContext()), 1);
				Utility.setCamaraStart(true);
			}
			break;
			case 2: {
				Intent intent = new Intent(getContext(), ContentsWebViewActivity.class);
				intent.putExtra("PROJECTION", true);
				Objects.requireNonNull(getContext()).startActivity(intent);
			}
			break;
			case 1: {
				mPjApplication.setShowGallery(true);
				Intent intent = new Intent(getContext(), ContentsImageSelectActivity.class);
				Objects.requireNonNull(getContext()).startActivity(intent);
			}
			break;
			case 0: {
				mPjApplication.setProjectDoc(true);
				Intent intent = new Intent(getContext(), ContentsDocSelectActivity.class);
				Objects.requireNonNull(getContext()).startActivity(intent);
			}
			break;
		}
	}

	private void startRefresh() {
		startProgressDialog(mainActivity);
		mainActivity.setRefresh(true);
		mainActivity.startRefresh();
	}

	/**
	 * Returns the container's context stored in onCreateView, so it is null before the view
	 * exists.
	 */
	@Override
	public Context getContext() {
		return this.mContext;
	}

	/**
	 * Like checkTestMode, but in test mode it keeps status 2 on the test entry and never touches
	 * the current device; outside test mode the entry goes to 0.
	 */
	public void updataTestDeviceDataList() {
		for (DeviceInfo device : deviceDataList) {
			String ip = device.getIp();
			if (ip.equals("---.---.---.---")) {
				if (!mPjApplication.getConfiguration().isTestMode()) {
					device.setStatus(0);
				} else {
					if (device.getStatus() != 2) {
						device.setStatus(1);
					}
				}
			}
		}
	}

	/**
	 * Opens the settings screen for row pos. The index is stored in the application first, and the
	 * activity starts the screen with request code 3, so the result arrives at the activity.
	 */
	@Override
	public void onEnterDevice(int pos) {
		Intent intent = new Intent(getContext(), DevicesPJSettingActivity.class);
		intent.putExtra("start_activity", 0);
		intent.putExtra("action from", "DEVICE_LIST");
		mPjApplication.setCurSettingDevice(pos);
		mainActivity.startActivityForResult(intent, 3);
	}

	/**
	 * Deletes from the database first and edits the in-memory list only if that succeeds. Only the
	 * first entry with this IP is removed, and the saved selection and pos are shifted so they
	 * keep pointing at the same devices. Example: selection 3 with a deletion at index 1 gives
	 * selection 2; deleting the selected row itself sets it to -1.
	 */
	private void deleteDevice(String ip) {
		DeviceTableMgr deviceTableMgr = null;
		try {
			deviceTableMgr = new DeviceTableMgr(getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		int num = mPjApplication.getConfiguration().getSelectedDeviceNO();
		if ((deviceTableMgr != null) && (deviceTableMgr.deleteDevice(ip))) {
			for (int i = 0; i < mPjApplication.getDeviceList().size(); i++) {
				DeviceInfo item = mPjApplication.getDeviceList().get(i);
				if (num >= 0) {
					if ((num == i) && (item.getIp().equals(ip))) {
						mPjApplication.getConfiguration().setSelectDevice(-1);
					}
				}
				String ipStr = item.getIp();
				if (ipStr.equals(ip)) {
					// The device's status query is set to mode 2 before the entry leaves the list.
					ProjectorStatusQuery.setServiceTimer(getContext(), mPjApplication.getDeviceList().get(i), 2);
					mPjApplication.getDeviceList().remove(i);
					if (num > i) {
						mPjApplication.getConfiguration().setSelectDevice(num - 1);
					}
					if (pos > i) {
						pos--;
					}
					break;
				}
			}
		}
	}

	/**
	 * Changes only local state; callers close the network connection themselves, as mHandler
	 * message 3 does.
	 */
	public void disconnectDevices(DeviceInfo disConnectItem) {
		disConnectItem.setStatus(1);
		mPjApplication.setCurConnectDevice(null);
		mConnectionAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies each discovered device's type onto the entries with the same IP in both the
	 * application list and deviceDataList, then lets Utility.contrastDeviceStatus reconcile the
	 * statuses. The current device is cleared if its entry is no longer at status 2 or the list is
	 * empty. Finally every query is rescheduled: mode 4 for status 0, mode 0 otherwise.
	 */
	public void discoveryFinish(List<DeviceInfo> discoveredDevices) {
		List<DeviceInfo> DeviceList = this.mPjApplication.getDeviceList();
		for (DeviceInfo device : DeviceList) {
			for (DeviceInfo device2 : discoveredDevices) {
				if (device.getIp().equals(device2.getIp())) {
					device.setType(device2.getType());
				}
			}
		}
		for (DeviceInfo device : deviceDataList) {
			for (DeviceInfo device2 : discoveredDevices) {
				if (device.getIp().equals(device2.getIp())) {
					device.setType(device2.getType());
				}
			}
		}
		Utility.contrastDeviceStatus(getContext(), discoveredDevices, deviceDataList);

		DeviceInfo resultInfo = mPjApplication.getCurConnectDevice();
		if (resultInfo != null) {
			if (DeviceList.size() > 0) {
				for (DeviceInfo info : DeviceList) {
					for (DeviceInfo device2 : discoveredDevices) {
						if (info.getIp().equals(device2.getIp())) {
							info.setType(device2.getType());
						}
					}
					if (info.getIp().equals(resultInfo.getIp())) {
						if (info.getStatus() != 2) {
							mPjApplication.setCurConnectDevice(null);
						}
					}
				}
			} else {
				mPjApplication.setCurConnectDevice(null);
			}
		}
		stopProgressDialog(mainActivity);
		for (int i = 0; i < mPjApplication.getDeviceList().size(); i++) {
			DeviceInfo item = mPjApplication.getDeviceList().get(i);
			if (item.getStatus() == 0) {
				ProjectorStatusQuery.setServiceTimer(getContext(), mPjApplication.getDeviceList().get(i), 4);
			} else {
				ProjectorStatusQuery.setServiceTimer(getContext(), mPjApplication.getDeviceList().get(i), 0);
			}
		}
		if (mConnectionAdapter != null) {
			mConnectionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A failed connection ends the progress dialog and goes through mHandler message 1, which
	 * shows the connect error.
	 */
	public void projectorConnectionFailed(String errorMSG) {
		stopProgressDialog(mainActivity);
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Turns manager notices into list changes and mHandler messages; only CONNECTION_CLOSED keeps
	 * the progress dialog open. Success sets row pos to 2, and too many connections or a close set
	 * it to 1. A timeout sets it to 0 and reschedules its query in mode 4. All of these use pos,
	 * so pos must still name the row being connected.
	 */
	public void projectorNotice(String noticeMSG, ProjectorNoticeCode noticeCode) {
		if (noticeCode != ProjectorNoticeCode.CONNECTION_CLOSED) {
			stopProgressDialog(mainActivity);
		}
		if (noticeCode == ProjectorNoticeCode.CONNECTION_SUCCEED) {
			mPjApplication.sendUserName();
			deviceDataList.get(pos).setStatus(2);
			changeSelectStatus(pos);
			mHandler.sendEmptyMessage(0);
			mPjApplication.setCurConnectDevice(deviceDataList.get(pos));
			changeStatus(2);
			Runtime.getRuntime().gc();
		} else if (noticeCode == ProjectorNoticeCode.CONNECTION_EXCEED_MAX_LIMITS) {
			deviceDataList.get(pos).setStatus(1);
			mHandler.sendEmptyMessage(2);
			changeStatus(1);
			mPjApplication.setCurConnectDevice(null);
		} else if (noticeCode == ProjectorNoticeCode.CONNECTION_CLOSED) {
			deviceDataList.get(pos).setStatus(1);
			mHandler.sendEmptyMessage(0);
			changeStatus(1);
		} else if (noticeCode == ProjectorNoticeCode.CONNECTION_TIMEOUT) {
			if (deviceDataList == null) {
				return;
			}
			deviceDataList.get(pos).setStatus(0);
			mPjApplication.setCurConnectDevice(null);
			changeStatus(0);
			ProjectorStatusQuery.setServiceTimer(getContext(), deviceDataList.get(pos), 4);
			mHandler.sendEmptyMessage(3);
		}
		//for control lock auth
		else if (noticeCode == ProjectorNoticeCode.SET_NWPASSWORD_INVALID) {
			// Password results count once per auth request: isMetuxLockedAuth is cleared after
			// message 4 (accepted) or 5 (rejected) is sent.
			if (isMetuxLockedAuth) {
				mHandler.sendEmptyMessage(5);
				isMetuxLockedAuth = false;
			}
		} else if (noticeCode == ProjectorNoticeCode.SET_NWPASSWORD_OK) {
			if (isMetuxLockedAuth) {
				mHandler.sendEmptyMessage(4);
				isMetuxLockedAuth = false;
			}
		} else if (noticeCode == ProjectorNoticeCode.MODERATOR_MODE_RUNNING) {
			mHandler.sendEmptyMessage(7);
		} else if (noticeCode == ProjectorNoticeCode.MODERATOR_MODE_EXIT) {
			mHandler.sendEmptyMessage(8);
		} else if (noticeCode == ProjectorNoticeCode.PROJECTION_AUTHORITY) {
			mHandler.sendEmptyMessage(9);
		} else if (noticeCode == ProjectorNoticeCode.PROJECTION_AUTHORITY_EXIT) {
			// Message 10 has no case in mHandler, so it only closes progress, cancels the timeout
			// and refreshes the list.
			mHandler.sendEmptyMessage(10);
		}
	}

	/**
	 * Handles the capture request's outcome: 0 opens the viewer for the display category, 1 and 2
	 * show an error, and other values only close the progress dialog.
	 */
	public void startCaptureResult(int result) {
		Log.i(TAG, "startCaptureResult");
		stopProgressDialog(mainActivity);
		if (result == 0) {
			startViewing();
		} else if (result == 1) {
			String statusStr = getResources().getString(R.string.presenter_failed);
			createAlertDialog(getContext(), "", statusStr, null);
		} else if (result == 2) {
			String statusStr = getResources().getString(R.string.no_connected_device);
			createAlertDialog(getContext(), "", statusStr, null);
		}
	}

	/**
	 * Arms a single 10-second timer (1000 * 10 ms) that posts mHandler message 3, cancelling any
	 * earlier one first. mHandler cancels it when any message arrives, so only a connection that
	 * reports nothing for 10 seconds is torn down. Each call creates a new daemon Timer thread.
	 */
	private void Connection_Timeout() {
		if (Connection_Timeout_task != null) {
			Connection_Timeout_task.cancel();
			Connection_Timeout_task = null;
		}
		Connection_Timeout_task = new TimerTask() {
			@Override
			public void run() {
				mainActivity.runOnUiThread(() -> mHandler.sendEmptyMessage(3));
			}
		};
		Timer timer = new Timer(true);
		timer.schedule(Connection_Timeout_task, 1000 * 10);
	}

	/**
	 * Tints a toolbar icon on the UI thread: 0 dark gray, 1 cyan, 2 white; other values leave it
	 * unchanged. A null view is logged and ignored.
	 */
	public void Tap_Icon_Color(final ImageView view, final int style) {
		if (view == null) {
			PJApplication.AppLog(50, "Tap_Icon_Color: View is Null", false);
			return;
		}
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				switch (style) {
					case 0:
						view.setImageTintList(ColorStateList.valueOf(Color.DKGRAY));
						break;
					case 1:
						view.setImageTintList(ColorStateList.valueOf(Color.CYAN));
						break;
					case 2:
						view.setImageTintList(ColorStateList.valueOf(Color.WHITE));
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Direction of the next sort. It is shared by all three keys and flipped after every sort, so
	 * sorting twice in a row reverses the order. It starts true.
	 */
	private boolean SortFlag = true;
	/**
	 * Deletes the long-pressed row. If it is the current device, the connection is closed and the
	 * current device cleared before deleteDevice updates the database and the list.
	 */
	final private Runnable deleteRun = new Runnable() {
		@Override
		public void run() {
			if (deviceDataList != null) {
				if (deviceDataList.size() >= longClickItem) {
					DeviceInfo info = deviceDataList.get(longClickItem);
					String ip = info.getIp();
					if (mPjApplication.getCurConnectDevice() != null) {
						if (mPjApplication.getCurConnectDevice().getIp().equals(ip)) {
							presentationManager.disconnectProjector();
							mPjApplication.setCurConnectDevice(null);
						}
					}
					deleteDevice(ip);
					if (mConnectionAdapter != null) {
						mConnectionAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Orders devices by name (0), address (1) or status (2); SortFlag gives the direction at the
	 * moment compare runs.
	 */
	public class ListComparator implements Comparator<DeviceInfo> {
		private int Sort_Index;

		private ListComparator(int sortindex) {
			this.Sort_Index = sortindex;
		}

		long ipToNum(String strIP) {
			String[] ipSegs = strIP.split("\\.");
			long num = multiplicationFromStr(ipSegs[0], 1000000000L)
					+ multiplicationFromStr(ipSegs[1], 1000000L)
					+ multiplicationFromStr(ipSegs[2], 1000L)
					+ multiplicationFromStr(ipSegs[3], 1L);
			return num;
		}

		long multiplicationFromStr(String str, long i) {
			return Long.parseLong(str) * i;
		}

		@Override
		public int compare(DeviceInfo arg0, DeviceInfo arg1) {
			switch (Sort_Index) {
				case 0:
					if (SortFlag) {
						return arg0.getName().compareToIgnoreCase(arg1.getName());
					} else {
						return arg1.getName().compareToIgnoreCase(arg0.getName());
					}
				case 1:
					if (arg0.getIp().equals("---.---.---.---")) {
						if (SortFlag) {
							return "0.0.0.0".compareTo(String.valueOf(ipToNum(arg1.getIp())));
						} else {
							return String.valueOf(ipToNum(arg1.getIp())).compareTo("0.0.0.0");
						}
					} else if (arg1.getIp().equals("---.---.---.---")) {
						if (SortFlag) {
							return String.valueOf(ipToNum(arg0.getIp())).compareTo("0.0.0.0");
						} else {
							return "0.0.0.0".compareTo(String.valueOf(ipToNum(arg0.getIp())));
						}
					}
					// With two real addresses, the packed numbers are compared, ascending while
					// SortFlag is true.
					if (SortFlag) {
						return Long.compare(ipToNum(arg0.getIp()), ipToNum(arg1.getIp()));
					} else {
						return Long.compare(ipToNum(arg1.getIp()), ipToNum(arg0.getIp()));
					}
				case 2:
					// Status digits are compared as strings, which orders single digits like
					// numbers; with SortFlag true, higher statuses come first.
					if (SortFlag) {
						return String.valueOf(arg1.getStatus()).compareTo(String.valueOf(arg0.getStatus()));
					} else {
						return String.valueOf(arg0.getStatus()).compareTo(String.valueOf(arg1.getStatus()));
					}
			}
			return 0;
		}
	}

	/**
	 * Unselects the long-pressed row and clears the saved selection if the row was selected, and
	 * drops a non-zero status to 1. If the row is the current device, its connection is closed
	 * (real devices only) and the current device cleared.
	 */
	final private Runnable selectRun = new Runnable() {
		@Override
		public void run() {
			if (deviceDataList != null) {
				if (deviceDataList.size() >= longClickItem) {
					DeviceInfo info = deviceDataList.get(longClickItem);
					if (info.isSelected()) {
						info.setSelected(false);
						mPjApplication.getConfiguration().setSelectDevice(-1);
					}
					if (info.getStatus() != 0) {
						info.setStatus(1);
					}

					String ip = info.getIp();
					if (!ip.equals("---.---.---.---")) {
						if (mPjApplication.getCurConnectDevice() != null) {
							if (mPjApplication.getCurConnectDevice().getIp().equals(ip))
								presentationManager.disconnectProjector();
						}
					}
					if (mPjApplication.getCurConnectDevice() != null) {
						if (mPjApplication.getCurConnectDevice().getIp().equals(ip))
							mPjApplication.setCurConnectDevice(null);
					}
					if (mConnectionAdapter != null) {
						mConnectionAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Shows the sort menu with a custom grey title, or does nothing when the list is empty. Item
	 * indexes 0 to 2 match the comparator keys.
	 */
	final private Runnable sortRun = () -> {
		if (deviceDataList == null || deviceDataList.size() <= 0) {
			return;
		}
		SortDailogOnClickListener listener = new SortDailogOnClickListener();
		String[] select = new String[3];
		select[0] = getResources().getString(R.string.projector_name_item);
		select[1] = getResources().getString(R.string.sort_ipadress);
		select[2] = getResources().getString(R.string.sort_status);
		TextView titleTV = new TextView(getContext());
		titleTV.setText(getResources().getString(R.string.docSort));
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		titleTV.setTextColor(Color.WHITE);
		titleTV.setBackgroundColor(Color.GRAY);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleTV.setLayoutParams(param);
		titleTV.setPadding(20, 12, 0, 12);
		final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setCustomTitle(titleTV);
		builder.setItems(select, listener);
		builder.setNegativeButton(getResources().getString(R.string.cancel), listener);
		builder.show();
	};

	/**
	 * removeCallbacks before post leaves at most one copy of each action queued on mHandler.
	 */
	private class DailogOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				mHandler.removeCallbacks(deleteRun);
				mHandler.post(deleteRun);
			} else if (which == 1) {
				mHandler.removeCallbacks(selectRun);
				mHandler.post(selectRun);
			} else if (which == 2) {
				mHandler.removeCallbacks(sortRun);
				mHandler.post(sortRun);
			}
		}
	}

	/**
	 * Before sorting, keeps the objects at pos and at the saved selection, then finds their new
	 * indexes with indexOf so both still point at the same devices. The database is then rewritten
	 * in the new order. Cancel reports a negative which and returns without changes.
	 */
	private class SortDailogOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			DeviceInfo posItem = (pos >= 0 && pos < deviceDataList.size()) ? deviceDataList.get(pos) : null;
			int num = config.getSelectedDeviceNO();
			DeviceInfo selItem = (num >= 0 && num < deviceDataList.size()) ? deviceDataList.get(num) : null;
			if (which == 0) {
				deviceDataList.sort(new ListComparator(0));
				SortFlag = !SortFlag;
			} else if (which == 1) {
				deviceDataList.sort(new ListComparator(1));
				SortFlag = !SortFlag;
			} else if (which == 2) {
				deviceDataList.sort(new ListComparator(2));
				SortFlag = !SortFlag;
			} else {
				return;
			}
			if (posItem != null) {
				pos = deviceDataList.indexOf(posItem);
			}
			if (selItem != null) {
				config.setSelectDevice(deviceDataList.indexOf(selItem));
			}
			mConnectionAdapter.notifyDataSetChanged();
			if (tableDBMgr != null) {
				tableDBMgr.deleteAllDevice();
				for (DeviceInfo device : deviceDataList) {
					tableDBMgr.save(device);
				}
			}
		}
	}

	/**
	 * Rows at status 0 ignore taps. Otherwise the old row goes to oldPos and the new one is saved
	 * as the selection before SwitchConnectProjector acts on it.
	 */
	private class SelectDeviceListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (deviceDataList == null) {
				return;
			}
			if (deviceDataList.get(position).getStatus() != 0) {
				oldPos = pos;
				pos = position;
				config.setSelectDevice(pos);
				SwitchConnectProjector();
			}
		}
	}

	/**
	 * Returning true consumes the long press, so no item click follows it.
	 */
	private class DeleteDeviceListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			longClickItem = position;
			creatSelectDailog2();
			return true;
		}
	}

	/**
	 * Handles the answer to the change-projector dialog. Yes disconnects every entry at status 2.
	 * It then either connects to ip, using row pos's password and panel under the 10-second
	 * timeout, or, for the test entry, marks it current and connected locally. No restores pos and
	 * the saved selection to oldPos.
	 */
	private class CustomDialogListener implements DialogInterface.OnClickListener {
		private final boolean isOK;
		private final String ip;
		private final boolean isTestDevice;

		private CustomDialogListener(boolean isOK, String ip, boolean isTestDevice) {
			this.isOK = isOK;
			this.ip = ip;
			this.isTestDevice = isTestDevice;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (isOK) {
				for (DeviceInfo item : deviceDataList) {
					if (item.getStatus() == 2) {
						mPjApplication.setCurConnectDevice(null);
						if (PresentationManager.getModerator_Flag()) {
							PresentationManager.setModerator_Flag(false);
						}
						presentationManager.disconnectProjector();
						item.setStatus(1);
					}
				}
				DisconnectPJ_IP = ip;
				if (!isTestDevice) {
					presentationManager.disconnectProjector();
					startProgressDialog(mainActivity);
					Connection_Timeout();
					presentationManager.connectProjector(this.ip, deviceDataList.get(pos).getNetworkPassword(), deviceDataList.get(pos).getPanel());
				} else {
					mPjApplication.setCurConnectDevice(deviceDataList.get(pos));
					changeStatus(2);
					changeSelectStatus(pos);
				}
				mConnectionAdapter.notifyDataSetChanged();
			} else {
				config.setSelectDevice(oldPos);
				pos = oldPos;
			}
		}
	}

	{
		// Both handlers are built in an instance initializer, so they exist before any lifecycle
		// method runs; a Handler created without a looper uses the constructing thread's looper.
		// mHandler closes progress and cancels the connection timeout for every message, then acts
		// on the code. The codes are 1 connect error, 2 too many connections, 3 timeout, 4
		// password accepted, 5 password rejected, 6 row pos unreachable, and 7 to 9 moderator and
		// authority toasts.
		mHandler = new Handler(message -> {
			stopProgressDialog(mainActivity);
			if (Connection_Timeout_task != null) {
				Connection_Timeout_task.cancel();
				Connection_Timeout_task = null;
			}
			switch (message.what) {
				case 1:
					String strError = mPjApplication.getResources().getString(R.string.connect_error);
					createAlertDialog(getContext(), "", strError, null);
					break;
				case 2:
					if (PresentationManager.getModerator_Flag()) {
						PresentationManager.setModerator_Flag(false);
					}
					String strMax = mPjApplication.getResources().getString(R.string.connect_exceed_max_limit);
					createAlertDialog(getContext(), "", strMax, null);
					break;
				// Message 3 closes the connection in every case. When a device was current, it is
				// also set to status 1 and cleared. The auth dialog is closed and moderator mode
				// ended.
				case 3:
					if (mPjApplication != null) {
						if (mPjApplication.getCurConnectDevice() != null) {
							presentationManager.disconnectProjector();
							disconnectDevices(mPjApplication.getCurConnectDevice());
						} else {
							presentationManager.disconnectProjector();
						}
					} else {
						presentationManager.disconnectProjector();
					}
					closeAuthDialog(getContext());
					String strTimeoutError = mPjApplication.getResources().getString(R.string.no_connected_device);
					createAlertDialog(getContext(), "", strTimeoutError, null);
					if (Connection_Timeout_task != null) {
						Connection_Timeout_task.cancel();
						Connection_Timeout_task = null;
					}
					if (PresentationManager.getModerator_Flag()) {
						PresentationManager.setModerator_Flag(false);
					}
					break;
				case 4: {
					// The view is opened only if the accepted password was saved without error.
					if (savePassword(mShowView))
						startViewActivity(mainActivity, mPjApplication, getContext(), mProjectorPWD, mShowView);
					break;
				}
				case 5: {
					createAuthDialog(mainActivity, mPjApplication, getContext(), mShowView, presentationManager);
					break;
				}
				case 6:
					String strInit = mPjApplication.getResources().getString(R.string.no_connected_device);
					createAlertDialog(getContext(), "", strInit, null);
					deviceDataList.get(pos).setStatus(0);
					mPjApplication.setCurConnectDevice(null);
					changeStatus(0);
					ProjectorStatusQuery.setServiceTimer(getContext(), mPjApplication.getDeviceList().get(pos), 4);
					break;
				case 7:
					String strbizrunning = getResources().getString(R.string.moderator_running);
					PJApplication.CustomToastShow(getActivity(), strbizrunning, false);
					break;
				case 8:
					String strbizexit = getResources().getString(R.string.moderator_exit);
					PJApplication.CustomToastShow(getActivity(), strbizexit, false);
					break;
				case 9:
					String strAuthority = getResources().getString(R.string.projection_authority);
					PJApplication.CustomToastShow(getActivity(), strAuthority, false);
					break;
				default:
					break;
			}
			if (mConnectionAdapter != null) {
				mConnectionAdapter.notifyDataSetChanged();
			}
			return true;
		});

		// Reload messages: 0 refreshes the list and, when obj holds a device, schedules its query
		// in mode 0; 1 only refreshes. 2 ends a reload by unlocking and re-tinting the button, and
		// clears the current device if the entry named by DisconnectPJ_IP is no longer at status
		// 2.
		Status_Handler = new Handler(message -> {
			switch (message.what) {
				case 0:
					if (mConnectionAdapter != null) {
						mConnectionAdapter.notifyDataSetChanged();
					}
					if (message.obj != null) {
						ProjectorStatusQuery.setServiceTimer(getContext(), (DeviceInfo) message.obj, 0);
					}
					break;
				case 1:
					if (mConnectionAdapter != null) {
						mConnectionAdapter.notifyDataSetChanged();
					}
					break;
				case 2: {
					if (reload_btnView == null) {
						reload_btnView = mainActivity.findViewById(R.id.toolbar_reload);
					}
					try {
						reload_btnView.setClickable(true);
					} catch (Exception e) {
						Log.e("", "EX = " + e.getMessage());
					}
					setReloadProjector(false);
					Tap_Icon_Color(toolbarImgGroup[4], 2);
					try {
						if (!DisconnectPJ_IP.equals("")) {
							if (deviceDataList != null) {
								if (deviceDataList.size() > 0) {
									for (DeviceInfo items : deviceDataList) {
										if (items.getIp().equals(DisconnectPJ_IP)) {
											if (items.getStatus() != 2) {
												mPjApplication.setCurConnectDevice(null);
											}
										}
									}
								}
							}
						}
					} catch (Exception e) {
						Log.e("", "Exception: " + e.getMessage());
					}
					break;
				}
			}
			return false;
		});
	}


	/**
	 * Runs one status check per device; ReloadProjector2 starts one task per list entry on the
	 * thread pool, so tasks finish in any order. Being static, it reaches the fragment only
	 * through static fields such as Status_Handler and StatusCount.
	 */
	public static class PJStatusAsync extends AsyncTask<Object, Integer, Boolean> {
		private final DeviceInfo item;
		private final int Count;

		PJStatusAsync(DeviceInfo item, int count) {
			this.item = item;
			this.Count = count;
		}

		@Override
		protected Boolean doInBackground(Object... obj) {
			Boolean bool = false;
			if (this.item.getIp().equals("---.---.---.---")) {
				return bool;
			}
			int rtDreamGood = 0;
			if (ProjectorProtocol.getProjectorOEMValue(this.item.getIp())) {
				rtDreamGood = ProjectorProtocol.getProjectorEN2Judge2(this.item.getIp());
				if (rtDreamGood != 0) {
					this.item.setStatus(0);
				} else {
					this.item.setPanel(ProjectorProtocol.getProjectorResolution(this.item.getIp()).ordinal());
					if (this.item.getStatus() != 2) {
						this.item.setStatus(1);
						bool = true;
					}
				}
			} else {
				this.item.setStatus(0);
			}
			return bool;
		}

		/**
		 * onPostExecute runs on the UI thread, so increments of StatusCount from parallel tasks do
		 * not overlap.
		 */
		protected void onPostExecute(Boolean is_ok) {
			if (is_ok) {
				// Status_Handler message 0 passes the device it carries to setServiceTimer.
				Status_Handler.obtainMessage(0, item).sendToTarget();
			} else {
				Status_Handler.sendEmptyMessage(1);
			}
			StatusCount++;
			if (Count - StatusCount <= 0) {
				Status_Handler.sendEmptyMessage(2);
			}
		}
	}
}
