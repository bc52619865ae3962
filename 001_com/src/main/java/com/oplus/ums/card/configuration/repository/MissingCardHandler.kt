/*
 * Classifies reported missing card types or service ids into result codes and reports them to the
 * error monitor, sending each code and key pair at most once per 24 hours. The throttling uses an
 * in-memory timestamp map. Both public entry points launch on a coroutine scope, take the time,
 * collect results, then call trackMissingData. Code 11 is chosen when an extra config matches, 12
 * when only a local card config exists, and 13 otherwise.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.coroutine.CardConfigCoroutine
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.track.CardErrorMonitor
import com.oplus.ums.card.configuration.CardConfigManager
import com.oplus.ums.card.configuration.data.CloudCardConfigTableAdapter
import com.oplus.ums.card.configuration.data.SeedlingCardConfigDao
import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import com.oplus.ums.card.configuration.data.vo.MissingResult
import com.oplus.ums.card.configuration.data.vo.toFilteredCard
import com.oplus.ums.card.configuration.extras.CardConfigDataSource
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.ConcurrentHashMap

object MissingCardHandler : KoinComponent {

    private const val TAG = "MissingCardHandler"

    /** 缺失数据变为可处理状态的时间间隔 */
    private const val ROLL_TO_ENABLE = 86400000L // 24 hour

    /** MissingHandle获取卡片的接口实例 */
    private val cardConfigProvider: CardConfigManager by inject()
    private val extraConfigProvider: CardConfigDataSource by inject()

    /** MissingHandle操作卡片的表接口实例 */
    private val tableDataProvider: SeedlingCardConfigDao by inject()

    /** 缺失数据的标记缓存，记录上一次缺失处理的时间 */
    private val missingTimestamps = ConcurrentHashMap<Int, ConcurrentHashMap<String, Long>>()

    /** 针对按类型查询和按包名查询的缺失数据同步操作锁 */
    private val mutex = Mutex()

    /**
     * 处理缺失卡片数据
     * @param issues 本地缺失的异常检测结果集合
     * @param now 当前时间戳
     */
    private suspend fun trackMissingData(issues: List<MissingResult>, now: Long) = mutex.withLock {
        try {
            // Keeps issues with no timestamp or an expired one. For example, with a last time of
            // 1000, a now of 1000+86400000 gives a difference equal to the interval, so the issue
            // is dropped, while 1000+86400001 keeps it.
            val trackPayload = issues.filterNot { issue ->
                val key = (issue.cardType?.toString() ?: issue.serviceId).also { issue.key = it }
                val missingTimestamp = missingTimestamps[issue.code]?.get(key) ?: return@filterNot false
                (now - missingTimestamp > ROLL_TO_ENABLE).also {
                    CardLogger.debug(TAG) {
                        "trackMissingData: issue=$issue, lastTime=$missingTimestamp, expired=$it"
                    }
                }.not()
            }.groupBy(MissingResult::code)

            // Sends one monitor event per code, listing every key in the group and appending its
            // extras as key=extras when present.
            trackPayload.forEach { (code, values) ->
                if (values.isEmpty()) {
                    return@forEach
                }

                (values.map { item -> if (item.extras.isNullOrEmpty().not()) "${item.key}=${item.extras}" else item.key })
                    .let { info ->
                        CardErrorMonitor.track(code, "missingCardConfig: $info")
                    }.also {
                        // Timestamps are recorded only after track returns. If track throws, the
                        // catch below skips this step, so those issues stay eligible next time.
                        missingTimestamps.getOrPut(code) { ConcurrentHashMap() }
                            .apply {
                                values.forEach { value -> set(value.key ?: "", now) }
                            }
                    }
            }
        } catch (e: Throwable) {
            // Any failure is logged and swallowed, so callers and the coroutine never see it.
            CardLogger.warn(TAG, "trackMissingData failed: $e")
        }
    }

    /**
     * 处理缺失的卡片类型
     */
    fun handleMissingCardTypes(cardTypes: Set<Int>) {
        CardConfigCoroutine.runOnMultiCoroutineScope({
            // The time is taken before collection, so the throttle window is measured from the
            // start of the batch.
            val now = System.currentTimeMillis()
            val issues = collectMissingByCardTypes(cardTypes)

            // 埋点上传
            trackMissingData(issues, now)
        }) { e ->
            CardLogger.warn(TAG, "handleMissingCardTypes failed: $e")
        }
    }

    /**
     * 按包名处理缺失的卡片配置
     */
    fun handleMissingServiceIds(serviceIds: Set<String>) {
        CardConfigCoroutine.runOnMultiCoroutineScope({
            val now = System.currentTimeMillis()
            val issues = collectMissingByServiceIds(serviceIds)

            // 埋点上传
            trackMissingData(issues, now)
        }) { e ->
            CardLogger.warn(TAG, "handleMissingServiceIds failed: $e")
        }
    }

    /**
     * 收集缺失卡片类型的异常检测结果
     */
    fun collectMissingByCardTypes(
        cardTypes: Set<Int>
    ): ArrayList<MissingResult> {
        val result = arrayListOf<MissingResult>()
        cardTypes.forEach { cardType ->
            val extra = extraConfigProvider.getCardConfigExtraMap(null)[cardType]
            when {
                extra != null -> {
                    extra.toFilteredCard().let { card ->
                        CardLogger.debug(TAG) {
                            "collectMissingByCardTypes: extra config $card"
                        }
                        result.add(
                            MissingResult(11, cardType = cardType, extras = listOf(card))
                        )
                    }
                }

                cardConfigProvider.getCardConfig(cardType) != null -> {
                    CardLogger.debug(TAG) {
                        "collectMissingByCardTypes: card config exists, cardType=$cardType"
                    }
                    result.add(MissingResult(12, cardType = cardType))
                }

                else -> {
                    CardLogger.debug(TAG) {
                        "collectMissingByCardTypes: unknown cardType=$cardType"
                    }
                    result.add(MissingResult(13, cardType = cardType))
                }
            }
        }
        return result
    }

    /**
     * 收集缺失卡片配置的异常检测结果
     */
    fun collectMissingByServiceIds(
        serviceIds: Set<String>
    ): ArrayList<MissingResult> {
        val issues = arrayListOf<MissingResult>()

        serviceIds.forEach { serviceId ->
            var cloudConfig: List<Int> = CloudCardConfigTableAdapter.getCloudCardConfigByServiceId(serviceId)
                .map { it.type }

            if (cloudConfig.isEmpty()) {
                CardLogger.debug(TAG) { "collectMissingByServiceIds: no cloud config, serviceId=$serviceId" }
                cloudConfig = tableDataProvider.getByPackage(serviceId).mapNotNull { item ->
                    item.serviceId?.toIntOrNull()
                }
            }

            // With no types from either source, the id is reported as code 13 and the extra and
            // local checks are skipped.
            if (cloudConfig.isEmpty()) {
                CardLogger.debug(TAG) {
                    "collectMissingByServiceIds: unknown serviceId=$serviceId"
                }
                issues.add(MissingResult(13, serviceId = serviceId))
                return@forEach
            }

            // Keeps only extras whose type key appears among the service's types, and all of them
            // go into a single result.
            val extraConfigRst = extraConfigProvider.getCardConfigExtraMap(null).filterKeys { type ->
                cloudConfig.contains(type)
            }

            if (extraConfigRst.isNotEmpty()) {
                extraConfigRst.values
                    .map(CardConfigExtraVO::toFilteredCard)
                    .apply {
                        CardLogger.debug(TAG) {
                            "collectMissingByServiceIds: extra configs $this"
                        }
                        issues.add(
                            MissingResult(
                                11, serviceId, extras = this
                            )
                        )
                    }
            } else {
                // Used only when no extras matched. Any local card for the package gives code 12,
                // otherwise the types exist nowhere locally and the result is 13.
                val realLocalConfigRst = cardConfigProvider.getCardsByPackage(serviceId).map { it.type }
                if (realLocalConfigRst.isNotEmpty()) {
                    CardLogger.debug(TAG) {
                        "collectMissingByServiceIds: serviceId=$serviceId, local types=$realLocalConfigRst"
                    }
                    issues.add(MissingResult(12, serviceId))
                } else {
                    CardLogger.debug(TAG) {
                        "collectMissingByServiceIds: serviceId=$serviceId, types=$cloudConfig not found"
                    }
                    issues.add(MissingResult(13, serviceId))
                }
            }
        }
        return issues
    }

}
