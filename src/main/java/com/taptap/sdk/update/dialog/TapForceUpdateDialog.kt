/*
 * Shows a mandatory-update dialog filled from the ForceUpdateResult's forceUpdateInfo, and logs a
 * view through UpdateTracker each time it is shown. The constructor sets up the window, sets the
 * layout and wires the buttons through initView. onStart then sizes the card for the current
 * orientation. Back presses and outside taps are ignored, so the user leaves through one of two
 * buttons: one quits the whole process, and the other runs onUpdateConfirm and dismisses the
 * dialog.
 */
package com.taptap.sdk.update.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.toDateString
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.update.R
import com.taptap.sdk.update.bean.ForceUpdateResult
import com.taptap.sdk.update.extension.runOnMainWithDelay
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.update.internal.UpdateTracker
import com.taptap.sdk.update.utils.getScreenHeight
import com.taptap.sdk.update.utils.getScreenWidth
import kotlin.math.min
import kotlin.system.exitProcess

internal class TapForceUpdateDialog(
    private val context: Context,
    private val updateInfo: ForceUpdateResult,
    private val onUpdateConfirm: () -> Unit
) : Dialog(context) {

    /**
     * Card size before toPx conversion; setupWindowAttribute caps both values against the screen.
     */
    companion object {
        private const val DEFAULT_WIDTH = 320F
        private const val DEFAULT_HEIGHT = 128F
    }

    /**
     * Each view is looked up lazily on first use, so no view may be touched before setContentView
     * in init or the lookup fails.
     */
    private val rootContainer: LinearLayout
            by lazy { findViewById(R.id.force_update_root) }
    private val exitGame: TextView
            by lazy { findViewById(R.id.force_update_exit) }
    private val updateConfirm: TextView
            by lazy { findViewById(R.id.force_update_confirm) }
    private val gameVersion: TextView
            by lazy { findViewById(R.id.force_update_game_version) }
    private val updateDate: TextView
            by lazy { findViewById(R.id.force_update_date) }
    private val updateContent: TextView
            by lazy { findViewById(R.id.force_update_content) }

    private val tipsContainer: ViewGroup
            by lazy { findViewById(R.id.tips_container) }

    init {
        window?.apply {
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
            }
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // requestFeature is only allowed before content is added, so it must stay ahead of
            // setContentView.
            requestFeature(Window.FEATURE_NO_TITLE)
        }
        setContentView(R.layout.tapupdate_dialog_force_update)
        // Neither back nor a tap outside closes the dialog, so the update prompt can't be skipped
        // that way.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        initView()
        setOnShowListener {
            UpdateTracker.trackView("tap_force_update_confirm_dialog")
        }
    }

    private fun initView() {
        exitGame.setDebounceClickListener {
            UpdateTracker.trackClick(
                "tap_force_update_confirm_dialog", "tap_update_quit_but")

            // 延迟关闭程序
            runOnMainWithDelay(300L) {
                // Ends the whole app process, not just the dialog, 300 ms after the click has been
                // tracked.
                exitProcess(0)
            }
        }

        updateConfirm.setDebounceClickListener {
            UpdateTracker.trackClick(
                "tap_force_update_confirm_dialog", "tap_update_confirm_but")
            // The callback runs while the dialog is still showing; dismiss follows it.
            onUpdateConfirm.invoke()
            dismiss()
        }

        gameVersion.text = updateInfo.forceUpdateInfo.versionName
        updateDate.text = updateInfo.forceUpdateInfo.releaseTime.toDateString()
        // Lets long release notes scroll inside the TextView instead of stretching the card.
        updateContent.movementMethod = ScrollingMovementMethod()
        updateContent.text = updateInfo.forceUpdateInfo.whatsNew

        // The tips block is visible only when isTapInstalled() returns false.
        if (isTapInstalled()) {
            tipsContainer.gone()
        } else {
            tipsContainer.visible()
        }
    }

    /**
     * Removes a 15f.toPx() margin from the screen width and height and sizes the card from the
     * result; e.g. with 15f.toPx() = 30 on a 1080 px wide portrait screen, maxWidth is 1050 and
     * width becomes min(DEFAULT_WIDTH.toPx(), 1050).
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
                    // Height stays WRAP_CONTENT while DEFAULT_HEIGHT in pixels fits; e.g. 256
                    // against a maxHeight of 690 keeps wrap, while 256 against 200 pins the height
                    // to 200.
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
     * Sizing runs on every start, so a dialog shown again uses the orientation current at that
     * moment; if resources or configuration is null, nothing is resized.
     */
    override fun onStart() {
        super.onStart()
        context.resources?.configuration?.let {
            setupWindowAttribute(context, it.orientation == Configuration.ORIENTATION_LANDSCAPE)
        }
    }
}
