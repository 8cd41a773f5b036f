/*
 * Shows a non-cancelable dialog whose title, description and button text come from the constructor
 * arguments, placed into the compliance_dialog_message layout.
 */
package com.taptap.sdk.compliance.widget

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.taptap.sdk.compliance.R

/**
 * A title, a description and one button that closes the dialog.
 */
class MessageDialog(
    activity: Activity,
    title: String,
    description: String,
    buttonText: String
) : Dialog(activity) {

    init {
        setContentView(R.layout.compliance_dialog_message)
        // Back presses and outside touches don't close it, so the button's click, which dismisses,
        // is the way out.
        setCancelable(false)
        findViewById<TextView>(R.id.compliance_message_title).text = title
        findViewById<TextView>(R.id.compliance_message_description).text = description
        findViewById<TextView>(R.id.compliance_message_button).apply {
            text = buttonText
            setOnClickListener { dismiss() }
        }
    }
}
