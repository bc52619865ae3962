/*
 * Resolves a batch of GarsatiaIntent objects into per-intent lists of candidate seedling services.
 * findIntentService builds QueryInfo entries from the intents and rewrites actions through the
 * stored action mappings. It queries SeedlingDiscover, drops services reduce-recommended in the
 * last seven days, and matches the remaining services to each intent by action and subdomain.
 * filterServiceList, with filterByPreference, then narrows each intent's matches to one preferred
 * service, one RPK service or at most five. One shared instance is created lazily through
 * getInstance.
 */
package com.garsatia.server.servicedecision.discovermanager

import com.oplus.garsatia.ums.cardservice.domain.card.CardActionHandler
import context.AppContextHolder
import cloud.CloudEntityManager
import com.oplus.ums.common.logger.LogUtils2 as UmsLogger
import com.oplus.utrace.sdk.ULog
import com.garsatia.server.common.utils.DeviceSupportUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.QueryInfo
import com.garsatia.server.content.discover.discover.SeedlingDiscover
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.utils.IntentServiceIdCleaner
import com.garsatia.server.servicedecision.decisionmanager.utils.SubdomainSwitchHelper
import com.garsatia.server.servicedecision.lifeCycleManager.db.ServiceDecisionDatabase
import app.seedling.SeedlingCacheInfo

/**
 * 按装配信息查找能响应对应事件的服务列表
 */
class DiscoverManager {
    suspend fun findIntentService(intentsList: List<GarsatiaIntent>): List<DiscoverResult2<GarsatiaIntent>> {
        LogUtils2.info(TAG,"findIntentService intentsList: $intentsList")
        val queryInfoList = arrayListOf<QueryInfo>()
        // On M4 bottom-card devices every intent is queried. Otherwise only the intents returned
        // by filterSubdomainsWithIntents are queried, and a null result leaves queryInfoList
        // empty.
        if (DeviceSupportUtil.isSupportM4BottomCard(AppContextHolder.getContext())) {
            intentsList.forEach { intent ->
                queryInfoList.add(QueryInfo(intent.action, intent.subdomain, null))
            }
            LogUtils2.info(TAG,"findIntentService isSupportM4BottomCard do not filter subdomains")
        } else {
            SubdomainSwitchHelper.filterSubdomainsWithIntents(intentsList)?.forEach { intent ->
                queryInfoList.add(QueryInfo(intent.action, intent.subdomain, null))
            }
        }
        // init runs before actionMappingDao is read, here and again for each intent below.
        CloudEntityManager.init()
        val actionMapList = CloudEntityManager.actionMappingDao.getAllActionMappings()
        // The loop walks a copy, so mapped queries can be appended to queryInfoList during the
        // loop; appended entries are not themselves remapped.
        val iterator = queryInfoList.toMutableList().iterator()
        while (iterator.hasNext()) {
            val queryInfo = iterator.next()
            val bestMatchMapping: String? =
                IntentServiceIdCleaner.findMatchedServiceId(queryInfo.action, actionMapList)
            if (bestMatchMapping != null) {
                LogUtils2.info("DecisionCompiler",
                    "compileQueryInfo ${queryInfo.action}, replaced to $bestMatchMapping"
                )
                // The mapped query keeps the original domain, so the subdomain still constrains
                // the search.
                queryInfoList.add(QueryInfo(bestMatchMapping, queryInfo.domain, null))
                iterator.remove()
            }
        }
        val allServices = SeedlingDiscover.getInstance()
            .findSeedlings(queryInfoList, false)
        LogUtils2.info(TAG,"findIntentService by SeedlingDiscover: ${LogUtils2.formatMessage(allServices.toString())}")
        // allServices stays unfiltered because guaranteed intents on M4 bottom-card devices search
        // it, reduce-recommended services included.
        var services = allServices

        // 应用减推荐过滤：排除7天内已减推荐的服务
        val fenroLiaDao = ServiceDecisionDatabase.factory.getInstance(AppContextHolder.getApplication()).dao()
        val currentTimestamp = System.currentTimeMillis()
        // The window is 7 × 86,400,000 ms, which is 604,800,000 ms.
        val sevenDaysMillis = 7 * 24 * 60 * 60 * 1000L
        val fenroLiaServices: List<String?>? = fenroLiaDao.queryServiceIdsWithin(sevenDaysMillis, currentTimestamp)
        LogUtils2.debug(TAG,"findIntentService get fenroLiaServices: $fenroLiaServices")
        // A null result skips the reduce-recommend filter entirely. A non-null list removes every
        // service whose serviceId appears in it.
        if (fenroLiaServices != null) {
            services = services.filter { seedlingCacheInfo ->
                !fenroLiaServices.contains(seedlingCacheInfo.serviceId)
            }
            LogUtils2.logLazy(TAG) { "findIntentService after reduce recommend filter: $services" }
        }

        val discoverResultList = arrayListOf<DiscoverResult2<GarsatiaIntent>>()
        intentsList.forEach { intent ->
            val tmpCardServiceList =
                if (DeviceSupportUtil.isSupportM4BottomCard(AppContextHolder.getContext()) &&
                    intent.isGuaranteedIntent()) {
                    LogUtils2.logLazy("DiscoverManager") {
                        "M4 bottom card for ${intent.intentId}: search all services"
                    }
                    allServices
                } else {
                    services
                }
            val cardServiceList: List<SeedlingCacheInfo>
            CloudEntityManager.init()
            val actionMapList = CloudEntityManager.actionMappingDao.getAllActionMappings()
            // With a mapping, a service must carry the mapped action and the intent's subdomain.
            // For example, an intent with action A mapped to B matches only services whose
            // singleAction is B. Without a mapping, the intent's own action is compared.
            val bestMatch = IntentServiceIdCleaner.findMatchedServiceId(intent.action, actionMapList)
            if (bestMatch != null) {
                // 查找与bestMatch匹配的服务（基于singleAction和subDomain进行匹配）
                val candidates = mutableListOf<SeedlingCacheInfo>()
                for (service in tmpCardServiceList) {
                    if (service.singleAction == bestMatch && service.subDomain == intent.subdomain) {
                        candidates.add(service)
                    }
                }
                cardServiceList = candidates
                if (UmsLogger.debugEnabled) {
                    ULog.d("SG::DecisionCompiler", "${intent.action} candidates: $candidates")
                }
            } else {
                cardServiceList = tmpCardServiceList.filter {
                    intent.action == it.singleAction && intent.subdomain == it.subDomain
                }
            }
            
            // An intent with no matching service adds no DiscoverResult2, so the result can be
            // shorter than intentsList.
            if (cardServiceList.isEmpty()) {
                LogUtils2.debug(TAG, "not found service with ${intent.intentId}")
                return@forEach
            }
            // 过滤cardServiceList，只保留符合意图的服务
            val filteredCardServices = filterServiceList(cardServiceList, intent)
            discoverResultList.add(DiscoverResult2(intent, filteredCardServices))
        }
        // Kind 0 makes the lazy message print the discover results.
        LogUtils2.logLazy(TAG, DiscoverLogAction(discoverResultList, 0))
        return discoverResultList
    }

    /**
     * 过滤最终卡片服务列表
     * @param finalServiceList 原始服务列表
     * @param intent 意图对象
     * 服务数不超过1时直接返回原列表，否则：
     * 1. serviceId/preference逻辑：intent指定了serviceId或preference时，返回与之匹配的单个服务
     * 2. type逻辑：没有匹配时，如果有RPK服务类型，则返回该RPK服务卡片，如果没有RPK服务类型、则返回前5个服务
     * @return 过滤后的服务列表
     */
    private fun filterServiceList(
        finalServiceList: List<SeedlingCacheInfo>,
        intent: GarsatiaIntent
    ): List<SeedlingCacheInfo> {
        // Empty and single-service lists skip both rules and come back unchanged.
        if (finalServiceList.size <= 1) {
            return finalServiceList
        }

        // 规则1: 过滤serviceId/preference逻辑
        val filteredByPreference = filterByPreference(finalServiceList, intent)
        // A serviceId or preference match wins over the RPK rule and always yields exactly one
        // service.
        if (filteredByPreference.isNotEmpty()) {
            return filteredByPreference
        }

        // 规则2: 过滤type逻辑
        val rpkService =
            finalServiceList.firstOrNull { cardService -> cardService.type == SEEDLING_TYPE_RPK }
        if (rpkService == null) {
            LogUtils2.warn(TAG, "No RPK service found in ${finalServiceList.size} services")
        }

        if (rpkService != null) {
            LogUtils2.info(TAG,
                "[filterServiceList] Found RPK service: ${rpkService.serviceId} in ${
                    finalServiceList.map { 
                        it.serviceId
                    }
                } for ${intent.action}_${intent.sceneId}_${intent.intentId} "
            )
            return listOf(rpkService)
        } else {
            // With no RPK service, list order is kept. For example, 8 services yield the first 5,
            // and 3 services yield all 3.
            return finalServiceList.take(5)
        }
    }

    /**
     * 根据intent指定的serviceId或preference过滤服务列表
     * - serviceId：intent指定的服务ID，非空时优先匹配；
     * - preference：intent存在偏好设置时按偏好匹配。
     * @return 匹配到的单个服务，未匹配时返回空列表
     */
    private fun filterByPreference(
        intentServices: List<SeedlingCacheInfo>, intent: GarsatiaIntent
    ): List<SeedlingCacheInfo> {
        // A sequence over a List can be iterated again, so both the serviceId search and the
        // preference search scan from the start.
        val serviceSequence = intentServices.asSequence()
        // An empty serviceId counts as absent, so the search falls through to the preference
        // check.
        val serviceId = intent.serviceId?.takeIf { it.isNotEmpty() }
        if (serviceId != null) {
            // When several services share the id, the first one in list order is returned.
            val matchedService = serviceSequence.filter { it.serviceId == serviceId }.firstOrNull()
            if (matchedService != null) {
                LogUtils2.logLazy(TAG) {
                    "[filterServiceList] Found service $serviceId in $intentServices for ${intent.intentId}"
                }
                return listOf(matchedService)
            }
        }

        // The preference field is read only when hasIntentPreferenceData reports data. Otherwise
        // the intent is treated as having none.
        val preference = if (intent.hasIntentPreferenceData()) {
            intent.preference
        } else {
            null
        }

        // 如果intent没有preference字段，返回空列表
        if (preference == null) {
            return emptyList()
        }

        val preferenceService =
            serviceSequence.filter(CardActionHandler(preference, 2) as (SeedlingCacheInfo) -> Boolean).firstOrNull()

        if (preferenceService != null) {
            LogUtils2.logLazy(TAG) {
                "[filterServiceList] Found preference service: $preferenceService"
            }
            return listOf(preferenceService)
        }
        return emptyList()
    }


    companion object {
        private const val TAG = "DiscoverManager"
        private const val SEEDLING_TYPE_RPK = 1

        @Volatile
        private var instance: DiscoverManager? = null

        fun getInstance(): DiscoverManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = DiscoverManager()
                    }
                }
            }
            // instance is always set once the synchronized block has run, so the !! cannot throw
            // here.
            return instance!!
        }
    }
}
