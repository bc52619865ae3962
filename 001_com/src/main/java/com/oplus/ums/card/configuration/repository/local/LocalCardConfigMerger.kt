/*
 * Merges the cloud card list with locally scanned card configs into the list of cards to keep. For
 * each cloud entry, local configs of the same type are taken out of a shared pool, and the best
 * one is picked. Cloud entries with data source 1 are rebuilt mostly from that local config. Other
 * entries keep their cloud fields and may take or extend their instant URL from the local path.
 * Unmatched entries are dropped when they are data source 1 or have a blank URL. Survivors
 * pointing at certain apptipcard card paths are rewritten to the allInOne path and collected in
 * cloud order.
 */
package com.oplus.ums.card.configuration.repository.local

import android.net.Uri
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import org.koin.core.component.KoinComponent

class LocalCardConfigMerger : CardConfigMerger, KoinComponent {
    override fun mergeCardConfigs(
        localCardConfigs: ArrayList<RpkLocalCardConfig>,
        cloudCardConfigs: List<RawCardConfigPO>
    ): ArrayList<RawCardConfigPO> {
        // Working pool: all local configs of a type are consumed by the first cloud entry of that
        // type. A later cloud entry with the same type therefore finds no local match. Whatever is
        // left at the end is only logged.
        val remainingLocalConfigs = localCardConfigs.toMutableList()
        val onServerCardsConfig = ArrayList<RawCardConfigPO>()
        for (cloudCardConfig in cloudCardConfigs) {
            // Result of this iteration: null drops the entry, and a copy replaces it when fields
            // change.
            var rawCardConfig: RawCardConfigPO? = cloudCardConfig
            val filteredLocalCardConfigs = remainingLocalConfigs
                .filter { it.type == rawCardConfig!!.type }

            // 移除已处理的卡片
            remainingLocalConfigs.removeAll(filteredLocalCardConfigs)

            // 查找最匹配的本地卡片配置
            val mostLocalMatchCardConfig = filteredLocalCardConfigs
                .firstOrNull {
                    // An exact package and component match wins; otherwise the first config of
                    // that type in local list order is used. Example: local [A(pkg x), B(pkg y)]
                    // and cloud pkg y picks B, while cloud pkg z picks A.
                    it.packageName == rawCardConfig!!.packageName &&
                            it.componentName == rawCardConfig!!.componentName
                }
                ?: filteredLocalCardConfigs.firstOrNull()

            if (null != mostLocalMatchCardConfig) {
                // 合并本地和云端的卡片配置
                rawCardConfig = if (cloudCardConfig.dataSource == 1) {
                    // Data source 1: the local config supplies nearly every field, and only
                    // serviceId, bizPkgName and a positive orderInGroup come from the cloud entry.
                    // A non-numeric groupId becomes -1, preview fills both preview and
                    // materialPreview, and the local path becomes instantCardUrl.
                    RawCardConfigPO(
                        groupId = mostLocalMatchCardConfig.groupId.toIntOrNull() ?: -1,
                        supportActiveUpdate = mostLocalMatchCardConfig.supportActiveUpdate,
                        minActiveUpdateInterval = mostLocalMatchCardConfig.minActiveUpdateInterval,
                        defaultSubscribed = mostLocalMatchCardConfig.defaultSubscribed,
                        childModel = mostLocalMatchCardConfig.childModel,
                        groupOrder = mostLocalMatchCardConfig.groupOrder,
                        orderInGroup = if (cloudCardConfig.orderInGroup > 0) {
                            // Example: a cloud orderInGroup of 3 is kept, while 0 or a negative
                            // value falls back to the local order.
                            cloudCardConfig.orderInGroup
                        } else {
                            mostLocalMatchCardConfig.orderInGroup
                        },
                        groupTitle = mostLocalMatchCardConfig.groupTitle,
                        groupIcon = mostLocalMatchCardConfig.groupIcon,
                        desc = mostLocalMatchCardConfig.desc,
                        name = mostLocalMatchCardConfig.name,
                        settingUrl = mostLocalMatchCardConfig.settingUrl,
                        preview = mostLocalMatchCardConfig.preview,
                        serviceId = cloudCardConfig.serviceId,
                        resizable = mostLocalMatchCardConfig.resizable,
                        packageName = mostLocalMatchCardConfig.packageName,
                        componentName = mostLocalMatchCardConfig.componentName,
                        dataSource = 1,
                        displayArea = mostLocalMatchCardConfig.displayArea,
                        loadingIcon = mostLocalMatchCardConfig.loadingIcon,
                        loadingBgIcon = mostLocalMatchCardConfig.loadingBgIcon,
                        size = mostLocalMatchCardConfig.size,
                        instantMinEngineVer = mostLocalMatchCardConfig.instantMinEngineVer,
                        instantCardUrl = mostLocalMatchCardConfig.path,
                        priority = mostLocalMatchCardConfig.priority,
                        type = mostLocalMatchCardConfig.type,
                        materialPreview = mostLocalMatchCardConfig.preview,
                        distributeType = mostLocalMatchCardConfig.distributeType,
                        bizPkgName = cloudCardConfig.bizPkgName
                    )
                } else {
                    // Other data sources keep the cloud entry and may only change its
                    // instantCardUrl. Any exception during URL handling falls back to the
                    // unchanged cloud URL.
                    kotlin.runCatching {
                        // An empty cloud URL with a non-empty local path takes the local path as
                        // is.
                        val instantCardUrl = if (
                            cloudCardConfig.instantCardUrl.isEmpty() &&
                            mostLocalMatchCardConfig.path.isNotEmpty()
                        ) {
                            CardLogger.debugLazy(
                                TAG,
                            ) { "use mostLocalMatchCardConfig instantCard to cloudCardConfig: $cloudCardConfig" }
                            mostLocalMatchCardConfig.path
                        } else {
                            // Otherwise the local path's query is appended to the cloud URL, using
                            // & if the cloud URL already contains ? and ? if not. Example: cloud
                            // a/b?x=1 with local p?y=2 gives a/b?x=1&y=2. A local path with no
                            // query leaves the cloud URL unchanged.
                            Uri.parse(mostLocalMatchCardConfig.path).query.also {
                                CardLogger.debugLazy(
                                    TAG,
                                ) { "mergeLocal query: $it cloudUrl: ${cloudCardConfig.instantCardUrl}" }
                            }?.let {
                                if (cloudCardConfig.instantCardUrl.contains("?")) {
                                    cloudCardConfig.instantCardUrl + "&" + it
                                } else {
                                    cloudCardConfig.instantCardUrl + "?" + it
                                }
                            } ?: cloudCardConfig.instantCardUrl
                        }
                        instantCardUrl
                    }.getOrElse {
                        CardLogger.error(TAG, "mergeLocalCardConfig error: $it")
                        cloudCardConfig.instantCardUrl
                    }.also {
                        CardLogger.debugLazy(TAG) { "mergeLocalCardConfig return: $it" }
                        // Copies only when the URL really changed, so an untouched entry stays the
                        // original cloud object.
                        if (cloudCardConfig.instantCardUrl != it) {
                            rawCardConfig = rawCardConfig!!.copy(
                                instantCardUrl = it
                            )
                        }
                    }
                    rawCardConfig
                }
            } else {
                // No local config of this type is left in the pool.
                if (cloudCardConfig.dataSource == 1) {
                    // 没有匹配的本地卡片，过滤掉
                    CardLogger.debugLazy(TAG) { "has not found mostLocalMatchCardConfigByType card package name: " + cloudCardConfig.packageName + ", componentName: " + cloudCardConfig.componentName + ", type: " + cloudCardConfig.type + ", DATA_SOURCE_CLOUD so return" }
                    rawCardConfig = null
                } else {
                    // 没有匹配的本地卡片且未下发 instantCardUrl，就过滤掉
                    if (cloudCardConfig.instantCardUrl.isBlank()) {
                        CardLogger.debugLazy(TAG) { "has not found mostLocalMatchCardConfigByType card package name: " + cloudCardConfig.packageName + ", componentName: " + cloudCardConfig.componentName + ", type: " + cloudCardConfig.type + ", no instantUrl and don't merge this config so return" }
                        rawCardConfig = null
                    }
                }
            }
            // Second pass on every kept entry, matched or not. Only the path is replaced; the
            // other URL parts pass through buildUpon unchanged.
            if (rawCardConfig != null) {
                rawCardConfig = kotlin.runCatching {
                    val url = rawCardConfig!!.instantCardUrl
                    // A blank URL, or a URL with no path, leaves the entry as it is.
                    if (url.isBlank()) {
                        return@runCatching rawCardConfig
                    }
                    val uri = Uri.parse(url)
                    val path = uri.path
                    if (path.isNullOrBlank()) {
                        return@runCatching rawCardConfig
                    }
                    // Both midcard paths always switch. The bigcard path switches only with a
                    // non-blank _ext_ query parameter, and any other path returns unchanged.
                    when (path) {
                        "/com.oppoopen.apptipcard/cards/midcardFan",
                        "/com.oppoopen.apptipcard/cards/midcard" -> {}

                        // 大卡只有带 _ext_ 参数时才切换
                        "/com.oppoopen.apptipcard/cards/bigcard" -> {
                            // A failure while reading the parameter counts as not expanded, so the
                            // big card keeps its path.
                            val isExpand = runCatching {
                                !uri.getQueryParameter("_ext_").isNullOrBlank()
                            }.getOrDefault(false)
                            if (!isExpand) {
                                return@runCatching rawCardConfig
                            }
                        }

                        else -> return@runCatching rawCardConfig
                    }

                    // Example: path /com.oppoopen.apptipcard/cards/midcard with query id=1 becomes
                    // /com.oppoopen.apptipcard/cards/allInOne, and id=1 is kept.
                    val newUrl = uri.buildUpon()
                        .path("/com.oppoopen.apptipcard/cards/allInOne")
                        .build()
                        .toString()

                    CardLogger.debugLazy(TAG) { "url: $url switch to $newUrl " }
                    rawCardConfig!!.copy(
                        instantCardUrl = newUrl
                    )
                }.onFailure {
                    // On any exception the entry from before this pass is kept.
                    CardLogger.debugLazy(TAG) { "processComposeSwitch $rawCardConfig err: $it" }
                }.getOrDefault(rawCardConfig)
                // The output follows cloud order, with at most one entry per cloud entry.
                rawCardConfig?.let { onServerCardsConfig.add(it) }
            }
        }
        // Local configs whose type matched no cloud entry are logged but never added to the
        // result.
        if (remainingLocalConfigs.isNotEmpty()) {
            CardLogger.debugEach(TAG, remainingLocalConfigs) { "不在云控配置里的卡： $it" }
        }
        CardLogger.debugLazy(TAG) {
            """mergeCardConfigs
                import: $onServerCardsConfig
                cloud:  $cloudCardConfigs
                local:  $localCardConfigs
                local2: $remainingLocalConfigs
                """.trimIndent()
        }
        return onServerCardsConfig
    }

    companion object {
        /**
         * Shared tag for every log line written by this merger.
         */
        private const val TAG = "QuickAppProcessor"
    }
}
