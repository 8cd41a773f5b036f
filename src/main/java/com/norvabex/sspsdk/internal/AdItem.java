/*
 * A plain holder of one ad's ids, creative and order fields, its response data and its serving
 * group; the getters return the fields unchanged.
 */
package com.norvabex.sspsdk.internal;

/**
 * One ad of a response.
 */
public final class AdItem {
    public AdData adData;
    /**
     * Starts as an empty group, so adGroup is non-null unless it is reassigned.
     */
    public AdGroup adGroup = new AdGroup();
    public int positionId;
    public int type;
    public String adnCodeId;
    public String adId;
    public String creativeId;
    public String orderId;
    public int creativeType;
    public int dpValue;
    public String titleType;
    /**
     * extraInfo and trackingInfo default to empty strings rather than null.
     */
    public String extraInfo = "";
    public String trackingInfo = "";

    public AdData getAdData() {
        return adData;
    }

    public String getAdId() {
        return adId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getTrackingInfo(int eventType) {
        return trackingInfo;
    }
}
