package com.oplus.pantanal.ums.card.configuration.env

import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.switches.SwitchListeners

/** Hands each change of the app's main switch on to the card service. */
class EnvMainSwitchListener : SwitchListeners.SwitchChangeListener {
    override fun onSwitchChanged(enabled: Boolean) {
        PluginEnvHost.mainSwitchOn = enabled
        runCatching {
            PluginEnvHost.getHostEnvProxy()?.setAppMainSwitch(enabled)
        }.onFailure {
            LogUtils2.e("PluginEnvHost", "setEnvConfig exception, $it")
        }
    }
}
