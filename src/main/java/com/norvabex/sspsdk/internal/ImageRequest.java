/*
 * Immutable pairing of an image view with the URL to load into it.
 */
package com.norvabex.sspsdk.internal;

import com.norvabex.sspsdk.component.imageview2.QYImageView2;

public final class ImageRequest {

    public final String url;
    public final QYImageView2 view;

    public ImageRequest(QYImageView2 view, String url) {
        this.view = view;
        this.url = url;
    }
}
