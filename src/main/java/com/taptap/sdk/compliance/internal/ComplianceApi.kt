package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.ComplianceAuthorizationCallback
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.kit.internal.callback.TapTapCallback

/**
 * The compliance service's calls. The host registers its client with ServiceManager.
 */
interface ComplianceApi {
    fun fetchRealNameConfig(userId: String, callback: TapTapCallback<RealNameConfig?>)

    fun verifyIdentity(name: String, idNumber: String, callback: TapTapCallback<IdentityVerifyState>)

    fun fetchUserAntiConfig(accessToken: String, callback: TapTapCallback<UserAntiConfig>)

    /** first: whether the user's play is not limited by age. */
    fun checkPlayable(accessToken: String, callback: TapTapCallback<Pair<Boolean, CheckPlayResult>>)

    /** Whether the user may play now; play time counts from here. */
    fun enterGame(accessToken: String, sessionId: String, callback: TapTapCallback<Boolean>)

    /** Play stopped. */
    fun leaveGame(accessToken: String, sessionId: String)

    fun checkPayment(accessToken: String, amount: Long, callback: TapTapCallback<CheckPaymentResult>)
}

/**
 * The store app's quick authorization, used where the store app is installed. The host registers
 * it with ServiceManager.
 */
interface TapFastAuthorization {
    fun authorize(activity: Activity, callback: ComplianceAuthorizationCallback)
}
