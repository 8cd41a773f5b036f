package com.norvabex.sspsdk.internal;

/**
 * Runnable wrapper so a pingback request can run on an executor thread.
 */
public final class PingbackTask implements Runnable {
    public final HttpRequest request;
    public final NetworkDispatcher service;

    public PingbackTask(NetworkDispatcher networkDispatcher, HttpRequest httpRequest) {
        this.service = networkDispatcher;
        this.request = httpRequest;
    }

    @Override
    public final void run() {
        NetworkDispatcher.execute(service, request);
    }
}
