package com.norvabex.sspsdk.internal;

import android.view.View;

import com.norvabex.sspsdk.component.imageview2.QYImageView2;

/**
 * Holds a multi-image view and the index of its current page, and tells the app's listener when
 * the page changes.
 */
public final class ImageHost {
    public final View imageView;
    public int currentIndex;
    public IntegerCallback indexListener;

    public ImageHost(QYImageView2 imageView, IntegerCallback indexListener) {
        this.imageView = imageView;
        this.indexListener = indexListener;
        imageView.setIndexCallback(new PageIndexForwarder(this));
    }
}
