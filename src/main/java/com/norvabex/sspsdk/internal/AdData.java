package com.norvabex.sspsdk.internal;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One ad response: its request id, type, group and the parameters its pingbacks carry.
 */
public final class AdData {
    public String requestId;
    public int adType;
    public int groupId;
    /** Set once the inventory event has been sent. */
    public final AtomicBoolean reported = new AtomicBoolean(false);
    /** Entries of the inventory event. */
    public Map inventoryParams = new HashMap();
    /** Batch-level keys written at the top of every pingback built from this data. */
    public Map pingbackParams = new HashMap();
    /** Tracking configs keyed by URL prefix. */
    public JSONObject trackingConfig;
}
