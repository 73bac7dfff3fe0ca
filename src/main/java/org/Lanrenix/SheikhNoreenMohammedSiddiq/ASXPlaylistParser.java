/*
 * Parses an ASX playlist from an in-memory byte stream with a pull parser, walking the start and
 * end tags once. The first start tag decides whether the document is ASX at all, and items are
 * returned only if it is. Each entry's fields are held in local variables. They are reset at the
 * entry's start tag and turned into an AudioItem at its end tag. Relative hrefs are resolved
 * against baseUrl, and empty fields fall back to the given defaults. cancel() may be called from
 * another thread and stops the loop between two events.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads ASX (Windows Media) playlists: an &lt;asx&gt; root with &lt;entry&gt; elements, each with a
 * &lt;ref href&gt; and optional &lt;title&gt;, &lt;abstract&gt;, &lt;author&gt; and &lt;duration value&gt;. Tag
 * and attribute names are matched ignoring case, as ASX files mix them freely. When an entry
 * has several refs, the first is used.
 */
public class ASXPlaylistParser implements PlaylistParser {
    private static final String TAG = "ASXPlaylistParser";

    /**
     * The pull-parser feature name for relaxed parsing; setting it throws on a parser that lacks
     * it, which is caught below.
     */
    private static final String FEATURE_RELAXED = "http://xmlpull.org/v1/doc/features.html#relaxed";

    /**
     * Returned as is by getSupportedMimeTypes; the list is unmodifiable, so callers cannot change
     * it.
     */
    private static final List<String> knownMimeTypes = Collections.unmodifiableList(Arrays.asList(
            "video/x-ms-asf", "video/x-ms-asx", "audio/x-ms-asx", "video/x-ms-wvx", "audio/x-ms-wax"));

    /**
     * Volatile because cancel() runs on a thread other than the parsing one, and the loop reads it
     * before each event.
     */
    private volatile boolean cancelled = false;
    private boolean stripHtmlFromDescriptionText;

    /**
     * @param stripHtmlFromDescriptionText whether HTML in an entry's abstract is turned into
     * plain text for its description.
     */
    public ASXPlaylistParser(boolean stripHtmlFromDescriptionText) {
        this.stripHtmlFromDescriptionText = stripHtmlFromDescriptionText;
    }

    @Override
    public Result parsePlaylist(ByteArrayInputStream in, String baseUrl, String defaultTitle,
                                String defaultDescription, AudioItem.TrackType trackType, String charsetName) {
        Result result = new Result();
        List<AudioItem> items = new ArrayList<AudioItem>();
        boolean foundAsx = false;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            try {
                // Tolerates end tags whose case differs from their start tags.
                xpp.setFeature(FEATURE_RELAXED, true);
            } catch (XmlPullParserException e) {
                // not supported by this parser: strict XML only
            }
            // Bytes are decoded with the charset from M3UPlaylistParser.charsetFor and pass
            // through EntityFixingReader before the pull parser sees them.
            xpp.setInput(new EntityFixingReader(new InputStreamReader(in, M3UPlaylistParser.charsetFor(charsetName))));

            // Depth of the open entry element, or -1 outside one. With asx at depth 1 and entry at
            // 2, only children at depth 3 are read, so a title nested deeper cannot overwrite the
            // entry's own.
            int entryDepth = -1;
            String href = null;
            String title = null;
            String description = null;
            String author = null;
            int duration = 0;
            int event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT && !cancelled) {
                if (event == XmlPullParser.START_TAG) {
                    // Lower-cased with Locale.US so the comparisons below do not depend on the
                    // device locale, for example the Turkish dotless i.
                    String tag = xpp.getName().toLowerCase(Locale.US);
                    if (!foundAsx) {
                        if (!"asx".equals(tag)) {
                            // Another XML format, e.g. an RSS feed.
                            return result;
                        }
                        foundAsx = true;
                    } else if ("entry".equals(tag)) {
                        // A new entry clears everything left by the previous one, so one entry's
                        // title or duration cannot carry over into the next.
                        entryDepth = xpp.getDepth();
                        href = null;
                        title = null;
                        description = null;
                        author = null;
                        duration = 0;
                    } else if (entryDepth > 0 && xpp.getDepth() == entryDepth + 1) {
                        if ("ref".equals(tag)) {
                            // Only the first non-empty href is kept; later refs of the same entry
                            // are ignored.
                            if (href == null || href.length() == 0) {
                                href = XMLUtils.getAttributeValueIgnoreCase(xpp, "href");
                            }
                        } else if ("title".equals(tag)) {
                            title = XMLUtils.safeNextText(xpp);
                        } else if ("abstract".equals(tag)) {
                            description = XMLUtils.safeNextText(xpp);
                            if (stripHtmlFromDescriptionText) {
                                description = HtmlUtils.getPlainTextFromHtml(description);
                            }
                        } else if ("author".equals(tag)) {
                            author = XMLUtils.safeNextText(xpp);
                        } else if ("duration".equals(tag)) {
                            // A missing or malformed value attribute leaves the duration at 0; see
                            // parseDuration.
                            duration = parseDuration(XMLUtils.getAttributeValueIgnoreCase(xpp, "value"));
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // Both the depth and the name must match, so only the end of the entry element
                    // itself closes it, not a nested end tag.
                    if (entryDepth > 0 && xpp.getDepth() == entryDepth
                            && "entry".equalsIgnoreCase(xpp.getName())) {
                        // An entry without an href produces no item; its other fields are simply
                        // discarded.
                        if (href != null && href.length() > 0) {
                            items.add(new AudioItem(NetUtils.resolveUrl(href, baseUrl),
                                    title != null && title.length() > 0 ? title : defaultTitle,
                                    description != null && description.length() > 0 ? description : defaultDescription,
                                    trackType, author != null ? author : "", "", "", duration));
                        }
                        entryDepth = -1;
                    }
                }
                event = xpp.next();
            }
            // Empty only when the document was ASX and finished with no usable entry; a cancelled
            // parse or a non-ASX document is never reported as empty.
            result.isEmpty = foundAsx && items.isEmpty() && !cancelled;
        } catch (XmlPullParserException e) {
            // Text that is no XML at all is simply not ASX. In an ASX file, the entries read
            // before the error are kept.
            if (foundAsx) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error drops every item gathered so far, unlike an XML error, which keeps
            // them.
            items.clear();
        }
        // Without an asx root, result.items is left as Result sets it, so the caller can tell a
        // non-ASX document from an ASX playlist.
        if (foundAsx) {
            result.items = items;
        }
        return result;
    }

    /**
     * Reads "[[hh:]mm:]ss[.fraction]" into whole seconds; bad values give 0.
     */
    private static int parseDuration(String value) {
        if (value == null || value.length() == 0) {
            return 0;
        }
        // Each colon-separated part shifts the running total by 60. For example, "01:02:03.5"
        // gives ((0*60+1)*60+2)*60+3.5 = 3723.5, and "90" gives 90.
        double seconds = 0;
        try {
            for (String part : value.trim().split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        // Negative totals and NaN both fail the test and give 0; the cast drops the fraction, so
        // 3723.5 becomes 3723.
        return seconds > 0 ? (int) seconds : 0;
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
        return true;
    }
}
