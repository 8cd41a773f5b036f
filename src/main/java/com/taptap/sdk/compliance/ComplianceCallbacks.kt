package com.taptap.sdk.compliance

import com.taptap.sdk.compliance.bean.IdentityVerifyState

/** The app's listener for compliance messages. */
interface ComplianceCallback {
    fun onComplianceResult(code: Int, extra: Map<String, Any?>?)
}

/** Answers of the quick authorization. */
interface ComplianceAuthorizationCallback {
    fun goToRealNameManual(isFirstUse: Boolean)

    fun onRealNameSuccess(identifyState: IdentityVerifyState)

    fun onCloseRealName()

    fun onCancel()

    fun goToUnderReview()
}

/** Answers of the manual real-name dialog. */
interface RealNameVerifyCallback {
    fun onCloseRealName()

    fun onRealNameResult(result: IdentityVerifyState)
}
