package com.norvabex.sspsdk.internal;

import android.content.Context;

/**
 * The host application's context, set when the SDK starts.
 */
public final class AppContext {
    public static Context context;

    private AppContext() {
    }
}
