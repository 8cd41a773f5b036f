/*
 * Stand-in for the store app's quick authorization (the store app is a host program): it answers
 * with the player's choice that its caller set, verifying the given identity with the compliance
 * service for VERIFIED. Not the real app.
 */
package stubs

import android.app.Activity
import com.taptap.sdk.compliance.ComplianceAuthorizationCallback
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.internal.ComplianceApi
import com.taptap.sdk.compliance.internal.TapFastAuthorization
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

class StoreAppAuthorization(private val service: ComplianceApi) : TapFastAuthorization {
    enum class Choice { VERIFIED, MANUAL, CLOSE, CANCEL, UNDER_REVIEW }

    var choice = Choice.CANCEL
    var name = ""
    var idNumber = ""

    override fun authorize(activity: Activity, callback: ComplianceAuthorizationCallback) {
        when (choice) {
            Choice.VERIFIED -> service.verifyIdentity(name, idNumber, object : TapTapCallback<IdentityVerifyState> {
                override fun onSuccess(result: IdentityVerifyState) = callback.onRealNameSuccess(result)

                override fun onFail(exception: TapTapException) = callback.onCancel()
            })
            Choice.MANUAL -> callback.goToRealNameManual(false)
            Choice.CLOSE -> callback.onCloseRealName()
            Choice.CANCEL -> callback.onCancel()
            Choice.UNDER_REVIEW -> callback.goToUnderReview()
        }
    }
}
