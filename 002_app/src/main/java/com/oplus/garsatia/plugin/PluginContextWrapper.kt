package com.oplus.garsatia.plugin

import android.content.Context
import android.content.res.Resources
import android.view.ContextThemeWrapper

/**
 * ContextWrapper that will delegate application context to the host context, when one is given.
 */
open class PluginContextWrapper(
    base: Context?,
    theme: Resources.Theme?,
    private val hostContext: Context?
) : ContextThemeWrapper(base, theme) {

    /**
     * With a host context, callers get the host's application context instead of the base
     * context's, so app-wide state comes from the host.
     */
    override fun getApplicationContext(): Context {
        return if (hostContext != null) hostContext.applicationContext else super.getApplicationContext()
    }
}
