/* Stand-in for the maker's library class cn.com.talvilor.lib.application.CustomApplication:
 * the Application base class of the app's PJApplication. */
package cn.com.talvilor.lib.application;

import android.app.Application;

/**
 * Base Application of the app; adds nothing to {@link Application}.
 */
public class CustomApplication extends Application {
}
