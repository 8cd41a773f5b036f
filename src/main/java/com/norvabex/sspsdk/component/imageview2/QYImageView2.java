package com.norvabex.sspsdk.component.imageview2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norvabex.sspsdk.internal.IntegerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of several images at a time and tells its index callback when the page changes.
 */
public class QYImageView2 extends ImageView {
    private final List<Bitmap> images = new ArrayList<>();
    private int currentIndex;
    private IntegerCallback indexCallback;

    public QYImageView2(Context context) {
        super(context);
    }

    public void setImages(List<Bitmap> bitmaps) {
        images.clear();
        images.addAll(bitmaps);
        currentIndex = 0;
        if (!images.isEmpty()) {
            setImageBitmap(images.get(0));
        }
    }

    public void setIndexCallback(IntegerCallback callback) {
        this.indexCallback = callback;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Shows the page at index; a change of page tells the index callback. */
    public void showPage(int index) {
        if (index < 0 || index >= images.size() || index == currentIndex) {
            return;
        }
        currentIndex = index;
        setImageBitmap(images.get(index));
        if (indexCallback != null) {
            indexCallback.onIndexChanged(index);
        }
    }
}
