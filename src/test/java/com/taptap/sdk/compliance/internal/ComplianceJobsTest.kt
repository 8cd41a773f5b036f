/*
 * Robolectric tests that drive the compliance flow from startup to play, through either the manual
 * real-name dialog or the store app's quick authorization. They also cover the anti-config rules,
 * listener dispatch, play entry on lifecycle changes and payment checks. Each test works on the
 * shared TapComplianceInternal singleton, with an in-memory compliance service, a scripted store
 * authorization and a recording log service registered in ServiceManager. Results are read from
 * the collected codes, the singleton's flags, the service's play log, the logged events and the
 * latest dialog or toast.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.taptap.sdk.compliance.ComplianceCallback
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.bean.AgeCheckResult
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.RealNameState
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.compliance.model.TimingModel
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.servicemanager.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import stubs.LocalComplianceService
import stubs.RecordingLogService
import stubs.StoreAppAuthorization
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ComplianceJobsTest {
    private lateinit var controller: ActivityController<Activity>
    private lateinit var activity: Activity
    private lateinit var service: LocalComplianceService
    private lateinit var store: StoreAppAuthorization
    private lateinit var log: RecordingLogService
    private val messages = mutableListOf<Int>()
    /**
     * The local service reads the eight digits after the first six as the birth date, so on its
     * fixed day this id gives age 36 and the minor's below gives 12.
     */
    private val adult = "110101199001011234"
    private val minor = "110101201403051234"

    @Before
    fun setUp() {
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
        TapTapKit.context = activity.application
        // A fixed day keeps the ages derived from the id numbers stable whatever the clock says.
        service = LocalComplianceService(LocalDate.of(2026, 12, 16))
        store = StoreAppAuthorization(service)
        // The store authorization verifies through this same service instance, so the tokens it
        // produces are known to later play and payment calls.
        ServiceManager.registerService(ComplianceApi::class.java, service)
        ServiceManager.registerService(TapFastAuthorization::class.java, store)
        log = RecordingLogService.register()
        // The singleton's flags and listeners outlive a test, so setUp resets three flags and the
        // listener list and adds one listener that records every code into messages.
        TapComplianceInternal.apply {
            canPlay = false
            isManuallyVerify = false
            isFirstUseTapRealName = false
            complianceCallbacks.clear()
            complianceCallbacks += object : ComplianceCallback {
                override fun onComplianceResult(code: Int, extra: Map<String, Any?>?) {
                    messages += code
                }
            }
        }
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * The local service rejects a blank name, an id that is not 17 digits plus a digit or X, and a
     * birth date that fails to parse or lies after its day.
     */
    private fun submitRealName(idNumber: String): Dialog {
        val dialog = dialog()
        dialog.findViewById<EditText>(R.id.compliance_real_name_name).setText("Li Lei")
        dialog.findViewById<EditText>(R.id.compliance_real_name_id).setText(idNumber)
        dialog.findViewById<View>(R.id.compliance_real_name_submit).performClick()
        return dialog
    }

    private fun installStore() {
        // With this package installed, startup is expected to take the store app's quick
        // authorization and not open the manual dialog.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.taptap" })
    }

    @Test
    fun startupToPlayableThroughTheManualRealNameDialog() {
        TapComplianceInternal.startup(activity, "player-1")
        assertTrue(TapComplianceInternal.isRunning)
        assertTrue(TapComplianceInternal.isManuallyVerify)
        // 12345 fails the id pattern, so the dialog must stay open and show its error line.
        val dialog = submitRealName("12345")
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.findViewById<TextView>(R.id.compliance_real_name_error).visibility)

        // The adult id verifies, and becoming playable must post 500, end the run, enter the game
        // once and take the service's 60-second heartbeat as the timing interval.
        submitRealName(adult)
        assertFalse(dialog.isShowing)
        assertEquals(listOf(500), messages)
        assertTrue(TapComplianceInternal.canPlay)
        assertFalse(TapComplianceInternal.isRunning)
        assertEquals(36, UserModel.currentUser!!.age)
        assertEquals("player-1", UserModel.currentUser!!.userId)
        assertEquals(1, service.playLog.count { it.startsWith("enter") })
        assertEquals(60, TimingModel.timingInterval)
    }

    @Test
    fun startupFailsOnABadConfigAndClosingTheDialogGives9002() {
        // A blank user id makes the service's real-name config call fail, which must surface as
        // 1200.
        TapComplianceInternal.startup(activity, "")
        assertEquals(listOf(1200), messages)
        TapComplianceInternal.startup(activity, "player-1")
        dialog().findViewById<View>(R.id.compliance_real_name_close).performClick()
        assertEquals(listOf(1200, 9002), messages)
    }

    @Test
    fun quickAuthorizationVerifiesAndShowsTheSuccessToast() {
        installStore()
        // VERIFIED makes the store authorization verify this identity with the compliance service,
        // so no dialog is needed.
        store.choice = StoreAppAuthorization.Choice.VERIFIED
        store.name = "Han Meimei"
        store.idNumber = minor
        TapComplianceInternal.startup(activity, "player-2")
        // A limited user hears 500 and may play once the service lets her enter.
        assertEquals(listOf(500), messages)
        assertTrue(TapComplianceInternal.canPlay)
        assertEquals(activity.getString(R.string.compliance_realname_success), ShadowToast.getTextOfLatestToast())
        assertFalse(TapComplianceInternal.isFirstUseTapRealName)
    }

    @Test
    fun quickAuthorizationCancelIsTaggedAndUnderReviewShows() {
        installStore()
        // The store authorization starts at CANCEL: cancelling ends the run, posts no code and
        // logs one event tagged fast_verify.
        TapComplianceInternal.startup(activity, "player-3")
        assertFalse(TapComplianceInternal.isRunning)
        assertTrue(log.events.single().contains("identity_verify_type=fast_verify"))
        store.choice = StoreAppAuthorization.Choice.MANUAL
        // After MANUAL, the next cancel must be tagged manual_verify and carry the current session
        // id.
        TapComplianceInternal.startup(activity, "player-3")
        store.choice = StoreAppAuthorization.Choice.CANCEL
        TapComplianceInternal.startup(activity, "player-3")
        assertTrue(log.events.last().contains("identity_verify_type=manual_verify"))
        assertTrue(log.events.last().contains("session_id=${TapComplianceInternal.currentSessionId}"))

        store.choice = StoreAppAuthorization.Choice.UNDER_REVIEW
        TapComplianceInternal.startup(activity, "player-3")
        assertEquals(activity.getString(R.string.compliance_under_review_title),
            dialog().findViewById<TextView>(R.id.compliance_message_title).text.toString())
        store.choice = StoreAppAuthorization.Choice.CLOSE
        TapComplianceInternal.startup(activity, "player-3")
        // Of the five startups, only CLOSE posts a code.
        assertEquals(listOf(9002), messages)
    }

    @Test
    fun antiConfigRules() {
        // Feeds FetchUserAntiConfigCallback directly and records either the age limit it passes on
        // or its failure message.
        val results = mutableListOf<Any>()
        val callback = object : TapTapCallback<IdentityVerifyState> {
            override fun onSuccess(result: IdentityVerifyState) { results += result.ageLimit }
            override fun onFail(exception: TapTapException) { results += exception.message!! }
        }
        val state = IdentityVerifyState("t")
        // Worked cases: age -1 with an adult flag gives limit 110 and with no flag gives 100. A
        // null age fails as having no age limit, and the last call, with no age check result,
        // fails as not allowed.
        FetchUserAntiConfigCallback(state, callback)
            .onSuccess(UserAntiConfig(RealNameState(-1, true), null, AgeCheckResult(true)))
        FetchUserAntiConfigCallback(state, callback)
            .onSuccess(UserAntiConfig(RealNameState(-1, null), null, AgeCheckResult(true)))
        // Neither call carries anti-addiction data, and the interval is then expected to be 120.
        assertEquals(120, TimingModel.timingInterval)
        FetchUserAntiConfigCallback(state, callback)
            .onSuccess(UserAntiConfig(RealNameState(null, true), null, AgeCheckResult(true)))
        FetchUserAntiConfigCallback(state, callback)
            .onSuccess(UserAntiConfig(RealNameState(12, false), null, null))
        assertEquals(listOf<Any>(110, 100, "user anti config: no age limit", "age check result: not allow"), results)
        assertEquals(listOf(1200, 1100), messages)

        // A child under the minimum age is refused the same way through the whole flow, and does
        // not inherit the previous player's canPlay.
        TapComplianceInternal.startup(activity, "player-4a")
        submitRealName(adult)
        assertTrue(TapComplianceInternal.canPlay)
        TapComplianceInternal.startup(activity, "player-4")
        // This id gives age 6, under the service's minimum of 8, so its age check is refused.
        submitRealName("110101202001011234")
        // The 500 comes from the adult player-4a; the child adds only 1100.
        assertEquals(listOf(1200, 1100, 500, 1100), messages)
        assertFalse(TapComplianceInternal.isRunning)
        assertFalse(TapComplianceInternal.canPlay)
    }

    @Test
    fun messagesReachEveryListenerEvenWhenOneUnregisters() {
        val heard = mutableListOf<String>()
        // This listener removes itself while it is being notified. The listener after it must
        // still hear the same code, and the removed one must hear nothing more.
        TapComplianceInternal.complianceCallbacks += object : ComplianceCallback {
            override fun onComplianceResult(code: Int, extra: Map<String, Any?>?) {
                heard += "once $code"
                TapComplianceInternal.complianceCallbacks.remove(this)
            }
        }
        TapComplianceInternal.complianceCallbacks += object : ComplianceCallback {
            override fun onComplianceResult(code: Int, extra: Map<String, Any?>?) {
                heard += "always $code ${extra?.get("k")}"
            }
        }
        TapComplianceInternal.notifyMessageInternal(1200, mapOf("k" to "v"))
        // Listeners keep their registration order, and a call without extras passes null.
        TapComplianceInternal.notifyMessageInternal(9002)
        assertEquals(listOf("once 1200", "always 1200 v", "always 9002 null"), heard)
        assertEquals(listOf(1200, 9002), messages)
    }

    @Test
    fun backgroundLeavesAndForegroundEntersAgain() {
        TapComplianceInternal.startup(activity, "player-5")
        submitRealName(adult)
        // Stopping the activity must send leaveGame, and starting it again must send enterGame,
        // after the enter that verification made.
        controller.pause().stop()
        controller.start()
        assertEquals(listOf("enter", "leave", "enter"), service.playLog.map { it.substringBefore(' ') })
    }

    @Test
    fun enterRefusedTurnsPlayOff() {
        TapComplianceInternal.startup(activity, "player-6")
        submitRealName(minor)
        assertTrue(TapComplianceInternal.canPlay)
        // Zero minutes makes the service refuse enterGame for minors, so the enter after the
        // restart fails.
        service.minorMinutesPerDay = 0
        controller.pause().stop()
        controller.start()
        // The refusal posts no new code; it turns play off and shows the service's failure message
        // as a toast.
        assertEquals(listOf(500), messages)
        assertFalse(TapComplianceInternal.canPlay)
        assertEquals("no play time left today", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paymentCheckRemindsOnlyWhenRefused() {
        TapComplianceInternal.startup(activity, "player-7")
        val realName = submitRealName(minor)
        val results = mutableListOf<CheckPaymentResult>()
        val callback = object : TapTapCallback<CheckPaymentResult> {
            override fun onSuccess(result: CheckPaymentResult) { results += result }
            override fun onFail(exception: TapTapException) {}
        }
        // Age 12 gets the 5,000 limit, so 3,000 passes and no reminder opens: the latest dialog is
        // still the real-name one.
        TapComplianceInternal.checkPayment(activity, 3_000, callback)
        assertTrue(results.single().status)
        assertEquals(realName, dialog())

        // 6,000 is over 5,000, so the service refuses and describes the limit as 5,000 / 100 = 50
        // yuan, and that text must fill the reminder.
        TapComplianceInternal.checkPayment(activity, 6_000, callback)
        assertFalse(results.last().status)
        val reminder = dialog()
        assertTrue(reminder.isShowing)
        assertEquals(results.last().description,
            reminder.findViewById<TextView>(R.id.compliance_message_description).text.toString())
        val back = reminder.findViewById<TextView>(R.id.compliance_message_button)
        assertEquals(activity.getString(R.string.compliance_return_game), back.text.toString())
        back.performClick()
        assertFalse(reminder.isShowing)
    }
}
