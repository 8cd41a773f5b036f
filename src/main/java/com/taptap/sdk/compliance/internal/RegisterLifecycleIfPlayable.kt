/*
 * Registers the shared app lifecycle callback with the tracker only when canPlay is set, and does
 * nothing otherwise.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker

internal fun registerLifecycleIfPlayable() {
    if (TapComplianceInternal.canPlay) {
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(
            TapComplianceInternal.appLifecycleCallback
        )
    }
}
