/*
 * Helpers for fetching a playlist over HTTP. establishHttpURLConnection opens the connection and
 * checks its status. hasMimeType and getEncoding read the content type of that same connection.
 * downloadToByteArrayInputStream reads the body and disconnects the connection when done.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * HTTP downloads of playlists.
 */
public final class DownloadUtils {
    private static final String TAG = "DownloadUtils";

    /**
     * HttpURLConnection follows redirects only within one protocol; redirects between http and
     * https are followed here, up to this many in all.
     */
    private static final int MAX_REDIRECTS = 5;

    private DownloadUtils() {
    }

    /**
     * Opens a connection to url and reads the response status, following redirects, so that the
     * content type is known.
     *
     * @param accept the Accept header, or null or "" for none.
     * @param userAgent the User-Agent header; null leaves the system's default.
     * @return the connected connection, or null if url is not an http(s) URL.
     * @throws java.net.MalformedURLException if url is not a valid URL.
     * @throws IOException if the server cannot be reached or answers with an error status.
     */
    public static HttpURLConnection establishHttpURLConnection(String url, String accept, String userAgent,
                                                               int connectTimeoutMs, int readTimeoutMs) throws IOException {
        URL target = new URL(url);
        // Each pass opens a fresh connection to the current target; redirects counts the hops
        // followed so far.
        for (int redirects = 0; ; redirects++) {
            URLConnection opened = target.openConnection();
            if (!(opened instanceof HttpURLConnection)) {
                return null;
            }
            HttpURLConnection connection = (HttpURLConnection) opened;
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            if (accept != null && accept.length() > 0) {
                connection.setRequestProperty("Accept", accept);
            }
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            int code;
            try {
                // On failure the connection is disconnected before rethrowing, since the caller
                // gets no connection to close.
                code = connection.getResponseCode();
            } catch (IOException e) {
                connection.disconnect();
                throw e;
            }
            // Once five hops are used, a sixth 3xx is not followed; it falls to the status check
            // below, which throws "HTTP 3xx". A 3xx without a Location header ends the same way.
            if (code >= 300 && code < 400 && redirects < MAX_REDIRECTS) {
                String location = connection.getHeaderField("Location");
                if (location != null && location.length() > 0) {
                    connection.disconnect();
                    // Location is resolved against the current URL, so a relative "/feed.xml"
                    // keeps the current scheme and host.
                    target = new URL(target, location);
                    continue;
                }
            }
            // Any status outside 200 to 299 throws, and the connection has already been released.
            if (code < 200 || code >= 300) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + target);
            }
            return connection;
        }
    }

    /**
     * True when the response's content type, without parameters and ignoring case, is one of
     * mimeTypes.
     */
    public static boolean hasMimeType(HttpURLConnection connection, List<String> mimeTypes) {
        if (connection == null || mimeTypes == null) {
            return false;
        }
        // "Text/XML; charset=utf-8" becomes "text/xml"; a missing content type gives "" and
        // therefore false.
        String type = getMimeType(connection.getContentType());
        if (type.length() == 0) {
            return false;
        }
        for (String mimeType : mimeTypes) {
            if (type.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the charset named in the response's content type, or defaultCharset when none is
     * named or it is not supported here.
     */
    public static String getEncoding(HttpURLConnection connection, String defaultCharset) {
        String contentType = connection != null ? connection.getContentType() : null;
        if (contentType != null) {
            // Parameters are split on ";" and each one on its first "=". For text/xml;
            // charset="UTF-8" the quotes are stripped, and "UTF-8" is returned if it is supported.
            for (String parameter : contentType.split(";")) {
                String[] pair = parameter.trim().split("=", 2);
                if (pair.length == 2 && "charset".equalsIgnoreCase(pair[0].trim())) {
                    String charset = pair[1].trim().replace("\"", "").replace("'", "");
                    try {
                        // isSupported throws IllegalCharsetNameException, a subclass of
                        // IllegalArgumentException, for a malformed name. That case and an unknown
                        // name both fall through to the next parameter or the default.
                        if (charset.length() > 0 && Charset.isSupported(charset)) {
                            return charset;
                        }
                    } catch (IllegalArgumentException e) {
                        // an illegal charset name: use the default
                    }
                }
            }
        }
        return defaultCharset;
    }

    /**
     * Reads the response body, at most maxBytes of it (0 or less for all), into a stream that
     * can be reset to its start. The connection is disconnected afterwards.
     */
    public static ByteArrayInputStream downloadToByteArrayInputStream(HttpURLConnection connection, int maxBytes) throws IOException {
        InputStream in = null;
        try {
            in = connection.getInputStream();
            // When a limit is set the bytes are cut to maxBytes, whatever readBytes returned, so
            // maxBytes 1000 never yields more than 1000 bytes.
            byte[] bytes = FileUtils.readBytes(in, maxBytes);
            if (maxBytes > 0 && bytes.length > maxBytes) {
                bytes = Arrays.copyOf(bytes, maxBytes);
            }
            return new ByteArrayInputStream(bytes);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
            // Runs on success and on failure alike, so the connection is spent after this call.
            connection.disconnect();
        }
    }

    private static String getMimeType(String contentType) {
        if (contentType == null) {
            return "";
        }
        int semicolon = contentType.indexOf(';');
        // Drops the parameters after the first ";" and lower-cases with Locale.US, so the result
        // does not depend on the device language.
        String type = semicolon >= 0 ? contentType.substring(0, semicolon) : contentType;
        return type.trim().toLowerCase(Locale.US);
    }
}
