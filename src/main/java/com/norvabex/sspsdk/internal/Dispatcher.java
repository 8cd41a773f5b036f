package com.norvabex.sspsdk.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public final class Dispatcher {
    public static final Handler main = new Handler(Looper.getMainLooper());

    private Dispatcher() {
    }
}
