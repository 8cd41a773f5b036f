/*
 * Mutable holder for one ad's display state: the ad item, an optional bitmap and listener, the
 * size, and playback flags. Autoplay is on and the play option is ALWAYS by default.
 */
package com.norvabex.sspsdk.internal;

import android.graphics.Bitmap;

import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.QyVideoPlayOption;

/**
 * Ad view state.
 */
public final class AdViewState {
    /** Ad item */
    public final AdItem adItem;

    public Bitmap bitmap;

    public IQyBanner.IAdInteractionListener listener;

    public int width;

    public int height;

    public boolean autoPlay = true;

    /** Video play option. */
    public QyVideoPlayOption playOption = QyVideoPlayOption.ALWAYS;

    public boolean paused;

    public AdViewState(AdItem adItem) {
        this.adItem = adItem;
    }
}
