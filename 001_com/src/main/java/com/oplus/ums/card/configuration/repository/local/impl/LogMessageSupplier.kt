/*
 * Formats a log message from payload only when invoked. Kind 0 treats the payload as the updated
 * config list, and any other kind treats it as an AppLocalCardConfig; a payload of the wrong type
 * makes the cast throw.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig

/**
 * 日志延迟加载类
 *
 */
class LogMessageSupplier(val payload: Any, val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        val result: Any? = when (kind) {
            0 -> "scan: updated allLocalCardConfigsTmp = ${payload as List<*>}"
            else -> "verifyAppCardConfig, isConfidential:${payload as AppLocalCardConfig}"
        }
        return result
    }
}
