package com.norvabex.sspsdk.internal;

/**
 * How many requests a response took, and how long.
 */
public final class ResponseMeta {
    public int count;
    public int duration;
}
