/*
 * Handles the result of fetching the real-name config at startup, dismissing the loading indicator
 * first in either case. A failure is logged and sends code 1200 with a description, and the flow
 * stops there. A success moves on to checking the user's identification on the held activity, and
 * the result, which may be null, is only logged.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.widget.ComplianceUIHelper
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class StartupCallback(
    private val activity: Activity
) : TapTapCallback<RealNameConfig?> {

    override fun onFail(exception: TapTapException) {
        ComplianceUIHelper.dismissLoading()
        logError("fetchRealNameConfig fail: cause ${exception.message}", exception)
        TapComplianceInternal.notifyMessageInternal(
            1200,
            mapOf("description" to "应用配置参数无效")
        )
    }

    override fun onSuccess(result: RealNameConfig?) {
        ComplianceUIHelper.dismissLoading()
        TapComplianceInternal.checkUserIdentification(activity)
        logInfo("fetchRealNameConfig success: result=${result}")
    }
}
