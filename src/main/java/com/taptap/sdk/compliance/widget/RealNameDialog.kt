/*
 * Collects a name and an id number, both trimmed, and sends them to ComplianceApi.verifyIdentity
 * on each submit click. On success the dialog closes before the callback hears the result; on
 * failure the exception message appears in the error view and the dialog stays open, so the player
 * can submit again. The close button dismisses and reports onCloseRealName.
 */
package com.taptap.sdk.compliance.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.RealNameVerifyCallback
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.internal.ComplianceApi
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

/**
 * The player types a name and an id number; submitting asks the compliance service to verify them.
 * A refusal shows in the dialog.
 */
class RealNameDialog(
    activity: Activity,
    private val api: ComplianceApi,
    private val callback: RealNameVerifyCallback
) : Dialog(activity) {

    init {
        setContentView(R.layout.compliance_dialog_real_name)
        // Not cancelable, so back presses and outside touches can't close it without the callback
        // hearing onCloseRealName.
        setCancelable(false)
        val error = findViewById<TextView>(R.id.compliance_real_name_error)
        findViewById<View>(R.id.compliance_real_name_submit).setOnClickListener {
            val name = findViewById<EditText>(R.id.compliance_real_name_name).text.toString().trim()
            val idNumber = findViewById<EditText>(R.id.compliance_real_name_id).text.toString().trim()
            api.verifyIdentity(name, idNumber, object : TapTapCallback<IdentityVerifyState> {
                override fun onSuccess(result: IdentityVerifyState) {
                    dismiss()
                    callback.onRealNameResult(result)
                }

                override fun onFail(exception: TapTapException) {
                    // A null message sets empty text but still shows the error view.
                    error.text = exception.message
                    error.visibility = View.VISIBLE
                }
            })
        }
        findViewById<View>(R.id.compliance_real_name_close).setOnClickListener {
            dismiss()
            callback.onCloseRealName()
        }
    }
}
