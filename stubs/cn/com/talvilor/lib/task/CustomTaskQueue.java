/* Stand-in for the maker's library class cn.com.talvilor.lib.task.CustomTaskQueue:
 * runs queued CustomQueueableTasks one after another on a background thread. */
package cn.com.talvilor.lib.task;

import android.util.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A queue of jobs run one at a time, in order, on one background thread.
 */
public class CustomTaskQueue {

    private static final String TAG = "CustomTaskQueue";

    private final ConcurrentLinkedQueue<CustomQueueableTask> mQueue = new ConcurrentLinkedQueue<>();
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    /**
     * Adds a job at the end; it runs after the jobs before it. Any thread may call this.
     */
    public void addQueue(CustomQueueableTask task) {
        mQueue.add(task);
        mWorker.execute(this::runHead);
    }

    /**
     * Returns the jobs not yet finished, the running one (if any) first. Removing a waiting job
     * through the iterator drops it; the queue may be read and changed from any thread.
     */
    public Queue<CustomQueueableTask> getQueue() {
        return mQueue;
    }

    private void runHead() {
        CustomQueueableTask task = mQueue.peek();
        if (task == null) {
            return;
        }
        try {
            task.execute();
        } catch (RuntimeException e) {
            Log.e(TAG, "task failed", e);
        } finally {
            mQueue.remove(task);
        }
    }
}
