package cn.com.talvilor.project.draggablegrid.constants;

/**
 * Constants of the draggable grid.
 */
public class Constants {
    /**
     * Name of the grid's background thread that waits for a drop.
     */
    public static final String ASYNC_TRREAD_NAME = "AsyncThread";
}
