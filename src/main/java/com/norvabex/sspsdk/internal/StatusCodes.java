/*
 * Thin wrappers that order and compare codes as ints and give a code's pingback type name from
 * PingbackTypes, so 12 gives "fill".
 */
package com.norvabex.sspsdk.internal;

/**
 * Helpers for event and ad type codes.
 */
public final class StatusCodes {
    private StatusCodes() {
    }

    public static int compare(int code, int other) {
        return Integer.compare(code, other);
    }

    public static boolean matches(int code, int value) {
        return code == value;
    }

    public static String describe(int code) {
        return PingbackTypes.getTypeName(code);
    }
}
