/*
 * A Runnable carrying a TextView and the text to put in it, so a text change made elsewhere can be
 * posted to the main thread, where views are changed.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.widget.TextView;

/**
 * Sets a TextView's text; posted to the main thread.
 */
public final class TextSetTask implements Runnable {
    public final Context context;
    public final TextView textView;
    public final String text;

    public TextSetTask(Context context, TextView textView, String text) {
        this.context = context;
        this.textView = textView;
        this.text = text;
    }

    @Override
    public final void run() {
        textView.setText(text);
    }
}
