/*
 * Stands in for androidx.fragment.app.Fragment (androidx fragment, not served): the platform
 * android.app.Fragment, so the platform FragmentManager attaches it and drives its lifecycle.
 */
package androidx.fragment.app;

/**
 * A fragment managed by the platform fragment manager; getActivity() returns the hosting activity.
 */
public class Fragment extends android.app.Fragment {
}
