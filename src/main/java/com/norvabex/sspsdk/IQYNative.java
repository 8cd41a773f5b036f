package com.norvabex.sspsdk;

/**
 * Native ads as the app sees them.
 */
public interface IQYNative {

    /**
     * The app's listener for native ad requests.
     */
    interface QYNativeAdListener {
        void onError(int code, String message);
    }
}
