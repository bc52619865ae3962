/*
 * Removes decision results whose entry bits are all closed by per-service cloud records, and does
 * nothing in limited mode. Records are fetched from CloudEntityStore by service id. Only results
 * with a positive supportEntry are re-evaluated, and each one is rewritten in place. If no records
 * come back, the input list is returned as is with no filtering; otherwise a new list without the
 * results marked -1 is returned.
 */
package com.garsatia.server.decision.result

import context.AppContextHolder
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.common.utils.FluidSwitchUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.entry.NordeViaEntity
import cloud.CloudEntityStore

internal object SystemCloseEntranceFilter {
    @JvmStatic
    fun filterSystemCloseEntrance(result: List<ResultEntity>):
        List<ResultEntity> = if (AccessUtil.isLimitedMode()) {
        LogUtils2.debug("EntryDecision") { "close entrance not support limited mode" }
        result
    } else {
        LogUtils2.debug("EntryDecision") {
            "[SystemCloseEntranceFilter] result size ${result.size}"
        }
        CloudEntityStore.instance.init()
        val nordeViaStore = CloudEntityStore.nordeViaDao()
        val serviceIds = result.map { resultEntity -> resultEntity.serviceId }
        // associateBy keeps the last record for each serviceId; a null query result leaves the map
        // null.
        val nordeViaData: Map<String?, NordeViaEntity>? =
            nordeViaStore.findByServiceIds(serviceIds)?.associateBy { it.serviceId }?.toMap()
        if (nordeViaData.isNullOrEmpty()) {
            LogUtils2.debug("EntryDecision") { "close entrance fluid cloud data empty" }
            result
        } else {
            for (resultEntity in result) {
                val startEntry = resultEntity.supportEntry
                // Here -1 means no decision was made, and in that case the starting entry is kept
                // later on.
                var filterEntry = -1
                if (resultEntity.supportEntry > 0) {
                    filterEntry = resultEntity.supportEntry
                    val nordeViaEntity: NordeViaEntity? = nordeViaData[resultEntity.serviceId]
                    // A service with no record keeps its entry unchanged rather than having it
                    // closed.
                    if (nordeViaEntity == null) {
                        filterEntry = -1
                        LogUtils2.warn("EntryDecision", "close entrance fluid cloud data null")
                    } else if (nordeViaEntity.serviceSwitch == 0) {
                        // A switch set to 0 closes every entry, so the result becomes -1 and is
                        // dropped.
                        filterEntry = 0
                        LogUtils2.info("EntryDecision",
                            "close entrance fluid cloud service switch closed ")
                    } else if (nordeViaEntity.isThirdType && !FluidSwitchUtils.isFluidEnabled(
                            AppContextHolder.instance.getContext()
                        )) {
                        // Third-type services are fully closed while fluid is disabled for the app
                        // context.
                        filterEntry = 0
                        LogUtils2.info("EntryDecision",
                            "close entrance third type service cause of fluid disable"
                        )
                    } else if (nordeViaEntity.closeEntry > 0) {
                        // Clears the bits set in closeEntry: entry 6 with closeEntry 2 gives 6 and
                        // 4 = 4, while closeEntry 6 gives 0, which drops the result.
                        filterEntry = filterEntry.and(nordeViaEntity.closeEntry.xor(filterEntry))
                        LogUtils2.info("EntryDecision",
                            "close entrance closeEntry ${nordeViaEntity.closeEntry}, " +
                                    "entry $startEntry, filterEntry $filterEntry"
                        )
                    }
                    // 获取到的入口有变更则取最新的入口 否则取原始的数据入口
                    val newEntry = if (filterEntry < 0) {
                        startEntry
                    } else {
                        filterEntry
                    }
                    // 如果新的入口值为0且原始入口值不为0，则标记为-1，后续过滤时删除
                    if (newEntry == 0 && startEntry != 0) {
                        resultEntity.supportEntry = -1
                    } else {
                        resultEntity.supportEntry = newEntry
                    }
                    LogUtils2.warn("EntryDecision",
                        "filterSystemCloseEntrance" +
                                " serviceId:${resultEntity.serviceId}," +
                                "start entry:$startEntry, filter entry ${resultEntity.supportEntry}"
                    )
                }
            }
            // Results that were not re-evaluated keep their original supportEntry, so one that
            // arrived as -1 is also removed here.
            result.filterNot { it.supportEntry == -1 }
        }
    }
}
