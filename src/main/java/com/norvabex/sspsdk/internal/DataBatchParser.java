/*
 * Turns a raw ad-server JSON response into a DataBatch and copies its top-level fields onto the
 * supplied AdData. When that AdData asks for a config update, it also pushes server settings into
 * static PingbackConfig fields, into ConfigStore, and into the adn and waterfall config managers.
 * A status matching code 9 is handled as an install-config response instead: it refreshes the
 * InstallConfig singleton and returns null without building a batch. Malformed top-level JSON
 * throws JSONException to the caller, while nested fields are read with opt calls, so absent keys
 * give empty strings, zeros or nulls.
 */
package com.norvabex.sspsdk.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad data batch parser.
 */
public abstract class DataBatchParser {

    public static DataBatch parse(final String raw, final AdData adData) throws JSONException {

        // Throws if raw is not a JSON object, before anything on adData has been set.
        final JSONObject node = new JSONObject(raw);

        // Install-config branch. Callers get null here, not a batch.
        if (StatusCodes.matches(9, adData.status)) {
            InstallConfig config = InstallConfig.getInstance();
            // Any exception inside this block is swallowed, so a bad install payload still returns
            // null.
            try {
                // An empty response object leaves InstallConfig untouched.
                if (node.length() != 0) {
                    JSONArray apkArray = node.optJSONArray("installApkList");
                    ArrayList apkList = new ArrayList<>();
                    if (apkArray != null) {
                        for (int i = 0; i < apkArray.length(); i++) {
                            try {
                                Object item = apkArray.opt(i);
                                // Entries that are not strings are skipped.
                                if (item instanceof String) {
                                    apkList.add((String) item);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    config.apkList = apkList;
                    JSONObject installConfig = node.optJSONObject("globalConfig");
                    // Becomes -1 when either globalConfig or its installInterval is missing.
                    config.installInterval = installConfig != null ? installConfig.optLong("installInterval", -1L) : -1L;
                    // Passes the queued pending entries to flush and then empties the queue, so
                    // each entry is handed over only once.
                    config.flush(config.pending);
                    config.pending.clear();
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }

        adData.pc = node.optJSONObject("pc");
        // optString returns "" for a missing key, so these fields are never left null by a missing
        // key.
        adData.videoEventId = node.optString("videoEventId");

        adData.requestId = node.optString("requestId");
        adData.sei = node.optString("sei");
        // network falls back to 0.
        adData.network = node.optInt("network", 0);

        adData.errMsg = node.optString("errMsg", "");

        // pbp & inv
        adData.pbpMap = JsonUtils.toMap(node.optJSONObject("pbp"));
        adData.invMap = JsonUtils.toMap(node.optJSONObject("inv"));

        adData.jgl = node.optJSONObject("jgl");
        adData.vdi = node.optJSONObject("vdi");

        // adc
        JSONObject adc = node.optJSONObject("adc");
        // An empty or missing adc object leaves the three adc fields as they were.
        if (adc != null && adc.length() != 0) {
            adData.adcAi = adc.optString("ai");
            adData.adcFp = adc.optString("fp");
            adData.adcLm = adc.optString("lm");
        }

        // adnt
        JSONArray adnt = node.optJSONArray("adnt");
        // A new map replaces the old one only when adnt has entries. Entries that share an id
        // overwrite each other, and the last one wins.
        if (adnt != null && adnt.length() > 0) {
            adData.adntMap = new ConcurrentHashMap<>();
            for (int i = 0; i < adnt.length(); i++) {
                JSONObject adnObject = adnt.optJSONObject(i);
                if (adnObject != null) {
                    AdnEntry adnEntry = new AdnEntry(adnObject);
                    adData.adntMap.put(adnEntry.id, adnEntry);
                }
            }
        }

        // cupidExtras
        JSONObject cupidExtras = node.optJSONObject("cupidExtras");
        // Without cupidExtras, clientIp and admToApp keep their previous values.
        if (cupidExtras != null) {
            adData.clientIp = cupidExtras.optString("clientIp");
            adData.admToApp = cupidExtras.optInt("admToApp", 0);
        }

        // sbp & smp
        HashMap merged = JsonUtils.toMap(node.optJSONObject("sbp"));
        // smp is merged after sbp, so on a shared key the smp value wins. For example, sbp {a:1}
        // and smp {a:2,b:3} merge to a:2, b:3 before being joined with ";" and ":".
        merged.putAll(JsonUtils.toMap(node.optJSONObject("smp")));
        adData.sbpSmp = JsonUtils.join(merged, ";", ":", true);

        // The batch is created here. Everything after this point only sets adData.weid or global
        // configuration, and this same batch is returned.
        DataBatch batch = new DataBatch(adData, node);

        // Third party id.
        JSONObject tpi = node.optJSONObject("third_uid");
        if (tpi != null) {
            adData.weid = tpi.optString("weid");
        }

        // The global settings below are rewritten only when configUpdate is set. Otherwise parsing
        // ends after weid.
        if (adData.configUpdate) {
            // A missing ims gives "", so trim() always has a string and an empty value is stored.
            PingbackConfig.ims = node.optString("ims").trim();
            ConfigStore.getInstance(AppContext.context).putString("iad_dev", "dims", PingbackConfig.ims);

            PingbackConfig.ck = node.optString("ck").trim();
            ConfigStore.getInstance(AppContext.context).putString("iad_dev", "dck", PingbackConfig.ck);

            // req timeout
            final JSONArray timeouts = node.optJSONArray("reqTimeouts");
            if (timeouts != null && timeouts.length() > 0) {
                // Entries that cannot be read as numbers become 0 through optInt. For example,
                // [3000, "x"] gives {3000, 0}.
                int[] reqTimeouts = new int[timeouts.length()];
                for (int i = 0; i < timeouts.length(); i++) {
                    reqTimeouts[i] = timeouts.optInt(i);
                }
                PingbackConfig.reqTimeouts = reqTimeouts;
                // Persists the raw array text, not the parsed ints.
                ConfigStore.getInstance(AppContext.context).putString("iad_dev", "dmto", timeouts.toString());
            }

            // url config
            JSONObject urlConfig = node.optJSONObject("urlConfig");
            if (urlConfig != null) {
                // mixer url
                JSONArray mixers = urlConfig.optJSONArray("mixer");
                if (mixers != null && mixers.length() > 0) {
                    // Only the first URL in each list is used. An empty one keeps the current
                    // value.
                    String url = mixers.optString(0);
                    if (!StringUtils.isEmpty(url)) {
                        PingbackConfig.mixerUrl = url;
                        ConfigStore.getInstance(AppContext.context).putString("iad_dev", "dmu", PingbackConfig.mixerUrl);
                    }
                }

                // pingback url
                JSONArray pingbacks = urlConfig.optJSONArray("pingback");
                if (pingbacks != null && pingbacks.length() > 0) {
                    String url = pingbacks.optString(0);
                    if (!StringUtils.isEmpty(url)) {
                        PingbackConfig.pingbackUrl = url;
                        ConfigStore.getInstance(AppContext.context).putString("iad_dev", "dpbu", PingbackConfig.pingbackUrl);
                    }
                }

                // adx tracking
                String adxUrl = urlConfig.optString("adxTracking");
                if (!StringUtils.isEmpty(adxUrl)) {
                    // The three tracking URLs are set in memory only, while mixer and pingback are
                    // also persisted.
                    PingbackConfig.adxTrackingUrl = adxUrl;
                }

                // cupid tracking
                String cupidUrl = urlConfig.optString("cupidTracking");
                if (!StringUtils.isEmpty(cupidUrl)) {
                    PingbackConfig.cupidTrackingUrl = cupidUrl;
                }

                // qilin tracking
                String qilinUrl = urlConfig.optString("qilinTracking");
                if (!StringUtils.isEmpty(qilinUrl)) {
                    PingbackConfig.qilinTrackingUrl = qilinUrl;
                }
            }

            // global config
            JSONObject globalConfig = node.optJSONObject("globalConfig");
            if (globalConfig != null && globalConfig.length() != 0) {
                // A missing key is stored as an empty string.
                HashMap<String, String> configMap = new HashMap<>(4);

                configMap.put("ccm", globalConfig.optString("ccm"));
                configMap.put("acm", globalConfig.optString("acm"));
                configMap.put("qcm", globalConfig.optString("qcm"));
                configMap.put("rao", globalConfig.optString("rao"));

                configMap.put("dpws", globalConfig.optString("dpws"));

                // Uses putAll without the iad_dev name passed elsewhere. riskTime is then read in
                // seconds (default 600) and converted to milliseconds, so 600 gives 600000.
                ConfigStore.getInstance(AppContext.context)
                        .putAll(configMap);

                // risk time in milliseconds
                PingbackConfig.riskTimeMs = globalConfig.optInt("riskTime", 600) * 1000;
            }

            if (tpi != null) {
                String qyId = tpi.optString("qyid");

                if (!StringUtils.isEmpty(qyId)) {
                    // Only a qyid that differs from the current one is stored and persisted.
                    if (!qyId.equals(QyIdStore.qyId)) {
                        QyIdStore.qyId = qyId;
                        ConfigStore.getInstance(AppContext.context)
                                .putString("iad_dev", "dqyid", qyId);
                        // When QyIdStore is not enabled, the new id is also copied to the
                        // UserSession.
                        if (!QyIdStore.isEnabled() && !StringUtils.isEmpty(qyId)) {
                            UserSession.instance
                                    .qyId = qyId;
                        }
                    }
                }
            }

            // The adn and waterfall configs are refreshed only while QyIdStore is enabled.
            if (QyIdStore.isEnabled()) {

                // && binds tighter than ||, so this block runs when the status matches 4, 5 or 7
                // and sbp is present, or whenever adnData is present. For example, status 4 with
                // neither sbp nor adnData skips it.
                if ((StatusCodes.matches(4, adData.status)
                        || StatusCodes.matches(5, adData.status)
                        || StatusCodes.matches(7, adData.status)) && node.has("sbp")
                        || node.has("adnData")) {
                    AdnConfigManager adnManager = AdnConfigManager.getInstance();
                    String adnData = node.optString("adnData");
                    // Missing adnData turns adn off. The stored config is cleared only on the
                    // change from true to false, so repeated responses write nothing.
                    if (TextUtils.isEmpty(adnData)) {
                        Logger.log("ssp_sdk", "adn updateConfig(): close.", null);
                        if (adnManager.enabled.compareAndSet(true, false)) {
                            ConfigStore.getInstance(AppContext.context).putString("iad_dev", "ladnc", "");
                        }
                    } else {
                        String adnHash = JsonUtils.digest(adnData);
                        // An equal digest means the config is unchanged, so parsing and persisting
                        // are skipped.
                        if (!TextUtils.equals(adnHash, adnManager.hash)) {
                            "adn updateConfig(): .".concat(adnHash);
                            try {
                                // Parsing comes first, so a JSONException leaves the old hash and
                                // config in place, and the same data is tried again on the next
                                // response.
                                JSONObject adnConfig = new JSONObject(adnData);
                                adnManager.hash = adnHash;
                                adnManager.update(adnConfig);
                                // Stored as the hash, then "||", then a summary of the data.
                                ConfigStore.getInstance(AppContext.context)
                                        .putString("iad_dev", "ladnc", adnManager.hash + "||" + JsonUtils.summarize(adnData));
                            } catch (JSONException e) {
                                Logger.log("ssp_sdk", "updateConfig json error", e);
                            }
                        }
                    }
                }

                // Same precedence as above: the block runs for status 8 or 7 with sbp present, or
                // whenever waterfallData is present.
                if ((StatusCodes.matches(8, adData.status)
                        || StatusCodes.matches(7, adData.status)) && node.has("sbp")
                        || node.has("waterfallData")) {
                    WaterfallConfigManager waterfallManager = WaterfallConfigManager.getInstance();
                    String waterfallData = node.optString("waterfallData");
                    // Missing waterfallData clears both the persisted and the in-memory waterfall
                    // config. The hash and map are reset together under the manager's lock.
                    if (TextUtils.isEmpty(waterfallData)) {
                        ConfigStore.getInstance(AppContext.context).putString("iad_dev", "wadnc", "");
                        synchronized (waterfallManager) {
                            waterfallManager.hash = null;
                            waterfallManager.waterfallMap = null;
                        }
                    } else {
                        String waterfallHash = JsonUtils.digest(waterfallData);
                        // parseWaterfall runs outside the lock, so the lock is held only while the
                        // map is swapped in.
                        if (!TextUtils.equals(waterfallHash, waterfallManager.hash)) {
                            waterfallManager.hash = waterfallHash;
                            HashMap waterfallMap = WaterfallConfigManager.parseWaterfall(waterfallData);
                            synchronized (waterfallManager) {
                                waterfallManager.waterfallMap = waterfallMap;
                            }
                            ConfigStore.getInstance(AppContext.context)
                                    .putString("iad_dev", "wadnc", waterfallManager.hash + "||" + JsonUtils.summarize(waterfallData));
                        }
                    }

                    // pause config
                    ConfigStore.getInstance(AppContext.context)
                            .putString("iad_dev", "dpwc", node.optString("pauseConfig"));
                }
            }

        }
        // Returned for every response outside the install branch, whether or not the config was
        // updated.
        return batch;
    }

}
