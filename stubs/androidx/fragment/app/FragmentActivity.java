/*
 * Stands in for androidx.fragment.app.FragmentActivity (androidx fragment, not served): a platform
 * Activity whose support fragment manager is the platform one.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * An activity hosting {@link Fragment}s through the platform fragment manager.
 */
public class FragmentActivity extends Activity {

    /**
     * The manager of this activity's fragments (the platform one).
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
