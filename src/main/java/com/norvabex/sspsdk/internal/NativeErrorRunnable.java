/*
 * A Runnable that passes a stored error code and message to its owner's listener, so the error
 * call can be posted to another thread; owner.listener is read when run, not when built.
 */
package com.norvabex.sspsdk.internal;

/**
 * Tells the app's native ad listener of an error.
 */
public final class NativeErrorRunnable implements Runnable {
    public final NativeAdBatchListener owner;
    public final int code;
    public final String message;

    public NativeErrorRunnable(NativeAdBatchListener owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        owner.listener.onError(code, message);
    }
}
