/*
 * Stands in for androidx.core.app.NotificationCompat (androidx core, not served): its Builder is the
 * platform Notification.Builder.
 */
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

/**
 * Holder of {@link Builder}.
 */
public class NotificationCompat {

    /**
     * Builds notifications with the platform builder.
     */
    public static class Builder extends Notification.Builder {

        /**
         * A builder with no channel; callers set one with setChannelId on Android 8 and later.
         */
        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            super(context);
        }
    }
}
