/*
 * Lazily builds a log line from a string. Index 0 prints it as is, and other indexes pass it
 * through StringMaskUtils.trimOrNull first.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.StringMaskUtils

class StringLogSupplier(private val payload: String, private val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> "onTestBaseUrlChanged url: $payload"
        else -> "[rediscoverService] start: ${StringMaskUtils.trimOrNull(payload)}"
    }
}
