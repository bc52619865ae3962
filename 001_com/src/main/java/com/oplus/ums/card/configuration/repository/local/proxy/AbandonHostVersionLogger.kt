/*
 * Builds, on each invoke, the log line naming the type of the stored raw card config dropped for
 * the stored host version; both values are fixed at construction.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class AbandonHostVersionLogger constructor(rawCardConfigPO: RawCardConfigPO, hostVersion: Long) : () -> String {
    val rawCardConfigPO: RawCardConfigPO = rawCardConfigPO

    val hostVersion: Long = hostVersion

    override fun invoke(): String {
        return "filterRawConfigs checkHostVersion, abandon:${rawCardConfigPO.type} of $hostVersion"
    }
}
