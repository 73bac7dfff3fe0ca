/*
 * Saves an AudioCacheMap to the file named by the FILENAME extra, looking the map up through
 * AudioCacheService and running as a foreground IntentService. onCreate sets up the notification
 * channel that onStartCommand's foreground notification needs. onHandleIntent runs each write in
 * turn on the worker thread, and onDestroy cancels a write that is still running. The running
 * write's Cancellable is shared between the worker thread and the main thread through a volatile
 * field. Every non-null intent that is handled ends in exactly one local broadcast carrying the
 * filename.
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

import java.io.IOException;

/**
 * Writes the map AudioCacheService registered under FILENAME to that file on a worker thread, in
 * the foreground, and broadcasts SAVED, CANCELLED or ERROR with the FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    private static final String TAG = "AudioCacheSaver";

    public static final String BROADCAST_SAVED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_CANCELLED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheSaver.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheSaver.broadcast.ERROR";

    public static final String FILENAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FILENAME";

    private static final String CHANNEL_ID = "audio_cache";
    private static final int NOTIFICATION_ID = R.id.audio_cache_save_notification;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set only while writeToFile runs on the worker thread and read from onDestroy on the main
     * thread, hence volatile; null means there is no write to cancel.
     */
    private volatile Cancellable mCanceller;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // On O and later the channel must exist before onStartCommand posts the foreground
        // notification under CHANNEL_ID, and onCreate runs before the first onStartCommand. The
        // channel has low importance, is hidden on the lock screen, and has no badge, lights or
        // vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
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

    /**
     * Started with startForegroundService, so the foreground is entered at once, before the write
     * is queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(getString(R.string.audio_notification_saving))
                    .setContentText("")
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_save_white_24dp)
                    .setShowWhen(false)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Read into a local once, so the worker thread clearing the field between the null check
        // and the call cannot cause a NullPointerException.
        Cancellable canceller = mCanceller;
        if (canceller != null)
            canceller.cancel();
        // Passing true also removes the saving notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        // filename may be null if the extra is missing; it is passed on unchanged to the lookup
        // and to the broadcast.
        String filename = intent.getStringExtra(FILENAME);
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        // No map is registered under this name, so nothing is written and ERROR is sent.
        if (map == null) {
            broadcast(BROADCAST_ERROR, filename);
            return;
        }
        Cancellable canceller = new SimpleCanceller();
        mCanceller = canceller;
        try {
            map.writeToFile(this, filename, canceller);
            // When writeToFile returns without throwing, the canceller's flag decides between
            // CANCELLED and SAVED.
            broadcast(canceller.isCancelled() ? BROADCAST_CANCELLED : BROADCAST_SAVED, filename);
        } catch (IOException e) {
            e.printStackTrace();
            broadcast(BROADCAST_ERROR, filename);
        } finally {
            // Cleared on every path, so a later onDestroy never cancels a write that has already
            // finished.
            mCanceller = null;
        }
    }

    private void broadcast(String action, String filename) {
        Intent intent = new Intent(action);
        // An IntentFilter matches only if it lists every category of the intent, so receivers'
        // filters must include CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }
}
