/*
 * Runnable that passes a loaded full-screen ad to the host's listener when it runs, so the
 * callback can be posted to a handler's thread.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.IQyFullScreenAd;

/**
 * Full-Screen Ad Load Task.
 */
public final class FullScreenLoadTask implements Runnable {

    public final FullScreenHost host;
    public final IQyFullScreenAd ad;

    public FullScreenLoadTask(FullScreenHost host, IQyFullScreenAd ad) {
        this.host = host;
        this.ad = ad;
    }

    @Override
    public void run() {
        host.listener.onFullScreenAdLoad(ad);
    }
}
