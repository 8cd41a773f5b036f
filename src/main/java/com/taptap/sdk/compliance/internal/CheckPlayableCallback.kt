/*
 * Turns a playability check into compliance messages. A failure forwards the exception and sends
 * code 1200. A result whose first value is true goes to handleUnlimitedAge, and one whose first
 * value is false sends code 500.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class CheckPlayableCallback(
    private val bindCallback: TapTapCallback<Any?>?
) : TapTapCallback<Pair<Boolean, CheckPlayResult>> {

    override fun onFail(exception: TapTapException) {
        bindCallback?.onFail(exception)
        TapComplianceInternal.notifyMessageInternal(
            1200,
            mapOf("description" to "网络异常，请稍后重试")
        )
    }

    override fun onSuccess(result: Pair<Boolean, CheckPlayResult>) {
        if (result.first) {
            TapComplianceInternal.handleUnlimitedAge(result.second)
        } else {
            TapComplianceInternal.notifyMessageInternal(500)
        }
        // Both success branches report success to the caller with a null value.
        bindCallback?.onSuccess(null)
    }
}
