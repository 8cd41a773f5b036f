/*
 * Shows a non-cancelable error dialog that offers retry or cancel. The constructor prepares the
 * window, sets the layout and wires both buttons. onStart sizes the card for the current
 * orientation, using the same rules as the force update dialog. Retry dismisses the dialog and
 * then calls onRetryClick. Cancel only dismisses and calls nothing back.
 */
package com.taptap.sdk.update.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.update.R
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.update.utils.getScreenHeight
import com.taptap.sdk.update.utils.getScreenWidth
import kotlin.math.min

internal class TapForceUpdateErrorDialog(
    private val context: Context,
    private val onRetryClick: () -> Unit,
) : Dialog(context) {

    companion object {
        private const val DEFAULT_WIDTH = 320F
        private const val DEFAULT_HEIGHT = 128F
    }

    /**
     * Views are resolved lazily on first use, which has to come after setContentView in init.
     */
    private val retryText: TextView
            by lazy { findViewById(R.id.update_error_dialog_retry) }
    private val cancelText: TextView
            by lazy { findViewById(R.id.update_error_dialog_cancel) }
    private val rootContainer: ViewGroup
            by lazy { findViewById(R.id.update_error_dialog_root_container) }

    init {

        window?.apply {
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
            }
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // requestFeature has to run before setContentView adds content.
            requestFeature(Window.FEATURE_NO_TITLE)
        }
        setContentView(R.layout.tapupdate_dialog_error)
        // Back and outside taps are ignored, so only the two buttons close this dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        initView()
    }

    private fun initView() {
        retryText.setDebounceClickListener {
            // Dismissing first means the dialog is already gone when onRetryClick runs.
            dismiss()
            onRetryClick.invoke()
        }

        //关闭按钮
        cancelText.setDebounceClickListener {
            // No callback runs here, so the caller is not told that the user gave up.
            dismiss()
        }
    }

    /**
     * Removes a 15f.toPx() margin from the screen size and caps the width with it. The height
     * wraps its content unless, in landscape, maxHeight is smaller than DEFAULT_HEIGHT.toPx(), in
     * which case the height is pinned to maxHeight.
     */
    private fun setupWindowAttribute(context: Context, isLandscape: Boolean) {
        rootContainer.layoutParams?.let { layoutParams ->
            val offsetX = 15f.toPx()
            val offsetY = offsetX
            val maxWidth = context.getScreenWidth() - offsetX
            val maxHeight = context.getScreenHeight() - offsetY
            val params = if (isLandscape) {
                layoutParams.apply {
                    width = min(DEFAULT_WIDTH.toPx(), maxHeight)
                    height = if (DEFAULT_HEIGHT.toPx() <= maxHeight)
                        ViewGroup.LayoutParams.WRAP_CONTENT else maxHeight
                }
            } else {
                layoutParams.apply {
                    width = min(DEFAULT_WIDTH.toPx(), maxWidth)
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            rootContainer.layoutParams = params
        }
    }

    /**
     * Recomputed on every start from the current configuration; a null resources or configuration
     * leaves the layout as inflated.
     */
    override fun onStart() {
        super.onStart()
        context.resources?.configuration?.let {
            setupWindowAttribute(context, it.orientation == Configuration.ORIENTATION_LANDSCAPE)
        }
    }
}
