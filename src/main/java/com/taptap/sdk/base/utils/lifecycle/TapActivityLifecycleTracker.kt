/*
 * Keeps the set of started activities of one watched application. It calls every registered
 * callback with onForeground when the set goes from empty to one, and with onBackground when it
 * empties again. init must run first, with an activity that has already started, because that
 * activity's own start event came before registration.
 */
package com.taptap.sdk.base.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Watches the application's activities and turns their start and stop counts into foreground and
 * background calls.
 */
object TapActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    private val callbacks = CopyOnWriteArrayList<TapActivityLifecycleCallbacks>()
    private val started = mutableSetOf<Activity>()
    private var watching: Application? = null

    /**
     * Starts watching the activity's application; the activity, already running, counts as started.
     */
    fun init(activity: Activity) {
        val application = activity.application
        // Switching applications unregisters from the old one and clears the set, so its
        // activities can't hold the app in the foreground; init again for the same application
        // only adds the activity.
        if (watching !== application) {
            watching?.unregisterActivityLifecycleCallbacks(this)
            started.clear()
            application.registerActivityLifecycleCallbacks(this)
            watching = application
        }
        // Adding directly does not fire onForeground, even when the set was empty.
        started += activity
    }

    fun registerActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        // Duplicates are skipped so a callback is told once per change, and the copy-on-write list
        // lets callbacks be added while a notice is being sent.
        if (callback !in callbacks) {
            callbacks += callback
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // add returns false for an activity already counted, such as the one given to init, so its
        // start does not fire onForeground again.
        if (started.add(activity) && started.size == 1) {
            callbacks.forEach { it.onForeground(activity) }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // remove returns false for an activity never counted, so its stop can't empty the set.
        if (started.remove(activity) && started.isEmpty()) {
            callbacks.forEach { it.onBackground(activity) }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
