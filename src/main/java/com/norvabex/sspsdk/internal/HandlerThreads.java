package com.norvabex.sspsdk.internal;

import android.os.HandlerThread;

/**
 * Background threads shared by the SDK, created lazily by their users.
 */
public final class HandlerThreads {
    public static HandlerThread emptyViewThread;

    private HandlerThreads() {
    }
}
