/* Stand-in for the maker's library class cn.com.talvilor.lib.multimedia.camera.CaptureFullSizedImageManager:
 * asks the system camera app for a full-size photo written to a given file. */
package cn.com.talvilor.lib.multimedia.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Starts the system camera to take one photo into a file.
 */
public class CaptureFullSizedImageManager {

    private final String mOutputFilePath;

    /**
     * @param outputFilePath the file the full-size photo is written to
     */
    public CaptureFullSizedImageManager(String outputFilePath) {
        mOutputFilePath = outputFilePath;
    }

    /**
     * Starts ACTION_IMAGE_CAPTURE with the output file shared through the app's FileProvider
     * (authority "&lt;package&gt;.provider"); the result comes to the activity's onActivityResult
     * with requestCode.
     */
    public void startSystemCamera(Activity activity, int requestCode) {
        File file = new File(mOutputFilePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
