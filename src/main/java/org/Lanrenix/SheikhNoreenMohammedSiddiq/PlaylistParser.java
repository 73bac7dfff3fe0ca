/*
 * The contract shared by all playlist formats. A caller gives each parser the same bytes, charset,
 * base URL and defaults in turn. A parser that does not recognise the data returns an empty Result
 * with isEmpty false, so the next one is tried. A parser that sets isEmpty, or returns items, ends
 * the search. cancel may be called from any thread while parsePlaylist runs.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one playlist format (M3U, PLS, ASX, RSS ...) into AudioItems. Playlist.Builder hands
 * every parser the same stream in turn, rewinding it in between, until one returns items.
 */
public interface PlaylistParser {

    /**
     * What a parse found.
     */
    class Result {
        /**
         * The items found, in playlist order; never null, empty when nothing was found.
         */
        public List<AudioItem> items = new ArrayList<AudioItem>();
        /**
         * True only when the data is certainly in this parser's format but lists no entries,
         * which stops the search. Data in another format leaves it false, so the next parser
         * is tried.
         */
        public boolean isEmpty = false;
        /**
         * Information about the playlist as a whole, if the format has any; may be null.
         */
        public PlaylistInfo info;

        /**
         * Starts with an empty item list, isEmpty false and no info, which is exactly what a
         * parser returns for data in another format.
         */
        public Result() {
        }
    }

    /**
     * Parses the playlist. Each item gets trackType, the type of the playlist entry it was
     * expanded from, and relative entries are resolved against baseUrl.
     *
     * @param in the playlist data; it is read from its current position.
     * @param baseUrl the URL or file: path the data came from.
     * @param defaultTitle the title for items that have none.
     * @param defaultDescription the description for items that have none.
     * @param trackType the track type given to each item.
     * @param charsetName the encoding of the data.
     * @return the result; never null.
     */
    Result parsePlaylist(ByteArrayInputStream in, String baseUrl, String defaultTitle,
                         String defaultDescription, AudioItem.TrackType trackType, String charsetName);

    /**
     * The MIME types of this format; a download of one of them is offered to this parser first.
     */
    List<String> getSupportedMimeTypes();

    /**
     * Asks a parse running on another thread to stop soon; it returns what it has so far.
     */
    void cancel();

    /**
     * True for XML formats, which are allowed to be larger.
     */
    boolean isXml();
}
