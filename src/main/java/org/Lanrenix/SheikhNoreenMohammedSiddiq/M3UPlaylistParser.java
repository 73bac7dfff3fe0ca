/*
 * Parses a byte buffer line by line into AudioItems. Blank lines and a leading byte-order mark are
 * skipped, and the first non-blank line decides between extended and plain mode. #EXTINF tags
 * supply duration and title for the next entry line, and each entry is resolved against baseUrl.
 * Plain text is rejected at the first line that does not look like a URL or file path, and an
 * extended playlist carrying HLS tags is reported empty.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Reads M3U playlists: extended ones ("#EXTM3U", "#EXTINF:&lt;seconds&gt;,&lt;title&gt;" before each
 * entry) and plain lists of URLs or paths. Being the first parser tried, it takes text without
 * the #EXTM3U header only when every line is an entry, so XML, PLS and other text is left to
 * the other parsers.
 */
public class M3UPlaylistParser implements PlaylistParser {
    private static final String TAG = "M3UPlaylistParser";

    private static final String HEADER = "#EXTM3U";
    private static final String EXTINF = "#EXTINF:";
    /**
     * Tags of HTTP Live Streaming playlists, which describe one stream rather than a list of
     * tracks.
     */
    private static final String HLS_TAG = "#EXT-X-";

    /**
     * An entry of a plain list: an absolute URI, or a path ending in a file extension.
     */
    private static final Pattern PLAIN_ENTRY = Pattern.compile(
            "^(?:[A-Za-z][A-Za-z0-9+.\\-]*:\\S+|[^<>\\[=\\s][^<>=]*\\.[A-Za-z0-9]{1,5})$");

    /**
     * getSupportedMimeTypes returns this one shared list; being unmodifiable, it cannot be changed
     * by callers.
     */
    private static final List<String> knownMimeTypes = Collections.unmodifiableList(java.util.Arrays.asList(
            "audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl", "application/vnd.apple.mpegurl",
            "audio/m3u", "audio/x-m3u"));

    /**
     * volatile so that a cancel() from another thread is seen at the loop's next check.
     */
    private volatile boolean cancelled = false;

    public M3UPlaylistParser() {
    }

    @Override
    public Result parsePlaylist(ByteArrayInputStream in, String baseUrl, String defaultTitle,
                                String defaultDescription, AudioItem.TrackType trackType, String charsetName) {
        Result result = new Result();
        List<AudioItem> items = new ArrayList<AudioItem>();
        boolean extended = false;
        boolean firstLine = true;
        // title and duration hold the last #EXTINF values until the next entry line uses them, and
        // are then reset, so a tag never applies to two entries.
        String title = null;
        int duration = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charsetFor(charsetName)));
            String line;
            // cancelled is checked before each line, so a cancel partway through keeps the entries
            // read so far.
            while ((line = reader.readLine()) != null && !cancelled) {
                line = line.trim();
                // A UTF-8 byte-order mark survives decoding as U+FEFF and would hide the header,
                // so it is removed from the first non-blank line.
                if (firstLine && line.length() > 0 && line.charAt(0) == '\uFEFF') {
                    line = line.substring(1).trim();
                }
                if (line.length() == 0) {
                    continue;
                }
                if (firstLine) {
                    firstLine = false;
                    // The header check ignores case, so #extm3u counts; blank lines before it are
                    // skipped and do not stop it being recognised.
                    if (line.toUpperCase(Locale.US).startsWith(HEADER)) {
                        extended = true;
                        continue;
                    }
                }
                if (line.charAt(0) == '#') {
                    if (extended && line.toUpperCase(Locale.US).startsWith(HLS_TAG)) {
                        // A live stream: the entry plays as it is.
                        result.isEmpty = true;
                        return result;
                    }
                    if (line.toUpperCase(Locale.US).startsWith(EXTINF)) {
                        String info = line.substring(EXTINF.length());
                        // For #EXTINF:123,Artist - Song the info is "123,Artist - Song", giving
                        // duration 123 and title "Artist - Song".
                        duration = parseDuration(info);
                        title = parseTitle(info);
                    }
                    continue;
                }
                if (!extended && !PLAIN_ENTRY.matcher(line).matches()) {
                    // Not a list of URLs, so not M3U.
                    return result;
                }
                // An #EXTINF without a comma, or with nothing after it, falls back to
                // defaultTitle.
                String itemTitle = title != null && title.length() > 0 ? title : defaultTitle;
                items.add(new AudioItem(NetUtils.resolveUrl(line, baseUrl), itemTitle, defaultDescription,
                        trackType, "", "", "", duration));
                title = null;
                duration = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
        result.items = items;
        // An #EXTM3U file with no entries is reported empty, while plain text with none is not; a
        // parse cancelled by this point is not reported empty.
        result.isEmpty = extended && items.isEmpty() && !cancelled;
        return result;
    }

    /**
     * The length in seconds before the first comma or attribute; -1 (unknown) and bad values
     * give 0.
     */
    private static int parseDuration(String info) {
        // Scans the leading run of digits, minus signs and dots: "12.5 tvg-id=x" gives 12,
        // "-1,Title" gives -1 and so 0, and an empty run makes parseDouble throw, which also gives
        // 0.
        int end = 0;
        while (end < info.length() && (Character.isDigit(info.charAt(end)) || info.charAt(end) == '-'
                || info.charAt(end) == '.')) {
            end++;
        }
        try {
            int seconds = (int) Double.parseDouble(info.substring(0, end));
            return seconds > 0 ? seconds : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The title after the first comma that is not inside a quoted attribute value.
     */
    private static String parseTitle(String info) {
        boolean quoted = false;
        for (int i = 0; i < info.length(); i++) {
            char c = info.charAt(i);
            if (c == '"') {
                // Commas inside quotes are skipped: -1 tvg-name="a,b",Song gives Song; with no
                // such comma the result is null.
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                return info.substring(i + 1).trim();
            }
        }
        return null;
    }

    static Charset charsetFor(String charsetName) {
        try {
            // Charset.isSupported throws on null or an illegal name, hence the null check and the
            // catch; both paths, like an unsupported name, end in UTF-8.
            if (charsetName != null && Charset.isSupported(charsetName)) {
                return Charset.forName(charsetName);
            }
        } catch (IllegalArgumentException e) {
            // an illegal name: use UTF-8
        }
        return Charset.forName("UTF-8");
    }

    @Override
    public List<String> getSupportedMimeTypes() {
        return knownMimeTypes;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isXml() {
        return false;
    }
}
