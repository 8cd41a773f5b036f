package com.norvabex.sspsdk.internal;

import org.json.JSONException;
import org.json.JSONStringer;

import java.util.HashMap;
import java.util.Map;

/**
 * One pingback entry. The batch-level keys come from its ad data.
 */
public final class PingbackEvent {
    public final AdData adData;
    public String type;
    public String errorCode;
    public String errorMessage;
    public String adId;
    public String creativeId;
    public String requestId;
    public String extraInfo;
    public String metricId;
    public String trackAds;
    public String orderId;
    public int creativeType;
    public int dpValue;
    public String adSource;
    public String titleType;
    public int requestDuration;
    public int requestCount;
    public HashMap extras;
    public Map inventoryParams;

    public PingbackEvent(AdData adData) {
        this.adData = adData;
    }

    /**
     * Writes the batch-level keys at the current level: the send time "s", "rnw" and the ad
     * data's pingback parameters.
     */
    public void appendExtras(JSONStringer stringer) throws JSONException {
        stringer.key("s").value(System.currentTimeMillis());
        stringer.key("rnw").value(RequestWindow.getWindow());
        if (adData != null) {
            for (Object entry : adData.pingbackParams.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                if (e.getValue() != null) {
                    stringer.key(String.valueOf(e.getKey())).value(e.getValue());
                }
            }
        }
    }
}
