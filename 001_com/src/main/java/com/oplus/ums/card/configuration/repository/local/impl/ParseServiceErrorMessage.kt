/*
 * Builds a parse-failure message on invoke, reading nameRef only then, so it shows whatever name
 * is set at that moment.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import java.util.concurrent.atomic.AtomicReference

class ParseServiceErrorMessage(
    private val error: Throwable,
    private val index: Int,
    private val nameRef: AtomicReference<Any?>
) : () -> Any {
    override fun invoke(): Any {
        return "parseServiceInfo: e = ${error.message}, index = $index, name = ${nameRef.get()}"
    }
}
