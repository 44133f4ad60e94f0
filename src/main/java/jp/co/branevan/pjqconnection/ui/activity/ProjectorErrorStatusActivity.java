/*
 * Shows one projector's error status as a 13-row list: the current error and a history of ten past
 * errors, each with up to five detail lines such as lamp or light-source time, filter time, system
 * time, voltage and temperature. On creation the screen builds blank rows and posts a runnable to
 * a shared background looper. That runnable queries the projector row by row through
 * PJRemoteControl, or fills canned data for the test projector, and edits the same row objects the
 * adapter displays. After each step it sends a message to a main-thread handler, which refreshes
 * the list. A service broadcast for the same IP address closes the screen with a result, and the
 * mail button turns the rows into plain text for a send chooser.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import jp.co.branevan.pjqconnection.model.ErrorStatusItem;
import jp.co.branevan.pjqconnection.model.StatusItem;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.ui.adapter.ProjectorErrorStatusAdapter;
import jp.co.branevan.pjqconnection.ui.widget.MyProgressDialog;
import jp.co.branevan.pjqconnection.util.ProjectorStatusQuery;
import jp.co.branevan.projectorcommand.PJRemoteControl;

/**
 * プロジェクタのエラーステータスデータ受信と表示を行う
 *
 */
public class ProjectorErrorStatusActivity extends LiveViewerCustomActivity implements
        View.OnClickListener {
    
    /** Log に出力する際の TAG */
    private static final String TAG = "ProjectorStatusHistoryActivity";

    /** プロジェクタ接続失敗時またはプロジェクタ切断 */
    private final int STATUS_LOST_CONNECT = 0;

    /** プロジェクタ接続成功 */
    private final int STATUS_CONNECT = 1;

    /** プロジェクタのエラーステータスリスト*/
    private List<ErrorStatusItem> errorStatusList = null;

    /**UI: 戻るボタン*/
    private ImageButton backBtn;

    /**UI: タイトル*/
    private TextView title;

    /**UI: メールボタン*/
    private ImageButton emailBtn;

    /** プロジェクタエラーステータス表示用リストビュー */
    private ListView statusListView;

    /** プロジェクタエラーステータスデータ受信用スレッド */
    private BackGroundDataThread mDataThread = new BackGroundDataThread();

    /** エラーステータスデータ受信アダプター */
    private ProjectorErrorStatusAdapter errorStatusAdapter;

    /** REMOTE CONTROL */
    private PJRemoteControl mStatusControl;

    /** プログレスダイアログ */
    private MyProgressDialog progressDialog = null;

    /** プロジェクタ名  */
    private String mProjectorName = null;

    /** プロジェクタIP アドレス */
    private String mProjectorIP = null;

    /** プロジェクタコントロールパスワード */
    private String mProjectorPWD = null;

    /** 状態取得処理スレッド */
    private Handler mAsyncHand = null;

    /** 状態取得処理の実行中フラグ */
    private boolean isMetuxLocked;

    /** ブロードキャストレシーバ(サービス通知を受信) */
    private ServiceNotificationReceiver mBroadcastReceive = null;

    /**
     * Written from the main thread (finish) and the background looper (connection failure, error
     * 255), and read by the query loop on the looper. Once true, the loop stops before querying
     * the next row.
     */
    private volatile boolean mFinish = false;

    /**
     * Taken from the "Model Flg" extra, defaulting to 0. Values 2 and 3 label the first detail
     * line with the light-source time string and use the light-source query helpers; any other
     * value uses the lamp time label and helpers.
     */
    private int mModelFlg = 0;
    
    /**
     * The remote control is built from the intent's IP and password before initialization runs,
     * because initialization hands it to the background runnable and posts that runnable at once.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.slide_up, R.anim.stay);
        setContentView(R.layout.pj_error_status);
        Intent intent = getIntent();
        mProjectorName  = intent.getStringExtra("Device Name");
        mProjectorIP    = intent.getStringExtra("IP Address");
        mProjectorPWD   = intent.getStringExtra("PJControl Password");
        mModelFlg = intent.getIntExtra("Model Flg", 0);

        mStatusControl = new PJRemoteControl(mProjectorIP, mProjectorPWD);
        bindViews();
        initialization();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onDestroy() {
        // Listeners and the adapter are detached first. The receiver registered in initialization
        // is unregistered after super.onDestroy.
        clearListener();
        super.onDestroy();
        unregisterReceiver(mBroadcastReceive);

    }

    /**
     * UI の押下時のアクションを設定する
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(final View v) {
        // The back button only finishes; finish also sets mFinish, so a query still running stops
        // at its next row.
        if (v.getId() == R.id.back_status) {
            finish();
        } else if (v.getId() == R.id.email) {
            callEmailApp();
        }
    }

    @Override
    public void finish() {
        // mFinish is set after super.finish, and the background loop checks it before each row's
        // command, so leaving the screen skips the remaining history queries.
        super.finish();
        mFinish = true;
    }

    /**
     * リソースID からインスタンスを取得する
     */
    private void bindViews() {
        // Only the back and mail buttons and the title are bound here; the list view is looked up
        // later in initialization.
        backBtn = (ImageButton) findViewById(R.id.back_status);
        backBtn.setVisibility(View.VISIBLE);
        emailBtn = (ImageButton) findViewById(R.id.email);
        emailBtn.setVisibility(View.VISIBLE);
        title = (TextView)findViewById(R.id.title);
        title.setText(R.string.error_status_title);
    }

    /**
     * ClickListener を解除する.
     */
    private void clearListener() {
        // statusListView is assigned in initialization, so this relies on initialization having
        // run; onCreate guarantees that order.
        backBtn.setOnClickListener(null);
        emailBtn.setOnClickListener(null);
        statusListView.setOnItemClickListener(null);
        statusListView.setAdapter(null);
    }

    /**
     * 初期化処理を行う
     */
    private void initialization() {

        // UI の押下時のアクションを設定する
        backBtn.setOnClickListener(this);
        emailBtn.setOnClickListener(this);

        //リストビューの初期化
        //ListのComponentを生成
        statusListView = (ListView)findViewById(R.id.projector_error_status_list);
        // One adapter instance lives for the whole screen; the handler swaps its list reference
        // and connect flag instead of creating a new adapter.
        errorStatusAdapter = new ProjectorErrorStatusAdapter(this);
        
        //バス処理フラグの初期化
        isMetuxLocked = false;


        //状態取得処理スレッドを生成
        creatAsyncHandler();

        //Listの初期化
        errorStatusList = new ArrayList<ErrorStatusItem>();

        //リストビューデータの初期設定
        for (int i = 0; i < 11; i++) {
            // Rows 0 and 1 get an extra blank row first, giving 13 rows. Trace: i=0 adds index 0
            // blank and index 1 "No.0"; i=1 adds index 2 blank and index 3 "No.1"; i=2..10 add
            // indices 4..12. Indices 0 and 2 act as headers that the query loops skip; index 1 is
            // the current error and 3..12 are the history.
            if ((i == 0)
                    || (i == 1)) {
                setErrorStatus(errorStatusList, "", "");
            }
            setErrorStatus(errorStatusList, "No." + i, "");
        }

        //リストビューにデータを更新
        errorStatusAdapter.setErrorList(errorStatusList);

        //リストビューに未接続状態を設定
        errorStatusAdapter.setConnectStatus(false);

        //リストビューにAdapterを設定
        statusListView.setAdapter(errorStatusAdapter);
        
        // The runnable receives the same list object the adapter shows, so background writes
        // change the visible rows in place and the handler mostly just notifies.
        mDataThread.setStatuControl(mStatusControl);
        mDataThread.setErrorList(errorStatusList);
        
        //状態取得処理を一度停止する
        mAsyncHand.removeCallbacks(mDataThread);
        // removeCallbacks drops any queued run first, so at most one pending run is queued from
        // here. The flag was reset to false just above, so this post happens.
        if (!isMetuxLocked) {
            //プロジェクタ状態取得コマンド送信ロック停止の場合、バス処理を行う
            //状態取得処理をスタートする
            mAsyncHand.post(mDataThread);
        }

        //プロジェクタ状態変更の場合、状態表示画面の状態表示も同時に更新
        mBroadcastReceive = new ServiceNotificationReceiver();
        // The receiver only reacts to ACTION_SERVICE_NOTIFICATION; onReceive also compares the
        // broadcast's IP with this screen's projector.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_SERVICE_NOTIFICATION);
        //登録する
        registerReceiver(mBroadcastReceive, filter);
    }

    private void setResultForActivity() {
        // The caller of this screen gets result code 8 with "ErrorStatusBack" = true when a
        // service notification closes it.
        Intent intent = new Intent();
        intent.putExtra("ErrorStatusBack", true);
        setResult(8, intent);
    }
    
    /**
     * 状態取得処理スレッドを生成
     */
    private void creatAsyncHandler() {
        // The runnable runs on the application-wide HandlerThread's looper, off the main thread,
        // queued behind any other work posted to that looper.
        mAsyncHand = new Handler(PJApplication.getMyHandlerThread().getLooper());
    }

    /**
     * エラーステータス名, データを初期設定
     * @param list:データ一覧
     * @param statusNO:  "No.0"など
     * @param status:エラーステータス名
     * @return ステータス内容
     */
    private List<StatusItem> setErrorStatus(List<ErrorStatusItem> list, String statusNO, String status) {

        // Appends a new row. The returned detail list is the one updateDetailedStatus and the test
        // loop later fill.
        ErrorStatusItem item = new ErrorStatusItem();
        item.setStatusNo(statusNO);
        item.setStatusName(status);
        list.add(item);
        return item.getStatusInfo();
    }

    /**
     * エラーステータス名, データを変更
     * @param list:データ一覧
     * @param index : インデックス
     * @param statusNO:  "No.0"など
     * @param status:エラーステータス名
     * @return エラーステータス一覧
     */
    private List<StatusItem> chgErrorStatus(List<ErrorStatusItem> list, int index, String statusNO, String status) {
        List<StatusItem> data = null;
        // Only the status name is changed; statusNO is not applied, so row numbers stay as set at
        // creation. Indices outside 0..12 return null instead of the detail list.
        if ((index >= 0) && (index <= 12)) {
            ErrorStatusItem item = list.get(index);
            item.setStatusName(status);
            data = item.getStatusInfo();
        }
        return data;
    }

    /**
     * エラーステータスの表示UPDATE
     * @param result
     */
    private int updateErrorStatus(HashMap<String, Integer> result, List<ErrorStatusItem> list, int displayIndex) {
        // エラーステータス項目名を取得
        String errorStatus = getResources().getStringArray(R.array.error_status_item)[0];

        // Result codes handled below: -1 means normal, -2 means no entry for this row. Any other
        // code is used directly as an index into error_notify_list for the message text.
        int error = ProjectorStatusQuery.getErrorStatus(result, "Error Status Log", mModelFlg);

        if (error == -1) {
            // 正常の場合：正常表示
            errorStatus = errorStatus + " " + getResources().getString(R.string.normal_status);
            // A normal entry still gets its detail lines filled from the same reply.
            updateDetailedStatus(result,chgErrorStatus(list, displayIndex, "No." + displayIndex, errorStatus));
        } else if (error == -2) {
            // 対象外の場合
            chgErrorStatus(list, displayIndex, "No." + displayIndex, "");

        } else if (error == 18) {
            // エラー＃（Err #AA）：ErrNo
            errorStatus = errorStatus + " "
                + getResources().getStringArray(R.array.error_notify_list)[error];
            errorStatus += " (Err #";
            int errNo = result.get("Error Status Log");
            // Hex code padded to two digits and uppercased. Example: errNo 10 formats as "0a",
            // then "0A", giving "<title> <message> (Err #0A)"; 31 gives "1F".
            if (errNo < 0x10) {
                errorStatus += String.format("0%x", errNo).toUpperCase();
            } else {
                errorStatus += String.format("%x", errNo).toUpperCase();
            }
            errorStatus = errorStatus + ")";
            updateDetailedStatus(result,chgErrorStatus(list, displayIndex, "No." + displayIndex, errorStatus));
        } else if (error == 1) {
            // ファン関連エラー（Fan #N）：ファン番号
            errorStatus = errorStatus + " "
                    + getResources().getStringArray(R.array.error_notify_list)[error];
            errorStatus += " (Fan #";
            // Fan errors (codes 1 and 2) take their number from the "Error Fan Number" key, not
            // from the error log value.
            int fanNo = result.get("Error Fan Number");
            if (fanNo < 0x10) {
                errorStatus += String.format("0%x", fanNo).toUpperCase();
            } else {
                errorStatus += String.format("%x", fanNo).toUpperCase();
            }
            errorStatus = errorStatus + ")";
            updateDetailedStatus(result,chgErrorStatus(list, displayIndex, "No." + displayIndex, errorStatus));
        } else if (error == 2) {
            // ファン関連エラー（Fan #N）：ファン番号
            errorStatus = errorStatus + " "
                    + getResources().getStringArray(R.array.error_notify_list)[error];
            errorStatus += " (Fan #";
            int fanNo = result.get("Error Fan Number");
            if (fanNo < 0x10) {
                errorStatus += String.format("0%x", fanNo).toUpperCase();
            } else {
                errorStatus += String.format("%x", fanNo).toUpperCase();
            }
            errorStatus = errorStatus + ")";
            updateDetailedStatus(result,chgErrorStatus(list, displayIndex, "No." + displayIndex, errorStatus));
        } else if (error == 7) {
            // エラー（#NN）：ErrNo
            errorStatus = errorStatus + " "
                + getResources().getStringArray(R.array.error_notify_list)[error];
            // Codes 7 and 6 use the short "(#NN)" suffix with the same two-digit uppercase hex
            // formatting.
            errorStatus += " (#";
            int errNo = result.get("Error Status Log");
            if (errNo < 0x10) {
                errorStatus += String.format("0%x", errNo).toUpperCase();
            } else {
                errorStatus += String.format("%x", errNo).toUpperCase();
            }
            errorStatus = errorStatus + ")";
            updateDetailedStatus(result,chgErrorStatus(list, displayIndex, "No." + displayIndex, errorStatus));
        } else if (error == 6) {
            // エラー（#NN）：ErrNo
            errorStatus = errorStatus + " "
                + getResources().getStringArray(R.array.error_notify_list)[error];
            errorStatus += " (#";
            int errNo = result.get("Error Status Log");
            if (errNo < 0x10) {
                errorStatus += String.format("0%x", errNo).toUpperCase();
            } else {
                errorStatus += String.format("%x", errNo).toUpperCase();
            }
            errorStatus = errorStatus + ")";
            updateDetailedStatus(result,chgErrorStatus(list, displayIndex, "No." + displayIndex, errorStatus));
        } else if ((error == 14) || (error == 19)) {
            // 警告（# / Warn #):ErrNo
            errorStatus = errorStatus + " "
                + getResources().getStringArray(R.array.error_notify_list)[error];
            // Code 14 gets "(#NN)" and code 19 gets "(Warn #NN)"; both take the number from "Error
            // Status Log".
            if (error == 14) {
                errorStatus += " (#";
            } else {
                errorStatus += " (Warn #";
            }
            int errNo = result.get("Error Status Log");
            if (errNo < 0x10) {
                errorStatus += String.format("0%x", errNo).toUpperCase();
            } else {
                errorStatus += String.format("%x", errNo).toUpperCase();
            }
            errorStatus = errorStatus + ")";
            updateDetailedStatus(result,chgErrorStatus(list, displayIndex, "No." + displayIndex, errorStatus));
        } else {
            //それ以外の場合、メッセージ表示
            errorStatus = errorStatus + " "
                    + getResources().getStringArray(R.array.error_notify_list)[error];
            updateDetailedStatus(result,chgErrorStatus(list, displayIndex, "No." + displayIndex, errorStatus));
        }
        // The caller keeps this code to decide whether later rows are queried; -2 stops all
        // further queries.
        return error;
    }

    private void updateDetailedStatus(HashMap<String, Integer> result, List<StatusItem> list) {
        // The detail list is locked because get_email_body reads it on the main thread while this
        // runs on the background looper.
        synchronized (list) {
        // Exactly five entries means an earlier refresh already filled this row, so each line is
        // overwritten at its position. Positions: 0 lamp or light-source time, 1 filter time, 2
        // system time, 3 voltage, 4 temperature. Any other size appends five new entries.
        if ((list.size() == 5)) {
            // Model flag 2 or 3 reads light-source time instead of lamp time.
            if (mModelFlg == 2 || mModelFlg == 3) {
                ProjectorStatusQuery.updateLightSourceTimeStatus(
                        result,
                        list,
                        getResources().getString(R.string.light_source_time_item),
                        0);
            } else {
                ProjectorStatusQuery.updateLamp12TimeStatus(
                        result,
                        list,
                        getResources().getStringArray(R.array.error_status_item)[1],
                        0);
            }
            // Filter time and system time use the same helper, each with its own reply key and
            // label.
            ProjectorStatusQuery.updateTimeStatus(
                    result,
                    list,
                    "FilterTime Log",
                    getResources().getStringArray(R.array.error_status_item)[2],
                    1);
            ProjectorStatusQuery.updateTimeStatus(
                    result,
                    list,
                    "SystemTime",
                    getResources().getStringArray(R.array.error_status_item)[3],
                    2);
            ProjectorStatusQuery.updatePowerVoltage(
                    result,
                    list,
                    getResources().getStringArray(R.array.error_status_item)[4],
                    3);
            ProjectorStatusQuery.updateTemperature(
                    result,
                    list,
                    getResources().getStringArray(R.array.error_status_item)[5],
                    4);
        } else {
            // First fill for this row: the five lines are appended in the same order the update
            // branch uses for positions 0..4.
            if (mModelFlg == 2 || mModelFlg == 3) {
                ProjectorStatusQuery.addLightSourceTimeStatus(
                        result,
                        list,
                        getResources().getString(R.string.light_source_time_item));
            } else {
                ProjectorStatusQuery.addLamp12TimeStatus(
                        result,
                        list,
                        getResources().getStringArray(R.array.error_status_item)[1]);
            }
            ProjectorStatusQuery.addTimeStatus(
                    result,
                    list,
                    "FilterTime Log",
                    getResources().getStringArray(R.array.error_status_item)[2]);
            ProjectorStatusQuery.addTimeStatus(
                    result,
                    list,
                    "SystemTime",
                    getResources().getStringArray(R.array.error_status_item)[3]);
            ProjectorStatusQuery.addPowerVoltage(
                    result,
                    list,
                    getResources().getStringArray(R.array.error_status_item)[4]);
            ProjectorStatusQuery.addTemperature(
                    result,
                    list,
                    getResources().getStringArray(R.array.error_status_item)[5]);
        }
        }
    }

    /**
     * プロジェクタ状態リスト取得
     * @param type
     *      1: 実機データ受信
     *      それ以外: 受信データなし
     * @return エラーステータス一覧
     */
    private List<ErrorStatusItem> getErrorStatusList(List<ErrorStatusItem> list,
            PJRemoteControl statusControl, int type) {
        final String EMAIL_TEST_TITLE = "Test Projector";
        // Canned data is used only when the IP is the placeholder string and the name is "Test
        // Projector"; otherwise the real-device path runs.
        if (mProjectorIP.equals("---.---.---.---") && mProjectorName.equals(EMAIL_TEST_TITLE)) {
            //テスト機種選択の場合、受信データテストを行う
            final int ALL_NUM = 13;
            final int ERR_NUM_0 = 0;
            final int ERR_NUM_2 = 2;
            final int ERR_STATUS_ITEM_NUM = 6;
            String errorStatus = "";
            //テストデータを設定
            for (int i = 0; i < ALL_NUM; i++) {
                if ((i == ERR_NUM_0) || (i == ERR_NUM_2))  {
                    continue;
                }

                errorStatus  = "";
                if (i == 1) {
                    String errorTitle = getResources().getStringArray(R.array.error_status_item)[0];
                    errorStatus = errorTitle.concat(getResources().getStringArray(
                            R.array.error_status_test_item)[0]);
                }
                List<StatusItem> listItemInfo = chgErrorStatus(list, i, "No." + i, errorStatus);
                if (i == 1) {
                    // テストデータ内容追加
                    synchronized (listItemInfo) {
                    // Test item j (1..5) goes to detail position j-1. Once the row already holds
                    // five entries, later runs overwrite them instead of appending.
                    for (int j = 1; j < ERR_STATUS_ITEM_NUM; j++) {
                        if ((listItemInfo.size() == 5)) {
                            if (j == 1 && (mModelFlg == 2 || mModelFlg == 3)) {
                                ProjectorStatusQuery.chgStatus(listItemInfo, getResources().getString(R.string.light_source_time_item),
                                        getResources().getStringArray(R.array.error_status_test_item)[j],
                                        j - 1);
                            } else {
                                ProjectorStatusQuery.chgStatus(listItemInfo, getResources().getStringArray(R.array.error_status_item)[j],
                                        getResources().getStringArray(R.array.error_status_test_item)[j],
                                        j - 1);
                            }
                        } else {
                            if (j == 1 && (mModelFlg == 2 || mModelFlg == 3)) {
                                ProjectorStatusQuery.setStatus(listItemInfo, getResources().getString(R.string.light_source_time_item),
                                        getResources().getStringArray(R.array.error_status_test_item)[j]);
                            } else {
                                ProjectorStatusQuery.setStatus(listItemInfo, getResources().getStringArray(R.array.error_status_item)[j],
                                        getResources().getStringArray(R.array.error_status_test_item)[j]);
                            }
                        }
                    }
                    }
                }
            }
            //ハンドラーに通知
            Message msg = Message.obtain();
            msg.what = STATUS_CONNECT;
            msg.obj = list;
            mHandler.sendMessage(msg);
        } else {
            //実機のデータ受信
            if (type == 1) {
                //プロジェクタ接続開始
                mFinish = !statusControl.startStatusPJCommandReceive() || mFinish;

                // Holds the previous row's outcome. It starts at -1 so the first real row is
                // always queried.
                int result = -1;
                for (int i = 0; i < 13; i++) {
                    //エラーステータス＃表示処理
                    if ((i == 0)
                            || (i == 2)) {
                        //見出し行は対象外
                        continue;
                    }

                    // After any row ends as -2, every later row is blanked without sending a
                    // command.
                    if (result == -2) {
                        //非対応の場合、表示しない
                        chgErrorStatus(list, i, "No." + i, "");
                    } else {
                        //データを受信していない場合、処理を停止
                        if (mFinish) {
                            // Breaking leaves the remaining rows with whatever text they had
                            // before; stopStatusPJCommand after the loop still runs.
                            break;
                        }

                        HashMap<String, Integer> errorStatItems = null;

                        if (i == 1) {
                            // The current row first queries log index 0. A result of 255 sets
                            // mFinish, so this row is still shown but no history row is queried. A
                            // result of -2 retries with index 1.
                            errorStatItems = statusControl.getErrorStatusPJCommand(0);
                            int error = ProjectorStatusQuery.getErrorStatus(errorStatItems, "Error Status Log", mModelFlg);
                            if (error == 255) {
                                mFinish = true;
                            } else if (error == -2) {
                                errorStatItems = statusControl.getErrorStatusPJCommand(1);
                            }
                        } else {
                            // History rows 3..12 map to command indices 1..10, matching their
                            // labels "No.1".."No.10".
                            errorStatItems = statusControl.getErrorStatusPJCommand(
                                    i - 2);
                        }

                        if (errorStatItems != null) {
                            //実機データ受信した場合、内容更新
                            if (statusControl.isConnectOK()) {
                                //接続OK、正常データ受信
                                result = updateErrorStatus(errorStatItems, list, i);
                            } else {
                                //表示しない
                                chgErrorStatus(list, i, "No." + i, "");
                                result = -2;
                            }
                        } else {
                            //表示しない
                            chgErrorStatus(list, i, "No." + i, "");
                            result = -2;
                        }
                    }
                    //ハンドラーに通知
                    Message msg = Message.obtain();
                    msg.what = STATUS_CONNECT;
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }
                //プロジェクタ状態取得コマンド送信スレッド処理を停止
                statusControl.stopStatusPJCommand();
            } else {
                //受信データなし
                //プロジェクタ切断　または接続失敗
                for (int i = 0; i < 13; i++) {
                    //エラーステータス＃表示処理
                    if (i == 0
                            || i == 2) {
                        continue;
                    }
                    chgErrorStatus(list, i, "No." + i, "");
                }
                //ハンドラーに通知
                Message msg = Message.obtain();
                msg.obj = list;
                msg.what = STATUS_LOST_CONNECT;
                mHandler.sendMessage(msg);
            }
        }
        return list;
    }

    /**
     * ステータス処理スレッド
     *
     */
    private class BackGroundDataThread implements Runnable {

        /**接続したプロジェクタインスタンス*/
        private PJRemoteControl statusControl;

        /**状態表示リスト*/
        private List<ErrorStatusItem> errorList = null;

        /** 認証フラグ */
        private boolean authFlg = false;

        /**
         * プロジェクタインスタンスにセットする
         * @param statuControl:プロジェクタインスタンス
         */
        public void setStatuControl(PJRemoteControl statuControl) {
            // Must be set before the runnable is posted; initialization does this right before
            // posting.
            this.statusControl = statuControl;
        }

        /**
         * 認証フラグを設定する
         * @param authFlg 認証フラグ
         */
        public void setAuthFlg(boolean authFlg) {
            // Stores the authentication flag passed in.
            this.authFlg = authFlg;
        }

        //状態リストをセット
        public void setErrorList(List<ErrorStatusItem> errorList) {
            // Receives the same list the adapter shows, so rows are edited in place.
            this.errorList = errorList;
        }

        /**
         * 別のスレッドでプロジェクタのステータスデータを受信する
         */
        public void run() {
            // Marks a run in progress for the check in initialization, and is cleared when the run
            // returns.
            isMetuxLocked = true;
            // Both branches pass type 1. getErrorStatusList then chooses canned data only when
            // both the placeholder IP and the test name match.
            if (mProjectorIP.equals("---.---.---.---")) {
                //ステータス一覧表示処理(テスト時のみ)
                getErrorStatusList(errorList, statusControl, 1);
            } else {
                //ステータス一覧表示処理
                getErrorStatusList(errorList, statusControl, 1);
            }
            isMetuxLocked = false;
        }
    }

    /**
     * プロジェクタステータス状態更新Handler
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
       // mHandler is created during activity construction, so this callback runs on the main
       // thread, where adapter and list view changes are allowed.
       @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case STATUS_LOST_CONNECT:
                    // Keeps errorStatusList pointing at the list the adapter shows; the mail body
                    // reads rows from this field.
                    errorStatusList = (List<ErrorStatusItem>) msg.obj;
                    errorStatusAdapter.setErrorList((List<ErrorStatusItem>) msg.obj);
                    errorStatusAdapter.setConnectStatus(false);
                    // After clearListener detaches the adapter in onDestroy, a late message
                    // attaches it again instead of notifying.
                    if (statusListView.getAdapter() == null) {
                        statusListView.setAdapter(errorStatusAdapter);
                    } else {
                        errorStatusAdapter.notifyDataSetChanged();
                    }
                    break;
                case STATUS_CONNECT:
                    errorStatusList = (List<ErrorStatusItem>) msg.obj;
                    errorStatusAdapter.setErrorList((List<ErrorStatusItem>) msg.obj);
                    // The connected flag is set on every row message, so the adapter shows
                    // connected styling as soon as the first row arrives.
                    errorStatusAdapter.setConnectStatus(true);
                    if (statusListView.getAdapter() == null) {
                        statusListView.setAdapter(errorStatusAdapter);
                    } else {
                        errorStatusAdapter.notifyDataSetChanged();
                    }
                    break;
            }
           mHandler.handleMessage(msg);
            return true;
       }
    });


    /**
     * ステータスの更新依頼
     *
     */
    private class ServiceNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only notifications for this screen's projector IP close it; other projectors'
            // notifications are ignored.
            if (intent.getAction().equals(Constants.ACTION_SERVICE_NOTIFICATION)) {
                if (intent.getStringExtra("IP Address").equals(mProjectorIP)) {
                    //対象プロジェクタの通知の場合、結果を設定して画面を閉じる
                    setResultForActivity();
                    ProjectorErrorStatusActivity.this.finish();
                }

            }
        }
    }

    /**
     * ダイアログを表示する
     * @param str String
     */
    public void showProgressDialog(String str) {
        // The dialog is created lazily and reused until closeProgressDialog clears it.
        if (progressDialog == null) {
            progressDialog = MyProgressDialog.createDialog(ProjectorErrorStatusActivity.this);
        }
        progressDialog.show();
    }

    /**
     * ダイアログを閉じる
     */
    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes the next show create a new dialog.
            progressDialog = null;
        }
    }
    
    private String get_email_body(int item) {
        String errLog = "";
        // Rows come from errorStatusList, so item must be within 0..12.
        ErrorStatusItem errStatus = errorStatusList.get(item);
        
        // The current row (item 1) omits its number line, since the mail already has a "current
        // info" heading above it.
        if (item != 1) {
            errLog = errLog.concat(errStatus.getStatusNo()).concat("\n");
        }
        
        if (!errStatus.getStatusName().equals("")) {
            errLog = errLog.concat("  ").concat(errStatus.getStatusName()).concat("\n");
        }
        
        List<StatusItem> statusItemList = errStatus.getStatusInfo();
        synchronized (statusItemList) {
        // A non-empty detail list is assumed to hold at least five entries. Each line is indented
        // four spaces as "<name> <value>"; an empty list prints "(No Data)".
        if (statusItemList.size() > 0) {
            for (int i = 0; i < 5; i++) {
                StatusItem status = statusItemList.get(i);
                errLog = errLog.concat("    ").concat(status.getStatusName()).concat(" ").concat(status.getStatusValue()).concat("\n");
            }
        } else {
            errLog = errLog.concat("(No Data)\n");
        }
        }
        
        return errLog;
    }
    
    /**
     * call e-mail app
     * with intent extra data
     */
    private void callEmailApp() {        
        // The projector name becomes the subject. The body is the current-info heading and row 1,
        // then the history heading and rows 3..12; header rows 0 and 2 are left out.
        final Intent data = new Intent(Intent.ACTION_SEND);
        data.setType("plain/text");
        String title = mProjectorName;
        String text = getResources().getString(R.string.current_info).concat("\n");
        
        text += get_email_body(1);
        text += getResources().getString(R.string.history_info).concat("\n");
        
        // Indices 3..12 are the ten history rows "No.1".."No.10".
        for (int i = 3; i < 13; i++) {
            text += get_email_body(i);
        }
        
        
        data.putExtra(Intent.EXTRA_SUBJECT, title);
        data.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser is shown so the user picks the sending app; the intent's "plain/text" type
        // decides which apps are offered.
        startActivity(Intent.createChooser(data, "please choose the email"));
    }

}
