/*
 * Exercises several SDK features in one Robolectric run on a single visible activity. It first
 * points both SDKs' static contexts at the application and registers the compliance and
 * fast-authorization services, so that step must come first. It then sends one pingback to a
 * PingbackServer, fills and submits the real-name form, and checks a payment. After that it shows
 * the two force-update dialogs, tracks a view's visibility, feeds ad progress and pages a
 * multi-image view. Results are printed, not asserted.
 */
package example

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.norvabex.sspsdk.component.imageview2.QYImageView2
import com.norvabex.sspsdk.internal.AdData
import com.norvabex.sspsdk.internal.AdItem
import com.norvabex.sspsdk.internal.AdView
import com.norvabex.sspsdk.internal.AppContext
import com.norvabex.sspsdk.internal.HandlerThreads
import com.norvabex.sspsdk.internal.ImageHost
import com.norvabex.sspsdk.internal.PingbackConfig
import com.norvabex.sspsdk.internal.PingbackManager
import com.norvabex.sspsdk.internal.ViewVisibilityTracker
import com.taptap.sdk.compliance.ComplianceCallback
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.internal.ComplianceApi
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.TapFastAuthorization
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.internal.util.CloudGameUtils
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.update.bean.ForceUpdateInfo
import com.taptap.sdk.update.bean.ForceUpdateResult
import com.taptap.sdk.update.dialog.TapForceUpdateDialog
import com.taptap.sdk.update.dialog.TapForceUpdateErrorDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.LocalComplianceService
import stubs.PingbackServer
import stubs.RecordingLogService
import stubs.StoreAppAuthorization
import java.util.concurrent.TimeUnit

/**
 * The host app's part, run under Robolectric: it sets the contexts the library reads, registers
 * the stand-ins from stubs/, calls each job and prints what came back. Not a test.
 * Run with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    @Test
    fun run() {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window, so later views can be laid out and dialogs have a window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        // Both context holders are static, and code such as the ConfigStore lookup in
        // SimulatorServiceConnection reads AppContext.context, so they are set before any job
        // runs.
        AppContext.context = activity.application
        TapTapKit.context = activity.application
        // The returned recorder is kept so its events can be printed at the end.
        val log = RecordingLogService.register()
        val service = LocalComplianceService()
        // The compliance service is registered first, and the fast-authorization object is built
        // around that same instance.
        ServiceManager.registerService(ComplianceApi::class.java, service)
        ServiceManager.registerService(TapFastAuthorization::class.java, StoreAppAuthorization(service))

        // use closes the server when the block ends, even if the report throws.
        PingbackServer().use { server ->
            PingbackConfig.pingbackUrl = server.url()
            // Only the request id and slot code are filled in; every other AdItem field keeps its
            // default.
            val item = AdItem().apply { adData = AdData().apply { requestId = "example-request" }; adnCodeId = "slot-1" }
            PingbackManager.reportResult(item, 120, "", 0, true)
            // Reads the body the server received, passing 5000 as the wait limit.
            println("pingback received by the stand-in: ${server.nextBody(5000)}")
        }

        // The callback is added before startup so it is already in place when startup runs.
        TapComplianceInternal.complianceCallbacks += object : ComplianceCallback {
            override fun onComplianceResult(code: Int, extra: Map<String, Any?>?) {
                println("compliance message: $code $extra")
            }
        }
        TapComplianceInternal.startup(activity, "example-player")
        // The latest dialog is taken to be the real-name form opened by startup; its fields are
        // filled and submitted by view id.
        val realName = ShadowDialog.getLatestDialog()
        realName.findViewById<EditText>(R.id.compliance_real_name_name).setText("Li Lei")
        realName.findViewById<EditText>(R.id.compliance_real_name_id).setText("110101201403051234")
        realName.findViewById<View>(R.id.compliance_real_name_submit).performClick()
        println("can play: ${TapComplianceInternal.canPlay}, play log: ${service.playLog}")
        // 8_000 is passed as the value to check, and the result arrives through onSuccess or
        // onFail.
        TapComplianceInternal.checkPayment(activity, 8_000, object : TapTapCallback<CheckPaymentResult> {
            override fun onSuccess(result: CheckPaymentResult) = println("payment check: $result")
            override fun onFail(exception: TapTapException) = println("payment check failed: ${exception.message}")
        })
        // The latest dialog after the check is read as the reminder, and its showing state and
        // button text are printed.
        val reminder = ShadowDialog.getLatestDialog()
        println("reminder showing: ${reminder.isShowing}, button: " +
            reminder.findViewById<TextView>(R.id.compliance_message_button).text)

        val info = ForceUpdateResult(ForceUpdateInfo("2.0.0", System.currentTimeMillis(), "Bug fixes"))
        val update = TapForceUpdateDialog(activity, info) { println("update confirmed") }
        update.show()
        // Idling the main looper runs any work pending there before the dialog's state and version
        // field are read.
        shadowOf(Looper.getMainLooper()).idle()
        println("force update dialog showing: ${update.isShowing}, version " +
            update.findViewById<TextView>(com.taptap.sdk.update.R.id.force_update_game_version).text)
        // Each dialog's button is clicked by id, which is how the lambda given at construction
        // would be reached.
        update.findViewById<View>(com.taptap.sdk.update.R.id.force_update_confirm).performClick()
        val error = TapForceUpdateErrorDialog(activity) { println("update retried") }
        error.show()
        println("update error dialog showing: ${error.isShowing}")
        error.findViewById<View>(com.taptap.sdk.update.R.id.update_error_dialog_retry).performClick()
        // This is printed last so it covers events logged by every job above.
        println("log service events: ${log.events}")

        val view = View(activity)
        // A 200 by 200 layout gives the view a nonzero area to check, and idling runs the layout
        // pass.
        activity.setContentView(view, FrameLayout.LayoutParams(200, 200))
        shadowOf(Looper.getMainLooper()).idle()
        val tracker = ViewVisibilityTracker(view, 0.5f, 100)
        tracker.start { visible -> println("view visible: $visible") }
        // Advancing the tracker's background looper by 100 ms lets its pending checks run, then
        // the main looper is idled so results reach the callback, which is told on the main
        // thread.
        shadowOf(HandlerThreads.emptyViewThread.looper).idleFor(100, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        // After stop, idling again flushes anything still queued for the main thread.
        tracker.stop()
        shadowOf(Looper.getMainLooper()).idle()

        val adView = AdView(activity)
        // showProgress comes first because AdView ignores progress reported before the bar exists.
        adView.showProgress()
        // If this reaches ProgressController.setProgress, 64f rounds to 64 on a bar whose max is
        // 100.
        adView.progressCallback.onResult(64f)
        println("ad progress bar: ${adView.progressController.progressBar.progress}")
        val images = QYImageView2(activity)
        // Three 2 by 2 bitmaps give pages 0 to 2, and setImages shows page 0.
        images.setImages(List(3) { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888) })
        // ImageHost installs itself as the view's index callback, so the page change below reaches
        // it.
        val host = ImageHost(images) { println("page changed to $it") }
        // Page 2 is in range and differs from the current page 0, so showPage swaps the image and
        // tells the callback.
        images.showPage(2)
        println("image host index: ${host.currentIndex}")
        println("cloud game: ${CloudGameUtils.INSTANCE.isCloudGame(activity)}")
    }
}
