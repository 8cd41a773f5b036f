/*
 * Reports a delivered batch: on success each item in it is queued as an ad event with code 12
 * through the shared PingbackManager, and errors are ignored.
 */
package com.norvabex.sspsdk.internal;

/**
 * 批量上报事件的监听器
 */
public final class BatchReportListener implements BatchListener {

    @Override
    public final void onSuccess(DataBatch dataBatch) {
        try {
            for (AdItem adItem : dataBatch.items) {
                PingbackManager.getInstance().addAdEvent(12, adItem);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onError(DataBatch dataBatch, int errCode, String errMessage) {
    }
}
