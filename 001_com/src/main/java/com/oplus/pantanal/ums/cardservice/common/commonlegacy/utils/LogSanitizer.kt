package com.oplus.pantanal.ums.cardservice.common.commonlegacy.utils

/** Shortens a package name or other caller id for the log, so that logs don't carry it whole. */
object LogSanitizer {
    @JvmStatic
    fun sanitize(value: String?): String {
        if (value == null || value.length <= 6) return value.toString()
        return value.take(3) + "***" + value.takeLast(3)
    }
}
