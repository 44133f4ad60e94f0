/*
 * Stands in for androidx.core.app.ActivityCompat (androidx core, not served): forwards to the
 * platform Activity; checkSelfPermission comes from ContextCompat.
 */
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

/**
 * Static helpers over {@link Activity}.
 */
public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    /**
     * Asks for the permissions; the answer reaches the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
