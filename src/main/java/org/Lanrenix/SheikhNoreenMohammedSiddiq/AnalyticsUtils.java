/*
 * Turns screen starts and stops, events and views into debug lines in the Android log, one Log.d
 * call per method. The three event-tracking methods share logEvent and differ only in the tracker
 * word at the start of the line. No state is kept, so the methods may be called in any order and
 * from any thread.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: no analytics SDK is used in this build. Each call only writes
 * its event to the Android log (tag "AnalyticsUtils"); nothing is sent anywhere.
 */
public final class AnalyticsUtils {
    private static final String TAG = "AnalyticsUtils";

    private AnalyticsUtils() {
    }

    /** Kept for the callers; the log needs no context. */
    public static void setContext(Context context) {
    }

    public static void activityStart(Activity activity, String screenName) {
        Log.d(TAG, "activityStart " + activity.getClass().getSimpleName() + " \"" + screenName + "\"");
    }

    public static void activityStop(Activity activity) {
        Log.d(TAG, "activityStop " + activity.getClass().getSimpleName());
    }

    public static void trackUserEvent(String category, String action, String label, Long value) {
        // A null value, category, action or label is printed as "null" by the string
        // concatenation.
        logEvent("user", category, action, label, value);
    }

    public static void trackAndromoEvent(String category, String action, String label, Long value) {
        logEvent("andromo", category, action, label, value);
    }

    public static void trackAppdEvent(String category, String action, String label, Long value) {
        logEvent("appd", category, action, label, value);
    }

    public static void trackAndromoView(String name) {
        Log.d(TAG, "andromo view " + name);
    }

    public static void trackAppdView(String name) {
        Log.d(TAG, "appd view " + name);
    }

    private static void logEvent(String tracker, String category, String action, String label, Long value) {
        Log.d(TAG, tracker + " event category=" + category + " action=" + action
                + " label=" + label + " value=" + value);
    }
}
