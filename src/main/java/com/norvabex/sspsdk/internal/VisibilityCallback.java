package com.norvabex.sspsdk.internal;

/**
 * Told, on the main thread, whether the tracked view is visible.
 */
public interface VisibilityCallback {
    void onVisibilityChanged(boolean visible);
}
