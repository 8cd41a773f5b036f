/*
 * Forwards a Float result as progress to the owner's progress controller, and does nothing when no
 * controller is set.
 */
package com.norvabex.sspsdk.internal;

/**
 * 进度值转发器
 */
public final class ProgressForwarder implements ValueCallback {
    public final AdView owner;

    public ProgressForwarder(AdView owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Object value) {
        if (null != owner.progressController) {
            owner.progressController.setProgress((Float) value);
        }
    }
}
