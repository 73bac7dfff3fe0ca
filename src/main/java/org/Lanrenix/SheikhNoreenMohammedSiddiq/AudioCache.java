/*
 * Contract for an audio cache keyed by the original filename. For each entry it tracks the cache
 * file, a cached flag, a seek position and a CacheItem status, and it reports status changes to a
 * single listener.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

public interface AudioCache {

    // region OnStatusChangeListener
    public interface OnStatusChangeListener {
        void onStatusChange(String filename, CacheItem.Status status);
    }
    // endregion

    void setOnStatusChangeListener(OnStatusChangeListener listener);

    void setCacheFile(String filename, String cacheFile);

    void setIsCached(String filename, boolean isCached);

    boolean isCached(String filename);

    boolean containsKey(String filename);

    CacheItem get(String filename);

    void setSeek(String filename, int seek);

    int getSeek(String filename);

    void setStatus(String filename, CacheItem.Status status);

    /**
     * Sets seek and status in one call, for callers that need both updated together.
     */
    void setSeekAndStatus(String filename, int seek, CacheItem.Status status);

    String getCacheFile(String filename);

    String getCacheFilePath(String filename);

    String getCacheFileUri(String filename);

    String getUniqueCacheFilename(String filename);

    String getNearestFilePath(String filename);

    CacheItem.Status getStatus(String filename);

    String getCacheFolder();
}
