/*
 * Collects ad, monitor and statistics pingback events in memory, serializes them to JSON with
 * JSONStringer and posts each group to a pingback endpoint. The add methods build a PingbackEvent
 * from an AdItem or AdData and file it under a group key, mostly the position id with its low 12
 * bits cleared. Then, holding the singleton's lock, they call the flush methods, which build one
 * JSON body per group, pass it to sendPingback and clear the queue. sendPingback submits a
 * PingbackTask to WorkerExecutor, so the network call runs off the caller's thread.
 * sendStatistics, sendPingbackWithExtras and sendInventoryEvent bypass the queues.
 */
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

@SuppressWarnings("all")
public final class PingbackManager {
    private static final String TAG = "ssp_pingback";
    /**
     * Lazily created singleton; volatile so a thread that reads it outside the lock in getInstance
     * sees a fully constructed manager.
     */
    public static volatile PingbackManager instance;
    /**
     * Counter checked against 5 before flushing ad events; in this class only addAdEvent raises
     * it.
     */
    public int pendingCount = 1;
    /**
     * Position key to a map from full position id to that id's event list.
     */
    public final ConcurrentHashMap adEvents = new ConcurrentHashMap();
    /**
     * Group key to a map from category name (creative, rsk or a tracking category) to that
     * category's event list.
     */
    public final ConcurrentHashMap monitorEvents = new ConcurrentHashMap();
    /**
     * Position key to a flat list of statistics events.
     */
    public final ConcurrentHashMap statisticsEvents = new ConcurrentHashMap();

    /**
     * Queues a statistics event for one result and does nothing for a null item. On failure the
     * message is "errCode:<errorCode>;errMsg:<encoded errorMessage>". The custom part is appended
     * to the item's tracking info. E.g. type 3, code id "x", time 120 and success give
     * "adnType:3;adnCodeId:x;time:120;s:1".
     */
    public static void reportResult(AdItem adItem, long time, String errorMessage, int errorCode, boolean success) {
        if (adItem != null) {
            HashMap params = new HashMap();
            if (!success) {
                params.put("errMsg", "errCode:" + errorCode + ";errMsg:" + JsonUtils.encode(errorMessage));
            }
            StringBuilder sb = new StringBuilder();
            sb.append("adnType:");
            sb.append(adItem.type);
            sb.append(";adnCodeId:");
            sb.append(adItem.adnCodeId);
            sb.append(";time:");
            sb.append(time);
            sb.append(success ? ";s:1" : ";s:0");
            params.put("extCustom", sb.toString());
            getInstance().addStatisticsEvent(52, adItem, params);
        }
    }

    /**
     * Quits silently when the item or its AdData is null. Otherwise builds a statistics event,
     * takes errMsg from params as the error message, appends extCustom to the tracking info,
     * queues the event and flushes.
     */
    public final void addStatisticsEvent(int code, AdItem adItem, HashMap params) {
        if (adItem == null) {
            return;
        }
        AdData adData = adItem.getAdData();
        if (adData == null) {
            return;
        }
        PingbackEvent pingbackEvent = new PingbackEvent(adData);
        pingbackEvent.type = PingbackTypes.getTypeName(code);
        pingbackEvent.errorCode = PingbackTypes.getErrorCode(code);
        pingbackEvent.adId = adItem.getAdId();
        pingbackEvent.extraInfo = adItem.getTrackingInfo(code);
        pingbackEvent.creativeId = adItem.getCreativeId();
        pingbackEvent.requestId = adData.requestId;
        if (params != null) {
            pingbackEvent.errorMessage = (String) params.get("errMsg");
            String custom = (String) params.get("extCustom");
            if (!TextUtils.isEmpty(custom)) {
                // Appended directly, with no separator between the tracking info and the custom
                // text.
                pingbackEvent.extraInfo += custom;
            }
        }
        // events are grouped by the position id with its low 12 bits cleared
        int positionKey = adItem.positionId & ~0xfff;
        // The outer map is concurrent but the ArrayList inside it is not, so the get-or-create and
        // the add must happen under the manager's lock.
        synchronized (this) {
            List list = (List) this.statisticsEvents.get(positionKey);
            if (list == null) {
                list = new ArrayList();
                this.statisticsEvents.put(positionKey, list);
            }
            list.add(pingbackEvent);
            if (this.statisticsEvents.size() < 1) {
                return;
            }
            // Flushing inside the lock sends the event just added together with every other queued
            // statistics group.
            flushStatisticsPingbacks();
        }
    }

    /**
     * Sends one body per position key. clear() runs after the catch as well, so the queue is
     * emptied even when building or sending fails part way through.
     */
    public final synchronized void flushStatisticsPingbacks() {
        try {
            if (this.statisticsEvents.isEmpty()) {
                return;
            }
            Iterator it = this.statisticsEvents.keySet().iterator();
            while (it.hasNext()) {
                sendPingback(buildStatisticsValue((List) this.statisticsEvents.get(it.next())));
            }
        } catch (Exception e) {
            Logger.error(TAG, "flushStatisticsPingback(): ", e);
        }
        this.statisticsEvents.clear();
    }

    /**
     * Builds {"statistics":[...]} plus shared top-level fields. Returns null for a null or empty
     * list or on a JSON error, and sendPingback ignores null.
     */
    public static String buildStatisticsValue(List list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("statistics").array();
            Iterator it = list.iterator();
            PingbackEvent lastEvent = null;
            while (it.hasNext()) {
                PingbackEvent event = (PingbackEvent) it.next();
                stringer.object();
                stringer.key("t").array();
                stringer.value(event.type);
                stringer.endArray();
                stringer.key("rd").value(event.requestDuration);
                JsonUtils.putOptional(stringer, "ec", event.errorCode);
                JsonUtils.putOptional(stringer, "ai", event.adId);
                JsonUtils.putOptional(stringer, "x", event.extraInfo);
                JsonUtils.putOptional(stringer, "rid", event.requestId);
                JsonUtils.putOptional(stringer, "em", event.errorMessage);
                JsonUtils.putOptional(stringer, "aci", event.creativeId);
                stringer.endObject();
                lastEvent = event;
            }
            stringer.endArray();
            // The shared top-level fields come only from the last event in the list, and lastEvent
            // is set whenever the list has an element.
            if (lastEvent != null) {
                lastEvent.appendExtras(stringer);
                return stringer.endObject().toString();
            }
            stringer.endObject();
            return null;
        } catch (JSONException e) {
            Logger.error(TAG, "buildStatisticsEventsValue(): json error:", e);
            return null;
        }
    }

    /**
     * Sends one statistics event at once without queueing. With no item or AdData the event
     * carries no ad fields, and requestId falls back to a value derived from the status code when
     * none is given.
     */
    public static void sendStatistics(int code, AdItem adItem, String requestId, String errorMessage, String extraInfo) {
        PingbackEvent pingbackEvent;
        if (adItem == null || adItem.getAdData() == null) {
            pingbackEvent = new PingbackEvent(null);
            if (!TextUtils.isEmpty(requestId)) {
                pingbackEvent.requestId = requestId;
            } else {
                pingbackEvent.requestId = JsonUtils.toSafeString("st" + StatusCodes.describe(code));
            }
            pingbackEvent.extraInfo = extraInfo;
        } else {
            pingbackEvent = new PingbackEvent(adItem.getAdData());
            // Plain string concatenation, so a null extraInfo appends the text "null".
            pingbackEvent.extraInfo = adItem.getTrackingInfo(code) + extraInfo;
            pingbackEvent.creativeId = adItem.getCreativeId();
            pingbackEvent.adId = adItem.getAdId();
        }
        pingbackEvent.type = PingbackTypes.getTypeName(code);
        pingbackEvent.errorCode = PingbackTypes.getErrorCode(code);
        pingbackEvent.errorMessage = errorMessage;
        ArrayList events = new ArrayList(1);
        events.add(pingbackEvent);
        sendPingback(buildStatisticsValue(events));
    }

    /**
     * json must be JSON whose "pingback" field is itself a JSON string. Adds a millisecond
     * timestamp "s" and "rnw", then overwrites type and error code on the first statistics entry
     * only. Any failure, including a null map, sends nothing.
     */
    public static void sendPingbackWithExtras(int code, String json, HashMap extras) {
        try {
            // The outer JSON is parsed first and its pingback string is parsed again. A missing
            // pingback gives an empty string, which throws a JSONException that the catch
            // swallows.
            JSONObject pingback = new JSONObject(new JSONObject(json).optString("pingback"));
            pingback.putOpt("s", System.currentTimeMillis());
            pingback.putOpt("rnw", RequestWindow.getWindow());
            JSONArray statistics = pingback.optJSONArray("statistics");
            if (statistics == null || statistics.length() <= 0) {
                return;
            }
            // optJSONObject returns null when the first entry is not an object; the putOpt call
            // then throws and the catch drops the send.
            JSONObject first = statistics.optJSONObject(0);
            JSONArray types = new JSONArray();
            types.put(PingbackTypes.getTypeName(code));
            first.putOpt("t", types);
            first.putOpt("ec", PingbackTypes.getErrorCode(code));
            if (extras.containsKey(ExtraKey.KEY_DOWNLOAD_MSG)) {
                first.putOpt("em", extras.get(ExtraKey.KEY_DOWNLOAD_MSG));
            }
            if (extras.containsKey(ExtraKey.KEY_DOWNLOAD_CUSTOM_INFO)) {
                first.putOpt("x", extras.get(ExtraKey.KEY_DOWNLOAD_CUSTOM_INFO));
            }
            sendPingback(pingback.toString());
        } catch (Exception ignored) {
        }
    }

    public static void sendInventoryEvent(AdData adData) {
        if (adData == null) {
            return;
        }
        // getAndSet(true) is evaluated first, so each AdData is reported at most once even across
        // threads. It is also marked reported when the later checks skip the send.
        if (adData.reported.getAndSet(true) || adData.inventoryParams.isEmpty() || StatusCodes.matches(3, adData.adType)) {
            return;
        }
        PingbackEvent pingbackEvent = new PingbackEvent(adData);
        pingbackEvent.type = "s";
        pingbackEvent.inventoryParams = adData.inventoryParams;
        pingbackEvent.requestId = adData.requestId;
        String body = "";
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.object();
            // The shared fields are written before the inventory array here, while the other
            // builders append them after their arrays.
            pingbackEvent.appendExtras(stringer);
            stringer.key("inventory").array();
            stringer.object();
            stringer.key("t").array();
            stringer.value(pingbackEvent.type);
            stringer.endArray();
            if (pingbackEvent.inventoryParams != null && !pingbackEvent.inventoryParams.isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) pingbackEvent.inventoryParams.entrySet()) {
                    // Entries with null values are left out of the inventory object.
                    if (entry.getValue() != null) {
                        stringer.key((String) entry.getKey()).value(entry.getValue());
                    }
                }
                JsonUtils.putOptional(stringer, "rid", pingbackEvent.requestId);
                stringer.endObject();
                stringer.endArray();
                stringer.endObject();
                body = stringer.toString();
            }
        } catch (JSONException e) {
            Logger.error(TAG, "buildInventoryEventsValue(): json error:", e);
        }
        // If a JSON error occurs, body stays empty and sendPingback sends nothing.
        sendPingback(body);
    }

    /**
     * The endpoint is chosen in order: the cached PingbackConfig.pingbackUrl, then the stored
     * config value, then the built-in default. Whichever is used stays cached in pingbackUrl for
     * later calls.
     */
    public static void sendPingback(String data) {
        if (StringUtils.isEmpty(data)) {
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
            httpRequestBuilder.body = StringUtils.toBytes(JsonUtils.encode(data));
            httpRequestBuilder.method = "POST";
            HttpRequest httpRequest = new HttpRequest(httpRequestBuilder);
            NetworkDispatcher dispatcher = NetworkDispatcher.getInstance();
            // Only the request is built here. The network call runs later on WorkerExecutor
            // through PingbackTask, so failures during the actual send are not caught by this
            // method.
            WorkerExecutor.instance.execute(new PingbackTask(dispatcher, httpRequest));
        } catch (Exception e) {
            Logger.error(TAG, "Exception. data: " + data, e);
        }
    }

    public static PingbackManager getInstance() {
        PingbackManager manager = instance;
        if (manager != null) {
            return manager;
        }
        synchronized (PingbackManager.class) {
            if (instance == null) {
                instance = new PingbackManager();
            }
            return instance;
        }
    }

    /**
     * Produces {category:[event,...], ..., shared fields} for one group key. Returns "" when the
     * group is missing or empty or JSON writing fails. Categories with null or empty lists are
     * left out.
     */
    public final String buildMonitorValue(int groupKey) {
        try {
            Map map = (Map) this.monitorEvents.get(groupKey);
            if (map == null || map.isEmpty()) {
                return "";
            }
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            PingbackEvent lastEvent = null;
            for (String category : (Set<String>) map.keySet()) {
                List list = (List) map.get(category);
                if (list != null && !list.isEmpty()) {
                    stringer.key(category).array();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        PingbackEvent event = (PingbackEvent) it.next();
                        stringer.object();
                        stringer.key("t").array();
                        stringer.value(event.type);
                        stringer.endArray();
                        stringer.key("rd").value(event.requestDuration);
                        stringer.key("rc").value(event.requestCount);
                        JsonUtils.putOptional(stringer, "ec", event.errorCode);
                        JsonUtils.putOptional(stringer, "em", event.errorMessage);
                        JsonUtils.putOptional(stringer, "ai", event.adId);
                        JsonUtils.putOptional(stringer, "rid", event.requestId);
                        JsonUtils.putOptional(stringer, "x", event.extraInfo);
                        JsonUtils.putOptional(stringer, "aci", event.creativeId);
                        JsonUtils.putOptional(stringer, "meti", event.metricId);
                        JsonUtils.putOptional(stringer, "tads", event.trackAds);
                        if (event.extras == null) {
                            stringer.endObject();
                        } else {
                            for (Map.Entry entry : (Set<Map.Entry>) event.extras.entrySet()) {
                                // Each extras entry becomes a top-level field of the event object;
                                // key q and null values are skipped.
                                if (!"q".equals(entry.getKey()) && entry.getValue() != null) {
                                    stringer.key((String) entry.getKey()).value(entry.getValue());
                                }
                            }
                            stringer.endObject();
                        }
                        lastEvent = event;
                    }
                    stringer.endArray();
                }
            }
            // The shared fields come from the last event written, and categories are iterated in
            // the HashMap order set up by addMonitorEvent.
            if (lastEvent != null) {
                lastEvent.appendExtras(stringer);
                return stringer.endObject().toString();
            }
            stringer.endObject();
            return "";
        } catch (JSONException ignored) {
            return "";
        }
    }

    /**
     * Writes one body per position key: a single ad array holding the events of every full
     * position id in that group, then the last event's shared fields. A JSON error in one group
     * logs and sends an empty body, which sendPingback ignores, and the loop goes on.
     */
    public final synchronized void flushAdPingbacks() {
        if (this.adEvents.isEmpty()) {
            return;
        }
        Iterator it = this.adEvents.keySet().iterator();
        while (it.hasNext()) {
            String body = "";
            try {
                Map map = (Map) this.adEvents.get(it.next());
                if (map != null && !map.isEmpty()) {
                    JSONStringer stringer = new JSONStringer();
                    stringer.object().key("ad");
                    stringer.array();
                    PingbackEvent lastEvent = null;
                    for (Integer positionId : (Set<Integer>) map.keySet()) {
                        List list = (List) map.get(positionId);
                        if (list != null && !list.isEmpty()) {
                            Iterator it2 = list.iterator();
                            while (it2.hasNext()) {
                                PingbackEvent event = (PingbackEvent) it2.next();
                                stringer.object();
                                stringer.key("t").array();
                                stringer.value(event.type);
                                stringer.endArray();
                                stringer.key("sq").value(0);
                                stringer.key("od").value(event.orderId);
                                stringer.key("ct").value(event.creativeType);
                                stringer.key("dp").value(event.dpValue);
                                JsonUtils.putOptional(stringer, "x", event.extraInfo);
                                JsonUtils.putOptional(stringer, "as", event.adSource);
                                JsonUtils.putOptional(stringer, "rid", event.requestId);
                                JsonUtils.putOptional(stringer, "tt", event.titleType);
                                JsonUtils.putOptional(stringer, "aci", event.creativeId);
                                stringer.endObject();
                                lastEvent = event;
                            }
                        }
                    }
                    stringer.endArray();
                    if (lastEvent != null) {
                        lastEvent.appendExtras(stringer);
                        body = stringer.endObject().toString();
                    } else {
                        stringer.endObject();
                    }
                }
            } catch (JSONException e) {
                Logger.error(TAG, "buildAdEventsValue(): json error:", e);
            }
            sendPingback(body);
        }
        // Cleared only after every group is sent. The method is synchronized and every add mutates
        // the maps under the same lock, so no event is added between sending and clearing.
        this.adEvents.clear();
    }

    /**
     * Files the event by group key, then by category. It then flushes ad events only once
     * pendingCount is at least 5, and flushes the monitor and statistics queues every time. In
     * practice each monitor event is sent at once along with anything else pending. This method
     * does not change pendingCount.
     */
    public final void addMonitorEvent(int groupKey, String category, PingbackEvent event) {
        synchronized (this) {
            Map map = (Map) this.monitorEvents.get(groupKey);
            if (map == null) {
                map = new HashMap();
                this.monitorEvents.put(groupKey, map);
            }
            List list = (List) map.get(category);
            if (list == null) {
                list = new ArrayList();
                map.put(category, list);
            }
            list.add(event);
            if (this.pendingCount >= 5) {
                flushAdPingbacks();
            }
            flushMonitorPingbacks();
            flushStatisticsPingbacks();
        }
    }

    /**
     * Sends one body per group key through buildMonitorValue. clear() runs even after an
     * exception, so groups not yet sent are dropped.
     */
    public final synchronized void flushMonitorPingbacks() {
        try {
            if (this.monitorEvents.isEmpty()) {
                return;
            }
            Iterator it = this.monitorEvents.keySet().iterator();
            while (it.hasNext()) {
                sendPingback(buildMonitorValue((Integer) it.next()));
            }
        } catch (Exception e) {
            Logger.error(TAG, "flushMonitorPingback(): ", e);
        }
        this.monitorEvents.clear();
    }

    /**
     * Files a creative monitor event. A non-null extras map is flattened into one string by
     * JsonUtils.joinMap and stored as the error message.
     */
    public final void addCreativeEvent(int code, AdItem adItem, HashMap extras) {
        if (adItem == null) {
            return;
        }
        AdData adData = adItem.getAdData();
        if (adData == null) {
            return;
        }
        PingbackEvent pingbackEvent = new PingbackEvent(adData);
        pingbackEvent.type = PingbackTypes.getTypeName(code);
        pingbackEvent.errorCode = PingbackTypes.getErrorCode(code);
        pingbackEvent.adId = adItem.getAdId();
        pingbackEvent.extraInfo = adItem.getTrackingInfo(code);
        if (extras != null) {
            pingbackEvent.errorMessage = JsonUtils.joinMap(extras, ";", ":", true);
        }
        pingbackEvent.creativeId = adItem.getCreativeId();
        pingbackEvent.requestId = adData.requestId;
        // E.g. position id 0x12345 (74565) gives key 0x12000 (73728), so ids 0x12000 to 0x12fff
        // share one group.
        addMonitorEvent(adItem.positionId & ~0xfff, "creative", pingbackEvent);
    }

    public final void addTrackingEvent(int code, AdItem adItem, HashMap extras) {
        String category;
        HashMap config;
        if (adItem == null) {
            return;
        }
        AdData adData = adItem.getAdData();
        if (adData == null) {
            return;
        }
        // The category depends on where the code falls by StatusCodes.compare: 10 to 13 gives
        // tracking, 14 to 17 gives adxtracking, and 18 to 21 reads the category from the AdData
        // tracking config. Any other code is dropped.
        if (StatusCodes.compare(code, 10) >= 0 && StatusCodes.compare(code, 13) <= 0) {
            category = "tracking";
            config = null;
        } else if (StatusCodes.compare(code, 14) >= 0 && StatusCodes.compare(code, 17) <= 0) {
            category = "adxtracking";
            config = null;
        } else {
            if (StatusCodes.compare(code, 18) < 0 || StatusCodes.compare(code, 21) > 0) {
                return;
            }
            // String.valueOf turns a missing URL into the text "null", which is not empty and so
            // still goes through the prefix search.
            String trackingUrl = String.valueOf(extras.get(ExtraKey.KEY_TRACKING_URL));
            JSONObject matched = null;
            if (StringUtils.isEmpty(trackingUrl) || adData.trackingConfig == null) {
                config = new HashMap(0);
            } else {
                Iterator keys = adData.trackingConfig.keys();
                while (keys.hasNext()) {
                    String prefix = String.valueOf(keys.next());
                    // The first config key that is a prefix of the URL wins, in the JSONObject's
                    // key order. With no match, toMap receives null.
                    if (trackingUrl.startsWith(prefix)) {
                        matched = adData.trackingConfig.optJSONObject(prefix);
                        break;
                    }
                }
                config = JsonUtils.toMap(matched);
            }
            // The matched config must contain p, whose string value becomes the category. The
            // whole config is later copied into the event's extras, so p is also written as a
            // field.
            if (config.isEmpty() || config.get("p") == null) {
                return;
            }
            category = String.valueOf(config.get("p"));
        }
        PingbackEvent pingbackEvent = new PingbackEvent(adData);
        pingbackEvent.type = PingbackTypes.getTypeName(code);
        pingbackEvent.errorCode = PingbackTypes.getErrorCode(code);
        if (config != null && !config.isEmpty()) {
            pingbackEvent.extras = new HashMap();
            pingbackEvent.extras.putAll(config);
        }
        // For the tracking and adxtracking ranges a null extras map is tolerated here: the
        // exception is logged and the event is still queued, without duration, count or URL info.
        try {
            pingbackEvent.requestDuration = JsonUtils.toInt(extras.get(ExtraKey.KEY_REQUEST_DURATION), 0);
            pingbackEvent.requestCount = JsonUtils.toInt(extras.get(ExtraKey.KEY_REQUEST_COUNT), 0);
            String url = (String) extras.get(ExtraKey.KEY_TRACKING_URL);
            if (!StringUtils.isEmpty(url)) {
                // E.g. a query with a=7 gives "tt:7;", and no a parameter gives "tt:null;". The
                // full URL is added as tu only when the code has a non-empty error code.
                pingbackEvent.extraInfo = "tt:" + Uri.parse(url).getQueryParameter("a") + ";";
                if (!TextUtils.isEmpty(PingbackTypes.getErrorCode(code))) {
                    pingbackEvent.extraInfo += "tu:" + url + ";";
                }
            }
        } catch (Exception e) {
            Logger.error("ssp_sdk", "assembleTrackEvent():", e);
        }
        pingbackEvent.adId = adItem.getAdId();
        pingbackEvent.creativeId = adItem.getCreativeId();
        pingbackEvent.requestId = adData.requestId;
        addMonitorEvent(adItem.positionId & ~0xfff, category, pingbackEvent);
    }

    /**
     * Files an rsk monitor event under adData.groupId instead of a position key; responseMeta must
     * be non-null. E.g. response "ok" with an initialized DeviceManager gives extraInfo
     * "rsp:ok;devm:1;".
     */
    public final void addResponseEvent(int code, ResponseMeta responseMeta, String response, String errorMessage, AdData adData) {
        if (adData == null) {
            return;
        }
        PingbackEvent pingbackEvent = new PingbackEvent(adData);
        pingbackEvent.type = PingbackTypes.getTypeName(code);
        pingbackEvent.errorCode = PingbackTypes.getErrorCode(code);
        pingbackEvent.requestId = adData.requestId;
        pingbackEvent.errorMessage = errorMessage;
        pingbackEvent.requestCount = responseMeta.count;
        pingbackEvent.requestDuration = responseMeta.duration;
        pingbackEvent.extraInfo = "rsp:" + response + ";devm:" + (DeviceManager.getInstance().initialized ? "1;" : "0;");
        addMonitorEvent(adData.groupId, "rsk", pingbackEvent);
    }

    /**
     * adItem, its adGroup and every extraInfo read here must be non-null, since none of them is
     * checked before use.
     */
    public final void addAdEvent(int code, AdItem adItem) {
        AdData adData = adItem.getAdData();
        if (adData == null) {
            return;
        }
        PingbackEvent pingbackEvent = new PingbackEvent(adData);
        pingbackEvent.type = PingbackTypes.getTypeName(code);
        pingbackEvent.requestId = adData.requestId;
        pingbackEvent.orderId = adItem.orderId;
        pingbackEvent.creativeType = adItem.creativeType;
        pingbackEvent.dpValue = adItem.dpValue;
        String prefix = adItem.adGroup.groupType + ":" + adItem.extraInfo.replaceAll(",", "") + ":";
        ArrayList<String> siblingInfos = new ArrayList<>();
        ArrayList<AdItem> siblings = adItem.adGroup.siblings;
        if (siblings != null && !siblings.isEmpty()) {
            Iterator<AdItem> it = siblings.iterator();
            while (it.hasNext()) {
                siblingInfos.add(it.next().extraInfo.replaceAll(",", ""));
            }
        }
        // sibling infos joined with "|"
        String joined;
        if (siblingInfos.isEmpty()) {
            joined = "";
        } else {
            StringBuilder sb = new StringBuilder();
            int size = siblingInfos.size();
            for (int k = 0; k < size; k++) {
                sb.append(siblingInfos.get(k));
                if (k != size - 1) {
                    sb.append("|");
                }
            }
            joined = sb.toString();
        }
        // Commas are stripped from each info. E.g. group type 2, item info "a,b" and siblings "c"
        // and "d,e" give adSource "2:ab:c|de".
        pingbackEvent.adSource = prefix + joined;
        pingbackEvent.extraInfo = adItem.getTrackingInfo(code);
        pingbackEvent.titleType = adItem.titleType;
        pingbackEvent.creativeId = adItem.getCreativeId();
        int positionKey = adItem.positionId & ~0xfff;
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
            // E.g. from the initial 1, the fourth ad event makes it 5 and triggers the first ad
            // flush, and nothing in this class lowers it again.
            this.pendingCount++;
            if (this.pendingCount >= 5) {
                flushAdPingbacks();
            }
            flushMonitorPingbacks();
            flushStatisticsPingbacks();
        }
    }
}
