package com.norvabex.sspsdk.internal;

/**
 * The current request window, sent as "rnw" with every pingback.
 */
public final class RequestWindow {
    public static volatile String window = "";

    private RequestWindow() {
    }

    public static String getWindow() {
        return window;
    }
}
