/*
 * Base batch listener for native ad requests. It keeps the request's context, slot and app
 * listener, posts errors to the main thread through NativeErrorRunnable, and leaves onSuccess to
 * subclasses.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.QyAdSlot;

/**
 * Listener for retrieving ads from ad server.
 */
public abstract class NativeAdBatchListener implements BatchListener {

    public final Context context;
    public final IQYNative.QYNativeAdListener listener;
    public final QyAdSlot slot;


    /** post error callback to main thread */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NativeAdBatchListener(Context context, QyAdSlot slot, IQYNative.QYNativeAdListener listener) {
        this.context = context;
        this.listener = listener;
        this.slot = slot;
    }

    @Override
    public void onError(DataBatch batch, int code, String error) {
        // With no app listener the error is dropped and nothing is posted.
        if (listener != null) {
            mainHandler.post(new NativeErrorRunnable(this, code, error));
        }
    }
}
