/*
 * Receives batches of changed cloud config entries from a coroutine flow and stores them in
 * DiscoveryCacheManager's shared fields. Each entry is matched by name. "discoveryIntentConfig" is
 * parsed from JSON with Gson into intentConfig, and "specialIntentConfig" goes through
 * parseSpecialIntentConfig into specialConfig. Entries with any other name are ignored.
 */
package com.garsatia.server.content.discover.utils

import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.LogMessageProvider
import com.oplus.ums.card.configuration.repository.StrategyListLog
import activityresult.ErrorLogger
import com.oplus.ums.card.middle.utils.JsonUtils
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.lifemanager.cloudconfig.ConfigData
import kotlinx.coroutines.flow.FlowCollector

object ConfigChangeCollector : FlowCollector<MutableList<ConfigData>> {
    override suspend fun emit(value: MutableList<ConfigData>) {
        LogUtils.log("DiscoveryCacheManager", StrategyListLog(value, 1))
        for (itemChange in value) {
            // Entries are applied in list order, so a later entry with the same name overwrites
            // the earlier one's result.
            when (itemChange.name) {
                "discoveryIntentConfig" -> {
                    val configValue = itemChange.value
                    // Falls back to the default config when the value is missing or cannot be parsed
                    val configV = if (configValue.isNullOrEmpty()) {
                        LogUtils.warn("GsonHelper", "jsonToBean: is null or empty.")
                        null
                    } else {
                        // A parse exception is logged and turned into null rather than thrown out
                        // of emit, so one bad entry does not stop the rest of the batch.
                        runCatching {
                            JsonUtils.getGson()
                                .fromJson(configValue, DiscoveryCacheManager.DiscoveryIntentConfig::class.java)
                        }
                            .onFailure { ErrorLogger.logError("jsonToBean error:", it, "GsonHelper") }
                            .getOrNull()
                    } ?: DiscoveryCacheManager.DiscoveryIntentConfig()
                    DiscoveryCacheManager.intentConfig = configV
                    LogUtils.log("DiscoveryCacheManager", LogMessageProvider(5))
                }

                "specialIntentConfig" -> {
                    DiscoveryCacheManager.specialConfig =
                        DiscoveryCacheManager.parseSpecialIntentConfig(itemChange.value)
                }
            }
        }
    }
}
