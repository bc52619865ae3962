/*
 * Lazy log-message supplier naming the raw config type replaced during the host-version check,
 * along with the given version.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class RawConfigLogMessage(private val rawConfig: RawCardConfigPO, private val version: Long) :
    () -> Any {
    override fun invoke(): Any {
        return "filterRawConfigs checkHostVersion, replaced:${rawConfig.type} of $version"
    }
}
