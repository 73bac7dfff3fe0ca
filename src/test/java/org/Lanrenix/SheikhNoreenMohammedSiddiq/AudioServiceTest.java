/*
 * Drives AudioService and SoundboardService under Robolectric the way the host app does. Each test
 * binds a freshly created service through its LocalBinder, hands it a playlist, then calls
 * onStartCommand with action intents and runs the main looper so the work those commands post is
 * done before asserting. The shadow MediaPlayer reports every source as ten seconds long, so
 * moving the looper clock plays, completes and advances tracks with no real audio. A local
 * receiver turns each state, track and now-playing broadcast into one string in mBroadcasts, so
 * tests can check the order in which the screens hear of changes.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioService.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioItem.TrackType;
import org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioService.State;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** AudioService and SoundboardService, bound through LocalBinder and sent commands as the host does. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Asset folder holding the first screen's tones; asset() opens files here to compute the data
     * source the service is expected to set, and urls() gives its playlists the same folder.
     */
    private static final String FOLDER = "Audioplayer_1605004423_54dade6abc/playlist_1";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * One entry per received broadcast in arrival order, so a test can compare the whole sequence
     * as a single list string.
     */
    private final List<String> mBroadcasts = new ArrayList<>();
    private AudioService mService;

    @Before
    public void setUp() {
        // Every source lasts 10000 ms and has no preparation delay, so preparing finishes on the
        // next idle and idling the clock 11 seconds always carries a track past its end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // an asset's data source is told by its offset in the apk
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
        filter.addAction(BROADCAST_TRACK_CHANGED);
        filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        // An intent's categories must all appear in the filter, so the default category is added
        // to let broadcasts that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A STATE extra marks a state change and NOW_PLAYING_TEXT a title change; anything
                // else counts as a track change, written "track 1" for index 1, with -9 showing a
                // track broadcast that had no index.
                mBroadcasts.add(intent.hasExtra(STATE) ? intent.getStringExtra(STATE)
                        : intent.hasExtra(NOW_PLAYING_TEXT) ? intent.getStringExtra(NOW_PLAYING_TEXT)
                        : "track " + intent.getIntExtra(TRACK_INDEX, -9));
            }
        }, filter);
        mService = bind(AudioService.class);
    }

    @After
    public void tearDown() {
        DataSource.reset();
    }

    @SuppressWarnings("unchecked")
    private <S extends AudioService> S bind(Class<S> cls) {
        // create() runs only onCreate; onBind hands back a LocalBinder whose getService returns
        // the service, and the cast is unchecked because the binder's type argument is erased at
        // run time.
        S created = Robolectric.buildService(cls).create().get();
        return (S) ((LocalBinder<S>) created.onBind(new Intent(mApp, cls))).getService();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock, so queued
        // callbacks are handled but no playback time passes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls for up to 1000 rounds of 10 ms, about ten seconds, for work done on other threads,
        // running the main looper each round so results posted back get handled; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void send(AudioService service, String action, int track) {
        // The explicit intent names the service's own class, so the soundboard gets its own
        // actions through this helper; a track of -1 leaves the extra out.
        Intent intent = new Intent(action, null, mApp, service.getClass());
        if (track != -1) intent.putExtra(TRACK_INDEX, track);
        service.onStartCommand(intent, 0, 1);
        idle();
    }

    /** Gives the service the app's asset playlist and plays a track of it. */
    private void play(int track) {
        mService.setPlaylist(PlaylistTest.assets(DashboardActivity.class.getName()));
        send(mService, ACTION_PLAY, track);
    }

    private ShadowMediaPlayer player() {
        // Shadows the raw MediaPlayer inside the wrapper; mPlayer is null after a stop, so call
        // this only while a player exists.
        return shadowOf(mService.mPlayer.unprotected());
    }

    private DataSource asset(String file) throws Exception {
        // Reads the asset's start offset and rebuilds the same "asset@offset" key the transform in
        // setUp gives the service's descriptor, so the two DataSources compare equal.
        try (AssetFileDescriptor fd = mApp.getAssets().openFd(FOLDER + "/" + file)) {
            return DataSource.toDataSource("asset@" + fd.getStartOffset());
        }
    }

    private static Playlist urls(String id, TrackType type, String... files) {
        List<AudioItem> items = new ArrayList<>();
        // Every item gets an empty title and the same track type.
        for (String file : files) items.add(new AudioItem.Builder().setFile(file).setTitle("").setTrackType(type).build());
        return new Playlist.Builder(id, DashboardActivity.class.getName()).setFolder(FOLDER).setItems(items).build();
    }

    @Test
    public void playsTheTrackAskedForAndTellsTheScreens() throws Exception {
        play(1);
        assertEquals(State.Playing, mService.getState());
        assertTrue(player().isReallyPlaying());
        assertEquals(asset("middle_tone.mp3"), player().getDataSource());
        // The track change comes first, then Preparing and Playing, and the now-playing text,
        // title plus description, comes last.
        assertEquals("[track 1, Preparing, Playing, Middle Tone (A short middle sine tone)]", mBroadcasts.toString());
    }

    @Test
    public void theNotificationShowsTheTrackAndOpensThePlaylistScreen() {
        play(0);
        assertEquals(1, shadowOf(mService).getLastForegroundNotificationId());
        Notification n = shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Low Tone (Playing)", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent can carry a back stack of intents; the last one is the screen that
        // actually opens.
        Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        Intent screen = opened[opened.length - 1];
        assertEquals(DashboardActivity.class.getName(), screen.getComponent().getClassName());
        assertTrue(screen.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void pauseOrBecomingNoisyPausesAndPlayResumes() {
        play(0);
        // Two seconds of looper time move the position to about 2000 ms, so a position of at least
        // 2000 after resuming shows the track went on rather than restarting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        send(mService, ACTION_PAUSE, -1);
        assertEquals(State.Paused, mService.getState());
        assertFalse(player().isReallyPlaying());
        send(mService, ACTION_PLAY, -1);
        assertEquals(State.Playing, mService.getState());
        assertTrue(player().isReallyPlaying());
        assertTrue(mService.getCurrentPosition() >= 2000);
        // Sent as a system broadcast on the application, not through the local manager.
        mApp.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertEquals(State.Paused, mService.getState());
    }

    @Test
    public void skipAndRewindMoveThroughThePlaylist() throws Exception {
        play(0);
        send(mService, ACTION_SKIP, -1);
        assertEquals(1, mService.getCurrentTrack());
        assertEquals(asset("middle_tone.mp3"), player().getDataSource());
        // early in a track, rewind goes back a track; later it starts the track again
        send(mService, ACTION_REWIND, -1);
        assertEquals(0, mService.getCurrentTrack());
        // Track 0 restarted at 0 ms; three seconds bring it to about 3000 ms, late enough that the
        // next rewind restarts track 0 and its position drops below 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        send(mService, ACTION_REWIND, -1);
        assertEquals(0, mService.getCurrentTrack());
        assertTrue(mService.getCurrentPosition() < 1000);
        assertEquals(State.Playing, mService.getState());
    }

    @Test
    public void stopReleasesThePlayerAndStopsTheService() {
        play(0);
        send(mService, ACTION_STOP, -1);
        assertEquals(State.Stopped, mService.getState());
        assertNull(mService.mPlayer);
        assertTrue(shadowOf(mService).isStoppedBySelf());
        assertTrue(shadowOf(mService).isForegroundStopped());
    }

    @Test
    public void completionAdvancesByTheRepeatMode() {
        play(1);
        // Eleven seconds pass the end of the ten-second track 1, so completion moves on to track 2
        // and keeps playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(2, mService.getCurrentTrack());
        assertEquals(State.Playing, mService.getState());
        // the last track ends playback unless all tracks repeat
        mService.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // With all tracks repeating, the end of track 2, the last, wraps to track 0; with repeat
        // off below, it stops playback instead.
        assertEquals(0, mService.getCurrentTrack());
        mService.setRepeatMode(Playlist.RepeatMode.OFF);
        send(mService, ACTION_PLAY, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(State.Stopped, mService.getState());
    }

    @Test
    public void focusLossPausesDucksAndRegainResumes() {
        play(0);
        // The listener the service gave with its last focus request, called here directly as the
        // system would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(mApp.getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A duckable loss drops the volume to 0.1 and keeps playing; the next gain restores 1.0.
        assertEquals(0.1f, player().getLeftVolume(), 0.001);
        assertTrue(player().isReallyPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, player().getLeftVolume(), 0.001);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(State.Paused, mService.getState());
        assertFalse(player().isReallyPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(State.Playing, mService.getState());
        assertTrue(player().isReallyPlaying());
    }

    @Test
    public void aBareUrlPlays() {
        // ACTION_URL carries the stream as the intent's data and its display title as an extra,
        // with no playlist involved.
        Intent url = new Intent(ACTION_URL, Uri.parse("http://127.0.0.1:1/live.mp3"), mApp, AudioService.class)
                .putExtra(TITLE, "Live");
        mService.onStartCommand(url, 0, 1);
        idle();
        assertEquals(State.Playing, mService.getState());
        // A URL played outside any playlist reports track -2.
        assertEquals(-2, mService.getCurrentTrack());
        assertTrue(mService.isRemoteDataSource());
        assertEquals("Live", mService.getNowPlayingText());
    }

    @Test
    public void anUnknownPlaylistIsLoadedByTheManagerAndThenPlayed() throws Exception {
        // Saves a second playlist, whose id the service does not hold, to the file the manager's
        // load intent names.
        Playlist saved = urls("other.Playlist", TrackType.PLAYLIST, "http://127.0.0.1:1/e1.mp3", "http://127.0.0.1:1/e2.mp3");
        new Playlist.Serializer(saved).writeToFile(mApp, "other.json");
        mService.setPlaylist(PlaylistTest.assets(DashboardActivity.class.getName()));
        Intent load = Audioplayer_1605000666_01d97efc22_PlaylistManager.getLoadIntent(mApp, "other.json", 0);
        Intent play = new Intent(ACTION_PLAY, null, mApp, AudioService.class)
                .putExtra(PLAYLIST_ID, "other.Playlist").putExtra(TRACK_INDEX, 1)
                .putExtra(PLAYLIST_MANAGER_PREFIX, Audioplayer_1605000666_01d97efc22_PlaylistManager.getPlaylistManagerPrefix())
                .putExtra(PLAYLIST_LOAD_INTENT, PendingIntent.getService(mApp, 0, load, PendingIntent.FLAG_IMMUTABLE));
        mService.onStartCommand(play, 0, 1);
        // The service, lacking the playlist, fired the load intent and started the manager with
        // ACTION_LOAD; Robolectric only records started services, so the test runs the manager
        // itself with that intent.
        Intent sent = shadowOf(mApp).getNextStartedService();
        assertEquals(Audioplayer_1605000666_01d97efc22_PlaylistManager.ACTION_LOAD, sent.getAction());
        Robolectric.buildService(Audioplayer_1605000666_01d97efc22_PlaylistManager.class).create().get().onStartCommand(sent, 0, 1);
        // Loading crosses threads, so the test polls until the loaded list plays; its item at
        // index 1 is e2.
        waitFor(() -> mService.getState() == State.Playing);
        assertEquals("other.Playlist", mService.getPlaylist().getPlaylistId());
        assertEquals("http://127.0.0.1:1/e2.mp3", mService.getCurrentItem().getFile());
    }

    @Test
    public void playerType2PlaysTheCachedFileAndRecordsItsState() throws Exception {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Makes a bindService to AudioCacheService deliver this instance's binder, so the audio
        // service talks to the cache the test filled.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, AudioCacheService.class), cache.onBind(null));
        String url = "http://127.0.0.1:1/episode.mp3";
        File file = new File(mApp.getFilesDir(), "episode.mp3");
        assertTrue(file.createNewFile());
        cache.setCacheFileFromPath(url, file.getPath());
        cache.setIsCached(url, true);
        mService.setPlaylist(urls(PlaylistTest.ID, TrackType.PLAYLIST, url));
        mService.setUseAudioCache(true);
        idle();
        Intent play = new Intent(ACTION_PLAY, null, mApp, AudioService.class)
                .putExtra(TRACK_INDEX, 0).putExtra(PLAYER_TYPE, 2);
        mService.onStartCommand(play, 0, 1);
        idle();
        assertEquals(DataSource.toDataSource(cache.getCacheFilePath(url)), player().getDataSource());
        assertEquals(CacheItem.Status.PLAYING, cache.getStatus(url));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        send(mService, ACTION_PAUSE, -1);
        assertEquals(CacheItem.Status.PAUSED, cache.getStatus(url));
        // Three seconds of looper time put the position near 3000 ms, which the pause saves as the
        // seek; 100 ms of slack allows for the clock steps.
        assertEquals(3000, cache.getSeek(url), 100);
    }

    private static HttpServer shoutcast(String sevenHtml, byte[] icy) throws Exception {
        // The server answers /7.html with the given text in an HTML body, the status page the
        // service reads a title from.
        HttpServer server = PlaylistTest.serve("/7.html", "text/html", "<html><body>" + sevenHtml + "</body></html>");
        server.createContext("/;stream", exchange -> {
            // ICY metadata interval: after every 16 bytes of audio comes one length byte, counting
            // 16-byte blocks, followed by that much metadata.
            exchange.getResponseHeaders().set("icy-metaint", "16");
            exchange.sendResponseHeaders(200, icy.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(icy);
            }
        });
        return server;
    }

    @Test
    public void shoutcastTitlesComeFrom7HtmlElseFromTheStream() throws Exception {
        // The title is everything after the sixth comma, so "Artist - Song, Live" keeps its own
        // comma.
        HttpServer seven = shoutcast("3,1,9,100,2,128,Artist - Song, Live", new byte[0]);
        // Sixteen audio bytes, then a length byte of 2 meaning 2 x 16 = 32 metadata bytes, 49
        // bytes in all; the 30-byte StreamTitle text fills the start of that block and zeros pad
        // the rest.
        byte[] icy = new byte[16 + 1 + 32];
        icy[16] = 2;
        byte[] meta = "StreamTitle='From The Stream';".getBytes("UTF-8");
        System.arraycopy(meta, 0, icy, 17, meta.length);
        // This server's status page has an empty title field, so that stream's title must come
        // from its ICY metadata.
        HttpServer stream = shoutcast("3,1,9,100,2,128,", icy);
        try {
            mService.setPlaylist(urls(PlaylistTest.ID, TrackType.SHOUTCAST_URI,
                    PlaylistTest.base(seven) + "/;stream", PlaylistTest.base(stream) + "/;stream"));
            send(mService, ACTION_PLAY, 0);
            waitFor(() -> mBroadcasts.contains("Artist - Song, Live"));
            send(mService, ACTION_PLAY, 1);
            waitFor(() -> mBroadcasts.contains("From The Stream"));
        } finally {
            seven.stop(0);
            stream.stop(0);
        }
    }

    @Test
    public void anUntitledAssetIsTitledFromItsTags() throws Exception {
        // Registers a title tag under the same "asset@offset" key the service's retriever will
        // see; the item below has no title, so the tag must supply it.
        ShadowMediaMetadataRetriever.addMetadata(asset("high_tone.mp3"), MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged Tone");
        List<AudioItem> items = Collections.singletonList(
                new AudioItem.Builder().setFile("high_tone.mp3").setTrackType(TrackType.ASSET).build());
        mService.setPlaylist(new Playlist.Builder(PlaylistTest.ID, DashboardActivity.class.getName()).setFolder(FOLDER).setItems(items).build());
        send(mService, ACTION_PLAY, 0);
        waitFor(() -> mBroadcasts.contains("Tagged Tone"));
        assertEquals("Tagged Tone", mService.getCurrentTrackTitle());
    }

    @Test
    public void soundboardPlaysPausesStopsAndRestartsAClip() {
        SoundboardService board = bind(SoundboardService.class);
        // Pointing mService at the soundboard makes player() inspect the soundboard's own player.
        mService = board;
        board.setPlaylist(PlaylistTest.assets(DashboardActivity.class.getName()));
        send(board, SoundboardService.ACTION_PLAY, 2);
        assertEquals(State.Playing, board.getState());
        // The soundboard requests full, permanent focus and posts its notification under id 2,
        // where AudioService uses 1.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(mApp.getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().audioFocusRequest.getFocusGain());
        assertEquals(2, shadowOf(board).getLastForegroundNotificationId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Playing the clip already playing starts it over: two seconds in, the position drops back
        // under 500 ms.
        send(board, SoundboardService.ACTION_PLAY, 2);
        assertTrue(board.getCurrentPosition() < 500);
        assertTrue(player().isReallyPlaying());
        send(board, SoundboardService.ACTION_PAUSE, -1);
        assertEquals(State.Paused, board.getState());
        send(board, SoundboardService.ACTION_STOP, -1);
        assertEquals(State.Stopped, board.getState());
    }
}
