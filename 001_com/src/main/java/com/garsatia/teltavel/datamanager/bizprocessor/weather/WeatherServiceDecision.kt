/*
 * Builds the weather card decision for a candidate. It first checks that weather is installed and
 * that data is present, then runs the weather data through ordered checks to collect matching
 * rules. It batch-queries card configs for those rules plus the two top rules, and turns them into
 * top services and normal services. In the test environment every rule constant is swapped for its
 * _TEST variant, both here and in collectDecisionRules, so the IDs queried match the rules built.
 * A failed check, missing data or a non-cancellation exception all yield null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather

import android.content.Context
import com.oplus.ums.net.config.EnvSwitchConfig
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherAuthUtil
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherDataGalvoLio
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherDataUtil
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherDecisionRule
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import com.garsatia.teltavel.pantasdk.CardConfigDataManager
import app.log.AppLogger
import garsatia.app.bean.CardConfigInfo
import kotlin.coroutines.cancellation.CancellationException
import com.garsatia.teltavel.datamanager.api.ServiceDecision

class WeatherServiceDecision(val context: Context) : ServiceDecision<WeatherData> {
    /**
     * Only delegates, so callers of decide and of the interface method get the same checks and
     * result.
     */
    suspend fun decide(
        bizSourceData: BizSourceData<WeatherData>?,
        candidate: BriefCandidateBiz
    ): ServiceDecisionResult? {
        return getServiceDecisionResult(bizSourceData, candidate)
    }

    /**
     * Returns null in three cases: checkWeatherInstalled is false, bizSourceData or its data is
     * null, or building the result throws.
     */
    override suspend fun getServiceDecisionResult(
        bizSourceData: BizSourceData<WeatherData>?,
        candidate: BriefCandidateBiz
    ): ServiceDecisionResult? {
        AppLogger.i(TAG, "getServiceDecisionResult: start")
        // 鉴权未通过，直接返回
        if (!WeatherAuthUtil.checkWeatherInstalled(context)) {
            return null
        }
        val weatherData = bizSourceData?.data
        if (weatherData == null) {
            AppLogger.i(TAG, "getServiceDecisionResult: bizSourceData?.dataBean == null")
            return null
        }

        try {
            // 获取决策规则集合
            val decisionRules = collectDecisionRules(weatherData)
            AppLogger.d(TAG, "getServiceDecisionResult decisionRules：$decisionRules")

            // The environment is checked again here rather than taken from the collected rules, so
            // this choice must stay consistent with the branch in collectDecisionRules.
            val topRule1x2 =
                if (EnvSwitchConfig.isTestEnv()) WeatherDecisionRule.RULE_TOP_1X2_TEST else WeatherDecisionRule.RULE_TOP_1X2
            val topRule2x2 =
                if (EnvSwitchConfig.isTestEnv()) WeatherDecisionRule.RULE_TOP_2X2_TEST else WeatherDecisionRule.RULE_TOP_2X2
            val topRuleIds = listOf(topRule1x2.serviceId, topRule2x2.serviceId)

            // 收集需要查询卡片配置的服务 ID
            val allServiceIds = decisionRules.map { it.serviceId } + topRuleIds
            // 批量查询各服务对应的 List<CardConfigInfo>
            val batchResult = queryCardConfigByServiceIds(serviceIds = allServiceIds)

            // 批量构造 BriefServiceInfo（推荐逻辑）
            val top1x2Sizes = batchResult[topRule1x2.serviceId]?.map { it.size }
                ?: listOf(topRule1x2.requiredSize)
            // The 1x2 sizes on the line above take one entry per returned config and fall back to
            // requiredSize only when the query returns nothing for this ID. associateBy keeps the
            // last config for each size, so two configs with the same size collapse to one map
            // entry.
            val top1x2CardConfigMap = batchResult[topRule1x2.serviceId]?.associateBy { it.size } ?: emptyMap()
            val top1x2Service = BriefServiceInfo(
                serviceId = topRule1x2.serviceId,
                serviceType = 1,
                supportCardSizes = top1x2Sizes,
                score = candidate.bizScore,
                bizType = candidate.bizType,
                extras = emptyMap(),
                cardConfigMap = top1x2CardConfigMap
            )

            // Unlike 1x2, the 2x2 entry always advertises only its requiredSize, whatever sizes
            // the query returned. Its map can still hold configs of other sizes.
            val top2x2Sizes = listOf(topRule2x2.requiredSize)
            val top2x2CardConfigMap = batchResult[topRule2x2.serviceId]?.associateBy { it.size } ?: emptyMap()
            val top2x2Service = BriefServiceInfo(
                serviceId = topRule2x2.serviceId,
                serviceType = 1,
                supportCardSizes = top2x2Sizes,
                score = candidate.bizScore,
                bizType = candidate.bizType,
                extras = emptyMap(),
                cardConfigMap = top2x2CardConfigMap
            )
            // 2x2 always comes first. 1x2 is added only when checkWeatherAuth passes, so the top
            // list has one or two entries.
            val recommendedList = if (WeatherAuthUtil.checkWeatherAuth(context)) listOf(top2x2Service, top1x2Service) else listOf(top2x2Service)

            // Only the first collected rule becomes a normal service, so the check order in
            // collectDecisionRules acts as priority. For example, at night with an active warning
            // both rules are collected, but only the night rule is shown.
            val firstRule = decisionRules.firstOrNull()
            val displayList = firstRule?.let {
                val sizes = listOf(it.requiredSize)
                val cardConfigMap = batchResult[it.serviceId]?.associateBy { cardConfig -> cardConfig.size } ?: emptyMap()
                listOf(
                    BriefServiceInfo(
                        serviceId = it.serviceId,
                        serviceType = 2,
                        supportCardSizes = sizes,
                        score = candidate.bizScore,
                        bizType = candidate.bizType,
                        extras = emptyMap(),
                        cardConfigMap = cardConfigMap
                    )
                )
            } ?: run {
                AppLogger.w(
                    TAG,
                    "getServiceDecisionResult: firstRule == null"
                )
                emptyList()
            }

            // 构造 ServiceDecisionResult
            val decisionResult = ServiceDecisionResult(
                topServices = recommendedList,
                normalServices = displayList,
                priority = 1
            )
            // The whole result is logged at info level, including every card config map.
            AppLogger.i(
                TAG,
                "getServiceDecisionResult succeed decisionResult:$decisionResult"
            )
            return decisionResult

        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine actually stops. Without this, the generic
            // catch below would swallow it and return null.
            throw e
        } catch (e: Exception) {
            // Other failures, such as one from the card config query, are logged and treated like
            // a failed check.
            AppLogger.e(TAG, "getServiceDecisionResult: error", e)
            return null
        }
    }

    // 采集满足条件的规则，集合收集
    private fun collectDecisionRules(weatherData: WeatherData): ArrayList<WeatherDecisionRule> {
        // Insertion order matters: night, warning, rainfall, air quality, UV, then the fallback.
        // The caller reads only the first element.
        val decisionRules = ArrayList<WeatherDecisionRule>()

        // Both branches run the same checks in the same order and differ only in the _TEST
        // constants. A new rule must be added to both branches.
        if (EnvSwitchConfig.isTestEnv()) {
            // 1. 夜间分时预报：只要当前是夜间，就加入规则
            if (WeatherDataUtil.isNightTime()) {
                decisionRules.add(WeatherDecisionRule.RULE_NIGHT_TEST)
            }
            // 2. 天气预警
            if (WeatherDataGalvoLio.decisionByWarning(weatherData)) {
                decisionRules.add(WeatherDecisionRule.RULE_ALERT_TEST)
            }
            // 3. 降雨预报
            if (WeatherDataGalvoLio.decisionByRainfall(weatherData)) {
                decisionRules.add(WeatherDecisionRule.RULE_SHORT_RAIN_TEST)
            }
            // 4. 空气质量
            if (WeatherDataGalvoLio.decisionByAirQuality(weatherData)) {
                decisionRules.add(WeatherDecisionRule.RULE_AIR_QUALITY_TEST)
            }
            // 5. 紫外线强度
            if (WeatherDataGalvoLio.decisionByUVRays(weatherData)) {
                decisionRules.add(WeatherDecisionRule.RULE_UV_TEST)
            }
            //始终添加一个默认的兜底规则
            decisionRules.add(WeatherDecisionRule.RULE_NORMAL_TEST)
        } else {
            // 1. 夜间分时预报：只要当前是夜间，就加入规则
            if (WeatherDataUtil.isNightTime()) {
                decisionRules.add(WeatherDecisionRule.RULE_NIGHT)
            }
            // 2. 天气预警
            if (WeatherDataGalvoLio.decisionByWarning(weatherData)) {
                decisionRules.add(WeatherDecisionRule.RULE_ALERT)
            }
            // 3. 降雨预报
            if (WeatherDataGalvoLio.decisionByRainfall(weatherData)) {
                decisionRules.add(WeatherDecisionRule.RULE_SHORT_RAIN)
            }
            // 4. 空气质量
            if (WeatherDataGalvoLio.decisionByAirQuality(weatherData)) {
                decisionRules.add(WeatherDecisionRule.RULE_AIR_QUALITY)
            }
            // 5. 紫外线强度
            if (WeatherDataGalvoLio.decisionByUVRays(weatherData)) {
                decisionRules.add(WeatherDecisionRule.RULE_UV)
            }
            // 始终添加一个默认的兜底规则
            decisionRules.add(WeatherDecisionRule.RULE_NORMAL)
        }
        return decisionRules
    }


    /**
     * Returns a map keyed by service ID. IDs the manager leaves out of the map are handled by the
     * fallbacks in getServiceDecisionResult. The same ID can appear twice in serviceIds if a
     * collected rule shares a top rule's ID.
     */
    suspend fun queryCardConfigByServiceIds(serviceIds: List<String>): Map<String, List<CardConfigInfo>> {
        val cardConfigDataManager = CardConfigDataManager.getInstance(context)
        val result: Map<String, List<CardConfigInfo>> =
            cardConfigDataManager.queryCardConfigByServiceIds(serviceIds, true)
        AppLogger.i(
            TAG,
            "queryCardConfigByServiceIds serviceId:$serviceIds，result:$result"
        )
        return result
    }

    companion object {
        private const val TAG = "WeatherServiceDecision"
    }
}
