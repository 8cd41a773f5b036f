package com.taptap.sdk.kit.internal

import android.content.Context

/**
 * The kit-wide application context, set by the host when the SDK starts.
 */
object TapTapKit {
    lateinit var context: Context
}
