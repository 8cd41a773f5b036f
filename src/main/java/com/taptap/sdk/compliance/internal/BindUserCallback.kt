/*
 * Continues the binding flow after identity verification. A verified state is saved as the current
 * user with the current userId, the result's age limit and its access token, and then playability
 * is checked. The caller's callback hears the outcome only from that check. Failures skip both
 * steps and go straight to the caller.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.UserInfo
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class BindUserCallback(
    private val bindCallback: TapTapCallback<Any?>?
) : TapTapCallback<IdentityVerifyState> {
    override fun onFail(exception: TapTapException) {
        bindCallback?.onFail(exception)
    }

    override fun onSuccess(result: IdentityVerifyState) {
        val accessToken = result.accessToken
        UserModel.updateCurrentUserInfo(
            UserInfo(
                userId = TapComplianceInternal.userId,
                age = result.ageLimit,
                accessToken = accessToken
            )
        )
        TapComplianceInternal.checkPlayable(bindCallback)
    }
}
