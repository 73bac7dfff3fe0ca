/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread and reports each
 * outcome through local broadcasts. Clients start it with ACTION_LOAD, ACTION_EXPAND or
 * ACTION_SAVE intents. onHandleIntent first records a busy status, then hands the intent to the
 * matching handler. The current playlist is kept in a static field shared with callers through
 * getPlaylist and setPlaylist. Status is persisted to SharedPreferences so the static is* queries
 * work from other components. ACTION_CANCEL is acted on in onStartCommand on the main thread,
 * which sets a flag, cancels the running serializer and builder, and stops the service.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1605000666_01d97efc22_PlaylistManager extends IntentService {
    /**
     * Action strings matched against the incoming intent's action. ACTION_CANCEL takes effect in
     * onStartCommand; onHandleIntent only sees it afterwards and ignores it.
     */
    public static final String ACTION_CANCEL =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605000666_01d97efc22.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605000666_01d97efc22.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605000666_01d97efc22.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605000666_01d97efc22.PlaylistManager.action.SAVE";

    /**
     * Broadcast actions sent through LocalBroadcastManager, so only receivers registered with this
     * app's LocalBroadcastManager get them. Each one carries CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_ERROR =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605000666_01d97efc22.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605000666_01d97efc22.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605000666_01d97efc22.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605000666_01d97efc22.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605000666_01d97efc22.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String DESCRIPTIONS_RES_ID =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String FILENAME =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.FILENAME";
    public static final String FILES_RES_ID =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Read as a long by handleLoading. If it is absent it defaults to one day, and a value of zero
     * or less turns the age check off.
     */
    public static final String MAX_AGE_MILLISECS =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String PLAYLIST =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.PLAYLIST";
    public static final String PLAYLIST_ID =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Serves both as the SharedPreferences file name and, with a trailing dot, as the prefix
     * returned by getPlaylistManagerPrefix.
     */
    public static final String PREFS_NAME =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605000666_01d97efc22.PlaylistManager";
    public static final String SAVE_AFTER_EXPANDING =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Extra that carries the enum name of mStatus in error and not-loaded broadcasts. The
     * preferences key is the literal "STATUS", not this constant.
     */
    public static final String STATUS =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.STATUS";
    public static final String TITLES_RES_ID =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.TITLES_RES_ID";
    public static final String TRACK_TYPES_RES_ID =
            "org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String TAG = "PlaylistManager";

    /**
     * Static, so it outlives a single service instance. It is replaced by broadcastLoaded,
     * broadcastExpanded and setPlaylist, and read by the expand and save handlers.
     */
    private static Playlist mPlaylist = null;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Volatile because onDestroy reads it on the main thread while the worker thread writes it
     * through setStatus.
     */
    private volatile PlaylistManagerStatus mStatus = PlaylistManagerStatus.UNKNOWN;
    /**
     * Set only to true, by onStartCommand, so once a cancel arrives every later handler on this
     * instance sees it.
     */
    private volatile boolean mCancelled;
    /**
     * Kept in fields so onStartCommand and onDestroy can cancel work the worker thread is doing
     * right now.
     */
    private volatile Playlist.Builder mPlaylistBuilder;
    private volatile Playlist.Serializer mPlaylistSerializer;

    public Audioplayer_1605000666_01d97efc22_PlaylistManager() {
        // The name passed to super names the worker thread.
        super("Audioplayer_1605000666_01d97efc22_PlaylistManager");
    }

    /**
     * Callers must call setStatus first, because STATUS is what tells receivers which failure
     * happened, for example CANCELLED_LOADING or ERROR_SAVING. Null arguments are left out of the
     * intent, so receivers reading them get null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, mStatus.name());
        if (filename != null) {
            intent.putExtra(FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * A null playlist is dropped without any broadcast. Storing it in mPlaylist means a later
     * ACTION_SAVE writes the expanded playlist, not the one that was loaded.
     */
    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            mPlaylist = playlist;
            intent.putExtra(PLAYLIST_ID, playlist.getPlaylistId());
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Also replaces mPlaylist, so an ACTION_EXPAND sent after this load works on the playlist just
     * loaded.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            mPlaylist = playlist;
            intent.putExtra(FILENAME, filename);
            intent.putExtra(PLAYLIST_ID, playlist.getPlaylistId());
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Sent when loading ends without a playlist and without a cancel. STATUS shows why: NOT_FOUND,
     * STALE, ERROR_LOADING, or still LOADING when the serializer flagged an error without
     * throwing.
     */
    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, mStatus.name());
        intent.putExtra(FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Builds a new playlist that keeps the id, activity class name, folder and the three modes of
     * the given one. Its items come from four string-array resources. Returns null when a cancel
     * came first, or when the playlist or resources are null.
     */
    private Playlist expandRemotePlaylistItems(Playlist playlist, int filesResId,
            int titlesResId, int descriptionsResId, int trackTypesResId) {
        Playlist newPlaylist = null;
        // When cancelled, the error is broadcast here. That is why handleExpanding's last branch
        // checks !mCancelled before broadcasting again.
        if (mCancelled) {
            setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getPlaylistId());
        } else if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) {
                // Assigned to the field before setItems and build run, so a cancel arriving on the
                // main thread can reach this builder mid-build.
                mPlaylistBuilder = new Playlist.Builder(
                        playlist.getPlaylistId(),
                        playlist.getActivityClassName());
                if (mPlaylistBuilder != null) {
                    // A resource id of 0, the default when an extra is missing, is not a valid
                    // resource, so getStringArray throws Resources.NotFoundException.
                    String[] audioFiles = resources.getStringArray(filesResId);
                    String[] titles = resources.getStringArray(titlesResId);
                    String[] descriptions = resources.getStringArray(descriptionsResId);
                    String[] trackTypeStrings = resources.getStringArray(trackTypesResId);
                    newPlaylist = mPlaylistBuilder
                            .setFolder(playlist.getFolder())
                            .setPlaybackMode(playlist.getPlaybackMode())
                            .setPlaylistMode(playlist.getPlaylistMode())
                            .setRepeatMode(playlist.getRepeatMode())
                            .setItems(audioFiles, titles, descriptions, trackTypeStrings)
                            .build();
                }
            }
        }
        return newPlaylist;
    }

    /**
     * Builds an explicit intent for this service, to be passed to startService. For example,
     * maxAgeMillisecs 0 loads the saved file however old it is.
     */
    static Intent getLoadIntent(Context context, String filename, long maxAgeMillisecs) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1605000666_01d97efc22_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        intent.putExtra(MAX_AGE_MILLISECS, maxAgeMillisecs);
        return intent;
    }

    /**
     * Returns the playlist last loaded, expanded or set, or null if none has been.
     */
    static Playlist getPlaylist() {
        return mPlaylist;
    }

    public static String getPlaylistManagerPrefix() {
        return PREFS_NAME + ".";
    }

    /**
     * Reads the persisted status so other components can ask without binding to the service.
     * Returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistManagerStatus getStatus(ContextWrapper wrapper) {
        PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistManagerStatus.valueOf(
                    prefs.getString("STATUS", PlaylistManagerStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Expanding needs mPlaylist to be set first, by a load or by setPlaylist. Without it the
     * handler reports ERROR_EXPANDING with no playlist id.
     */
    private void handleExpanding(Intent intent) {
        if (mPlaylist != null) {
            String playlistId = mPlaylist.getPlaylistId();
            int filesResId = intent.getIntExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.FILENAME);
            // A null filename passes this check, because "".equals(null) is false. savePlaylist
            // then rejects it with ERROR_SAVING.
            boolean savePlaylist = !"".equals(filename)
                && intent.getBooleanExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.SAVE_AFTER_EXPANDING, false);
            Playlist expandedPlaylist = expandRemotePlaylistItems(mPlaylist, filesResId,
                    titlesResId, descriptionsResId, trackTypesResId);

            // A cancel seen by the builder takes precedence, even if build still returned a
            // playlist.
            if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled()) {
                setStatus(PlaylistManagerStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistManagerStatus.EXPANDED);
                // AudioService is handed the expanded playlist before receivers hear about it.
                AudioService.replaceLoadedPlaylist(expandedPlaylist);
                // An error may be broadcast if saving the playlist fails
                broadcastExpanded(expandedPlaylist);
                // Saving happens after the expanded broadcast. If it fails, receivers get
                // BROADCAST_ERROR right after PLAYLIST_EXPANDED.
                if (savePlaylist) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else if (!mCancelled) {
                // A cancel that came before the build was reported by expandRemotePlaylistItems.
                setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else {
            setStatus(PlaylistManagerStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        }
    }

    /**
     * The local status stays UNKNOWN on the loaded and not-loaded paths. Only a cancel or a
     * missing filename leads to the error broadcast at the end.
     */
    private void handleLoading(Intent intent) {
        Playlist playlist = null;
        String filename = intent.getStringExtra(FILENAME);
        long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
        PlaylistManagerStatus status = PlaylistManagerStatus.UNKNOWN;

        if (filename != null && !"".equals(filename)) {
            playlist = loadSavedPlaylist(filename, maxAge);
            // All three cancel sources are checked, because a cancel can land while the file is
            // read, while the playlist is created, or before either starts.
            if (mCancelled
                || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled())
                || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())
            ) {
                status = PlaylistManagerStatus.CANCELLED_LOADING;
            } else if (playlist != null) {
                broadcastLoaded(playlist, filename);
            } else {
                broadcastNotLoaded(filename);
            }
        } else {
            status = PlaylistManagerStatus.ERROR_LOADING;
        }

        // UNKNOWN is the "no error" marker here, so it is never written to preferences from this
        // method.
        if (status != PlaylistManagerStatus.UNKNOWN) {
            setStatus(status);
            broadcastError(filename, null);
        }
    }

    /**
     * Saves whatever mPlaylist holds at this moment. If it is null, the result is ERROR_SAVING.
     */
    private void handleSaving(Intent intent) {
        savePlaylist(mPlaylist, intent.getStringExtra(FILENAME));
    }

    /**
     * These queries reflect the persisted status, which holds the busy value only between
     * onHandleIntent's setStatus and the handler's final one. If the process dies mid-task, the
     * busy value stays stored.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistManagerStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistManagerStatus.LOADING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistManagerStatus status = getStatus(wrapper);
        return status == PlaylistManagerStatus.LOADING || status == PlaylistManagerStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistManagerStatus.SAVING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistManagerStatus status = getStatus(wrapper);
        return status == PlaylistManagerStatus.SAVING || status == PlaylistManagerStatus.EXPANDING;
    }

    /**
     * Returns the playlist only if the file was read without cancel or error and is not too old.
     * Any other outcome is recorded through setStatus.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        mPlaylistSerializer = new Playlist.Serializer();
        if (mPlaylistSerializer != null) {
            try {
                // The time is taken before reading, so the time spent reading is not counted in
                // the age.
                long checkTime = System.currentTimeMillis();
                mPlaylistSerializer.readFromFile(this, filename);
                if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.isError()) {
                    // Example: timestamp 1000 and checkTime 5000 give an age of 4000, which is
                    // fresh under a one-day maxAge. A timestamp in the future gives a negative
                    // age, which is stale unless maxAge is 0 or less.
                    long ageInMillisecs = checkTime - mPlaylistSerializer.getTimestamp();
                    if (maxAge <= 0 || (ageInMillisecs >= 0 && ageInMillisecs <= maxAge)) {
                        playlist = mPlaylistSerializer.createPlaylist(this);
                        setStatus(PlaylistManagerStatus.FRESH);
                        // Each fresh load is also registered with AudioService.
                        AudioService.putLoadedPlaylist(playlist);
                    } else {
                        setStatus(PlaylistManagerStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistManagerStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistManagerStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Rejects a null playlist and a null or empty filename. Status is set to SAVING again here
     * because the expand path arrives with EXPANDED, and SAVING is what keeps onDestroy from
     * cancelling this serializer.
     */
    private void savePlaylist(Playlist newPlaylist, String filename) {
        if (newPlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistManagerStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistManagerStatus.SAVING);

            mPlaylistSerializer = new Playlist.Serializer(newPlaylist);
            if (mPlaylistSerializer == null) {
                return;
            }

            try {
                mPlaylistSerializer.writeToFile(this, filename);
                setStatus(PlaylistManagerStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistManagerStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit() writes synchronously on the worker thread, so a getStatus call that follows sees
     * the new value.
     */
    private void saveToPrefs(String name, PlaylistManagerStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                editor.commit();
            }
        }
    }

    static void setPlaylist(Playlist playlist) {
        mPlaylist = playlist;
    }

    /**
     * Keeps the field and the preferences in step. The field feeds broadcasts and onDestroy, and
     * the preferences feed the static queries.
     */
    private void setStatus(PlaylistManagerStatus status) {
        mStatus = status;
        saveToPrefs("STATUS", status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be ready before any broadcast. onCreate runs before onStartCommand and
        // onHandleIntent.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel pending or running work, except a serializer that is saving
        if (mStatus != PlaylistManagerStatus.SAVING && mPlaylistSerializer != null &&
            (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning())) {
            mPlaylistSerializer.cancel();
        }
        // The builder is cancelled whatever the status, when it is pending or running.
        if (mPlaylistBuilder != null &&
                (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning())) {
            mPlaylistBuilder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles the load, expand and save actions passed to startService(), on the worker thread.
     *
     * @param intent the Intent passed by the calling client to startService()
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Each busy status is set before its handler runs, so isLoading, isExpanding and
                // isSaving report true during the work.
                setStatus(PlaylistManagerStatus.LOADING);
                handleLoading(intent);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistManagerStatus.EXPANDING);
                handleExpanding(intent);
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistManagerStatus.SAVING);
                handleSaving(intent);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so it can cancel work the worker thread is still doing. The
        // cancel intent is still queued through super, where onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            mCancelled = true;
            if (mPlaylistSerializer != null) {
                mPlaylistSerializer.cancel();
            }
            if (mPlaylistBuilder != null) {
                mPlaylistBuilder.cancel();
            }
            // Stopping the service also drops intents that are queued but not yet handled, because
            // IntentService quits its looper in onDestroy.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
