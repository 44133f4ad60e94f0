/* Stand-in for the maker's library class cn.com.talvilor.lib.task.CustomQueueableTask:
 * a background job, shaped like AsyncTask, that CustomTaskQueue runs in turn. */
package cn.com.talvilor.lib.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A job for {@link CustomTaskQueue}: doInBackground runs on the queue's thread; onCancelled runs
 * on the main thread, instead of the job, for a job cancelled before it ran.
 */
public abstract class CustomQueueableTask {

    private volatile boolean mCancelled;

    /**
     * The work; runs on the queue's background thread.
     */
    protected abstract Void doInBackground(Void... params);

    /**
     * Called on the main thread when a cancelled job comes to its turn.
     */
    protected void onCancelled() {
    }

    /**
     * Marks this job cancelled: if it has not run yet it will not run. Returns false if it was
     * already cancelled.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean was = mCancelled;
        mCancelled = true;
        return !was;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /** Runs the job, or posts onCancelled when it was cancelled. Called by the queue's thread. */
    void execute() {
        if (mCancelled) {
            new Handler(Looper.getMainLooper()).post(this::onCancelled);
        } else {
            doInBackground();
        }
    }
}
