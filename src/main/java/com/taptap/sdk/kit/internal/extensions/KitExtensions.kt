package com.taptap.sdk.kit.internal.extensions

import android.content.pm.PackageManager
import android.widget.Toast
import com.taptap.sdk.kit.internal.TapTapKit
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The store app's package. */
const val TAP_PACKAGE_NAME = "com.taptap"

/** Whether the store app is installed on this device. */
fun isTapInstalled(): Boolean = try {
    TapTapKit.context.packageManager.getPackageInfo(TAP_PACKAGE_NAME, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

/** Density-independent pixels to pixels, with the kit context's density. */
fun Float.toPx(): Int = (this * TapTapKit.context.resources.displayMetrics.density + 0.5f).toInt()

/** A time in milliseconds since the epoch as a date, like 2026-12-16. */
fun Long.toDateString(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(this))

fun showToast(message: String?) {
    Toast.makeText(TapTapKit.context, message, Toast.LENGTH_SHORT).show()
}
