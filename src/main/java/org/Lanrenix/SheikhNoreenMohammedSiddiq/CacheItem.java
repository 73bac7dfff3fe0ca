/*
 * Holds one URL's cache state as an immutable value. Every change goes through a with-method,
 * which copies the other three fields into a new item. The constructor turns a null file into ""
 * and a null status into NONE, so the getters never return null. Status maps each state to a
 * display string.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;

/**
 * The cache state of one source URL: the bare name of its file in the cache folder, whether the
 * file is complete, the resume position in milliseconds and the last status. Items are immutable;
 * AudioCacheMap replaces an item to change it, so an item handed out never changes under a reader.
 */
public class CacheItem {

    public enum Status {
        NONE(0),
        QUEUED(R.string.status_queued),
        DOWNLOADING(R.string.status_downloading),
        DOWNLOADED(R.string.status_downloaded),
        READY(R.string.status_ready),
        PLAYING(R.string.status_playing),
        STREAMING(R.string.status_streaming),
        PAUSED(R.string.status_paused),
        STOPPED(R.string.status_stopped),
        ERROR(R.string.status_error),
        CANCELLED(R.string.status_cancelled);

        /**
         * 0 marks a state with no label; every other value is a string resource id passed to
         * Context.getString.
         */
        private final int mLabelId;

        Status(int labelId) {
            mLabelId = labelId;
        }

        /**
         * The label shown in a list row; NONE has none and gives "".
         */
        public String toString(Context context) {
            if (mLabelId == 0 || context == null)
                return "";
            return context.getString(mLabelId);
        }

        /**
         * The constant with the given name, or NONE for a null or unknown name.
         */
        static Status fromName(String name) {
            // valueOf throws on null as well as on an unknown name. Null is screened out here and
            // the IllegalArgumentException is swallowed, so both cases end in NONE.
            if (name != null) {
                try {
                    return valueOf(name);
                } catch (IllegalArgumentException ignore) {
                }
            }
            return NONE;
        }
    }

    /**
     * One shared instance is enough because items never change.
     */
    private static final CacheItem EMPTY = new CacheItem("", false, 0, Status.NONE);

    private final String mCacheFile;
    private final boolean mIsCached;
    private final int mSeek;
    private final Status mStatus;

    /**
     * The constructor is package-private, like the with-methods, so only code in this package
     * creates or changes items.
     */
    CacheItem(String cacheFile, boolean isCached, int seek, Status status) {
        mCacheFile = cacheFile != null ? cacheFile : "";
        mIsCached = isCached;
        mSeek = seek;
        mStatus = status != null ? status : Status.NONE;
    }

    /**
     * The shared neutral item: no file, not cached, seek 0, NONE.
     */
    public static CacheItem emptyItem() {
        return EMPTY;
    }

    public String getCacheFile() {
        return mCacheFile;
    }

    public boolean isCached() {
        return mIsCached;
    }

    public int getSeek() {
        return mSeek;
    }

    public Status getStatus() {
        return mStatus;
    }

    CacheItem withCacheFile(String cacheFile) {
        return new CacheItem(cacheFile, mIsCached, mSeek, mStatus);
    }

    CacheItem withIsCached(boolean isCached) {
        return new CacheItem(mCacheFile, isCached, mSeek, mStatus);
    }

    /**
     * For example, emptyItem().withSeek(5000) gives ("", false, 5000, NONE) and leaves the shared
     * empty item unchanged.
     */
    CacheItem withSeek(int seek) {
        return new CacheItem(mCacheFile, mIsCached, seek, mStatus);
    }

    CacheItem withStatus(Status status) {
        return new CacheItem(mCacheFile, mIsCached, mSeek, status);
    }

    @Override
    public String toString() {
        // Debug text such as CacheItem{a.mp3, cached=true, seek=0, READY}.
        return "CacheItem{" + mCacheFile + ", cached=" + mIsCached + ", seek=" + mSeek + ", " + mStatus + "}";
    }
}
