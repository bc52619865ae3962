package garsatia.app.groupcard.plugin

import android.content.Context

/**
 * The plug-in's own context (its resources and class loader) as the host's plug-in loader hands
 * it over; null while the plug-in runs on the host's context.
 */
object CardGroupReflectUtils {

    @get:JvmName("pluginContextValue")
    @Volatile
    var pluginContext: Context? = null

    @JvmStatic
    fun getPluginContext(): Context? = pluginContext
}
