/*
 * Runnable that sets a captured bitmap on a captured image view when it runs, so the assignment
 * can be posted to whichever thread executes it.
 */
package com.norvabex.sspsdk.internal;

import android.graphics.Bitmap;

import com.norvabex.sspsdk.component.imageview.QYNiceImageView;

public final class ImageSetTask implements Runnable {
    public final Bitmap bitmap;

    public final QYNiceImageView view;

    public ImageSetTask(QYNiceImageView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        view.setImageBitmap(bitmap);
    }
}
