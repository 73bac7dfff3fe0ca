/*
 * Turns feed dates into one canonical string and back again. getConvertedDate parses with
 * parseDate and formats the result in UTC with US names. parseDate first runs normalize to rewrite
 * ISO zones, then tries each accepted pattern strictly. A text counts as a date only when one
 * pattern consumes all of it.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates of podcast feeds. Feed dates are converted once, when the feed is parsed, into
 * one fixed RFC 822 form, which is what AudioItem.getDate() holds and what parseDate reads back.
 */
public final class DateHelper {
    /**
     * The form getConvertedDate produces, e.g. "Tue, 03 Jun 2008 11:05:30 +0000".
     */
    private static final String CONVERTED_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    /**
     * The forms accepted from feeds and by parseDate, tried in order: RFC 822 with and without
     * the weekday, seconds and a numeric or named zone, then ISO 8601 / RFC 3339 (Atom).
     */
    private static final String[] INPUT_FORMATS = {
            CONVERTED_FORMAT,
            "EEE, d MMM yyyy HH:mm:ss z",
            "EEE, d MMM yyyy HH:mm Z",
            "EEE, d MMM yyyy HH:mm z",
            "d MMM yyyy HH:mm:ss Z",
            "d MMM yyyy HH:mm:ss z",
            "d MMM yyyy HH:mm Z",
            "d MMM yyyy HH:mm z",
            "EEE, d MMM yyyy",
            "d MMM yyyy",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd",
    };

    private DateHelper() {
    }

    /**
     * Converts a feed date (RFC 822 as in RSS pubDate, or ISO 8601) into the fixed form that
     * parseDate reads. A date that cannot be read gives "", which callers treat as no date.
     */
    public static String getConvertedDate(String feedDate) {
        Date date = parseDate(feedDate);
        if (date == null) {
            return "";
        }
        // Locale.US and UTC keep the weekday, month names and zone the same on every device, so
        // the first input pattern always reads the result back.
        SimpleDateFormat format = new SimpleDateFormat(CONVERTED_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Parses a date in the converted form or any of the feed forms.
     *
     * @return the date, or null when the text is null, empty or not a date.
     */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String value = normalize(text.trim());
        if (value.length() == 0) {
            return null;
        }
        for (String pattern : INPUT_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects out-of-range fields such as "31 Feb 2008" instead of rolling
            // them over into March.
            format.setLenient(false);
            // A pattern without a zone reads the text as UTC rather than in the device's zone.
            if (!pattern.contains("Z") && !pattern.contains("z")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            // Requiring the whole text to be consumed stops a short pattern from matching only the
            // front, so "3 Jun 2008 junk" is rejected even though "d MMM yyyy" reads its start.
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * Puts the zone of ISO 8601 dates into the RFC 822 form SimpleDateFormat reads everywhere:
     * a trailing "Z" becomes "+0000" and "+01:00" becomes "+0100". "UT" becomes "UTC".
     */
    private static String normalize(String value) {
        // Only text with 'T' at index 10 is treated as ISO. "2008-06-03T11:05:30Z" becomes
        // "2008-06-03T11:05:30+0000", and a trailing "+01:00" becomes "+0100" by dropping the
        // colon three characters from the end.
        if (value.indexOf('T') == 10 && value.length() > 10) {
            if (value.endsWith("Z") || value.endsWith("z")) {
                return value.substring(0, value.length() - 1) + "+0000";
            }
            int n = value.length();
            if (n > 6 && value.charAt(n - 3) == ':'
                    && (value.charAt(n - 6) == '+' || value.charAt(n - 6) == '-')) {
                return value.substring(0, n - 3) + value.substring(n - 2);
            }
        } else if (value.endsWith(" UT")) {
            return value + "C";
        }
        return value;
    }
}
