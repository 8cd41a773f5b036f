/*
 * Polls a view on a shared background HandlerThread and reports to the main thread, through
 * VisibilityChangeTask, when it crosses a visible-area threshold. start() records the callback and
 * schedules the first check. Each check() works out visibility, posts on the first run and on
 * every change, and reschedules itself while started. stop() cancels pending checks, reports
 * invisible and clears the started flag. All trackers share one looper, created lazily under the
 * HandlerThreads lock.
 */
package com.norvabex.sspsdk.internal;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Polls a View periodically, and lets the caller know if the view is visible or not.
 */
public final class ViewVisibilityTracker {

    public final View view;
    /**
     * The share of the view's area that must be on screen. Values above 1 act as 1, and zero or
     * less means 0.5.
     */
    public final float ratio;
    /**
     * A negative value is replaced with 300 when start() runs.
     */
    public long intervalMs;

    public final Handler handler;
    public final AtomicBoolean started;
    public VisibilityCallback callback;

    /**
     * Makes the first check report even when the view starts out invisible.
     */
    public boolean firstCheck = true;
    public boolean visible = false;

    public final VisibilityCheckTask checkTask = new VisibilityCheckTask(this);

    public ViewVisibilityTracker(View view, float ratio, long intervalMs) {
        Looper looper;
        // The lock stops two trackers built at the same time from each starting a thread.
        synchronized (HandlerThreads.class) {
            if (HandlerThreads.emptyViewThread == null) {
                HandlerThreads.emptyViewThread = new HandlerThread("ssp_emptyView");
                HandlerThreads.emptyViewThread.start();
            }
            // getLooper() blocks until the started thread has prepared its looper.
            looper = HandlerThreads.emptyViewThread.getLooper();
        }
        handler = new Handler(looper);
        started = new AtomicBoolean(false);
        this.view = view;
        this.ratio = ratio;
        this.intervalMs = intervalMs;
    }

    public static void check(final ViewVisibilityTracker tracker) {
        View theView = tracker.view;

        // A null view or a missing callback ends polling through stop(), which also reports
        // invisible.
        if (theView == null || tracker.callback == null) {
            tracker.stop();
            return;
        }

        boolean result = false;

        // Check whether the view or any of its ancestors is not VISIBLE
        View parent = theView;
        // Climbs the parent chain while each view is VISIBLE. parent ends as null only if the view
        // and every View ancestor are VISIBLE; otherwise it stops on the first hidden one.
        while (parent != null) {
            if (parent.getVisibility() != View.VISIBLE) {
                break;
            }
            ViewParent grandParent = parent.getParent();
            if (grandParent instanceof View) {
                parent = (View) grandParent;
            } else {
                parent = null;
            }
        }

        if (parent == null) {
            // The view must also be attached to a parent and more than 90% opaque.
            if (theView.getParent() != null &&
                    theView.getAlpha() > 0.9F) {
                Rect rect = new Rect();
                // getGlobalVisibleRect returns false when no part of the view is on screen, which
                // leaves result false.
                if (theView.getGlobalVisibleRect(rect)) {
                    double visibleArea = rect.width() * rect.height();
                    double totalArea = theView.getWidth() * theView.getHeight();
                    double r;
                    if (tracker.ratio > 0) {
                        r = Math.min(1.0F, tracker.ratio);
                    } else {
                        r = 0.5;
                    }
                    // For example, a 200x100 view showing 200x40 with ratio 0.3 needs 20000*0.3 =
                    // 6000 and has 8000, so it is visible. With the 0.5 default it needs 10000 and
                    // is not.
                    double minVisibleArea = totalArea * r;
                    result = visibleArea >= minVisibleArea;
                }
            }
        }

        // After the first report, only changes are posted, so repeated equal results stay silent.
        if (tracker.firstCheck) {
            tracker.visible = result;
            tracker.firstCheck = false;
            Dispatcher.main.post(new VisibilityChangeTask(tracker, result));
        } else if (tracker.visible != result) {
            tracker.visible = result;
            Dispatcher.main.post(new VisibilityChangeTask(tracker, result));
        }

        // Under the tracker's lock, so a stop() on another thread ends polling, and a restart
        // keeps one pending check.
        synchronized (tracker) {
            if (tracker.started.get()) {
                tracker.handler.removeCallbacks(tracker.checkTask);
                tracker.handler.postDelayed(tracker.checkTask, tracker.intervalMs);
            }
        }
    }

    /**
     * firstCheck is not reset and visible becomes false, so after a restart only a switch to
     * visible is reported.
     */
    public synchronized void stop() {
        // Remove all pending checking tasks.
        handler.removeCallbacksAndMessages(null);
        // Reset visibility and let the listener know.
        this.visible = false;
        Dispatcher.main.post(new VisibilityChangeTask(this, false));
        // Change the started state.
        this.started.set(false);
    }

    public synchronized void start(VisibilityCallback callback) {
        // compareAndSet turns a second start() while running into a no-op that keeps the original
        // callback.
        if (started.compareAndSet(false, true)) {
            this.callback = callback;
            long interval = intervalMs;
            if (interval < 0) {
                // Default check interval.
                interval = 300L;
            }
            this.intervalMs = interval;
            // The first check runs one interval after start(), not immediately.
            handler.postDelayed(checkTask, interval);
        }
    }
}
