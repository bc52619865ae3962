/*
 * Narrows decision results to those that still have entry bits after the closed-entry mask and
 * whose subdomain passes the metadata and auth check. Outside limited mode, each entry is
 * recomputed from service switch records fetched for the results' subdomains. In limited mode the
 * raw entry is used instead, clamped at zero. supportEntry is rewritten in place on every result,
 * and -1 marks the ones to drop.
 */
package com.garsatia.server.decision.result

import com.garsatia.server.card.support.shelf.config.ConfigShelfUtil
import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.decision.switchs.EntranceDecisionHelper
import com.garsatia.server.decision.util.DecisionEntryUtils
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import com.garsatia.server.repository.util.SubdomainAuthenticationUtil
import cloud.CloudEntityStore

internal object CloseEntranceFilter {
    @JvmStatic
    fun filterCloseEntrance(result: ArrayList<ResultEntity>): List<ResultEntity> {
        // Stays null in limited mode, which sends every result through the clamped raw-entry
        // branch below.
        var cloudServiceMap: Map<String, ServiceSwitchEntity>? = null
        if (!AccessUtil.isLimitedMode()) {
            val brandCodeList = result.map { resultEntity -> resultEntity.subDomain }
                    .filter { !it.isNullOrBlank() }
            CloudEntityStore.instance.init()
            val cloudServiceList: List<ServiceSwitchEntity> =
                    CloudEntityStore.serviceSwitchDao().queryBySubDomains(brandCodeList)
            // Keyed by subDomain and brandCode joined with no separator; a later record with the
            // same key replaces an earlier one.
            cloudServiceMap =
                    cloudServiceList.associateBy {
                        "${it.subDomain}${it.brandCode}"
                    }.toMap()
        } else {
            // 不过滤关闭入口时直接返回原始结果
            if (EntranceDecisionHelper.shouldSkipCloseEntry()) {
                return result
            }
        }
        val closeEntrance = EntranceDecisionHelper.getCloseEntry()
        LogUtils2.debug("EntryDecision") {
            "filterCloseEntrance serviceMap:$cloudServiceMap"
        }
        for (resultEntity in result) {
            var filterEntry: Int

            val startEntry = resultEntity.supportEntry
            if (cloudServiceMap.isNullOrEmpty()) {
                // A negative entry becomes 0 here and then -1 below, because its original value is
                // nonzero, so it is dropped.
                filterEntry = if (resultEntity.supportEntry < 0) 0 else resultEntity.supportEntry
            } else {
                filterEntry = DecisionEntryUtils.getEntry(resultEntity, cloudServiceMap!!)
            }
            // 去掉已关闭的入口位
            if (!EntranceDecisionHelper.shouldSkipCloseEntry()) {
                // f and (close xor f) keeps only the bits of f that are not set in the close mask:
                // with f=6 (110) and close=4 (100), 4 xor 6 = 2 and 6 and 2 = 2.
                filterEntry = filterEntry.and(EntranceDecisionHelper.getCloseEntry().xor(filterEntry))
            }
            // Only a result that lost all its entries becomes -1; one that started at 0 stays 0
            // and is kept.
            if (filterEntry == 0 && resultEntity.supportEntry != 0) {
                resultEntity.supportEntry = -1
            } else {
                resultEntity.supportEntry = filterEntry
            }
            LogUtils2.info(
                    "EntryDecision",
                    "filterCloseEntrance serviceId:${resultEntity.serviceId}," +
                            "start entry:$startEntry, closeEntry:$closeEntrance, filter entry:${resultEntity.supportEntry}"
            )
        }
        return result.filterNot { it.supportEntry == -1 }.filter {
            val checkMetaDataAndAuth =
                    SubdomainAuthenticationUtil.checkMetaDataAndAuth(it.subDomain)
            if (!checkMetaDataAndAuth) {
                ConfigShelfUtil.logMessage(
                        "filter by auth, subdomain:", it.subDomain,
                        ", serviceId:", it.serviceId, "EntryDecision"
                )
            }
            checkMetaDataAndAuth
        }
    }
}
