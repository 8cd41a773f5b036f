/*
 * Single-method callback that receives one untyped result value.
 */
package com.norvabex.sspsdk.internal;

public interface ValueCallback {
    void onResult(Object value);
}
