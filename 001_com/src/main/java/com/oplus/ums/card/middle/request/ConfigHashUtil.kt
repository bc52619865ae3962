package com.oplus.ums.card.middle.request

import java.security.MessageDigest

/** The SHA-256 (hex) of a published card config list, by which an unchanged list is recognised. */
object ConfigHashUtil {
    fun sha256(data: ByteArray?): String? = data?.let { bytes ->
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
