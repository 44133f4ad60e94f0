/*
 * Runs the remote-control panel for the currently connected projector: power, blank, freeze and
 * mute buttons, a volume seek bar and a grid of input ports. A Timer polls every 5000 ms by
 * posting RemoteDataReceive to a background handler, which reads the full projector state through
 * PJRemoteControl and sends messages to mHandler so the views are redrawn on the UI thread. User
 * actions build SendKeyData or SendPortData runnables and post them to the same background handler
 * after removing any pending ones. isMetuxLocked marks a runnable talking to the projector, and
 * InputFlag skips one state refresh after a user action. A projector listener and the moderator
 * flag on PresentationManager can show a dialog that closes the activity.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.talvilor.lib.ui.window.AlertDialogManager;
import cn.com.talvilor.lib.util.string.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.PortItem;
import jp.co.branevan.pjqconnection.ui.adapter.RemoteControlAdapter;
import jp.co.branevan.pjqconnection.ui.widget.ScrollGridView;
import jp.co.branevan.projector.sdkmanager.PresentationManager;
import jp.co.branevan.projector.sdkmanager.ProjectorListener;
import jp.co.branevan.projectorcommand.PJRemoteControl;
import jp.co.branevan.projectorcommand.PJRemoteControlConstants;

/**
 * Listens for clicks on the top buttons, taps in the port grid through the adapter's callback, and
 * touches on the volume bar.
 */
public class UtilRemoteControlActivity extends LiveViewerCustomActivity implements View.OnClickListener,
        RemoteControlAdapter.RemotePortClickListener, View.OnTouchListener{
    private final int DELAY = 0;
    /**
     * Poll period in milliseconds, used as the repeat interval for RemoteScanTask.
     */
    private final int LOOP_INTVAL = 5000;
    /**
     * Message codes for mHandler run 0 to 6 in sequence; MODERATOR_EXIT and DISCONNECT use 100 and
     * 101, outside that range.
     */
    private final int TOP_BUTTON = 0;
    private final int VOLUMN = TOP_BUTTON + 1;
    private final int PORT_BUTTON = VOLUMN + 1;
    private final int STATUS_LOST_CONNECT = PORT_BUTTON + 1;
    private final int STATUS_CONNECT = STATUS_LOST_CONNECT + 1;
    private final int CMD_NAK = STATUS_CONNECT + 1;
    private final int CMD_ERROR = CMD_NAK + 1;
    private final int FALSE = 0;
    private final int TRUE = FALSE + 1;
    private final int MODERATOR_EXIT = 100;
    private final int DISCONNECT = 101;
    private ImageButton powerBtn;
    private ImageButton blankBtn;
    private ImageButton freezeBtn;
    private ImageButton muteBtn;
    private ImageButton backBtn;
    private ScrollGridView portBtnGridView;
    private List<PortItem> portList;
    private RemoteControlAdapter remoteControlAdapter;
    private TextView title;

    private SeekBar mVolume;
    private PJRemoteControl remoteControl;
    private Timer mTimer;
    /**
     * State map filled by getAllPJCommand and read by the keys "power", "blank", "freeze", "mute",
     * "volume" and "inputSource". sendTopButtonData also writes the value it just sent, so the
     * next click toggles from that value before the next poll.
     */
    private HashMap<String, Integer> mRemoteValue;
    private DeviceInfo deviceInfo = null;

    private SendKeyData sendKeyData;
    private SendPortData sendPortData;
    private Handler mAsyncHand;
    private RemoteDataReceive dataReceive = new RemoteDataReceive();
    /**
     * True while a runnable on the background handler is talking to the projector. Polls and sends
     * check it before posting, and the timer skips a round while it is set.
     */
    private boolean isMetuxLocked;
    private boolean isMute = false;
    private boolean isPower = false;
    private String curType;
	private long lastClickTime = 0L;

    private DeviceTableMgr deviceDBMgr = null;
    private int test = 0;
    /**
     * Set to -1 by updateInputStatus when no listed port has the projector's current source value.
     */
    private int Last_Input_Pos = 0; // last input select postion
    /**
     * Cleared at the end of every RemoteDataReceive run and when a NAK or error dialog is shown.
     */
    private boolean InputFlag = false;//User choose input&onTouth then stop refresh UI

    /**
     * The field is built during activity construction, so this handler runs on the UI thread.
     * Every view change requested by the background runnables is routed through it by message
     * code.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case TOP_BUTTON:
                    // arg1 carries the drawable id; arg2 is 1 when the button should be shown
                    // selected.
                    updateFunView((ImageButton) msg.obj, msg.arg1,msg.arg2);
                    break;
                case VOLUMN:
                    // obj carries a boxed Boolean and must not be null, or the unboxing throws.
                    boolean enable = (Boolean) msg.obj;
                    int volume = msg.arg1;
                    updateVolumeView(volume, enable);
                    remoteControlAdapter.notifyDataSetChanged();
                    break;
                case PORT_BUTTON:
                    remoteControlAdapter.setConnectOk(true);
                    remoteControlAdapter.notifyDataSetChanged();
                    break;
                case STATUS_LOST_CONNECT:
                	// Passing true also marks the port adapter as disconnected, not only the top
                	// buttons.
                	disableAllRemoteView(true);
                    break;
                case STATUS_CONNECT:
                    remoteControlAdapter.setConnectOk(true);
                    remoteControlAdapter.notifyDataSetChanged();
                    break;
                case CMD_NAK:
                    String pfNAKTitle = "";
                    String pfNAKMsg = mPjApplication.getResources().getString(R.string.remote_control_nak);
                    createAlertDialog(pfNAKTitle, pfNAKMsg, null);
                    // Clearing the flag lets the next poll refresh the views after a rejected
                    // command.
                    InputFlag = false;
                    break;
                case CMD_ERROR:
                    String statusErrTitle = "";
                    String statusErrMsg = mPjApplication.getResources().getString(R.string.remote_control_error);
                    createAlertDialog(statusErrTitle, statusErrMsg, null);
                    InputFlag = false;
                    break;
                case MODERATOR_EXIT:
                    String redCardTitle = "";
                    String redCardMsg = mPjApplication.getResources().getString(R.string.moderator_stopping);
                    // Pressing OK closes this activity.
                    createAlertDialog(redCardTitle, redCardMsg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            finish();
                        }
                    });
                    break;
                case DISCONNECT:
                    String disconnectTitle = "";
                    String disconnectMsg = mPjApplication.getResources().getString(R.string.no_connected_device);
                    // Uses the application's dialog helper; pressing OK closes this activity.
                    PJApplication.CustomDialog(UtilRemoteControlActivity.this, disconnectTitle, disconnectMsg,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            });
                    break;
            }
            mHandler.handleMessage(msg);

            return true;
        }
    });

    private PresentationManager presentationManager = null;
    private CustomProjectorListener_Rem customPjListener;
    private boolean customAddListener = false;

    /**
     * Runs on the Timer's own thread. It drops any queued sends and polls and queues one fresh
     * poll, but does nothing while a runnable is still busy.
     */
    private class RemoteScanTask extends TimerTask {
        @Override
        public void run() {
            if (!isMetuxLocked) {
                mAsyncHand.removeCallbacks(sendPortData);
                mAsyncHand.removeCallbacks(sendKeyData);
                mAsyncHand.removeCallbacks(dataReceive);
                test = 0;
                mAsyncHand.post(dataReceive);
            }
        }
    }

    /**
     * The window flags must be set before setContentView. bindViews must run before
     * initialization, because initialization attaches listeners to the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        setContentView(R.layout.remote_control);
        bindViews();
        initialization();
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	//updata layout
    	setContentView(R.layout.remote_control);
    	bindViews();
        initialization();
        resumeTimer();
    }


    @Override
    protected void onResume() {
        // finish() does not return, so the rest of the method still runs when the app is in the
        // background.
        super.onResume();
  
        if (mPjApplication.isRunInBackground()) {
            finish();
        }

        String ip_addr = mPjApplication.getCurConnectDevice().getIp();
        // A device with this IP placeholder gets no network polling; its volume is kept in the
        // application object and restored here.
        if (ip_addr.equals("---.---.---.---")) {
            // just for debug device
        	int testValue = mPjApplication.getTestDeviceVolume();
        	mVolume.setProgress(testValue);
        } else {
        	// A cancelled Timer cannot schedule again, so a new one is created. It polls
        	// immediately and then every LOOP_INTVAL milliseconds.
        	mTimer = new Timer();
        	mTimer.schedule(new RemoteScanTask(), 0, LOOP_INTVAL);
        }
    }

    @Override
    protected void onPause() {
    	if(mTimer != null) {
        	mTimer.cancel();
        	mTimer.purge();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearListener();
    	if(mTimer != null) {
        	mTimer.cancel();
        	mTimer.purge();
        }
        presentationManager.removeProjectorListener(customPjListener);
        customAddListener = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_rect) {
            finish();
        } else {
        	if(isFastDoubleClick() || deviceInfo.getIp().equals("---.---.---.---"))
        			return;
        	
        	if(mRemoteValue != null && remoteControl.isConnectOK() && !isMetuxLocked) {
        		if(PresentationManager.getModerator_Flag()){
        			mHandler.sendEmptyMessage(MODERATOR_EXIT);
        			return;
        		}
    	        sendTopButtonData(view.getId());
        	} else {
        		if(PresentationManager.getModerator_Flag()){
        			mHandler.sendEmptyMessage(MODERATOR_EXIT);
        			return;
        		}
        		isMetuxLocked = true;
        		sendTopButtonData(view.getId());
        	}
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
    	if(event.getAction() == MotionEvent.ACTION_UP) {
    		if(mVolume.isEnabled() && !deviceInfo.getIp().equals("---.---.---.---")) {
    			if(PresentationManager.getModerator_Flag()){
        			mHandler.sendEmptyMessage(MODERATOR_EXIT);
        			return false;
        		}
    			// Makes the next poll skip its refresh, so the bar is not reset to the old volume
    			// before the projector applies the new one.
    			InputFlag = true;
            	isMetuxLocked = false;
	    		mAsyncHand.removeCallbacks(sendPortData);
	            mAsyncHand.removeCallbacks(sendKeyData);
	            mAsyncHand.removeCallbacks(dataReceive);
	            int seekVolue = mVolume.getProgress();
	            sendKeyData = new SendKeyData("volume", seekVolue);
	            // isMetuxLocked was just set false, so in practice only the connection state
	            // decides whether the send is posted.
	            if(!isMetuxLocked && remoteControl.isConnectOK()) {
	            	mAsyncHand.post(sendKeyData);
	            }
    		} else if(deviceInfo.getIp().equals("---.---.---.---")) {
    			// For the placeholder device, the volume is only stored; onResume restores it.
    			int seekVolue = mVolume.getProgress();
    			mPjApplication.setTestDeviceVolume(seekVolue);
    		}
    	}
        return false;
    }

    /**
     * Replaces any running Timer so that exactly one poll loop is active after a layout reload.
     */
    private void resumeTimer() {
    	if(mTimer != null) {
        	mTimer.cancel();
        	mTimer.purge();
        }
    	mTimer = new Timer();
		mTimer.schedule(new RemoteScanTask(), 0, LOOP_INTVAL);
    }

    /**
     * Builds the grid's list only once per activity instance. It keeps the device's ports whose
     * isSelect is true, in the device's order, and stays empty when the device has no port list.
     */
    private void initPortList() {
        if (portList == null) {
            portList = new ArrayList<PortItem>();
            if(deviceInfo != null && deviceInfo.getPortlist() != null) {
            	List<PortItem> deviceportList = deviceInfo.getPortlist();
	        	for(int i=0; i<deviceportList.size(); i++) {
	        		if(deviceportList.get(i).isSelect()) {
	        			portList.add(deviceportList.get(i));
	        		}
	        	}
            }
        }
    }

    /**
     * Full screen is applied only when the starting intent carries the "full_screen" extra set to
     * true.
     */
    private void initWindow() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean isFullScreen = intent.getBooleanExtra("full_screen", false);
            if (isFullScreen) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Resets the busy flag and wires the listeners, then loads the device and its ports, creates
     * the remote control for the device's IP, and creates the background handler and the port
     * adapter. The adapter must be built after initPortList, because it takes portList.
     */
    private void initialization() {
        isMetuxLocked = false;
        backBtn.setOnClickListener(this);
        powerBtn.setOnClickListener(this);
        blankBtn.setOnClickListener(this);
        freezeBtn.setOnClickListener(this);
        muteBtn.setOnClickListener(this);
        mVolume.setOnTouchListener(this);
        portBtnGridView.setOnItemClickListener(new PortBtnOnClickListener());

        try {
            // A failure to open the device table is printed and ignored; deviceDBMgr then stays
            // null.
            deviceDBMgr = new DeviceTableMgr(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        deviceInfo = mPjApplication.getCurConnectDevice();
        initPortList();

		remoteControl = new PJRemoteControl(mPjApplication.getCurConnectDevice().getIp(),"");

        // handler
        creatAsyncHandler();
        remoteControlAdapter = new RemoteControlAdapter(portList,this);
        portBtnGridView.setAdapter(remoteControlAdapter);
        remoteControlAdapter.setOnRemotePortClickListener(this);
		// A real device starts with every control greyed until the first poll fills in its state.
		if (!mPjApplication.getCurConnectDevice().getIp().equals("---.---.---.---")) {
			// not for debug device ;
			disableAllRemoteView(false);
		}
		// The listener is created and registered at most once per instance, even though
		// initialization runs again on configuration changes.
		presentationManager = PresentationManager.getPresentationManager();
		if(customPjListener == null) {
			customPjListener = new CustomProjectorListener_Rem();
		}
		if(!customAddListener) {
			presentationManager.addProjectorListener(customPjListener);
			customAddListener = true;
		}
    }

    private void bindViews() {
        backBtn = (ImageButton) findViewById(R.id.back_rect);
        backBtn.setVisibility(View.VISIBLE);
        portBtnGridView = (ScrollGridView)findViewById(R.id.port_list);
        powerBtn = (ImageButton) findViewById(R.id.power_btn);
        blankBtn = (ImageButton) findViewById(R.id.blank_btn);
        freezeBtn = (ImageButton) findViewById(R.id.freeze_btn);
        muteBtn = (ImageButton) findViewById(R.id.mute_btn);
        mVolume = (SeekBar) findViewById(R.id.volume_bar);

        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.remote_title);
    }

    /**
     * Greys the four top buttons and disables the volume bar at 0. It changes views directly, so
     * it must run on the UI thread; here it is called from initialization and mHandler.
     */
    private void disableAllRemoteView(boolean isRedFlush) {
    	if(isRedFlush) {
    		remoteControlAdapter.setConnectOk(false);
        	remoteControlAdapter.notifyDataSetChanged();
    	}
        powerBtn.setImageResource(R.drawable.power_disable);
        blankBtn.setImageResource(R.drawable.blank_disable);
        freezeBtn.setImageResource(R.drawable.freeze_disable);
        muteBtn.setImageResource(R.drawable.mute_disable);
        updateVolumeView(0, false);
    }


    /**
     * Removes every listener set in initialization and the adapter's port callback.
     */
    private void clearListener() {
        backBtn.setOnClickListener(null);
        portBtnGridView.setOnItemClickListener(null);
        powerBtn.setOnClickListener(null);
        blankBtn.setOnClickListener(null);
        freezeBtn.setOnClickListener(null);
        muteBtn.setOnClickListener(null);
        mVolume.setOnTouchListener(null);
        remoteControlAdapter.setOnRemotePortClickListener(null);
    }

    /**
     * Binds the handler to the application's shared HandlerThread. All projector I/O runnables run
     * there one at a time, in the order they were posted.
     */
    private void creatAsyncHandler() {
        mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
    }

    /**
     * Runs on the background thread. It sets the status of each port whose type equals either
     * argument and clears all the others. For example, ("HDMI1", "HDMI1") marks only HDMI1 ports.
     * One PORT_BUTTON message is sent per matching port so the grid redraws.
     */
    private void updateInputView(String inputType, String curInputType) {
        for (PortItem portItem : portList) {
            if (portItem.getType().equals(inputType) || portItem.getType().equals(curInputType)) {
            	portItem.setStatus(true);
            	mHandler.sendEmptyMessage(PORT_BUTTON);
            } else {
                portItem.setStatus(false);
            }
        }
    }

    private void updateVolumeView(int volume, boolean enable) {
    	if(enable)
    		mVolume.setEnabled(true);
    	else
    		mVolume.setEnabled(false);

    	mVolume.setProgress(volume);
    }

    
    /**
     * Volume starts at -1. A missing or non-Integer "volume" entry throws, sends DISCONNECT and
     * leaves -1. Negative volume or mute shows the bar disabled at 0. For example, volume 12
     * unmuted gives enabled 12, and volume 12 muted gives disabled 0. No message is sent when
     * mRemoteValue is null.
     */
    private void updateVolumeData() {
    	Message message = new Message();
    	
    	message.what = VOLUMN;
    	int volume = -1;
        if(mRemoteValue != null) {
        	try {
        		volume = ((Integer)mRemoteValue.get("volume")).intValue();
            } catch (Exception e) {
            	Log.e("-->(v41)", "updateVolumeData error: " + e.toString());
             	mHandler.sendEmptyMessage(DISCONNECT);
            }

	        // isMute was set by updateFunData for the mute button earlier in the same poll, so the
	        // mute state read here is current.
	        boolean enable = false;
	        if(volume >= 0 && !isMute) {
	        	enable = true;
	        } else {
	        	enable = false;
	        	volume = 0;
	        }

	        message.obj = enable;
	        message.arg1 = volume;
	        mHandler.sendMessage(message);
        }

    }

    /**
     * Maps the projector's input-source ordinal to a port type name, highlights matching ports and
     * records curType. A missing entry sends DISCONNECT and stops. An unmatched value changes no
     * statuses and leaves curType as it was.
     */
    private void updateInputStatus() {
        int keyValue = -1;
        try {
        	keyValue = ((Integer)mRemoteValue.get("inputSource")).intValue();
        } catch (Exception e) {
        	Log.e("-->(v41)", "updateInputStatus error: " + e.toString());
         	mHandler.sendEmptyMessage(DISCONNECT);
         	return;
        }

        if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPUTER1.ordinal()) {
        	updateInputView("Computer1","");
        	curType = "Computer1";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPUTER2.ordinal()) {
        	updateInputView("Computer2","");
        	curType = "Computer2";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPUTER3.ordinal()) {
        	updateInputView("Computer3","");
        	curType = "Computer3";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI1.ordinal()) {
        	updateInputView("HDMI1","HDMI1");
        	curType = "HDMI1";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI2.ordinal()) {
        	updateInputView("HDMI2","");
        	curType = "HDMI2";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI3.ordinal()) {
        	updateInputView("HDMI3","");
        	curType = "HDMI3";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDMI4.ordinal()) {
        	updateInputView("HDMI4","");
        	curType = "HDMI4";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_VIDEO1.ordinal()) {
        	updateInputView("Video1","Video1");
        	curType = "Video1";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_VIDEO2.ordinal()) {
        	updateInputView("Video2","");
        	curType = "Video2";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_SVIDEO.ordinal()) {
        	updateInputView("S-Video","");
        	curType = "S-Video";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_COMPONENT.ordinal()) {
        	updateInputView("Component","");
        	curType = "Component";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_USBA.ordinal()) {
        	updateInputView("USB-A","");
        	curType = "USB-A";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_USBB.ordinal()) {
        	updateInputView("USB-B","");
        	curType = "USB-B";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_LAN.ordinal()) {
        	updateInputView("LAN","");
        	curType = "LAN";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_DVID.ordinal()) {
        	updateInputView("DVI-D","");
        	curType = "DVI-D";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_HDBASET.ordinal()) {
        	updateInputView("HDBaseT","");
        	curType = "HDBaseT";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_SDI.ordinal()) {
        	updateInputView("SDI","");
        	curType = "SDI";

        } else if(keyValue == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_DISPLAYPORT.ordinal()) {
        	updateInputView("DisplayPort","");
        	curType = "DisplayPort";

        }
        // Searches by port value rather than by type name. The loop does not break, so the last
        // port with that value wins.
        Last_Input_Pos = -1;
        for (int i = 0; i < portList.size(); i++) {
            if (portList.get(i).getValue() == keyValue) Last_Input_Pos = i;
        }
    }

    /**
     * Runs on the UI thread from TOP_BUTTON messages; isSelect 1 means selected.
     */
    private void updateFunView(ImageButton imgBtn, int drawableId, int isSelect) {
        if (isSelect == 1) {
            imgBtn.setSelected(true);
        } else {
            imgBtn.setSelected(false);
        }
        imgBtn.setImageResource(drawableId);
    }

    /**
     * Builds the drawable name from the function name: value 0 gives fun + "_selector", 1 gives
     * fun + "_highlighted". For example, power 1 resolves "power_highlighted" and sets isPower.
     * Values other than 0 and 1 count as power off but leave isMute unchanged. getIdentifier
     * returns 0 for an unknown name, and then no message is sent.
     */
    private void updateFunData(ImageButton imgBtn, int keyValue, String fun) {
    	// While a user action is pending, the polled state is not drawn, so the image set at click
    	// time stays.
    	if(InputFlag)
    		return; //user choose input
    	
        int drawableId = 0;
        switch (keyValue) {
            case 0:
                drawableId = getResources().getIdentifier(fun +"_selector", "drawable", getPackageName());
                if (fun.equals("power")) {
                    isPower = false;
                }
                if (fun.equals("mute")) {
                    isMute = false;
                }
                break;
            case 1:
                drawableId = getResources().getIdentifier(fun+"_highlighted", "drawable", getPackageName());
                if (fun.equals("power")) {
                    isPower = true;
                }
                if (fun.equals("mute")) {
                    isMute = true;
                }
                break;
            default:
                drawableId = getResources().getIdentifier(fun + "_selector", "drawable", getPackageName());
                if (fun.equals("power")) {
                    isPower = false;
                }
                break;
        }

        
        if (drawableId > 0) {
            Message message = new Message();
            message.what = TOP_BUTTON;
            message.obj = imgBtn;
            message.arg1 = drawableId;

            if (keyValue == 1) {
                message.arg2 = 1;//selected
            } else {
                message.arg2 = 0;
            }
            
            // Blank and freeze ignore the name-based drawable. Blank is usable only with power on.
            // Freeze is usable only with power on and the blank button not selected.
            // RemoteDataReceive updates power first, so isPower here reflects the current poll.
            if (fun.equals("blank")) {
                if (isPower){
                	message.arg1 = R.drawable.blank_selector;	
                }
                else {
                	message.arg1 = R.drawable.blank_disable;
                	message.arg2 = 0;
                }
            } else if (fun.equals("freeze")) {
                if (isPower && !blankBtn.isSelected()){
                	message.arg1 = R.drawable.freeze_selector;	
                }else{
                	message.arg1 = R.drawable.freeze_disable;
                	message.arg2 = 0;
                }
            }        
            mHandler.sendMessage(message);
        }
        
    }

    /**
     * Runs on the UI thread. It reads the last polled state, updates the button image at once and
     * prepares the opposite value. Power on is sent directly; power off first asks for
     * confirmation, and DialogOnClickListener then sends it. Blank is sent only with power on, and
     * freeze only with blank off. In those refused cases state is 0 and nothing is posted. A
     * missing key throws and sends DISCONNECT.
     */
    private void sendTopButtonData(int id) {
    	int state = 1;
    	// Makes the next poll skip its refresh, so the projector has one period to apply the
    	// command before the views follow the polled state again.
    	InputFlag = true;
    	isMetuxLocked = false;
        try {
	        if (id == R.id.power_btn) {
	        	 int Data = mRemoteValue.get("power").intValue();
	            if (Data != PJRemoteControlConstants.POWER_VALUE_E.POWER_ON.ordinal()) {
	                powerBtn.setImageResource(R.drawable.power_highlighted);
	                sendKeyData = new SendKeyData("power", PJRemoteControlConstants.POWER_VALUE_E.POWER_ON.ordinal());
	            } else {
	            	state = 0;
	            	createTwoButtonDialog(getResources().getString(R.string.power_off), getResources().getString(R.string.close_power), new DialogOnClickListener(), null);
	            }
	        } else if (id == R.id.blank_btn) {
	        	int power = mRemoteValue.get("power").intValue();
	            if (power == PJRemoteControlConstants.POWER_VALUE_E.POWER_ON.ordinal()) {
		        	int Data = mRemoteValue.get("blank").intValue();
	                if (Data == PJRemoteControlConstants.BLANK_VALUE_E.BLANK_ON.ordinal()) {
	                    blankBtn.setImageResource(R.drawable.blank);
	                    freezeBtn.setImageResource(R.drawable.freeze);
	                    sendKeyData = new SendKeyData("blank", PJRemoteControlConstants.BLANK_VALUE_E.BLANK_OFF.ordinal());
	                } else {
	                    blankBtn.setImageResource(R.drawable.blank_highlighted);
	                    freezeBtn.setImageResource(R.drawable.freeze_disable);
	                    sendKeyData = new SendKeyData("blank", PJRemoteControlConstants.BLANK_VALUE_E.BLANK_ON.ordinal());
	                }
	            } else {
	            	state = 0;
	            }
	        } else if (id == R.id.freeze_btn) {
	            int blank = mRemoteValue.get("blank").intValue();
	            if (blank == PJRemoteControlConstants.BLANK_VALUE_E.BLANK_OFF.ordinal()) {
		        	int Data = mRemoteValue.get("freeze").intValue();
	                if (Data == PJRemoteControlConstants.FREEZE_VALUE_E.FREEZE_ON.ordinal()) {
	                    freezeBtn.setImageResource(R.drawable.freeze);
	                    sendKeyData = new SendKeyData("freeze", PJRemoteControlConstants.FREEZE_VALUE_E.FREEZE_OFF.ordinal());
	                } else {
	                    freezeBtn.setImageResource(R.drawable.freeze_highlighted);
	                    sendKeyData = new SendKeyData("freeze", PJRemoteControlConstants.FREEZE_VALUE_E.FREEZE_ON.ordinal());
	                }
	            } else {
	            	state = 0;
	            }
	        } else if (id == R.id.mute_btn) {
	        	int Data = mRemoteValue.get("mute").intValue();
	            if (Data == PJRemoteControlConstants.MUTE_VALUE_E.MUTE_ON.ordinal()) {
	                muteBtn.setImageResource(R.drawable.mute);
	                mVolume.setEnabled(true);
	                sendKeyData = new SendKeyData("mute", PJRemoteControlConstants.MUTE_VALUE_E.MUTE_OFF.ordinal());
	            } else {
	                muteBtn.setImageResource(R.drawable.mute_highlighted);  
		            mVolume.setEnabled(false);
	                sendKeyData = new SendKeyData("mute", PJRemoteControlConstants.MUTE_VALUE_E.MUTE_ON.ordinal());
	            }
	        }
        } catch (Exception e) {
        	Log.e("-->(v41)", "sendTopButtonData error: " + e.toString());
         	mHandler.sendEmptyMessage(DISCONNECT);
         	return;
        }
        
        if(state != 0) {
	        // Records the sent value so a second click before the next poll toggles back instead
	        // of repeating the same command.
	        mRemoteValue.put(sendKeyData.type, sendKeyData.val);
	        mAsyncHand.removeCallbacks(sendPortData);
	        mAsyncHand.removeCallbacks(sendKeyData);
	        mAsyncHand.removeCallbacks(dataReceive);
	        if (!isMetuxLocked) {
	                mAsyncHand.post(sendKeyData);
	        }
        }
    }

    /**
     * For a real device, any unsent port change is replaced. If no runnable is busy, the new one
     * is posted and the chosen port is highlighted; otherwise the previous highlight is restored.
     * The placeholder device only redraws the previous position.
     */
    private void changePort(int selectPort) {//set dee input
        if (!deviceInfo.getIp().equals("---.---.---.---")) {
	        mAsyncHand.removeCallbacks(sendPortData);
        	sendPortData = new SendPortData(portList.get(selectPort));
	        mAsyncHand.removeCallbacks(sendKeyData);
	        mAsyncHand.removeCallbacks(dataReceive);
	        if (!isMetuxLocked) {
	                mAsyncHand.post(sendPortData);
	                Last_Input_Pos = selectPort;
	                updatePortView(Last_Input_Pos);
	        } else {
	        	updatePortView(Last_Input_Pos);
	        }
        } else {
        	updatePortView(Last_Input_Pos);
        }
    }

    /**
     * The parameter shadows the field of the same name. Exactly one port is marked, or none when
     * the position is -1.
     */
    private void updatePortView(int Last_Input_Pos) {
    	for (int i = 0; i < portList.size(); i++) {
            PortItem portItem = portList.get(i);
            if (i == Last_Input_Pos) {
            	portItem.setStatus(true);
            } else {
            	portItem.setStatus(false);
            }
        }	
    	remoteControlAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void OnRemotePortClick(int position) {
	   if(PresentationManager.getModerator_Flag()){
			mHandler.sendEmptyMessage(MODERATOR_EXIT);
			return;
		}  
	   if(InputFlag)
	   {
		   return;
	   }
    	InputFlag = true;
	    isMetuxLocked = false;
        if(remoteControl.isConnectOK() && !isMetuxLocked) {
        	changePort(position);
        } else {
    	    updatePortView(Last_Input_Pos);
        }
    }

    
    /**
     * Rejects a click within 900 ms of the last accepted one; only accepted clicks update
     * lastClickTime. For example, clicks at 1000, 1500 and 2000 ms: 1500 is rejected (500 ms), and
     * 2000 is accepted (1000 ms after 1000). A zero or negative gap is accepted.
     */
    public  boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 900)  
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * A title is set only when it is non-empty; every caller here passes an empty string. Touching
     * outside the dialog does not cancel it.
     */
    public void createAlertDialog( String title, String message,DialogInterface.OnClickListener listener) {
        AlertDialogManager.MessageDialogArgs messageDialogArgs = new AlertDialogManager.MessageDialogArgs();
        if (!StringUtility.isEmpty(title)) {
            messageDialogArgs.setTitle(title);
        }
        messageDialogArgs.setMessage(message);
        messageDialogArgs.setCanceledOnTouchOutside(false);
        messageDialogArgs.setPositiveListener(listener);
        messageDialogArgs.setPositiveText(R.string.dailog_ok_btn);
        AlertDialogManager.showOneButtonMessageDialog(this, messageDialogArgs);
    }

    /**
     * Runs on the background handler. type selects the PJRemoteControl setter; an unknown type
     * sends nothing and leaves ret at 0. A result of -1 shows the NAK dialog and -2 the error
     * dialog.
     */
    private class SendKeyData implements Runnable{
    	public String type;
    	/**
    	 * The value to send, such as a volume level or an enum ordinal from
    	 * PJRemoteControlConstants.
    	 */
    	int val;

    	SendKeyData(String type, int val) {
    		this.type = type;
    		this.val = val;
    	}

        @Override
        public void run() {
        	int ret = 0;
        	isMetuxLocked = true;
        	switch(type) {
        	case "volume":
        		ret = remoteControl.setVolume(val);
        		break;
        	case "mute":
        		ret = remoteControl.setMute(val);
        		break;
        	case "power":
        		ret = remoteControl.setPower(val);
        		break;
        	case "blank":
        		ret = remoteControl.setBlack(val);
        		break;
        	case "freeze":
        		ret = remoteControl.setFreeze(val);
        		break;
        	}

    		if (ret == -1) {
                mHandler.sendEmptyMessage(CMD_NAK);
            } else if (ret == -2) {
                mHandler.sendEmptyMessage(CMD_ERROR);
            }
            isMetuxLocked = false;
        }
    }

    /**
     * Runs on the background handler and sends the port's value as the input source. Results are
     * handled the same way as in SendKeyData.
     */
    private class SendPortData implements Runnable{
    	private PortItem port;

    	SendPortData(PortItem port) {
    		this.port = port;
    	}

        @Override
        public void run() {
        	isMetuxLocked = true;
    		int ret;
    		int value = port.getValue();
    		ret = remoteControl.setInputSource(value);

    		if (ret == -1) {
				mHandler.sendEmptyMessage(CMD_NAK);
			} else if (ret == -2) {
				mHandler.sendEmptyMessage(CMD_ERROR);
			}

    		isMetuxLocked = false;
        }
    }

    /**
     * Runs on the background handler. When no user action is pending, it replaces mRemoteValue
     * with a fresh read and redraws power, blank, freeze and mute in that order, then input and
     * volume. With a user action pending, it skips both the read and the redraw. Either way it
     * clears InputFlag at the end, so the following poll refreshes. A lost connection greys the
     * controls, and a null map changes nothing.
     */
    private class RemoteDataReceive implements Runnable{

        @Override
        public void run() {
        	isMetuxLocked = true;
        	if(!InputFlag){
	        	HashMap tempHash;
	        	tempHash = remoteControl.getAllPJCommand();
	        	mRemoteValue = tempHash;
        	}
        	if(mRemoteValue != null) {
        		if(remoteControl.isConnectOK()) {
        			if(!InputFlag){
        				try {
		                    updateFunData(powerBtn, ((Integer) mRemoteValue.get("power")).intValue(), "power");
		                    updateFunData(blankBtn, ((Integer) mRemoteValue.get("blank")).intValue(), "blank");
		                    updateFunData(freezeBtn, ((Integer) mRemoteValue.get("freeze")).intValue(), "freeze");
		                    updateFunData(muteBtn, ((Integer) mRemoteValue.get("mute")).intValue(), "mute");
		                    updateInputStatus();
		                    updateVolumeData();
		                   
        				} catch (Exception e) {
        	            	Log.e("-->(v41)", "RemoteDataReceive error: " + e.toString());
        	             	mHandler.sendEmptyMessage(DISCONNECT);
        	            }
        			}
        		} else {
        			mHandler.sendEmptyMessage(STATUS_LOST_CONNECT);
        		}
        		
        	}
            isMetuxLocked = false;
            InputFlag = false;
        }
    }

    /**
     * Called when the power-off confirmation is accepted. It shows power off and greys blank and
     * freeze at once. Unlike the other senders, it does not remove a queued poll before posting.
     */
    private class DialogOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            powerBtn.setImageResource(R.drawable.power);
            sendKeyData = new SendKeyData("power", PJRemoteControlConstants.POWER_VALUE_E.POWER_OFF.ordinal());
            mAsyncHand.removeCallbacks(sendPortData);
            mAsyncHand.removeCallbacks(sendKeyData);
            if (!isMetuxLocked) {
                    mAsyncHand.post(sendKeyData);
            }
            blankBtn.setImageResource(R.drawable.blank_disable);
            freezeBtn.setImageResource(R.drawable.freeze_disable);
        }
    }
    /**
     * Grid item clicks go straight to changePort after the double-click filter. They do not check
     * the moderator flag or InputFlag, unlike OnRemotePortClick.
     */
    private class PortBtnOnClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	if(!isFastDoubleClick()) {
        		changePort(position);
            }
        }
    }
    
    /**
     * Reacts only to MODERATOR_MODE_RUNNING, which shows the exit dialog; every other callback is
     * empty.
     */
    private class CustomProjectorListener_Rem extends ProjectorListener {
		@Override
		public void projectorNotice(String info, ProjectorNoticeCode noticeCode) {
			if(noticeCode == ProjectorNoticeCode.MODERATOR_MODE_RUNNING){
				mHandler.sendEmptyMessage(MODERATOR_EXIT);
			}
		}
		@Override
		public void projectorConnectionEstablished(String info) {}
		@Override
		public void projectorConnectionFailed(String info) {}
		@Override
		public void updatePresenterMode(boolean enble) {}
		@Override
		public void updatePortionMode(int mode) {}
		@Override
		public void startCaptureResult(int res) {}
	}
}
