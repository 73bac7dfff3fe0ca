/*
 * As an IntentService, it handles intents one at a time on its worker thread. Each run creates a
 * fresh AudioCacheMap and fills it from the file, publishing its canceller in mCanceller. On
 * success it hands the map to AudioCacheService and then broadcasts. onDestroy runs on the main
 * thread and cancels a read still in progress through that field. Results go out over
 * LocalBroadcastManager, so only receivers in this app's process get them.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map file named by FILENAME on a worker thread, registers the map with
 * AudioCacheService.setCacheMap and then broadcasts LOADED; a missing file gives FILE_NOT_FOUND,
 * a damaged one ERROR. Each broadcast carries FILENAME and echoes MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
    private static final String TAG = "AudioCacheLoader";

    public static final String BROADCAST_LOADED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_FILE_NOT_FOUND = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    public static final String BROADCAST_CANCELLED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheLoader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCacheLoader.broadcast.ERROR";

    public static final String FILENAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FILENAME";
    public static final String MERGE_AND_DELETE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.MERGE_AND_DELETE";

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Volatile because the worker thread sets it and onDestroy reads it on the main thread; null
     * while no read is running.
     */
    private volatile Cancellable mCanceller;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Copied to a local first, so a read that finishes between the null check and cancel()
        // cannot cause a NullPointerException.
        Cancellable canceller = mCanceller;
        if (canceller != null)
            canceller.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent when the system restarts the service.
        if (intent == null)
            return;
        String filename = intent.getStringExtra(FILENAME);
        boolean mergeAndDelete = intent.getBooleanExtra(MERGE_AND_DELETE, false);
        if (filename == null || filename.length() == 0) {
            // A missing name still gets an answer, so a receiver waiting for this file is not left
            // without a reply.
            broadcast(BROADCAST_ERROR, filename, mergeAndDelete);
            return;
        }
        // Listeners are attached by the service when it takes the map over.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getMaxSize(), null);
        Cancellable canceller = new SimpleCanceller();
        mCanceller = canceller;
        try {
            map.readFromFile(this, filename, canceller);
            // A cancelled read is never handed to the service, as its map may be only partly
            // filled.
            if (canceller.isCancelled()) {
                broadcast(BROADCAST_CANCELLED, filename, mergeAndDelete);
            } else {
                AudioCacheService.setCacheMap(filename, map);
                broadcast(BROADCAST_LOADED, filename, mergeAndDelete);
            }
        } catch (FileNotFoundException e) {
            broadcast(BROADCAST_FILE_NOT_FOUND, filename, mergeAndDelete);
        } catch (IOException e) {
            e.printStackTrace();
            broadcast(BROADCAST_ERROR, filename, mergeAndDelete);
        } finally {
            // Cleared in every case, so an onDestroy after this run finds nothing to cancel.
            mCanceller = null;
        }
    }

    private void broadcast(String action, String filename, boolean mergeAndDelete) {
        Intent intent = new Intent(action);
        // CATEGORY_DEFAULT is added so that receivers whose intent filters list that category
        // still match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        intent.putExtra(MERGE_AND_DELETE, mergeAndDelete);
        localBroadcastManager.sendBroadcast(intent);
    }
}
