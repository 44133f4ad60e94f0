/*
 * Shows a preview screen with back and projection buttons. Back opens
 * ContentsCameraSelectActivity, while projection passes the bMap field to the application and
 * opens ContentsCameraViewActivity with the toolbar shown. onDestroy detaches the click listeners
 * and image drawables from the views.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;

public class ContentsCameraPreviewActivity extends LiveViewerCustomActivity implements View.OnClickListener {

    private ImageView mBack, mProjection;
    private ImageView picData;
    /**
     * Public and not assigned in this class; whatever it holds when projection is tapped, null
     * included, is what setCameraData receives.
     */
    public Bitmap bMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview);
        Log.e("-->(v41)", "CameraPre -> onCreate:");
        initialize();
        bindEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the projection button that onClick disabled, once the user comes back to this
        // screen.
        mProjection.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        Log.e("-->(v41)", "CameraPre -> onDestroy:");
        clearMyListener();
        clearMyImage();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            Intent i = new Intent(ContentsCameraPreviewActivity.this, ContentsCameraSelectActivity.class);
            startActivity(i);
        } else if (v.getId() == R.id.projection) {
            // Disabled so a second tap cannot start another view activity. It is turned back on
            // in onResume.
            mProjection.setClickable(false);
            ((PJApplication) getApplication()).setShowToolBar(true);        //setShowToolBar set
            Intent intent = new Intent(ContentsCameraPreviewActivity.this, ContentsCameraViewActivity.class);
            mPjApplication.setCameraData(bMap);                                       //Camera Data set
            startActivity(intent);
        }
    }

    private void initialize() {
        mBack = (ImageView) findViewById(R.id.back);
        mProjection = (ImageView) findViewById(R.id.projection);
        picData = (ImageView) findViewById(R.id.picData);
    }

    private void bindEvents() {
        mBack.setOnClickListener(this);
        mProjection.setOnClickListener(this);
    }

    /**
     * Removes the images from all three views on destroy, dropping each drawable's callback where
     * one is still attached.
     */
    private void clearMyImage() {
        mBack.setImageDrawable(null);
        if (mBack.getDrawable() != null)
            mBack.getDrawable().setCallback(null);
        mProjection.setImageDrawable(null);
        if (mProjection.getDrawable() != null)
            mProjection.getDrawable().setCallback(null);
        picData.setImageDrawable(null);
        picData.setImageBitmap(null);
        if (picData.getDrawable() != null)
            picData.getDrawable().setCallback(null);
    }

    /**
     * Drops the click listeners so no tap reaches this activity during teardown.
     */
    private void clearMyListener() {
        mBack.setOnClickListener(null);
        mProjection.setOnClickListener(null);
    }
}
