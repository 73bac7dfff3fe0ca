/*
 * Tells network URLs from local ones, checks whether text is an absolute URL, and turns relative
 * playlist entries into absolute ones: resolveUrl checks the entry with isValidUrl and falls back
 * on getAbsolutePath. testExists checks a file or asks an http(s) server through getResponseCode,
 * which never throws and gives -1 on failure. isNetworkConstrained reads the active network from
 * ConnectivityManager. All methods are static, and the only shared state is constants.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * URL tests and network state.
 */
public final class NetUtils {
    private static final String TAG = "NetUtils";

    /**
     * Connect and read timeouts for the existence check, in milliseconds. A dead server makes
     * testExists block for at most about these times per request.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;

    /**
     * Schemes whose resources are fetched over the network.
     */
    private static final String[] REMOTE_SCHEMES = {"http:", "https:", "mms:", "mmsh:", "rtsp:"};

    private NetUtils() {
    }

    /**
     * True for a URL on the network (http, https, mms, rtsp); false for asset names, local paths
     * and file: or content: URIs.
     */
    public static boolean isRemoteUrl(String url) {
        if (url == null) {
            return false;
        }
        String value = url.trim().toLowerCase(Locale.US);
        for (String scheme : REMOTE_SCHEMES) {
            if (value.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text is an absolute, well-formed URL. A relative reference such as
     * "episode.mp3" or "/media/a.mp3" gives false, and can be resolved with getAbsolutePath.
     */
    public static boolean isValidUrl(String url) {
        // An empty string fails here before new URL is asked to parse it.
        if (url == null || url.length() == 0) {
            return false;
        }
        try {
            // Throws MalformedURLException for text with no scheme, such as "episode.mp3", and for
            // schemes the URL class has no handler for.
            URL parsed = new URL(url);
            String protocol = parsed.getProtocol();
            if ("http".equals(protocol) || "https".equals(protocol)) {
                return parsed.getHost() != null && parsed.getHost().length() > 0;
            }
            // Other schemes the URL class accepts, such as file:, need no host.
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Resolves url against baseUrl, the address of the document it came from (an http(s) or
     * file: URL). An absolute url comes back as it is.
     *
     * @return the absolute URL, or "" when it cannot be resolved; never null.
     */
    public static String getAbsolutePath(String url, String baseUrl) {
        if (url == null || url.length() == 0) {
            return "";
        }
        try {
            if (baseUrl == null || baseUrl.length() == 0) {
                // With no base, only text that is already absolute succeeds; a relative one throws
                // and gives "".
                return new URL(url).toString();
            }
            return new URL(new URL(baseUrl), url).toString();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * Makes a playlist entry absolute: a valid URL comes back as it is, a relative one is
     * resolved against baseUrl, and one that cannot be resolved is kept as given.
     */
    public static String resolveUrl(String url, String baseUrl) {
        // A null url comes back as null, so callers may still get null from this method even
        // though getAbsolutePath never returns it.
        if (url == null || isValidUrl(url)) {
            return url;
        }
        String absolute = getAbsolutePath(url, baseUrl);
        // An empty result means resolution failed; the original text is kept so the entry is not
        // lost.
        return absolute.length() > 0 ? absolute : url;
    }

    /**
     * Tests whether the resource at url exists: a file: URL names an existing file, or an http(s)
     * server answers with a success status (after redirects). This blocks on the network, so it
     * must not run on the main thread.
     */
    public static boolean testExists(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        // Paths FileUtils treats as external are checked on the file system, with no network
        // access.
        if (FileUtils.isExternal(url)) {
            return FileUtils.testExists(url);
        }
        // Any scheme other than http and https, such as rtsp: or mms:, cannot be checked and
        // counts as missing.
        String lower = url.toLowerCase(Locale.US);
        if (!lower.startsWith("http:") && !lower.startsWith("https:")) {
            return false;
        }
        int code = getResponseCode(url, "HEAD");
        if (code == HttpURLConnection.HTTP_BAD_METHOD || code == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
            // Some servers refuse HEAD; ask for the resource itself, without reading it.
            code = getResponseCode(url, "GET");
        }
        // Only 2xx counts. -1 from a failed request, redirects that were not followed, and 4xx or
        // 5xx responses all give false.
        return code >= 200 && code < 300;
    }

    /**
     * Sends one request with the given method and returns the status code, or -1 when the URL
     * cannot be opened, the connection is not HTTP, or an IOException occurs, including a timeout.
     */
    private static int getResponseCode(String url, String method) {
        HttpURLConnection connection = null;
        try {
            URLConnection opened = new URL(url).openConnection();
            if (!(opened instanceof HttpURLConnection)) {
                return -1;
            }
            connection = (HttpURLConnection) opened;
            connection.setRequestMethod(method);
            // Redirects are followed inside the connection, so the code checked is that of the
            // final response. HttpURLConnection does not follow a redirect that changes protocol,
            // such as http to https.
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // Sends the request and reads only the status line and headers.
            return connection.getResponseCode();
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) {
                // Runs on every path after the connection object exists, so no connection is left
                // open.
                connection.disconnect();
            }
        }
    }

    /**
     * True when data should be used sparingly: no connected network, or a metered, mobile or
     * roaming one.
     */
    public static boolean isNetworkConstrained(Context context) {
        // A missing service is treated as constrained, so callers save data when they cannot tell.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, also counts as constrained.
        if (info == null || !info.isConnected()) {
            return true;
        }
        // Any one of the three is enough: an unmetered Wi-Fi network gives false, and a mobile
        // network gives true even when it is not reported as metered.
        return manager.isActiveNetworkMetered()
                || info.isRoaming()
                || info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
