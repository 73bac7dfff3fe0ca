/*
 * Runs the jobs shared by the audio player screens against a Robolectric host that stands in for
 * the device. setUpHost fakes the pieces the screen reaches: a 1500 ms media duration, AsyncTasks
 * run inline, mounted storage, denied write settings, retriever tags keyed by each asset's offset,
 * and an in-memory MediaStore provider. One real AudioService is created and bound; every intent
 * started for it is handed to that same instance by settle, so tests read the service's state
 * directly. After a tap or menu action, settle must run so queued main-thread work and service
 * starts take effect. Other started services collect in otherServices until runSetRingtoneService
 * runs them, and the rows they insert land in mediaStore.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The jobs of an audio player screen, run through the screen as the app joins it: opened from
 * its launcher card, with the real AudioService bound and handed the intents the screen starts.
 * Each screen's test class says which screen, card and tracks.
 */
@Config(shadows = ManagedDialogsShadowActivity.class)
public abstract class AudioPlayerScreenJobs {
    /**
     * The Activity class the card must launch; openFromLauncher asserts the started component
     * against it.
     */
    protected abstract Class<? extends Activity> screen();

    /**
     * Adapter position of the screen's card in the dashboard's recycler.
     */
    protected abstract int card();

    /**
     * Toolbar title the screen is expected to show.
     */
    protected abstract String title();

    /** Asset folder of the screen's tracks. */
    protected abstract String folder();

    /** Files and titles of the screen's three tracks; the first two are tagged, the third only with a title. */
    protected abstract String[] files();

    /**
     * Titles in files() order; they become the retriever's title tags and are compared with row
     * titles, the info dialog, share text and MediaStore rows.
     */
    protected abstract String[] titles();

    protected Application app;
    /**
     * The one service instance: both the binder handed to bindService and the start commands
     * delivered by settle reach it.
     */
    protected AudioService service;
    /**
     * Set by openFromLauncher; tests recreate it to simulate a rotation.
     */
    protected ActivityController<? extends Activity> controller;
    /**
     * Started-service intents not aimed at AudioService, collected by settle and cleared by
     * runSetRingtoneService.
     */
    protected final List<Intent> otherServices = new ArrayList<>();
    /**
     * Rows inserted into the fake MediaStore; the row at index i has id i + 1.
     */
    protected final List<ContentValues> mediaStore = new ArrayList<>();
    /**
     * Incremented before each delivered start command, so ids begin at 1 and are never reused.
     */
    private int startId;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every data source reports a 1500 ms duration with no preparation delay, which is why the
        // seek bar's maximum is 1500.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // AsyncTasks run on the calling thread, so their results are in place before the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The host starts with the write-settings app-op denied; tests that set a sound grant it
        // first.
        allowWriteSettings(false);
        // Only created, not started: start commands arrive later through settle.
        service = Robolectric.buildService(AudioService.class).create().get();
        // Any bind to AudioService returns this instance's binder, so the screen and the test see
        // one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(new Intent()));
        // Tags of the asset tracks, as the device's retriever would read them.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (int i = 0; i < 3; i++) {
            String key = "asset@" + assetOffset(i);
            ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_TITLE, titles()[i]);
            // Only the first two tracks get artist, album and year, so the track-info job can
            // check that missing tags are hidden.
            if (i < 2) {
                ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Tones");
                ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
                ShadowMediaMetadataRetriever.addMetadata(key, MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
            }
        }
        // The device's MediaStore provider: it keeps what is inserted and knows its MIME type.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri uri) {
                int id = (int) ContentUris.parseId(uri);
                // Ids are 1-based positions in mediaStore; an id of 0, a negative id or one past
                // the end gives a null type.
                return id > 0 && id <= mediaStore.size() ? mediaStore.get(id - 1).getAsString("mime_type") : null;
            }
            @Override public Uri insert(Uri uri, ContentValues values) {
                mediaStore.add(values);
                // The id is the new list size, so the first insert gets id 1.
                return ContentUris.withAppendedId(uri, mediaStore.size());
            }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @After
    public void tearDownHost() {
        // Clears the descriptor transform so the "asset@" keys do not carry over into other tests.
        DataSource.reset();
    }

    /** The user's "modify system settings" switch for this app. */
    protected void allowWriteSettings(boolean allowed) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * The asset's start offset distinguishes the tracks in the retriever keys; try-with-resources
     * closes the descriptor.
     */
    private long assetOffset(int track) throws Exception {
        try (AssetFileDescriptor afd = app.getAssets().openFd(folder() + "/" + files()[track])) {
            return afd.getStartOffset();
        }
    }

    /**
     * The asset's length, against which the copied sound file's size is checked.
     */
    private long assetLength(int track) throws Exception {
        try (AssetFileDescriptor afd = app.getAssets().openFd(folder() + "/" + files()[track])) {
            return afd.getLength();
        }
    }

    // ---- helpers shared by both screens' tests ----

    /** Taps the screen's card on the launcher and starts the screen with the intent it sends. */
    protected Activity openFromLauncher() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // A RecyclerView creates no view holders until it is measured and laid out, so layout runs
        // first, or the card's holder would be null.
        layout(dashboard.findViewById(R.id.recycler))
                .findViewHolderForAdapterPosition(card()).itemView.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(screen().getName(), intent.getComponent().getClassName());
        // The screen is built with the exact intent the card sent, so its extras reach the screen.
        controller = Robolectric.buildActivity(screen(), intent).setup();
        // setup() may start the service; settle delivers that before the test looks.
        settle();
        return controller.get();
    }

    /** Runs the main thread and hands every started service intent to its service. */
    protected void settle() {
        // Runs queued main-thread work first, since it may be what starts services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Loops until no started service remains, because handling one intent can start another.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                // Delivered straight to onStartCommand, as the system would after startService.
                service.onStartCommand(intent, 0, ++startId);
            } else {
                otherServices.add(intent);
            }
            // Idles again after each delivery so work the service posts runs before the next
            // intent.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static RecyclerView layout(RecyclerView recycler) {
        // The width is exactly 1080 and the height at most 1920, so the list takes only the height
        // its rows need.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        return recycler;
    }

    protected static View row(Activity screen, int position) {
        // The screen's window lays the list out as the main thread runs.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = ((RecyclerView) screen.findViewById(R.id.recycler))
                .findViewHolderForAdapterPosition(position);
        // A null holder means the row was not laid out, for example when it is scrolled off
        // screen.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    protected static String rowTitle(Activity screen, int position) {
        return ((TextView) row(screen, position).findViewById(R.id.title)).getText().toString();
    }

    protected static boolean marked(Activity screen, int position) {
        return row(screen, position).findViewById(R.id.play_marker).getVisibility() == View.VISIBLE;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected void tapRow(Activity screen, int position) {
        // settle after the click so the commands the tap sends reach the service.
        row(screen, position).performClick();
        settle();
    }

    protected void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Long-presses a row and picks the context menu item with that title. */
    protected void contextMenu(Activity screen, int position, int titleResId) {
        // The row's createContextMenu fills this builder with what the screen's context-menu
        // callback adds.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row(screen, position).createContextMenu(menu);
        String title = screen.getString(titleResId);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Items are matched by displayed title, not id; an AssertionError is thrown when none
            // matches.
            if (title.contentEquals(item.getTitle())) {
                screen.onContextItemSelected(item);
                settle();
                return;
            }
        }
        throw new AssertionError("no context menu item " + title);
    }

    protected void menu(Activity screen, int itemId) {
        // Fails unless the screen reports the item as handled.
        assertTrue(shadowOf(screen).clickMenuItem(itemId));
        settle();
    }

    /** The screen's options menu as it is prepared for showing. */
    protected Menu optionsMenu(Activity screen) {
        MenuBuilder menu = new MenuBuilder(screen);
        // Create, then prepare, as the framework does before showing, so checked states reflect
        // changes made in prepare.
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the SetRingtoneService requests the screen started, as the host would. */
    protected void runSetRingtoneService() {
        // Only SetRingtoneService intents are run; the others are discarded by the clear that
        // follows.
        for (Intent intent : otherServices) {
            if (SetRingtoneService.class.getName().equals(intent.getComponent().getClassName())) {
                // handleIntent runs the service's work on the test thread, so its effects are in
                // place on return.
                Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
            }
        }
        otherServices.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The default sound of that type is now the given track, copied out and in MediaStore. */
    protected void assertDefaultSound(int type, String dir, int track) throws Exception {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        assertNotNull("default sound of type " + type, uri);
        // The default sound's URI id maps back to mediaStore index id - 1.
        ContentValues values = mediaStore.get((int) ContentUris.parseId(uri) - 1);
        // The track must be copied under its own file name into the public directory, with that
        // path stored as _data, its size equal to the asset's length, and the title taken from its
        // tag.
        File copy = new File(Environment.getExternalStoragePublicDirectory(dir), files()[track]);
        assertEquals(copy.getAbsolutePath(), values.getAsString("_data"));
        assertEquals(assetLength(track), copy.length());
        assertEquals(titles()[track], values.getAsString("title"));
    }

    // ---- one test per job ----

    @Test
    public void launcherCardOpensTheScreenWithTitleAndUp() {
        Activity screen = openFromLauncher();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals(title(), toolbar.getTitle().toString());
        assertNotNull("Up is shown", toolbar.getNavigationIcon());
        // Up through android.R.id.home must start the dashboard and finish the screen.
        menu(screen, android.R.id.home);
        Intent up = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listPlaysTracksThroughTheServiceWithControls() {
        Activity screen = openFromLauncher();
        // Three rows with their titles and no play marker before anything plays.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles()[i], rowTitle(screen, i));
            assertFalse(marked(screen, i));
        }

        tapRow(screen, 1);
        assertTrue(service.isPlaying());
        assertEquals(files()[1], service.getCurrentItem().getFile());
        assertTrue(text(screen, R.id.track_title), text(screen, R.id.track_title).contains(titles()[1]));
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        assertEquals(1500, seekBar.getMax());
        // The 1500 ms duration shows as 0:01, so the half second is not rounded up.
        assertEquals("0:01", text(screen, R.id.time_total));
        assertTrue(marked(screen, 1));
        assertFalse(marked(screen, 0));

        // Pause: the play button comes back and the time blinks.
        click(screen, R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        // After two 500 ms steps of the paused clock, the time's visibility has changed, which is
        // the blink.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int first = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(first, time.getVisibility());

        click(screen, R.id.play);
        assertTrue(service.isPlaying());
        // Resuming shows the time steadily again.
        assertEquals(View.VISIBLE, time.getVisibility());

        // Next goes from row 1 to row 2 and moves the marker; prev returns to row 1.
        click(screen, R.id.next);
        assertEquals(files()[2], service.getCurrentItem().getFile());
        assertTrue(marked(screen, 2));
        click(screen, R.id.prev);
        assertEquals(files()[1], service.getCurrentItem().getFile());

        // Dragging the seek bar seeks the service.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        settle();
        assertEquals(1000, service.getCurrentPosition(), 100);
        // A 1000 ms position also shows as 0:01.
        assertEquals("0:01", text(screen, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatChangeTheServiceAndAreKept() {
        Activity screen = openFromLauncher();
        tapRow(screen, 0);
        ImageView shuffle = screen.findViewById(R.id.indicator_shuffle);
        // The tint before shuffling, to show that turning shuffle on changes it.
        Object offTint = shuffle.getColorFilter();
        // A shuffled order that does not start with the playing row: 1, 0, 2.
        service.getPlaylist().random = new Random() {
            // Every draw returns 1, whatever the bound.
            @Override public int nextInt(int bound) { return 1; }
        };

        click(screen, R.id.indicator_shuffle);
        assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertNotEquals(offTint, shuffle.getColorFilter());
        // The playing track stays the playlist's current one, and marked after a rotation.
        assertEquals(service.getCurrentItem().getFile(), service.getPlaylist().getCurrentItem().getFile());
        // After the recreate, the marker must follow the playing row 0, not row 1, which leads the
        // shuffled order.
        controller.recreate();
        settle();
        assertTrue(marked(controller.get(), 0));
        assertFalse(marked(controller.get(), 1));
        screen = controller.get();

        // From ALL_TRACKS, the indicator steps to OFF and then, as the toasts show, to repeating
        // the current song.
        menu(screen, R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
        click(screen, R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.OFF, service.getRepeatMode());
        click(screen, R.id.indicator_repeat);
        assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());

        // The next start reads them back from the preferences.
        controller.pause().stop().destroy();
        Activity again = Robolectric.buildActivity(screen()).setup().get();
        Menu options = optionsMenu(again);
        assertTrue(options.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(options.findItem(R.id.repeat_mode_single).isChecked());
    }

    @Test
    public void trackInfoShowsTagsAndHidesMissingOnes() {
        Activity screen = openFromLauncher();
        // Row 1 has every tag, so the dialog fills artist, album and year from the retriever.
        contextMenu(screen, 1, R.string.audio_context_menu_track_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(titles()[1], ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Test Tones", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Tones", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
        assertEquals("2020", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
        // The first dialog is dismissed before the second is opened.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        contextMenu(screen, 2, R.string.audio_context_menu_track_info);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(titles()[2], ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        // Row 2 has only a title: the artist and album views are gone, the Shoutcast line is gone
        // for a non-Shoutcast item, and the description shows.
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_heading).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_line).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.description_text).getVisibility());
    }

    @Test
    public void shareSendsTheListeningToText() {
        Activity screen = openFromLauncher();
        // Share from the context menu sends exactly the formatted listening-to text for that row.
        contextMenu(screen, 2, R.string.audio_context_menu_share);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.listening_to, titles()[2]), send.getStringExtra(Intent.EXTRA_TEXT));

        tapRow(screen, 0);
        // Share from the options menu, once row 0 plays, sends plain text that begins with that
        // text and may carry more after it.
        menu(screen, R.id.share);
        send = shadowOf(app).getNextStartedActivity();
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith(app.getString(R.string.listening_to, titles()[0])));
    }

    @Test
    public void setAsNotificationSoundWithPermissionsGranted() throws Exception {
        // Both the write-settings app-op and storage permission are granted before the screen
        // opens, so it can go straight to setting the sound.
        allowWriteSettings(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = openFromLauncher();
        contextMenu(screen, 1, R.string.audio_context_menu_notification_sound);
        // The request the context menu started was collected by settle and runs here.
        runSetRingtoneService();
        assertDefaultSound(RingtoneManager.TYPE_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, 1);
        // The first inserted row is flagged as a notification sound.
        assertEquals(Boolean.TRUE, mediaStore.get(0).getAsBoolean("is_notification"));
    }

    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void rotationKeepsTrackInfoDialogAndListPosition() {
        Activity screen = openFromLauncher();
        // On this small screen the list shows one row in full; scroll to the last one.
        RecyclerView list = screen.findViewById(R.id.recycler);
        list.scrollToPosition(2);
        settle();
        assertEquals(2, firstFullRow(screen));
        contextMenu(screen, 2, R.string.audio_context_menu_track_info);

        // "+land" adds landscape to the current qualifiers before recreating, which simulates a
        // rotation.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The track-info dialog must come back showing the same track after the recreate.
        assertTrue(dialog.isShowing());
        assertEquals(titles()[2], ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        RecyclerView l2 = controller.get().findViewById(R.id.recycler);
        // The list keeps its scroll position across the recreate.
        assertEquals(2, firstFullRow(controller.get()));
    }

    private static int firstFullRow(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Position of the first row shown in full, or the layout manager's no-position value when
        // none is.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }
}

