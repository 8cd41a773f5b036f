/*
 * Completes identity verification from the user's anti-addiction config. It fills in the verify
 * state's age limit, sets the heartbeat interval and a new 32-character play session id, then
 * passes the state on only if the age check allows play. A refused age check sends code 1100 and
 * fails the wrapped callback. Network failures and configs without an age limit both send code
 * 1200 and fail the wrapped callback.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.compliance.extensions.getRandomString
import com.taptap.sdk.compliance.model.PlayLogModel
import com.taptap.sdk.compliance.model.TimingModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class FetchUserAntiConfigCallback(
    private val verifyState: IdentityVerifyState,
    private val callback: TapTapCallback<IdentityVerifyState>
) : TapTapCallback<UserAntiConfig> {

    override fun onFail(exception: TapTapException) {
        TapComplianceInternal.notifyMessageInternal(
            1200,
            mapOf("description" to "网络异常，请稍后重试")
        )
        callback.onFail(exception)
    }

    /**
     * Without an ageLimit in realNameState the answer is unusable and fails like the fetch itself.
     */
    override fun onSuccess(result: UserAntiConfig) {
        result.realNameState?.ageLimit?.run {
            val age = toInt()
            // without a concrete age limit, fall back to the adult flag
            verifyState.ageLimit = if (age > -1) {
                age
            } else {
                if (result.realNameState.isAdult == true) 110 else 100
            }
            // The age limit, timing and session id are set before the allow check, so they change
            // even when play is refused. The heartbeat falls back to 120 when the config has none.
            TimingModel.timingInterval =
                result.antiAddiction?.policyHeartbeatInterval ?: 120
            PlayLogModel.sessionId = getRandomString(32)
            if (result.ageCheckResult?.allow != true) {
                TapComplianceInternal.notifyMessageInternal(1100)
                callback.onFail(TapTapException("age check result: not allow"))
            } else {
                callback.onSuccess(verifyState)
            }
        } ?: onFail(TapTapException("user anti config: no age limit"))
    }
}
