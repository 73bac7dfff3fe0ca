/*
 * A single constant switch that keeps the global preferences menu entry hidden everywhere.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * App-wide preference switches.
 */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    /**
     * Whether screens offer the global preferences entry in their options menu. This app has no
     * global preferences screen.
     */
    public static boolean areGlobalPrefsEnabled() {
        return false;
    }
}
