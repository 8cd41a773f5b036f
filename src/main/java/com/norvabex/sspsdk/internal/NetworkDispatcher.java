/*
 * Lazily creates one shared dispatcher and sends a single HttpRequest over HttpURLConnection. It
 * writes the body when there is one, reads the response to its end and returns the status code.
 * Any IOException is logged and turned into -1.
 */
package com.norvabex.sspsdk.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends HTTP requests with HttpURLConnection.
 */
public final class NetworkDispatcher {
    private static final String TAG = "ssp_network";
    public static volatile NetworkDispatcher instance;

    public static NetworkDispatcher getInstance() {
        // Double-checked creation; volatile on instance makes the fully built object visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (NetworkDispatcher.class) {
                if (instance == null) {
                    instance = new NetworkDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the request and returns the response code, or -1 when it fails.
     */
    public static int execute(NetworkDispatcher dispatcher, HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            // Connect and read limits are both 8000 ms, so a dead host ends in a timeout
            // IOException and -1 instead of hanging.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod(request.method);
            if (request.body != null) {
                conn.setDoOutput(true);
                // Fixed-length streaming sends the body size as Content-Length and streams the
                // body without buffering it again.
                conn.setFixedLengthStreamingMode(request.body.length);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(request.body);
                }
            }
            int code = conn.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, where getInputStream
            // would throw; the error stream can be null, hence the check.
            try (InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                if (is != null) {
                    while (is.read() != -1) {
                        // drain the answer so the connection can be reused
                    }
                }
            }
            return code;
        } catch (IOException e) {
            Logger.error(TAG, "request failed: " + request.url, e);
            return -1;
        } finally {
            if (conn != null) {
                // disconnect runs on success and failure alike.
                conn.disconnect();
            }
        }
    }
}
