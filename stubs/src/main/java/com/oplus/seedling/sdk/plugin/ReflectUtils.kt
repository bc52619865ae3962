// Stand-in for the host's seedling SDK reflection helper, which can't be had: the plug-in is loaded from the host's own class loader here, so there is no plug-in context of its own and callers use theirs.
package com.oplus.seedling.sdk.plugin

import android.content.Context

object ReflectUtils {
    @JvmStatic
    fun getPluginContext(): Context? = null
}
