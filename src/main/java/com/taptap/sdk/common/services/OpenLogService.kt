package com.taptap.sdk.common.services

/**
 * The log service: takes tracking events. Its implementation is another module's; the host
 * registers it with ServiceManager.
 */
interface OpenLogService {
    fun logEvent(action: String, properties: Map<String, String?>)
}
