/*
 * Stateless static formatters; Locale.US keeps ASCII digits whatever the device's language.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import java.util.Locale;

/**
 * Number formatting for the time counters and progress texts.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Formats a number of seconds as "m:ss", or as "h:mm:ss" from one hour on. For example, 5
     * gives "0:05", 123 gives "2:03" and 3723 gives "1:02:03". Negative values count as 0.
     */
    public static String formatCounterString(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours are not capped at 24: 90000 seconds gives "25:00:00".
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * Same as {@link #formatCounterString(long)} for a time in milliseconds; the part below a
     * second is dropped, so 59999 gives "0:59".
     */
    public static String formatCounterStringFromMillisecs(long millisecs) {
        return formatCounterString(millisecs / 1000);
    }

    /**
     * The share of part in total as a rounded whole percentage, e.g. 90 of 180 gives "50%". A
     * total of 0 or less gives "0%".
     */
    public static String getPercentString(int part, int total) {
        long percent = 0;
        if (total > 0) {
            // Multiplying by 100.0 works in double, so large counts do not overflow int; 1 of 3
            // gives "33%", 2 of 3 gives "67%", and a part above the total gives more than 100%.
            percent = Math.round(part * 100.0 / total);
        }
        return percent + "%";
    }
}
