/*
 * Holds one reading of a stream server's 7.html status page: six integer counters and a song
 * title, all final once built. parse strips markup from raw page text, splits what is left into
 * exactly seven fields and passes the title through decodeEntities, giving an instance or null.
 * One shared instance with all zeros and an empty title marks a missing reading, and the getters
 * only expose the stored values.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * The content of a Shoutcast server's 7.html page: seven comma-separated fields, in this order
 * CURRENTLISTENERS, STREAMSTATUS, PEAKLISTENERS, MAXLISTENERS, UNIQUELISTENERS, BITRATE, SONGTITLE.
 */
public class SevenData {

    /**
     * Every counter is zero, so isStreamOnline is false for the empty item, and the title is "".
     */
    private static final SevenData EMPTY_ITEM = new SevenData(0, 0, 0, 0, 0, 0, "");

    private final int mCurrentListeners;
    private final int mStreamStatus;
    private final int mPeakListeners;
    private final int mMaxListeners;
    private final int mUniqueListeners;
    private final int mBitrate;
    private final String mSongTitle;

    SevenData(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
              int uniqueListeners, int bitrate, String songTitle) {
        mCurrentListeners = currentListeners;
        mStreamStatus = streamStatus;
        mPeakListeners = peakListeners;
        mMaxListeners = maxListeners;
        mUniqueListeners = uniqueListeners;
        mBitrate = bitrate;
        // A null title is stored as "", so getSongTitle never returns null.
        mSongTitle = (songTitle != null ? songTitle : "");
    }

    /**
     * The shared item that stands for "no 7.html data". Callers compare with it by reference.
     */
    public static SevenData emptyItem() {
        return EMPTY_ITEM;
    }

    /**
     * Parses the text of a 7.html page, with or without its html/body tags. The song title is the
     * rest of the text after the sixth comma, so it keeps its own commas.
     *
     * @return the data, or null if the text is not in the 7.html format
     */
    static SevenData parse(String page) {
        if (page == null) {
            return null;
        }
        String text = page;
        // Tags are searched in a lowercase copy so that "<BODY>" matches too, while the text
        // itself is cut from the original page so the title keeps its case.
        String lower = page.toLowerCase(java.util.Locale.US);
        int body = lower.indexOf("<body");
        if (body >= 0) {
            int start = lower.indexOf('>', body);
            int end = lower.indexOf("</body", start);
            // The text runs from just after the body tag's '>' to "</body", or to the end of the
            // page when there is no closing tag. Example:
            // "<html><body>3,1,5,100,2,128,Song</body></html>" gives "3,1,5,100,2,128,Song".
            text = page.substring(start + 1, end >= 0 ? end : page.length());
        } else {
            // no body element: drop any tags there are
            text = page.replaceAll("<[^>]*>", "");
        }
        // The limit of 7 makes the seventh field take the whole rest of the text. Example:
        // "3,1,5,100,2,128,Artist, Live" gives the title "Artist, Live". Text with fewer than six
        // commas gives fewer fields and null.
        String[] fields = text.trim().split(",", 7);
        if (fields.length != 7) {
            return null;
        }
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++) {
                // Spaces around a number are allowed, but a blank field, a non-integer or a value
                // outside int range makes the whole page invalid.
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new SevenData(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5],
                decodeEntities(fields[6].trim()));
    }

    // The server writes the title as html text: turn its character references back into text.
    private static String decodeEntities(String s) {
        // Without an '&' there is nothing to decode, and the same string comes back.
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            // Only an '&' can start a reference, and semi is the first ';' after it.
            int semi = (c == '&' ? s.indexOf(';', i) : -1);
            // A reference needs between one and nine characters between '&' and ';', so "&;" and
            // an '&' whose ';' is far away are copied as plain text.
            if (semi > i + 1 && semi - i <= 10) {
                String name = s.substring(i + 1, semi);
                String value = null;
                if ("amp".equals(name)) value = "&";
                else if ("lt".equals(name)) value = "<";
                else if ("gt".equals(name)) value = ">";
                else if ("quot".equals(name)) value = "\"";
                else if ("apos".equals(name)) value = "'";
                else if (name.startsWith("#")) {
                    try {
                        // "#x" or "#X" marks a hex code and anything else a decimal one, so
                        // "&#233;" and "&#xE9;" both give "é". NumberFormatException is an
                        // IllegalArgumentException, so a bad number and an invalid code point from
                        // Character.toChars are both caught below.
                        int code = (name.startsWith("#x") || name.startsWith("#X"))
                                ? Integer.parseInt(name.substring(2), 16)
                                : Integer.parseInt(name.substring(1));
                        value = new String(Character.toChars(code));
                    } catch (IllegalArgumentException e) {
                        value = null;
                    }
                }
                // A known reference is replaced and the scan resumes after its ';'. An unknown one
                // such as "&nbsp;" falls through: its '&' is copied as is and the rest follows
                // character by character.
                if (value != null) {
                    out.append(value);
                    i = semi + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    public String getSongTitle() {
        return mSongTitle;
    }

    /** True if the server reports the stream as up (STREAMSTATUS not 0). */
    public boolean isStreamOnline() {
        return mStreamStatus != 0;
    }

    public int getStreamStatus() {
        return mStreamStatus;
    }

    public int getCurrentListeners() {
        return mCurrentListeners;
    }

    public int getUniqueListeners() {
        return mUniqueListeners;
    }

    public int getPeakListeners() {
        return mPeakListeners;
    }

    public int getMaxListeners() {
        return mMaxListeners;
    }

    public int getBitrate() {
        return mBitrate;
    }
}
