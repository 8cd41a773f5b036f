package com.taptap.sdk.update.bean

data class ForceUpdateResult(val forceUpdateInfo: ForceUpdateInfo)

/** releaseTime is in milliseconds since the epoch. */
data class ForceUpdateInfo(
    val versionName: String,
    val releaseTime: Long,
    val whatsNew: String
)
