/*
 * Looks up the OpenLogService from ServiceManager on each call and casts the result to that type.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.servicemanager.ServiceManager

internal object OpenLogServiceProvider : () -> OpenLogService {

    override fun invoke(): OpenLogService =
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
}
