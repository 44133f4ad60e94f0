/*
 * Stands in for androidx.core.content.ContextCompat (androidx core, not served): forwards to the
 * platform Context.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

/**
 * Static helpers over {@link Context}.
 */
public class ContextCompat {

    protected ContextCompat() {
    }

    /**
     * PERMISSION_GRANTED or PERMISSION_DENIED for this process.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * The colour resource in the context's theme.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
