/*
 * Lazily formats a list into one of three log messages. Index 0 also prints the size, and any
 * index above 1 uses the last text.
 */
package com.oplus.ums.card.configuration.data

class ListLogSupplier(private val payload: List<*>, private val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> "confirmCardSwitching needRequestIds(${payload.size}) = $payload"
        1 -> "getFromCloud queryResponseList $payload"
        else -> "sendIntentList, subList : $payload"
    }
}
