/*
 * Tests how pingbacks are built and sent. Each test triggers reports through PingbackManager or
 * the ad listeners, then reads the JSON bodies that a local stub server receives. setUp clears the
 * PingbackManager and DeviceManager singletons and points PingbackConfig at the stub, so each test
 * starts from new managers and its uploads land on the stub. Assertions check each body's category
 * array and entry keys, and, where nothing should go out, that no body arrives within a short
 * wait.
 */
package com.norvabex.sspsdk.internal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.norvabex.sspsdk.IQYNative;
import com.norvabex.sspsdk.remote.SimulatorDetectService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.PingbackServer;

@RunWith(RobolectricTestRunner.class)
public class PingbackJobsTest {
    private PingbackServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        PingbackManager.instance = null;
        DeviceManager.instance = null;
        server = new PingbackServer();
        // Every upload in these tests goes to the stub server unless a test changes this URL.
        PingbackConfig.pingbackUrl = server.url();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private JSONObject next() throws Exception {
        // Waits, with a limit of 5000, for the next body the stub receives; a missing body fails
        // the test instead of returning null.
        String body = server.nextBody(5000);
        assertNotNull("a pingback was expected", body);
        return new JSONObject(body);
    }

    /**
     * Fixed values (request id req-1, pingback parameter app=demo, type 3, adnCodeId x, group type
     * 2, ad id from the position) that the tests match in the expected strings.
     */
    private static AdItem item(int positionId, String extraInfo) {
        AdItem item = new AdItem();
        item.adData = new AdData();
        item.adData.requestId = "req-1";
        item.adData.pingbackParams.put("app", "demo");
        item.positionId = positionId;
        item.type = 3;
        item.adnCodeId = "x";
        item.adId = "ad-" + positionId;
        item.extraInfo = extraInfo;
        item.adGroup.groupType = 2;
        return item;
    }

    @Test
    public void statisticsResultIsSentAtOnceWithBatchKeys() throws Exception {
        // A result report goes out at once: time 120 lands in x, and error code 5 with its message
        // goes to em, where the space in "time out" becomes a plus.
        PingbackManager.reportResult(item(0x12345, ""), 120, "time out", 5, false);
        JSONObject body = next();
        JSONObject entry = body.getJSONArray("statistics").getJSONObject(0);
        assertEquals("adn", entry.getJSONArray("t").getString(0));
        assertEquals("adnType:3;adnCodeId:x;time:120;s:0", entry.getString("x"));
        assertEquals("errCode:5;errMsg:time+out", entry.getString("em"));
        assertEquals("req-1", entry.getString("rid"));
        // The item's pingback parameters are merged into the body's top level, next to a positive
        // s and an rnw key.
        assertEquals("demo", body.getString("app"));
        assertTrue(body.getLong("s") > 0);
        assertTrue(body.has("rnw"));
    }

    @Test
    public void adEventsFlushOnTheFourthAndGroupByMaskedPosition() throws Exception {
        AdItem first = item(0x12345, "a,b");
        first.adGroup.siblings.add(item(0x12346, "c"));
        first.adGroup.siblings.add(item(0x12347, "d,e"));
        DataBatch batch = new DataBatch();
        batch.items.add(first);
        batch.items.add(item(0x12ABC, "f"));
        batch.items.add(item(0x13000, "g"));
        // The batch listener queues one fill event per item, three in all, and sends nothing yet.
        new BatchReportListener().onSuccess(batch);
        assertNull(server.nextBody(300));

        // The fourth event flushes the queue, split into one body per position group: 0x12345,
        // 0x12ABC and 0x12001 share a group, while 0x13000 goes alone.
        PingbackManager.getInstance().addAdEvent(12, item(0x12001, "h"));
        List<JSONArray> groups = new ArrayList<>();
        groups.add(next().getJSONArray("ad"));
        groups.add(next().getJSONArray("ad"));
        // The two bodies can arrive in either order, so they are sorted by size, larger first.
        groups.sort((a, b) -> b.length() - a.length());
        assertEquals(3, groups.get(0).length());
        assertEquals(1, groups.get(1).length());
        List<String> sources = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            assertEquals("fill", groups.get(0).getJSONObject(i).getJSONArray("t").getString(0));
            sources.add(groups.get(0).getJSONObject(i).getString("as"));
        }
        // The as value is the group type, then the item's extraInfo with commas removed, then each
        // sibling's extraInfo likewise, joined by bars: "a,b" with siblings "c" and "d,e" gives
        // 2:ab:c|de, and with no siblings the last part is empty.
        assertTrue(sources.contains("2:ab:c|de"));
        assertTrue(sources.contains("2:f:"));
        assertEquals("2:g:", groups.get(1).getJSONObject(0).getString("as"));
    }

    @Test
    public void monitorEventsGoUnderTheirCategories() throws Exception {
        PingbackManager manager = PingbackManager.getInstance();
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("size", 0);
        // Creative code 41 gives type crt_fail and error code 4101, and the extra map is written
        // to em as key:value.
        manager.addCreativeEvent(41, item(0x20001, ""), extra);
        JSONObject creative = next().getJSONArray("creative").getJSONObject(0);
        assertEquals("crt_fail", creative.getJSONArray("t").getString(0));
        assertEquals("4101", creative.getString("ec"));
        assertEquals("size:0", creative.getString("em"));

        HashMap<String, Object> tracking = new HashMap<>();
        tracking.put(ExtraKey.KEY_TRACKING_URL, "https://track.test/imp?a=7");
        tracking.put(ExtraKey.KEY_REQUEST_DURATION, 35);
        // Code 13 goes under tracking, with the tracking URL in x and the request duration as rd.
        manager.addTrackingEvent(13, item(0x20001, ""), tracking);
        JSONObject entry = next().getJSONArray("tracking").getJSONObject(0);
        assertEquals("tt:7;tu:https://track.test/imp?a=7;", entry.getString("x"));
        assertEquals(35, entry.getInt("rd"));
        // Code 15 goes under adxtracking, and its x has no URL part.
        manager.addTrackingEvent(15, item(0x20001, ""), tracking);
        assertEquals("tt:7;", next().getJSONArray("adxtracking").getJSONObject(0).getString("x"));

        // Codes 18 to 21 take their category from the matching config's "p"; others are dropped.
        AdItem configured = item(0x20001, "");
        configured.adData.trackingConfig = new JSONObject(
                "{\"https://other.test\":{\"p\":\"no\"},\"https://track.test\":{\"p\":\"thirdparty\",\"q\":\"1\",\"k\":\"v\"}}");
        manager.addTrackingEvent(19, configured, tracking);
        JSONObject third = next().getJSONArray("thirdparty").getJSONObject(0);
        // The matching entry's k is copied into the event but q is left out; the other.test entry
        // doesn't match and isn't used.
        assertEquals("v", third.getString("k"));
        assertFalse(third.has("q"));
        // Code 19 without a tracking config, and code 25, are both dropped, so no body follows.
        manager.addTrackingEvent(19, item(0x20001, ""), tracking);
        manager.addTrackingEvent(25, item(0x20001, ""), tracking);
        assertNull(server.nextBody(300));

        ResponseMeta meta = new ResponseMeta();
        meta.count = 2;
        AdData data = item(0, "").adData;
        data.groupId = 7;
        // A response event goes under rsk, with the status "200" in x and the meta count 2 as rc.
        manager.addResponseEvent(30, meta, "200", null, data);
        JSONObject response = next().getJSONArray("rsk").getJSONObject(0);
        assertEquals("rsp:200;devm:0;", response.getString("x"));
        assertEquals(2, response.getInt("rc"));
    }

    @Test
    public void oneOffStatisticsAndRelabelledResend() throws Exception {
        // One-off statistics with code 31 get rid strsp_fail and error code 3101, and keep the
        // given x.
        PingbackManager.sendStatistics(31, null, "", "bad", "k:v;");
        JSONObject entry = next().getJSONArray("statistics").getJSONObject(0);
        assertEquals("strsp_fail", entry.getString("rid"));
        assertEquals("3101", entry.getString("ec"));
        assertEquals("k:v;", entry.getString("x"));

        // Wraps the sent entry as a stored pingback string with s set to 1, which
        // sendPingbackWithExtras reads back.
        JSONObject stored = new JSONObject().put("pingback",
                new JSONObject().put("s", 1).put("statistics", new JSONArray().put(entry)).toString());
        HashMap<String, String> extras = new HashMap<>();
        extras.put(ExtraKey.KEY_DOWNLOAD_MSG, "disk full");
        // Resending with code 41 renews s above the stored 1 and relabels each entry as crt_fail,
        // with the download message as em.
        PingbackManager.sendPingbackWithExtras(41, stored.toString(), extras);
        JSONObject resent = next();
        assertTrue(resent.getLong("s") > 1);
        JSONObject relabelled = resent.getJSONArray("statistics").getJSONObject(0);
        assertEquals("crt_fail", relabelled.getJSONArray("t").getString(0));
        assertEquals("disk full", relabelled.getString("em"));
        // Code 15 relabels to adx_ok and leaves no error code.
        PingbackManager.sendPingbackWithExtras(15, stored.toString(), new HashMap());
        JSONObject success = next().getJSONArray("statistics").getJSONObject(0);
        assertEquals("adx_ok", success.getJSONArray("t").getString(0));
        assertEquals("", success.optString("ec"));
        // A stored pingback with no entries sends nothing.
        PingbackManager.sendPingbackWithExtras(41, "{\"pingback\":\"{}\"}", extras);
        assertNull(server.nextBody(300));
    }

    @Test
    public void inventoryEventIsSentOncePerAdData() throws Exception {
        AdData data = item(0, "").adData;
        data.inventoryParams.put("slot", "feed");
        // The first send for an AdData posts its inventory parameters under inventory, with type
        // s.
        PingbackManager.sendInventoryEvent(data);
        JSONObject inventory = next().getJSONArray("inventory").getJSONObject(0);
        assertEquals("s", inventory.getJSONArray("t").getString(0));
        assertEquals("feed", inventory.getString("slot"));
        // Sending the same AdData again does nothing.
        PingbackManager.sendInventoryEvent(data);
        AdData empty = item(0, "").adData;
        // An AdData with no inventory parameters sends nothing, and after that first attempt it
        // stays spent even once parameters are added.
        PingbackManager.sendInventoryEvent(empty);
        empty.inventoryParams.put("slot", "feed");
        PingbackManager.sendInventoryEvent(empty);
        assertNull(server.nextBody(300));
    }

    @Test
    public void pingbackUrlPrefersTheConfigThenTheStoredSetting() throws Exception {
        // An empty body is not sent.
        PingbackManager.sendPingback("");
        assertNull(server.nextBody(300));
        try (PingbackServer stored = new PingbackServer()) {
            ConfigStore.getInstance(app).putString("dpbu", stored.url());
            // The config URL wins over the stored dpbu setting while it is set.
            PingbackManager.sendPingback("{\"k\":1}");
            assertEquals("{\"k\":1}", server.nextBody(5000));
            PingbackConfig.pingbackUrl = null;
            // With the config URL null, the stored setting is used and is copied back into
            // PingbackConfig.
            PingbackManager.sendPingback("{\"k\":2}");
            assertEquals("{\"k\":2}", stored.nextBody(5000));
            assertEquals(stored.url(), PingbackConfig.pingbackUrl);
            assertNull(server.nextBody(300));
        }
    }

    @Test
    public void nativeErrorsReachTheListenerOnTheMainThread() {
        List<String> errors = new ArrayList<>();
        IQYNative.QYNativeAdListener listener = (code, message) -> errors.add(code + ":" + message);
        // onError posts to the main looper, so the listener hears nothing until the looper runs.
        new NativeAdBatchListener(app, null, listener) {
            @Override
            public void onSuccess(DataBatch batch) {
            }
        }.onError(null, 3, "no fill");
        assertTrue(errors.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("3:no fill"), errors);

        // With no listener nothing is posted, and the main looper stays idle.
        new NativeAdBatchListener(app, null, null) {
            @Override
            public void onSuccess(DataBatch batch) {
            }
        }.onError(null, 4, "none");
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void simulatorCheckBindsOnFirstResumeAfterTheWait() {
        ConfigStore store = ConfigStore.getInstance(app);
        store.putString("simdw", "1");
        // With simdw at 1 and simlt at the current time, the resume after checkSimulator does not
        // bind the detect service.
        store.putString("simlt", String.valueOf(System.currentTimeMillis()));
        DeviceManager.getInstance().checkSimulator();
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // Registers the service's binder so that bindService can connect under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SimulatorDetectService.class),
                Robolectric.setupService(SimulatorDetectService.class).onBind(null));
        // With simlt at 0 the next resume binds: two resumes still give only one binding, which is
        // unbound once sim is stored as 0 and simlt is updated.
        store.putString("simlt", "0");
        DeviceManager.getInstance().checkSimulator();
        Robolectric.buildActivity(Activity.class).setup();
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", store.getString("sim"));
        assertNotEquals("0", store.getString("simlt"));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
