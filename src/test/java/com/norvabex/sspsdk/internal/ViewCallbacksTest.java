/*
 * Robolectric tests for two view callbacks. The first is an ad view's progress callback, which
 * must not act before showProgress builds its controller. The second is an image host that tracks
 * the page its image view shows and passes each change to an optional listener.
 */
package com.norvabex.sspsdk.internal;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.norvabex.sspsdk.component.imageview2.QYImageView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewCallbacksTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void progressShowsOnceTheControllerExists() {
        AdView adView = new AdView(context);
        // A progress value that arrives before showProgress is expected to be dropped and not to
        // create the controller.
        adView.progressCallback.onResult(30f);
        assertNull(adView.progressController);
        adView.showProgress();
        // 42.6 must show as 43, so the value is rounded to the nearest whole percent and not cut
        // to 42.
        adView.progressCallback.onResult(42.6f);
        assertEquals(43, adView.progressController.progressBar.getProgress());
        assertSame(adView.progressController.progressBar, adView.getChildAt(0));
    }

    @Test
    public void pageChangeStoresTheIndexAndTellsTheListener() {
        QYImageView2 view = new QYImageView2(context);
        Bitmap page = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        view.setImages(Collections.nCopies(3, page));
        List<Object> seen = new ArrayList<>();
        ImageHost host = new ImageHost(view, seen::add);
        view.showPage(2);
        assertEquals(2, host.currentIndex);
        assertEquals(List.of(2), seen);

        // With the listener cleared the index must still update, and the listener must not be
        // called again.
        host.indexListener = null;
        view.showPage(1);
        assertEquals(1, host.currentIndex);
        assertEquals(1, seen.size());
    }
}
