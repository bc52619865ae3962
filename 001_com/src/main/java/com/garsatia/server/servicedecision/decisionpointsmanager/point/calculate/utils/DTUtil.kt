/*
 * Builds the scoring strategy lists used for decision points and turns the deep thinker habit
 * query into per-event-type candidate scores. Strategy lookups read StrategyConfigUpdater on every
 * call, so config updates apply without caching. A per-service lookup falls back to the default
 * strategy whenever no strategy lists the service. Habit results are fetched as JSON, parsed into
 * EventAssociationEntity records, and merged by event type.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.utils

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.oplus.deepthinker.sdk.app.ClientConnection
import com.oplus.deepthinker.sdk.app.OplusDeepThinkerManager
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfig
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfigUpdater
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.module.EventAssociationEntity
import app.utils.JsonUtils2
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

private typealias Strategy = StrategyConfig.Strategy

class DTUtil {
    /**
     * When this is null, getHabitResultFromDT returns an empty map without querying.
     */
    private var deepThinkerManager: OplusDeepThinkerManager? = OplusDeepThinkerManager()
    private var clientConnection: ClientConnection? = null

    companion object {
        @Volatile
        @JvmField
        var instance: DTUtil? = null
        /**
         * Only records whose single current event has one of these keys reach the habit result.
         */
        private val supportedEventTypes = arrayOf("TIME", "WEEKDAY")
    }

    /**
     * 获取默认使用策略
     */
    fun getDefaultStrategy(): Pair<String, List<Strategy>> {
        // The list is built on every call, so later strategy config updates change the default
        // list.
        val strategyCache = ArrayList<Strategy>()
        // associateBy keeps the last strategy for a repeated strategyType, so a later duplicate
        // "strategy_default" replaces an earlier one.
        val strategyMap = StrategyConfigUpdater.getStrategies().associateBy { it.strategyType }
        for ((key, strategy) in strategyMap) {
            val strategyList = strategy.strategyConfig
            // Only a non-empty "strategy_default" list is used; an empty or null one falls through
            // to the built-in pair below.
            if (key == "strategy_default" && strategyList != null && strategyList.isNotEmpty()) {
                strategyCache.clear()
                strategyCache.addAll(strategyList)
                break
            }
        }
        // Built-in fallback: habit_app weighted 1 and habit_service weighted 3, so service habits
        // count three times as much.
        if (strategyCache.isEmpty()) {
            strategyCache.clear()
            strategyCache.add(Strategy().apply {
                dtType = "habit_app"
                weight = 1f
            })
            strategyCache.add(Strategy().apply {
                dtType = "habit_service"
                weight = 3f
            })
        }
        return Pair("strategy_default", strategyCache)
    }

    /**
     * 获取习惯点结果
     */
    @Suppress("UNCHECKED_CAST", "SwallowedException")
    fun getHabitResultFromDT(curTime: Int): ConcurrentHashMap<String, ConcurrentHashMap<String, Float>> {
        val manager = deepThinkerManager
        if (manager == null) {
            LogUtils2.warn("DT_Calculate_DTUtil", "getHabitResultFromDT manager is null!")
            return ConcurrentHashMap()
        }
        // Start timestamp; it is subtracted from the clock later to log how long the query and
        // parsing took.
        val gapTime = System.currentTimeMillis()
        val habitResult: String = manager.getHabitForTime(curTime)
        LogUtils2.deferred("DT_Calculate_DTUtil") { "bean, gapTime: $curTime, $gapTime" }
        // 判定结果的合法性
        var habitList: ArrayList<EventAssociationEntity>? = null
        try {
            val autoType: Type = object : TypeToken<ArrayList<EventAssociationEntity>>() {}.type
            // On a JsonSyntaxException habitList stays null, which leads to the warning branch and
            // an empty result.
            habitList = JsonUtils2.fromJson2(habitResult, autoType)
            LogUtils2.deferred("DT_Calculate_DTUtil") { habitList }
        } catch (e: JsonSyntaxException) {
            LogUtils2.warn(
                "DT_Calculate_DTUtil",
                "getHabitResultFromDT-$curTime, fromJson error, habitResult:$habitResult"
            )
        }
        LogUtils2.info(
            "DT_Calculate_DTUtil",
            "getHabitResultFromDT-$curTime, fromJson, habitResult:$habitResult"
        )

        val appHabitResult: ConcurrentHashMap<String, ConcurrentHashMap<String, Float>> = ConcurrentHashMap()
        // 匹配时间事件
        if (habitList != null && habitList.isNotEmpty()) {
            for (event in habitList) {
                // Gson may leave the map null despite the declared type
                if (event.mCurEvents == null || event.mCurEvents.size != 1) {
                    continue
                }
                val evType: String = event.mCurEvents.keys.first()
                if (!supportedEventTypes.contains(evType)) {
                    continue
                }
                // Records sharing a type are merged, and a later score replaces an earlier one for
                // the same candidate: TIME {a=0.2} then TIME {a=0.5, b=0.1} gives TIME {a=0.5,
                // b=0.1}.
                if (appHabitResult.containsKey(evType)) {
                    appHabitResult[evType]?.putAll(event.mCandidates)
                } else {
                    appHabitResult[evType] = ConcurrentHashMap<String, Float>().apply {
                        putAll(event.mCandidates)
                    }
                }
            }
        } else {
            LogUtils2.warn("DT_Calculate_DTUtil", "habitList is null.")
        }
        val endTime: Long = System.currentTimeMillis() - gapTime
        LogUtils2.deferred("DT_Calculate_DTUtil") {
            "getHabitResultFromDT-$curTime, result: $appHabitResult"
        }
        LogUtils2.deferred("DT_Calculate_DTUtil") {
            "getHabitResultFromDT-$curTime, DT endTime: $endTime"
        }
        return appHabitResult
    }

    /**
     * 获取服务使用的（个性化）策略
     */
    fun getStrategyForService(serviceId: String): Pair<String, List<Strategy>> {
        val strategies = StrategyConfigUpdater.getStrategies()
        // With no strategies configured at all, the service gets the default list under id
        // "strategy_default".
        if (strategies.isNullOrEmpty()) {
            return getDefaultStrategy()
        } else {
            val strategyMap = strategies.associateBy { it.strategyType }
            // Strategies are scanned in map order, and the first one whose service list contains
            // serviceId decides the result.
            for ((key, strategyConfig) in strategyMap) {
                val containIds =
                    strategyConfig.serviceConfigList?.map { it.serviceId } // 查找该策略下是否包含serviceId
                if (containIds?.contains(serviceId) != true) {
                    continue
                }
                // A null or empty strategyType is reported as "strategy_default".
                val strategyId = if (key.isNullOrEmpty()) "strategy_default" else key
                // Starts from the default list, which is returned if neither override below
                // applies.
                var strategyList: List<Strategy> = getDefaultStrategy().second
                for (config in strategyConfig.serviceConfigList ?: emptyList()) {
                    if (config.serviceId == serviceId) { // 服务serviceId命中
                        // Priority: a non-empty personal list if enabled, then the strategy's own
                        // non-empty list, then the default. For example, isUsePersonalStrategy
                        // false with a non-empty strategyConfig returns strategyConfig.
                        if (config.isUsePersonalStrategy &&
                            !config.serviceStrategy.isNullOrEmpty()
                        ) {
                            strategyList =
                                (config.serviceStrategy) ?: mutableListOf()
                        } else if (!strategyConfig.strategyConfig.isNullOrEmpty()) {
                            strategyList = (strategyConfig.strategyConfig)
                                ?: mutableListOf() // 命中后返回策略集合：个性化 > 该类策略strategyConfig
                        }
                        // Only the first config entry with this serviceId is considered.
                        break
                    }
                }
                return Pair(strategyId, strategyList)
            }
        }
        // Reached when no strategy lists the service.
        return getDefaultStrategy()
    }
}
