package com.norvabex.sspsdk.internal;

/**
 * Told the new index; value is an Integer.
 */
public interface IntegerCallback {
    void onIndexChanged(Object value);
}
