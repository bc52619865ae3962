package com.oplus.ums.card.configuration.repository.local.proxy

/**
 * Deferred log text of a config update; HostLessCardConfigReader logs the json it is given (kind 1).
 */
class DeferredConfigLog(private val configText: Any?, private val kind: Int) : () -> Any {
    override fun invoke(): Any = "updateConfig, configText = $configText"
}
