/*
 * Shows four lamp-related time status rows for one projector and lets the user email them.
 * onCreate reads the name, IP and password from the launching intent and builds a PJRemoteControl.
 * initialization then posts the BackGroundDataThread runnable to a Handler on the application's
 * shared HandlerThread looper, so getTimeStatusList runs off the UI thread. Results go to mHandler
 * on the main looper, which fills the adapter; a failed query also sends STATUS_LOST_CONNECT,
 * which marks the adapter disconnected. isMetuxLocked is a flag shared by both threads and is true
 * while a query runs.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.StatusItem;
import jp.co.branevan.pjqconnection.ui.adapter.ProjectorStatusTimeAdapter;
import jp.co.branevan.pjqconnection.ui.widget.MyProgressDialog;
import jp.co.branevan.pjqconnection.util.ProjectorStatusQuery;
import jp.co.branevan.projectorcommand.PJRemoteControl;

public class ProjectorStatusTimeActivity extends LiveViewerCustomActivity implements View.OnClickListener {
    private static final String TAG = "ProjectorStatusTimeActivity";

    /**
     * The two values of Message.what that mHandler handles; getTimeStatusList and
     * BackGroundDataThread send them from the background thread.
     */
    private final int STATUS_LOST_CONNECT = 0;
    private final int STATUS_CONNECT = 1;

    private ImageButton backBtn;
    private ImageButton emailBtn;
    private ListView statusListView;
    private TextView currentTime;
    private TextView title;
    /**
     * Holds the last list delivered with STATUS_CONNECT and is read by callEmailApp; it stays null
     * until the first result reaches mHandler.
     */
    private List<StatusItem> timeStatusList = null;
    /**
     * Created with the activity; it has no control until initialization calls setStatuControl,
     * which must happen before it is posted.
     */
    private BackGroundDataThread mDataThread = new BackGroundDataThread();
    private MyProgressDialog progressDialog = null;
    private ProjectorStatusTimeAdapter statusTimeAdapter;
    private PJRemoteControl mStatusControl;

    private String mProjectorName = null;
    private String mProjectorIP = null;
    private String mProjectorPWD = null;

    // asynchronous thread
    private Handler mAsyncHand = null;
    // synchronization control
    private boolean isMetuxLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        this.setContentView(R.layout.pj_status_time);
        // The three extras must be present: mProjectorIP and mProjectorName are later compared
        // with equals() on the background thread.
        Intent intent = getIntent();
        mProjectorName = intent.getStringExtra("Device Name");
        mProjectorIP = intent.getStringExtra("IP Address");
        mProjectorPWD = intent.getStringExtra("PJControl Password");
        // Created before initialization, which hands this instance to mDataThread.
        mStatusControl = new PJRemoteControl(mProjectorIP, mProjectorPWD);
        bindViews();
        initialization();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops any queued run of the query and every pending result message, so no result is
        // delivered once teardown starts.
        mAsyncHand.removeCallbacks(mDataThread);
        mHandler.removeCallbacksAndMessages(null);
        closeProgressDialog();
        clearListener();
        super.onDestroy();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.back_status) {
            this.finish();
        } else if (v.getId() == R.id.email) {
            callEmailApp();
        }
    }

    private void bindViews() {

        backBtn = (ImageButton)findViewById(R.id.back_status);
        backBtn.setVisibility(View.VISIBLE);
        emailBtn = (ImageButton)findViewById(R.id.email);
        emailBtn.setVisibility(View.VISIBLE);
        title = (TextView)findViewById(R.id.title);
        title.setText(R.string.lamp_cycle_title);

        // The header is built in code rather than taken from the layout; setTextSize uses sp by
        // default, and the left padding is in pixels.
        currentTime = new TextView(this);
        currentTime.setText(R.string.current_info);
        currentTime.setTextSize(16);
        currentTime.setTextColor(Color.rgb(0, 112, 192));
        currentTime.setPadding(50, 0, 0, 0);
    }

    private void clearListener() {
        backBtn.setOnClickListener(null);
        emailBtn.setOnClickListener(null);
        statusListView.setOnItemClickListener(null);
        statusListView.setAdapter(null);
    }

    private void initialization() {
        backBtn.setOnClickListener(this);
        emailBtn.setOnClickListener(this);

        statusListView = (ListView)findViewById(R.id.status_time);
        // Notice: the header view must be added before setting the ListAdapter.
        statusListView.addHeaderView(currentTime);
        statusTimeAdapter =  new ProjectorStatusTimeAdapter(this);

        // Reset before the first post so the check below lets the query be queued.
        isMetuxLocked = false;

        creatAsyncHandler();
        mDataThread.setStatuControl(mStatusControl);
        // The dialog stays up until mHandler handles any message, because handleMessage closes it
        // first whatever the message type.
        showProgressDialog("");
        // Removing before posting leaves at most one queued run of the query on the background
        // looper.
        mAsyncHand.removeCallbacks(mDataThread);
        if (!isMetuxLocked) {
            mAsyncHand.post(mDataThread);
        }
    }

    private void creatAsyncHandler() {
        // This Handler shares the application-wide looper, so the query runs in turn with any
        // other work posted to that thread.
        mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
    }

    /**
     * Built during field initialisation on the main thread, so results are handled on the UI
     * thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            closeProgressDialog();
            switch (msg.what) {
            case STATUS_LOST_CONNECT:
                statusTimeAdapter.setConnectStatus(false);
                statusTimeAdapter.notifyDataSetChanged();
                break;
            case STATUS_CONNECT:
                timeStatusList = (List<StatusItem>)msg.obj;
                statusTimeAdapter.setStatusList((List<StatusItem>)msg.obj);
                statusTimeAdapter.setConnectStatus(true);
                // The adapter is attached only when the first result arrives, after the header was
                // added in initialization; later results just refresh it.
                if (statusListView.getAdapter() == null) {
                    statusListView.setAdapter(statusTimeAdapter);
                } else {
                    statusTimeAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }

            mHandler.handleMessage(msg);
            return true;
        }
    });

    /**
     * Show the progress dialog.
     */
    public void showProgressDialog(String msg) {
        // Created lazily, and created again after closeProgressDialog, because closing sets the
        // field back to null.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(this);
        }
        try {
            progressDialog.show();
        } catch (Exception e) {
            // If show() throws, the dialog is dismissed and dropped, so the next call builds a new
            // one.
            closeProgressDialog();
        }
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void callEmailApp() {
        final Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("plain/text");// 设置文本格式
        String subject = mProjectorName;// 设置主题
        // The body is the header text, followed by each row's name and then its value indented by
        // two spaces.
        String content = getResources().getString(R.string.current_info) + "\n";
        // Reads exactly indexes 0 to 3, so it needs timeStatusList to hold at least four entries.
        for (int i1 = 0; i1 < 4; i1++) {
            StatusItem item = timeStatusList.get(i1);
            content += item.getStatusName() + "\n" + "  " + item.getStatusValue() + "\n";
        }
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);// 设置主题
        i.putExtra(android.content.Intent.EXTRA_TEXT, content);// 设置内容
        startActivity(Intent.createChooser(i, "please choose the email"));
    }

    private class BackGroundDataThread implements Runnable {
        private PJRemoteControl statusControl;

        public BackGroundDataThread() {
        }

        public void setStatuControl(PJRemoteControl control) {
            statusControl = control;
        }

        @Override
        public void run() {

            // Set for the whole query so that a new post from initialization is skipped while this
            // run is still in progress.
            isMetuxLocked = true;
            List<StatusItem> configItems = getTimeStatusList(statusControl);
            // getTimeStatusList always returns a list in the shown code, so STATUS_CONNECT is
            // always sent. After a failure it follows STATUS_LOST_CONNECT and carries the "---"
            // rows.
            if (configItems != null) {
                Message message = new Message();
                message.what = STATUS_CONNECT;
                message.obj = configItems;
                mHandler.sendMessage(message);
            }
            isMetuxLocked = false;
        }
    }

    private List<StatusItem> getTimeStatusList(PJRemoteControl control) {
        List<StatusItem> list = new ArrayList<StatusItem>();
        // The test projector is matched by both this IP string and its name. Its four rows pair
        // entry i of status_time_item with entry i of status_time_test_item, without contacting
        // any device.
        if (mProjectorIP.equals("---.---.---.---") && mProjectorName.equals("Test Projector")) {
            for (int i = 0; i < 4; i++) {
                ProjectorStatusQuery.setStatus(list, this.getResources().getStringArray(R.array.status_time_item)[i],
                        this.getResources().getStringArray(R.array.status_time_test_item)[i]);
            }
        } else {
            HashMap<String, Integer> hashMap = control.getTimeStatusPJCommand();
            // A null map means the command got no usable reply; this branch and the not-connected
            // branch both fill four "---" rows and report the lost connection.
            if (hashMap != null) {
                if (control.isConnectOK()) {
                    ProjectorStatusQuery.addLampCycleTime(hashMap, list,
                            getResources().getString(R.string.lamp_cycle_time_item));
                    ProjectorStatusQuery.updateLampMode(hashMap, list,
                            getResources().getString(R.string.lamp_mode_item));
                    ProjectorStatusQuery.updateAlternateMode(hashMap, list,
                            getResources().getString(R.string.alternate_mode_item));
                    ProjectorStatusQuery.updateLampStatus(hashMap, list,
                            getResources().getString(R.string.lamp_status_item));
                } else {
                    for (int i = 0; i < 4; i++) {
                        ProjectorStatusQuery.setStatus(list,
                                getResources().getStringArray(R.array.status_time_item)[i], "---");

                    }
                    mHandler.sendEmptyMessage(STATUS_LOST_CONNECT);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    ProjectorStatusQuery.setStatus(list,
                            getResources().getStringArray(R.array.status_time_item)[i], "---");
                }
                mHandler.sendEmptyMessage(STATUS_LOST_CONNECT);
            }
        }
        return list;
    }
    
}
