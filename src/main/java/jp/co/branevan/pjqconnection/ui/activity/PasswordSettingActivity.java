package jp.co.branevan.pjqconnection.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.setting.Constants;

/**
 * Edits the network and PJ-control passwords of the projector being set up. Leaving the screen
 * hands both back with result 16; DevicesPJSettingActivity stores them when it saves. With
 * "AuthError" set, the screen was reopened because the projector refused the network password.
 */
public class PasswordSettingActivity extends LiveViewerCustomActivity implements View.OnClickListener {

    private EditText networkPwd;
    private EditText pjControlPwd;
    private String oldNetworkPwd;
    private String oldPjControlPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        setContentView(R.layout.activity_password_setting);

        Intent intent = getIntent();
        // The AuthError caller passes no network password, so the field starts empty.
        oldNetworkPwd = intent.getStringExtra("networkPassword");
        if (oldNetworkPwd == null) {
            oldNetworkPwd = "";
        }
        oldPjControlPwd = intent.getStringExtra("pjcontrolPassword");
        if (oldPjControlPwd == null) {
            oldPjControlPwd = "";
        }
        if (intent.getBooleanExtra("AuthError", false)) {
            findViewById(R.id.password_error).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.title)).setText(R.string.password_setting_title);
        networkPwd = findViewById(R.id.network_password);
        networkPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constants.MAX_NETWORK_PWD_LEN)});
        networkPwd.setText(oldNetworkPwd);
        pjControlPwd = findViewById(R.id.pjcontrol_password);
        pjControlPwd.setText(oldPjControlPwd);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finishWithPasswords();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithPasswords();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns both passwords and marks the device settings as changed when either differs.
     */
    private void finishWithPasswords() {
        String network = networkPwd.getText().toString();
        String pjControl = pjControlPwd.getText().toString();
        if (!network.equals(oldNetworkPwd) || !pjControl.equals(oldPjControlPwd)) {
            DevicesPJSettingActivity.ChangeSettingFlag = true;
        }
        Intent data = new Intent();
        data.putExtra("networkPassword", network);
        data.putExtra("pjcontrolPassword", pjControl);
        setResult(Constants.ACTIVITY_RESULT_CODE_PASSWORD_SETTING, data);
        finish();
    }
}
