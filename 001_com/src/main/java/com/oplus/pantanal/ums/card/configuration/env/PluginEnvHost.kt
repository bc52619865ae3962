package com.oplus.pantanal.ums.card.configuration.env

import com.oplus.ums.card.configuration.proxy.HostEnvProxy

/**
 * The host's side of the card service's environment: the values the host pushed last (boot wizard,
 * main switch, server environment) and the card service's proxy that receives them.
 */
object PluginEnvHost {
    @Volatile
    var wizardFinished = false

    @Volatile
    var mainSwitchOn = false

    /** 2 is the test environment, 1 the release one. */
    @Volatile
    var env = 1

    private val proxy by lazy { HostEnvProxy() }

    fun getHostEnvProxy(): HostEnvProxy? = proxy
}
