/*
 * Builds an error message only when invoked: kind 0 prints the whole throwable for a base-URL
 * failure, and any other kind prints only its message.
 */
package com.oplus.ums.card.common

class MessageSupplier(private val throwable: Throwable, private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> "getNebulaBaseUrl error: $throwable"
            else -> "onFileUpdated failure out. error info : ${throwable.message}"
        }
    }
}
