/*
 * Static resource helpers: setTextAsync hands text for a TextView to a task posted on the main
 * dispatcher, and downloadToFile streams the body of an HTTP GET into a file. activeRequests is a
 * thread-safe set backed by a ConcurrentHashMap.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源获取工具类
 */
public abstract class ResourceUtils {

    /**
     * Set view over a ConcurrentHashMap's keys, so threads can add and remove entries without an
     * external lock.
     */
    public static final Set activeRequests =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * 设置文字TextView
     */
    public static void setTextAsync(Context context, TextView textView, String text) {
        // A null view or null or empty text posts nothing.
        if (null == textView || TextUtils.isEmpty(text)) {
            return;
        }
        // The update is deferred to the main dispatcher, so this returns before the text is set.
        Dispatcher.main.post(new TextSetTask(context, textView, text));
    }

    /**
     * 将网络资源写入文件
     *
     * @param file 目标文件
     * @param url  资源地址
     * @throws IOException
     */
    public static void downloadToFile(File file, String url) throws IOException {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            // Both timeouts are 8000 ms, and a stalled connect or read surfaces as an IOException.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, throws "HTTP <code>" before
            // the file is opened, so an existing target is left untouched.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            is = conn.getInputStream();
            os = new FileOutputStream(file);
            // Copies in 4096-byte chunks until read returns -1, overwriting the file rather than
            // appending to it.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.flush();
        } finally {
            // Each resource is closed separately and close failures are swallowed, so the caller
            // sees the body's exception. A failure mid-copy leaves the partly written file in
            // place.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ignored) { }
            }
            if (null != os) {
                try {
                    os.close();
                } catch (IOException ignored) { }
            }
            if (null != conn) {
                conn.disconnect();
            }
        }
    }
}
