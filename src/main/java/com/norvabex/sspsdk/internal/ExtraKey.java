/*
 * String keys under which download, tracking-URL, request duration and request count values are
 * placed in pingback extra maps; the class cannot be instantiated.
 */
package com.norvabex.sspsdk.internal;

/**
 * Keys of the extra maps handed to pingback events.
 */
public final class ExtraKey {
    public static final String KEY_DOWNLOAD_MSG = "download_msg";
    public static final String KEY_DOWNLOAD_CUSTOM_INFO = "download_custom_info";
    public static final String KEY_TRACKING_URL = "tracking_url";
    public static final String KEY_REQUEST_DURATION = "request_duration";
    public static final String KEY_REQUEST_COUNT = "request_count";

    private ExtraKey() {
    }
}
