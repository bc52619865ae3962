/*
 * Lazily formats a map into a log message. Index 0 also prints its size, and other indexes use the
 * second text.
 */
package com.oplus.ums.card.configuration.data

class MapLogSupplier(private val caseIndex: Int, private val payload: Map<*, *>) : () -> Any? {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> "confirmCardSwitching cloudResult(${payload.size}) = $payload"
        else -> "findExistSceneIntentsResult: existingResult$payload"
    }
}
