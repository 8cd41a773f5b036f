/*
 * Runnable that shows the host's dialog over the given activity when it runs, so the dialog can be
 * posted to a handler instead of shown inline.
 */
package com.norvabex.sspsdk.internal;

import android.app.Activity;

public final class ShowDialogTask implements Runnable {
    public final InteractionHost host;
    public final Activity activity;

    public ShowDialogTask(InteractionHost host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public void run() {
        host.dialog.show(activity);
    }
}
