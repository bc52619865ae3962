/*
 * Groups HashEntity data with remote, local and optional built-in ConfigBean values, plus parent,
 * child and so-file strings; checkForceCopySwitch is its only mutable field.
 */
package com.oplus.garsatia.plugin.bean

import androidx.annotation.Keep

@Keep
data class PluginUpdateBean(
    val hashEntity: HashEntity?,
    val remoteConfig: ConfigBean?,
    val localConfig: ConfigBean?,
    val parent: String,
    val child: String,
    val soFile: String = "",
    var checkForceCopySwitch: Boolean = false,
    val builtInConfig: ConfigBean? = null
)
