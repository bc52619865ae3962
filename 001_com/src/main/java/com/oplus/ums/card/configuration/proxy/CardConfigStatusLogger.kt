/*
 * Builds, only when invoked, a log line with a status code and the current size of the list.
 */
package com.oplus.ums.card.configuration.proxy

class CardConfigStatusLogger(val status: Int, val data: List<*>) : () -> Any? {
    override fun invoke(): Any? {
        val size = data.size
        return "getCardConfigWithEntrance status: $status, size: $size"
    }
}
