/*
 * Holds the tags one retriever call found. The Builder collects values and build() copies them
 * into final fields, so a built object never changes and one builder can make several objects.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * Tag metadata of one media file, as read by MediaMetadataRetriever. Immutable; made with the
 * {@link Builder}. Any field may be null when the file has no such tag.
 */
public class MediaMetadata {

    /**
     * Built once with empty strings, unlike the result for a file without tags, whose fields stay
     * null; a reference check therefore tells "nothing read" apart from "read, no tags".
     */
    private static final MediaMetadata EMPTY_ITEM = new MediaMetadata(
            new Builder().setTitle("").setArtist("").setAlbum("").setYear("").setDuration("").setGenre(""));

    private final String mTitle;
    private final String mArtist;
    private final String mAlbum;
    private final String mYear;
    // Duration (in ms, as text) and genre are kept with the rest of the tags; nothing reads them yet.
    private final String mDuration;
    private final String mGenre;

    /**
     * Copies the builder's current values, so later setter calls on the same builder leave this
     * object unchanged.
     */
    private MediaMetadata(Builder builder) {
        mTitle = builder.mTitle;
        mArtist = builder.mArtist;
        mAlbum = builder.mAlbum;
        mYear = builder.mYear;
        mDuration = builder.mDuration;
        mGenre = builder.mGenre;
    }

    /**
     * The shared item that stands for "no metadata"; its fields are empty strings. Callers
     * compare with it by reference.
     */
    public static MediaMetadata emptyItem() {
        return EMPTY_ITEM;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getYear() {
        return mYear;
    }

    /**
     * Unset fields stay null; each setter returns the builder so calls can be chained.
     */
    public static class Builder {
        private String mTitle;
        private String mArtist;
        private String mAlbum;
        private String mYear;
        private String mDuration;
        private String mGenre;

        public Builder() {
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setArtist(String artist) {
            mArtist = artist;
            return this;
        }

        public Builder setAlbum(String album) {
            mAlbum = album;
            return this;
        }

        public Builder setYear(String year) {
            mYear = year;
            return this;
        }

        public Builder setDuration(String duration) {
            mDuration = duration;
            return this;
        }

        public Builder setGenre(String genre) {
            mGenre = genre;
            return this;
        }

        public MediaMetadata build() {
            return new MediaMetadata(this);
        }
    }
}
