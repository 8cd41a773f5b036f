/*
 * Relays a payment check result to the caller. When the check does not pass, it also shows
 * reminder dialog code 1005 with the result's title and description.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class CheckPaymentCallback(
    private val callback: TapTapCallback<CheckPaymentResult>?,
    private val activity: Activity
) : TapTapCallback<CheckPaymentResult> {
    override fun onFail(exception: TapTapException) {
        callback?.onFail(exception)
    }

    override fun onSuccess(result: CheckPaymentResult) {
        // The caller is told first, so it gets the result even when the dialog follows. The
        // activity is kept only to read the return-game label.
        callback?.onSuccess(result)
        if (!result.status) {
            TapComplianceInternal.showReminderDialog(
                1005,
                result.title,
                result.description,
                returnGameText = activity.getString(R.string.compliance_return_game)
            )
        }
    }
}
