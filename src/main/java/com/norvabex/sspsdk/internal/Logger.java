/*
 * Sends an error message and its throwable to Android's log at error level under the given tag.
 */
package com.norvabex.sspsdk.internal;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class Logger {
    private Logger() {
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
