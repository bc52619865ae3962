/*
 * Lazily turns a list into one of three log messages picked by caseIndex. Any index above 1 uses
 * the retry text.
 */
package com.oplus.ums.card.configuration.data

class PassListLogSupplier(private val payload: List<*>, private val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> "updateRpkLocalCardConfig shouldDeletePackages: $payload"
        1 -> "checkByClient list =$payload,"
        else -> "passList retry :$payload"
    }
}
