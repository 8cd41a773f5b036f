/*
 * An ImageView subclass that only hands its context, and optionally its XML attributes, to the
 * ImageView constructors, adding no behavior of its own.
 */
package com.norvabex.sspsdk.component.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The SDK's image view.
 */
public class QYNiceImageView extends ImageView {

    public QYNiceImageView(Context context) {
        super(context);
    }

    public QYNiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
