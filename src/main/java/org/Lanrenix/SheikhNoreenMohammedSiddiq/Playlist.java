package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * The Playlist class represents a playlist for Audio.  It encapsulates an ordered list of
 * one or more audio items which can be played, together with the playlist mode, playback mode,
 * repeat mode, current track and player state.
 * <p>
 * The <b>Builder</b> is an inner class which makes it easy to create playlists.
 * Call the <b>setItems</b> method to add the audio items to the playlist, which can
 * expand items that are themselves playlists.  Then <b>build</b> to create the playlist.
 * <p>
 * The second inner class is <b>Serializer</b> which represents a playlist in
 * a serial form that can be written to or read from a file in internal storage.
 * {@code cancel} can be used to cancel the serialization of this playlist.
 */
public class Playlist implements Parcelable {

	private static final String TAG = "Playlist";
    private static final int CURRENT_VERSION = 2;
    
    static final int INVALID_ID = -1;
    static final int NO_TRACK = -1;
    static final int CUSTOM_TRACK = -2;
    
	private long timestamp;
    private String playlistId;
    private String activityClassName;
    private String folder;
    private List<AudioItem> items;
    private List<Integer> sequence;
    
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private PlaybackMode playbackMode = PlaybackMode.AUTOMATIC;
    private RepeatMode repeatMode = RepeatMode.OFF;
    
    private int currentTrack = NO_TRACK;
    private AudioService.State playerState = AudioService.State.Stopped;
    
    Random random = new Random();

    public static final Parcelable.Creator<Playlist> CREATOR
	= new Parcelable.Creator<Playlist>() {
        @Override
		public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
		public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
    
    /**
     * The read order must mirror writeToParcel field for field. Enums travel as their names, so
     * renaming a constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist(Parcel in) {
        timestamp = in.readLong();
        playlistId = in.readString();
		activityClassName = in.readString();
        folder = in.readString();

        playlistMode = PlaylistMode.valueOf(in.readString());
        playbackMode = PlaybackMode.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());

        currentTrack = in.readInt();
        playerState = AudioService.State.valueOf(in.readString());

        // A list written as null reads back as null, so the copy equals the original.
        items = in.createTypedArrayList(AudioItem.CREATOR);
        sequence = in.readArrayList(Integer.class.getClassLoader());
    }

    /**
     * The items are copied but no sequence is set, so SHUFFLE mode builds one on first use.
     * playerState stays Stopped.
     */
    private Playlist(Builder builder) {
    	timestamp = builder.timestamp;
		playlistId = builder.playlistId;
		activityClassName = builder.activityClassName;
		folder = builder.folder;

		playlistMode = builder.playlistMode;
		playbackMode = builder.playbackMode;
		repeatMode = builder.repeatMode;

		currentTrack = builder.currentTrack;
		items = builder.items != null ? new ArrayList<AudioItem>(builder.items) : null;
    }

    private Playlist(Serializer serializer, Context context) {
        timestamp = serializer.timestamp;
		playlistId = serializer.playlistId;
		activityClassName = serializer.activityClassName;
		folder = serializer.folder;

		playlistMode = serializer.playlistMode;
		playbackMode = serializer.playbackMode;
		repeatMode = serializer.repeatMode;

		currentTrack = serializer.currentTrack;
		context.getResources();
		// The identity check keeps the shared immutable empty list that readFromData stores for a
		// -1 count. Any other list is copied.
		items = serializer.items != null && serializer.items != Collections.<AudioItem>emptyList() ? new ArrayList<AudioItem>(serializer.items) : Collections.<AudioItem>emptyList();
		// A sequence whose length differs from the items is not kept. SHUFFLE mode then rebuilds
		// it on first use.
		if (serializer.sequence != null && serializer.sequence.size() == items.size()) {
			sequence = new ArrayList<Integer>(serializer.sequence);
		}
    }

	/**
	 * Every name in the array must be a TrackType constant, or valueOf throws
	 * IllegalArgumentException.
	 */
	public static boolean arrayContainsExpandableItems(Context context, int typesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		boolean expandableItems = false;
		if (types != null) {
			for (String trackType : types) {
				if (AudioItem.TrackType.valueOf(trackType).isExpandable()) {
					expandableItems = true;
					break;
				}
			}
		}
		return expandableItems;
	}

	public static boolean arrayContainsExpandableItems(Context context, int typesResId, int urisResId) {
		boolean expandableItems = false;
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] uris = resources.getStringArray(urisResId);
		// Arrays of different lengths count as having no expandable items. The extension pattern
		// matches anywhere in the URI, not only at the end.
		if (types != null && uris != null && types.length == uris.length) {
			// Maybe we shouldn't check extension?
			Pattern pattern = Pattern.compile("\\.(?:m3u|M3U|pls|PLS|asx|ASX)");
			for (int i = 0, n = types.length; i < n; i++) {
				if (AudioItem.TrackType.valueOf(types[i]).isExpandable()) {
					expandableItems = true;
					break;
				} else if (uris[i] != null && pattern.matcher(uris[i]).find()) {
					expandableItems = true;
					break;
				}
			}
		}
		return expandableItems;
	}

	public static boolean arrayContainsRemoteItems(Context context, int urisResId) {
		Resources resources = context.getResources();
		String[] uris = resources.getStringArray(urisResId);
		boolean remoteItems = false;
		if (uris != null) {
			for (String uri : uris) {
				if (NetUtils.isRemoteUrl(uri)) {
					remoteItems = true;
					break;
				}
			}
		}
		return remoteItems;
	}

	public static boolean arrayContainsRemotePlaylistItems(Context context, int urisResId, int typesResId) {
		boolean remoteItems = false;
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] uris = resources.getStringArray(urisResId);
		if (types != null && uris != null && uris.length == types.length) {
			// Maybe we shouldn't check extension?
			Pattern pattern = Pattern.compile("\\.(?:m3u|M3U|pls|PLS|asx|ASX)");
			for (int i = 0, n = types.length; i < n; i++) {
				// The type names must be valid TrackType constants, or valueOf throws. Note that
				// this overload takes the URIs array id first.
				if (AudioItem.TrackType.valueOf(types[i]).isExpandable() ||	pattern.matcher(uris[i]).find()) {
					if (NetUtils.isRemoteUrl(uris[i])) {
						remoteItems = true;
						break;
					}
				}
			}
		}
		return remoteItems;
	}

	static void logOutGuts(Playlist p1, Playlist p2) {
	}

	/**
	 * Advances to the next track based on the repeat mode and playlist mode
	 * settings.
	 * 
	 * @param advanceType a value indicating whether to use the repeat mode and
	 * playback mode if they are active based on whether this call was part of
	 * an automatic or manual action.
	 */
	public void advanceToNextTrack(AdvanceType advanceType) {
		boolean ignoreRepeatMode = advanceType.shouldIgnoreRepeatMode();
		boolean ignorePlaybackMode = advanceType.shouldIgnorePlaybackMode();

		// Repeating one track, or MANUAL playback during an automatic advance, keeps the current
		// track. A MANUAL advance ignores both settings, so it always moves.
		boolean considerRepeat = (!ignoreRepeatMode && repeatMode == RepeatMode.ONE_TRACK)
				|| (!ignorePlaybackMode && playbackMode == PlaybackMode.MANUAL);

		if (items.size() <= 0) {
			currentTrack = NO_TRACK;
		} else if (considerRepeat) {
			if (!isValidTrack(currentTrack)) {
				currentTrack = 0;
			}
		} else {
			switch (playlistMode) {
				case SHUFFLE:
				case SEQUENTIAL:
					// SHUFFLE steps through positions exactly like SEQUENTIAL; getCurrentTrack
					// maps the position to an item. From NO_TRACK (-1) this step lands on 0.
					++currentTrack;
					if (currentTrack >= items.size()) {
						// A manual advance always wraps past the end. An automatic one wraps only
						// with ALL_TRACKS, and otherwise stays on the last track.
						if (ignoreRepeatMode || repeatMode == RepeatMode.ALL_TRACKS) {
							currentTrack = 0;
						} else {
							currentTrack = items.size() - 1;
						}
					}
					break;
				case RANDOM:
					// Needs at least three items so another index always exists and the loop ends.
					// With one or two items, RANDOM steps like SEQUENTIAL.
					if (items.size() > 2) {
						int oldCurrentTrack = currentTrack;
						do {
							currentTrack = random.nextInt(items.size());
						} while (currentTrack == oldCurrentTrack);
					} else {
						++currentTrack;
						if (currentTrack >= items.size()) {
							if (ignoreRepeatMode || repeatMode == RepeatMode.ALL_TRACKS) {
								currentTrack = 0;
							} else {
								currentTrack = items.size() - 1;
							}
						}
					}
					break;
			}
		}
	}

    public boolean copySequence(Playlist playlist) {
    	if (playlist != null) {
        	// A playlist with no items yet accepts any sequence; otherwise the lengths must match.
        	if ((playlist.sequence != null)
                && (items == null || items.size() == 0 || playlist.sequence.size() == items.size())
                ) {
	            sequence = new ArrayList<Integer>(playlist.sequence);
	            return true;
            }
        }
        return false;
    }

    @Override
	public int describeContents() {
        return 0;
    }

    /**
     * Determines if this object is equal to an object.
     *
     * @param object the object for comparison.
     */
	@Override
	public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Playlist)) {
            return false;
        }
        Playlist other = (Playlist)object;
    	return EqualityUtils.areEqual(timestamp, other.timestamp)
            && EqualityUtils.areEqual(playlistId, other.playlistId)
            && EqualityUtils.areEqual(activityClassName, other.activityClassName)
			&& EqualityUtils.areEqual(folder, other.folder)
            && EqualityUtils.areEqual(playlistMode, other.playlistMode)
            && EqualityUtils.areEqual(playbackMode, other.playbackMode)
            && EqualityUtils.areEqual(repeatMode, other.repeatMode)
            && EqualityUtils.areEqual(currentTrack, other.currentTrack)
            && EqualityUtils.areEqual(playerState, other.playerState)
            && EqualityUtils.areEqual(items, other.items)
            && EqualityUtils.areEqual(sequence, other.sequence);
    }

    /**
     * The same comparison as equals, but without playerState.
     */
    public boolean equalsIgnorePlayerState(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Playlist)) {
            return false;
        }
        Playlist other = (Playlist)object;
    	return EqualityUtils.areEqual(timestamp, other.timestamp)
            && EqualityUtils.areEqual(playlistId, other.playlistId)
            && EqualityUtils.areEqual(activityClassName, other.activityClassName)
			&& EqualityUtils.areEqual(folder, other.folder)
            && EqualityUtils.areEqual(playlistMode, other.playlistMode)
            && EqualityUtils.areEqual(playbackMode, other.playbackMode)
            && EqualityUtils.areEqual(repeatMode, other.repeatMode)
            && EqualityUtils.areEqual(currentTrack, other.currentTrack)
            && EqualityUtils.areEqual(items, other.items)
            && EqualityUtils.areEqual(sequence, other.sequence);
    }

	/**
	 * Returns the first equal item, or NO_TRACK.
	 */
	public int find(AudioItem item) {
    	int index = NO_TRACK;
        if (items != null && item != null) {
            for (int i = 0, n = items.size(); i < n; i++) {
                if (item.equals(items.get(i))) {
                	index = i;
                    break;
                }
            }
        }
        return index;
	}

    /**
     * Matches the first file regardless of case; items with a null file never match.
     */
    public int findByFile(String file) {
    	int index = NO_TRACK;
        if (items != null && file != null) {
            for (int i = 0, n = items.size(); i < n; i++) {
                String f = items.get(i).getFile();
				if (file.equalsIgnoreCase(f)) {
                        index = i;
                        break;
                }
            }
        }
        return index;
    }

    String getActivityClassName() {
		return activityClassName;
    }

    /**
     * Gets the number of files in the playlist.
     */
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public AudioItem getCurrentItem() {
        return getItem(getCurrentTrack());
    }

    /**
     * Gets the current track.  For SHUFFLE mode, it will use a random sequence.
     *
     * @return the current track or -1 for NO_TRACK.
     */
    public int getCurrentTrack() {
    	if (playlistMode == PlaylistMode.SHUFFLE) {
	        // May regenerate the sequence as a side effect whenever the item count changed.
	        // Positions stored earlier then map to different items.
	        if (sequence == null || sequence.size() != items.size()) {
	            shuffleSequence();
	        }
	        if (sequence == null || currentTrack == NO_TRACK) {
	            return NO_TRACK;
	        }
	        // In SHUFFLE mode currentTrack is a position in sequence, not an item index. With
	        // sequence [2, 0, 1] and currentTrack 1, this returns item 0.
	        return sequence.get(currentTrack);
    	}
    	return currentTrack;
    }

    public String getFile(int index) {
        // Returns an empty string rather than null when the index has no item or the item has no
        // file.
        String file = "";
        AudioItem item = getItem(index);
        if (item != null && item.getFile() != null) {
			file = item.getFile();
		}
        return file;
    }

    public String getFolder() {
    	return folder;
    }

	/**
	 * Gets the audio item at the specified index.
	 * 
	 * @param index the index for the item.
	 * @return the item at the index or null if the index is invalid or
	 * no items are available.
	 */
	public AudioItem getItem(int index) {
		AudioItem item = null;
		if (items != null && isValidTrack(index)) {
			item = items.get(index);
		}
		return item;
	}

	public long getItemId(int position) {
		long id = INVALID_ID;
		if (position < size()) {
			id = position;
		}
		return id;
	}

    public PlaybackMode getPlaybackMode() {
    	return playbackMode;
    }

    /**
     * Gets the player state, for remembering the state.
     */
    public AudioService.State getPlayerState() {
		return playerState;
	}

    public String getPlaylistId() {
		return playlistId;
	}

    public PlaylistMode getPlaylistMode() {
    	return playlistMode;
    }

    public RepeatMode getRepeatMode() {
    	return repeatMode;
    }

	public long getTimestamp() {
    	return timestamp;
	}

	/**
	 * Sets the track to be a previous track in the list.  It does not affect
	 * the random order for shuffle mode.
	 */
	public void goToPreviousTrack() {
		// Wraps from the first track to the last whatever the repeat mode. In SHUFFLE mode this
		// steps back one position in the sequence.
		if (items.size() == 0) {
			currentTrack = NO_TRACK;
		} else if (currentTrack == NO_TRACK) {
			currentTrack = items.size() - 1;
		} else {
			--currentTrack;
			if (currentTrack < 0) {
				currentTrack = items.size() - 1;
			}
		}
	}

	public boolean hasSameActivityClassName(Playlist other) {
		return other != null
				&& activityClassName != null
				&& activityClassName.equals(other.activityClassName);
	}

    /**
     * Ignores timestamp, modes, current track and player state.
     */
    public boolean hasSameContents(Playlist other) {
        return other != null
			&& hasSameIds(other)
			&& hasSameFolder(other)
			&& hasSameActivityClassName(other)
			&& hasSameItems(other)
			&& hasSameSequence(other);
    }

    /**
     * A null folder on this playlist makes the result false even when both folders are null. The
     * other hasSame checks behave the same way.
     */
    public boolean hasSameFolder(Playlist other) {
        return other != null
			&& folder != null
			&& folder.equals(other.folder);
    }

	public boolean hasSameIds(Serializer other) {
		return hasSamePlaylistId(other);
	}

	public boolean hasSameIds(Playlist other) {
		return hasSamePlaylistId(other);
	}

    public boolean hasSameItems(Playlist other) {
        return other != null && items != null && items.equals(other.items);
    }

	public boolean hasSamePlaylistId(Serializer other) {
		return other != null
				&& playlistId != null
				&& playlistId.equals(other.playlistId);
	}

	public boolean hasSamePlaylistId(Playlist other) {
		return other != null
				&& playlistId != null
				&& playlistId.equals(other.playlistId);
	}

    public boolean hasSameSequence(Playlist other) {
        return other != null && sequence != null && sequence.equals(other.sequence);
    }

    public boolean hasSameState(Playlist other) {
        return other != null
			&& EqualityUtils.areEqual(playlistMode, other.playlistMode)
            && EqualityUtils.areEqual(playbackMode, other.playbackMode)
            && EqualityUtils.areEqual(repeatMode, other.repeatMode)
            && EqualityUtils.areEqual(currentTrack, other.currentTrack)
            && EqualityUtils.areEqual(playerState, other.playerState);
    }

    public boolean hasSameTimestamp(Playlist other) {
    	return other != null
    		&& timestamp == other.timestamp;
    }

	public boolean hasShoutcastItems() {
		boolean shoutcast = false;
		if (items != null) {
			for (AudioItem item : items) {
				if (item.getTrackType().isShoutcast()) {
					shoutcast = true;
					break;
				}
			}
		}
		return shoutcast;
	}

    @Override
	public int hashCode() {
        // Covers the same fields as equals, including mutable state. The hash changes whenever the
        // track, modes or items change.
        int result = 23;
        result = HashCodeUtils.hash(result, timestamp);
        result = HashCodeUtils.hash(result, playlistId);
		result = HashCodeUtils.hash(result, activityClassName);
	    result = HashCodeUtils.hash(result, folder);
        result = HashCodeUtils.hash(result, playlistMode);
        result = HashCodeUtils.hash(result, playbackMode);
        result = HashCodeUtils.hash(result, repeatMode);
        result = HashCodeUtils.hash(result, currentTrack);
        result = HashCodeUtils.hash(result, playerState);
        result = HashCodeUtils.hash(result, items);
        result = HashCodeUtils.hash(result, sequence);
        return result;
    }

    public boolean isCurrentTrack(int index) {
        return index == getCurrentTrack();
    }

    public boolean isForSameActivity(Playlist other) {
    	// Compare the contents except for the tracks.
        return other != null
			&& hasSameIds(other)
			&& hasSameFolder(other)
			&& hasSameActivityClassName(other);
    }

    public boolean isInPlayOrPauseState() {
		return playerState == AudioService.State.Playing || playerState == AudioService.State.Paused;
	}

    public boolean isPlayingOrPaused() {
    	return playerState == AudioService.State.Playing || playerState == AudioService.State.Paused;
	}

    public boolean isValidTrack(int index) {
        return index >= 0 && index < size();
    }

    /**
     * Advances to the next track after the current track has finished.
     *
     * @return true if playback should continue, false otherwise.
     */
	public boolean onTrackFinished() {
		// Playback continues in automatic mode or when repeating, except past the
		// last track where only repeating all tracks continues.
		boolean shouldContinue = playbackMode == PlaybackMode.AUTOMATIC || repeatMode != RepeatMode.OFF;

		// The next track is computed before advanceToNextTrack changes currentTrack. For example,
		// with 5 items, track 4 and repeat OFF, nextTrack is 5, so playback stops while the
		// advance keeps track 4.
		int nextTrack = currentTrack == NO_TRACK
				? NO_TRACK
				: repeatMode == RepeatMode.ONE_TRACK
				? currentTrack
				: currentTrack + 1;
		if (nextTrack >= items.size()) {
			// We are on the last track and we must be counting as if the
			// playlist is repeating.
			shouldContinue = repeatMode == RepeatMode.ALL_TRACKS;
		}
		advanceToNextTrack(AdvanceType.AUTOMATIC);
		return shouldContinue;
	}

    /**
     * Sets the current track without changing any player or service state.
     */
    public void setCurrentTrack(int track) {
        // Indexes outside 0 to size-1 clear the current track to NO_TRACK.
        if (track < 0 || track >= items.size()) {
            track = NO_TRACK;
        } else if (playlistMode == PlaylistMode.SHUFFLE) {
	        if (sequence == null || sequence.size() != items.size()) {
	            shuffleSequence();
	        }
	        // Converts the item index to its position in the shuffled sequence, the reverse of
	        // getCurrentTrack. With sequence [2, 0, 1], track 0 is stored as 1. If the index is
	        // not found, indexOf returns -1, which equals NO_TRACK.
	        track = sequence != null ? sequence.indexOf(track) : NO_TRACK;
        }
		currentTrack = track;
    }

    /**
     * Sets the playback mode, but does not do any other actions such as changing the current track, stopping the player, etc.
     */
    public void setPlaybackMode(PlaybackMode playbackMode) {
        this.playbackMode = playbackMode;
	}

    /**
     * Sets the player state, for remembering the state.
     */
    public void setPlayerState(AudioService.State playerState) {
		this.playerState = playerState;
	}

    /**
     * Sets the playlist mode, such as sequential, shuffle, or random.  It does not do any other actions such as changing
     * the current track, stopping the player, etc.
     */
    public void setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
	}

    public void setRepeatMode(RepeatMode repeatMode) {
    	this.repeatMode = repeatMode;
    }

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void shuffleSequence() {
	    // Requires non-null items, as do the navigation methods that call items.size() directly.
	    int n = items.size();
        // Three items use a fixed pattern, and fewer than three keep their natural order. A kept
        // sequence is reshuffled only when there are more than three items.
        if (n == 3) {
        	sequence = new ArrayList<Integer>(3);
	        if (random == null) {
	            random = new Random();
	        }
        	int x = random.nextInt(n);
        	sequence.add(x);
        	// For three items the order is x, x+2, x+1 (mod 3), so no item is directly followed by
        	// the next index. For example, x = 0 gives 0, 2, 1 and x = 1 gives 1, 0, 2.
        	sequence.add((x + 5) % 3);
        	sequence.add((x + 4) % 3);
        } else {
	        if (sequence == null || sequence.size() != items.size()) {
	        	sequence = new ArrayList<Integer>(n);
				for (int i = 0; i < n; i++) {
					sequence.add(i);
				}
	        }
	        // unorderedShuffle needs more than three elements to avoid consecutive values; smaller
	        // lists stay in order.
	        if (n > 3) {
		        if (random == null) {
		            random = new Random();
		        }
	            unorderedShuffle(sequence, random);
	        }
        }
	}

    /**
     * Gets the size of the playlist.
     */
    public int size() {
        return items != null ? items.size() : 0;
    }

	@Override
	public String toString() {
        String newline = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        sb.append("Playlist {")
        	.append(newline)
        	.append(" playlistId:\"")
        	.append(playlistId)
        	.append("\"")
        	.append(newline)
			.append(" activityClassName:\"")
			.append(activityClassName)
			.append("\"")
			.append(newline)
        	.append(" folder:\"")
        	.append(folder)
        	.append("\"")
        	.append(newline)
        	.append(" playlistMode:")
        	.append(playlistMode)
        	.append(newline)
        	.append(" playbackMode:")
        	.append(playbackMode)
        	.append(newline)
        	.append(" repeatMode:")
        	.append(repeatMode)
        	.append(newline)
        	.append(" playerState:")
        	.append(playerState)
        	.append(newline)
        	.append(" currentTrack:")
        	.append(currentTrack)
        	.append(newline)
        	.append(" itemCount:")
        	.append(size())
        	.append(newline)
         	.append(" items:")
         	.append(items != null ? items.toString() : "[]")
            .append(" sequence:")
            .append(sequence != null ? sequence.toString() : "[]")
        	.append("}");
        return sb.toString();
    }

    /**
     * Writes the playlist, including its modes, player state, items and
     * shuffle sequence, to a Parcel.
     *
     * @param dest the Parcel to write to.
     * @param flags ignored (Integer).
     */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write pairs with a read in the Parcel constructor, in the same order.
		dest.writeLong(timestamp);
        dest.writeString(playlistId);
        dest.writeString(activityClassName);
        dest.writeString(folder);

        dest.writeString(playlistMode.name());
        dest.writeString(playbackMode.name());
        dest.writeString(repeatMode.name());
        dest.writeInt(currentTrack);
        dest.writeString(playerState.name());

        dest.writeTypedList(items);
        dest.writeList(sequence);
    }

	enum PlaylistMode {
		SEQUENTIAL,			// By default go through items 0 to N-1.
		SHUFFLE,			// Repeat shuffled sequence of items indicated by sequence.
		RANDOM,				// Choose random item to play.
	}

	enum PlaybackMode {
		AUTOMATIC,
		MANUAL,
	}

	/**
	 * MANUAL ignores the repeat and playback modes; AUTOMATIC honours both.
	 */
	public enum AdvanceType {
		MANUAL {
			@Override
			public final boolean shouldIgnoreRepeatMode() {
				return true;
			}

			@Override
			public final boolean shouldIgnorePlaybackMode() {
				return true;
			}
		},
		AUTOMATIC {
			@Override
			public final boolean shouldIgnoreRepeatMode() {
				return false;
			}

			@Override
			public final boolean shouldIgnorePlaybackMode() {
				return false;
			}
		};

		abstract boolean shouldIgnoreRepeatMode();

		abstract boolean shouldIgnorePlaybackMode();
	}

	enum RepeatMode {
		OFF,
		ONE_TRACK,
		ALL_TRACKS,
	}
	
	public static class Builder {
		private static final String TAG = "Playlist.Builder";
		/**
		 * 64 KiB; the XML limit below is 2 MiB.
		 */
		private static int MAX_BYTES_DEFAULT = 65536;
		private static int MAX_BYTES_FOR_XML = 2 * 1024 * 1024;
		/**
		 * Entries are tried in index order after each IOException. The list holds a null entry,
		 * which getUserAgent returns unchanged.
		 */
		private static final List<String> userAgents;
		static {
			List<String> list = new ArrayList<String>();
			list.add("");
			list.add("Mozilla/5.0 (Windows; U; Windows NT 5.1; de; rv:1.9) Gecko/2008052906 Firefox/3.0");
			list.add(null);
			userAgents = Collections.unmodifiableList(list);
		}

		private String playlistId;
		private String activityClassName;
		private String folder;

		private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
		private PlaybackMode playbackMode = PlaybackMode.AUTOMATIC;
		private RepeatMode repeatMode = RepeatMode.OFF;
					
    	private int currentTrack = NO_TRACK;
					
		private long timestamp;
		private List<AudioItem> items;
		
		enum Status {
			PENDING,
			RUNNING,
			CANCELLED,
			DONE,
		}

		/**
		 * Volatile so that cancel from another thread is seen by the checks inside the setItems
		 * loops. Those loops return at once and leave the items parsed so far.
		 */
		private volatile Status status = Status.PENDING;

		// Used to lock and unlock wifi.
		private WifiManager.WifiLock wifiLock;
		private List<PlaylistParser> parsers;

		public Builder(Context context) {
			// The Context's class name serves as both the playlist id and the activity class name.
			// Only this constructor creates a Wi-Fi lock; the other leaves wifiLock null, so
			// downloads run without it.
			playlistId = activityClassName = context.getClass().getName();
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-Playlist-Builder");
		}

		public Builder(String playlistId, String activityClassName) {
			this.playlistId = playlistId;
			this.activityClassName = activityClassName;
		}

		public Playlist build() {
			return new Playlist(this);
		}

		/**
		 * Cancels any setItems operations, especially the items which
		 * must be queried or expanded.
		 */
		public void cancel() {
			// Also cancels each parser so that a parse already in progress can stop.
			status = Status.CANCELLED;
			if (parsers != null) {
				for (PlaylistParser parser : parsers) {
					parser.cancel();
				}
			}
		}

		/**
		 * Gets the current status for the builder.
		 * 
		 * @return the current status for the builder.
		 */
		private Status getStatus() {
			return status;
		}

		/**
		 * Gets a specific user agent for a playlist server.
		 * 
		 * @param index the index of the user agent to get.
		 * @return the user agent for the given index, or null if none
		 * is set.
		 */
		private static String getUserAgent(int index) {
			return userAgents.get(index);
		}

		/**
		 * Gets a count of the available user agents.
		 * 
		 * @return a count of the available user agents.
		 */
		private static int getUserAgentCount() {
			return userAgents.size();
		}

		/**
		 * Sets the audio items without querying the URI or following playlist links.
		 * Most importantly, it does not follow links to a playlist and add their items.
		 */
		private Builder setItemsWithoutExpanding(String[] files, String[]titles, String[] descriptions, String[] types) {
			// The same null-or-mismatched-array rule as setItems applies, but nothing is
			// downloaded or parsed.
			items = null;
			status = Status.RUNNING;
			if (files != null && titles != null && descriptions != null && types != null) {
				if (files.length == titles.length
						&& files.length == descriptions.length
						&& files.length == types.length) {
					items = new ArrayList<AudioItem>(files.length);
					for (int i = 0, n = files.length; i < n; i++) {
						if (status == Status.CANCELLED) {
							return this;
						}

						String file = files[i];
						AudioItem.TrackType type = AudioItem.TrackType.valueOf(types[i]);
						
						AudioItem item = new AudioItem.Builder()
							.setFile(file)
							.setTitle(titles[i])
							.setDescription(descriptions[i])
							.setTrackType(type)
							.build();
						items.add(item);
					}
				}
			}
			timestamp = System.currentTimeMillis();
  			status = Status.DONE;
			return this;
		}

		/**
		 * Determines if the builder has been cancelled.
		 * @return true if the {@code cancel} method has been called, false otherwise.
		 */
		public boolean isCancelled() {
			return status == Status.CANCELLED;
		}

		boolean isPending() {
			return status == Status.PENDING;
		}

		public boolean isRunning() {
			return status == Status.RUNNING;
		}

		public Builder setActivityClassName(Context context) {
			activityClassName = context.getClass().getName();
			return this;
		}

		public Builder setActivityClassName(String activityClassName) {
			this.activityClassName = activityClassName;
			return this;
		}

		/**
		 * Sets the current track in the playlist.
		 * 
		 * @param currentTrack the index for the current track.
		 * @return the builder.
		 */
		public Builder setCurrentTrack(int currentTrack) {
			this.currentTrack = currentTrack;
			return this;
		}

		/**
		 * Sets an optional folder name for the playlist.  This is
		 * used by services to associate and identify the source of the
		 * playable items.
		 * 
		 * @param folder the name of the folder or service.
		 * @return the builder.
		 */
		public Builder setFolder(String folder) {
			this.folder = folder;
			return this;
		}

		/**
		 * Sets the audio items from string array resources without querying
		 * the URIs or following playlist links.
		 * @param context the context in which to set the items.
		 */
		public Builder setItems(Context context, int fileResId, int titleResId, int descriptionResId, int typeResId) {
			status = Status.RUNNING;
			Resources r = context.getResources();
			setItemsWithoutExpanding(
				r.getStringArray(fileResId),
				r.getStringArray(titleResId),
				r.getStringArray(descriptionResId),
				r.getStringArray(typeResId));
			return this;
		}

		public Builder setItems(List<AudioItem> items) {
			this.items = items;
			return this;
		}

		/**
		 * Sets the top-level audio items for the playlist.  Items which are
		 * playlists are read from the local file or downloaded and expanded into
		 * the items they contain.
		 *
		 * The playlists supported are M3U, PLS, ASX, and RSS.
		 *
		 * For playlists, the parsers use the encoding so they can support
		 * different languages.
		 *
		 * @param files the string array which provides files such as assets, URLs,
		 * other local files.  This is used for setting the files for each AudioItem.
		 * @param titles the titles for each of the files.
		 * @param descriptions the descriptions for each of the files.
		 * @param types the track types for each of the files.
		 * @return the builder.
		 */
		public Builder setItems(String[] files, String[]titles, String[] descriptions, String[] types) {
			// Items start as null. If any array is null or the lengths differ, items stay null
			// while the status still ends as DONE.
			items = null;
			status = Status.RUNNING;

			// Add a list of parsers to parse the result.
			if (parsers == null) {
				parsers = new ArrayList<PlaylistParser>();
				parsers.add(new M3UPlaylistParser());
				parsers.add(new PLSPlaylistParser());
				parsers.add(new ASXPlaylistParser(true));
				parsers.add(new PodcastPlaylistParser(true));
			}

			// Add a list of audio mime types.
			List<String> playableMimeTypes = new ArrayList<String>();
			playableMimeTypes.add("audio/ogg");
			playableMimeTypes.add("audio/mpeg");
			playableMimeTypes.add("audio/x-mpeg");
			playableMimeTypes.add("audio/mpeg3");
			playableMimeTypes.add("audio/x-mpeg3");
			playableMimeTypes.add("audio/wav");
			playableMimeTypes.add("audio/x-wav");
			playableMimeTypes.add("audio/flac");
			playableMimeTypes.add("audio/basic");
			playableMimeTypes.add("audio/mid");
			playableMimeTypes.add("audio/x-mid");
			playableMimeTypes.add("audio/midi");
			playableMimeTypes.add("audio/x-midi");
			playableMimeTypes.add("audio/mod");
			playableMimeTypes.add("audio/x-mod");
			playableMimeTypes.add("audio/aiff");
			playableMimeTypes.add("audio/x-aiff");
			playableMimeTypes.add("audio/xm");
			playableMimeTypes.add("video/mpeg");
			playableMimeTypes.add("video/x-mpeg");
			playableMimeTypes.add("video/quicktime");
			playableMimeTypes.add("video/avi");
			playableMimeTypes.add("video/ogg");
			playableMimeTypes.add("application/ogg");
			playableMimeTypes.add("application/x-shockwave-flash");
			playableMimeTypes.add("image/jpeg");
			playableMimeTypes.add("image/png");
			playableMimeTypes.add("application/pdf");
			playableMimeTypes.add("application/zip");
			
			if (files != null && titles != null && descriptions != null && types != null) {
				if (files.length == titles.length
						&& files.length == descriptions.length
						&& files.length == types.length) {
					items = new ArrayList<AudioItem>(files.length);

					// Maybe we should not include extension?
					Pattern pattern = Pattern.compile("\\.(?:m3u|M3U|pls|PLS|asx|ASX)");
					for (int i = 0, n = files.length; i < n; i++) {
						if (status == Status.CANCELLED) {
							releaseWifiLock();
							return this;
						}

						String file = files[i];
						AudioItem.TrackType type = AudioItem.TrackType.valueOf(types[i]);
						// Only URI and SHOUTCAST_URI entries are promoted to playlist types by
						// their extension. ASSET entries and types that are already expandable
						// keep their type.
						boolean checkExtension = type != AudioItem.TrackType.ASSET && !type.isExpandable() && pattern.matcher(file).find();
						// Number of items added from expanding this file.
						int addedCount = 0;
						if (checkExtension) {
							if (type == AudioItem.TrackType.URI) {
								type = AudioItem.TrackType.PLAYLIST;
							} else if (type == AudioItem.TrackType.SHOUTCAST_URI) {
								type = AudioItem.TrackType.SHOUTCAST_PLAYLIST;
							}
						}
						if (type.isExpandable()) {
							// The length check keeps substring(0, 5) in range, and the prefix test
							// ignores case.
							boolean isLocalFile = type != AudioItem.TrackType.ASSET && file != null && file.length() > 4 && "file:".equalsIgnoreCase(file.substring(0, 5));
							if (isLocalFile) {
									String f = file.replaceFirst("file://", "/");
									try {
										if (f != null && f.length() > 0) {
                                            ByteArrayInputStream stream = FileUtils
                                                    .readToByteArrayInputStream(f, MAX_BYTES_DEFAULT);
                                            try {
                                                // The same stream is reset between parsers, so each
                                                // one reads the file from its beginning.
                                                for (PlaylistParser parser : parsers) {
                                                    if (status == Status.CANCELLED) {
                                                        releaseWifiLock();
                                                        return this;
                                                    }
                                                    PlaylistParser.Result result = parser.parsePlaylist(stream, file, titles[i], descriptions[i], type, "UTF-8");
                                                    if (status != Status.CANCELLED && result.items.size() > 0) {
                                                        addedCount = result.items.size();
                                                        items.addAll(result.items);
                                                        break;
                                                    } else if (result.isEmpty) {
                                                        break;
                                                    } else {
                                                        // reset the stream.  It does not appear it would be readable but just in case.
				                                        stream.reset();
                                                    }
                                                }
                                            } finally {
                                                stream.close();
                                            }
                                        }
									} catch (FileNotFoundException ioEx) {
										// The item is added unexpanded below.
									} catch (IOException ioe) {
										// The item is added unexpanded below.
									}
							} else {
								HttpURLConnection urlConnection = null;
								int userAgentIndex = 0;
								boolean tryAgain = true;
								while (tryAgain) {
									tryAgain = false;

									// MalformedURLException is a subclass of IOException but is
									// caught first, so it ends the attempts without trying the
									// other user agents.
									try {
										int maxBytes = MAX_BYTES_DEFAULT;
										String fileLower = file.toLowerCase();
										// Names that hint at XML feeds get the 2 MiB limit; other
										// downloads read at most 64 KiB.
										if (fileLower.contains("rss") || fileLower.contains("xml") || fileLower.contains("podcast")) {
											maxBytes = MAX_BYTES_FOR_XML;
										}
										if (wifiLock != null && !wifiLock.isHeld()) {
											// Without reference counting, the single release after
											// the loop, or at a cancel, frees the lock however many
											// acquires happened. The lock stays held across all
											// remote files in this call.
											wifiLock.setReferenceCounted(false);
											try {
												wifiLock.acquire();
											} catch (final UnsupportedOperationException e) {
												// If this device doesn't support wifi locking, this will be thrown.
												e.printStackTrace();
											}
										}
										urlConnection = DownloadUtils.establishHttpURLConnection(files[i], "*/*", getUserAgent(userAgentIndex), 10000, 30000);
										if (urlConnection == null) {
											// tryAgain is already false here, so continue leaves
											// the retry loop. A null connection ends the attempts,
											// and the item is added unexpanded.
											continue;
										}
										// Leaves the retry loop: a playable media type means the
										// URI is a stream or file, not a playlist.
										if (DownloadUtils.hasMimeType(urlConnection, playableMimeTypes)) {
											// Item is not playlist so stop trying to determine
											// if it is.  It is added as is below.
											urlConnection.disconnect();
											break;
										}

										
										// Determine how to download the data.  If this is an unknown media type,
										// try to identify it by looking for common patterns.
										int index = 0;
										for (PlaylistParser parser : parsers) {
											// Parsers that claim the response's MIME type are
											// moved to the front of the shared list. The new order
											// persists for later files and later setItems calls.
											// Collections.swap only calls set, which does not
											// count as a structural change, so the for-each loop
											// keeps running.
											if (DownloadUtils.hasMimeType(urlConnection, parser.getSupportedMimeTypes())) {
												// Rearrange the parsers so that the ones which support the mime
												// type are queried first.
												Collections.swap(parsers, parsers.indexOf(parser), index++);
												if (parser.isXml()) {
													maxBytes = MAX_BYTES_FOR_XML;
												}
											}
										}

										String encoding = DownloadUtils.getEncoding(urlConnection, "UTF-8");
										ByteArrayInputStream inputStream = DownloadUtils.downloadToByteArrayInputStream(urlConnection, maxBytes);

										// Try each parser until items are found or
										// the parser indicates it is empty (not real data).
										try {
											// Every parser reads the same buffer; reset returns a
											// ByteArrayInputStream to its start before the next
											// parser tries. The first parser with items wins, and
											// a parser reporting isEmpty stops the search.
											for (PlaylistParser parser : parsers) {
												if (status == Status.CANCELLED) {
													releaseWifiLock();
													return this;
												}
												PlaylistParser.Result result = parser.parsePlaylist(inputStream, file, titles[i], descriptions[i], type, encoding);
												if (status != Status.CANCELLED && result.items.size() > 0) {
													addedCount = result.items.size();
													items.addAll(result.items);
													break;
												} else if (result.isEmpty) {
													// Stop looking for items since the parser has
													// determined that the result can't possibly
													// have any items.
													break;
												} else {
													// reset the stream.
	 												inputStream.reset();
									 			}
									 		}
										} finally {
											inputStream.close();
										}
									} catch (MalformedURLException mEx) {
										// Ignore this error.  This may be a proprietary service
										// protocol or could be a stream that will function.
									} catch (IOException ioEx) {
										// Retry with the next user agent.
										++userAgentIndex;
										// With three user agents, a file gets at most three
										// attempts. Each attempt opens a new connection with the
										// agent at the next index.
										if (userAgentIndex < getUserAgentCount()) {
											tryAgain = true;
										}
									}
								}
							}
						}
						// When expansion yields nothing or fails, the entry is kept as a single
						// item. It keeps any promoted type, such as PLAYLIST.
						if (addedCount == 0) {
							AudioItem item = new AudioItem.Builder()
								.setFile(file)
								.setTitle(titles[i])
								.setDescription(descriptions[i])
								.setTrackType(type)
								.build();
							items.add(item);
						}
					}
				}
				// Runs once after all files, so the lock covers every download in this call.
				releaseWifiLock();
			}
  			timestamp = System.currentTimeMillis();
  			status = Status.DONE;
			return this;
		}

		// A cancelled setItems calls this too before it returns, so no lock is left held.
		private void releaseWifiLock() {
			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}

		public Builder setPlaybackMode(PlaybackMode playbackMode) {
			this.playbackMode = playbackMode;
			return this;
		}

		/**
		 * Sets the unique id for the playlist.  For example, this could be the name
		 * of the top-level service, provider, or folder.
		 * 
		 * @param playlistId the unique id for the playlist.
		 * @return the builder.
		 */
		public Builder setPlaylistId(String playlistId) {
			this.playlistId = playlistId;
			return this;
		}

		public Builder setPlaylistMode(PlaylistMode playlistMode) {
			this.playlistMode = playlistMode;
			return this;
		}

		public Builder setRepeatMode(RepeatMode repeatMode) {
			this.repeatMode = repeatMode;
			return this;
		}
	}

	public static class Serializer {
        private static final String TAG = "Playlist.Serializer";

		enum Status {
				PENDING,
				RUNNING,
				CANCELLED,
				ERROR,
				DONE,
		}

		private long timestamp;
        private String playlistId;
        private String activityClassName;
		private String folder;
        private List<AudioItem> items;
        private List<Integer> sequence;
        
        private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
        private PlaybackMode playbackMode = PlaybackMode.AUTOMATIC;
        private RepeatMode repeatMode = RepeatMode.OFF;
        
        private int currentTrack = NO_TRACK;

		/**
		 * Stores the current status.  {@code PENDING} starts out the serializer.  {@code RUNNING}
		 * is set while it is working.  If the serialization is cancelled, then {@code CANCELLED}
		 * is set.  Finally, {@code ERROR} is used for serialization and deserialization
		 * errors.
		 */
		private Status status = Status.PENDING;

        public Serializer() {
        }

        public Serializer(Playlist playlist) {
            if (playlist != null) {
				timestamp = playlist.timestamp;
                playlistId = playlist.playlistId;
				activityClassName = playlist.activityClassName;
                folder = playlist.folder;

                playlistMode = playlist.playlistMode;
                playbackMode = playlist.playbackMode;
                repeatMode = playlist.repeatMode;

                currentTrack = playlist.currentTrack;

                if (playlist.sequence != null) {
                	sequence = new ArrayList<Integer>(playlist.sequence);
                }

                if (playlist.items != null) {
					items = new ArrayList<AudioItem>(playlist.items);
				}
            }
        }

        /**
         * Gets the current status.  The status is pending before serialization, running
         * while it is serializing, done after successful serialization, cancelled if
         * the serialization was cancelled, and error if it could not be parsed.
         *
         * @return the current status.
         */
        private Status getStatus() {
        	return status;
        }

    	/**
    	 * Determines whether any of the items can have their contents expanded.  For
    	 * example, if an audio item is actually a list of files then true is
    	 * returned.
    	 * 
    	 * @param items the list of items to search.
    	 * @return true if any of the items can have their contents
    	 * expanded, or false otherwise.
    	 */
    	private static boolean hasExpandableItems(List<AudioItem> items) {
    		boolean hasExpandableItems = false;
			if (items != null) {
				for (AudioItem item : items) {
    				if (item.getTrackType().isExpandable()) {
					    hasExpandableItems = true;
					    break;
    				}
    			}
    		}
    		return hasExpandableItems;
    	}

        private synchronized void readFromData(DataInputStream in) throws IOException {
            if (in != null && status != Status.CANCELLED) {
                // Versions below 2 are rejected; higher versions are read with this layout.
                int version = in.readInt();
                if (version < 2) {
                    throw new IOException("Playlist file version " + version + " is older than " + 2);
                }
				timestamp = in.readLong();

                playlistId = in.readUTF();
				activityClassName = in.readUTF();
				folder = in.readUTF();

                playlistMode = PlaylistMode.valueOf(in.readUTF());
                playbackMode = PlaybackMode.valueOf(in.readUTF());
                repeatMode = RepeatMode.valueOf(in.readUTF());

                currentTrack = in.readInt();
	            // After a cancel, reading stops partway, and the fields read so far are kept.
	            if (status == Status.CANCELLED) {
	            	return;
	            }

	            // Read in a sequence.
                int count = in.readInt();
	            if (count == -1) {
                    sequence = null;
                } else {
                    sequence = new ArrayList<Integer>(count);
                    while (count > 0) {
	                    if (status == Status.CANCELLED) {
	                    	return;
	                    }
						sequence.add(in.readInt());
				    	--count;
					}
                }

                count = in.readInt();
                if (count == -1) {
                	items = Collections.emptyList();
                } else {
                    items = new ArrayList<AudioItem>(count);
                    while (count > 0) {
	                    if (status == Status.CANCELLED) {
	                    	return;
	                    }
                    	AudioItem item = AudioItem.readFromData(in);
						// Items equal to the empty sentinel are dropped, so the list can be
						// shorter than count. The Playlist constructor then discards a sequence of
						// the old length.
						if (item != AudioItem.emptyItem()) {
							items.add(item);
						}
						--count;
					}
                }
            }
        }

		/**
		 * Serializes the playlist into the DataOutputStream.
		 *
		 * @param out the DataOutputStream to write to.
		 * @throws IOException if there is any problem writing to the stream.
		 */
        private synchronized void writeToData(DataOutputStream out) throws IOException {
            if (out != null && !(status == Status.CANCELLED || status == Status.ERROR)) {
                // The field order written here must match readFromData exactly. CURRENT_VERSION
                // must stay at or above the minimum that readFromData accepts.
                out.writeInt(CURRENT_VERSION);
                
            	out.writeLong(timestamp);

                // writeUTF throws on null and on strings longer than 65535 encoded bytes. The id and
                // activity class name must therefore be non-null; the optional folder is written
                // as "" when it is not set.
                out.writeUTF(playlistId);
				out.writeUTF(activityClassName);
				out.writeUTF(folder != null ? folder : "");

                out.writeUTF(playlistMode.name());
                out.writeUTF(playbackMode.name());
                out.writeUTF(repeatMode.name());

                out.writeInt(currentTrack);

                // An empty sequence is written as -1, the same as null, so it reads back as null.
                if (sequence == null || sequence.size() == 0) {
                    out.writeInt(-1);
                } else {
                    int count = sequence.size();
                    out.writeInt(count);
                    for (int i = 0; i < count; i++) {
                        out.writeInt(sequence.get(i));
                    }
                }

                // Items are written only when at least one is expandable. Otherwise -1 is written,
                // and reading gives back an empty list, so a plain playlist is stored without its
                // items.
                if (!hasExpandableItems(items)) {
                    out.writeInt(-1);
                } else {
                	out.writeInt(items.size());
                	for (AudioItem item : items) {
                		item.writeToData(out);
                	}
                }
            }
        }

		/**
		 * Cancels reading or writing the serialized data.
		 */
		public void cancel() {
			status = Status.CANCELLED;
    	}

		/**
		 * Creates a playlist from this serialized state.
		 *
		 * @param context the context.
		 * @return the playlist.
		 */
        public Playlist createPlaylist(Context context) {
            return new Playlist(this, context);
        }

        public String getPlaylistId() {
            return playlistId;
        }

        public long getTimestamp() {
        	return timestamp;
        }

        /**
         * Determines whether a cancel has been requested.
         * 
         * @return true if cancel has been called, or false otherwise.
         */
        boolean isCancelled() {
			return status == Status.CANCELLED;
		}

		/**
		 * Determines if the serializer has encountered an error.
		 *
		 * @return true if the serializer has encountered an error, false otherwise.
		 */
		boolean isError() {
			return status == Status.ERROR;
		}
		
        boolean isPending() {
        	return status == Status.PENDING;
        }

        boolean isRunning() {
        	return status == Status.RUNNING;
        }

		/**
		 * Loads the serialized data from a file.
		 * 
		 * @param context the context for the file.
		 * @param filename the filename from internal storage.
		 * @throws IOException if there is a problem accessing the file.
		 */
        public Serializer readFromFile(Context context, String filename) throws IOException {
        	DataInputStream in = null;
			// Status becomes ERROR when opening or reading fails, and the exception is rethrown
			// after the stream is closed.
			status = Status.RUNNING;
		    try {
		        in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
			    readFromData(in);
			    status = Status.DONE;
		    } catch (FileNotFoundException ex) {
			    status = Status.ERROR;
		        throw ex;
		    } catch (IOException ex) {
			    status = Status.ERROR;
		        throw ex;
		    } finally {
		        if (in != null) {
				    try {
				        in.close();
				    } catch (IOException e) {
				        e.printStackTrace();
				    }
		        }
		    }
	        return this;
        }

		/**
		 * Locally stores the current activity class name.
		 *
		 * @param context the context to use for determining the activity class name.
		 * @return the serializer.
		 */
        public Serializer setActivityClassName(Context context) {
			activityClassName = context.getClass().getName();
			return this;
		}

		/**
		 * Locally stores the specified activity class name.
		 *
		 * @param activityClassName the class name for the activity.
		 * @return the serializer.
		 */
		public Serializer setActivityClassName(String activityClassName) {
			this.activityClassName = activityClassName;
			return this;
		}

		/**
         * Sets the current track in the playlist.
         * 
         * @param currentTrack the index for the current track.
         * @return the serializer.
         */
        public Serializer setCurrentTrack(int currentTrack) {
        	this.currentTrack = currentTrack;
        	return this;
        }

        /**
         * Sets an optional folder name for the playlist.  This is
         * used by services to associate and identify the source of the
         * playable items.
         * 
         * @param folder the name of the folder or service.
         * @return the serializer.
         */
        public Serializer setFolder(String folder) {
        	this.folder = folder;
        	return this;
        }

		/**
		 * Sets the playback mode for a serialized playlist.
		 *
		 * @param playbackMode the playback mode for the serialized playlist.
		 * @return the serializer.
		 */
		public Serializer setPlaybackMode(PlaybackMode playbackMode) {
            this.playbackMode = playbackMode;
            return this;
	    }

        /**
         * Sets the unique id for the playlist.  For example, this could be the name
         * of the top-level service, provider, or folder.
         * 
         * @param playlistId the unique id for the playlist.
         * @return the serializer.
         */
        public Serializer setPlaylistId(String playlistId) {
        	this.playlistId = playlistId;
        	return this;
        }

		public Serializer setPlaylistMode(PlaylistMode playlistMode) {
            this.playlistMode = playlistMode;
            return this;
	    }

		public Serializer setRepeatMode(RepeatMode repeatMode) {
            this.repeatMode = repeatMode;
            return this;
	    }

        public Serializer setTimestamp(long timestamp) {
			this.timestamp = timestamp;
			return this;
        }

		/**
		 * Stores the current state to a file.
		 *
		 * @param context the context to store the file locally.
		 * @param filename the name of the file.
		 * @throws IOException if there is a problem accessing the file.
		 */
        public void writeToFile(Context context, String filename) throws IOException {
			status = Status.RUNNING;
        	DataOutputStream out = null;
	        // The outer try exists only to pass the IOException on through rethrowUnchecked.
	        try {
		        try {
		          // MODE_PRIVATE replaces any existing file of this name.
		          out = new DataOutputStream(new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE)));
		          writeToData(out);
			  status = Status.DONE;
		        } catch (IOException ex) {
			  status = Status.ERROR;
		          throw ex;
		        } finally {
		        	if (out != null) {
				        try {
				            out.flush();
				        	out.close();
	   			        } catch (IOException e) {
						    throw e;
						}       
		        	}
		        }
	        } catch (IOException e) {
	        	// Passed on unchanged.
	        	throw Serializer.<RuntimeException>rethrowUnchecked(e);
	        }
        }

		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
			// The unchecked cast is erased at run time, so the checked exception leaves unchanged,
			// without wrapping; the RuntimeException return type only lets callers write "throw"
			// so the compiler sees the branch end.
			throw (T) thrown;
		}
	}

	private static <E> void swap(List<E> list, int i, int j) {
        // The inner set returns the old value at j, and that value is then stored at i. For
        // example, [a, b] with i = 0, j = 1 becomes [b, a].
        list.set(i, list.set(j, list.get(i)));
    }

    /**
     * Randomly permute the specified list using the specified source of
     * randomness, avoiding runs of consecutive values.
     */
    private static void unorderedShuffle(List<?extends Number> list, Random rnd) {
        // Fisher-Yates from the end: each pass fixes the slot at "size - 1" and then shrinks the
        // unfixed range, so slots at "size" and above are final.
        int size = list.size();
        int max = size;
        boolean gotSequenceElement = false;
        while (size > 1) {
            int last = size - 1;
            swap(list, last, rnd.nextInt(size));
            // Compares the element just fixed at the slot above with this one plus one. When they
            // differ by exactly +1, the pair counts as an ascending step such as 4 followed by 5.
            boolean isSequenceElement = size < max && list.get(size).equals((list.get(last)).intValue() + 1);
            if (isSequenceElement && gotSequenceElement) {
                // A second ascending step in a row would make a run of three consecutive values,
                // such as 4, 5, 6. Swapping the pair back gives 5, 4, 6 and breaks the run.
                swap(list, last, size);
                isSequenceElement = false;
            }
            gotSequenceElement = isSequenceElement;
            --size;
        }
    }
	
}
