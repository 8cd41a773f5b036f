/*
 * A null-or-empty test for text, and UTF-8 encoding of text to bytes; toBytes throws on null.
 */
package com.norvabex.sspsdk.internal;

import java.nio.charset.StandardCharsets;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
