// Stand-in for the host's seedling SDK plug-in manager, which can't be had: the real one loads the seedling plug-in from the UMS package; here the plug-in is built into the program, so it loads the plug-in's entry object by its class name from the host's own class loader; quit and release drop its loaded state.
package com.oplus.seedling.sdk.plugin

class PluginManager private constructor() {

    @Volatile
    var isLoaded: Boolean = false
        private set

    @Volatile
    private var entry: Any? = null

    /** The plug-in's entry object of [entryClassName], loaded once; null where the plug-in isn't there. */
    fun load(entryClassName: String): Any? =
        (entry ?: runCatching { Class.forName(entryClassName).getField("INSTANCE").get(null) }.getOrNull())
            ?.also { entry = it; isLoaded = true }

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
