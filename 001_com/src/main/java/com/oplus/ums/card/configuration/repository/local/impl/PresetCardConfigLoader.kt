/*
 * Reads the preset card JSON and the group JSON from assets and parses them into RawCardConfigPO
 * entries. The card file is chosen by device form factor, a feature flag and the OS version.
 * Entries are dropped when their minimum OS version is too high or their device list excludes this
 * device. Each stage catches its own errors, so every failure ends in an empty or shorter list
 * instead of an exception.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import android.content.Context
import com.heytap.addon.os.OplusBuild
import com.oplus.ums.card.common.ProductUtils
import com.oplus.ums.card.common.ScreenUtils2
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.configuration.data.po.PresetCardConfigPO
import com.oplus.ums.card.configuration.data.po.PresetGroupConfigPO
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.po.convertPresetCard
import com.oplus.ums.card.middle.utils.JsonUtils

/**
 * 用于解析预置卡片配置
 */

class PresetCardConfigLoader(
    private val context : Context
) {
    /**
     * Runs the load at most once, and concurrent first readers block until it finishes. Calling
     * loadPresetCardConfigs directly re-reads the assets every time.
     */
    val configsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        loadPresetCardConfigs()
    }

    fun loadPresetCardConfigs() : List<RawCardConfigPO> {
        // 1. read local card config
        CardLogger.debug(TAG, "readPresetCardConfigs in")
        val localConfigData = StringBuilder()
        runCatching {
            ScreenUtils2.initDisplayState()
            // The feature flag takes priority over the version checks, and only the default and
            // flagged paths have tablet variants. For example, with the flag off and a version of
            // 24, 24 < 23 is false and 24 < 26 is true, so the less_os_13 file is used even on a
            // tablet.
            var localConfigPath =
                if (ScreenUtils2.isTablet) LOCAL_CONFIG_PATH_PRE_INITIAL_TABLET else LOCAL_CONFIG_PATH_PRE_INITIAL
            if (FeatureOption.isFeatureFlagC) {
                ScreenUtils2.initDisplayState()
                localConfigPath =
                    if (ScreenUtils2.isTablet) LOCAL_CONFIG_PATH_PRE_INITIAL_TABLET_INDIA else LOCAL_CONFIG_PATH_PRE_INITIAL_INDIA
            } else if (OplusBuild.getOplusOSVERSION() < OPERATING_12_0) {
                localConfigPath = LOCAL_CONFIG_PATH_PRE_INITIAL_LOW_COLOR_OS_VER2
            } else if (OplusBuild.getOplusOSVERSION() < OPERATING_13_0) {
                localConfigPath = LOCAL_CONFIG_PATH_PRE_INITIAL_LOW_COLOR_OS_VER3
            }
            CardLogger.debug(TAG, "parsePresetCardConfigs: localConfigPath = $localConfigPath, ")
            // Trimmed lines are joined with no separator, which still gives valid JSON because raw
            // line breaks cannot occur inside JSON strings. If reading fails partway, the builder
            // keeps the lines already appended.
            context.assets.open(localConfigPath).bufferedReader().useLines { lines ->
                lines.forEach {
                    localConfigData.append(it.trim())
                }
            }
        }.onFailure { e ->
            CardLogger.debug(TAG, "parserCardConfigs: e = ${e.message}")
        }
        val localGroupConfigData = StringBuilder()
        // The group file is read separately, so a missing group file does not block card parsing.
        // The group list is then null or empty and is passed as-is to convertPresetCard.
        runCatching {
            val groupConfigPath = GROUP_CONFIG_PATH_PRE_INITIAL
            CardLogger.debugLazy(TAG) { "readGroupConfigs in" }
            context.assets.open(groupConfigPath).bufferedReader().useLines { lines ->
                lines.forEach {
                    localGroupConfigData.append(it.trim())
                }
            }
        }.onFailure { e ->
            CardLogger.warn(TAG, "parserGroupCardConfigs error: $e")
        }
        val localConfig = localConfigData.toString()
        val localGroupConfig = localGroupConfigData.toString()
        CardLogger.debugLazy(TAG) { "readLocalCardConfigs, size: ${localConfig.length}, content: $localConfig" }
        CardLogger.debugLazy(TAG) { "readLocalGroupCardConfigs, size: ${localGroupConfig.length}, content: $localGroupConfig" }
        val groupList = JsonUtils.jsonToListOrNull(PresetGroupConfigPO::class.java, localGroupConfig)
        // 2. parse card config
        val result = runCatching {
            val preInstallConfigs = mutableListOf<RawCardConfigPO>()
            val cardConfigs = JsonUtils.jsonToList(PresetCardConfigPO::class.java, localConfig)
                ?: emptyList()
            val unreleasedCardConfigs = cardConfigs.filter {
                // A value of -1 means no lower bound. For example, a card with minColorOSVer 26 on
                // a device reporting 24 is dropped, and one with 23 is kept.
                if (it.minColorOSVer != -1) {
                    it.minColorOSVer <= OplusBuild.getOplusOSVERSION() // compare color os version
                } else {
                    true // no need compare
                }
            }
            val deviceFilteredCardConfigs = unreleasedCardConfigs.filter {
                isDeviceAllowed(it)
            }
            deviceFilteredCardConfigs.forEach {
                preInstallConfigs.add(
                    it.convertPresetCard(groupList)
                )
            }
            CardLogger.debug(TAG, "filterGroupCardWhenNeed return, cause isDomesticVersion")
            preInstallConfigs
        }.onFailure { e ->
            CardLogger.e(TAG, "parseJson2CardConfigs: e = ${e.message}")
        }
        // A parse or conversion failure anywhere in step 2 discards all cards, not only the one
        // that failed.
        val preInstallConfigs = result.getOrDefault(emptyList())
        CardLogger.debugLazy(TAG) { "parserCardConfigs, size: ${preInstallConfigs.size}, cards = $preInstallConfigs" }

        return preInstallConfigs
    }

    /**
     * Operation 1 keeps the card only for project codes in deviceLimitList, and operation 2 keeps
     * it only for codes not in that list. Any other value allows every device and logs the value.
     */
    private fun isDeviceAllowed(it:PresetCardConfigPO):Boolean {
        val deviceProjectCode = ProductUtils.getDeviceProjectCode()
        return when (it.deviceLimitOperation) {
            1 -> {
                deviceProjectCode in it.deviceLimitList
            }

            2 -> {
                deviceProjectCode !in it.deviceLimitList
            }

            else -> {
                CardLogger.debug(TAG, "deviceLimitOperation=${it.deviceLimitOperation}")
                true
            }
        }
    }

    companion object {
        private const val TAG = "PresetCardConfigsParser"
        private const val LOCAL_CONFIG_PATH_PRE_INITIAL = "preset/card_config_local_config.json"
        private const val LOCAL_CONFIG_PATH_PRE_INITIAL_TABLET = "tablet/preset/card_config_local_config.json"
        private const val LOCAL_CONFIG_PATH_PRE_INITIAL_INDIA = "preset/card_config_local_config_india.json"
        private const val LOCAL_CONFIG_PATH_PRE_INITIAL_TABLET_INDIA = "tablet/preset/card_config_local_config_india.json"
        private const val LOCAL_CONFIG_PATH_PRE_INITIAL_LOW_COLOR_OS_VER2 = "preset/card_config_local_config_less_os_12.json"
        private const val LOCAL_CONFIG_PATH_PRE_INITIAL_LOW_COLOR_OS_VER3 = "preset/card_config_local_config_less_os_13.json"
        private const val GROUP_CONFIG_PATH_PRE_INITIAL = "group/preset/card_config_group_info.json"
        private const val OPERATING_12_0 = 23
        private const val OPERATING_13_0 = 26
    }

}
