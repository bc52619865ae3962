/*
 * Builds an error line from the throwable's message when invoked. Type 0 gives the cache-query
 * failure text, and any other type gives the insert failure text.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

class ErrorMessageSupplier(private val throwable: Throwable, private val type: Int) :
    () -> String {
    override fun invoke(): String = when (type) {
        0 -> "getAllCacheDataSingle onFailure: ${throwable.message}"
        else -> "[dealWithFenroLia] insert into reduceTable error:${throwable.message}"
    }
}
