package com.norvabex.sspsdk.internal;

/**
 * Receives the result of one ad request, with either success or an error code and message.
 */
public interface BatchListener {

    /**
     * Success.
     *
     * @param batch Batch data.
     */
    void onSuccess(DataBatch batch);

    /**
     * Error occurred.
     *
     * @param batch Batch data.
     * @param code Error code.
     * @param error Error message.
     */
    void onError(DataBatch batch, int code, String error);

}
