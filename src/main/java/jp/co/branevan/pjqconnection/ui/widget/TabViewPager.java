package jp.co.branevan.pjqconnection.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.branevan.pjqconnection.ui.adapter.HomePagerAdaper;

/**
 * The page area of the main screen. It shows one tab page at a time, switched only by the tab
 * buttons through setCurrentItem (no swiping). It must have an id: the pages are fragments
 * added to it.
 */
public class TabViewPager extends FrameLayout {
    private HomePagerAdaper adapter;
    private int currentItem = 0;

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the pages and shows the first one.
     */
    public void setAdapter(HomePagerAdaper adapter) {
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null && adapter.getCount() > 0) {
            adapter.showPage(this, 0);
        }
    }

    public HomePagerAdaper getAdapter() {
        return adapter;
    }

    /**
     * Shows the page at item; an index with no page is ignored.
     */
    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.getCount()) {
            return;
        }
        currentItem = item;
        adapter.showPage(this, item);
    }

    public int getCurrentItem() {
        return currentItem;
    }
}
