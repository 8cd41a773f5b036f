/*
 * Reacts to the outcomes of the fast authorization flow on the given activity. A manual route
 * opens the real-name dialog, and success binds the user with the verified token. Closing sends
 * code 9002, and cancelling stops the running flow and records a tracking event.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.ComplianceAuthorizationCallback
import com.taptap.sdk.compliance.bean.IdentityVerifyState

internal class GoTapFastAuthCallback(
    private val activity: Activity,
    private val isManuallyEnable: Boolean
) : ComplianceAuthorizationCallback {
    override fun goToRealNameManual(isFirstUse: Boolean) {
        TapComplianceInternal.showRealNameDialog(activity)
        TapComplianceInternal.isManuallyVerify = isManuallyEnable
    }

    override fun onRealNameSuccess(identifyState: IdentityVerifyState) {
        TapComplianceInternal.isFirstUseTapRealName = true
        TapComplianceInternal.bindUser(identifyState.accessToken)
    }

    override fun onCloseRealName() {
        TapComplianceInternal.notifyMessageInternal(9002)
    }

    override fun onCancel() {
        // The verify type label comes from isManuallyVerify, which goToRealNameManual sets from
        // the value this callback was built with.
        TapComplianceInternal.isRunning = false
        ComplianceTracker.trackCancel(
            "startup",
            TapComplianceInternal.currentSessionId,
            mapOf(
                "identity_verify_type" to if (TapComplianceInternal.isManuallyVerify) {
                    "manual_verify"
                } else {
                    "fast_verify"
                }
            )
        )
    }

    override fun goToUnderReview() {
        TapComplianceInternal.showUnderReviewDialog(activity)
    }
}
