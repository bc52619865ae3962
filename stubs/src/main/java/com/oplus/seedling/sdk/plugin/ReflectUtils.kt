// Stand-in for the host's seedling SDK reflection helper, which can't be had: no plug-in is loaded here, so there is no plug-in context and callers use their own.
package com.oplus.seedling.sdk.plugin

import android.content.Context

object ReflectUtils {
    @JvmStatic
    fun getPluginContext(): Context? = null
}
