/*
 * Shows a projector's status rows, such as power, input, lamp or light-source hours, errors and
 * network settings, and keeps them current by querying the projector through PJRemoteControl. Each
 * query is the single BackGroundDataThread instance posted to a shared background looper: it may
 * check the password first, then walks fourteen query steps, and after each step posts a copied
 * snapshot of the rows to mHandler on the main thread, which swaps it into the adapter. Queries
 * start from onCreate, onNewIntent, the refresh button, a returning error screen, a service
 * broadcast for the same IP and the password dialog, and each start first removes any queued run.
 * The volatile flags mFinish and isMetuxLocked let the main thread ask a running query to stop
 * between steps. Models flagged 2 or 3 get thirteen rows including the name row instead of
 * fifteen, and every row index used for them is shifted by the skipped steps 3 and 9.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.StatusItem;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.ui.adapter.ProjectorStatusAdapter;
import jp.co.branevan.pjqconnection.ui.widget.MyProgressDialog;
import jp.co.branevan.pjqconnection.ui.widget.ProjectorPasswordAuth;
import jp.co.branevan.pjqconnection.util.ProjectorStatusQuery;
import jp.co.branevan.projectorcommand.PJRemoteControl;
import jp.co.branevan.projectorcommand.PJRemoteControlConstants;

/**
 * Implements OnClickListener itself for the back, refresh and email buttons, while list rows are
 * handled by SelectDeviceListener.
 */
public class ProjectorStatusActivity extends LiveViewerCustomActivity implements View.OnClickListener {

	/**
	 * Log
	 */
	private static String TAG = ProjectorStatusActivity.class.getSimpleName();

	/* Error status type */
	private final int STATUS_LOST_CONNECT = 0; /* Lost connection */
	/**
	 * These are the msg.what codes that getStatusList sends to mHandler. Message.obtain leaves
	 * what at 0, so a message whose what is never set is handled as STATUS_LOST_CONNECT.
	 */
	private final int STATUS_CONNECT = 1; /* Connect successfully */
	private final int STATUS_AUTH_ERROR = 2; /* Password error */
	private final int ERROR_STATUS_CONNECT = 3; /* Projector status error */
	private final int ERROR_STATUS_LOST_CONNECT = 4; /* Projector status error */

	/* Asynchronous control */
	private BackGroundDataThread mDataThread = new BackGroundDataThread();
	/* Device table operation */
	private DeviceTableMgr mTableDbMgr;
	/* Setting information adapter */
	private ProjectorStatusAdapter statusControlAdapter = null;
	/* List of all ststuses of projector */
	private List<StatusItem> statusList = null;
	/* Progress of dialog */
	private MyProgressDialog progressDialog = null;
	/* Remote control of current projector */
	private PJRemoteControl mStatusControl;
	/* Whether it is being held mutex */
	private volatile boolean isMetuxLocked = false;
	/* Send email IP address */
	private String mEmailIPAddress = null;
	/* Projector name */
	private String mProjectorName = null;
	/* Projector ip address */
	private String mProjectorIP = null;
	/* Projector Password */
	private String mProjectorPWD = null;
	/* Projector Password Old */
	private String mProjectorPWD_Old = null;
	/* Intent is from notification? */
	private boolean mNotifyFlg = true;
	/* Intent */
	private Intent mIntent;
	/* Handle asynchronous tasks */
	private Handler mAsyncHand = null;
	/* Dialog pop up when the password is wrong */
	private AlertDialog mAuthDialog = null;
	/* Notification Manager */
	private NotificationManager mNotificationManager = null;

	/* Receiver for service notifications */
	private ServiceNotificationReceiver mBroadcastReceiver;
	/* Whether the last status query succeeded */
	private boolean connectionFlag = true;
	/* Whether the running status query should stop */
	private volatile boolean mFinish = false;

	/**
	 * Model flag from the launching intent. It is passed on to the error screen and used by
	 * updateErrorStatus and callEmailApp, while the row layout uses the flag of the stored device
	 * with the same IP.
	 */
	private int mModelFlg = 0;

	/**
	 * Views
	 */
	private ImageButton backBtn;
	private ImageButton refreshBtn;
	private ImageButton emailBtn;
	private TextView title;
	/**
	 * Looked up in initialization rather than bindViews.
	 */
	private ListView statusListView;

	/**
	 * invoked when activity first created
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * Hide the status bar if requested
		 */
		super.onCreate(savedInstanceState);
		// Runs before the layout is inflated and reads the full_screen extra from the launching
		// intent.
		initWindow();
		overridePendingTransition(R.anim.slide_up, R.anim.stay);
		/* Load layout file */
		setContentView(R.layout.pj_status);
		/* Get intent */
		Intent intent = getIntent();
		/* Get connect info */
		mProjectorName = intent.getStringExtra("Device Name");
		mProjectorIP = intent.getStringExtra("IP Address");
		mProjectorPWD = intent.getStringExtra("PJControl Password");
		// Defaults to false here but to true in onNewIntent. A fresh launch without the extra
		// therefore skips the stored-password lookup and, through initialization, the password
		// check.
		mNotifyFlg = intent.getBooleanExtra("Service Notification", false);
		mModelFlg= intent.getIntExtra("Model Flg", 0);
		mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		/* Cancel notification */
		if (mNotifyFlg) {
			// When the screen is opened from a notification, the password comes from the stored
			// device with the same IP rather than from the intent. With several matches the last
			// one wins, and with none the intent value stays.
			ArrayList<DeviceInfo> deviceList = mPjApplication.getDeviceList();
			int size = deviceList.size();
			for ( int index = 0 ; index < size ; index++ ){
				if(mProjectorIP.equals(deviceList.get(index).getIp())){
					mProjectorPWD = deviceList.get(index).getPJControlPassword();
				}
			}
			if (mNotificationManager != null) {
				cancelNotification();
			}
		}
		
		// Snapshot of the password when the screen opens. mHandler compares against it on
		// STATUS_CONNECT to decide whether a password typed into the dialog must be saved.
		mProjectorPWD_Old = mProjectorPWD;

		// Setup a receiver to receive the notification
		mBroadcastReceiver = new ServiceNotificationReceiver();
		// Registered here and unregistered only in onDestroy, so broadcasts are still handled
		// while the activity is paused or stopped.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_SERVICE_NOTIFICATION);
		registerReceiver(mBroadcastReceiver, filter);
		/* Control initiation */
		bindViews();
		// Must follow bindViews, because it attaches click listeners to the buttons that bindViews
		// looks up.
		initialization();
	}

	/**
	 * Reuses this activity for a newly delivered projector. It re-reads the connection extras,
	 * stops any running query, rebuilds the rows for the new device's model and posts a fresh run
	 * with a password check.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any open password prompt belongs to the previous request, so it is dismissed first.
		closeAuthDialog();
		/* Reset intent */
		setIntent(intent);
		/* Get new intent */
		mIntent = getIntent();
		/* Get new connect info */
		mProjectorName = mIntent.getStringExtra("Device Name");
		mProjectorIP = mIntent.getStringExtra("IP Address");
		mProjectorPWD = mIntent.getStringExtra("PJControl Password");
		mNotifyFlg = intent.getBooleanExtra("Service Notification", true);
		mModelFlg= intent.getIntExtra("Model Flg", 0);
		/* Cancel notification */
		if (mNotifyFlg) {
			ArrayList<DeviceInfo> deviceList = mPjApplication.getDeviceList();
			int size = deviceList.size();
			for ( int index = 0 ; index < size ; index++ ){
				if(mProjectorIP.equals(deviceList.get(index).getIp())){
					mProjectorPWD = deviceList.get(index).getPJControlPassword();
				}
			}
			cancelNotification();
		}

		mProjectorPWD_Old = mProjectorPWD;
		/* Stop a run for the previous projector */
		if (isMetuxLocked) {
			// Only a running query is told to stop. The next run clears the flag at its start
			// anyway.
			mFinish = true;
		}
		/* Rebuild the rows for the model of the new projector */
		initStatusRows();
		// initStatusRows replaced statusList and handed it to the adapter, so the list view must
		// be told its data changed.
		statusControlAdapter.notifyDataSetChanged();
		// The runnable gets its own copy of the new rows. Without this it would keep writing rows
		// laid out for the previous model.
		mDataThread.setErrorList(copyStatusList(statusList));
		/* Create PJRemoteControl */
		mStatusControl = new PJRemoteControl(mProjectorIP, mProjectorPWD);
		/* Set the value to the background thread. */
		mDataThread.setStatusControl(mStatusControl);
		mDataThread.setErrorFlg(true);
		mDataThread.setAuthFlg(true);
		/* Execute the background thread */
		mAsyncHand.removeCallbacks(mDataThread);
		// removeCallbacks drops only a run that is queued but not yet started. A run in progress
		// was asked to stop through mFinish, and because a looper handles one message at a time,
		// the new run starts only after it returns.
		mAsyncHand.post(mDataThread);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Leaving the screen stops a running query between steps and hides the spinner. It does not
	 * remove a queued run, which will still execute later.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isMetuxLocked) {
			mFinish = true;
		}
		closeProgressDialog();
	}

	@Override
	protected void onDestroy() {
		// Set before the callbacks are removed so that a run in progress stops at its next step.
		mFinish = true;
		mAsyncHand.removeCallbacks(mDataThread);
		// Drops snapshots already posted to the main thread, so they are not applied to the views
		// while the activity is being destroyed.
		mHandler.removeCallbacksAndMessages(null);
		clearListener();
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * The click event of the screen
	 */
	@Override
	public void onClick(View view) {
		/* Press return key */
		if (view.getId() == R.id.back_status) {
			finish();
		}
		/* Press refresh key */
		else if (view.getId() == R.id.reload) {
			// Reuses the current control object, and the password check is repeated before the
			// rows are re-read.
			refreshStatusValue(mStatusControl);
		}
		/* Press send email key */
		else if (view.getId() == R.id.email) {
			callEmailApp();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 8 comes from the error screen started with request code 8. A true
		// "ErrorStatusBack" triggers a fresh query.
		if (resultCode == 8) {
			boolean pjErrFlg = data.getBooleanExtra("ErrorStatusBack", false);
			if (pjErrFlg) {
				refreshStatusValue(mStatusControl);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Look up the value of the key in the string array and update the status item
	 * 
	 * @param key
	 */
	private void getStringArray(HashMap<String, Integer> statusInfo, List<StatusItem> newStatusList, String key, String[] stringList, String strItem, int max, int index) {
		// Maps a status code from statusInfo to a label. A value in 0..max-1 indexes stringList
		// directly, power code 8 reuses the entry at index 3, and anything else shows ---. For
		// power (max 3), code 1 gives power_status_list[1], while code 8 gives
		// power_status_list[3], an entry the range check alone never reaches.
		String strInfo = null;
		// Unboxed in the comparisons below, so the key is expected to be present in statusInfo.
		Integer value = statusInfo.get(key);
		if (value >= 0 && value < max) {
			strInfo = stringList[value];
			ProjectorStatusQuery.chgStatus(newStatusList, strItem, strInfo, index);
		} else if(key.equals("power") && (value == 8)){
			strInfo = stringList[Integer.valueOf(3)];
			ProjectorStatusQuery.chgStatus(newStatusList, strItem, strInfo, index);
		} else {
			strInfo = "---";
			ProjectorStatusQuery.chgStatus(newStatusList, strItem, strInfo, index);
		}
	}

	/**
	 * Update signal source value
	 * 
	 * @param statusInfo
	 * @param strItem
	 * @param index
	 * @param input
	 */
	private void updateInputStatus(HashMap<String, Integer> statusInfo, List<StatusItem> newStatusList, int input, String strItem, int index) {
		// Input source is LAN
		if (input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_LAN.ordinal()) {
			// LAN codes 0 to 2 index lan_status_list, and other codes show ---.
			getStringArray(statusInfo, newStatusList, "LANInformation", getResources().getStringArray(R.array.lan_status_list), strItem, 3, index);
		}
		// Input source is USB
		else if (input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_USBB.ordinal()) {
			// Only USB codes 0 and 1 have a label.
			getStringArray(statusInfo, newStatusList, "USBBInformation", getResources().getStringArray(R.array.usb_status_list), strItem, 2, index);
		}
		// Input source is Video1 or Video2(Composite)
		else if (input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_VIDEO1.ordinal()
				|| input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_VIDEO2.ordinal()) {
			// SignalDetection 0 means a signal is present and its format is read. A value of 2
			// shows Sync Out, negative values show ---, and any other value, such as 1, keeps No
			// Signal. The later input branches follow the same rules.
			Integer sdTmp = statusInfo.get("SignalDetection");
			String strTmp = "No Signal";
			if (sdTmp == 0) {
				int viTmp = statusInfo.get("VideoFormatDetection");
				strTmp = ProjectorStatusQuery.getVideoFormat(viTmp);
			}// Signal detection is SyncOut
			else if (sdTmp == 2) {
				strTmp = "Sync Out";
			}
			// Signal detection is -1 or -2.
			else if (sdTmp < 0) {
				strTmp = "---";
			}
			ProjectorStatusQuery.chgStatus(newStatusList, strItem, strTmp, index);
		}
		// Input source is Component.
		else if (input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPONENT.ordinal()) {
			Integer sdTmp = statusInfo.get("SignalDetection");
			String strTmp = "No Signal";
			if (sdTmp == 0) {
				int objtmpInt = statusInfo.get("ComponentFormatDetection");
				// The fixed text Signal In is passed where the computer inputs pass a resolution
				// string.
				strTmp = ProjectorStatusQuery.getComponentFormat(objtmpInt, "Signal In");
			}// Signal detection is SyncOut
			else if (sdTmp == 2) {
				strTmp = "Sync Out";
			}
			// Signal detection etc is -1 or -2
			else if (sdTmp < 0) {
				strTmp = "---";
			}
			// Update the value
			ProjectorStatusQuery.chgStatus(newStatusList, strItem, strTmp, index);
		} else if (input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI1.ordinal()
				|| input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI2.ordinal()
				|| input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI3.ordinal()
				|| input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI4.ordinal()
				|| input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_DVID.ordinal()
				|| input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDBASET.ordinal()
				|| input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_SDI.ordinal()
				|| input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_DISPLAYPORT.ordinal()) {
			Integer sdTmp = statusInfo.get("SignalDetection");
			String strTmp = "No Signal";
			if (sdTmp == 0) {
				// Digital inputs show only the text returned by getInputResolution.
				strTmp = ProjectorStatusQuery.getInputResolution(statusInfo, newStatusList);
			} else if (sdTmp == 2) {
				strTmp = "Sync Out";
			} else if (sdTmp < 0) {
				strTmp = "---";
			}
			ProjectorStatusQuery.chgStatus(newStatusList, strItem, strTmp, index);
		} else if (input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPUTER1.ordinal()
				|| input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPUTER2.ordinal()) {
			Integer sdTmp = statusInfo.get("SignalDetection");
			String strTmp = "No Signal";
			if (sdTmp == 0) {
				int objtmpInt = statusInfo.get("ComponentFormatDetection");
				// Computer inputs combine the component format code with the resolution text,
				// which is passed in as the second argument.
				String resolution = ProjectorStatusQuery.getInputResolution(statusInfo, newStatusList);
				strTmp = ProjectorStatusQuery.getComponentFormat(objtmpInt, resolution);
			}// 2
			else if (sdTmp == 2) {
				strTmp = "Sync Out";
			}// -1, -2
			else if (sdTmp < 0) {
				strTmp = "---";
			}
			ProjectorStatusQuery.chgStatus(newStatusList, strItem, strTmp, index);
		} else {
			// Also reached when input is -1, the value getStatusList keeps until step 1 reports a
			// source, because no enum ordinal is negative.
			ProjectorStatusQuery.chgStatus(newStatusList, strItem, "---", index);
		}
	}

	/**
	 * Update current network settings
	 * 
	 * @param statusInfo
	 * @param index
	 */
	private void updateNetworkSetting(HashMap<String, Integer> statusInfo, List<StatusItem> newStatusList, int index) {
		// Create the attribute
		String strMac = null;
		// Builds two forms of six addresses (wired and wireless IP, subnet mask and gateway): one
		// for the list row and one kept in mEmailIPAddress for the email body.
		String drInIp = "Wired:";
		String wrInIp = "Wireless:";
		// Wired projector IP address
		Integer ipWrInt1st = (Integer) statusInfo.get("WiredIPAddress1st");
		Integer ipWrInt2nd = (Integer) statusInfo.get("WiredIPAddress2nd");
		Integer ipWrInt3rd = (Integer) statusInfo.get("WiredIPAddress3rd");
		Integer ipWrInt4th = (Integer) statusInfo.get("WiredIPAddress4th");
		// Wired projector SUB IP address
		Integer subWrInt1st = (Integer) statusInfo.get("WiredSubnetMask1st");
		Integer subWrInt2nd = (Integer) statusInfo.get("WiredSubnetMask2nd");
		Integer subWrInt3rd = (Integer) statusInfo.get("WiredSubnetMask3rd");
		Integer subWrInt4th = (Integer) statusInfo.get("WiredSubnetMask4th");
		// Wired projector DG IP address
		Integer dgrWrInt1st = (Integer) statusInfo.get("WiredDefaultGateway1st");
		Integer dgrWrInt2nd = (Integer) statusInfo.get("WiredDefaultGateway2nd");
		Integer dgrWrInt3rd = (Integer) statusInfo.get("WiredDefaultGateway3rd");
		Integer dgrWrInt4th = (Integer) statusInfo.get("WiredDefaultGateway4th");
		// Wireless projector IP address
		Integer ipNoLWrInt1st = (Integer) statusInfo.get("WirelessIPAddress1st");
		Integer ipNoLWrInt2nd = (Integer) statusInfo.get("WirelessIPAddress2nd");
		Integer ipNoLWrInt3rd = (Integer) statusInfo.get("WirelessIPAddress3rd");
		Integer ipNoLWrInt4th = (Integer) statusInfo.get("WirelessIPAddress4th");
		// Wireless projector SUB IP address
		Integer subNoLWrInt1st = (Integer) statusInfo.get("WirelessSubnetMask1st");
		Integer subNoLWrInt2nd = (Integer) statusInfo.get("WirelessSubnetMask2nd");
		Integer subNoLWrInt3rd = (Integer) statusInfo.get("WirelessSubnetMask3rd");
		Integer subNoLWrInt4th = (Integer) statusInfo.get("WirelessSubnetMask4th");
		// Wireless projector DG IP address
		Integer dgrNoLWrInt1st = (Integer) statusInfo.get("WirelessDefaultGateway1st");
		Integer dgrNoLWrInt2nd = (Integer) statusInfo.get("WirelessDefaultGateway2nd");
		Integer dgrNoLWrInt3rd = (Integer) statusInfo.get("WirelessDefaultGateway3rd");
		Integer dgrNoLWrInt4th = (Integer) statusInfo.get("WirelessDefaultGateway4th");
		// If any value is out of range, show placeholders
		if (ipWrInt1st < 0 || ipWrInt2nd < 0 || ipWrInt3rd < 0 || ipWrInt4th < 0 || ipWrInt1st >= 256 || ipWrInt2nd >= 256 || ipWrInt3rd >= 256 || ipWrInt4th >= 256
				|| subWrInt1st < 0 || subWrInt2nd < 0 || subWrInt3rd < 0 || subWrInt4th < 0 || subWrInt1st >= 256 || subWrInt2nd >= 256 || subWrInt3rd >= 256
				|| subWrInt4th >= 256 || dgrWrInt1st < 0 || dgrWrInt2nd < 0 || dgrWrInt3rd < 0 || dgrWrInt4th < 0 || dgrWrInt1st >= 256 || dgrWrInt2nd >= 256
				|| dgrWrInt3rd >= 256 || dgrWrInt4th >= 256 || ipNoLWrInt1st < 0 || ipNoLWrInt2nd < 0 || ipNoLWrInt3rd < 0 || ipNoLWrInt4th < 0 || ipNoLWrInt1st >= 256
				|| ipNoLWrInt2nd >= 256 || ipNoLWrInt3rd >= 256 || ipNoLWrInt4th >= 256 || subNoLWrInt1st < 0 || subNoLWrInt2nd < 0 || subNoLWrInt3rd < 0 || subNoLWrInt4th < 0
				|| subNoLWrInt1st >= 256 || subNoLWrInt2nd >= 256 || subNoLWrInt3rd >= 256 || subNoLWrInt4th >= 256 || dgrNoLWrInt1st < 0 || dgrNoLWrInt2nd < 0
				|| dgrNoLWrInt3rd < 0 || dgrNoLWrInt4th < 0 || dgrNoLWrInt1st >= 256 || dgrNoLWrInt2nd >= 256 || dgrNoLWrInt3rd >= 256 || dgrNoLWrInt4th >= 256) {
			// A single octet outside 0..255 hides all six addresses, wired and wireless alike.
			strMac = "Wired: - - -\nWireless: - - -";
			// The two spaces before Wireless indent it under the heading, matching the two-space
			// indent that callEmailApp gives each value.
			mEmailIPAddress = "Wired: - - -\n  Wireless: - - -";
		} else {
			StringBuffer sbMac = new StringBuffer();
			sbMac.append(drInIp);
			/* Wire LAN IP address */
			sbMac.append((ipWrInt1st & 0xFF) + "." + (ipWrInt2nd & 0xFF) + "." + (ipWrInt3rd & 0xFF) + "." + (ipWrInt4th & 0xFF));
			sbMac.append(" / ");
			sbMac.append((subWrInt1st & 0xFF) + "." + (subWrInt2nd & 0xFF) + "." + (subWrInt3rd & 0xFF) + "." + (subWrInt4th & 0xFF));
			sbMac.append(" / ");
			sbMac.append((dgrWrInt1st & 0xFF) + "." + (dgrWrInt2nd & 0xFF) + "." + (dgrWrInt3rd & 0xFF) + "." + (dgrWrInt4th & 0xFF));
			sbMac.append("\n");
			sbMac.append(wrInIp);
			/* Wireless LAN IP address */
			sbMac.append((ipNoLWrInt1st & 0xFF) + "." + (ipNoLWrInt2nd & 0xFF) + "." + (ipNoLWrInt3rd & 0xFF) + "." + (ipNoLWrInt4th & 0xFF));
			sbMac.append(" / ");
			sbMac.append((subNoLWrInt1st & 0xFF) + "." + (subNoLWrInt2nd & 0xFF) + "." + (subNoLWrInt3rd & 0xFF) + "." + (subNoLWrInt4th & 0xFF));
			sbMac.append(" / ");
			sbMac.append((dgrNoLWrInt1st & 0xFF) + "." + (dgrNoLWrInt2nd & 0xFF) + "." + (dgrNoLWrInt3rd & 0xFF) + "." + (dgrNoLWrInt4th & 0xFF));
			strMac = sbMac.toString();
			// Same text as the row, except that the wireless line is indented by two spaces for
			// the email body.
			StringBuffer emailMac = new StringBuffer();
			emailMac.append(drInIp);
			/* Wire LAN IP address */
			emailMac.append((ipWrInt1st & 0xFF) + "." + (ipWrInt2nd & 0xFF) + "." + (ipWrInt3rd & 0xFF) + "." + (ipWrInt4th & 0xFF));
			emailMac.append(" / ");
			emailMac.append((subWrInt1st & 0xFF) + "." + (subWrInt2nd & 0xFF) + "." + (subWrInt3rd & 0xFF) + "." + (subWrInt4th & 0xFF));
			emailMac.append(" / ");
			emailMac.append((dgrWrInt1st & 0xFF) + "." + (dgrWrInt2nd & 0xFF) + "." + (dgrWrInt3rd & 0xFF) + "." + (dgrWrInt4th & 0xFF));
			emailMac.append("\n");
			emailMac.append("  ");
			emailMac.append(wrInIp);
			/* Wireless LAN IP address */
			emailMac.append((ipNoLWrInt1st & 0xFF) + "." + (ipNoLWrInt2nd & 0xFF) + "." + (ipNoLWrInt3rd & 0xFF) + "." + (ipNoLWrInt4th & 0xFF));
			emailMac.append(" / ");
			emailMac.append((subNoLWrInt1st & 0xFF) + "." + (subNoLWrInt2nd & 0xFF) + "." + (subNoLWrInt3rd & 0xFF) + "." + (subNoLWrInt4th & 0xFF));
			emailMac.append(" / ");
			emailMac.append((dgrNoLWrInt1st & 0xFF) + "." + (dgrNoLWrInt2nd & 0xFF) + "." + (dgrNoLWrInt3rd & 0xFF) + "." + (dgrNoLWrInt4th & 0xFF));
			/* Addresses used in the email text */
			mEmailIPAddress = emailMac.toString();
		}
		/* Update network setting */
		ProjectorStatusQuery.chgStatus(newStatusList, getResources().getString(R.string.network_setting_item), strMac, index);
	}

	/**
	 * Update the power status value
	 * 
	 * @param statusInfo
	 * @param index
	 */
	private void updatePowerStatus(HashMap<String, Integer> statusInfo, List<StatusItem> newStatusList, int index) {
		// Uses max 3, so entry 3 of power_status_list is shown only for code 8.
		getStringArray(statusInfo, newStatusList, "power", getResources().getStringArray(R.array.power_status_list), getResources().getString(R.string.power_status_item), 3, index);
	}

	private void updateErrorStatus(HashMap<String, Integer> statusInfo, List<StatusItem> newStatusList, int index) {
		String key = "Error Status";
		// A result of -1 shows the normal-status text and -2 shows ---. Any other value is used
		// directly as an index into error_notify_list, so it must be within that array.
		int errType = ProjectorStatusQuery.getErrorStatus(statusInfo, key, mModelFlg);
		if (errType == -1) {
			ProjectorStatusQuery.chgStatus(newStatusList, getResources().getString(R.string.error_status_item), getResources().getString(R.string.normal_status), index);
		} else if (errType == -2) {
			ProjectorStatusQuery.chgStatus(newStatusList, getResources().getString(R.string.error_status_item), "---", index);
		} else {
			ProjectorStatusQuery.chgStatus(newStatusList, getResources().getString(R.string.error_status_item), getResources().getStringArray(R.array.error_notify_list)[errType], index);
		}
	}

	/**
	 * Get current device
	 * 
	 * @return
	 */
	private DeviceInfo getDeviceInfo() {
		// Linear scan by IP; with duplicates the last match wins, and with no match or no list the
		// result is null. getStatusList, initStatusRows and onItemClick call getModelFlg on the
		// result directly, so the current IP must be in the device list.
		ArrayList<DeviceInfo> deviceInfoArray = mPjApplication.getDeviceList();
		DeviceInfo deviceInfo = null;
		if (deviceInfoArray != null) {
			int listSize = deviceInfoArray.size();
			for (int i = 0; i < listSize; i++) {
				DeviceInfo tmpObj = deviceInfoArray.get(i);
				String address = tmpObj.getIp();
				if (mProjectorIP.equals(address)) {
					deviceInfo = tmpObj;
				}
			}
		}
		return deviceInfo;
	}

	/**
	 * Get all the status of the projector
	 * 
	 * @return the status of the projector
	 */
	private List<StatusItem> getStatusList(PJRemoteControl statusControl, List<StatusItem> newStatusList, int type) {
		// The value of the input source acquisition
		int inputSource = -1;
		// Get current device
		DeviceInfo model = getDeviceInfo();
		// The row layout follows the stored device's model flag, while updateErrorStatus uses
		// mModelFlg from the intent.
		int modelFlg = model.getModelFlg();
		// Set the projector name
		ProjectorStatusQuery.chgStatus(newStatusList, getResources().getString(R.string.projector_name_item), mProjectorName, 0);
		// If the Demo
		if (mProjectorIP.equals("---.---.---.---") && mProjectorName.equals("Test Projector")) {
			// For models 2 and 3, steps 3 and 9 have no row. Steps 0 to 2 go to rows 1 to 3, with
			// step 2 under the light-source label; steps 4 to 8 keep their number as the row;
			// steps 10 to 13 go to rows 9 to 12. Other models put step i at row i + 1.
			for (int i = 0; i < 14; i++) {
				if(modelFlg == 2 || modelFlg == 3){
					if(i == 3 || i == 9){
						continue;
					}
					if(i < 3){
						if(i == 2){
							ProjectorStatusQuery.chgStatus(newStatusList, getResources().getString(R.string.light_source_time_item),
									getResources().getStringArray(R.array.status_test_item)[i], i + 1);
						}else{
							ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
									getResources().getStringArray(R.array.status_test_item)[i], i + 1);
						}
					} else {
						if(i > 3 && i < 9){
							ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
									getResources().getStringArray(R.array.status_test_item)[i], i);
						}else{
							if(i > 9){
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
										getResources().getStringArray(R.array.status_test_item)[i], i - 1);
							}
						}
					}
				} else {
					ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
							getResources().getStringArray(R.array.status_test_item)[i], i + 1);
				}
			}
			Message msg = Message.obtain();
			msg.what = STATUS_CONNECT;
			msg.obj = copyStatusList(newStatusList);
			mHandler.sendMessage(msg);
			// Set after the snapshot is sent, which is harmless because the email text is read
			// only when the email button is pressed.
			mEmailIPAddress = "Wired: 0.0.0.0 / 0.0.0.0 / 0.0.0.0\n  Wireless: 0.0.0.0 / 0.0.0.0 / 0.0.0.0";
		}
		// Connect is OK
		else if (type == 1 || type == 3) {
			// type comes from commandAuthPassword, or is 1 when no password check was requested.
			// Both 1 and 3 proceed to the query.
			connectionFlag = statusControl.startStatusPJCommandReceive();
			// Loop
			for (int j = 0; j < 14 && !mFinish; j++) {
				// Each of the 14 steps fetches one group of values and ends by posting a snapshot.
				// The loop checks mFinish before each step, so a stop request takes effect between
				// steps.
				Message msg = Message.obtain();
				// inputSource stays -1 until step 1 returns the active source. It is passed to
				// every later step, and step 6 uses it to choose which signal fields to read.
				HashMap<String, Integer> mapData = statusControl.getStatusPJCommand(inputSource, j);
				// Get the value from the projector, and updates the status
				if (null == mapData) {
					// A null result marks only this step's row as ---, flags the connection as
					// lost and sends STATUS_LOST_CONNECT, but the loop goes on to the next step.
					if(modelFlg == 2 || modelFlg == 3){
						if(j < 3){
							if(j == 2){
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getString(R.string.light_source_time_item), "---",
										j + 1);
							}else{
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j + 1);
							}
						}else {
							if(j > 3 && j < 9){
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j);
							}else{
								if(j > 9){
									ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
											"---", j - 1);
								}
							}
						}
					}else{
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
								"---", j + 1);
					}
					connectionFlag = false;
					msg.what = STATUS_LOST_CONNECT;
					msg.obj = copyStatusList(newStatusList);
					mHandler.sendMessage(msg);
				} else {
					// isConnectOK is checked for each step after the map is fetched. When it
					// fails, the row shows --- instead of the map's values.
					if (statusControl.isConnectOK()) {
						// Row indices here follow the model 2/3 layout. Steps 3 and 9 fall to
						// default, so their values are fetched and a snapshot is still sent, but
						// no row changes.
						if(modelFlg == 2 || modelFlg == 3){
							switch (j) {
							case 0:
								updatePowerStatus(mapData, newStatusList, 1);
								break;
							case 1:
								// The returned source is kept for step 6.
								inputSource = ProjectorStatusQuery.updateInputSource(mapData, newStatusList, getResources().getString(R.string.input_source_item), 2, model);
								break;
							case 2:
								ProjectorStatusQuery.updateTimeStatus(mapData, newStatusList, "Lamp1Time",
										getResources().getString(R.string.light_source_time_item), 3);
								break;
							case 4:
								ProjectorStatusQuery.updateTimeStatus(mapData, newStatusList, "FilterTime",
										getResources().getString(R.string.filter_time_item), 4);
								break;
							case 5:
								updateErrorStatus(mapData, newStatusList, 5);
								break;
							case 6:
								updateInputStatus(mapData, newStatusList, inputSource, getResources().getString(R.string.input_signal_info_item), 6);
								break;
							case 7:
								ProjectorStatusQuery.updateOutputResolution(mapData, newStatusList, getResources().getString(R.string.output_resolution_item), 7);
								break;
							case 8:
								ProjectorStatusQuery.updateTimeStatus(mapData, newStatusList, "SystemTime",
										getResources().getString(R.string.system_time_item), 8);
								break;
							case 10:
								ProjectorStatusQuery.updatePowerVoltage(mapData, newStatusList, getResources().getString(R.string.power_voltage_item), 9);
								break;
							case 11:
								ProjectorStatusQuery.updateTemperature(mapData, newStatusList, getResources().getString(R.string.temperature_item), 10);
								break;
							case 12:
								updateNetworkSetting(mapData, newStatusList, 11);
								break;
							case 13:
								ProjectorStatusQuery.updateSerialNumber(mapData, newStatusList, getResources().getString(R.string.serial_number_item), 12);
								break;
							default:
								break;
							}
						} else {
							// For other models, every step j writes row j + 1.
							switch (j) {
							case 0:
								updatePowerStatus(mapData, newStatusList, 1);
								break;
							case 1:
								inputSource = ProjectorStatusQuery.updateInputSource(mapData, newStatusList, getResources().getString(R.string.input_source_item), 2, model);
								break;
							case 2:
								ProjectorStatusQuery.updateTimeStatus(mapData, newStatusList, "Lamp1Time",
										getResources().getString(R.string.lamp1_time_item), 3);
								break;
							case 3:
								ProjectorStatusQuery.updateTimeStatus(mapData, newStatusList, "Lamp2Time",
										getResources().getString(R.string.lamp2_time_item), 4);
								break;
							case 4:
								ProjectorStatusQuery.updateTimeStatus(mapData, newStatusList, "FilterTime",
										getResources().getString(R.string.filter_time_item), 5);
								break;
							case 5:
								updateErrorStatus(mapData, newStatusList, 6);
								break;
							case 6:
								updateInputStatus(mapData, newStatusList, inputSource, getResources().getString(R.string.input_signal_info_item), 7);
								break;
							case 7:
								ProjectorStatusQuery.updateOutputResolution(mapData, newStatusList, getResources().getString(R.string.output_resolution_item), 8);
								break;
							case 8:
								ProjectorStatusQuery.updateTimeStatus(mapData, newStatusList, "SystemTime",
										getResources().getString(R.string.system_time_item), 9);
								break;
							case 9:
								ProjectorStatusQuery.updateLampCycleTime(mapData, newStatusList, getResources().getString(R.string.lamp_cycle_time_item), 10);
								break;
							case 10:
								ProjectorStatusQuery.updatePowerVoltage(mapData, newStatusList, getResources().getString(R.string.power_voltage_item), 11);
								break;
							case 11:
								ProjectorStatusQuery.updateTemperature(mapData, newStatusList, getResources().getString(R.string.temperature_item), 12);
								break;
							case 12:
								updateNetworkSetting(mapData, newStatusList, 13);
								break;
							case 13:
								ProjectorStatusQuery.updateSerialNumber(mapData, newStatusList, getResources().getString(R.string.serial_number_item), 14);
								break;
							default:
								break;
							}
						}
						// Every successful step sends its own snapshot, so the rows fill in one at
						// a time while the query runs.
						msg.what = STATUS_CONNECT;
						msg.obj = copyStatusList(newStatusList);
						mHandler.sendMessage(msg);
					} else {
						if(modelFlg == 2 || modelFlg == 3){
							switch (j) {
							case 0:
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j + 1);
								break;
							case 1:
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j + 1);
								break;
							case 2:
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getString(R.string.light_source_time_item),
										"---", j + 1);
								break;
							case 4:
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j);
								break;
							case 5:
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j);
								break;
							case 6:
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j);
								break;
							case 7:
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j);
								break;
							case 8:
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j);
								break;
							case 10:
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j - 1);
								break;
							case 11:
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j - 1);
								break;
							case 12:
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j - 1);
								break;
							case 13:
								ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
										"---", j - 1);
								break;
							default:
								break;
							}
						}else{
							ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j],
									"---", j + 1);
						}
						connectionFlag = false;
						msg.what = STATUS_LOST_CONNECT;
						msg.obj = copyStatusList(newStatusList);
						mHandler.sendMessage(msg);
					}
				}
			}
			// Runs after the loop ends, whether all 14 steps completed or mFinish cut it short.
			statusControl.stopStatusPJCommand();
		} else {
			// Neither demo nor connected: every row shows ---, using the same row mapping as the
			// query loop.
			if(modelFlg == 2 || modelFlg == 3){
				for(int i = 0; i < 14; i++){
					switch (i) {
					case 0:
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
								"---", i + 1);
						break;
					case 1:
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
								"---", i + 1);
						break;
					case 2:
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getString(R.string.light_source_time_item),
								"---", i + 1);
						break;
					case 4:
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
								"---", i);
						break;
					case 5:
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
								"---", i);
						break;
					case 6:
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
								"---", i);
						break;
					case 7:
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
								"---", i);
						break;
					case 8:
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
								"---", i);
						break;
					case 10:
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
								"---", i - 1);
						break;
					case 11:
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
								"---", i - 1);
						break;
					case 12:
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
								"---", i - 1);
						break;
					case 13:
						ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[i],
								"---", i - 1);
						break;
					default:
						break;
					}
				}
			} else {
				for (int j = 0; j < 14; j++) {
					ProjectorStatusQuery.chgStatus(newStatusList, getResources().getStringArray(R.array.status_item)[j], "---", j + 1);
				}
			}
			connectionFlag = false;
			Message msg = Message.obtain();
			msg.obj = copyStatusList(newStatusList);
			// Type 2 prompts for a password. Type 0 and any other unlisted value leave what at its
			// default of 0, which is STATUS_LOST_CONNECT.
			if (type == 2) {
				msg.what = STATUS_AUTH_ERROR;
			} else if (type == 0) {
				msg.what = STATUS_LOST_CONNECT;
			}
			mHandler.sendMessage(msg);
		}
		// The returned list is the same object that was passed in. run ignores it, and the screen
		// relies only on the posted snapshots.
		return newStatusList;
	}

	/**
	 * Copy the rows so the adapter does not share a list with the background thread
	 */
	private List<StatusItem> copyStatusList(List<StatusItem> source) {
		// Builds a new ArrayList by re-adding each row from its name and value, so the adapter
		// never holds the same list object that the runnable keeps writing into.
		List<StatusItem> copy = new ArrayList<StatusItem>();
		for (StatusItem item : source) {
			ProjectorStatusQuery.setStatus(copy, item.getStatusName(), item.getStatusValue());
		}
		return copy;
	}

	/**
	 * Refresh the status unless this is the demo projector
	 */
	private void refreshStatusValue(PJRemoteControl statusControl) {
		// Refresh does nothing for the demo projector, whose rows are fixed.
		if (!mProjectorIP.equals("---.---.---.---")) {
			/* Set the value to the background thread. */
			mDataThread.setErrorFlg(true);
			mDataThread.setAuthFlg(true);
			/* Execute the background thread */
			mAsyncHand.removeCallbacks(mDataThread);
			mAsyncHand.post(mDataThread);
		}
	}

	/**
	 * Background thread
	 */
	private class BackGroundDataThread implements Runnable {
		/**
		 * State is set from the main thread before each post and read when run executes on the
		 * background looper. The same instance is reused for every query, so each post runs with
		 * whatever was set last.
		 */
		private PJRemoteControl statusControl;
		private boolean errFlg = false;
		/**
		 * When true, run checks the password first. When false, the query proceeds as if the check
		 * had returned 1.
		 */
		private boolean authFlg = false;
		/**
		 * The runnable's own rows, which getStatusList writes into and copies for each snapshot.
		 */
		private List<StatusItem> statusList = null;

		public void setStatusControl(PJRemoteControl input) {
			statusControl = input;
		}

		public void setErrorFlg(boolean input) {
			this.errFlg = input;
		}

		public void setAuthFlg(boolean input) {
			this.authFlg = input;
		}

		public void setErrorList(List<StatusItem> input) {
			statusList = input;
		}

		/**
		 * Run the thread
		 */
		@Override
		public void run() {
			// Clear a stale stop request before the lock is taken
			mFinish = false;
			// Lock start
			isMetuxLocked = true;
			// A value of 1 means connected, so without a password check the query proceeds
			// directly.
			int result = 1;
			// The demo projector skips the password check even when authFlg is set.
			if (mProjectorIP.equals("---.---.---.---")) {
				getStatusList(statusControl, statusList, result);
			} else {
				if (authFlg) {
					// The returned code selects the branch in getStatusList: 1 or 3 runs the
					// query, 2 prompts for the password, and 0 reports a lost connection.
					result = statusControl.commandAuthPassword();
				}
				getStatusList(statusControl, statusList, result);
			}
			// Lock release
			isMetuxLocked = false;
			// Cleared again so that a stop request arriving after the last step does not cut short
			// the next run.
			mFinish = false;
		}
	}

	/**
	 * Created on the main thread without an explicit looper, so its callback runs there. It
	 * receives the snapshots from getStatusList and applies them to statusList and the adapter.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every message hides the spinner, including the ones sent in the middle of a query.
			closeProgressDialog();
			switch (msg.what) {
			case STATUS_LOST_CONNECT:
				// statusList is replaced by the snapshot, so callEmailApp reads what the list
				// currently shows.
				statusList = (List<StatusItem>) msg.obj;
				statusControlAdapter.setStatusList((List<StatusItem>) msg.obj);
				// The adapter is set again only if the list view has none, for example after
				// clearListener set it to null.
				if (statusListView.getAdapter() == null) {
					statusListView.setAdapter(statusControlAdapter);
				} else {
					statusControlAdapter.notifyDataSetChanged();
				}
				break;
			case STATUS_CONNECT:
				statusList = (List<StatusItem>) msg.obj;
				statusControlAdapter.setStatusList((List<StatusItem>) msg.obj);
				if (statusListView.getAdapter() == null) {
					statusListView.setAdapter(statusControlAdapter);
				} else {
					statusControlAdapter.notifyDataSetChanged();
				}
				// A password typed into the dialog differs from the one the screen opened with.
				// After a successful step it is saved to the device table and to the in-memory
				// device entry at the same position.
				if (!mProjectorPWD.equals(mProjectorPWD_Old)) {
					ArrayList<DeviceInfo> deviceList = mPjApplication.getDeviceList();
					int size = deviceList.size();
					DeviceInfo deviceInfo;
					for ( int index = 0 ; index < size ; index++ ){
						if(mProjectorIP.equals(deviceList.get(index).getIp())){
							deviceInfo = mPjApplication.getDeviceList().get(index);
							deviceInfo.setPJControlPassword(mProjectorPWD);
							mTableDbMgr.updateDevice(mProjectorIP, deviceInfo);
							mPjApplication.getDeviceList().remove(index);
							mPjApplication.getDeviceList().add(index, deviceInfo);
							// The current-connection entry is replaced only if one is already set.
							if (mPjApplication.getCurConnectDevice() != null) {
								mPjApplication.setCurConnectDevice(deviceInfo);
							}
							// Devices with a non-zero status get their service timer rescheduled
							// with the updated entry.
							if (deviceInfo.getStatus() != 0) {
								ProjectorStatusQuery.setServiceTimer(ProjectorStatusActivity.this, deviceInfo, 1);
							}
							break;
						}
					}
				}
				break;
			case STATUS_AUTH_ERROR:
				statusList = (List<StatusItem>) msg.obj;
				statusControlAdapter.setStatusList((List<StatusItem>) msg.obj);
				if (statusListView.getAdapter() == null) {
					statusListView.setAdapter(statusControlAdapter);
				} else {
					statusControlAdapter.notifyDataSetChanged();
				}
				// The rows are shown as --- first, and then the password prompt opens.
				createAuthDialog();
				break;
			}
			mHandler.handleMessage(msg);
			return true;
		}
	});

	/**
	 * Hide the status bar
	 */
	private void initWindow() {
		// Without the full_screen extra, the status bar stays visible.
		Intent intent = getIntent();
		if (intent != null) {
			boolean bFullMode = intent.getBooleanExtra("full_screen", false);
			if (bFullMode) {
				Window window = getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * initialization
	 */
	private void initialization() {
		/* Open the device table */
		try {
			// If the table cannot be opened, the exception is only printed and mTableDbMgr stays
			// null. It is used only when a new password is saved.
			mTableDbMgr = new DeviceTableMgr(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		backBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		emailBtn.setOnClickListener(this);
		// The list view is looked up here, not in bindViews.
		statusListView = (ListView) findViewById(R.id.projector_status_list);
		statusListView.setOnItemClickListener(new SelectDeviceListener());
		statusControlAdapter = new ProjectorStatusAdapter(this);
		// The adapter must exist before initStatusRows, which gives it the model flag and the
		// rows.
		initStatusRows();
		statusListView.setAdapter(statusControlAdapter);
		/* Is locked */
		isMetuxLocked = false;
		/* Create asynchronous handler */
		creatAsyncHandler();
		/* Create PJRemoteControl */
		mStatusControl = new PJRemoteControl(mProjectorIP, mProjectorPWD);
		/* Set the value to the background thread. */
		mDataThread.setStatusControl(mStatusControl);
		mDataThread.setErrorFlg(true);
		// Only a launch from a notification checks the password first. A normal launch goes
		// straight to the query with result 1.
		mDataThread.setAuthFlg(mNotifyFlg);
		// The list is handed to the runnable here and again when a new intent rebuilds the rows.
		// The runnable writes into its own copy, and the adapter receives snapshots of it.
		mDataThread.setErrorList(copyStatusList(statusList));
		/* Execute the background thread */
		mAsyncHand.removeCallbacks(mDataThread);
		mAsyncHand.post(mDataThread);
	}

	/**
	 * Builds the rows for the model of the projector at mProjectorIP and hands them to the adapter
	 */
	private void initStatusRows() {
		// Row 0 is the projector name, followed by one row per status_item entry, all showing ---.
		// For models 2 and 3, entries 3 and 9 are skipped and entry 2 gets the light-source label,
		// giving 13 rows; other models get 15. The indices used in getStatusList, onItemClick and
		// callEmailApp assume this layout.
		statusList = new ArrayList<StatusItem>();
		DeviceInfo model = getDeviceInfo();
		int modelFlg = model.getModelFlg();
		statusControlAdapter.setModelFlag(modelFlg);
		ProjectorStatusQuery.setStatus(statusList, getResources().getString(R.string.projector_name_item), mProjectorName);
		for (int j = 0; j < 14; j++) {
			if(modelFlg == 2 || modelFlg == 3){
				if(j == 3 || j == 9){
					continue;
				}
				if(j == 2){
					ProjectorStatusQuery.setStatus(statusList, getResources().getString(R.string.light_source_time_item),
							"---");
				}else{
					ProjectorStatusQuery.setStatus(statusList, getResources().getStringArray(R.array.status_item)[j], "---");
				}
			}else{
				ProjectorStatusQuery.setStatus(statusList, getResources().getStringArray(R.array.status_item)[j], "---");
			}
		}
		statusControlAdapter.setStatusList(statusList);
	}

	/**
	 * Create asynchronous handler
	 */
	private void creatAsyncHandler() {
		// Every post goes to the looper of the application's shared handler thread, so queries run
		// off the main thread and one at a time.
		mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
	}

	/**
	 * Looks up the header buttons and title and makes the buttons visible; the listeners are
	 * attached later, in initialization.
	 */
	private void bindViews() {
		backBtn = (ImageButton) findViewById(R.id.back_status);
		backBtn.setVisibility(View.VISIBLE);

		refreshBtn = (ImageButton) findViewById(R.id.reload);
		refreshBtn.setVisibility(View.VISIBLE);

		emailBtn = (ImageButton) findViewById(R.id.email);
		emailBtn.setVisibility(View.VISIBLE);

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.status_title);
	}

	/**
	 * Called from onDestroy to detach the click listeners and the adapter from the views.
	 */
	private void clearListener() {
		backBtn.setOnClickListener(null);
		refreshBtn.setOnClickListener(null);
		emailBtn.setOnClickListener(null);

		statusListView.setOnItemClickListener(null);
		statusListView.setAdapter(null);
	}

	/**
	 * Click events to list item
	 * 
	 */
	private class SelectDeviceListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows are not clickable after a failed query or a lost connection. connectionFlag
			// becomes true again only through startStatusPJCommandReceive at the next connected
			// query.
			if (!connectionFlag) {
				return;
			}
			int modelFlg = getDeviceInfo().getModelFlg();
			if(modelFlg == 2 || modelFlg == 3){
				// Row 5 for models 2 and 3, and row 6 for other models, is the error-status row.
				// The error screen is started with request code 8, and onActivityResult handles
				// its result.
				if(position == 5){
					Intent pjError = new Intent(ProjectorStatusActivity.this, ProjectorErrorStatusActivity.class);
					pjError.putExtra("Device Name", mProjectorName);
					pjError.putExtra("IP Address", mProjectorIP);
					pjError.putExtra("PJControl Password", mProjectorPWD);
					pjError.putExtra("Model Flg", mModelFlg);
					startActivityForResult(pjError, 8);
				}
			} else {
				if (position == 6) {
					Intent pjError = new Intent(ProjectorStatusActivity.this, ProjectorErrorStatusActivity.class);
					pjError.putExtra("Device Name", mProjectorName);
					pjError.putExtra("IP Address", mProjectorIP);
					pjError.putExtra("PJControl Password", mProjectorPWD);
					pjError.putExtra("Model Flg", mModelFlg);
					startActivityForResult(pjError, 8);
				} else if (position == 10) {
					// Row 10 for other models holds the lamp cycle time, and this screen is
					// started without expecting a result.
					Intent pjTime = new Intent(ProjectorStatusActivity.this, ProjectorStatusTimeActivity.class);
					pjTime.putExtra("Device Name", mProjectorName);
					pjTime.putExtra("IP Address", mProjectorIP);
					pjTime.putExtra("PJControl Password", mProjectorPWD);
					startActivity(pjTime);
				}
			}
		}
	}

	/**
	 * Close the password dialog
	 */
	@Override
	public void closeAuthDialog() {
		// Hides the soft keyboard before dismissing, and clears the field so the next prompt is
		// built fresh.
		if (mAuthDialog != null) {
			ProjectorPasswordAuth.closeInputMethod(ProjectorStatusActivity.this);
			mAuthDialog.dismiss();
			mAuthDialog = null;
		}
	}

	/**
	 * Show the password dialog
	 */
	private void createAuthDialog() {
		// OK rebuilds the control with the typed password, shows the spinner and reposts the query
		// with a password check. mProjectorPWD changes immediately, so a later STATUS_CONNECT
		// saves the new password.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				closeAuthDialog();
				// The text is trimmed, so leading or trailing spaces are never part of the
				// password that is sent.
				String resultInputPWD = ProjectorPasswordAuth.getPasswordText().getText().toString().trim();
				if (resultInputPWD != null) {
					/* Create PJRemoteControl */
					mStatusControl = new PJRemoteControl(mProjectorIP, resultInputPWD);
					/* Set the value to the background thread. */
					mDataThread.setStatusControl(mStatusControl);
					mDataThread.setErrorFlg(true);
					mDataThread.setAuthFlg(true);
					mProjectorPWD = resultInputPWD;
					showProgressDialog("");
					/* Execute the background thread */
					mAsyncHand.removeCallbacks(mDataThread);
					mAsyncHand.post(mDataThread);
				}
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mAuthDialog.cancel();
				mAuthDialog = null;
			}
		};
		// Any earlier prompt is cancelled first, so at most one is open.
		if (mAuthDialog != null) {
			mAuthDialog.cancel();
			mAuthDialog = null;
		}
		mAuthDialog = ProjectorPasswordAuth.createAuthDialog(ProjectorStatusActivity.this, okListener, cancelListener, 1);
		mAuthDialog.show();
	}

	public void showProgressDialog(String message) {
		// The dialog is created lazily and reused until closeProgressDialog drops it.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
		}
		try {
			progressDialog.show();
		} catch (Exception e) {
			// If show throws, the failure is logged and the reference dropped, so the next call
			// builds a new dialog.
			Log.e("", "showProgressDialog: " + e.getMessage());
			closeProgressDialog();
		}
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Receive broadcast messages
	 * 
	 * 
	 */
	public class ServiceNotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast for the projector on this screen reruns the query with a password check,
			// and broadcasts for other IPs are ignored.
			if (intent.getAction().equals(Constants.ACTION_SERVICE_NOTIFICATION)) {
				int errType = intent.getIntExtra("Error Status", -1);
				String ipAddress = intent.getStringExtra("IP Address");
				if (ipAddress.equals(mProjectorIP) && (errType != -1 || errType != -2) && statusControlAdapter.getStatusList() != null) {
					/* Set the value to the background thread. */
					mDataThread.setErrorFlg(false);
					mDataThread.setAuthFlg(true);
					/* Execute the background thread */
					mAsyncHand.removeCallbacks(mDataThread);
					mAsyncHand.post(mDataThread);
				}
			}
		}
	}

	/**
	 * Send email
	 * 
	 */
	private void callEmailApp() {
		// Builds a plain-text email from the rows as they are shown. The subject is row 0's value,
		// the projector name, and the body lists each row as its name, a newline, two spaces and
		// its value.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("plain/text");
		String name = statusList.get(0).getStatusValue();
		StatusItem status = statusList.get(1);
		String infoList = null;
		String item = status.getStatusName() + "\n  " + status.getStatusValue() + "\n";
		infoList = item;
		int modelFlg = mModelFlg;
		// Models 2 and 3 include rows 2 to 12. Other models include rows 2 to 14, where row 13,
		// the network row, uses the email-formatted text from updateNetworkSetting.
		if(modelFlg == 2 || modelFlg == 3){
			for (int i = 2; i < 13; i++) {
				StatusItem statusInfo = statusList.get(i);
				String data = "";
				if (i == 13) {
					data = mEmailIPAddress;
					item = statusInfo.getStatusName() + "\n  " + data + "\n";
				} else {
					data = statusInfo.getStatusValue();
					item = statusInfo.getStatusName() + "\n  " + data + "\n";
				}
				infoList += item;
			}
		} else {
			for (int i = 2; i < 15; i++) {
				StatusItem statusInfo = statusList.get(i);
				String data = "";
				if (i == 13) {
					data = mEmailIPAddress;
					item = statusInfo.getStatusName() + "\n  " + data + "\n";
				} else {
					data = statusInfo.getStatusValue();
					item = statusInfo.getStatusName() + "\n  " + data + "\n";
				}
				infoList += item;
			}
		}
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, name);
		sendIntent.putExtra(Intent.EXTRA_TEXT, infoList);
		startActivity(Intent.createChooser(sendIntent, "please choose the email"));
	}

	public void cancelNotification() {
		ArrayList<DeviceInfo> deviceList = mPjApplication.getDeviceList();
		int size = deviceList.size();
		String mac = null;
		String ip = null;
		for ( int index = 0 ; index < size ; index++ ){
			if(mProjectorIP.equals(deviceList.get(index).getIp())){
				mac = deviceList.get(index).getMac();
				ip = deviceList.get(index).getIp();
			}
		}
		// Notification ids 0..19 are cancelled under the device's tag, as PJStatusService sets it.
		for (int i = 0; i < 20; i++) {
			// A blank MAC (null, empty or a single space) falls back to the IP as the tag. If no
			// device matched, both are null and the untagged notifications with these ids are
			// cancelled.
			if (mac != null && !mac.equals(" ") && !mac.equals("")) {
				mNotificationManager.cancel(mac, i);
			} else {
				mNotificationManager.cancel(ip, i);
			}
		}
	}

}
