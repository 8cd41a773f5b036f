/*
 * Runnable that carries a dispatcher and an HTTP request and passes both to
 * NetworkDispatcher.execute when run; sendPingback submits it to WorkerExecutor.
 */
package com.norvabex.sspsdk.internal;

public final class PingbackTask implements Runnable {
    public final HttpRequest request;
    public final NetworkDispatcher dispatcher;

    public PingbackTask(NetworkDispatcher dispatcher, HttpRequest request) {
        this.dispatcher = dispatcher;
        this.request = request;
    }

    @Override
    public final void run() {
        NetworkDispatcher.execute(dispatcher, request);
    }
}
