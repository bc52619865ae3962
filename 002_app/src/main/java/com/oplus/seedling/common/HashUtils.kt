package com.oplus.seedling.common

import com.oplus.ums.common.utils.DigestUtils

object HashUtils {
    /** The SHA-256 of [text] in hex, which reports carry in place of the text. */
    @JvmStatic
    fun hash(text: String): String = DigestUtils.sha256(text)
}
