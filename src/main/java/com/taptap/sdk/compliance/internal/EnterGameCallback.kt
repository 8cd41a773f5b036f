/*
 * Records whether the game may be played: a failure clears canPlay and toasts the error message,
 * while true sets canPlay and announces that the game is playable.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast

internal class EnterGameCallback : TapTapCallback<Boolean> {
    override fun onFail(exception: TapTapException) {
        TapComplianceInternal.canPlay = false
        showToast(exception.message)
    }

    override fun onSuccess(playable: Boolean) {
        // A false result leaves canPlay as it was.
        if (playable) {
            TapComplianceInternal.canPlay = true
            TapComplianceInternal.noticeGamePlayable()
        }
    }
}
