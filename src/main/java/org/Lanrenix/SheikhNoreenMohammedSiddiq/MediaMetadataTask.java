/*
 * doInBackground runs on a worker thread, picks how to open the source from its scheme, reads six
 * tags and releases the retriever it created; onPostExecute then delivers the result on the UI
 * thread. Empty input and any failure while reading give MediaMetadata.emptyItem(), so the
 * listener never gets null. Cancelling clears the listener, so a late result goes nowhere.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads tag metadata from one file path or URL on a background thread and hands the result to the
 * listener on the UI thread. The counterpart of {@link AssetMediaMetadataTask} for files that are
 * not assets. Only the first string passed to execute is used.
 */
public class MediaMetadataTask extends AsyncTask<String, Void, MediaMetadata> implements CancellableMediaMetadataTask {
    private static final String TAG = "MediaMetadataTask";
    private MediaMetadataTaskCompletedListener mOnCompletedListener;

    public MediaMetadataTask(MediaMetadataTaskCompletedListener listener) {
        mOnCompletedListener = listener;
    }

    @Override
    protected MediaMetadata doInBackground(String... files) {
        // Missing, null or empty input returns the shared empty item before any retriever is
        // created.
        String file = (files.length > 0 ? files[0] : null);
        if (file == null || file.length() == 0) {
            return MediaMetadata.emptyItem();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String lower = file.toLowerCase(Locale.US);
            if (lower.startsWith("http://") || lower.startsWith("https://")) {
                // The headers form is the one that reads over the network.
                retriever.setDataSource(file, new HashMap<String, String>());
            } else if (lower.startsWith("file://")) {
                retriever.setDataSource(file.substring("file://".length()));
            } else {
                // Any other string, such as a bare path, goes to the retriever unchanged.
                retriever.setDataSource(file);
            }
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist == null) {
                // Files tagged only with an album artist still get an artist.
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            // extractMetadata returns null for a missing tag, and that null is kept in the built
            // object.
            return new MediaMetadata.Builder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist)
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException for a file it cannot open
            e.printStackTrace();
            return MediaMetadata.emptyItem();
        } finally {
            try {
                // Runs after both returns above, so the retriever is freed whether reading worked
                // or not.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task never reports a result.
        mOnCompletedListener = null;
    }

    @Override
    protected void onPostExecute(MediaMetadata metaData) {
        // After a cancel, AsyncTask calls onCancelled instead of this method; the isCancelled and
        // null checks keep a cancelled task silent either way.
        if (!isCancelled() && mOnCompletedListener != null) {
            mOnCompletedListener.onCompleted(metaData);
        }
    }
}
