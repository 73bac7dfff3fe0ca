/*
 * Reads tag metadata from an asset file descriptor on a background thread and passes it to a
 * listener once done. doInBackground opens a MediaMetadataRetriever over the descriptor's byte
 * range, reads title, artist, album, year, duration and genre, and builds a MediaMetadata. A null
 * descriptor or a runtime error gives MediaMetadata.emptyItem() instead. The listener field is
 * shared by the constructor, the setter and both callbacks, and onCancelled clears it so no result
 * is delivered.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public class AssetMediaMetadataTask extends AsyncTask<AssetFileDescriptor, Void, MediaMetadata> implements CancellableMediaMetadataTask {
    private static final String TAG = "AssetMediaMetadataTask";
    /**
     * Null after cancellation or when none was given, in which case onPostExecute skips the
     * callback.
     */
    private MediaMetadataTaskCompletedListener onCompletedListener;

    public AssetMediaMetadataTask(MediaMetadataTaskCompletedListener listener) {
        onCompletedListener = listener;
    }

    /**
     * Only the first descriptor is read; any further arguments are ignored.
     */
    protected MediaMetadata doInBackground(AssetFileDescriptor... afd) {
        MediaMetadataRetriever mediaMetadata = new MediaMetadataRetriever();
        //get all the META_DATA from the media file
        if (afd[0] != null) {
            try {
                AssetFileDescriptor mediafile = afd[0];
                // Start offset and length limit reading to the asset's own slice, since an asset
                // descriptor can point into a larger packaged file.
                mediaMetadata.setDataSource(mediafile.getFileDescriptor(), mediafile.getStartOffset(), mediafile.getLength());
                String title = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                // Falls back to the album-artist tag when the artist tag is absent; if both are
                // missing, artist stays null.
                String artist = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                        mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                        mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                String album = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String year = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                String duration = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String genre = mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

                return new MediaMetadata.Builder()
                        .setTitle(title)
                        .setArtist(artist)
                        .setAlbum(album)
                        .setYear(year)
                        .setDuration(duration)
                        .setGenre(genre)
                        .build();

            } catch (IllegalArgumentException argError) {
                // Errors are only printed, so control falls through to return the empty item and
                // the listener still gets a result.
                argError.printStackTrace();
            } catch (RuntimeException runtimeError) {
                runtimeError.printStackTrace();
            } finally {
                try {
                    // Runs in finally, so the retriever is released both after the successful
                    // return and after a caught error.
                    mediaMetadata.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return MediaMetadata.emptyItem();
    }

    @Override
    protected void onCancelled() {
        onCompletedListener = null;
    }

    protected void onPostExecute(MediaMetadata metaData) {
        // isCancelled covers a cancel that races completion; the null check covers a listener that
        // was never set or was cleared.
        if (!this.isCancelled() && onCompletedListener != null) {
            onCompletedListener.onCompleted(metaData);
        }
    }

    public void setOnCompletedListener(MediaMetadataTaskCompletedListener listener) {
        onCompletedListener = listener;
    }
}
