/*
 * Robolectric tests for the force-update dialog and its error dialog. They check what each dialog
 * shows, how back presses and button clicks close it or leave it open, and when its callback runs.
 * A recording log service captures the view and click events, and idling the main looper lets
 * posted view work finish before the layout is read.
 */
package com.taptap.sdk.update.dialog

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.toDateString
import com.taptap.sdk.update.R
import com.taptap.sdk.update.bean.ForceUpdateInfo
import com.taptap.sdk.update.bean.ForceUpdateResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.RecordingLogService

@RunWith(RobolectricTestRunner::class)
class UpdateDialogsTest {
    private lateinit var activity: Activity
    private lateinit var log: RecordingLogService
    /**
     * A fixed update whose version, time in milliseconds and content text the dialog must show as
     * given, with the time formatted by toDateString.
     */
    private val info = ForceUpdateResult(ForceUpdateInfo("2.0.1", 1_765_000_000_000L, "Faster loading"))

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TapTapKit.context = activity.application
        log = RecordingLogService.register()
    }

    /**
     * Runs everything queued on the main looper, so work the dialog posts after show has finished
     * before the test reads its views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun forceUpdateDialogShowsTheUpdateAndConfirmsOnce() {
        val calls = mutableListOf<Boolean>()
        lateinit var dialog: TapForceUpdateDialog
        // lateinit lets the callback read the dialog it is passed to; the callback records whether
        // that dialog was still showing when it ran.
        dialog = TapForceUpdateDialog(activity, info) { calls += dialog.isShowing }
        dialog.show()
        idle()
        assertEquals("2.0.1", dialog.findViewById<TextView>(R.id.force_update_game_version).text.toString())
        assertEquals(1_765_000_000_000L.toDateString(), dialog.findViewById<TextView>(R.id.force_update_date).text.toString())
        assertEquals("Faster loading", dialog.findViewById<TextView>(R.id.force_update_content).text.toString())
        // Without the store package installed, the tips are shown.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tips_container).visibility)
        // 320 dp capped at the 320 px portrait screen less 15 dp.
        assertEquals(305, dialog.findViewById<View>(R.id.force_update_root).layoutParams.width)
        assertEquals(listOf("view {page=tap_force_update_confirm_dialog}"), log.events)

        // A back press must not close the force-update dialog.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        val confirm = dialog.findViewById<TextView>(R.id.force_update_confirm)
        confirm.performClick()
        // The second click must not call back again: the callback runs once, while the dialog is
        // still showing, and the dialog then closes.
        confirm.performClick()
        assertEquals(listOf(true), calls)
        assertFalse(dialog.isShowing)
        assertEquals("click {page=tap_force_update_confirm_dialog, button=tap_update_confirm_but}", log.events[1])
        // Showing logs one view event and confirming logs one click event; the second click logs
        // nothing.
        assertEquals(2, log.events.size)
    }

    @Test
    fun tipsHideWhenTheStoreAppIsInstalledAndExitIsTracked() {
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.taptap" })
        val dialog = TapForceUpdateDialog(activity, info) {}
        dialog.show()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tips_container).visibility)
        // Exit only logs its click, and the dialog stays open.
        dialog.findViewById<TextView>(R.id.force_update_exit).performClick()
        assertEquals("click {page=tap_force_update_confirm_dialog, button=tap_update_quit_but}", log.events.last())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun errorDialogRetriesAfterDismissOrJustCancels() {
        val calls = mutableListOf<Boolean>()
        lateinit var dialog: TapForceUpdateErrorDialog
        dialog = TapForceUpdateErrorDialog(activity) { calls += dialog.isShowing }
        dialog.show()
        assertEquals("Retry", dialog.findViewById<TextView>(R.id.update_error_dialog_retry).text.toString())
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        // Retry closes the dialog before calling back, so the callback sees it hidden.
        dialog.findViewById<TextView>(R.id.update_error_dialog_retry).performClick()
        assertEquals(listOf(false), calls)

        dialog.show()
        // Cancel closes the dialog without calling back.
        dialog.findViewById<TextView>(R.id.update_error_dialog_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(1, calls.size)
    }
}
