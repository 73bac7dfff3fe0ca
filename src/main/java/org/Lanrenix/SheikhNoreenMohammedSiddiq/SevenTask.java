/*
 * Runs one background HTTP fetch of a stream server's status page and gives the parsed result to a
 * listener. execute records the stream URL and starts doInBackground on the thread pool. That
 * method derives the page URL, reads a capped body and parses it with SevenData.parse; failures
 * are stored in mError instead of being thrown. On the UI thread, onPostExecute uses mError to
 * decide whether onError comes before onCompleted, and cancelling clears the listener so nothing
 * is reported after it.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches the 7.html page of the Shoutcast server of a stream (scheme://host:port/7.html) and
 * parses it into a {@link SevenData}. Results reach the {@link Listener} on the UI thread: on
 * failure {@link Listener#onError} comes first, then {@link Listener#onCompleted} with
 * {@link SevenData#emptyItem()}. A cancelled task reports nothing.
 */
public class SevenTask extends AsyncTask<String, Void, SevenData> implements CancellableTask {
    private static final String TAG = "SevenTask";

    /** The URL can never give a 7.html page: a bad URL or an HTTP error status. */
    static final int ERROR_BAD_URL = -1;
    /** The page could not be read this time (connection, time-out). */
    static final int ERROR_IO = -2;
    /** The server answered with something that is not a 7.html page. */
    static final int ERROR_NOT_7HTML = -3;

    // A Shoutcast v1 server sends its audio stream, not the page, to clients that are not browsers.
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:109.0) Gecko/20100101 Firefox/115.0";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 10000;
    /**
     * The cap is checked before each read, so the kept body can exceed it by less than one
     * 2048-byte buffer.
     */
    private static final int MAX_PAGE_BYTES = 16384;

    /**
     * Receives the outcome of a SevenTask, on the UI thread.
     */
    public interface Listener {
        /** @param result the data read, or {@link SevenData#emptyItem()} after an error */
        void onCompleted(SevenData result);

        /**
         * @param spec  the stream URL given to execute
         * @param error -1 or -3 if the URL will never give a 7.html page, -2 for a passing failure
         */
        void onError(String spec, int error);
    }

    /**
     * Not final because onCancelled sets it to null, which leaves a late onPostExecute with no one
     * to call.
     */
    private Listener mListener;
    /**
     * Written on the worker thread and read on the UI thread, hence volatile.
     */
    private volatile String mSpec;
    /**
     * Stays 0 on success and otherwise holds one of the ERROR_ codes, set by doInBackground.
     */
    private volatile int mError;

    public SevenTask(Listener listener) {
        mListener = listener;
    }

    /**
     * Starts the task for a stream URL on the thread pool, so that it does not wait behind other
     * tasks; {@link #getSpec()} is valid as soon as this returns.
     */
    public SevenTask execute(String spec) {
        // Set before the task starts, so getSpec is valid at once. doInBackground fills it only
        // when it is still null, that is, when the task was started some other way.
        mSpec = spec;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, spec);
        return this;
    }

    /** The stream URL this task was started with. */
    public String getSpec() {
        return mSpec;
    }

    /**
     * Returns the address of the 7.html page of the server of a stream URL: any path of the stream
     * (such as "/;stream.mp3") is dropped.
     */
    static URL getSevenHtmlUrl(String spec) throws MalformedURLException {
        // Surrounding spaces are trimmed. A string with no protocol or an unknown one makes the
        // URL constructor throw MalformedURLException, which the caller reports as ERROR_BAD_URL.
        URL stream = new URL(spec.trim());
        if (stream.getHost() == null || stream.getHost().length() == 0) {
            throw new MalformedURLException("no host: " + spec);
        }
        return new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
    }

    @Override
    protected SevenData doInBackground(String... specs) {
        String spec = (specs.length > 0 ? specs[0] : null);
        if (mSpec == null) {
            mSpec = spec;
        }
        HttpURLConnection connection = null;
        try {
            if (spec == null) {
                throw new MalformedURLException("no URL");
            }
            // For a protocol whose connection is not an HttpURLConnection, such as ftp, this cast
            // throws ClassCastException, caught below as a bad URL.
            connection = (HttpURLConnection) getSevenHtmlUrl(spec).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setUseCaches(false);
            // Any status other than 200 is reported as the permanent ERROR_BAD_URL, not as a
            // passing failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                mError = ERROR_BAD_URL;
                return SevenData.emptyItem();
            }
            String page = readPage(connection.getInputStream());
            SevenData data = SevenData.parse(page);
            // A null from parse means the body was not seven comma-separated fields starting with
            // six integers.
            if (data == null) {
                mError = ERROR_NOT_7HTML;
                return SevenData.emptyItem();
            }
            return data;
        } catch (MalformedURLException | ClassCastException e) {
            // ClassCastException: not an http(s) URL
            mError = ERROR_BAD_URL;
        } catch (IOException e) {
            // A refused connection, a time-out of 10 s on connect or read, and a broken read are
            // all passing failures.
            mError = ERROR_IO;
        } finally {
            if (connection != null) {
                // This runs on every path, including the early returns, so the connection is
                // always released.
                connection.disconnect();
            }
        }
        return SevenData.emptyItem();
    }

    // Reads the page, up to MAX_PAGE_BYTES (a real 7.html page is far shorter).
    private String readPage(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int n;
            // Reading stops at the size cap, at end of stream, or when the task is cancelled,
            // which is checked between chunks.
            while (out.size() < MAX_PAGE_BYTES && !isCancelled() && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closing in finally also covers an exception thrown by read.
            in.close();
        }
    }

    @Override
    protected void onCancelled() {
        mListener = null;
    }

    @Override
    protected void onPostExecute(SevenData result) {
        Listener listener = mListener;
        // Once a task is cancelled, AsyncTask calls onCancelled instead of this method; the null
        // check also covers a listener that was cleared.
        if (isCancelled() || listener == null) {
            return;
        }
        // The error goes first, so the listener knows the cause before the empty item arrives
        // through onCompleted.
        if (mError != 0) {
            listener.onError(mSpec, mError);
        }
        listener.onCompleted(result);
    }
}
