/*
 * Writes compliance info and error messages to the Android log under one shared tag.
 */
package com.taptap.sdk.compliance.internal

import android.util.Log

private const val TAG = "TapCompliance"

internal fun logInfo(message: String) {
    Log.i(TAG, message)
}

internal fun logError(message: String, throwable: Throwable? = null) {
    Log.e(TAG, message, throwable)
}
