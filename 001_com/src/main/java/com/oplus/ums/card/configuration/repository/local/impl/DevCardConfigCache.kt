/*
 * Reads debug card configs stored as JSON in preferences and lays them over a cloud config list by
 * type.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.CardPreferences
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.middle.utils.JsonUtils
import org.koin.core.component.KoinComponent

// 调试卡配置缓存，保存在 dev_key 中
object DevCardConfigCache : KoinComponent {

    private const val TAG = "DevCache"
    private const val DEV_DATA_HASH_KEY = "dev_key"

    fun loadDevCards(): List<RawCardConfigPO> {
        val jsonString = CardPreferences.getString(DEV_DATA_HASH_KEY)
        // An empty stored string, a null parse result and any parse Throwable all give an empty
        // list, with the error logged at debug level.
        return try {
            if (jsonString != "") {
                JsonUtils.jsonToList(RawCardConfigPO::class.java, jsonString) ?: emptyList()
            } else {
                emptyList()
            }
        } catch (e: Throwable) {
            CardLogger.d(TAG, "getDevDataCache json error:", e.message)
            emptyList()
        }
    }

    /**
     * 调试卡替换 cloudList 中与其匹配的配置，并追加到列表末尾
     */
    fun mergeCardConfigs(
        devList: List<RawCardConfigPO>,
        cloudList: List<RawCardConfigPO>
    ): MutableList<RawCardConfigPO> {
        // Works on a copy, so cloudList stays unchanged; every cloud config sharing a type with
        // any dev card is removed, then all dev cards are appended in order, e.g. cloud types
        // 1,2,3 with dev types 2,4 give 1,3,2,4.
        val mergedCardConfigs = cloudList.toMutableList()
        devList.forEach { card ->
            mergedCardConfigs.removeAll { it.type == card.type }
        }
        mergedCardConfigs.addAll(devList)
        return mergedCardConfigs
    }
}
