package jp.co.branevan.pjqconnection.ui.adapter;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab pages of the main screen. Each page is a fragment of the class given to addTab, made
 * the first time its page is shown and then kept: other pages are hidden, not destroyed.
 */
public class HomePagerAdaper {
    private final FragmentActivity activity;
    private final List<Class<? extends Fragment>> tabs = new ArrayList<Class<? extends Fragment>>();
    private final List<Fragment> pages = new ArrayList<Fragment>();

    public HomePagerAdaper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void addTab(Class<? extends Fragment> fragmentClass) {
        tabs.add(fragmentClass);
        pages.add(null);
    }

    public int getCount() {
        return tabs.size();
    }

    /**
     * Shows page position in container and hides the others. A fragment the activity restored
     * (found by its tag) is taken over instead of making a second one.
     */
    public void showPage(ViewGroup container, int position) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            String tag = "home:" + container.getId() + ":" + i;
            Fragment page = pages.get(i);
            if (page == null) {
                page = (Fragment) manager.findFragmentByTag(tag);
                pages.set(i, page);
            }
            if (i == position) {
                if (page == null) {
                    page = newPage(tabs.get(i));
                    pages.set(i, page);
                    transaction.add(container.getId(), page, tag);
                } else {
                    transaction.show(page);
                }
            } else if (page != null) {
                transaction.hide(page);
            }
        }
        // Tabs also switch from callbacks that may come after the state was saved.
        transaction.commitAllowingStateLoss();
    }

    private static Fragment newPage(Class<? extends Fragment> fragmentClass) {
        try {
            return fragmentClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make tab " + fragmentClass.getName(), e);
        }
    }
}
