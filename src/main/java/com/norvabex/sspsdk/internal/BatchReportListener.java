package com.norvabex.sspsdk.internal;

import java.util.ArrayList;

/**
 * 批量上报事件的监听器
 */
public final class BatchReportListener implements BatchListener {

    @Override
    public final void onBatchReady(DataBatch dataBatch) {
        // Reports event 12 for each item. One exception stops the loop and skips the remaining
        // items.
        try {
            for (AdItem adItem : (ArrayList<AdItem>) dataBatch.items) {
                AdEventReporter.getInstance().report(12, adItem, null);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onBatchFailed(DataBatch dataBatch, int errCode, String errMessage) {
    }
}
