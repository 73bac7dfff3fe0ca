package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * Receives the result of a media metadata task, on the UI thread.
 */
public interface MediaMetadataTaskCompletedListener {

    /**
     * @param result the metadata read, or {@link MediaMetadata#emptyItem()} if none could be read
     */
    void onCompleted(MediaMetadata result);
}
