// Stand-in for the host's seedling SDK plug-in manager, which can't be had: it loads no plug-ins, so quit and release only drop its loaded state.
package com.oplus.seedling.sdk.plugin

class PluginManager private constructor() {

    @Volatile
    var isLoaded: Boolean = false
        private set

    fun quit() {
        isLoaded = false
    }

    fun release() {
        isLoaded = false
    }

    companion object {
        @JvmField
        val sInstance: PluginManager = PluginManager()
    }
}
