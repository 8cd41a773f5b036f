package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.compliance.ComplianceCallback
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.extensions.getRandomString
import com.taptap.sdk.compliance.model.PlayLogModel
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.compliance.widget.ComplianceUIHelper
import com.taptap.sdk.compliance.widget.MessageDialog
import com.taptap.sdk.compliance.widget.RealNameDialog
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.servicemanager.ServiceManager
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Play-time compliance: the startup flow (real-name check, binding the user, the playable check),
 * entering and leaving play, and the payment check. Each network step goes to the ComplianceApi
 * that the host registered with ServiceManager.
 */
object TapComplianceInternal {
    var userId: String = ""
    var canPlay = false
    var isRunning = false
    var isManuallyVerify = false
    var isFirstUseTapRealName = false
    var currentSessionId: String = ""
    val complianceCallbacks = CopyOnWriteArrayList<ComplianceCallback>()
    internal val appLifecycleCallback: AppLifecycleCallback by lazy(AppLifecycleCallbackFactory)
    private var activityRef = WeakReference<Activity>(null)

    private fun api(): ComplianceApi = ServiceManager.getService(ComplianceApi::class.java) as ComplianceApi

    /**
     * Starts the startup flow for the player's user id: loading shows while the service answers
     * with the real-name config.
     */
    fun startup(activity: Activity, userId: String) {
        this.userId = userId
        canPlay = false
        isRunning = true
        currentSessionId = getRandomString(32)
        activityRef = WeakReference(activity)
        TapActivityLifecycleTracker.init(activity)
        ComplianceUIHelper.showLoading(activity)
        api().fetchRealNameConfig(userId, StartupCallback(activity))
    }

    fun notifyMessageInternal(code: Int, extra: Map<String, Any?>? = null) {
        dispatchComplianceMessage(code, extra)
    }

    /**
     * Quick authorization through the store app where it is installed; else the manual dialog.
     */
    fun checkUserIdentification(activity: Activity) {
        val callback = GoTapFastAuthCallback(activity, true)
        if (isTapInstalled()) {
            (ServiceManager.getService(TapFastAuthorization::class.java) as TapFastAuthorization)
                .authorize(activity, callback)
        } else {
            callback.goToRealNameManual(true)
        }
    }

    fun showRealNameDialog(activity: Activity) {
        RealNameDialog(activity, api(), RealNameDialogCallback()).show()
    }

    fun showUnderReviewDialog(activity: Activity) {
        MessageDialog(
            activity,
            activity.getString(R.string.compliance_under_review_title),
            activity.getString(R.string.compliance_under_review_description),
            activity.getString(R.string.compliance_ok)
        ).show()
    }

    /**
     * Binds the verified user: anti-addiction config, then the playable check. The flow ends in
     * enterGame.
     */
    fun bindUser(accessToken: String) {
        val flowEnd = object : TapTapCallback<Any?> {
            override fun onSuccess(result: Any?) {
                isRunning = false
                if (isFirstUseTapRealName) {
                    isFirstUseTapRealName = false
                    showRealNameSuccessToast()
                }
                enterGame()
            }

            override fun onFail(exception: TapTapException) {
                isRunning = false
                logError("bindUser fail: ${exception.message}", exception)
            }
        }
        api().fetchUserAntiConfig(
            accessToken,
            FetchUserAntiConfigCallback(IdentityVerifyState(accessToken), BindUserCallback(flowEnd))
        )
    }

    fun checkPlayable(bindCallback: TapTapCallback<Any?>?) {
        val accessToken = UserModel.currentUser?.accessToken ?: return
        api().checkPlayable(accessToken, CheckPlayableCallback(bindCallback))
    }

    /** No age limit applies: the user may play, and listeners hear 500. */
    fun handleUnlimitedAge(result: CheckPlayResult) {
        canPlay = true
        notifyMessageInternal(500, mapOf("description" to result.description))
    }

    fun enterGame() {
        val accessToken = UserModel.currentUser?.accessToken ?: return
        api().enterGame(accessToken, PlayLogModel.sessionId, EnterGameCallback())
    }

    fun leaveGame() {
        val accessToken = UserModel.currentUser?.accessToken ?: return
        api().leaveGame(accessToken, PlayLogModel.sessionId)
    }

    fun noticeGamePlayable() {
        registerLifecycleIfPlayable()
    }

    /**
     * Asks whether the current user may pay amount (in cents). The caller always hears the result;
     * a refusal also shows a reminder dialog.
     */
    fun checkPayment(activity: Activity, amount: Long, callback: TapTapCallback<CheckPaymentResult>?) {
        activityRef = WeakReference(activity)
        val accessToken = UserModel.currentUser?.accessToken
        if (accessToken == null) {
            callback?.onFail(TapTapException("no user"))
            return
        }
        api().checkPayment(accessToken, amount, CheckPaymentCallback(callback, activity))
    }

    fun showReminderDialog(code: Int, title: String, description: String, returnGameText: String) {
        val activity = activityRef.get() ?: return
        logInfo("reminder $code: $title")
        MessageDialog(activity, title, description, returnGameText).show()
    }
}
