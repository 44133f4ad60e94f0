/*
 * Stands in for androidx.core.content.res.ResourcesCompat (androidx core, not served): forwards to
 * the platform Resources.
 */
package androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Static helpers over {@link Resources}.
 */
public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    /**
     * The drawable resource, styled by the theme when one is given.
     */
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
