/*
 * Static helpers that look values up in a context's theme, each falling back to a fixed default
 * when the attribute is absent. Every TypedArray is recycled in finally, so it is given back even
 * if the lookup throws.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

/**
 * Reads theme attributes: resource ids, colours and themed contexts.
 */
public final class ThemeUtils {
    /**
     * Used when the theme gives no android:disabledAlpha.
     */
    private static final float DEFAULT_DISABLED_ALPHA = 0.38f;

    private ThemeUtils() {
    }

    /**
     * The resource id the attribute points to in the context's theme, or 0 when it is unset.
     */
    public static int getResourceId(Context context, int attrId) {
        TypedValue value = new TypedValue();
        // Passing true follows references to the final value. When that value is plain data rather
        // than a resource, resourceId is 0.
        if (context.getTheme().resolveAttribute(attrId, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /**
     * The context with the given theme (e.g. a toolbar theme overlay) laid over its own.
     */
    public static Context getThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /**
     * The theme's android:textColorPrimary (its default state), black when unset.
     */
    public static int getTextColorPrimary(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        try {
            // For a colour state list, getColor returns its default colour.
            return a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    /**
     * The colour dimmed by the theme's android:disabledAlpha, as disabled controls are drawn.
     */
    public static int getDisabledColor(Context context, int color) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.disabledAlpha});
        float disabledAlpha;
        try {
            disabledAlpha = a.getFloat(0, DEFAULT_DISABLED_ALPHA);
        } finally {
            a.recycle();
        }
        // Only the alpha is scaled and the RGB bits stay. Example: 0xFF112233 with 0.38 gives
        // round(255 × 0.38) = 97 = 0x61, so the result is 0x61112233.
        int alpha = Math.round(Color.alpha(color) * disabledAlpha);
        // An alpha above 127 sets the sign bit, which is the usual form of an ARGB int.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * The colour a colour attribute (e.g. R.attr.colorPrimary) resolves to, 0 when it is unset.
     */
    public static int getColor(Context context, int attrId) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attrId});
        try {
            // A missing attribute gives 0, transparent black, which callers cannot tell apart from
            // a theme that sets that exact colour.
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
