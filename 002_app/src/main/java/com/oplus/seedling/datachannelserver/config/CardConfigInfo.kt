package com.oplus.seedling.datachannelserver.config

import androidx.annotation.Keep

/** One card configuration of the list the card server publishes to an entrance. */
@Keep
data class CardConfigInfo(
    val type: Int,
    val groupTitle: String?,
    val groupIcon: String?,
    val order: Int,
    val level: Int,
    val name: String?,
    val desc: String?,
    val preview: String?,
    val previewSw480: String?,
    val mode: Int,
    val flags: Int,
    val packageName: String,
    val componentName: String,
    val count: Int,
    val visible: Boolean,
    val scale: Int,
    val settingUrl: String?,
    val width: Int,
    val loadingIcon: String?,
    val loadingBgIcon: String?,
    val version: Int,
    val weight: Int,
    val enabled: Boolean,
    val serviceId: String,
    val category: Int = 0,
) {
    fun toDecisionCardConfig(): PluginDecisionCardConfig =
        PluginDecisionCardConfig(serviceId, type, packageName, componentName, category)

    /** Whether a card created with [config] already has this configuration. */
    fun equalsTo(config: PluginDecisionCardConfig?): Boolean = config == toDecisionCardConfig()
}
