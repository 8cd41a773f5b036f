package com.taptap.sdk.compliance.internal

/**
 * Every registered listener receives the same code, and extra may be null.
 */
internal fun dispatchComplianceMessage(code: Int, extra: Map<String, Any?>?) {
    // iterate over a snapshot so callbacks may unregister themselves
    TapComplianceInternal.complianceCallbacks.toTypedArray().forEach {
        it.onComplianceResult(code, extra)
    }
}
