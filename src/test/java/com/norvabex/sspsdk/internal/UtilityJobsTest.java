/*
 * Tests small helpers under Robolectric: thread naming, cache directories, the orientation range,
 * file download, setting views on the main thread, cloud-game detection and view visibility
 * tracking. Each test drives the helper directly and reads the result from fields, files, shadows
 * or a recorded list. The main looper, and the looper that the visibility checks use, are advanced
 * by hand.
 */
package com.norvabex.sspsdk.internal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvabex.sspsdk.component.imageview.QYNiceImageView;
import com.sun.net.httpserver.HttpServer;
import com.taptap.sdk.login.internal.util.CloudGameUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilityJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void threadFactoryNamesThreadsAndFallsBackToNormalPriority() {
        // Names follow ssp_thread_<name>_p<digits>t<count>, with the count starting at 1 for each
        // factory, and a valid priority is kept.
        NamedThreadFactory factory = new NamedThreadFactory("img", Thread.MAX_PRIORITY);
        Thread first = factory.newThread(() -> { });
        Thread second = factory.newThread(() -> { });
        assertTrue(first.getName().matches("ssp_thread_img_p\\d+t1"));
        assertTrue(second.getName().endsWith("t2"));
        assertEquals(Thread.MAX_PRIORITY, first.getPriority());
        assertFalse(first.isDaemon());
        // A priority outside Thread's range, such as 42, falls back to NORM_PRIORITY.
        assertEquals(Thread.NORM_PRIORITY, new NamedThreadFactory("x", 42).newThread(() -> { }).getPriority());
    }

    @Test
    public void cacheDirsLieUnderExternalDirs() {
        // A null context gives no directory; the apk folder sits under the external files dir, and
        // the font and image folders under the external cache dir.
        assertNull(CacheDirs.apkDir(null));
        assertEquals(new File(context.getExternalFilesDir(null), ".issp_apk"), CacheDirs.apkDir(context));
        assertEquals(new File(context.getExternalCacheDir(), ".issp_font"), CacheDirs.fontDir(context));
        assertEquals(new File(context.getExternalCacheDir(), ".issp_image"), CacheDirs.imageDir(context));
    }

    @Test
    public void orientationRangeFollowsEventsAndResets() {
        OrientationSensorListener listener = new OrientationSensorListener();
        // No magnetic sample yet: no orientation, so the limits stay at their extremes.
        listener.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 0f, 9.8f}).build());
        assertEquals(Float.MAX_VALUE, listener.minPitch, 0f);
        listener.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[]{0f, 20f, -40f}).build());
        listener.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 0f, 9.8f, 1f}).build());
        listener.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 9.8f, 0f}).build());
        // The latest accelerometer values are kept as the raw array.
        assertEquals(9.8f, listener.accelerometer[1], 0f);
        // Flat, then upright: pitch goes from 0 to -pi/2.
        assertEquals(0f, listener.maxPitch, 1e-3f);
        assertEquals(-Math.PI / 2, listener.minPitch, 1e-3);
        // reset puts minPitch back at Float.MAX_VALUE and maxRoll at -Float.MAX_VALUE, the same
        // extremes a new listener starts with.
        listener.reset();
        assertEquals(Float.MAX_VALUE, listener.minPitch, 0f);
        assertEquals(-Float.MAX_VALUE, listener.maxRoll, 0f);
    }

    @Test
    public void downloadWritesTheBodyAndAFailureLeavesTheFile() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the same body at every path, with status 200 only for /ok and 404 otherwise.
        server.createContext("/", exchange -> {
            byte[] body = "image-bytes".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File file = File.createTempFile("download", ".bin");
            ResourceUtils.downloadToFile(file, base + "/ok");
            assertEquals("image-bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

            // Overwrites the file so that the failed download can be shown to leave it as it was.
            Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
            try {
                ResourceUtils.downloadToFile(file, base + "/missing");
                fail("a 404 must throw");
            } catch (IOException expected) {
                // A 404 throws an IOException whose message is HTTP 404.
                assertEquals("HTTP 404", expected.getMessage());
            }
            assertEquals("old", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void textAndImageAreSetOnTheMainThread() {
        TextView textView = new TextView(context);
        // setTextAsync posts to the main looper, so the text stays empty until that looper runs.
        ResourceUtils.setTextAsync(context, textView, "hello");
        assertEquals("", textView.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", textView.getText().toString());

        QYNiceImageView imageView = new QYNiceImageView(context);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // ImageSetTask sets the bitmap on the view as soon as it runs, with no posting.
        new ImageSetTask(imageView, bitmap).run();
        assertSame(bitmap, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
    }

    @Test
    public void cloudGameIsDetectedByBindingTheDaemon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // By default the daemon binds, so the app counts as a cloud game and the connection is
        // unbound afterwards.
        assertTrue(CloudGameUtils.INSTANCE.isCloudGame(activity));
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());

        // Once the action can't be bound, the check returns false and no further connection is
        // left to unbind.
        shadowOf(activity.getApplication()).declareActionUnbindable("com.cloud.taptap.gaming.daemon");
        assertFalse(CloudGameUtils.INSTANCE.isCloudGame(activity));
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void visibilityTrackerReportsFirstResultThenChangesAndStop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        View view = new View(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        List<Boolean> seen = new ArrayList<>();
        // Threshold 0.5 and interval 100; the second start, with a listener that fails, shows that
        // a running tracker ignores another start.
        ViewVisibilityTracker tracker = new ViewVisibilityTracker(view, 0.5f, 100);
        tracker.start(seen::add);
        tracker.start(visible -> fail("a second start is ignored"));

        // Three checks of a visible view report true once: only the first result and later changes
        // are delivered.
        runChecks(3);
        assertEquals(List.of(true), seen);
        view.setVisibility(View.INVISIBLE);
        runChecks(2);
        assertEquals(List.of(true, false), seen);
        view.setVisibility(View.VISIBLE);
        runChecks(1);
        // stop reports a final false and clears started.
        tracker.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false, true, false), seen);
        assertFalse(tracker.started.get());
    }

    /**
     * Each round advances HandlerThreads.emptyViewThread's looper by one 100 ms interval, then
     * drains the main looper, where the results arrive.
     */
    private static void runChecks(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(HandlerThreads.emptyViewThread.getLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
