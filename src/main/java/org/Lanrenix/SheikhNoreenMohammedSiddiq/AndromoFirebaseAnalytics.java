/*
 * Formats events and screen views into single debug lines in the Android log. recordEvent builds
 * its line in a StringBuilder, and appendParam adds each key=value pair. Nothing is stored between
 * calls.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Firebase analytics service: no Firebase is used in this build. Each call only
 * writes its event to the Android log (tag "AndromoFirebaseAnalytics"); nothing is sent anywhere.
 */
public final class AndromoFirebaseAnalytics {
    private static final String TAG = "AndromoFirebaseAnalytics";

    private AndromoFirebaseAnalytics() {
    }

    /** Records eventName with up to two key/value parameters; a pair with a null part is skipped. */
    public static void recordEvent(String eventName, String key1, String value1, String key2, String value2) {
        StringBuilder event = new StringBuilder("event ").append(eventName);
        // Example: recordEvent("play", "id", "7", null, "x") logs "event play id=7"; the second
        // pair is dropped because its key is null.
        appendParam(event, key1, value1);
        appendParam(event, key2, value2);
        Log.d(TAG, event.toString());
    }

    public static void recordScreenView(Activity activity, String screenType, String screenName) {
        Log.d(TAG, "screen_view " + screenType + " \"" + screenName + "\" ("
                + activity.getClass().getSimpleName() + ")");
    }

    private static void appendParam(StringBuilder event, String key, String value) {
        if (key != null && value != null) {
            event.append(' ').append(key).append('=').append(value);
        }
    }
}
