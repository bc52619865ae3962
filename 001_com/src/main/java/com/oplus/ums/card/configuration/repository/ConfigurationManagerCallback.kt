/*
 * Callback that ignores its Boolean argument and refreshes the given CardConfigurationManager.
 */
package com.oplus.ums.card.configuration.repository

internal class ConfigurationManagerCallback(@JvmField val manager: CardConfigurationManager) : (Boolean?) -> Unit {
    override fun invoke(value: Boolean?) {
        manager.refresh()
    }
}
