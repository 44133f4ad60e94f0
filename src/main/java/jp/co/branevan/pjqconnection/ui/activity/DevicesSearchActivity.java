/*
 * Lists projectors found by network discovery that are not yet saved in the device table. initPJ
 * registers a PJDiscoveryListener with the shared PJDiscovery instance and starts a search.
 * onDiscoveryFinish closes the progress dialog, re-enables the refresh icon and passes the results
 * to deviceContrast. deviceContrast drops devices whose IP is already stored, copies the rest into
 * deviceDataList for the adapter, or shows the message text if nothing remains. Tapping a row or
 * the add icon opens DevicesPJSettingActivity for a result. onResume and onActivityResult filter
 * the list against the table again, so a device saved there disappears on return.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.setting.PJConfiguration;
import jp.co.branevan.pjqconnection.ui.adapter.DeviceSearchListAdapter;
import jp.co.branevan.pjqconnection.ui.event.PJDiscoveryListener;
import jp.co.branevan.pjqconnection.ui.widget.MyProgressDialog;
import jp.co.branevan.projectorcommand.PJDiscovery;

public class DevicesSearchActivity extends LiveViewerCustomActivity implements View.OnClickListener, PJDiscoveryListener.DiscoveryDevice {

	private PJConfiguration mConfiguration;
	private ListView deviceListView;
	private ImageView refreshIcon;
	private ImageButton backBtn;
	private TextView titleTxt;
	private ImageView addDevice;
	private PJDiscovery pjDiscovery;
	private PJDiscoveryListener discoveryListener;
	private DeviceSearchListAdapter mConnectionAdapter;
	private final int DISCOVERY_OVER = 0x00;
	/**
	 * Backs the adapter and holds clones of the discovered devices that are not saved.
	 */
	private List<DeviceInfo> deviceDataList = new ArrayList<DeviceInfo>();
	private MyProgressDialog progressDialog = null;
	private DeviceTableMgr tableDBMgr = null;
	private TextView dailogText = null;

	@Override
	public void onCreate(Bundle savedState) {

		super.onCreate(savedState);
		setContentView(R.layout.connection_search_summary);
		bindViews();
		initialization();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		// Slide-down exit animation. The progress dialog is closed so it does not outlive the
		// visible screen.
		overridePendingTransition(R.anim.stay,R.anim.slide_down);
		CloseDialog();
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		clearMyListener();
		clearMyImage();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After remove(i) the index steps back, so the element that shifted into slot i is also
		// checked. For example, with [A, B] where A is saved, A is removed, i goes from 0 to -1
		// and back to 0, and B is then checked.
		if (!deviceDataList.isEmpty()) {
			for (int i = 0; i < deviceDataList.size(); i++) {
				int j = contrastHistoryDevice(deviceDataList.get(i));
				if( j != -1 )
				{
					deviceDataList.remove(i);
					i--;
				}
			}

			// Result code 10 with result_finish set closes this screen only when no unsaved
			// devices remain. For any other code, the list is redrawn after filtering.
			if(resultCode == 10){
				boolean repeatFlg = data.getBooleanExtra("result_finish",false);
				if (repeatFlg){
					if (deviceDataList.isEmpty()){
						finish();
					}
				}
			}
			else {
				mConnectionAdapter.notifyDataSetChanged();
			}
		}
		// Result code 7 comes from the add-device flow. A true addDeviceFlg is passed to the
		// application and this screen closes.
		if (resultCode == 7) {
        	boolean isAdd = data.getBooleanExtra("addDeviceFlg",false);

        	if (isAdd) {
        		mPjApplication.addDeviceFlg = true;
        		finish();
        	}
        }

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// If the application reports it is running in the background, finish() is requested, but
		// the filtering below still runs.
		if (mPjApplication.isRunInBackground()) {
			finish();
		}

		if (!deviceDataList.isEmpty()) {

			for (int i = 0; i < deviceDataList.size(); i++) {
				int j = contrastHistoryDevice(deviceDataList.get(i));
				if( j != -1 )
				{
					deviceDataList.remove(i);
					i--;
				}
			}

			mConnectionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen directly. Every other key returns false without calling the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
		    finish();
		    return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.back_rect) {
			finish();
		} else if (v.getId() == R.id.addDevice) {
        	Intent addDevice = new Intent(this, DevicesPJSettingActivity.class);
        	addDevice.putExtra("action from", "ADD_DEVICE");
        	startActivityForResult(addDevice,7);
        }
		else if (v.getId() == R.id.refreshDev) {
			// The list is shown again in case the message text replaced it. The refresh icon stays
			// unclickable until onDiscoveryFinish re-enables it, so a second search cannot be
			// started from it while one runs.
			showListView();
			showProgressDialog("");
			refreshIcon.setClickable(false);
			pjDiscovery.startDiscovery();
		}
	}

	private void initialization() {

		mConfiguration = mPjApplication.getConfiguration();
		try {
			tableDBMgr = new DeviceTableMgr(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		backBtn.setOnClickListener(this);
		refreshIcon.setOnClickListener(this);
		addDevice.setOnClickListener(this);

		deviceListView.setOnItemClickListener(new OnItemDeviceClick());

		titleTxt.setText(getResources().getString(R.string.device_search));
		findViewById(R.id.right_line).setVisibility(View.GONE);

		// A progress dialog covers the first search, which initPJ starts.
		showProgressDialog("");

		initPJ();

		// The adapter is created after discovery starts, and deviceContrast uses it when the
		// results arrive.
		mConnectionAdapter = new DeviceSearchListAdapter(deviceDataList);
		deviceListView.setAdapter(mConnectionAdapter);

		refreshIcon.setClickable(false);

	}

	private void initPJ() {

		discoveryListener = new PJDiscoveryListener();
		discoveryListener.setOnDiscoveryListener(this);
		// The discovery instance is shared, so clearMyListener must remove this listener in
		// onDestroy.
		pjDiscovery = PJDiscovery.getInstance();
		pjDiscovery.addDiscoveryListener(discoveryListener);
		pjDiscovery.startDiscovery();
	}

	private void bindViews() {

		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setVisibility(View.GONE);

		deviceListView = (ListView) findViewById(R.id.connection_search_list);
		backBtn = (ImageButton) findViewById(R.id.back_rect);
		backBtn.setVisibility(View.VISIBLE);
		refreshIcon = (ImageView) findViewById(R.id.refreshDev);
		titleTxt = (TextView) findViewById(R.id.title);
		addDevice = (ImageView) findViewById(R.id.addDevice);
		dailogText = (TextView) findViewById(R.id.msg_text);

	}

	private void clearMyListener() {

		pjDiscovery.removeDiscoveryListener(discoveryListener);
		discoveryListener.setOnDiscoveryListener(null);
		backBtn.setOnClickListener(null);
		refreshIcon.setOnClickListener(null);
		deviceListView.setOnItemClickListener(null);

	}
	private void clearMyImage(){
		if(refreshIcon.getDrawable()!= null){
			refreshIcon.getDrawable().setCallback(null);
		}
		refreshIcon.setImageDrawable(null);
		if(addDevice.getDrawable()!= null){
			addDevice.getDrawable().setCallback(null);
		}
		addDevice.setImageDrawable(null);
	}

	private class OnItemDeviceClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Reads from the adapter's list, which deviceContrast sets to deviceDataList.
			DeviceInfo deviceInfo = mConnectionAdapter.getDeviceDataList().get(position);

			Intent intent = new Intent(DevicesSearchActivity.this, DevicesPJSettingActivity.class);

			// Passes the chosen device's details to the settings screen. Its result returns to
			// onActivityResult with request code 0.
			intent.putExtra("action from", "DEVICE_SEARCH");
			intent.putExtra("IP Address", deviceInfo.getIp());
			intent.putExtra("Device Name", deviceInfo.getName());
			intent.putExtra("MAC Address", deviceInfo.getMac());
			intent.putExtra("Device Type", deviceInfo.getType());
			intent.putExtra("Panel Resolution", deviceInfo.getPanel());
			intent.putExtra("start_activity", 1);

			startActivityForResult(intent, 0);
		}

	}

	/**
	 * Appends a placeholder projector identified by the marker IP string "---.---.---.---".
	 */
	private void addTestDevice(List<DeviceInfo> newResult) {

		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setName("Test Projector");
		deviceInfo.setIp("---.---.---.---");
		deviceInfo.setMac("---.---.---.---");
		deviceInfo.setType(1);
		deviceInfo.setPanel(1);
		deviceInfo.setStatus(1);
		deviceInfo.setModelFlg(0);
		newResult.add(deviceInfo);
	}

	/**
	 * Returns true only when neither the saved devices nor the new results already contain the
	 * marker IP. For example, a saved test device makes this false before the new list is checked.
	 */
	private boolean checkShouldAddTest(List<DeviceInfo> oldList, List<DeviceInfo> newList) {

		boolean shouldTest = true;
		boolean existInRawData = false;

		for (int i = 0; i < oldList.size(); i++) {
			String rawIp = oldList.get(i).getIp();
			if (rawIp.equals("---.---.---.---") ) {
				shouldTest = false;
				break;
			}
		}

		if (!shouldTest) {
			return shouldTest;
		}

		for (DeviceInfo deviceData : newList) {
			if (deviceData.getIp().equals("---.---.---.---") ) {
				existInRawData = true;
				break;
			}
		}

		if (existInRawData) {
			shouldTest =  false;
		}

		return shouldTest;
	}

	/**
	 * Returns the index of the first saved device with the same IP, or -1. The whole table is read
	 * on every call, so each filter loop reads it once per element it checks.
	 */
	private int contrastHistoryDevice(DeviceInfo sendDevice){

		List<DeviceInfo> rawList  = tableDBMgr.getAllDevice();

		for (int i=0; i<rawList.size(); i++) {
			if (sendDevice.getIp().equals(rawList.get(i).getIp())) {
				return i;
			}
		}
		return -1;
	}

	//compare old history with new discover list, get the different one and show them
	private void deviceContrast(List<DeviceInfo> result) {

		// newResult is the caller's list itself, so the test device and the removals change the
		// list passed in.
		List<DeviceInfo> newResult = result;
		ArrayList<DeviceInfo> rawDataList = tableDBMgr.getAllDevice();

		if (mConfiguration.isTestMode()) {
			boolean addTest = checkShouldAddTest(rawDataList, newResult);
			if (addTest) {
				addTestDevice(newResult);
			}
        }

		// An empty result leaves deviceDataList as the previous search left it. The message then
		// appears only if that list is also empty.
		if (newResult.size() != 0) {
			for (int i=0; i<newResult.size(); i++)
			{
				int j = contrastHistoryDevice(newResult.get(i));
				if( j != -1 )
				{
					newResult.remove(i);
					i--;
				}
			}

			deviceDataList.clear();
			for (DeviceInfo deviceData : newResult) {
				// Clones are stored, so later changes to the discovery objects do not reach the
				// displayed rows.
				deviceDataList.add(deviceData.clone());
			}
			mConnectionAdapter.setDeviceDataList(deviceDataList);
			mConnectionAdapter.notifyDataSetChanged();
		}

		if (deviceDataList.isEmpty())
		{
			showTextDailog();
		}
	}

	private void showTextDailog(){
		deviceListView.setVisibility(View.GONE);
		dailogText.setVisibility(View.VISIBLE);
	}

	private void showListView(){
		deviceListView.setVisibility(View.VISIBLE);
		dailogText.setVisibility(View.GONE);
	}

	@Override
	public void onDiscoveryFinish(List<DeviceInfo> result) {

		refreshIcon.setClickable(true);
		CloseDialog();

		deviceContrast(result);
	}

	/**
	 * msg is not used. The dialog is created lazily, and if show() throws, it is dismissed and
	 * discarded.
	 */
	public void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
		}

		try {
			progressDialog.show();
		}catch(Exception ex) {
			CloseDialog();
		}
	}

	/**
	 * Nulling the field makes the next showProgressDialog build a fresh dialog.
	 */
	public void CloseDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
