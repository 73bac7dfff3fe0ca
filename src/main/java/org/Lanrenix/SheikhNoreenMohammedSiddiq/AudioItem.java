/*
 * Describes one playlist entry as immutable values and carries it in three ways: across processes
 * as a Parcelable, into and out of saved data through writeToData and readFromData, and as a
 * changed copy through the Builder. Both serial forms write the same eight fields in the same
 * order and store the track type by its enum name. Reordering TrackType is therefore harmless, but
 * renaming a constant makes older data records come back as emptyItem(). isAsset, isExternal and
 * isStreaming classify the file string. equals compares every field, while hasSameFileAs compares
 * only files.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * One playable entry of a playlist: an asset, a local file, a stream URL or a playlist link.
 * Immutable; use the Builder to make a changed copy.
 */
public class AudioItem implements Parcelable {
    private static final String TAG = "AudioItem";

    /**
     * A fixed charset for writeString and readString, so the written bytes never depend on the
     * platform default.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The kind of source an item's file names.
     */
    public enum TrackType {
        /** A file in the app's assets, relative to the playlist folder. */
        ASSET,
        /** A playable file or stream URI. */
        URI,
        /** A playlist or feed (M3U, PLS, ASX, RSS) whose entries are expanded into items. */
        PLAYLIST,
        /** A Shoutcast stream; its current title is polled while it plays. */
        SHOUTCAST_URI,
        /** A playlist of Shoutcast streams. */
        SHOUTCAST_PLAYLIST;

        /**
         * True for the playlist types, whose file is read and expanded into the items it lists.
         */
        public boolean isExpandable() {
            return this == PLAYLIST || this == SHOUTCAST_PLAYLIST;
        }

        public boolean isShoutcast() {
            return this == SHOUTCAST_URI || this == SHOUTCAST_PLAYLIST;
        }
    }

    /**
     * The shared "no item" instance; callers compare with it by identity.
     */
    private static final AudioItem EMPTY_ITEM = new AudioItem(null, null, null, TrackType.URI, null, null, null, 0);

    private final String mFile;
    private final String mTitle;
    private final String mDescription;
    /**
     * May be null when given to the constructor or read from a record with a null type; the
     * Builder never produces null.
     */
    private final TrackType mTrackType;
    private final String mArtist;
    private final String mAlbum;
    private final String mDate;
    /**
     * Duration in seconds; 0 when unknown.
     */
    private final int mDuration;

    /**
     * @param file the asset name, file path or URL.
     * @param date the publication date in the form made by DateHelper.getConvertedDate.
     * @param duration the duration in seconds, 0 if unknown.
     */
    public AudioItem(String file, String title, String description, TrackType trackType,
                     String artist, String album, String date, int duration) {
        mFile = file;
        mTitle = title;
        mDescription = description;
        mTrackType = trackType;
        mArtist = artist;
        mAlbum = album;
        mDate = date;
        mDuration = duration;
    }

    private AudioItem(Parcel in) {
        mFile = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        String type = in.readString();
        // Unlike readFromData, an unknown name here throws IllegalArgumentException instead of
        // giving emptyItem().
        mTrackType = type != null ? TrackType.valueOf(type) : null;
        mArtist = in.readString();
        mAlbum = in.readString();
        mDate = in.readString();
        mDuration = in.readInt();
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the item holds only strings and an int, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor exactly; the type is sent as its name,
        // and a null type stays null.
        dest.writeString(mFile);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mTrackType != null ? mTrackType.name() : null);
        dest.writeString(mArtist);
        dest.writeString(mAlbum);
        dest.writeString(mDate);
        dest.writeInt(mDuration);
    }

    /**
     * Gets the shared empty item, which stands for "no item".
     */
    public static AudioItem emptyItem() {
        return EMPTY_ITEM;
    }

    public String getFile() {
        return mFile;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public TrackType getTrackType() {
        return mTrackType;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getDate() {
        return mDate;
    }

    /**
     * @return the duration in seconds, 0 if unknown.
     */
    public int getDuration() {
        return mDuration;
    }

    public boolean isAsset() {
        return mTrackType == TrackType.ASSET;
    }

    /**
     * True for a file on the device outside the assets: a file: or content: URI or an absolute
     * path.
     */
    public boolean isExternal() {
        if (isAsset() || mFile == null) {
            return false;
        }
        return FileUtils.isExternal(mFile) || mFile.startsWith("/")
                || mFile.regionMatches(true, 0, "content:", 0, 8);
    }

    /**
     * True when the file is played from the network, whatever the track type says (podcast
     * episodes carry their feed's PLAYLIST type).
     */
    public boolean isStreaming() {
        // Assets and external files are ruled out first, so only the remaining files that
        // NetUtils.isRemoteUrl accepts count as streams.
        return !isAsset() && !isExternal() && NetUtils.isRemoteUrl(mFile);
    }

    public boolean isShoutcast() {
        return mTrackType != null && mTrackType.isShoutcast();
    }

    /**
     * Compares only the files, ignoring a trailing slash.
     */
    public boolean hasSameFileAs(AudioItem other) {
        return other != null && mFile != null && other.mFile != null
                && trimTrailingSlash(mFile).equals(trimTrailingSlash(other.mFile));
    }

    /**
     * Null-safe form of hasSameFileAs: false if either item is null.
     */
    public static boolean haveSameFile(AudioItem a, AudioItem b) {
        // A null b is handled inside hasSameFileAs.
        return a != null && a.hasSameFileAs(b);
    }

    /**
     * Removes one trailing "/", so "a/b/" and "a/b" compare equal. Null gives "".
     */
    public static String trimTrailingSlash(String value) {
        return FileUtils.trimTrailingSlash(value);
    }

    /**
     * Reads an item written by writeToData. A record whose track type this version does not
     * know is read over and gives emptyItem(), which the caller drops.
     */
    public static AudioItem readFromData(DataInputStream in) throws IOException {
        String file = readString(in);
        String title = readString(in);
        String description = readString(in);
        String type = readString(in);
        String artist = readString(in);
        String album = readString(in);
        String date = readString(in);
        // Every field is read before the type is checked, so a record with an unknown type is
        // still consumed whole and the next record starts at the right byte.
        int duration = in.readInt();
        TrackType trackType = null;
        if (type != null) {
            try {
                trackType = TrackType.valueOf(type);
            } catch (IllegalArgumentException e) {
                return emptyItem();
            }
        }
        return new AudioItem(file, title, description, trackType, artist, album, date, duration);
    }

    /**
     * Writes every field, in the order readFromData reads them.
     */
    public void writeToData(DataOutputStream out) throws IOException {
        writeString(out, mFile);
        writeString(out, mTitle);
        writeString(out, mDescription);
        writeString(out, mTrackType != null ? mTrackType.name() : null);
        writeString(out, mArtist);
        writeString(out, mAlbum);
        writeString(out, mDate);
        out.writeInt(mDuration);
    }

    /**
     * Strings are written as a byte count and UTF-8 bytes, -1 for null, so that neither null nor
     * texts longer than writeUTF allows (long feed descriptions) are a problem.
     */
    private static void writeString(DataOutputStream out, String value) throws IOException {
        if (value == null) {
            // Example: null writes the int -1, and "é" writes 2 and then its two UTF-8 bytes,
            // because the count is in bytes, not characters.
            out.writeInt(-1);
        } else {
            byte[] bytes = value.getBytes(UTF_8);
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Any negative count reads as null, not only -1.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        // Throws EOFException if the stream ends before length bytes have been read.
        in.readFully(bytes);
        return new String(bytes, UTF_8);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        // Every field counts here, unlike hasSameFileAs; hashCode mixes the same eight fields, so
        // equal items hash alike.
        return EqualityUtils.areEqual(mFile, other.mFile)
                && EqualityUtils.areEqual(mTitle, other.mTitle)
                && EqualityUtils.areEqual(mDescription, other.mDescription)
                && EqualityUtils.areEqual(mTrackType, other.mTrackType)
                && EqualityUtils.areEqual(mArtist, other.mArtist)
                && EqualityUtils.areEqual(mAlbum, other.mAlbum)
                && EqualityUtils.areEqual(mDate, other.mDate)
                && mDuration == other.mDuration;
    }

    @Override
    public int hashCode() {
        int result = 23;
        result = HashCodeUtils.hash(result, mFile);
        result = HashCodeUtils.hash(result, mTitle);
        result = HashCodeUtils.hash(result, mDescription);
        result = HashCodeUtils.hash(result, mTrackType);
        result = HashCodeUtils.hash(result, mArtist);
        result = HashCodeUtils.hash(result, mAlbum);
        result = HashCodeUtils.hash(result, mDate);
        result = HashCodeUtils.hash(result, mDuration);
        return result;
    }

    @Override
    public String toString() {
        // The description is left out of this text.
        return "AudioItem{file=" + mFile + ", title=" + mTitle + ", trackType=" + mTrackType
                + ", artist=" + mArtist + ", album=" + mAlbum + ", date=" + mDate
                + ", duration=" + mDuration + "}";
    }

    public static class Builder {
        private String file;
        private String title;
        private String description;
        /**
         * Defaults to URI, so a built item always has a non-null type, the same type as
         * EMPTY_ITEM.
         */
        private TrackType trackType = TrackType.URI;
        private String artist;
        private String album;
        private String date;
        private int duration;

        public Builder() {
        }

        /**
         * Starts from a copy of every field of source; a null source gives an empty builder.
         */
        public Builder(AudioItem source) {
            if (source != null) {
                file = source.mFile;
                title = source.mTitle;
                description = source.mDescription;
                // A null source type keeps the URI default, so a copy never carries null.
                if (source.mTrackType != null) {
                    trackType = source.mTrackType;
                }
                artist = source.mArtist;
                album = source.mAlbum;
                date = source.mDate;
                duration = source.mDuration;
            }
        }

        public Builder setFile(String file) {
            this.file = file;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * A null type keeps the default, URI.
         */
        public Builder setTrackType(TrackType trackType) {
            this.trackType = trackType != null ? trackType : TrackType.URI;
            return this;
        }

        public AudioItem build() {
            // Each call makes a new item, so the builder can be changed and built again without
            // affecting earlier items.
            return new AudioItem(file, title, description, trackType, artist, album, date, duration);
        }
    }
}
