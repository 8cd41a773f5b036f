package com.norvabex.sspsdk.internal;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Collects pingback events in three buckets and posts them as JSON. Ad events are keyed by masked
 * position, then exact position id. Monitor events are keyed by group key, then category name.
 * Statistics events are keyed by masked position. All adds and flushes lock on this instance.
 */
@SuppressWarnings("all")
public final class PingbackManager {
    private static final String TAG = "ssp_pingback";
    public static volatile PingbackManager instance;
    /**
     * Starts at 1 and is raised before the check in addAdEvent, so the first ad flush happens on
     * the fourth ad event (2, 3, 4, 5).
     */
    public int pendingCount = 1;
    public final ConcurrentHashMap adEvents = new ConcurrentHashMap();
    public final ConcurrentHashMap monitorEvents = new ConcurrentHashMap();
    public final ConcurrentHashMap statisticsEvents = new ConcurrentHashMap();

    /**
     * Queues a statistics event for one result and does nothing for a null item. On failure the
     * message is "errCode:<i>;errMsg:<encoded str>". The custom part is appended to the item's
     * tracking info. E.g. type 3, code id "x", time 120 and success give
     * "adnType:3;adnCodeId:x;time:120;s:1".
     */
    public static void reportResult(AdItem adItem, long j, String str, int i, boolean z2) {
        if (adItem != null) {
            HashMap hashMap = new HashMap();
            if (!z2) {
                hashMap.put("errMsg", "errCode:" + i + ";errMsg:" + JsonUtils.encode(str));
            }
            StringBuilder sb = new StringBuilder();
            sb.append("adnType:");
            sb.append(adItem.type);
            sb.append(";adnCodeId:");
            sb.append(adItem.adnCodeId);
            sb.append(";time:");
            sb.append(j);
            sb.append(z2 ? ";s:1" : ";s:0");
            hashMap.put("extCustom", sb.toString());
            getInstance().addStatisticsEvent(52, adItem, hashMap);
        }
    }

    /**
     * Items without ad data are dropped. "extCustom" is appended to the tracking info, and
     * "errMsg" becomes the error message.
     */
    public final void addStatisticsEvent(int i, AdItem adItem, HashMap hashMap) {
        if (adItem == null) {
            return;
        }
        AdData adData = adItem.getAdData();
        if (adData == null) {
            return;
        }
        PingbackEvent pingbackEvent = new PingbackEvent(adData);
        pingbackEvent.type = PingbackTypes.getTypeName(i);
        pingbackEvent.errorCode = PingbackTypes.getErrorCode(i);
        pingbackEvent.adId = adItem.getAdId();
        pingbackEvent.extraInfo = adItem.getTrackingInfo(i);
        pingbackEvent.creativeId = adItem.getCreativeId();
        pingbackEvent.requestId = adData.requestId;
        if (hashMap != null) {
            pingbackEvent.errorMessage = (String) hashMap.get("errMsg");
            String str = (String) hashMap.get("extCustom");
            if (!TextUtils.isEmpty(str)) {
                pingbackEvent.extraInfo += str;
            }
        }
        // events are grouped by the position id with its low 12 bits cleared
        int positionKey = adItem.positionId & ~0xfff;
        // E.g. position ids 0x12345 and 0x12ABC both give 0x12000 and end up in one batch.
        synchronized (this) {
            List list = (List) this.statisticsEvents.get(positionKey);
            if (list == null) {
                list = new ArrayList();
                this.statisticsEvents.put(positionKey, list);
            }
            list.add(pingbackEvent);
            // After the add the map holds at least one key, so this never returns and every added
            // event is flushed at once.
            if (this.statisticsEvents.size() < 1) {
                return;
            }
            flushStatisticsPingbacks();
        }
    }

    /**
     * Sends one pingback per position key. The map is cleared even when a send throws, so events
     * not yet sent in that pass are dropped.
     */
    public final synchronized void flushStatisticsPingbacks() {
        try {
            if (this.statisticsEvents.isEmpty()) {
                return;
            }
            Iterator it = this.statisticsEvents.keySet().iterator();
            while (it.hasNext()) {
                sendPingback(buildStatisticsValue((List) this.statisticsEvents.get(((Integer) it.next()).intValue())));
            }
        } catch (Exception e) {
            Logger.error(TAG, "flushStatisticsPingback(): ", e);
        }
        this.statisticsEvents.clear();
    }

    /**
     * Returns null for a null or empty list, or on a JSON error.
     */
    public static String buildStatisticsValue(List list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        try {
            JSONStringer jSONStringer = new JSONStringer();
            jSONStringer.object();
            jSONStringer.key("statistics").array();
            Iterator it = list.iterator();
            PingbackEvent pingbackEvent = null;
            while (it.hasNext()) {
                PingbackEvent pingbackEvent2 = (PingbackEvent) it.next();
                jSONStringer.object();
                jSONStringer.key("t").array();
                jSONStringer.value(pingbackEvent2.type);
                jSONStringer.endArray();
                jSONStringer.key("rd").value(pingbackEvent2.requestDuration);
                JsonUtils.putOptional(jSONStringer, "ec", pingbackEvent2.errorCode);
                JsonUtils.putOptional(jSONStringer, "ai", pingbackEvent2.adId);
                JsonUtils.putOptional(jSONStringer, "x", pingbackEvent2.extraInfo);
                JsonUtils.putOptional(jSONStringer, "rid", pingbackEvent2.requestId);
                JsonUtils.putOptional(jSONStringer, "em", pingbackEvent2.errorMessage);
                JsonUtils.putOptional(jSONStringer, "aci", pingbackEvent2.creativeId);
                jSONStringer.endObject();
                pingbackEvent = pingbackEvent2;
            }
            jSONStringer.endArray();
            // Extras for the whole batch are written once at top level, taken from the last event
            // only.
            if (pingbackEvent != null) {
                pingbackEvent.appendExtras(jSONStringer);
                return jSONStringer.endObject().toString();
            }
            jSONStringer.endObject();
            return null;
        } catch (JSONException e) {
            Logger.error(TAG, "buildStatisticsEventsValue(): json error:", e);
            return null;
        }
    }

    /**
     * Sends one statistics pingback at once, without batching. With no ad data the given request
     * id is used, or "st" plus the status description if it is empty.
     */
    public static void sendStatistics(int i, AdItem adItem, String str, String str2, String str3) {
        PingbackEvent pingbackEvent;
        if (adItem == null || adItem.getAdData() == null) {
            pingbackEvent = new PingbackEvent(null);
            if (!TextUtils.isEmpty(str)) {
                pingbackEvent.requestId = str;
            } else {
                pingbackEvent.requestId = JsonUtils.toSafeString("st" + StatusCodes.describe(i));
            }
            pingbackEvent.extraInfo = str3;
        } else {
            pingbackEvent = new PingbackEvent(adItem.getAdData());
            pingbackEvent.extraInfo = adItem.getTrackingInfo(i) + str3;
            pingbackEvent.creativeId = adItem.getCreativeId();
            pingbackEvent.adId = adItem.getAdId();
        }
        pingbackEvent.type = PingbackTypes.getTypeName(i);
        pingbackEvent.errorCode = PingbackTypes.getErrorCode(i);
        pingbackEvent.errorMessage = str2;
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(pingbackEvent);
        sendPingback(buildStatisticsValue(arrayList));
    }

    /**
     * str must be JSON whose "pingback" field is itself a JSON string. Adds a millisecond
     * timestamp "s" and "rnw", then overwrites type and error code on the first statistics entry
     * only. Any failure, including a null map, sends nothing.
     */
    public static void sendPingbackWithExtras(int i, String str, HashMap hashMap) {
        try {
            JSONObject optJSONObject = new JSONObject(new JSONObject(str).optString("pingback"));
            optJSONObject.putOpt("s", Long.valueOf(System.currentTimeMillis()));
            optJSONObject.putOpt("rnw", RequestWindow.getWindow());
            JSONArray optJSONArray = optJSONObject.optJSONArray("statistics");
            // Without a statistics entry there is nothing to relabel, so nothing is sent.
            if (optJSONArray == null || optJSONArray.length() <= 0) {
                return;
            }
            JSONObject optJSONObject2 = optJSONArray.optJSONObject(0);
            JSONArray jSONArray = new JSONArray();
            jSONArray.put(PingbackTypes.getTypeName(i));
            optJSONObject2.putOpt("t", jSONArray);
            optJSONObject2.putOpt("ec", PingbackTypes.getErrorCode(i));
            if (hashMap.containsKey(ExtraKey.KEY_DOWNLOAD_MSG)) {
                optJSONObject2.putOpt("em", hashMap.get(ExtraKey.KEY_DOWNLOAD_MSG));
            }
            if (hashMap.containsKey(ExtraKey.KEY_DOWNLOAD_CUSTOM_INFO)) {
                optJSONObject2.putOpt("x", hashMap.get(ExtraKey.KEY_DOWNLOAD_CUSTOM_INFO));
            }
            sendPingback(optJSONObject.toString());
        } catch (Exception unused) {
        }
    }

    /**
     * Sent at most once per AdData. The flag is set before the other checks, so a skipped call
     * still marks the data as reported.
     */
    public static void sendInventoryEvent(AdData adData) {
        if (adData == null) {
            return;
        }
        if (adData.reported.getAndSet(true) || adData.inventoryParams.isEmpty() || StatusCodes.matches(3, adData.adType)) {
            return;
        }
        PingbackEvent pingbackEvent = new PingbackEvent(adData);
        pingbackEvent.type = "s";
        pingbackEvent.inventoryParams = adData.inventoryParams;
        pingbackEvent.requestId = adData.requestId;
        String str = "";
        JSONStringer jSONStringer = new JSONStringer();
        try {
            jSONStringer.object();
            // Extras go before the "inventory" array here, unlike the other builders. Null
            // parameter values are left out.
            pingbackEvent.appendExtras(jSONStringer);
            jSONStringer.key("inventory").array();
            jSONStringer.object();
            jSONStringer.key("t").array();
            jSONStringer.value(pingbackEvent.type);
            jSONStringer.endArray();
            if (pingbackEvent.inventoryParams != null && !pingbackEvent.inventoryParams.isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) pingbackEvent.inventoryParams.entrySet()) {
                    if (entry.getValue() != null) {
                        jSONStringer.key((String) entry.getKey()).value(entry.getValue());
                    }
                }
                JsonUtils.putOptional(jSONStringer, "rid", pingbackEvent.requestId);
                jSONStringer.endObject();
                jSONStringer.endArray();
                jSONStringer.endObject();
                str = jSONStringer.toString();
            }
        } catch (JSONException e) {
            Logger.error(TAG, "buildInventoryEventsValue(): json error:", e);
        }
        sendPingback(str);
    }

    /**
     * Empty input sends nothing. The URL is resolved in this order: the cached PingbackConfig
     * value, then the stored "dpbu" setting, then the built-in default. Whichever is found is
     * cached for later calls.
     */
    public static void sendPingback(String str) {
        if (StringUtils.isEmpty(str)) {
            return;
        }
        try {
            HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
            String url;
            if (!StringUtils.isEmpty(PingbackConfig.pingbackUrl)) {
                url = PingbackConfig.pingbackUrl;
            } else if (!StringUtils.isEmpty(PingbackConfig.pingbackUrl = ConfigStore.getInstance(AppContext.context).getString("dpbu"))) {
                url = PingbackConfig.pingbackUrl;
            } else {
                // fall back to the default pingback endpoint
                url = "https://pingback.example/scp2.gif";
                PingbackConfig.pingbackUrl = "https://pingback.example/scp2.gif";
            }
            if (url != null) {
                httpRequestBuilder.url = url;
            }
            httpRequestBuilder.body = StringUtils.toBytes(JsonUtils.encode(str));
            httpRequestBuilder.method = "POST";
            HttpRequest httpRequest = new HttpRequest(httpRequestBuilder);
            NetworkDispatcher dispatcher = NetworkDispatcher.getInstance();
            // The request runs on WorkerExecutor and this method returns first, so network
            // failures are not caught or logged here.
            WorkerExecutor.instance.execute(new PingbackTask(dispatcher, httpRequest));
        } catch (Exception e) {
            Logger.error(TAG, "Exception. data: " + str, e);
        }
    }

    /**
     * Double-checked locking. The volatile field lets threads that skip the lock see a fully built
     * instance.
     */
    public static PingbackManager getInstance() {
        PingbackManager pingbackManager;
        PingbackManager pingbackManager2 = instance;
        if (pingbackManager2 != null) {
            return pingbackManager2;
        }
        synchronized (PingbackManager.class) {
            if (instance == null) {
                instance = new PingbackManager();
            }
            pingbackManager = instance;
        }
        return pingbackManager;
    }

    /**
     * Returns "" rather than null when the group has no events or the JSON fails. Each category
     * becomes a top-level array. The extras key "q" and null values are left out of each entry.
     */
    public final String buildMonitorValue(int i) {
        try {
            Map map = (Map) this.monitorEvents.get(i);
            if (map == null || map.isEmpty()) {
                return "";
            }
            JSONStringer jSONStringer = new JSONStringer();
            jSONStringer.object();
            PingbackEvent pingbackEvent = null;
            for (String str : (Set<String>) map.keySet()) {
                List list = (List) map.get(str);
                if (list != null && !list.isEmpty()) {
                    jSONStringer.key(str).array();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        PingbackEvent pingbackEvent2 = (PingbackEvent) it.next();
                        jSONStringer.object();
                        jSONStringer.key("t").array();
                        jSONStringer.value(pingbackEvent2.type);
                        jSONStringer.endArray();
                        jSONStringer.key("rd").value(pingbackEvent2.requestDuration);
                        jSONStringer.key("rc").value(pingbackEvent2.requestCount);
                        JsonUtils.putOptional(jSONStringer, "ec", pingbackEvent2.errorCode);
                        JsonUtils.putOptional(jSONStringer, "em", pingbackEvent2.errorMessage);
                        JsonUtils.putOptional(jSONStringer, "ai", pingbackEvent2.adId);
                        JsonUtils.putOptional(jSONStringer, "rid", pingbackEvent2.requestId);
                        JsonUtils.putOptional(jSONStringer, "x", pingbackEvent2.extraInfo);
                        JsonUtils.putOptional(jSONStringer, "aci", pingbackEvent2.creativeId);
                        JsonUtils.putOptional(jSONStringer, "meti", pingbackEvent2.metricId);
                        JsonUtils.putOptional(jSONStringer, "tads", pingbackEvent2.trackAds);
                        if (pingbackEvent2.extras == null) {
                            jSONStringer.endObject();
                        } else {
                            for (Map.Entry entry : (Set<Map.Entry>) pingbackEvent2.extras.entrySet()) {
                                if (!"q".equals(entry.getKey()) && entry.getValue() != null) {
                                    jSONStringer.key((String) entry.getKey()).value(entry.getValue());
                                }
                            }
                            jSONStringer.endObject();
                        }
                        pingbackEvent = pingbackEvent2;
                    }
                    jSONStringer.endArray();
                }
            }
            // Top-level extras come from the last event written.
            if (pingbackEvent != null) {
                pingbackEvent.appendExtras(jSONStringer);
                return jSONStringer.endObject().toString();
            }
            jSONStringer.endObject();
            return "";
        } catch (JSONException unused) {
            return "";
        }
    }

    /**
     * Sends one "ad" pingback per masked position, merging all exact positions under it. "sq" is
     * always 0. A JSON error skips only that group. The map is cleared after the whole pass.
     */
    public final synchronized void flushAdPingbacks() {
        if (this.adEvents.isEmpty()) {
            return;
        }
        Iterator it = this.adEvents.keySet().iterator();
        while (it.hasNext()) {
            String str = "";
            try {
                Map map = (Map) this.adEvents.get(((Integer) it.next()).intValue());
                if (map != null && !map.isEmpty()) {
                    JSONStringer jSONStringer = new JSONStringer();
                    jSONStringer.object().key("ad");
                    jSONStringer.array();
                    PingbackEvent pingbackEvent = null;
                    for (Integer num : (Set<Integer>) map.keySet()) {
                        List list = (List) map.get(num.intValue());
                        if (list != null && !list.isEmpty()) {
                            Iterator it2 = list.iterator();
                            while (it2.hasNext()) {
                                PingbackEvent pingbackEvent2 = (PingbackEvent) it2.next();
                                jSONStringer.object();
                                jSONStringer.key("t").array();
                                jSONStringer.value(pingbackEvent2.type);
                                jSONStringer.endArray();
                                jSONStringer.key("sq").value(0);
                                jSONStringer.key("od").value(pingbackEvent2.orderId);
                                jSONStringer.key("ct").value(pingbackEvent2.creativeType);
                                jSONStringer.key("dp").value(pingbackEvent2.dpValue);
                                JsonUtils.putOptional(jSONStringer, "x", pingbackEvent2.extraInfo);
                                JsonUtils.putOptional(jSONStringer, "as", pingbackEvent2.adSource);
                                JsonUtils.putOptional(jSONStringer, "rid", pingbackEvent2.requestId);
                                JsonUtils.putOptional(jSONStringer, "tt", pingbackEvent2.titleType);
                                JsonUtils.putOptional(jSONStringer, "aci", pingbackEvent2.creativeId);
                                jSONStringer.endObject();
                                pingbackEvent = pingbackEvent2;
                            }
                        }
                    }
                    jSONStringer.endArray();
                    if (pingbackEvent != null) {
                        pingbackEvent.appendExtras(jSONStringer);
                        str = jSONStringer.endObject().toString();
                    } else {
                        jSONStringer.endObject();
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "buildAdEventsValue(): json error:", e);
            }
            sendPingback(str);
        }
        this.adEvents.clear();
    }

    /**
     * Every monitor add flushes monitor and statistics events at once. Ad events flush only once
     * pendingCount has reached 5.
     */
    public final void addMonitorEvent(int i, String str, PingbackEvent pingbackEvent) {
        synchronized (this) {
            Map map = (Map) this.monitorEvents.get(i);
            if (map == null) {
                map = new HashMap();
                this.monitorEvents.put(i, map);
            }
            List list = (List) map.get(str);
            if (list == null) {
                list = new ArrayList();
                map.put(str, list);
            }
            list.add(pingbackEvent);
            if (this.pendingCount >= 5) {
                flushAdPingbacks();
            }
            flushMonitorPingbacks();
            flushStatisticsPingbacks();
        }
    }

    /**
     * Cleared even after an exception, so unsent groups are dropped.
     */
    public final synchronized void flushMonitorPingbacks() {
        try {
            if (this.monitorEvents.isEmpty()) {
                return;
            }
            Iterator it = this.monitorEvents.keySet().iterator();
            while (it.hasNext()) {
                sendPingback(buildMonitorValue(((Integer) it.next()).intValue()));
            }
        } catch (Exception e) {
            Logger.error(TAG, "flushMonitorPingback(): ", e);
        }
        this.monitorEvents.clear();
    }

    /**
     * Queued under "creative" by masked position. The extra map is joined into the error message
     * with ";" between entries and ":" inside each entry.
     */
    public final void addCreativeEvent(int i, AdItem adItem, HashMap hashMap) {
        if (adItem == null) {
            return;
        }
        AdData adData = adItem.getAdData();
        if (adData == null) {
            return;
        }
        PingbackEvent pingbackEvent = new PingbackEvent(adData);
        pingbackEvent.type = PingbackTypes.getTypeName(i);
        pingbackEvent.errorCode = PingbackTypes.getErrorCode(i);
        pingbackEvent.adId = adItem.getAdId();
        pingbackEvent.extraInfo = adItem.getTrackingInfo(i);
        if (hashMap != null) {
            pingbackEvent.errorMessage = JsonUtils.joinMap(hashMap, ";", ":", true);
        }
        pingbackEvent.creativeId = adItem.getCreativeId();
        pingbackEvent.requestId = adData.requestId;
        addMonitorEvent(adItem.positionId & ~0xfff, "creative", pingbackEvent);
    }

    /**
     * The category comes from the status range. Codes 10–13 go to "tracking" and 14–17 to
     * "adxtracking". Codes 18–21 use the "p" value of the matching tracking config. Any other code
     * is dropped.
     */
    public final void addTrackingEvent(int i, AdItem adItem, HashMap hashMap) {
        String str;
        HashMap map;
        if (adItem == null) {
            return;
        }
        AdData adData = adItem.getAdData();
        if (adData == null) {
            return;
        }
        if (StatusCodes.compare(i, 10) >= 0 && StatusCodes.compare(i, 13) <= 0) {
            str = "tracking";
            map = null;
        } else if (StatusCodes.compare(i, 14) >= 0 && StatusCodes.compare(i, 17) <= 0) {
            str = "adxtracking";
            map = null;
        } else {
            if (StatusCodes.compare(i, 18) < 0 || StatusCodes.compare(i, 21) > 0) {
                return;
            }
            String valueOf = String.valueOf(hashMap.get(ExtraKey.KEY_TRACKING_URL));
            JSONObject jSONObject = null;
            if (StringUtils.isEmpty(valueOf) || adData.trackingConfig == null) {
                map = new HashMap(0);
            } else {
                // The first config key that is a prefix of the tracking URL wins, in the JSON
                // object's key order.
                Iterator keys = adData.trackingConfig.keys();
                while (true) {
                    if (!keys.hasNext()) {
                        break;
                    }
                    String valueOf2 = String.valueOf(keys.next());
                    if (valueOf.startsWith(valueOf2)) {
                        jSONObject = adData.trackingConfig.optJSONObject(valueOf2);
                        break;
                    }
                }
                map = JsonUtils.toMap(jSONObject);
            }
            // Codes 18–21 are dropped unless a matching config has a "p" entry.
            if (map.isEmpty() || map.get("p") == null) {
                map.get("p");
                return;
            }
            str = String.valueOf(map.get("p"));
        }
        PingbackEvent pingbackEvent = new PingbackEvent(adData);
        pingbackEvent.type = PingbackTypes.getTypeName(i);
        pingbackEvent.errorCode = PingbackTypes.getErrorCode(i);
        // The config entries are copied as per-entry extras. buildMonitorValue later leaves out
        // "q".
        if (map != null && !map.isEmpty()) {
            pingbackEvent.extras = new HashMap();
            pingbackEvent.extras.putAll(map);
        }
        try {
            pingbackEvent.requestDuration = JsonUtils.toInt(hashMap.get(ExtraKey.KEY_REQUEST_DURATION), 0);
            pingbackEvent.requestCount = JsonUtils.toInt(hashMap.get(ExtraKey.KEY_REQUEST_COUNT), 0);
            String str2 = (String) hashMap.get(ExtraKey.KEY_TRACKING_URL);
            if (!StringUtils.isEmpty(str2)) {
                // E.g. query parameter a=7 gives "tt:7;". The full URL is added as "tu:" only when
                // the code maps to an error code.
                pingbackEvent.extraInfo = "tt:" + Uri.parse(str2).getQueryParameter("a") + ";";
                if (!TextUtils.isEmpty(PingbackTypes.getErrorCode(i))) {
                    pingbackEvent.extraInfo += "tu:" + str2 + ";";
                }
            }
        } catch (Exception e) {
            Logger.error("ssp_sdk", "assembleTrackEvent():", e);
        }
        pingbackEvent.adId = adItem.getAdId();
        pingbackEvent.creativeId = adItem.getCreativeId();
        pingbackEvent.requestId = adData.requestId;
        addMonitorEvent(adItem.positionId & ~0xfff, str, pingbackEvent);
    }

    /**
     * Grouped by the ad data's group id under "rsk", not by masked position. E.g. response "200"
     * with the device manager enabled gives "rsp:200;devm:1;".
     */
    public final void addResponseEvent(int i, ResponseMeta responseMeta, String str, String str2, AdData adData) {
        if (adData == null) {
            return;
        }
        PingbackEvent pingbackEvent = new PingbackEvent(adData);
        pingbackEvent.type = PingbackTypes.getTypeName(i);
        pingbackEvent.errorCode = PingbackTypes.getErrorCode(i);
        pingbackEvent.requestId = adData.requestId;
        pingbackEvent.errorMessage = str2;
        pingbackEvent.requestCount = responseMeta.count;
        pingbackEvent.requestDuration = responseMeta.duration;
        pingbackEvent.extraInfo = "rsp:" + str + ";devm:" + (DeviceManager.getInstance().initialized ? "1;" : "0;");
        addMonitorEvent(adData.groupId, "rsk", pingbackEvent);
    }

    /**
     * adItem must not be null. adSource is "groupType:info:sib1|sib2" with commas removed. E.g.
     * group 2, info "a,b" and siblings "c" and "d,e" give "2:ab:c|de".
     */
    public final void addAdEvent(int i, AdItem adItem) {
        AdData adData = adItem.getAdData();
        if (adData == null) {
            return;
        }
        PingbackEvent pingbackEvent = new PingbackEvent(adData);
        pingbackEvent.type = PingbackTypes.getTypeName(i);
        pingbackEvent.requestId = adData.requestId;
        pingbackEvent.orderId = adItem.orderId;
        pingbackEvent.creativeType = adItem.creativeType;
        pingbackEvent.dpValue = adItem.dpValue;
        String str = adItem.adGroup.groupType + ":" + adItem.extraInfo.replaceAll(",", "") + ":";
        ArrayList arrayList = new ArrayList();
        ArrayList<AdItem> arrayList2 = adItem.adGroup.siblings;
        if (arrayList2 != null && !arrayList2.isEmpty()) {
            Iterator<AdItem> it = arrayList2.iterator();
            while (it.hasNext()) {
                arrayList.add(it.next().extraInfo.replaceAll(",", ""));
            }
        }
        // sibling infos joined with "|"
        String joined;
        if (arrayList.isEmpty()) {
            joined = "";
        } else {
            StringBuilder sb = new StringBuilder();
            int size = arrayList.size();
            for (int k = 0; k < size; k++) {
                sb.append((String) arrayList.get(k));
                if (k != size - 1) {
                    sb.append("|");
                }
            }
            joined = sb.toString();
        }
        pingbackEvent.adSource = str + joined;
        pingbackEvent.extraInfo = adItem.getTrackingInfo(i);
        pingbackEvent.titleType = adItem.titleType;
        pingbackEvent.creativeId = adItem.getCreativeId();
        int positionKey = adItem.positionId & ~0xfff;
        // Only the map update and the flushes hold the lock; building the event above does not.
        synchronized (this) {
            Map map = (Map) this.adEvents.get(positionKey);
            if (map == null) {
                map = new HashMap();
                this.adEvents.put(positionKey, map);
            }
            List list = (List) map.get(adItem.positionId);
            if (list == null) {
                list = new ArrayList();
                map.put(adItem.positionId, list);
            }
            list.add(pingbackEvent);
            this.pendingCount++;
            if (this.pendingCount >= 5) {
                flushAdPingbacks();
            }
            flushMonitorPingbacks();
            flushStatisticsPingbacks();
        }
    }
}
