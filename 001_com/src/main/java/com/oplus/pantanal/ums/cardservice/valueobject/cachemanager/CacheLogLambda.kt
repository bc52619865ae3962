package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import app.AbsResolveTask
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.ums.dynamic.card.AppCardWidgetProvider
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity

/**
 * One lambda class serves several call sites; kind picks the branch, and the payload must have the
 * type that branch casts to, or invoke throws ClassCastException. Kinds 2 (the operation widget
 * configs' card ids and versions, which OperationWidgetConfigPO doesn't hold) and 4 (a messenger
 * getter that RemoveGroupCardProvider doesn't hold) reach members that exist nowhere, and nothing
 * creates them: they are not built.
 */
class CacheLogLambda(val payload: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> "getCache: cardIdentify = ${payload as CardIdentify} return for not effective"
        1 -> "cardConfigExtraMap: ${(payload as Map<*, *>).map { entry -> entry.key to (entry.value as List<*>).size }}"
        // Kind 3 runs a provider call rather than building a log message.
        3 -> AppCardWidgetProvider.runUnSubscribed(payload as SeedlingCard)
        5 -> (payload as AbsResolveTask).let { task -> "downloadUpks. mNeedDownloadUpkSet=${task.pendingRepos}" }
        6 -> "parseConfigJson end. resultMap = ${payload as HashMap<*, *>}"
        else -> (payload as ServiceSwitchEntity).let { entry -> "updateCloseEntries subdomain ${entry.subDomain}, closeEntry ${entry.closeEntry}" }
    }
}
