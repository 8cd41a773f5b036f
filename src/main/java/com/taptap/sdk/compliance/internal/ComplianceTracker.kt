package com.taptap.sdk.compliance.internal

/**
 * Sends compliance events to the log service.
 */
internal object ComplianceTracker {

    fun trackCancel(action: String, sessionId: String, extra: Map<String, String>) {
        OpenLogServiceProvider().logEvent(
            "cancel",
            mapOf("action" to action, "session_id" to sessionId) + extra
        )
    }
}
