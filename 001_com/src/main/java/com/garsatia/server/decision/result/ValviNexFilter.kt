/*
 * Selects persistent decision results for entry use. It drops results that are not persistent or
 * that carry either reminder action, removes results whose subdomain has a closed switch record,
 * and merges a fixed flag into the supportEntry of those that remain. The entities are changed in
 * place, while the returned ArrayList is new and the input list keeps its size.
 */
package com.garsatia.server.decision.result

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import entry.EntryMask
import cloud.CloudEntityStore

internal object ValviNexFilter {
    /**
     * 过滤持久化卡片卡片.
     */
    @JvmStatic
    fun filterPersistent(result: ArrayList<ResultEntity>):
        ArrayList<ResultEntity> {
        LogUtils2.debug("ValviNexFilter") {
            "ValviNexFilter.filterPersistent. before interrupt>>" +
                    "filterResultByPermission: $result"
        }
        // A null action passes, since null != false; only actions that start with either reminder
        // prefix are excluded.
        var filterResult = result.filter {
            // 允许持久化且非航班提醒和高铁提醒
            it.isPersistent && it.action?.let { action ->
                !(action.startsWith("garsatia.intent.flight.FLIGHT_REMINDER") ||
                        action.startsWith("garsatia.intent.train.TRAIN_REMINDER"))
            } != false
        }
        // 判断外链域名是否开关开启
        val jumpUrlDomainList = result.map { it.subDomain }
            .filter { !it.isNullOrBlank() }
        CloudEntityStore.instance.init()
        // Subdomains come from the whole input, not only the persistent subset; any record whose
        // subDomainSwitch is not exactly 1 counts as closed.
        val serviceSwitchList = CloudEntityStore.serviceSwitchDao()
            .queryBySubDomains(jumpUrlDomainList).filter {
                (it as ServiceSwitchEntity).subDomainSwitch != 1
            }.map {
                (it as ServiceSwitchEntity).subDomain
            }
        if (serviceSwitchList.isNotEmpty()) {
            LogUtils2.debug("ValviNexFilter") {
                " ValviNex.ExternalJumpUrlSwitch<closed>=>$serviceSwitchList"
            }
            filterResult = filterResult.filterNot {
                serviceSwitchList.contains(it.subDomain)
            }
            LogUtils2.debug("ValviNexFilter") {
                "ValviNexFilter.filterPersistent.filterResult>>$filterResult"
            }
        }
        if (filterResult.isNotEmpty()) {
            // mergeEntry combines the existing supportEntry with 131072; these entities are shared
            // with the input list, so the caller sees the change.
            filterResult.forEach { item ->
                item.supportEntry = EntryMask.mergeEntry(item.supportEntry, 131072)
                LogUtils2.debug("ValviNexFilter") {
                    "ValviNex.filterResult<$item>, SERVICE_UNAVAILABLE"
                }
            }
        }
        LogUtils2.debug("ValviNexFilter") {
            "ValviNexFilter.filterPersistent. finally result: " +
                    "$filterResult, origin size: ${result.size}"
        }
        return ArrayList(filterResult)
    }
}
