package com.oplus.seedling.common

import java.security.MessageDigest

object HashUtils {
    /** The SHA-256 of [text] in hex, which reports carry in place of the text. */
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
