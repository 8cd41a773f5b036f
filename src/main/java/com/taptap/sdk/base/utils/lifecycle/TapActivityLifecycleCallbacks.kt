package com.taptap.sdk.base.utils.lifecycle

import android.content.Context

/**
 * Told when the app comes to the foreground (its first activity starts) and goes to the
 * background (its last started activity stops).
 */
interface TapActivityLifecycleCallbacks {
    fun onForeground(context: Context)

    fun onBackground(context: Context)
}
