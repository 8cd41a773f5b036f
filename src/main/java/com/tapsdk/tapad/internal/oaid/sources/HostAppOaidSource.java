/*
 * Gets an OAID from the host app's ExpOAIDClient in two asynchronous steps, init and then fetch,
 * and keeps the last non-empty sanitized result in memory. A later fetchAsync answers straight
 * from that cache without calling the client again. If either step returns a non-zero response
 * code, the callback receives an empty string instead of a value.
 */
package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.oaid.ExpOAIDClient;
import com.tapsdk.tapad.internal.oaid.OAIDResult;
import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidValidator;

/**
 * 通过宿主应用的 ExpOAIDClient 获取 OAID。
 */
public final class HostAppOaidSource implements OaidSource {

    private static final String TAG = "HostAppOaidSource";

    private final ExpOAIDClient client = new ExpOAIDClient();
    private volatile String cachedValue = "";

    @Override
    public void fetchAsync(Context context, OaidFetchCallback callback) {
        // A cached value skips both client round trips.
        if (!TextUtils.isEmpty(cachedValue)) {
            notifyCallback(callback, cachedValue);
            return;
        }

        client.init(
                result -> onInitResult(callback, context, result),
                context
        );
    }

    @Override
    public String getCached() {
        return cachedValue;
    }

    @Override
    public String getName() {
        return "HostApp";
    }

    private void onInitResult(
            OaidFetchCallback callback,
            Context context,
            OAIDResult result
    ) {
        // A failed init gets a completion with "" rather than no callback at all, so the caller is
        // never left waiting.
        if (result.getResponseCode() != 0) {
            notifyCallback(callback, "");
            return;
        }

        client.fetchOAID(
                (fetchResult, oaid) -> handleFetchResult(
                        callback,
                        fetchResult,
                        oaid
                ),
                context
        );
    }

    private void handleFetchResult(
            OaidFetchCallback callback,
            OAIDResult result,
            String oaid
    ) {
        if (result.getResponseCode() != 0) {
            notifyCallback(callback, "");
            return;
        }

        String validatedOaid = OaidValidator.sanitize(oaid);
        // An empty sanitized result does not replace the cache, but it is still passed on to the
        // callback.
        if (!TextUtils.isEmpty(validatedOaid)) {
            cachedValue = validatedOaid;
        }
        notifyCallback(callback, validatedOaid);
    }

    private void notifyCallback(
            OaidFetchCallback callback,
            String value
    ) {
        // A null callback is allowed; the result is then only cached.
        if (callback != null) {
            callback.onComplete(value);
        }
    }
}
