package com.norvabex.sspsdk.internal;

/**
 * Where pingbacks go; resolved and cached by PingbackManager.sendPingback.
 */
public final class PingbackConfig {
    public static volatile String pingbackUrl;

    private PingbackConfig() {
    }
}
