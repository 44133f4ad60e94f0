/*
 * Shows the notification switches received in the intent, plus a final row for the polling
 * interval, and returns both edits to the caller. onCreate hands the received list to
 * ErrorNotifyAdapter together with the row labels and the interval index. The adapter's switch
 * rows and the dialog opened from the last row change that list and that index. finishWithNotify
 * is reached from both the back button and the back key; it packs the same list and the interval's
 * name into a result intent.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.NotifyItem;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.ui.adapter.ErrorNotifyAdapter;
import jp.co.branevan.pjqconnection.util.ProjectorStatusQuery;

/**
 * Chooses which errors the status service notifies ("NotifyItem", by error index) and how often
 * it checks ("TimeCycle", a TIME_CYCLE_* name). Both go back with result 15 when the screen is
 * left.
 */
public class ErrorNotifyActivity extends LiveViewerCustomActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The cycle names by the index ProjectorStatusQuery.getTimeCycle gives them, the order of
     * R.array.time_cycle_list.
     */
    private static final String[] TIME_CYCLES = new String[]{
            Constants.time_cycle_1s, Constants.time_cycle_10s, Constants.time_cycle_30s, Constants.time_cycle_1m,
            Constants.time_cycle_5m, Constants.time_cycle_10m, Constants.time_cycle_30m, Constants.time_cycle_60m};

    private ArrayList<NotifyItem> notifyList;
    private ErrorNotifyAdapter notifyAdapter;
    private ListView notifyListView;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        setContentView(R.layout.activity_error_notify);

        Intent intent = getIntent();
        // This list object is the one finishWithNotify sends back, so edits made to its items
        // while the screen is open reach the caller.
        notifyList = (ArrayList<NotifyItem>) intent.getSerializableExtra("NotifyItem");
        ((TextView) findViewById(R.id.title)).setText(R.string.error_notify_title);
        findViewById(R.id.back).setOnClickListener(this);
        // Row names by error index, the same names the status screens show for an error.
        notifyAdapter = new ErrorNotifyAdapter(this, notifyList, Arrays.asList(getResources().getStringArray(R.array.error_notify_list)));
        // The received cycle name becomes an index into TIME_CYCLES; the same index is the checked
        // entry of the interval dialog.
        notifyAdapter.setTimeCycle(ProjectorStatusQuery.getTimeCycle(intent.getStringExtra("TimeCycle")));
        notifyListView = findViewById(R.id.error_notify_list_view);
        notifyListView.setAdapter(notifyAdapter);
        notifyListView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        notifyListView.setOnItemClickListener(null);
        notifyListView.setAdapter(null);
        // The list view is detached first, and then the adapter releases what it holds before the
        // activity goes away.
        notifyAdapter.freeSrc();
        super.onDestroy();
    }

    /**
     * Notify rows handle their own clicks; the last row opens the interval choice.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The interval row is the adapter's last position. For example, with getCount 21, only
        // position 20 opens the dialog.
        if (position == notifyAdapter.getCount() - 1) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_notify_time_title)
                    .setSingleChoiceItems(R.array.time_cycle_list, notifyAdapter.getTimeCycle(), (dialog, which) -> {
                        // Only a different choice marks the device settings as changed; picking
                        // the current interval again leaves the flag as it was.
                        if (which != notifyAdapter.getTimeCycle()) {
                            DevicesPJSettingActivity.ChangeSettingFlag = true;
                        }
                        // The new index is drawn at once but reaches the caller only when
                        // finishWithNotify runs.
                        notifyAdapter.setTimeCycle(which);
                        notifyAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        finishWithNotify();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithNotify();
            // Returning true stops the default back handling, so the screen closes through
            // finishWithNotify with its result set.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithNotify() {
        Intent data = new Intent();
        data.putExtra("NotifyItem", notifyList);
        // The stored index is mapped back to its name, so it has to stay within 0..7, the range of
        // TIME_CYCLES.
        data.putExtra("TimeCycle", TIME_CYCLES[notifyAdapter.getTimeCycle()]);
        setResult(Constants.ACTIVITY_RESULT_CODE_TIME_CYCLE_SETTING, data);
        finish();
    }
}
