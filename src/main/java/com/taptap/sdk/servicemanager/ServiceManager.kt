package com.taptap.sdk.servicemanager

import java.util.concurrent.ConcurrentHashMap

/**
 * Services registered by the host, looked up by their interface.
 */
object ServiceManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> registerService(type: Class<T>, service: T) {
        services[type] = service
    }

    fun getService(type: Class<*>): Any? = services[type]
}
