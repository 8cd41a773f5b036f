package com.taptap.sdk.compliance.bean

data class RealNameConfig(val manualVerifyEnabled: Boolean)

/** A verified identity: its token and, when known, the age; -1 when it is not. */
data class IdentityVerifyState(val accessToken: String, var ageLimit: Int = -1)

data class UserInfo(val userId: String, val age: Int, val accessToken: String)

data class UserAntiConfig(
    val realNameState: RealNameState?,
    val antiAddiction: AntiAddiction?,
    val ageCheckResult: AgeCheckResult?
)

data class RealNameState(val ageLimit: Int?, val isAdult: Boolean?)

data class AntiAddiction(val policyHeartbeatInterval: Int?)

data class AgeCheckResult(val allow: Boolean?)

/** remainingMinutes is the play time left today; -1 when play is not limited. */
data class CheckPlayResult(val remainingMinutes: Int, val description: String)

data class CheckPaymentResult(val status: Boolean, val title: String, val description: String)
