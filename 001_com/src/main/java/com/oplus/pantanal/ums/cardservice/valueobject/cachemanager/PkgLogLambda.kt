/*
 * Deferred log messages built around one string, with `kind` picking the wording.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import com.oplus.pantanal.ums.cardservice.common.commonlegacy.utils.LogSanitizer

class PkgLogLambda(val value: String, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // Only kind 0 passes the value through LogSanitizer; the other kinds print it unchanged.
        0 -> "deleteCache: ${LogSanitizer.sanitize(this.value)}"
        1 -> "delayUnObserveHandler, observeResStr:$value, CardEventRecord is unSubscribe."
        else -> "getConfigXmlFromProvider for filterName: $value"
    }
}
