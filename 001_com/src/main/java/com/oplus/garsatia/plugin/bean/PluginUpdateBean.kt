package com.oplus.garsatia.plugin.bean

import androidx.annotation.Keep

/**
 * @description plugin update info
 */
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
