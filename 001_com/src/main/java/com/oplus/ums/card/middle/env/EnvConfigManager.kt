package com.oplus.ums.card.middle.env

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The host's environment as the card service sees it: the host pushes it through HostEnvProxy
 * (user agreement / main switch, boot wizard, server environment, test base URL), and the card
 * service's parts read it or listen for its changes.
 */
object EnvConfigManager {
    /** Whether the user agreed to the protocol, which turns the app's main switch on. */
    @Volatile
    @JvmStatic
    var userProtocolAgreed: Boolean = false

    @Volatile
    @JvmStatic
    var bootWizardFinished: Boolean = false

    /** Server environment: 2 is the test environment, 1 the release one. */
    @Volatile
    @JvmStatic
    var env: Int = 1

    @Volatile
    @JvmStatic
    var testBaseUrl: String = ""

    @JvmField
    val envListeners = CopyOnWriteArrayList<EnvConfigListener>()

    @JvmField
    val baseUrlListeners = CopyOnWriteArrayList<BaseUrlListener<String>>()

    private val mainSwitchListeners = CopyOnWriteArrayList<DebugListener>()

    /** The host's main switch: on once the user agreed to the protocol. */
    @JvmStatic
    val isEnabled: Boolean
        get() = userProtocolAgreed

    fun registerBaseUrlListenerInner(listener: BaseUrlListener<String>) {
        baseUrlListeners.addIfAbsent(listener)
    }

    fun registerDebugListeners(listener: DebugListener) {
        mainSwitchListeners.addIfAbsent(listener)
    }

    /** Tells the main switch listeners the current state after the host changed a setting. */
    fun notifyConfigChanged() {
        val isOn = isEnabled
        mainSwitchListeners.forEach { it.onMainSwitchStateChanged(isOn) }
    }
}
