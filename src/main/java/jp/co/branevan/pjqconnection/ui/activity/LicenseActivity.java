package jp.co.branevan.pjqconnection.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.branevan.pjqconnection.R;

/**
 * Shows the open-source notice ("License") or the licence agreement ("license_Agree"), as the
 * settings tab sets License_Key before starting this screen.
 */
public class LicenseActivity extends LiveViewerCustomActivity implements View.OnClickListener {

    /**
     * Which text to show; set by the caller before startActivity.
     */
    public static String License_Key;

    private static final String KEY_LICENSE_AGREE = "license_Agree";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        setContentView(R.layout.activity_license);

        boolean agreement = KEY_LICENSE_AGREE.equals(License_Key);
        ((TextView) findViewById(R.id.title)).setText(agreement ? R.string.license_Agreement : R.string.open_source_license);
        ((TextView) findViewById(R.id.license_text)).setText(agreement ? R.string.license_agreement_text : R.string.license_open_source_text);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
