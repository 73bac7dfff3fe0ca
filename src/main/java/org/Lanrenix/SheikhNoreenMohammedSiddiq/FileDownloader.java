/*
 * Runs each start request on IntentService's single worker thread. onHandleIntent checks for a
 * pending cancel, records the request as current under mLock and calls download. download streams
 * the body to the file and broadcasts its progress and outcome. Cancels are handled in
 * onStartCommand on the main thread, before queuing: they either raise the current download's
 * canceller or are stored in mCancelled until that URI's turn comes. mLock guards the
 * current-download fields and mCancelled, which both threads touch.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time on a worker thread, and reports through
 * local broadcasts (DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED, ERROR) that carry the request's
 * own extras. A CANCEL request stops the running download of its URI, or drops a queued one when
 * its turn comes; a cancel older than the request (by TIMESTAMP) is ignored. A failed or cancelled
 * download leaves no file behind.
 */
public class FileDownloader extends IntentService {
    private static final String TAG = "FileDownloader";

    /**
     * Sent with FROM_URI, and optionally TIMESTAMP, to cancel a download of that URI.
     */
    public static final String ACTION_CANCEL = "org.Lanrenix.SheikhNoreenMohammedSiddiq.FileDownloader.action.CANCEL";

    public static final String BROADCAST_DOWNLOADING = "org.Lanrenix.SheikhNoreenMohammedSiddiq.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_PROGRESS = "org.Lanrenix.SheikhNoreenMohammedSiddiq.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_DOWNLOADED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_CANCELLED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR = "org.Lanrenix.SheikhNoreenMohammedSiddiq.FileDownloader.broadcast.ERROR";

    public static final String FROM_URI = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FROM_URI";
    public static final String TO_PATH = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TO_PATH";
    public static final String ACCEPT_HEADER = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.ACCEPT_HEADER";
    public static final String TIMESTAMP = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TIMESTAMP";
    public static final String OVERWRITE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.OVERWRITE";
    public static final String UNACCEPTABLE_MIME_TYPES = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String PROGRESS_BYTES = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PROGRESS_BYTES";
    public static final String TOTAL_BYTES = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TOTAL_BYTES";
    public static final String ERROR_MESSAGE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.ERROR_MESSAGE";

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final int BUFFER_SIZE = 16 * 1024;
    /**
     * A download sends progress at most every 500 ms, apart from the final progress broadcast.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private LocalBroadcastManager localBroadcastManager;

    // The running download, read on the main thread by a cancel.
    private final Object mLock = new Object();
    /**
     * Set only while download runs and cleared afterwards, so a later cancel is stored in
     * mCancelled instead.
     */
    private String mCurrentUri;
    private long mCurrentTimestamp;
    private Cancellable mCanceller;
    // Cancels for downloads not running when they came, by URI, with their timestamps.
    private final Map<String, Long> mCancelled = new HashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        synchronized (mLock) {
            // Stops a running download loop if the service is destroyed while it runs.
            if (mCanceller != null)
                mCanceller.cancel();
        }
        super.onDestroy();
    }

    /**
     * A cancel is taken on the main thread, as the worker is busy with the download it stops. It is
     * still queued, so the service stops once the queue is empty.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(FROM_URI);
            // A cancel without TIMESTAMP defaults to Long.MAX_VALUE and so applies to any request
            // of that URI.
            long timestamp = intent.getLongExtra(TIMESTAMP, Long.MAX_VALUE);
            if (fromUri != null) {
                synchronized (mLock) {
                    // A running request stamped 100 is stopped by a cancel stamped 100 or later. A
                    // cancel stamped 90 is stored instead. It then stops only a later request of
                    // that URI stamped 90 or earlier, and is dropped when the next request of that
                    // URI starts, whatever that request's stamp.
                    if (fromUri.equals(mCurrentUri) && timestamp >= mCurrentTimestamp && mCanceller != null) {
                        mCanceller.cancel();
                    } else {
                        mCancelled.put(fromUri, timestamp);
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents were already acted on in onStartCommand; here they only pass through the
        // queue.
        if (intent == null || ACTION_CANCEL.equals(intent.getAction()))
            return;

        String fromUri = intent.getStringExtra(FROM_URI);
        String toPath = intent.getStringExtra(TO_PATH);
        // A request without TIMESTAMP counts as 0, so any stored cancel of its URI stamped 0 or
        // later applies to it.
        long timestamp = intent.getLongExtra(TIMESTAMP, 0);
        if (fromUri == null || fromUri.length() == 0 || toPath == null || toPath.length() == 0) {
            broadcastError(intent, "Nothing to download");
            return;
        }

        Cancellable canceller = new SimpleCanceller();
        synchronized (mLock) {
            // The stored cancel is removed whether or not it applies, so it affects at most one
            // request.
            Long cancelledAt = mCancelled.remove(fromUri);
            if (cancelledAt != null && cancelledAt >= timestamp) {
                broadcast(BROADCAST_CANCELLED, intent);
                return;
            }
            // Published under the lock before download starts, so a cancel arriving now can find
            // and raise this canceller.
            mCurrentUri = fromUri;
            mCurrentTimestamp = timestamp;
            mCanceller = canceller;
        }
        try {
            download(intent, fromUri, toPath, canceller);
        } finally {
            synchronized (mLock) {
                mCurrentUri = null;
                mCanceller = null;
            }
        }
    }

    private void download(Intent request, String fromUri, String toPath, Cancellable canceller) {
        File target = new File(toPath);
        // This return comes before the try below, so the existing file is kept when OVERWRITE is
        // not set.
        if (target.exists() && !request.getBooleanExtra(OVERWRITE, false)) {
            broadcastError(request, "File exists: " + toPath);
            return;
        }

        HttpURLConnection connection = null;
        boolean complete = false;
        try {
            // A URL that is not http(s) fails this cast with ClassCastException, which the
            // RuntimeException catch turns into an ERROR broadcast.
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            String accept = request.getStringExtra(ACCEPT_HEADER);
            if (accept != null && accept.length() > 0)
                connection.setRequestProperty("Accept", accept);

            int code = connection.getResponseCode();
            // Returning here still runs the finally block, which deletes a file that was already
            // there when OVERWRITE is set.
            if (code < 200 || code >= 300) {
                broadcastError(request, "HTTP " + code + (connection.getResponseMessage() != null ? " " + connection.getResponseMessage() : ""));
                return;
            }
            String contentType = connection.getContentType();
            // Checked before the file is opened; "text/html; charset=utf-8" is rejected when the
            // list holds "text/html".
            if (isUnacceptable(contentType, request.getStringArrayListExtra(UNACCEPTABLE_MIME_TYPES))) {
                broadcastError(request, "Unacceptable content type: " + contentType);
                return;
            }

            // getContentLength gives -1 when the server sends no length, which turns off the
            // completeness check below.
            long total = connection.getContentLength();
            File folder = target.getParentFile();
            if (folder != null)
                folder.mkdirs();

            // Sent once the response is accepted and just before the file is created.
            broadcast(BROADCAST_DOWNLOADING, request);

            long progress = 0;
            // Starting at 0 makes the first chunk always send a progress broadcast.
            long lastProgressTime = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked after each read, so a cancel takes effect within one read, and the
                    // bytes of that read are not written.
                    if (canceller.isCancelled())
                        break;
                    out.write(buffer, 0, count);
                    progress += count;
                    long now = System.currentTimeMillis();
                    if (now - lastProgressTime >= PROGRESS_INTERVAL_MS) {
                        lastProgressTime = now;
                        broadcastProgress(request, progress, total);
                    }
                }
            } finally {
                // Closing the buffered stream flushes its last bytes to the file.
                out.close();
                in.close();
            }

            if (canceller.isCancelled()) {
                broadcast(BROADCAST_CANCELLED, request);
            } else if (total >= 0 && progress < total) {
                broadcastError(request, "Download incomplete: " + progress + " of " + total + " bytes");
            } else {
                complete = true;
                // The final progress reports the full size; when the length was unknown, the bytes
                // read serve as the total.
                broadcastProgress(request, progress, total >= 0 ? total : progress);
                broadcast(BROADCAST_DOWNLOADED, request);
            }
        } catch (IOException | RuntimeException e) {
            // An exception that follows a cancel is reported as CANCELLED, not as an error.
            if (canceller.isCancelled()) {
                broadcast(BROADCAST_CANCELLED, request);
            } else {
                String message = e.getMessage();
                // Falls back to the exception's class name, such as "NullPointerException", when
                // the exception has no message.
                broadcastError(request, message != null && message.length() > 0 ? message : e.getClass().getSimpleName());
            }
        } finally {
            if (connection != null)
                connection.disconnect();
            // Only a completed download keeps its file; a cancel, an error or an incomplete body
            // all delete it.
            if (!complete && target.exists())
                target.delete();
        }
    }

    /**
     * Compares the MIME type without its parameters, ignoring case.
     */
    static boolean isUnacceptable(String contentType, List<String> unacceptable) {
        if (contentType == null || unacceptable == null)
            return false;
        // "Text/HTML; charset=utf-8" becomes "text/html" and is compared with each trimmed,
        // lower-cased entry; null entries are skipped.
        String mimeType = contentType.split(";", 2)[0].trim().toLowerCase(Locale.US);
        for (String type : unacceptable) {
            if (type != null && mimeType.equals(type.trim().toLowerCase(Locale.US)))
                return true;
        }
        return false;
    }

    private void broadcastProgress(Intent request, long progress, long total) {
        Intent intent = newBroadcast(BROADCAST_PROGRESS, request);
        intent.putExtra(PROGRESS_BYTES, progress);
        intent.putExtra(TOTAL_BYTES, total);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(Intent request, String message) {
        Intent intent = newBroadcast(BROADCAST_ERROR, request);
        intent.putExtra(ERROR_MESSAGE, message);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcast(String action, Intent request) {
        localBroadcastManager.sendBroadcast(newBroadcast(action, request));
    }

    /**
     * The broadcast carries all of the request's extras, so receivers can match it to the request
     * and pass on AUTOPLAY and AUTOPLAY_INTENT.
     */
    private Intent newBroadcast(String action, Intent request) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // getExtras returns null for an intent without extras, and the copy is then skipped.
        if (request.getExtras() != null)
            intent.putExtras(request.getExtras());
        return intent;
    }
}
