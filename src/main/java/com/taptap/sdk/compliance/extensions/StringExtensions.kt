/*
 * Builds random strings of letters and digits; a length of zero or less gives an empty string.
 */
package com.taptap.sdk.compliance.extensions

import java.security.SecureRandom

private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
private val random = SecureRandom()

fun getRandomString(length: Int): String =
    (1..length).map { CHARS[random.nextInt(CHARS.length)] }.joinToString("")
