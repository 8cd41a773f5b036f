/*
 * A Runnable that reports one visible flag to the tracker's VisibilityCallback; it reads the
 * callback when run, not when built, so a callback that is null by then gets no call.
 */
package com.norvabex.sspsdk.internal;

/**
 * Tells the tracker's callback, if it has one, the visible flag.
 */
public final class VisibilityChangeTask implements Runnable {
    public final ViewVisibilityTracker tracker;
    public final boolean visible;

    public VisibilityChangeTask(ViewVisibilityTracker tracker, boolean visible) {
        this.tracker = tracker;
        this.visible = visible;
    }

    @Override
    public final void run() {
        VisibilityCallback callback = tracker.callback;
        if (callback != null) {
            callback.onVisibilityChanged(visible);
        }
    }
}
