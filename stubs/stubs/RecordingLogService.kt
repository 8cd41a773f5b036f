/*
 * Stand-in for the log service, whose implementation is another module's: it records each event
 * it is given, as "action {properties}", and sends nothing. Not the real service.
 */
package stubs

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.servicemanager.ServiceManager

class RecordingLogService : OpenLogService {
    val events: MutableList<String> = mutableListOf()

    override fun logEvent(action: String, properties: Map<String, String?>) {
        events += "$action $properties"
    }

    companion object {
        /** Registers a fresh recorder as the host would register the real service. */
        fun register(): RecordingLogService =
            RecordingLogService().also { ServiceManager.registerService(OpenLogService::class.java, it) }
    }
}
