/*
 * Polls networked projectors for error status on a timer and raises an Android notification when a
 * new error appears. Callers start the service with intents whose Timeflag extra adds, modifies,
 * pauses or removes a projector entry in a list keyed by MAC address. Each entry owns a TimerTask
 * on one shared Timer, so every poll runs on that Timer's single background thread. A poll fetches
 * a status text over HTTP and reads a manufacturer tag, an error code and a random code from it.
 * It maps the error code to an index and compares the pair with the last one stored on the entry,
 * so only a changed error is broadcast and shown as a notification. If a projector returns no
 * status, polling for it is switched off and its error flag is cleared in the application's device
 * list and the database.
 */
package jp.co.branevan.pjqconnection.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.data.DeviceTableMgr;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.PJNotify;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.ui.activity.ProjectorStatusActivity;
import jp.co.branevan.pjqconnection.util.ProjectorStatusQuery;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Projector Status information.
 */
public class PJStatusService extends Service {

    private static String TAG = "PJStatusService";
    /**
     * Channel ID used both when registering the notification channel and when building each
     * notification; the two must match for notifications to show on API 26 and above.
     */
    private final String ChanelID = "PJErrorNotice";

    private DeviceTableMgr mTableDbMgr = null;

    /**
     * Shared between the thread that delivers intents and the Timer thread that runs the tasks;
     * adds, removals and the lookups in each task run are done while holding this list's monitor.
     */
    private List<PJNotify> ProjectNotifyList;
    /**
     * One Timer serves every projector, so a slow HTTP poll for one projector delays the polls for
     * the others.
     */
    private Timer mTimer;
    /**
     * Counter for PendingIntent request codes; it changes on every notification so each one gets
     * its own PendingIntent.
     */
    private int mId = 0;
    /**
     * When true, the code logs extra detail, replaces a missing status with canned text and cycles
     * through a fixed set of error codes.
     */
    private boolean mTestMode = false;
    private PJApplication mPjApplication;

    // Notify time (seconds)
    static private final int notifytime[] =
            {
                    1,
                    10,
                    30,
                    60,
                    300,
                    600,
                    1800,
                    3600
            };

    /**
     * Returning null means clients cannot bind to this service; it is only driven through
     * startService intents and onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, " PjStatusService onBind.............");
        return null;
    }

    @Override
    public void onCreate() {

        // The Timer and the list must exist before any onStartCommand, because every Timeflag
        // branch reads or schedules on them.
        mTimer = new Timer();
        ProjectNotifyList = new ArrayList<>();
        mPjApplication = (PJApplication) this.getApplication();

        try {
            // Any failure while creating the database manager or the channel is only printed, so
            // the service keeps running and a later poll may hit a null mTableDbMgr.
            mTableDbMgr = new DeviceTableMgr(this);
            Channel_Registration();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, " PjStatusService onCreate.............");
    }

    public void onStart() {
        Log.i(TAG, " PjStatusService onStart.............");
    }

    /**
     * Creates a polling entry unless one with the same MAC exists; returns true only when a new
     * entry and task were scheduled.
     */
    private boolean addPJTimer (String name, String mac, String ip, String pass,
                                       int time_cycle, boolean isOn, boolean[] notify_ctl, int model_flg) {
        // check if the same mac is exist or not

        for (int i = 0; i < ProjectNotifyList.size(); i++) {
            if (ProjectNotifyList.get(i).mac.equals(mac)) {
                // A null task means the entry was paused by delPJTimer(mac, false), so the call
                // reschedules it through modifyPJTimer instead of adding a duplicate.
                if ( ProjectNotifyList.get(i).task == null) {
                    modifyPJTimer(name, mac, ip, pass, time_cycle, isOn, notify_ctl, model_flg);
                }
                // Returns false both for an existing running entry and for one just resumed
                // through modifyPJTimer.
                return false;
            }
        }
        if (mTestMode) {
            Log.i(TAG, "Add project timer name: " + name + "mac: " + mac + " ip: " + ip
                    + " password: ***" + " time_cycle: " + time_cycle + " is_notify: " + isOn
                    + " model_flg: " + model_flg);
               // The loop reads 20 slots, so notify_ctl must hold at least 20 flags in test mode.
               for (int i = 0; i < 20; i++) {
                Log.i(TAG, "name: " + name + "notify_ctl[" + i + "] = " + notify_ctl[i]);
               }
        }
        PJNotify notify = new PJNotify(name, mac, ip, pass, time_cycle, isOn, notify_ctl);
        if (isOn) {
            notify.setNotifyCtl(notify_ctl);
        }

        synchronized (ProjectNotifyList) {
            ProjectNotifyList.add(notify);
        }
        // The position is looked up again after the locked add, and that index is handed to the
        // task together with the MAC; the task finds its entry by MAC on each run.
        int index = ProjectNotifyList.indexOf(notify);
        ProjectNotifyList.get(index).task = new PJServiceTask(index,
                ProjectNotifyList.get(index).mac, model_flg);
        // Delay 0 makes the first poll start at once; after that it repeats every time_cycle
        // milliseconds at a fixed rate.
        mTimer.scheduleAtFixedRate(ProjectNotifyList.get(index).task, 0, ProjectNotifyList.get(index).time_cycle);
        return true;
    }

    /**
     * Stops polling for a MAC; with isDelete true it also clears that projector's notifications
     * and drops the entry, otherwise the entry stays with a null task so it can be resumed later.
     */
    private boolean delPJTimer(String mac, boolean isDelete) {

        for (int i = 0; i < ProjectNotifyList.size(); i++) {
            if (ProjectNotifyList.get(i).mac.equals(mac)){
                if (mTestMode) {
                    Log.i(TAG, "delPJTimer OK index: " + i +" name :" + ProjectNotifyList.get(i).name);
                }
                if (ProjectNotifyList.get(i).task != null) {
                    ProjectNotifyList.get(i).task.cancel();
                    ProjectNotifyList.get(i).task = null;
                }
                if (isDelete) {
                    NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notifications are posted with the MAC as tag and the error index as id, so
                    // cancelling ids 0 to 19 under this tag removes those the service posted for
                    // this projector.
                    for (int j = 0; j < 20; j++) {
                        manager.cancel(ProjectNotifyList.get(i).mac, j);
                    }
                    synchronized (ProjectNotifyList) {
                        // Removing at i shifts later entries down, which is why tasks look up
                        // their entry by MAC rather than by a stored position.
                        ProjectNotifyList.remove(i);
                    }
                }
                return  true;
            }
        }
        Log.i(TAG, "delPJTimer NG");
        return false;
    }

    /**
     * Replaces an entry's settings and restarts its polling; returns false when no entry has this
     * MAC.
     */
    private boolean modifyPJTimer (String name, String mac, String ip, String pass,
                                          int time_cycle, boolean isOn, boolean[] notify_ctl, int model_flg) {

        // Check if Timer exist or not
        for (int i = 0; i < ProjectNotifyList.size(); i++) {
            if (ProjectNotifyList.get(i).mac.equals(mac)){

                if (mTestMode) {
                   for (int j = 0; j < 20; j++) {
                    Log.i("-->(v41)" , "name: " + name + "notify_ctl[" + j + "] = " + notify_ctl[j]);
                   }
                }

                // setNotify overwrites the stored fields, including the time cycle that the new
                // schedule below reads.
                ProjectNotifyList.get(i).setNotify(name, mac, ip, pass, time_cycle, isOn, notify_ctl);
                // Need to restart timer.
                if (ProjectNotifyList.get(i).task != null) {
                    (ProjectNotifyList.get(i).task).cancel();
                }

                // A TimerTask that has been scheduled cannot be scheduled again (Timer throws
                // IllegalStateException), so a new task object is needed for the new period.
                ProjectNotifyList.get(i).task = new PJServiceTask(i,
                        ProjectNotifyList.get(i).mac, model_flg);
                mTimer.scheduleAtFixedRate(ProjectNotifyList.get(i).task, 0, ProjectNotifyList.get(i).time_cycle);
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the projector settings from the intent extras and sends the request to add, modify,
     * pause or delete based on Timeflag; START_NOT_STICKY tells the system not to recreate the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startService) {

        String name = intent.getStringExtra("Device Name");
        String mac = intent.getStringExtra("MAC Address");
        String ip = intent.getStringExtra("IP Address");
        String timecycle = intent.getStringExtra("Time Cycle");
        boolean isOn = intent.getBooleanExtra("isNotifyOn", false);
        String pass = intent.getStringExtra("PJControl Password");
        // The default of 3 matches no branch below, so an intent without Timeflag changes nothing.
        int Timeflag = intent.getIntExtra("Timeflag", 3);
        int model_flg = intent.getIntExtra("Model Flg", 0);
        // Flags stay all false when isNotifyOn is false, so no error index would trigger a
        // notification.
        boolean[] notify_ctl = new boolean[20];

        if (isOn) {
            for (int i = 0; i < 20; i++ ) {
                notify_ctl[i] = intent.getBooleanExtra("Notify" + i, false);
            }
        }

       if (name != null) {
           // A projector with this name and placeholder IP is ignored entirely, with no timer
           // added or changed.
           if (name.equals("Test Projector") && ip != null && ip.equals("---.---.---.---")) {
               return  START_NOT_STICKY;
           }
       }

       // With no usable MAC, the IP is used as the list key, so add, delete and lookups for that
       // projector all match on its IP.
       if (mac == null || mac.equals(" ") || mac.equals("")) {
           mac = ip;
       }

       if (Timeflag == 0) {
           // add the projector timer task
           if (timecycle != null && ip != null) {
               // The time cycle string is turned into an index into notifytime and then into
               // milliseconds; for example an index of 3 gives 60 seconds and a period of 60000
               // ms, while an index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
               addPJTimer(name, mac, ip, pass, notifytime[ProjectorStatusQuery.getTimeCycle(timecycle)] * 1000, isOn, notify_ctl, model_flg);
           }

       } else if (Timeflag == 2) {
           // Flag 2 removes the entry and cancels its notifications; flag 4 below only stops the
           // task and keeps the entry.
           delPJTimer(mac, true);
       } else if (Timeflag == 4) {
           delPJTimer(mac, false);
       } else if (Timeflag == 1) {
           // modify project timer task.
           if  (timecycle != null && ip != null) {
               // Same conversion as for adding; the entry is changed only if its MAC is already in
               // the list.
               modifyPJTimer(name, mac, ip, pass, notifytime[ProjectorStatusQuery.getTimeCycle(timecycle)] * 1000, isOn, notify_ctl, model_flg);
           }
       }
       return START_NOT_STICKY;
    }

    /**
     * Returns the raw status text for the projector at this address, or null when the request
     * throws.
     */
    public static String getPJStatus(String ip) {
        String err = "";
        String url = "http://" + ip + "/ErrStatus/status.txt";
        try {
            err = getJsonStringGet(url);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("-->(v41)", Objects.requireNonNull(e.getMessage()));
            return null;
        }
        return err;
    }

    /**
     * Performs a GET and returns the body decoded as UTF-8 on HTTP 200 and null on any other
     * status code. It returns an empty string when the connection is null or when reading the
     * response fails inside the try.
     */
    private static String getJsonStringGet(String strUrl) throws Exception{
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        String json = "";

        if (conn == null) {
            return json;
        }
        try {
            // If it takes more than this long, you will time out(milliseconds)
            conn.setConnectTimeout(3000);

            // getResponseCode sends the request, so the connect timeout must be set before this
            // call to take effect.
            final int resCode = conn.getResponseCode();
            if (resCode== HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "get error from http successed");
                InputStream stream = conn.getInputStream();
                json = readData(stream, "UTF-8");
            }else{
                Log.i(TAG, "get error from http none");
                // A null here reaches the task, which treats it as the projector being unavailable
                // and disables its polling.
                json = null;
            }
        }catch (Exception e) {
            // Close the connection.
            conn.disconnect();
            Log.i(TAG, "get error from http failed");
            // json is still the empty string at this point, which the task treats as "nothing to
            // report" and keeps polling.
            return json;
        }

        // Close the connection.
        conn.disconnect();

        return json;
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks and decodes it once at the end, so a
     * multi-byte UTF-8 character split across two chunks is still decoded correctly.
     */
    private static String readData(InputStream stream, String encoding) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int readlen = 0;

        while((readlen = stream.read(buf)) != -1) {
            bout.write(buf, 0, readlen);
        }

        byte[] rsp = bout.toByteArray();
        bout.close();
        stream.close();
        // Closing both streams before decoding means the caller must not reuse the stream it
        // passed in.
        String res = new String(rsp, encoding);

        return res;
    }

    /**
     * Fetches a URL with the Apache HttpClient and returns the body, or the empty string if the
     * request fails.
     */
    private String getXmlStringByUrl(String url) {
        String result = "";
        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        HttpGet mHttpGet = new HttpGet(url);
        ResponseHandler<String> mHttpResponseHandler = new BasicResponseHandler();

        try {
            result = mHttpClient.execute(mHttpGet, mHttpResponseHandler);
            // Turns the string back into the bytes it came from under ISO-8859-1 and decodes them
            // as UTF-8, which fixes a UTF-8 body that was read as ISO-8859-1.
            result = new String(result.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.i("-->(v41)", "HttpClientConnector connection failed");
            e.printStackTrace();
        }
        // Shutting down the connection manager releases the client's connections whether or not
        // the request succeeded.
        mHttpClient.getConnectionManager().shutdown();

        return result;
    }

    @Override
    public void onDestroy() {

        Log.i(TAG, "onDestroy..........................");
        super.onDestroy();
       // Cancelling the Timer discards every scheduled task; the Timer cannot be used again, and a
       // new one is only made in onCreate.
       mTimer.cancel();
    }

    protected void onStop() {
        Log.i(TAG, "onStop........");
    }

    /**
     * One task per projector; each run re-reads the projector's entry by MAC, polls it, and raises
     * a notification when the error state has changed.
     */
    public class PJServiceTask extends TimerTask {

        /**
         * Position in the test-mode code table, kept across runs of this task.
         */
        private int count = 0;
        private String mac;
        private int id;
        private int model_flg;

        public PJServiceTask(int task_id, String mac, int model_flg)
        {

            this.id = task_id;
            this.mac = mac;
            this.model_flg = model_flg;
        }

        /**
         * The method is synchronized on the task, so two runs of the same task never overlap; with
         * one Timer thread they are already sequential.
         */
        @Override
        public synchronized void run() {

            PJNotify notify = null;
            // The last entry with a matching MAC wins; the reference taken here is the live list
            // entry, so later field updates affect the stored state.
            synchronized (ProjectNotifyList) {
                for (int i = 0; i < ProjectNotifyList.size(); i++) {
                    if (ProjectNotifyList.get(i).mac.equals(mac)){
                        notify = ProjectNotifyList.get(i);
                    }
                }
            }
            // No entry means the projector was removed after this task was scheduled, and the run
            // does nothing.
            if (notify == null)
                return;

            // Polling continues while notifications are off, but no HTTP request is made.
            if (!notify.is_notify)
                return;

            // Check if the projector is online?

            String dataa = "";
            String Manufacturer = "";
            String ErrCode = "";
            String RandomCode_Char = "";
            long RandomCode = 0x00;
            int Err_Index = 0;

            // This call blocks the Timer thread for up to the connect timeout when the projector
            // does not answer.
            dataa = PJStatusService.getPJStatus(notify.ip);

            if (mTestMode && dataa == null) {
                dataa = "VER:0x001 ERR:0x0001 0x1234AB78";
            }

            // A null status marks the projector as unreachable: further runs stop at the is_notify
            // check until the entry is modified again.
            if (dataa == null) {
                notify.is_notify = false;
                ArrayList<DeviceInfo> d =  mPjApplication.getDeviceList();
                for(int i = 0, size = d.size(); i < size; i++){
                    if (notify.ip.equals(d.get(i).getIp())) {
                        DeviceInfo info = mPjApplication.getDeviceList().get(i);
                        info.setErrorStatus(false);
                        mTableDbMgr.updateDevice(notify.ip, info);
                        // The entry is replaced at the same position so the device list keeps its
                        // order.
                        mPjApplication.getDeviceList().remove(i);
                        mPjApplication.getDeviceList().add(i, info);
                        break;
                    }
                }
                return;
            }

            // An empty string comes from a failed read or a null connection; it is ignored so the
            // next run tries again.
            if (dataa.equals("")) {
                return;
            }

            // The two characters after "MAN:" must be HM or MX, otherwise the status is ignored; a
            // tag at the very end of the text throws IndexOutOfBoundsException and ends the run.
            int man_index = dataa.indexOf("MAN:");
            if (man_index == -1 || man_index >= dataa.length()) {
                return;
            } else {
                try {
                    Manufacturer = dataa.substring(man_index+4, man_index+6);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return;
                }
                if (!Manufacturer.equals("HM") && !Manufacturer.equals("MX")) {
                    return;
                }
            }

            // Expected layout after the tag is four hex digits, a separator, "0x" and eight hex
            // digits: for "ERR:0x0012 0x1234ABCD", characters 6 to 9 give "0012" (18) and
            // characters 13 to 20 give "1234ABCD".
            int error_index = dataa.indexOf("ERR:0x");
            if (error_index == -1 || error_index >= dataa.length()) {
                return;
            } else {
                try {
                    ErrCode = dataa.substring(error_index+6, error_index+10);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    if (ErrCode == null || ErrCode.equals("")) {
                        return;
                    } else {
                        // The hex error code and the model flag are mapped to an index into the
                        // notify_ctl flags and the error_notify_list strings; -1 and -2 mean no
                        // notification.
                        Err_Index = ProjectorStatusQuery.getErrorIndex(Integer.parseInt(ErrCode, 16), model_flg);
                    }
                    RandomCode_Char = dataa.substring(error_index+13, error_index+21);
                    if (RandomCode_Char == null || RandomCode_Char.equals("")) {
                        return;
                    } else {
                        // Parsed as long because eight hex digits can exceed the int range.
                        RandomCode = Long.parseLong(RandomCode_Char,16);
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return;
                }
                Log.i(TAG, notify.name + notify.ip + "ERR:  " + ErrCode + "   RANDOMCODE "+RandomCode_Char);
            }

            // In test mode the parsed error index is overwritten with one from a fixed table of 41
            // codes, one per run.
            if (mTestMode) {
                // 41 error codes cycled through in test mode
                int test_codes[] = new int[] {
                        0x01,
                        0x02,
                        0x03,
                        0x04,
                        0x5a,
                        0x63,
                        0x46,
                        0x05,
                        0x07,
                        0x08,
                        0x0c,
                        0x0f,
                        0x10,
                        0x13,
                        0x23,
                        0x68,
                        0x69,
                        0x5c,
                        0x41,
                        0x52,
                        0x60,
                        0x0a,
                        0x06,
                        0x40,
                        0x42,
                        0x43,
                        0x44,
                        0x45,
                        0x50,
                        0x51,
                        0x54,
                        0x55,
                        0x56,
                        0x62,
                        0x65,
                        0x5b,
                        0x64,
                        0x66,
                        0x59,
                        0x67,
                        0x61,
                };
                Err_Index = ProjectorStatusQuery.getErrorIndex(test_codes[count], model_flg);
                // Codes with no index are skipped, and the counter still advances to the next
                // code.
                if (Err_Index < 0) {
                    count++;
                    return;
                }
                Log.e(TAG, notify.name + notify.ip + "ERR:  " + "0X" + test_codes[count] +
                "  " + getResources().getStringArray(R.array.error_notify_list)[Err_Index] + "  on/off  :" +
                        notify.notify_ctl[Err_Index] + "  notify_ctl[" + Err_Index + "]");
                count++;
                // Wraps after the 41st entry so the table repeats.
                if (count == 41) count = 0;
            }

            // Skip error indexes -2 and -1.
            // next judgment: whether the error random code change or not.
            if (Err_Index != -2 && Err_Index != -1) {

                // A notification is raised only when the error index or the random code differs
                // from the values last stored, so an unchanged report does not repeat the alert.
                if ( (Err_Index != notify.last_error) || (RandomCode != notify.last_random_code)) {

                    synchronized (ProjectNotifyList) {
                        for (int i = 0; i < ProjectNotifyList.size(); i++) {
                            if (ProjectNotifyList.get(i).mac.equals(notify.mac)) {
                                ProjectNotifyList.get(i).last_error = Err_Index;
                                ProjectNotifyList.get(i).last_random_code = RandomCode;
                                // new error status, and update to notifty list.
                                Log.i(TAG, "projectmac " + ProjectNotifyList.get(i).mac + "index is " + i);

                                break;
                            }
                        }
                    }

                    // find a new error.
                    if (notify.notify_ctl[Err_Index]) {
                        // send broadcast
                        Intent intent = new Intent();
                        // setPackage limits the broadcast to receivers in this app.
                        intent.setAction(Constants.ACTION_SERVICE_NOTIFICATION);
                        intent.setPackage(getPackageName());
                        intent.putExtra("Device Name", notify.name);
                        intent.putExtra("IP Address", notify.ip);
                        intent.putExtra("PJControl Password", notify.password);
                        intent.putExtra("Error Status", Err_Index);
                        intent.putExtra("Model Flg", model_flg);
                        sendBroadcast(intent);

                        // send error notification
                        Log.i(TAG, "send notifycation.............");
                        // The tap intent opens the status screen for this projector;
                        // FLAG_ACTIVITY_SINGLE_TOP reuses an existing instance on top instead of
                        // stacking a new one.
                        intent = new Intent(PJStatusService.this, ProjectorStatusActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("Device Name", notify.name);
                        intent.putExtra("IP Address",notify.ip);
                        intent.putExtra("PJControl Password", notify.password);
                        intent.putExtra("Service Notification", true);
                        intent.putExtra("Model Flg", model_flg);
                        // Request codes cycle through 0 to 255, so up to 256 recent notifications
                        // keep separate PendingIntents before a code is reused and updated by
                        // FLAG_UPDATE_CURRENT.
                        mId++;
                        // Pending intent request code wraps around at 256.
                        if (mId == 256) {
                            mId = 0;
                        }
                        Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
                        PendingIntent pending = PendingIntent.getActivity(
                                PJStatusService.this,mId,intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(PJStatusService.this);
                        builder.setContentTitle(notify.name).
                                setContentText(getResources().getStringArray(R.array.error_notify_list)[Err_Index]).
                                setContentIntent(pending).
                                setTicker(notify.name +": "+ getResources().getStringArray(R.array.error_notify_list)[Err_Index]).
                                setWhen(0).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                                        | Notification.DEFAULT_LIGHTS).setLargeIcon(icon).
                                setSmallIcon(R.drawable.ic_launcher_test2);
                        // Color and channel are set only on API 26 and above, where channels
                        // exist.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.cyan));
                            builder.setChannelId(ChanelID);
                        }

                        NotificationManager nManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                        // Tag and id make one notification per projector per error index;
                        // cancelling first makes a repeat of the same error alert again instead of
                        // updating quietly.
                        nManager.cancel(notify.mac,Err_Index);
                        nManager.notify(notify.mac,Err_Index,builder.build());
                    }
                }
            }
        }
    }

    // Channel registration
    private void Channel_Registration(){
        // Channels exist only on API 26 and above; on older versions the notification builder is
        // used without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //Channel ID
            //Channel  Name
            //IMPORTANCE
            NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // High importance lets the error notices pop up on screen, and public lockscreen
            // visibility shows their full content on the lock screen.
            NotificationChannel channel = new NotificationChannel(ChanelID,"PJQuickConnection", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }
    }
}
