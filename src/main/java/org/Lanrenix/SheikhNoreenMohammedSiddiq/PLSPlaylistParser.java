/*
 * Parses a PLS playlist line by line. The first line that is not blank and not a comment must be
 * the playlist section header, or the data is left to other parsers. Numbered keys are gathered
 * into Entry objects in a TreeMap keyed by number, so items come out in ascending entry number,
 * whatever order the lines had. After reading, each entry with a file becomes an AudioItem with
 * its URL resolved through NetUtils.resolveUrl. The cancelled flag is set from another thread and
 * stops reading between lines.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads PLS playlists: a "[playlist]" section with FileN=, TitleN= and LengthN= keys, as
 * Shoutcast servers send them. Entries are taken in the order of their numbers.
 */
public class PLSPlaylistParser implements PlaylistParser {
    private static final String TAG = "PLSPlaylistParser";

    /**
     * Compared with no regard to case, so "[Playlist]" also matches.
     */
    private static final String SECTION = "[playlist]";

    private static final List<String> knownMimeTypes = Collections.unmodifiableList(Arrays.asList(
            "audio/x-scpls", "audio/scpls", "application/pls", "application/pls+xml"));

    /**
     * Volatile because cancel runs on a different thread from parsePlaylist, and the read loop
     * must see the change.
     */
    private volatile boolean cancelled = false;

    /**
     * The keys of one numbered entry.
     */
    private static class Entry {
        String file;
        String title;
        int length;
    }

    public PLSPlaylistParser() {
    }

    @Override
    public Result parsePlaylist(ByteArrayInputStream in, String baseUrl, String defaultTitle,
                                String defaultDescription, AudioItem.TrackType trackType, String charsetName) {
        Result result = new Result();
        // Keys are Integers, so File10 sorts after File2, not before it as it would in a string
        // order.
        Map<Integer, Entry> entries = new TreeMap<Integer, Entry>();
        boolean foundSection = false;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, M3UPlaylistParser.charsetFor(charsetName)));
            String line;
            // Cancellation is checked once per line; the entries read so far are still turned into
            // items below.
            while ((line = reader.readLine()) != null && !cancelled) {
                line = line.trim();
                // A byte order mark can only come before the section header, so it is stripped
                // only until the header is found.
                if (!foundSection && line.length() > 0 && line.charAt(0) == '\uFEFF') {
                    line = line.substring(1).trim();
                }
                // Lines starting with ';' or '#' are comments and are skipped, before and after
                // the header alike.
                if (line.length() == 0 || line.charAt(0) == ';' || line.charAt(0) == '#') {
                    continue;
                }
                if (!foundSection) {
                    if (!SECTION.equalsIgnoreCase(line)) {
                        // The first line of a PLS file names its section; this is another format.
                        return result;
                    }
                    foundSection = true;
                    continue;
                }
                if (line.charAt(0) == '[') {
                    // A following section holds no entries of this playlist.
                    break;
                }
                int equals = line.indexOf('=');
                // Skips lines with no '=' and lines whose key is empty, such as "=x".
                if (equals <= 0) {
                    continue;
                }
                String key = line.substring(0, equals).trim().toLowerCase(Locale.US);
                String value = line.substring(equals + 1).trim();
                // Strips trailing digits to split a key into name and number, for example "file12"
                // gives name "file" and number 12.
                String name = key.replaceAll("[0-9]+$", "");
                if (name.length() == key.length()) {
                    // NumberOfEntries, Version: the entries themselves tell all.
                    continue;
                }
                int number;
                try {
                    // A digit run too long for an int throws, and the line is skipped.
                    number = Integer.parseInt(key.substring(name.length()));
                } catch (NumberFormatException e) {
                    continue;
                }
                // A repeated key for the same number overwrites the earlier value. Keys with an
                // unknown name, such as "foo3", still create an empty entry, which is dropped
                // below because it has no file.
                Entry entry = entries.get(number);
                if (entry == null) {
                    entry = new Entry();
                    entries.put(number, entry);
                }
                if ("file".equals(name)) {
                    entry.file = value;
                } else if ("title".equals(name)) {
                    entry.title = value;
                } else if ("length".equals(name)) {
                    try {
                        // Negative lengths, which streams often give as -1, become 0, and so does
                        // text that is not a number.
                        entry.length = Math.max(0, Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        entry.length = 0;
                    }
                }
            }
        } catch (IOException e) {
            // A read error returns the empty result with isEmpty false, so later parsers are still
            // tried.
            e.printStackTrace();
            return result;
        }
        List<AudioItem> items = new ArrayList<AudioItem>(entries.size());
        for (Entry entry : entries.values()) {
            // Entries with only a title or a length have nothing to play and are dropped.
            if (entry.file == null || entry.file.length() == 0) {
                continue;
            }
            String title = entry.title != null && entry.title.length() > 0 ? entry.title : defaultTitle;
            items.add(new AudioItem(NetUtils.resolveUrl(entry.file, baseUrl), title, defaultDescription,
                    trackType, "", "", "", entry.length));
        }
        result.items = items;
        // Set only when the header was found but no entry had a file, and the parse was not cut
        // short by cancel.
        result.isEmpty = foundSection && items.isEmpty() && !cancelled;
        return result;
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
