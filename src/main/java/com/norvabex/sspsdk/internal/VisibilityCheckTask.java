/*
 * A Runnable that hands its tracker to ViewVisibilityTracker.check, so a single check can be
 * posted to a Handler or scheduled with a delay.
 */
package com.norvabex.sspsdk.internal;

/**
 * Runs one visibility check of its tracker.
 */
public final class VisibilityCheckTask implements Runnable {
    public final ViewVisibilityTracker tracker;

    public VisibilityCheckTask(ViewVisibilityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        ViewVisibilityTracker.check(tracker);
    }
}
