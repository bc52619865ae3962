package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.StringMaskUtils
import app.advice.WatchDataUtil

/** Builds a log message from a captured string; [kind] selects which message. */
class StringInfoLogSupplier(val packageName: String, val kind: Int) : () -> Any? {
    /**
     * Only kind 0 masks the package name; the other branch logs it unmasked with the shared local
     * info.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> "handlePackageReplaced(" + StringMaskUtils.maskEvenChars(packageName) + "), no need re-scan"
        else -> "requestInfo:" + packageName + " ,  localInfo:" + WatchDataUtil.watchDataJson
    }
}
