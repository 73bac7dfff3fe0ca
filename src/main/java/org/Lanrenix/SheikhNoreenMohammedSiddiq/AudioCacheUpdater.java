/*
 * Updates an on-disk audio cache map in the background. An intent carrying a cache file name, key
 * and path is queued to the worker thread. There the map is read from that file, or started empty
 * if the file does not exist, the key is marked as downloaded at that path, and the map is written
 * back. Each outcome is reported as a local broadcast of cancelled, saved or error that copies the
 * request's extras. onStartCommand runs on the main thread and can cancel the current read or
 * write through the shared volatile canceller, and on Android O and later it keeps the service in
 * the foreground with a notification.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AudioCacheUpdater extends IntentService {
	private static final String TAG = "AudioCacheUpdater";

    /**
     * Set in onCreate; result broadcasts go only to receivers inside this app's process.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Shared between threads: the worker thread installs a new canceller before each file read or
     * write, and the main thread cancels it in onStartCommand and onDestroy. It is volatile so the
     * main thread sees the latest instance.
     */
    private volatile Cancellable mCanceller = null;
    /**
     * Records that startForeground was called, so onHandleIntent and onDestroy call stopForeground
     * only in that case.
     */
    private boolean isForeground = false;
    private static String CHANNEL_ID = "audio_cache";
    private static int NOTIFICATION_ID = R.id.audio_cache_save_notification;


    /**
     * Sent when a read or write stopped because its canceller was cancelled.
     */
    public static final String BROADCAST_CANCELLED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheUpdater.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheUpdater.broadcast.ERROR";
    public static final String BROADCAST_SAVED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheUpdater.broadcast.SAVED";
    public static final String BROADCAST_MAP_NOT_FOUND = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheUpdater.broadcast.MAP_NOT_FOUND";

    /**
     * Requests read from the intent action. ACTION_CANCEL takes effect in onStartCommand, and its
     * queued copy does nothing in onHandleIntent.
     */
    public static final String ACTION_SET_DOWNLOADED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheUpdater.action.SET_DOWNLOADED";
    public static final String ACTION_CANCEL = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheUpdater.action.CANCEL";

    /**
     * Extras read by handleSetDownloaded: the path stored for the entry, the key to update and the
     * cache file name. Each must be non-empty or an error is broadcast.
     */
    public static final String PATH = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PATH";
    public static final String KEY = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.KEY";
    public static final String AUDIO_CACHE_FILENAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.AUDIO_CACHE_FILENAME";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * The result carries the source intent's extras, which include the request's file name, key
     * and path; a null source sends only the action and category.
     */
    private void broadcastCancelled(String audioCacheFilename, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (null != sourceIntent) {
            intent.putExtras(sourceIntent.getExtras());
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String audioCacheFilename, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (null != sourceIntent) {
            intent.putExtras(sourceIntent);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String audioCacheFilename, Intent sourceIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (null != sourceIntent) {
            intent.putExtras(sourceIntent.getExtras());
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    private void handleSet(Intent intent) {
    }

    private boolean isCancelled() {
        return (null != mCanceller && mCanceller.isCancelled());
    }

    /**
     * Writes only when both the map and a non-empty file name are given, and otherwise reports an
     * error. A cancelled write broadcasts cancelled, a completed one clears the shared canceller
     * and broadcasts saved, and an IOException broadcasts an error.
     */
    private void saveAudioCache(AudioCacheMap map, String audioCacheFilename, Intent sourceIntent) {
        if (null != map && null != audioCacheFilename && audioCacheFilename.length() > 0) {
            // A fresh canceller per write lets onStartCommand or onDestroy stop this write from
            // the main thread. The local copy stays readable after onDestroy drops the field.
            Cancellable canceller = new SimpleCanceller();
            mCanceller = canceller;
            try {
                map.writeToFile(this, audioCacheFilename, canceller);
                if (canceller.isCancelled()) {
                    broadcastCancelled(audioCacheFilename, sourceIntent);
                } else {
                    mCanceller = null;
                    broadcastSaved(audioCacheFilename, sourceIntent);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                broadcastError(audioCacheFilename != null ? audioCacheFilename : "<null>", sourceIntent);
            }
        } else {
            broadcastError(audioCacheFilename != null ? audioCacheFilename : "<null>", sourceIntent);
        }
    }

    /**
     * Checks the extras in the order file name, key, path, and the first null or empty one ends
     * with an error broadcast and no file access. For example, a file name and key with an empty
     * path broadcast an error without reading the map.
     */
    private void handleSetDownloaded(Intent intent) {
        final String audioCacheFilename = intent.getStringExtra(AUDIO_CACHE_FILENAME);
        if (null != audioCacheFilename && audioCacheFilename.length() > 0) {
            final String key = intent.getStringExtra(KEY);
            if (null != key && key.length() > 0) {
                final String path = intent.getStringExtra(PATH);
                if (null != path && path.length() > 0) {

                    AudioCacheMap map = new AudioCacheMap();
                    Cancellable canceller = new SimpleCanceller();
                    mCanceller = canceller;
                    try {
                        map.readFromFile(this, audioCacheFilename, canceller);
                        if (canceller.isCancelled()) {
                            broadcastCancelled(audioCacheFilename, intent);
                            mCanceller = null;
                            return;
                        }
                        // Cleared after the read so a later cancel is not applied to a finished
                        // read; saveAudioCache installs its own canceller for the write.
                        mCanceller = null;
                    } catch (FileNotFoundException e) {
                        // just carry on with a new map
                    } catch (IOException e) {
                        e.printStackTrace();
                        broadcastError(audioCacheFilename, intent);
                        mCanceller = null;
                        return;
                    }

                    // Updates the key's entry in the map that was read, or in the new map if the
                    // file was missing, before the whole map is written back.
                    map.setCacheFileFromPath(key, path);
                    map.setIsCached(key, true);
                    map.setStatus(key, CacheItem.Status.DOWNLOADED);
                    saveAudioCache(map, audioCacheFilename, intent);
                } else {
                    broadcastError(audioCacheFilename, intent);
                }
            } else {
                broadcastError(audioCacheFilename, intent);
            }
        } else {
            broadcastError(audioCacheFilename == null ? "<null>" : audioCacheFilename, intent);
        }
    }

    private void handleSetStatus(Intent intent) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before onStartCommand posts its notification on Android O and
        // later, and onCreate runs first for each service instance. Low importance, and no badge,
        // lights, vibration or lock-screen display, keep the notification quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any read or write still running on the worker thread when the service is
        // destroyed.
        if (null != mCanceller) {
            mCanceller.cancel();
            mCanceller = null;
        }
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time on the worker thread, and ACTION_CANCEL has already
        // acted in onStartCommand.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SET_DOWNLOADED.equals(action)) {
                handleSetDownloaded(intent);
            } else if (ACTION_CANCEL.equals(action)) {

            }
        }
        // Each handled intent ends foreground mode, removing the notification that onStartCommand
        // posted.
        if (isForeground) {
            // Stop the foreground service.
            stopForeground(true);
            isForeground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            // On Android O and later each start posts the saving notification and enters the
            // foreground before the intent is queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                Notification noti = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();

                // Starts the foreground service with the notification created.
                isForeground = true;
                startForeground(NOTIFICATION_ID, noti);
            }

            final String action = intent.getAction();
            // A cancel acts at once on the main thread instead of waiting behind queued work: it
            // flags the running read or write, drops the notification and asks the service to
            // stop.
            if (null != action && action.equals(ACTION_CANCEL)) {
                if (null != mCanceller) {
                    mCanceller.cancel();
                }
                // Stops foreground service and removes the notification.
                stopForeground(true);
                isForeground = false;

                // Stops the service.
                stopSelf();
            }
        }

        // Lets IntentService queue the intent, a cancel included, for onHandleIntent on the worker
        // thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
