/*
 * Runs an Android service that holds the app's current audio cache map, answers the AudioCache
 * interface by forwarding each call to that map, and drives separate services that save, load,
 * merge and download. Maps live in a static registry keyed by file name. Saves and loads pass only
 * that name to AudioCacheSaver or AudioCacheLoader, and their results come back as local
 * broadcasts that the inner receivers turn into map swaps, merges and rebroadcasts under this
 * class's own action names. Each download starts FileDownloader, records its URI in an in-flight
 * set and holds the service in the foreground through a reference count that is released as each
 * download ends. A download that finishes for a map other than the current one is handed to
 * AudioCacheUpdater when that map's file name is known. Status changes in the current map stamp a
 * change time and each save records its start time, so saveAudioCacheIfChanged writes only when
 * something changed after the last save began.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class AudioCacheService extends Service implements AudioCache {

    /**
     * Every interface method here forwards to the current map. After onDestroy has nulled it,
     * getters return fixed defaults (false, "", -1, Status.NONE or CacheItem.emptyItem()) and
     * setters do nothing.
     */
    @Override
    public boolean containsKey(String fromUri) {
        boolean result = false;

        if (mAudioCache != null)
            result = mAudioCache.containsKey(fromUri);

        return result;
    }

    @Override
    public String getCacheFile(String fromUri) {
        String result = "";
        if (mAudioCache != null)
            result = mAudioCache.getCacheFile(fromUri);

        return result;
    }

    @Override
    public String getCacheFilePath(String fromUri) {
        String result = "";
        if (mAudioCache != null)
            result = mAudioCache.getCacheFilePath(fromUri);

        return result;
    }

    @Override
    public String getCacheFileUri(String fromUri) {
        String result = "";
        if (mAudioCache != null)
            result = mAudioCache.getCacheFileUri(fromUri);

        return result;
    }

    @Override
    public int getSeek(String fromUri) {
        int result = -1;
        if (mAudioCache != null)
            result = mAudioCache.getSeek(fromUri);

        return result;
    }

    @Override
    public CacheItem.Status getStatus(String fromUri) {
        CacheItem.Status result = CacheItem.Status.NONE;
        if (mAudioCache != null)
            result = mAudioCache.getStatus(fromUri);

        return result;
    }

    @Override
    public boolean isCached(String fromUri) {
        boolean result = false;
        if (mAudioCache != null)
            result = mAudioCache.isCached(fromUri);

        return result;
    }

    @Override
    public void setCacheFile(String fromUri, String fileName) {
        if (mAudioCache != null)
            mAudioCache.setCacheFile(fromUri, fileName);
    }

    public void setCacheFileFromPath(String fromUri, String path) {
        if (mAudioCache != null)
            mAudioCache.setCacheFileFromPath(fromUri, path);
    }

    @Override
    public void setIsCached(String fromUri, boolean cached) {
        if (mAudioCache != null)
            mAudioCache.setIsCached(fromUri, cached);
    }

    /**
     * The listener is kept on the service rather than on a map, so it survives every map swap;
     * onStatusChangeForwarder calls it after its own handling, and a new call replaces the
     * previous listener.
     */
    @Override
    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        mOnStatusChangeListener = listener;
    }

    @Override
    public void setSeek(String fromUri, int seek) {
        if (mAudioCache != null)
            mAudioCache.setSeek(fromUri, seek);
    }

    @Override
    public void setSeekAndStatus(String fromUri, int seek, CacheItem.Status status) {
        if (mAudioCache != null)
            mAudioCache.setSeekAndStatus(fromUri, seek, status);
    }

    @Override
    public void setStatus(String fromUri, CacheItem.Status status) {
        if (mAudioCache != null)
            mAudioCache.setStatus(fromUri, status);
    }

    @Override
    public CacheItem get(String fromUri) {
        CacheItem result = CacheItem.emptyItem();
        if (mAudioCache != null)
            result = mAudioCache.get(fromUri);

        return result;
    }

    @Override
    public String getCacheFolder() {
        String result = "";
        if (mAudioCache != null)
            result = mAudioCache.getCacheFolder();

        return result;
    }

    @Override
    public String getNearestFilePath(String fileName) {
        String result = "";
        if (mAudioCache != null)
            result = mAudioCache.getNearestFilePath(fileName);

        return result;
    }

    @Override
    public String getUniqueCacheFilename(String fromUri) {
        String result = "";
        if (mAudioCache != null)
            result = mAudioCache.getUniqueCacheFilename(fromUri);

        return result;
    }

    /**
     * True only between setIsDownloading and removeIsDownloading for this URI; a null set or a
     * null URI counts as not downloading.
     */
    boolean isDownloading(String fromUri) {
        return downloading != null && fromUri != null && downloading.contains(fromUri);
    }


    /**
     * Start time of the save that last completed with SAVED, copied from saveStartTimestamp by
     * onSaved; 0 until then.
     */
    private long lastSaveTimestamp;
    /**
     * Wall-clock time of the most recent status change or merged load, set by onChanged.
     */
    private long lastChangeTimestamp;
    /**
     * Set when saveAudioCache starts the saver, so a change made while the save runs stays newer
     * than the saved point.
     */
    private long saveStartTimestamp;


    // A save holds the changes made before it started, so only later ones are left to save.
    private void onSaved() {
        lastSaveTimestamp = saveStartTimestamp;
    }

    /**
     * Example: a save starts at 1000, a status changes at 1200 and SAVED arrives at 1500;
     * lastSaveTimestamp becomes 1000, which is below 1200, so hasChanged stays true and the change
     * is written on the next save.
     */
    private void onChanged() {
        lastChangeTimestamp = System.currentTimeMillis();
    }

    /**
     * Both timestamps start at 0, so a fresh instance reports no change until a status change
     * arrives. A change in the same millisecond as a save's start does not count.
     */
    private boolean hasChanged() {
        return lastChangeTimestamp > lastSaveTimestamp;
    }

    /**
     * Each branch subtracts the smaller timestamp from the larger, so millisToString always gets a
     * non-negative gap and the sign is written by hand; the two "ago" values are measured from the
     * same current time.
     */
    private String getTimestampsForLog() {
        String s;
        long currentTimestamp = System.currentTimeMillis();
        if (hasChanged()) {
            s = "lastSaved: " + millisToString(currentTimestamp - lastSaveTimestamp) + " ago\r\n" +
                    "lastChanged: " + millisToString(currentTimestamp - lastChangeTimestamp) + " ago\r\n" +
                    "hasChanged: true, difference: +" + millisToString(lastChangeTimestamp - lastSaveTimestamp);
        } else {
            s = "lastSaved: " + millisToString(currentTimestamp - lastSaveTimestamp) + " ago\r\n" +
                    "lastChanged: " + millisToString(currentTimestamp - lastChangeTimestamp) + " ago\r\n" +
                    "hasChanged: false, difference: -" + millisToString(lastSaveTimestamp - lastChangeTimestamp);
        }

        return s;
    }


    /**
     * Intent extra keys shared by the start commands, the worker services' broadcasts and this
     * class's own broadcasts.
     */
    public static final String FILE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FILE";
    public static final String FILENAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FILENAME";
    public static final String KEY = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.KEY";
    public static final String STATUS = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.STATUS";
    public static final String ERROR_MESSAGE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.ERROR_MESSAGE";
    public static final String AUDIO_CACHE_FILENAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.AUDIO_CACHE_FILENAME";
    public static final String ONLY_IF_CHANGED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.ONLY_IF_CHANGED";
    public static final String FROM_URI = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FROM_URI";
    public static final String OVERWRITE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.OVERWRITE";
    public static final String AUTOPLAY = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.AUTOPLAY";
    public static final String AUTOPLAY_INTENT = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.AUTOPLAY_INTENT";
    public static final String TO_PATH = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TO_PATH";
    public static final String MERGE_AND_DELETE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.MERGE_AND_DELETE";

    /**
     * Start-command actions read by onStartCommand; START needs no handling, and SET_ITEM is
     * accepted but ignored.
     */
    public static final String ACTION_START = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.START";
    public static final String ACTION_SAVE_CACHE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.SAVE_CACHE";
    public static final String ACTION_LOAD_CACHE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.LOAD_CACHE";
    public static final String ACTION_SET_ITEM = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.SET_ITEM";
    public static final String ACTION_DELETE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.DELETE";
    public static final String ACTION_DOWNLOAD = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.DOWNLOAD";
    /**
     * Actions of the local broadcasts this service sends to the rest of the app.
     */
    public static final String BROADCAST_SAVED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.SAVED";
    public static final String BROADCAST_LOADED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.LOADED";
    public static final String BROADCAST_ERROR = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.ERROR";
    public static final String BROADCAST_CANCELLED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.CANCELLED";
    public static final String BROADCAST_STATUS_CHANGE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.STATUS_CHANGE";
    public static final String BROADCAST_DELETED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.DELETED";
    public static final String BROADCAST_DOWNLOADING = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.DOWNLOADED";
    public static final String BROADCAST_ALREADY_IN_CACHE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.ALREADY_IN_CACHE";

    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "AudioCacheService";
    /**
     * SharedPreferences file holding the "notfound_" flags for map files.
     */
    private static final String PREFS_NAME = "AudioCacheService";
    private LocalBroadcastManager localBroadcastManager;
    private FileDownloaderReceiver mFileDownloaderReceiver;
    private AudioCacheSaverReceiver mAudioCacheSaverReceiver;
    private AudioCacheLoaderReceiver mAudioCacheLoaderReceiver;
    private AudioCacheUpdaterReceiver mAudioCacheUpdaterReceiver;
    /**
     * Static, so registered maps outlive any service instance and stay reachable by name after
     * onDestroy; it is created lazily by setCacheMap and is never null after the first
     * registration.
     */
    private static Map<String, AudioCacheMap> caches;
    /**
     * Name of the file backing the current map; "" means none has been chosen yet, and
     * setCurrentMapFile then merges current entries into the first file it is given.
     */
    private String mAudioCacheFile = "";
    /**
     * Name of the load in flight, used to skip a repeated load of the same file and to match
     * CANCELLED, FILE_NOT_FOUND and ERROR broadcasts; "" when idle.
     */
    private String mAudioCacheLoaderFilename;
    /**
     * Name of the save in flight; a save request for the same name is skipped until a SAVED,
     * CANCELLED or ERROR broadcast for it clears this field. A save for another name replaces it,
     * after which only that name's result is matched.
     */
    private String mAudioCacheSaverFilename;
    /**
     * When non-empty, this file is loaded after the in-flight save ends; a load of the same name
     * clears it.
     */
    private String mNextAudioCacheFile = "";
    private AudioCache.OnStatusChangeListener mOnStatusChangeListener;
    private boolean wasStarted;
    private boolean isForeground;
    /**
     * Number of open foreground holds; startForeground stays in effect until it drops back to
     * zero.
     */
    private int refCountForeground;
    /**
     * URIs whose download this instance started or saw begin; null stands for an empty set.
     */
    private Set<String> downloading;

    // region Notifications

    private static final int NOTIFICATION_ID_DOWNLOAD = R.id.audio_download_notification;

    /**
     * The channel with this id is created in onCreate on Android O and later, where a notification
     * needs one before startForeground can show it.
     */
    private static final String CHANNEL_ID = "audio_cache";
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;

    /**
     * Built once and then reused, so every download shares one notification; callers change only
     * the content text and progress, which stay set until the next change.
     */
    private NotificationCompat.Builder getDownloadNotificationBuilder() {
        if (mNotificationBuilder == null) {

            mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return mNotificationBuilder;
    }

    /**
     * Every hold reuses the same notification id, so repeated calls replace the shown notification
     * instead of adding another.
     */
    private void startForegroundRefCounted(int notificationId, Notification notification) {
        refCountForeground++;
        startForeground(notificationId, notification);
    }

    /**
     * Example: two downloads raise the count to 2; the first to end drops it to 1 and the service
     * stays foreground; the second drops it to 0, saves if changed and leaves foreground. A
     * release with no matching hold is clamped at 0.
     */
    private void stopForegroundRefCounted(boolean removeNotification) {
        refCountForeground--;
        if (refCountForeground <= 0) {
            refCountForeground = 0;
            saveAudioCacheIfChanged();
            stopForeground(removeNotification);
        }
    }

    /**
     * Cuts at the last '/', or at the last '\' only when there is no '/': "/a/b/c.mp3" gives
     * "c.mp3", "a/b\c" gives "b\c", a name with neither separator is returned unchanged, and null
     * gives "".
     */
    private String getFilenameFromPath(String path) {
        if (path == null)
            return "";

        int index = path.lastIndexOf('/');
        if (index < 0)
            index = path.lastIndexOf('\\');
        if (index >= 0)
            path = path.substring(index + 1);

        return path;
    }

    // endregion

    static void saveAudioCacheIfChanged(Context context, AudioCacheService cache) {
        // With a live instance the check runs in place. Otherwise a SAVE_CACHE command is sent
        // with ONLY_IF_CHANGED and no FILENAME, so onStartCommand falls back to the current file;
        // a freshly created instance has both timestamps at 0 and saves nothing.
        if (context != null) {
            if (cache != null) {
                cache.saveAudioCacheIfChanged();
            } else {
                Intent intent = new Intent(ACTION_SAVE_CACHE, null, context.getApplicationContext(), AudioCacheService.class);
                intent.putExtra(ONLY_IF_CHANGED, true);
                context.startService(intent);
            }
        }
    }

    /**
     * Reads the flag that rememberFileNotFound sets; null or empty names and missing preferences
     * all give false. Nothing in this class clears a flag once set.
     */
    static boolean checkFileNotFound(Context context, String filename) {
        boolean result = false;
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            if (prefs != null) {
                result = prefs.getBoolean("notfound_" + filename, false);
            }
        }
        return result;
    }

    /**
     * Marks a map file as gone so mergeAndDeleteAudioCacheMapFile skips it from then on; apply()
     * writes asynchronously.
     */
    private static void rememberFileNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    private static void removeCacheMap(String filename) {
        if (filename != null && filename.length() > 0 && caches != null) {
            caches.remove(filename);
        }
    }

    /**
     * A null map removes the entry and an empty or null name is ignored; both guards matter
     * because ConcurrentHashMap accepts neither null keys nor null values.
     */
    public static void setCacheMap(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0) {
            if (caches == null)
                caches = new ConcurrentHashMap<>();

            if (caches != null) {
                if (map != null) {
                    caches.put(filename, map);
                } else {
                    caches.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for an empty name or before any map has been registered.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        if (filename != null && filename.length() > 0 && caches != null) {
            return caches.get(filename);
        }

        return null;
    }

    // region Service

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder wrapping this same instance, so bound clients call the
        // forwarding methods directly.
        return new LocalBinder<>(this);
    }

    /**
     * Runs before any command or bind; the receivers registered here must exist before the first
     * save, load or download command, because their results arrive only as broadcasts.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // NotificationChannel exists only from API 26; low importance and disabled lights,
        // vibration and badge keep the download notification quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            //Configure the notification channel.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            mNotificationManager.createNotificationChannel(channel);
        }

        // The field initializer has already created a map, so a new one is made only if that one
        // is null or is the EMPTY_ITEM sentinel.
        if (mAudioCache == null || mAudioCache == AudioCacheMap.EMPTY_ITEM) {
            mAudioCache = new AudioCacheMap(getMaxSize(), lruDeletedListener);
        }
        // The initializer's constructor call passes only the LRU listener, so status changes reach
        // the forwarder only once it is attached here.
        mAudioCache.setOnStatusChangeListener(onStatusChangeForwarder);

        registerFileDownloaderReceiver();
        registerAudioCacheSaverReceiver();
        registerAudioCacheLoaderReceiver();
        registerAudioCacheUpdaterReceiver();
    }

    /**
     * Hours wrap at 24 and the leading fields are dropped when zero: 3,723,456 ms gives
     * "01:02:03.456", 65,000 ms gives "01:05.000", and exactly 24 hours gives "00.000".
     */
    private static String millisToString(long millis) {

        long hh = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long mm = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long ss = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

        if (hh > 0) {
            return String.format("%02d:%02d:%02d.%03d", hh, mm, ss, millis % 1000);
        } else if (mm > 0) {
            return String.format("%02d:%02d.%03d", mm, ss, millis % 1000);
        } else {
            return String.format("%02d.%03d", ss, millis % 1000);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers go first, so no saver, loader or downloader result reaches a service that is
        // shutting down.
        unregisterFileDownloaderReceiver();
        unregisterAudioCacheSaverReceiver();
        unregisterAudioCacheLoaderReceiver();
        unregisterAudioCacheUpdaterReceiver();

        // The map is registered in the static registry under its file name before the saver
        // starts, so the save can go on after this instance is gone.
        saveAudioCacheIfChanged();

        // The map may still sit in the static registry, so its callbacks are detached to keep it
        // from calling back into the destroyed service.
        if (mAudioCache != null) {
            mAudioCache.setOnStatusChangeListener(null);
            mAudioCache.setLruDeletedListener(null);
        }

        mAudioCache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Returning true asks the system to call onRebind, instead of onBind, when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    // Executed in the *main* thread !!!
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The action is compared with equals on the left side, so every start command must carry
        // an action.
        final String action = intent.getAction();

        if (!action.equals(ACTION_START)) { // START itself needs no handling

            if (action.equals(ACTION_SAVE_CACHE)) {
                String filename = intent.getStringExtra(FILENAME);
                // An explicit FILENAME wins; otherwise the current file is used, and if that is
                // empty too saveAudioCache ignores the request.
                if ((filename == null || filename.length() == 0) && mAudioCacheFile != null && mAudioCacheFile.length() > 0) {
                    filename = mAudioCacheFile;
                }
                boolean onlyIfChanged = intent.getBooleanExtra(ONLY_IF_CHANGED, false);
                // Without ONLY_IF_CHANGED the save always runs; with it, a save runs only if a
                // change is newer than the last completed save's start.
                if (!onlyIfChanged || hasChanged()) {
                    saveAudioCache(filename);
                }
            } else if (action.equals(ACTION_LOAD_CACHE)) {
                String filename = intent.getStringExtra(FILENAME);
                if ((filename == null || filename.length() == 0) && mAudioCacheFile != null && mAudioCacheFile.length() > 0) {
                    filename = mAudioCacheFile;
                }
                // Starts only the load and leaves mAudioCacheFile unchanged, so the result is
                // merged only if the file is current when LOADED arrives.
                loadAudioCache(filename);
            } else if (action.equals(ACTION_SET_ITEM)) {
                // setting a single item is not handled here
            } else if (action.equals(ACTION_DOWNLOAD)) {
                // The same parameters as a direct downloadAndAddToCache call; a missing
                // AUTOPLAY_INTENT gives a null PendingIntent, which is not forwarded.
                String fromUri = intent.getStringExtra(FROM_URI);
                boolean overwrite = intent.getBooleanExtra(OVERWRITE, false);
                boolean autoplay = intent.getBooleanExtra(AUTOPLAY, false);
                PendingIntent pendingIntent = intent.getParcelableExtra(AUTOPLAY_INTENT);
                downloadAndAddToCache(fromUri, overwrite, autoplay, pendingIntent);
            } else if (action.equals(ACTION_DELETE)) {
                String fromUri = intent.getStringExtra(FROM_URI);
                deleteAndRemoveFromCache(fromUri);
            }
        }

        // The system will not recreate the service after killing it unless start commands are
        // still pending.
        return START_NOT_STICKY;
    }
    // endregion

    private void saveCurrentMap() {
        // The registry entry is refreshed before the save so the saver finds this map under the
        // old name even after switchToMap moves mAudioCache on.
        setCacheMap(mAudioCacheFile, mAudioCache);
        saveAudioCache(mAudioCacheFile);
    }

    private void saveAudioCache(String filename) {
        saveAudioCache(filename, mAudioCache);
    }

    /**
     * Public entry point used by stopForegroundRefCounted, onDestroy and the static helper; it
     * always targets the current file and map.
     */
    public void saveAudioCacheIfChanged() {
        if (hasChanged()) {
            saveAudioCache();
        }
    }

    public void saveAudioCache() {
        saveAudioCache(mAudioCacheFile, mAudioCache);
    }

    /**
     * An empty name or null map does nothing, and a save of the name already being saved is
     * dropped; the in-flight name is cleared again only by the saver's result broadcast.
     */
    void saveAudioCache(String filename, AudioCacheMap map) {
        if (filename != null && filename.length() > 0) {
            if (map != null) {
                if (!filename.equals(mAudioCacheSaverFilename)) {
                    Intent intent = new Intent(this, AudioCacheSaver.class);
                    // The saver gets only the file name, so the map must be placed in the registry
                    // under that name first.
                    setCacheMap(filename, map);
                    intent.putExtra(FILENAME, filename);
                    mAudioCacheSaverFilename = filename;
                    // Recorded before the saver starts, so any change stamped after this moment is
                    // still seen as unsaved once onSaved runs.
                    saveStartTimestamp = System.currentTimeMillis();
                    // On Android O and later this starts the saver as a foreground service.
                    ContextCompat.startForegroundService(this, intent);
                }
            }
        }
    }

    /**
     * Loading the same name twice while the first load is pending is skipped; the loader's result
     * broadcast clears the name again.
     */
    void loadAudioCache(String filename) {
        if (filename != null && filename.length() > 0) {
            if (!filename.equals(mAudioCacheLoaderFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra(FILENAME, filename);
                mAudioCacheLoaderFilename = filename;
                startService(intent);

                // Once a file is being loaded, it no longer needs to be loaded after a save.
                if (filename.equals(mNextAudioCacheFile))
                    mNextAudioCacheFile = "";
            }
        }
    }

    /**
     * Asks the loader to read another map file, flagged MERGE_AND_DELETE, so that
     * AudioCacheLoaderReceiver folds it into the current map and removes the file.
     */
    public void mergeAndDeleteAudioCacheMapFile(String filename) {
        if (filename != null && filename.length() > 0) {
            // Files already flagged as not found are skipped, so a merged or missing file is never
            // requested again.
            if (!checkFileNotFound(this, filename)) {
                // Merging the current file into itself would delete the current map's own file, so
                // that name is refused.
                if (!filename.equals(mAudioCacheFile)) {
                    Intent intent = new Intent(this, AudioCacheLoader.class);
                    intent.putExtra(FILENAME, filename);
                    intent.putExtra(MERGE_AND_DELETE, true);
                    // The in-flight load name is not set here, so merge loads do not block, and
                    // are not blocked by, ordinary loads.
                    startService(intent);
                }
            }
        }
    }

    /**
     * Returns true only if the loader left a map in the registry under this name and the name is
     * not the current file; the caller then stamps a change and broadcasts LOADED.
     */
    private boolean mergeAndDeleteLoadedMap(String filename) {
        boolean changed = false;
        if (filename != null && filename.length() > 0) {
            if (!filename.equals(mAudioCacheFile)) {
                AudioCacheMap map = getCacheMap(filename);
                if (map != null) {
                    // The loaded map becomes the current map, with the current entries copied into
                    // it, and is registered under the current file name.
                    prepend(map);

                    // getFileStreamPath resolves the name inside the app's private files
                    // directory; the file is deleted asynchronously only if it exists.
                    File file = getFileStreamPath(filename);
                    final String mapFullPath = file.getAbsolutePath();

                    if (file.exists()) {
                        new DeleteFileTask(new DeleteFileTask.OnCompletedListener() {
                            @Override
                            public void onCompleted(boolean success) {
                                // the outcome of deleting the merged map file is not used
                            }
                        }).execute(mapFullPath);
                    }

                    // Flagged and dropped from the registry so that later merge requests skip it
                    // and the merged map is reachable only as the current one.
                    rememberFileNotFound(this, filename);
                    removeCacheMap(filename);

                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * switchToMap with merging turned on, used when nothing has to be saved first: before any file
     * is chosen and when the current file's load completes.
     */
    private void mergeToMap(String filename) {
        switchToMap(filename, true);
    }

    /**
     * A null map means onDestroy has run; the name is then switched to without saving, and a new
     * map is created unless one is already registered.
     */
    public void setCurrentMapFile(String filename) {
        if (filename != null && filename.length() > 0) {
            if (mAudioCache != null) {
                // Requesting the current file again is a no-op and does not reload it.
                if (filename.equals(mAudioCacheFile))
                    return;
                else if (mAudioCacheFile == null || mAudioCacheFile.length() <= 0)
                    mergeToMap(filename);
                else {
                    // With a file already chosen, its map is registered and saved under the old
                    // name before switching, and its entries are not merged into the new map.
                    saveCurrentMap();
                    switchToMap(filename);
                }
            } else
                switchToMap(filename);
        }
    }

    private void prepend(String filename) {
        prepend(getCacheMap(filename));
    }

    /**
     * A null map is ignored. The listeners are attached first so that later changes, including
     * those made by putAll, are routed through this service.
     */
    private void prepend(AudioCacheMap map) {
        if (map != null) {
            map.setLruDeletedListener(lruDeletedListener);
            map.setOnStatusChangeListener(onStatusChangeForwarder);
            // Copying is skipped when the map is already current, so putAll never runs a map into
            // itself.
            if (map != mAudioCache && mAudioCache != null) {
                map.putAll(mAudioCache);
            }

            mAudioCache = map;
            // Keeps the registry entry of the current file pointing at the merged map; setCacheMap
            // ignores the call while no file is chosen.
            setCacheMap(mAudioCacheFile, mAudioCache);
        }
    }

    private void switchToMap(String filename) {
        switchToMap(filename, false);
    }

    /**
     * If no map is registered for the file yet, a new one is registered at once and filled by an
     * asynchronous load; with mergeCurrentData it starts with the current map's entries. When
     * LOADED arrives for the current file, mergeToMap copies whatever was set in the meantime into
     * the map then registered under that name. With mergeCurrentData false, the previous map's
     * entries are left behind in its own registry slot.
     */
    private void switchToMap(String filename, boolean mergeCurrentData) {
        AudioCacheMap map = getCacheMap(filename);
        if (map == null) {
            AudioCacheMap previous = mAudioCache;
            mAudioCache = new AudioCacheMap(getMaxSize(), lruDeletedListener);
            mAudioCache.setOnStatusChangeListener(onStatusChangeForwarder);
            if (mergeCurrentData && previous != null) {
                mAudioCache.putAll(previous);
            }
            setCacheMap(filename, mAudioCache);

            loadAudioCache(filename);
        } else {
            map.setLruDeletedListener(lruDeletedListener);
            map.setOnStatusChangeListener(onStatusChangeForwarder);

            if (mergeCurrentData && mAudioCache != null && map != mAudioCache) {
                map.putAll(mAudioCache);
            }

            mAudioCache = map;
        }
        mAudioCacheFile = filename;
    }

    private void dumpCacheMap(String filename) {
        if (caches != null) {
            for (Map.Entry<String, AudioCacheMap> entry : caches.entrySet()) {
            }
        }
    }

    /**
     * The one capacity given to every AudioCacheMap this class creates.
     */
    static int getMaxSize() {
        return 1024;
    }

    // region BroadcastReceivers

    private void registerFileDownloaderReceiver() {
        // The null check turns repeat calls into no-ops; registration goes through
        // LocalBroadcastManager, so only broadcasts sent inside this process are received.
        if (mFileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter(FileDownloader.BROADCAST_DOWNLOADED);
            filter.addAction(FileDownloader.BROADCAST_DOWNLOADING);
            filter.addAction(FileDownloader.BROADCAST_PROGRESS);
            filter.addAction(FileDownloader.BROADCAST_CANCELLED);
            filter.addAction(FileDownloader.BROADCAST_ERROR);
            // Each worker broadcast that should match carries CATEGORY_DEFAULT, as this class's
            // own broadcasts do.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            mFileDownloaderReceiver = new FileDownloaderReceiver();
            if (mFileDownloaderReceiver != null)
                localBroadcastManager.registerReceiver(mFileDownloaderReceiver, filter);
        }
    }

    private void unregisterFileDownloaderReceiver() {
        if (mFileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(mFileDownloaderReceiver);
            mFileDownloaderReceiver = null;
        }
    }

    private void registerAudioCacheSaverReceiver() {
        if (mAudioCacheSaverReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioCacheSaver.BROADCAST_SAVED);
            filter.addAction(AudioCacheSaver.BROADCAST_CANCELLED);
            filter.addAction(AudioCacheSaver.BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            mAudioCacheSaverReceiver = new AudioCacheSaverReceiver();
            if (mAudioCacheSaverReceiver != null) {
                localBroadcastManager.registerReceiver(mAudioCacheSaverReceiver, filter);
                // A new receiver starts with no save in flight, so the next save for any name goes
                // ahead.
                mAudioCacheSaverFilename = "";
            }
        }
    }

    private void unregisterAudioCacheSaverReceiver() {
        if (mAudioCacheSaverReceiver != null) {
            localBroadcastManager.unregisterReceiver(mAudioCacheSaverReceiver);
            mAudioCacheSaverReceiver = null;
            mAudioCacheSaverFilename = "";
        }
    }

    private void registerAudioCacheLoaderReceiver() {
        if (mAudioCacheLoaderReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioCacheLoader.BROADCAST_LOADED);
            filter.addAction(AudioCacheLoader.BROADCAST_FILE_NOT_FOUND);
            filter.addAction(AudioCacheLoader.BROADCAST_CANCELLED);
            filter.addAction(AudioCacheLoader.BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            mAudioCacheLoaderReceiver = new AudioCacheLoaderReceiver();
            if (mAudioCacheLoaderReceiver != null) {
                localBroadcastManager.registerReceiver(mAudioCacheLoaderReceiver, filter);
                // A new receiver starts with no load in flight, so the next load for any name goes
                // ahead.
                mAudioCacheLoaderFilename = "";
            }
        }
    }

    private void unregisterAudioCacheLoaderReceiver() {
        if (mAudioCacheLoaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(mAudioCacheLoaderReceiver);
            mAudioCacheLoaderReceiver = null;
            mAudioCacheLoaderFilename = "";
        }
    }

    private void registerAudioCacheUpdaterReceiver() {
        if (mAudioCacheUpdaterReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioCacheUpdater.BROADCAST_SAVED);
            filter.addAction(AudioCacheUpdater.BROADCAST_CANCELLED);
            filter.addAction(AudioCacheUpdater.BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            mAudioCacheUpdaterReceiver = new AudioCacheUpdaterReceiver();
            if (mAudioCacheUpdaterReceiver != null) {
                localBroadcastManager.registerReceiver(mAudioCacheUpdaterReceiver, filter);
            }
        }
    }

    private void unregisterAudioCacheUpdaterReceiver() {
        if (mAudioCacheUpdaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(mAudioCacheUpdaterReceiver);
            mAudioCacheUpdaterReceiver = null;
        }
    }
    // endregion

    // region Local Callbacks

    void broadcastSaved(String filename) {
        // Each broadcast below adds CATEGORY_DEFAULT so it matches filters that list that
        // category, as the ones in this class do.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The status travels as its enum name under STATUS, and the cache key travels under FILE
     * rather than FROM_URI.
     */
    void broadcastStatusChange(String fromUri, CacheItem.Status status) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, status.name());
        intent.putExtra(FILE, fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FROM_URI, fromUri);
        intent.putExtra(TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FROM_URI, fromUri);
        intent.putExtra(TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FROM_URI, fromUri);
        intent.putExtra(TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FROM_URI, fromUri);
        intent.putExtra(TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * FILE is always present, set to "" when no URI is known, so a receiver can read FILE from
     * every ERROR broadcast.
     */
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILE, "");
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastError(String fromUri) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILE, fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastError(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(ERROR_MESSAGE, errorMessage);
        intent.putExtra(FILE, fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    // endregion

    // region Properties

    private OnStatusChangeListener onStatusChangeForwarder = new OnStatusChangeListener() {
        // Every status change in the current map counts as an unsaved change, is rebroadcast and
        // then goes to the external listener, in that order.
        @Override
        public void onStatusChange(String cacheKey, CacheItem.Status status) {
            onChanged();

            broadcastStatusChange(cacheKey, status);

            //noinspection ConstantConditions
            if (mOnStatusChangeListener != null)
                mOnStatusChangeListener.onStatusChange(cacheKey, status);
        }
    };

    /**
     * Reports the outcome of each file deletion the map makes when it drops an entry: DELETED on
     * success, otherwise an ERROR carrying a formatted message with the path.
     */
    private AudioCacheMap.LruDeletedListener lruDeletedListener = new AudioCacheMap.LruDeletedListener() {
        @Override
        public void onDeleted(String fileUri, String filePath, boolean success) {
            if (success) {
                broadcastDeleted(fileUri, filePath);
            } else {
                broadcastError(fileUri, getString(R.string.unable_to_delete_file, filePath));
            }
        }
    };

    /**
     * Instance fields initialize in order of declaration, so this must stay below
     * lruDeletedListener; declared earlier, it would receive a null listener.
     */
    private AudioCacheMap mAudioCache = new AudioCacheMap(getMaxSize(), lruDeletedListener);

    // endregion

    // region File Download

    public boolean deleteAndRemoveFromCache(final String fromUri) {
        // Returns true once the item is cached and storage is writable, before the asynchronous
        // delete has finished, so a failed delete still returns true and is reported only by an
        // ERROR broadcast.
        boolean result = false;

        if (mAudioCache != null && fromUri != null && fromUri.length() > 0) {
            if (FileUtils.isExternalStorageWriteable() && mAudioCache.isCached(fromUri)) {
                result = true;
                final String cacheFile = mAudioCache.getCacheFilePath(fromUri);
                // An empty cache path changes nothing but still returns true.
                if (cacheFile != null && cacheFile.length() > 0) {
                    File file = new File(cacheFile);
                    if (file.exists()) {
                        new DeleteFileTask(new DeleteFileTask.OnCompletedListener() {
                            @Override
                            public void onCompleted(boolean success) {
                                // The record is changed only after the file is really gone; the
                                // status goes to READY rather than being cleared.
                                if (success) {
                                    mAudioCache.setIsCached(fromUri, false);
                                    mAudioCache.setStatus(fromUri, CacheItem.Status.READY);
                                    broadcastDeleted(fromUri, cacheFile);
                                } else {
                                    broadcastError(fromUri, getString(R.string.unable_to_delete_file, cacheFile));
                                }
                            }
                        }).execute(cacheFile);
                    } else {
                        // With the file already missing, the record is brought in line at once and
                        // no DELETED broadcast is sent.
                        mAudioCache.setIsCached(fromUri, false);
                        mAudioCache.setStatus(fromUri, CacheItem.Status.READY);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Convenience overload with no autoplay intent.
     */
    public boolean downloadAndAddToCache(final String fromUri, boolean overwrite, boolean autoplay) {
        return downloadAndAddToCache(fromUri, overwrite, autoplay, null);
    }

    public boolean downloadAndAddToCache(final String fromUri, boolean overwrite, boolean autoplay, final PendingIntent pendingIntent) {
        // A URI already in flight returns true without taking a foreground hold, so each URI holds
        // at most one.
        if (isDownloading(fromUri))
            return true;

        // Foreground is entered before the cache checks. Each count taken here is released by
        // stopForegroundRefCounted when the downloader or updater reports the end of a download
        // this instance marked as downloading, or at once when no download starts.
        startForegroundRefCounted(NOTIFICATION_ID_DOWNLOAD, getDownloadNotificationBuilder()
                .setContentText("")
                .build());

        if (mAudioCache != null && fromUri != null && fromUri.length() > 0) {
            // Skipped with overwrite. A record marked cached whose file is gone falls through and
            // is downloaded again even without overwrite.
            if (!overwrite && mAudioCache.isCached(fromUri)) {
                String cacheFile = mAudioCache.getCacheFilePath(fromUri);
                if (new File(cacheFile).exists()) {
                    mAudioCache.setStatus(fromUri, CacheItem.Status.READY);
                    broadcastAlreadyInCache(fromUri, cacheFile);
                    stopForegroundRefCounted(true);

                    return true;
                }
            }

            // Without writable external storage, or with no map or no URI, nothing is queued, the
            // hold is released and false is returned.
            if (FileUtils.isExternalStorageWriteable()) {
                mAudioCache.setStatus(fromUri, CacheItem.Status.QUEUED);

                // mkdirs only ensures the folder exists; its result is not needed, since a failed
                // write is reported by the downloader.
                new File(mAudioCache.getCacheFolder()).mkdirs();
                // A fresh name is stored on the item first, and the full path is then read back
                // through getCacheFilePath, so the downloader writes to exactly the path the map
                // will later report.
                String filePath = mAudioCache.getUniqueCacheFilename(fromUri);
                mAudioCache.setCacheFile(fromUri, filePath);

                Intent intent = new Intent(this, FileDownloader.class);

                filePath = mAudioCache.getCacheFilePath(fromUri);

                intent.putExtra(FROM_URI, fromUri);
                intent.putExtra(TO_PATH, filePath);
                intent.putExtra(FileDownloader.ACCEPT_HEADER, "audio/*");
                intent.putExtra(AUTOPLAY, autoplay);
                // Carries the map file that was current when the download began; the receiver
                // compares it with the current file to decide whether the result updates this map
                // or goes to AudioCacheUpdater.
                intent.putExtra(AUDIO_CACHE_FILENAME, mAudioCacheFile);
                intent.putExtra(FileDownloader.TIMESTAMP, System.currentTimeMillis());
                if (pendingIntent != null) {
                    intent.putExtra(AUTOPLAY_INTENT, pendingIntent);
                }
                intent.putExtra(OVERWRITE, false); // Overwriting is handled at the beginning of this method. If we reach this point, we will not overwrite.
                // The downloader is told to reject text/html responses along with the accept
                // header for audio.
                ArrayList<String> unacceptable = new ArrayList<>();
                unacceptable.add("text/html");
                intent.putStringArrayListExtra(FileDownloader.UNACCEPTABLE_MIME_TYPES, unacceptable);
                startService(intent);

                // Marked after the downloader is started; the matching hold is released when a
                // DOWNLOADED, CANCELLED or ERROR broadcast or the updater's result finds this URI
                // in the set.
                setIsDownloading(fromUri);

                return true;
            }
        }
        // Reached when no download was started, so the hold taken above is given back at once.
        stopForegroundRefCounted(true);
        return false;
    }

    public void cancelDownload(String fromUri) {
        if (mAudioCache != null && fromUri != null && fromUri.length() > 0) {
            CacheItem.Status status = mAudioCache.getStatus(fromUri);
            // Only queued or running downloads are cancelled. The status is not changed here; the
            // downloader's CANCELLED broadcast sets it and releases the foreground hold.
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent(FileDownloader.ACTION_CANCEL, null, getApplicationContext(), FileDownloader.class);
                intent.putExtra(FROM_URI, fromUri);
                intent.putExtra(FileDownloader.TIMESTAMP, System.currentTimeMillis());
                intent.putExtra(AUDIO_CACHE_FILENAME, mAudioCacheFile);
                startService(intent);
            }
        }
    }

    private void setIsDownloading(String fromUri) {
        if (downloading == null)
            downloading = new ArraySet<>();

        downloading.add(fromUri);
    }

    /**
     * An empty set is dropped to null; setIsDownloading recreates it, and isDownloading treats
     * null as no downloads.
     */
    private void removeIsDownloading(String fromUri) {
        if (downloading != null) {
            downloading.remove(fromUri);

            if (downloading.isEmpty())
                downloading = null;
        }
    }
// endregion

    // region Receivers

    public class FileDownloaderReceiver extends BroadcastReceiver {

        /**
         * The action checks are separate ifs that each compare one action, so exactly one branch
         * runs per broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            String cacheFilename = intent.getStringExtra(AUDIO_CACHE_FILENAME);
            // A download counts as current when it was started under the same map file; both null
            // and a different name make it not current.
            boolean cacheFilenameIsCurrent = cacheFilename != null && cacheFilename.equals(mAudioCacheFile);
            if (FileDownloader.BROADCAST_DOWNLOADING.equals(action)) {
                String fromUri = intent.getStringExtra(FROM_URI);

                if (fromUri != null && fromUri.length() > 0) {
                    // A download from another map file is still applied to the current map when
                    // that map already has the URI.
                    if (cacheFilenameIsCurrent || mAudioCache.containsKey(fromUri)) {
                        String toPath = intent.getStringExtra(TO_PATH);
                        mAudioCache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);

                        // The set ignores duplicates, so a URI added by downloadAndAddToCache
                        // stays a single entry.
                        setIsDownloading(fromUri);

                        broadcastDownloading(fromUri, toPath);
                    }
                }
            }

            if (FileDownloader.BROADCAST_DOWNLOADED.equals(action)) {
                String fromUri = intent.getStringExtra(FROM_URI);

                if (fromUri != null && fromUri.length() > 0) {

                    if (cacheFilenameIsCurrent || mAudioCache.containsKey(fromUri)) {

                        String toPath = intent.getStringExtra(TO_PATH);
                        // Marked as cached before the status becomes DOWNLOADED, so a status
                        // listener already sees the item as cached.
                        mAudioCache.setIsCached(fromUri, true);
                        mAudioCache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);

                        boolean autoplay = intent.getBooleanExtra(AUTOPLAY, false);
                        if (autoplay) {
                            PendingIntent pendingIntent = intent.getParcelableExtra(AUTOPLAY_INTENT);
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                } catch (PendingIntent.CanceledException ignore) {
                                }
                            }
                        }

                        // Read before removeIsDownloading, which would otherwise make
                        // isDownloading false and leave the foreground hold unreleased.
                        boolean wasDownloading = cacheFilenameIsCurrent || isDownloading(fromUri);

                        removeIsDownloading(fromUri);

                        broadcastDownloaded(fromUri, toPath);

                        if (wasDownloading)
                            stopForegroundRefCounted(true);
                    }

                    // Runs whether or not the branch above ran; the result goes to the updater for
                    // the map file named in the intent, and updateDownloadStatusInBackground drops
                    // it when that name is null or empty.
                    if (!cacheFilenameIsCurrent) {
                        String toPath = intent.getStringExtra(TO_PATH);
                        updateDownloadStatusInBackground(cacheFilename, fromUri, toPath, intent);
                    }
                }
            }

            if (FileDownloader.BROADCAST_PROGRESS.equals(action)) {
                String fromUri = intent.getStringExtra(FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    if (cacheFilenameIsCurrent || mAudioCache.containsKey(fromUri)) {
                        // Both counts are cast to int for setProgress, so sizes above
                        // Integer.MAX_VALUE bytes wrap.
                        long progress = intent.getLongExtra(FileDownloader.PROGRESS_BYTES, 0); // (0 bytes)
                        long total = intent.getLongExtra(FileDownloader.TOTAL_BYTES, 0); // (0 bytes)

                        String filenameStr = "";
                        String toPath = intent.getStringExtra(TO_PATH);
                        if (toPath != null) {
                            filenameStr = getFilenameFromPath(toPath);
                        }
                        // Shows the target file's name, so "/x/cache/abc.mp3" appears as
                        // "abc.mp3"; an absent TO_PATH leaves the text empty.
                        Notification notification = getDownloadNotificationBuilder()
                                .setContentText(filenameStr)
                                .setProgress((int) total, (int) progress, false)
                                .build();

                        // Posting under the foreground notification's id updates that notification
                        // in place, and setOnlyAlertOnce keeps each update silent.
                        mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, notification);
                    }
                }
            }

            if (FileDownloader.BROADCAST_CANCELLED.equals(action)) {
                String fromUri = intent.getStringExtra(FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    if (cacheFilenameIsCurrent || mAudioCache.containsKey(fromUri)) {
                        mAudioCache.setStatus(fromUri, CacheItem.Status.CANCELLED);

                        // The hold is released only for downloads this instance still tracks or
                        // that were started under the current file, which keeps each download to
                        // one release.
                        if (cacheFilenameIsCurrent || isDownloading(fromUri)) {
                            removeIsDownloading(fromUri);

                            stopForegroundRefCounted(true);
                        }
                    }
                }
            }

            if (FileDownloader.BROADCAST_ERROR.equals(action)) {
                String fromUri = intent.getStringExtra(FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    if (cacheFilenameIsCurrent || mAudioCache.containsKey(fromUri)) {
                        mAudioCache.setStatus(fromUri, CacheItem.Status.ERROR);
                        String error = intent.getStringExtra(ERROR_MESSAGE);
                        if (error != null && error.length() > 0) {
                            // The downloader's message goes on under ERROR_MESSAGE, where
                            // receivers read it.
                            broadcastError(fromUri, error);
                        } else {
                            broadcastError();
                        }

                        // Same release rule as for a cancelled download.
                        if (cacheFilenameIsCurrent || isDownloading(fromUri)) {
                            removeIsDownloading(fromUri);

                            stopForegroundRefCounted(true);
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @SuppressWarnings("FieldCanBeLocal")
        private static final String TAG = "AudioCacheService.AudioCacheSaverReceiver";

        /**
         * Each branch acts only when the broadcast names the save in flight; results for any other
         * name are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (AudioCacheSaver.BROADCAST_SAVED.equals(action)) {
                String filename = intent.getStringExtra(FILENAME);

                if (filename != null) {
                    if (filename.equals(mAudioCacheSaverFilename)) {
                        // Only SAVED advances the save point; CANCELLED and ERROR leave hasChanged
                        // true, so the next saveAudioCacheIfChanged tries again.
                        onSaved();
                        broadcastSaved(filename);
                        mAudioCacheSaverFilename = "";

                        // Every outcome, including failure, starts the pending next load and
                        // clears it, so a failed save does not block switching files.
                        if (mNextAudioCacheFile != null && mNextAudioCacheFile.length() > 0) {
                            loadAudioCache(mNextAudioCacheFile);
                            mNextAudioCacheFile = "";
                        }
                    }
                }
            }

            if (AudioCacheSaver.BROADCAST_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra(FILENAME);

                if (filename != null) {
                    if (filename.equals(mAudioCacheSaverFilename)) {
                        // The cancellation is rebroadcast under this service's own action with the
                        // same file name.
                        broadcastCancelled(filename);
                        mAudioCacheSaverFilename = "";

                        if (mNextAudioCacheFile != null && mNextAudioCacheFile.length() > 0) {
                            loadAudioCache(mNextAudioCacheFile);
                            mNextAudioCacheFile = "";
                        }
                    }
                }
            }

            if (AudioCacheSaver.BROADCAST_ERROR.equals(action)) {
                String filename = intent.getStringExtra(FILENAME);

                if (filename != null) {
                    if (filename.equals(mAudioCacheSaverFilename)) {
                        // The saver's error goes out with FILE set to "", without the file name.
                        broadcastError();
                        mAudioCacheSaverFilename = "";

                        if (mNextAudioCacheFile != null && mNextAudioCacheFile.length() > 0) {
                            loadAudioCache(mNextAudioCacheFile);
                            mNextAudioCacheFile = "";
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        private final static String TAG = "AudioCacheService.AudioCacheLoaderReceiver";

        /**
         * A merge load is recognised by its MERGE_AND_DELETE extra; a plain LOADED result is used
         * only when it is for the current file, so results for files switched away from are
         * dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (AudioCacheLoader.BROADCAST_LOADED.equals(action)) {
                String filename = intent.getStringExtra(FILENAME);

                if (filename != null && filename.length() > 0) {
                    boolean mergeAndDelete = intent.getBooleanExtra(MERGE_AND_DELETE, false);
                    if (mergeAndDelete) {
                        // Merge results do not depend on the in-flight load name, because
                        // mergeAndDeleteAudioCacheMapFile never sets it.
                        if (mergeAndDeleteLoadedMap(filename)) {
                            onChanged();
                            broadcastLoaded(filename);
                        }
                    } else if (filename.equals(mAudioCacheFile)) {
                        // Folds entries set since the switch into the map registered under this
                        // name and makes it current.
                        mergeToMap(filename);
                        if (filename.equals(mNextAudioCacheFile))
                            mNextAudioCacheFile = "";

                        // The merged map differs from both files on disk, so a change is stamped
                        // and the next save writes it.
                        onChanged();
                        broadcastLoaded(filename);
                        // Clearing lets a later load of the same name start again; only this
                        // branch clears it after LOADED.
                        mAudioCacheLoaderFilename = "";
                    }
                }
            } else if (AudioCacheLoader.BROADCAST_CANCELLED.equals(action)) {
                String filename = intent.getStringExtra(FILENAME);

                if (filename != null && filename.equals(mAudioCacheLoaderFilename)) {
                    broadcastCancelled(filename);
                    mAudioCacheLoaderFilename = "";
                }
            } else if (AudioCacheLoader.BROADCAST_FILE_NOT_FOUND.equals(action)) {
                String filename = intent.getStringExtra(FILENAME);

                // A missing file met during a merge is flagged so it is not requested again; a
                // missing file in an ordinary load for the in-flight name is reported as an error,
                // and the map already set up for that name is kept.
                boolean mergeAndDelete = intent.getBooleanExtra(MERGE_AND_DELETE, false);
                if (mergeAndDelete) {
                    rememberFileNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(mAudioCacheLoaderFilename)) {
                    broadcastError();
                    mAudioCacheLoaderFilename = "";
                }
            } else if (AudioCacheLoader.BROADCAST_ERROR.equals(action)) {
                String filename = intent.getStringExtra(FILENAME);

                boolean mergeAndDelete = intent.getBooleanExtra(MERGE_AND_DELETE, false);
                // Errors during a merge are not reported and not flagged, so the same merge may be
                // requested again.
                if (!mergeAndDelete) {
                    if (filename != null && filename.equals(mAudioCacheLoaderFilename)) {
                        broadcastError();
                        mAudioCacheLoaderFilename = "";
                    }
                }
            }
        }
    }

    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        private final static String TAG = "AudioCacheService.AudioCacheUpdaterReceiver";

        /**
         * Results are keyed by the KEY extra, the URI whose download was recorded in another map
         * file.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (AudioCacheUpdater.BROADCAST_SAVED.equals(action)) {
                String fromUri = intent.getStringExtra(KEY);

                if (fromUri != null && fromUri.length() > 0) {
                    String cacheFile = intent.getStringExtra(AudioCacheUpdater.PATH);

                    // Autoplay is read from the updater's broadcast, so for a download belonging
                    // to another map it fires once that map has been updated.
                    boolean autoplay = intent.getBooleanExtra(AUTOPLAY, false);
                    if (autoplay) {
                        PendingIntent pendingIntent = intent.getParcelableExtra(AUTOPLAY_INTENT);
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException ignore) {
                            }
                        }
                    }

                    // The foreground hold is released only if the downloader receiver has not
                    // already done so; DOWNLOADED is broadcast either way.
                    if (isDownloading(fromUri)) {
                        removeIsDownloading(fromUri);

                        broadcastDownloaded(fromUri, cacheFile);

                        stopForegroundRefCounted(true);
                    } else {
                        broadcastDownloaded(fromUri, cacheFile);
                    }
                }
            } else if (AudioCacheUpdater.BROADCAST_CANCELLED.equals(action)) {
                String fromUri = intent.getStringExtra(KEY);

                if (fromUri != null && fromUri.length() > 0) {
                    // A cancelled or failed update releases the hold only for a URI still in the
                    // in-flight set and sends no broadcast of its own.
                    if (isDownloading(fromUri)) {
                        removeIsDownloading(fromUri);

                        stopForegroundRefCounted(true);
                    }
                }
            } else if (AudioCacheUpdater.BROADCAST_ERROR.equals(action)) {
                String fromUri = intent.getStringExtra(KEY);

                if (fromUri != null && fromUri.length() > 0) {
                    if (isDownloading(fromUri)) {
                        removeIsDownloading(fromUri);

                        stopForegroundRefCounted(true);
                    }
                }
            }
        }
    }

    /**
     * Hands a finished download to AudioCacheUpdater so it is recorded in the map file that was
     * current when it began; a null or empty file name, URI or path sends nothing.
     */
    private void updateDownloadStatusInBackground(String filename, final String fromUri, final String cacheFile, Intent intent) {
        if (filename != null && !filename.isEmpty()) {
            if (fromUri != null && !fromUri.isEmpty()) {
                if (cacheFile != null && !cacheFile.isEmpty()) {
                    Intent serviceIntent = new Intent(AudioCacheUpdater.ACTION_SET_DOWNLOADED, null, getApplicationContext(), AudioCacheUpdater.class);
                    // The downloader's extras are copied first, so autoplay settings travel along;
                    // the three puts below then override any same-named extras.
                    if (intent != null)
                        serviceIntent.putExtras(intent.getExtras());

                    serviceIntent.putExtra(AUDIO_CACHE_FILENAME, filename);
                    serviceIntent.putExtra(KEY, fromUri);
                    serviceIntent.putExtra(AudioCacheUpdater.PATH, cacheFile);
                    // Started as a foreground service on Android O and later, like the saver.
                    ContextCompat.startForegroundService(this, serviceIntent);
                }
            }
        }
    }
    // endregion

}
