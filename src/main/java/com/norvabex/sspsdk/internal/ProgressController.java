package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Shows a progress value, in percent, on a horizontal progress bar.
 */
public final class ProgressController {
    public final ProgressBar progressBar;

    public ProgressController(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
    }

    public void setProgress(float percent) {
        progressBar.setProgress(Math.round(percent));
    }
}
