package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import app.AbsResolveTask
import com.oplus.pantanal.seedling.bean.SeedlingCard
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.ums.card.configuration.widget.repository.OperationWidgetConfigRepository
import com.oplus.ums.dynamic.card.AppCardWidgetProvider
import com.oplus.ums.groupcard.provider.RemoveGroupCardProvider
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity

/**
 * One lambda class serves several call sites; kind picks the branch, and the payload must have the
 * type that branch casts to, or invoke throws ClassCastException.
 */
class CacheLogLambda(val payload: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> "getCache: cardIdentify = ${payload as CardIdentify} return for not effective"
        1 -> "cardConfigExtraMap: ${(payload as Map<*, *>).map { entry -> entry.key to (entry.value as List<*>).size }}"
        2 -> "updateCloudOperationWidgetCardConfig: cloudOptWidgetConfigs = ${(payload as OperationWidgetConfigRepository).cloudConfigs.map { config -> "${config.cardId}_${config.version}" }}"
        // Kinds 3 and 4 run provider calls rather than building a log message.
        3 -> AppCardWidgetProvider.runUnSubscribed(payload as SeedlingCard)
        4 -> RemoveGroupCardProvider.getMessengerFor(payload as RemoveGroupCardProvider)
        5 -> (payload as AbsResolveTask).let { task -> "downloadUpks. mNeedDownloadUpkSet=${task.pendingRepos}" }
        6 -> "parseConfigJson end. resultMap = ${payload as HashMap<*, *>}"
        else -> (payload as ServiceSwitchEntity).let { entry -> "updateCloseEntries subdomain ${entry.getSubDomain()}, closeEntry ${entry.getCloseEntry()}" }
    }
}
