/*
 * Checks AudioItem as a value under Robolectric. Items must come back unchanged from an Intent's
 * parcel and from back-to-back DataOutputStream records. A record with an unknown track type must
 * read as the shared empty item while still being consumed to its end. Equality and hash code must
 * follow every field, and file comparison must ignore a trailing slash. Builder defaults and the
 * source-kind predicates are also checked. Two fixed items feed most checks: one with every
 * argument filled, and one with only a file and a type.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AudioItemTest {
    /**
     * Every constructor argument is filled, including a non-ASCII summary with an ampersand and an
     * empty sixth argument, so both round trips must carry multi-byte text and empty fields.
     */
    private static final AudioItem EPISODE = new AudioItem("http://127.0.0.1:1/ep.mp3", "Episode", "Über & more",
            AudioItem.TrackType.PLAYLIST, "Ann", "", "Tue, 03 Jun 2008 11:05:30 +0000", 3723);
    /**
     * Only the file and the ASSET type are set, so the round trips also carry whatever Builder
     * leaves in the unset fields.
     */
    private static final AudioItem SPARSE = new AudioItem.Builder().setFile("intro.mp3")
            .setTrackType(AudioItem.TrackType.ASSET).build();

    @Test
    public void survivesParcelAndDataRoundTrips() throws IOException {
        for (AudioItem item : new AudioItem[] {EPISODE, SPARSE}) {
            // The item travels as an Intent extra rather than straight into a Parcel, so it is
            // read back through the bundle path the app uses.
            Intent intent = new Intent().putExtra("item", item);
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            // Writing leaves the position at the end, so it is rewound before the Intent is
            // rebuilt.
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // The extra is unparcelled lazily, so the class loader must be set before
            // getParcelableExtra, or AudioItem's CREATOR cannot be found.
            copy.setExtrasClassLoader(AudioItem.class.getClassLoader());
            parcel.recycle();
            assertEquals(item, copy.getParcelableExtra("item"));
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        EPISODE.writeToData(out);
        SPARSE.writeToData(out);
        // The sentinel 42 follows both records: if readFromData read too few or too many bytes,
        // the final readInt would not return it.
        out.writeInt(42);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(EPISODE, AudioItem.readFromData(in));
        assertEquals(SPARSE, AudioItem.readFromData(in));
        assertEquals("each record is read to its end", 42, in.readInt());
    }

    @Test
    public void aRecordOfAnUnknownTrackTypeReadsAsTheEmptyItem() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each string is written as an int byte count followed by its UTF-8 bytes, and the fourth
        // string, VIDEO, takes the track-type position.
        for (String field : new String[] {"a.mp3", "A", "", "VIDEO", "", "", ""}) {
            byte[] utf8 = field.getBytes("UTF-8");
            out.writeInt(utf8.length);
            out.write(utf8);
        }
        // The record closes with an int, 0 here, after its seven strings.
        out.writeInt(0);
        out.writeInt(42);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // assertSame requires the one shared empty instance, not just an equal item, and the 42
        // read next shows the rest of the record was still consumed.
        assertSame(AudioItem.emptyItem(), AudioItem.readFromData(in));
        assertEquals(42, in.readInt());
    }

    @Test
    public void equalityCoversEveryFieldAndFilesIgnoreATrailingSlash() {
        AudioItem copy = new AudioItem.Builder(EPISODE).build();
        assertEquals(EPISODE, copy);
        assertEquals(EPISODE.hashCode(), copy.hashCode());
        // This item differs from EPISODE only in its final int, 3724 against 3723, so that field
        // must take part in equals.
        assertNotEquals(EPISODE, new AudioItem(EPISODE.getFile(), "Episode", "Über & more",
                AudioItem.TrackType.PLAYLIST, "Ann", "", EPISODE.getDate(), 3724));
        assertNotEquals(EPISODE, new AudioItem.Builder(EPISODE).setTitle("Other").build());

        // The title also changes, so a true result shows haveSameFile looks only at the files,
        // with the trailing slash trimmed.
        AudioItem slashed = new AudioItem.Builder(EPISODE).setFile(EPISODE.getFile() + "/").setTitle("Other").build();
        assertTrue(AudioItem.haveSameFile(EPISODE, slashed));
        assertFalse(AudioItem.haveSameFile(EPISODE, null));
        assertFalse(AudioItem.haveSameFile(null, EPISODE));
        assertFalse(EPISODE.hasSameFileAs(AudioItem.emptyItem()));
        // A null file trims to the empty string rather than failing.
        assertEquals("", AudioItem.trimTrailingSlash(null));
    }

    @Test
    public void builderFromNothingAndSourceKinds() {
        // Builder(null) starts from no item, yet the track type still gets a non-null default.
        AudioItem titled = new AudioItem.Builder(null).setTitle("Now playing").build();
        assertNotNull(titled.getTrackType());
        assertFalse(titled.isShoutcast());
        assertFalse(AudioItem.emptyItem().isShoutcast());

        // Podcast episodes carry their feed's PLAYLIST type but stream from the network.
        assertTrue(EPISODE.isStreaming());
        assertFalse(SPARSE.isStreaming());
        assertTrue(SPARSE.isAsset());
        // A file: URI with no track type set counts as external and not as streaming.
        AudioItem local = new AudioItem.Builder().setFile("file:///sdcard/a.mp3").build();
        assertTrue(local.isExternal());
        assertFalse(local.isStreaming());
        assertTrue(new AudioItem.Builder().setFile("http://127.0.0.1:1/live")
                .setTrackType(AudioItem.TrackType.SHOUTCAST_URI).build().isShoutcast());
    }
}
