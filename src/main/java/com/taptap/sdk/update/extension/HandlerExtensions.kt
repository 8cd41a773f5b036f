/*
 * Runs a block on the main thread's looper after delayMs milliseconds.
 */
package com.taptap.sdk.update.extension

import android.os.Handler
import android.os.Looper

fun runOnMainWithDelay(delayMs: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, delayMs)
}
