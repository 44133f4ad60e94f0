/*
 * Reads the port list from the "PortItem" extra, shows it through PortListAdapter, and sends that
 * same list object back under the same key when the screen is left. The back button and the
 * hardware back key both end in finishWithPorts, so the caller gets a result either way. onDestroy
 * detaches the list view from the adapter before releasing the adapter's resources.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.model.PortItem;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.ui.adapter.PortListAdapter;

/**
 * Lists the projector's input ports: each name can be edited and each port selected for the
 * remote control. PortListAdapter writes into the "PortItem" list, which goes back with result 14
 * when the screen is left.
 */
public class InputSourceActivity extends LiveViewerCustomActivity implements View.OnClickListener {

    private ArrayList<PortItem> portList;
    private PortListAdapter portListAdapter;
    private ListView portListView;

    /**
     * The extra comes back as Serializable, so the cast to ArrayList<PortItem> is unchecked; a
     * missing extra leaves portList null.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        setContentView(R.layout.activity_input_source);

        portList = (ArrayList<PortItem>) getIntent().getSerializableExtra("PortItem");
        ((TextView) findViewById(R.id.title)).setText(R.string.input_source_title);
        findViewById(R.id.back).setOnClickListener(this);
        portListAdapter = new PortListAdapter(this, portList);
        portListView = findViewById(R.id.input_source_list_view);
        portListView.setAdapter(portListAdapter);
    }

    @Override
    protected void onDestroy() {
        // Detaching first stops the list view from calling the adapter after freeSrc.
        portListView.setAdapter(null);
        portListAdapter.freeSrc();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        finishWithPorts();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithPorts();
            // Consuming the key keeps the default back handling from also running.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithPorts() {
        Intent data = new Intent();
        data.putExtra("PortItem", portList);
        setResult(Constants.ACTIVITY_RESULT_CODE_PROJECTOR_SETTING, data);
        finish();
    }
}
