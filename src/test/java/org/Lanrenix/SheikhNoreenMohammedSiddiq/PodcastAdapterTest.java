/*
 * Lays out a RecyclerView with PodcastAdapter over three episodes and checks each row. A row shows
 * the title, the duration joined to the description, a relative publish date and a status from
 * AudioCacheService, and the current track gets a play marker. Clicks and long clicks reach the
 * two listeners with the row's position.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioItem.TrackType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PodcastAdapterTest {

    @Test
    public void rowsShowTheEpisodeItsStateAndReachTheListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two hours ago is written in RFC 822 form and run through getConvertedDate, the same path
        // a feed date takes.
        String published = DateHelper.getConvertedDate(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
                .format(new Date(System.currentTimeMillis() - 2 * 3600000L)));
        List<AudioItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each episode is 180 seconds long, which the row shows as "3:00".
            items.add(new AudioItem("http://127.0.0.1:1/e" + i + ".mp3", "Episode " + i, "About " + i,
                    TrackType.PLAYLIST, "", "", published, 180));
        }
        Playlist playlist = new Playlist.Builder(PlaylistTest.ID, PlaylistTest.ID).setItems(items).build();
        playlist.setCurrentTrack(1);
        playlist.setPlayerState(AudioService.State.Paused);
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Paused at 90000 ms is 1:30, half of 180 s, hence "(50%)" in row 0.
        cache.setSeekAndStatus(items.get(0).getFile(), 90000, CacheItem.Status.PAUSED);
        cache.setStatus(items.get(1).getFile(), CacheItem.Status.DOWNLOADING);

        final List<String> events = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The listeners record "tap" and "menu" events, so the order of calls can be checked.
        list.setAdapter(new PodcastAdapter(activity, position -> events.add("tap " + position),
                (menu, v, info, position) -> events.add("menu " + position), playlist, cache,
                R.layout.audio_list_row_audioplayer_1605004423_54dade6abc));
        activity.setContentView(list);
        // Measuring and laying out make the RecyclerView bind its rows; before that,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        View row0 = list.findViewHolderForAdapterPosition(0).itemView;
        View row1 = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Episode 0", text(row0, R.id.title));
        assertEquals("3:00 - About 0", text(row0, R.id.description));
        // The date is relative, so only its shape is checked.
        assertTrue(text(row0, R.id.date), text(row0, R.id.date).matches("2 .* ago"));
        assertEquals("Paused at 1:30 (50%)", text(row0, R.id.status));
        assertEquals("Downloading", text(row1, R.id.status));
        // An episode with no cache entry has an empty status.
        assertEquals("", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.status));

        ImageView marker = row1.findViewById(R.id.play_marker);
        // Only the current track's row shows the marker, and with the player paused it uses the
        // pause-circle drawable.
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, shadowOf(marker.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, row0.findViewById(R.id.play_marker).getVisibility());

        row1.performClick();
        row0.performLongClick();
        // The tap on row 1 comes before the long click on row 0, and each event carries its row's
        // position.
        assertEquals("[tap 1, menu 0]", events.toString());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
