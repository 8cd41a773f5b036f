/*
 * An exception that carries only a message, which may be null.
 */
package com.taptap.sdk.kit.internal.exception

class TapTapException(message: String?) : Exception(message)
