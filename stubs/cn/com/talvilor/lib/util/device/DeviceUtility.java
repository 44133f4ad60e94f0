/* Stand-in for the maker's library class cn.com.talvilor.lib.util.device.DeviceUtility:
 * storage and screen facts of the device. */
package cn.com.talvilor.lib.util.device;

import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * Device helpers.
 */
public final class DeviceUtility {

    private DeviceUtility() {
    }

    /**
     * Returns the external storage root (no trailing separator), or null when no storage is mounted.
     */
    public static String getSDCardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Returns the screen diagonal in inches, from the display size in pixels and its dpi.
     */
    public static double getScreenInches(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return Math.sqrt(w * w + h * h);
    }
}
