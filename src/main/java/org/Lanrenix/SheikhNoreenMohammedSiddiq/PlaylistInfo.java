/*
 * Playlist-wide details, set once through Builder and read back unchanged. The constructor is
 * private, so build is the only way to make an instance. Each field is copied from the builder at
 * build time, so changing the builder later does not affect instances already built. Fields that
 * were never set stay null.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

/**
 * Information about a playlist as a whole, such as a podcast channel's title and image.
 */
public class PlaylistInfo {
    private final String mTitle;
    private final String mDescription;
    private final String mLink;
    private final String mSubtitle;
    private final String mArtist;
    private final String mImage;

    /**
     * Copies the builder's current values into final fields, so the built object cannot change.
     */
    private PlaylistInfo(Builder builder) {
        mTitle = builder.title;
        mDescription = builder.description;
        mLink = builder.link;
        mSubtitle = builder.subtitle;
        mArtist = builder.artist;
        mImage = builder.image;
    }

    /**
     * Each setter returns the builder itself so calls can be chained; every setter accepts null.
     */
    public static class Builder {
        private String title;
        private String description;
        private String link;
        private String subtitle;
        private String artist;
        private String image;

        public Builder() {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setArtist(String artist) {
            this.artist = artist;
            return this;
        }

        /**
         * @param image the URL of the playlist's image.
         */
        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        /**
         * Each call makes a new instance, so one builder can build several objects, each with the
         * values set by then.
         */
        public PlaylistInfo build() {
            return new PlaylistInfo(this);
        }
    }
}
