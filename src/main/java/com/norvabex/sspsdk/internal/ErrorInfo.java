/*
 * Plain mutable holder for an error's code, message, type and detail.
 */
package com.norvabex.sspsdk.internal;

public final class ErrorInfo {
    public int errorCode;

    public String errorMessage;

    public int errorType;

    public String errorDetail;

    public ErrorInfo() {
    }
}
