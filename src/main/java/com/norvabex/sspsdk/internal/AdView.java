package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Hosts an ad. Its media reports progress through progressCallback; the value shows once the
 * progress bar has been added.
 */
public class AdView extends FrameLayout {
    public ProgressController progressController;
    public final ValueCallback progressCallback = new ProgressForwarder(this);

    public AdView(Context context) {
        super(context);
    }

    /** Adds the progress bar; progress reported before this is ignored. */
    public void showProgress() {
        if (progressController == null) {
            progressController = new ProgressController(getContext());
            addView(progressController.progressBar);
        }
    }
}
