package com.taptap.sdk.update.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.servicemanager.ServiceManager

/**
 * Sends the update screens' events to the log service, when the host has registered one.
 */
internal object UpdateTracker {

    fun trackView(page: String) {
        log("view", mapOf("page" to page))
    }

    fun trackClick(page: String, button: String) {
        log("click", mapOf("page" to page, "button" to button))
    }

    private fun log(action: String, properties: Map<String, String?>) {
        (ServiceManager.getService(OpenLogService::class.java) as? OpenLogService)
            ?.logEvent(action, properties)
    }
}
