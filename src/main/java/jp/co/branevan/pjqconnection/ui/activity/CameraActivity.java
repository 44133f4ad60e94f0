/*
 * Takes a photo with the system camera app and passes it on for projection. onCreate leaves at
 * once when no device is connected or back_flag is set; otherwise it secures the camera permission
 * and then storage-write permission before cameraIntent creates a file under DCIM/.Camera and
 * launches the capture with a FileProvider URI to it. onActivityResult reads the photo's EXIF
 * orientation, rotates the bitmap to match, rewrites the file as JPEG, hands the bitmap to the
 * application, opens ContentsCameraViewActivity and adds the file to the media store. onDestroy
 * sets back_flag, deletes the file and may end the projector display.
 */
package jp.co.branevan.pjqconnection.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.util.Utility;
import jp.co.branevan.projector.sdkmanager.PresentationManager;

public class CameraActivity extends LiveViewerCustomActivity {
    /**
     * Holds only the camera permission, requested first in onCreate; storage-write permission is
     * asked for separately in requestPermission.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.CAMERA
    };
    /**
     * Request codes: REQUEST_EXTERNAL_STORAGE tags the camera permission request,
     * REQUEST_PERMISSION the storage-write request, and RESULT_CAMERA the capture activity.
     */
    private static final int
            REQUEST_PERMISSION = 1002,
            RESULT_CAMERA = 1001,
            REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Static, so shared by every instance. back_flag is set in onDestroy; while it is true a new
     * instance finishes in onCreate and a resumed one clears it and finishes. Camera_flag, when
     * true, makes onResume mark the camera as started and launch it again.
     */
    public static boolean back_flag = false, Camera_flag = false;
    /**
     * URI of the file the camera app writes into, set by cameraIntent and read in
     * onActivityResult.
     */
    public static Uri cameraUri;
    private ImageView imageView;
    /**
     * Plain path of that same file, used for the EXIF read, the rewrite, the media store entry and
     * deletion.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        PJApplication.AppLog(110, "CameraActivity: onCreate: backFlag is " + back_flag, false);
        if (mPjApplication.getCurConnectDevice() == null || back_flag) {
            PJApplication.AppLog(110, "CameraActivity: onCreate: App is Null", false);
            finish();
            return;
        }
        ImageButton complete = (ImageButton) findViewById(R.id.complete);
        ImageButton takePhoto = (ImageButton) findViewById(R.id.takePhoto);
        BtnOnClickListener mClickListener = new BtnOnClickListener();
        complete.setOnClickListener(mClickListener);
        takePhoto.setOnClickListener(mClickListener);
        imageView = (ImageView) findViewById(R.id.image_view);


        // Compares with 0, the value of PERMISSION_GRANTED. Without camera permission the request
        // is sent and Waiting_Projector runs at once; the answer continues in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != 0) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            Waiting_Projector();
        } else {
            checkPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // Both request codes share one path: a grant moves on to checkPermission, which asks for
        // the next permission or opens the camera; a denial or empty result may end the display
        // and closes the screen.
        switch (requestCode) {
            case REQUEST_PERMISSION:
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermission();
                } else {
                    Waiting_Projector();
                    finish();

                }
                break;
            default:
                Waiting_Projector();
                finish();
                break;
        }
    }

    private void checkPermission() {
        // The camera is opened only once storage write access is granted, since the photo is saved
        // under the public DCIM directory.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            cameraIntent();
        } else {
            requestPermission();
        }

    }

    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        PJApplication.AppLog(110, "CameraActivity: onResume: ", false);
        // While Camera_flag is set, every resume relaunches the camera; otherwise a pending
        // back_flag is cleared and the screen closes.
        if (Camera_flag) {
            Utility.setCamaraStart(true);
            cameraIntent();

        } else if (back_flag) {
            back_flag = false;
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set before cleanup so the next CameraActivity created finishes at once in onCreate.
        back_flag = true;
        try {
            // The image view is cleared only when the photo file existed and was deleted.
            if (RMImage()) {
                clearMyImage();
            }
            Waiting_Projector();
        } catch (Exception err) {
            PJApplication.AppLog(110, "CameraActivity: onDestroy: Exception: " + err.getMessage(), true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (super.onKeyDown(keyCode, event));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture closes the screen.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
        if (requestCode == RESULT_CAMERA && cameraUri != null) {
            // A negative value means the EXIF data could not be read or saved, so the photo is not
            // processed further.
            int degree = getRotateDegree(filePath);
            if (degree < 0) {
                return;
            }
            try {
                Bitmap rotateMap = null;
                Bitmap bMap;
                bMap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraUri);
                Matrix mat = new Matrix();
                mat.postRotate(degree);
                // Example: EXIF orientation ROTATE_90 gives degree 90, so a 4000 by 3000 capture
                // becomes a 3000 by 4000 bitmap turned upright; degree 0 keeps the orientation.
                rotateMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), mat, true);

                // Overwrites the captured file with the rotated pixels at full JPEG quality, so
                // the stored file matches what is handed on.
                OutputStream output = new FileOutputStream(filePath);
                rotateMap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                ((PJApplication) getApplication()).setShowToolBar(true);        //setShowToolBar set
                Intent intent = new Intent(CameraActivity.this, ContentsCameraViewActivity.class);
                mPjApplication.setCameraData(rotateMap);
                output.close();
                rotateMap.recycle();
                startActivity(intent);
                // Runs after the file is rewritten so the media store entry points to the rotated
                // image.
                registerDatabase(filePath);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void cameraIntent() {
        // Folder under the public DCIM directory; mkdir creates only this last level, so DCIM
        // itself must already exist or the method logs and returns.
        final String CAMERA_DIR = ".Camera";
        boolean isDirectory = false;

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), CAMERA_DIR);
        if (!dir.exists()) {
            isDirectory = dir.mkdir();
        } else {
            isDirectory = true;
        }
        if (!isDirectory) {
            PJApplication.AppLog(110, "cameraIntent: Failed create Folder", true);
            return;
        }
        // Name from day of month and time, e.g. the 5th at 14:03:09 gives 05140309.jpg.
        SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss", Locale.US);
        Date date = new Date();
        String dateStr = sdf.format(date);

        filePath = String.format("%s/%s.jpg", dir.getPath(), dateStr);
        File cameraFile = new File(filePath);
        if (null != cameraUri) {
            cameraUri = null;
        }

        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared for the app; the camera app writes through this URI rather than the raw path.
        cameraUri = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider", cameraFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, RESULT_CAMERA);
    }

    /**
     * Adds a MediaStore row giving the MIME type and file path, so gallery apps can list the
     * photo.
     */
    private void registerDatabase(String filePath) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = getContentResolver();
        values.put("mime_type", "image/jpeg");
        values.put("_data", filePath);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Deletes the last photo file; returns true only if the file existed and was removed, and
     * false for a null or empty path.
     */
    private boolean RMImage() {
        if (filePath != null && !filePath.equals("")) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    /**
     * Detaches the image from the view on teardown; does nothing if onCreate returned before the
     * view was looked up.
     */
    private void clearMyImage() {
        if (null == imageView)
            return;
        imageView.setImageDrawable(null);
        imageView.setImageBitmap(null);
        if (imageView.getDrawable() != null)
            imageView.getDrawable().setCallback(null);
    }

    /**
     * Ends the display through endDisplay unless PresentationManager reports the moderator flag as
     * set.
     */
    private void Waiting_Projector() {
        if (!PresentationManager.getModerator_Flag())
            endDisplay();
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle: ROTATE_90, ROTATE_180 and ROTATE_270
     * give 90, 180 and 270, and any other value gives 0. A nonzero result also writes UNDEFINED
     * back into the file's tag. Returns -1 if the file cannot be read or saved.
     */
    private int getRotateDegree(String fileName) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(fileName);
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
            if (degree != 0) {
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(ExifInterface.ORIENTATION_UNDEFINED));
                exifInterface.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
            degree = -1;
        }
        return degree;
    }

    private class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // complete closes the screen; takePhoto starts another capture with a new file name.
            if (v.getId() == R.id.complete) {
                finish();
            } else if (v.getId() == R.id.takePhoto) {
                cameraIntent();
            }
        }
    }


}
