/* Stand-in for the maker's library class cn.com.talvilor.lib.ui.activity.CustomActivity:
 * the Activity base class of the app's screens. */
package cn.com.talvilor.lib.ui.activity;

import android.app.Activity;

/**
 * Base Activity of the app's screens; adds nothing to {@link Activity}.
 */
public class CustomActivity extends Activity {
}
