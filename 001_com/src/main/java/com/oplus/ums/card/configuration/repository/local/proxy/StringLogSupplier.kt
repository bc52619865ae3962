package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.StringMaskUtils
import app.prefs.SharedPrefs

/** Builds a log message from a captured string; [kind] selects which message. */
class StringLogSupplier(val value: String, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // The package name is masked before it enters the message; only kind 2 reads shared
        // language state at call time.
        0 -> "handlePackageAdded(" + StringMaskUtils.maskEvenChars(value) + "), no need re-scan"
        1 -> "queryInfo from provider: $value"
        // The last language is read when the message is built, not when the supplier is created,
        // so it may differ from the value at capture.
        2 -> "current lang:" + value + ",last lang:" + SharedPrefs.getString("current_lang")
        else -> "getUserDataCacheMap, key=" + value + " from cache."
    }
}
