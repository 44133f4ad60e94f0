package cn.com.talvilor.project.draggablegrid.utils;

import android.content.Context;

/**
 * Geometry of the draggable grid, shared by the grid and its scrolling while dragging.
 */
public class Configure {
    /**
     * Pixels per dp.
     */
    public static float screenDensity = 1f;
    /**
     * Columns of the grid, written by DraggableGridView.setNumColumns.
     */
    public static int nColumns = 1;
    /**
     * Row of the first visible item, kept up to date by the grid's scroll listener.
     */
    public static int firstVisibleItemLine = 0;
    private static int itemTotalCount = 0;

    public static void init(Context context) {
        screenDensity = context.getResources().getDisplayMetrics().density;
        firstVisibleItemLine = 0;
    }

    public static void setItemTotalCount(int count) {
        itemTotalCount = count;
    }

    /**
     * First item of the row above the first visible one, to scroll up one row.
     */
    public static int countTopPosition() {
        return Math.max(0, (firstVisibleItemLine - 1) * nColumns);
    }

    /**
     * First item of the row below the first visible one, to scroll down one row; at most the last
     * item.
     */
    public static int countBottomPosition() {
        return Math.max(0, Math.min(itemTotalCount - 1, (firstVisibleItemLine + 1) * nColumns));
    }
}
