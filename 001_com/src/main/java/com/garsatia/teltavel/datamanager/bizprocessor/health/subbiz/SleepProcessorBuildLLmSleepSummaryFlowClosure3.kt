/*
 * Produces one sleep summary for a flow collector, reusing a cached model summary when the sleep
 * data is unchanged and asking the language model for a new one otherwise. A fingerprint is built
 * from the given list and compared with the fingerprint kept in the shared sleep cache, which
 * HealthDataManager reads and writes through the processor's context. On a cache miss, the last 30
 * days of stored sleep data are serialized to JSON and sent to the brief service. A successful
 * reply is stored in the cache with the new fingerprint and then emitted. A failed reply is
 * emitted as an empty ERROR summary.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import android.util.Log
import com.google.gson.Gson
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SleepData
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SleepDataCache
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SleepRecordData
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryStatus
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.network.bean.BriefAgent
import com.garsatia.teltavel.network.manager.LlmBriefDataManager
import app.health.manager.HealthDataManager
import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLogger

/**
 * 大模型睡眠摘要流执行器
 * 计算数据哈希 -> 缓存命中检查 -> 拉取30天数据 -> 调用大模型 -> 存入缓存
 */
internal class SleepProcessorBuildLLmSleepSummaryFlowClosure3(
    private val processor: SleepProcessor,
    private val sleepDataList: List<SleepData>
) : suspend (FlowCollector<BriefSummary>) -> Unit {
    /**
     * Emits at most one BriefSummary per call, and emits nothing when no stored sleep data falls
     * in the 30-day window.
     */
    override suspend fun invoke(collector: FlowCollector<BriefSummary>) {
        // startTime serves both as the base for the logged durations and as the cacheTimestamp of
        // a new cache entry, so the stored time marks when the request began, not when it
        // finished.
        val startTime = System.currentTimeMillis()
        
        // 使用数据哈希作为缓存的唯一标识，而非时间戳
        val dataHash = sleepDataList.filter {it.code == 1}.sortedWith(SleepDateAscComparator<SleepData>()).fold(StringBuilder()) { acc, data ->
            acc.append("${data.date}_")
            // Only records with code 1 are included. They are sorted by date so the hash does not
            // depend on list order. Each one adds eight "_"-separated fields closed by "|", so a
            // change to any listed field changes the text. The fingerprint covers only
            // sleepDataList, not the 30-day data sent to the model.
            acc.append("${data.totalSleepTime}_")
            acc.append("${data.startSleepTime}_")
            acc.append("${data.endSleepTime}_")
            acc.append("${data.avgHr}_")
            acc.append("${data.totalDeepSleepTime}_")
            acc.append("${data.totalLightlySleepTime}_")
            acc.append("${data.totalREMSleepTime}|")
        }.toString().hashCode().toString()
        
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "SleepProcessor", "")) {
            AppLogger.debug("SleepProcessor", "calculateSleepDataHash 计算哈希: 数据量=${sleepDataList.size}, 哈希值=$dataHash", false, "", false, 1, false, null)
        }
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "SleepProcessor", "")) {
            AppLogger.debug("SleepProcessor", "buildLLmSleepSummaryFlow 当前数据哈希: $dataHash", false, "", false, 1, false, null)
        }
        
        // 获取当前健康数据缓存
        val healthDataCache = HealthDataManager.getSleepDataCache(processor.context)
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "SleepProcessor", "")) {
            AppLogger.debug("SleepProcessor", "buildLLmSleepSummaryFlow 缓存状态: 存在=${healthDataCache != null}, 有摘要=${healthDataCache?.llmBriefSummary?.isNotEmpty()}, 缓存哈希=${healthDataCache?.dataHash}", false, "", false, 1, false, null)
        }

        // 检查 LLM 摘要缓存，仅当数据哈希一致时才重用
        val cachedLlmSummary = healthDataCache?.llmBriefSummary
        // All three checks must hold for reuse. If there is no cache, the summary is empty, or the
        // stored hash differs, the code falls through to a fresh model request.
        if (healthDataCache != null && !cachedLlmSummary.isNullOrEmpty() && healthDataCache.dataHash == dataHash) {
            if (AppLogger.printer.shouldPrint(Log.INFO, "SleepProcessor", "")) {
                AppLogger.info("SleepProcessor", "buildLLmSleepSummaryFlow 数据未变化，使用缓存摘要: summary=${healthDataCache.llmBriefSummary}", false, "", false, 1, false, null)
            }
            // The `?: ""` cannot be reached here, because the condition above already requires a
            // non-empty summary.
            collector.emit(BriefSummary(healthDataCache.llmBriefSummary ?: "", SummaryType.REMOTE))
            return
        }

        if (AppLogger.printer.shouldPrint(Log.INFO, "SleepProcessor", "")) {
            AppLogger.info("SleepProcessor", "buildLLmSleepSummaryFlow 数据已变化或无缓存，调用大模型 (缓存哈希=${healthDataCache?.dataHash}, 当前哈希=$dataHash)", false, "", false, 1, false, null)
        }

        if (AppLogger.printer.shouldPrint(Log.INFO, "SleepProcessor", "")) {
            AppLogger.info("SleepProcessor", "buildLLmSleepSummaryFlow 开始整合30天数据", false, "", false, 1, false, null)
        }

        // 直接读取 30 天内的全量数据
        val now = System.currentTimeMillis()
        // 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. The leading Long literal keeps the product in
        // Long, since this value is above Int's maximum of 2,147,483,647.
        val startTimestamp = now - 30L * 24 * 3600 * 1000
        val allSleepData = HealthDataManager.getSleepDataByTimeRange(processor.context, startTimestamp, now)

        val inputRecord = if (allSleepData.isEmpty()) {
            null
        } else {
            SleepRecordData(allSleepData).toMap()
        }

        // A null input means the window held no data. The call returns without emitting, so the
        // collector gets neither a summary nor an error.
        if (null == inputRecord) {
            if (AppLogger.printer.shouldPrint(Log.ERROR, "SleepProcessor", "")) {
                AppLogger.error("SleepProcessor", "buildLLmSleepSummaryFlow 无法构建大模型输入数据", false, "", false, 1, false, null)
            }
            return
        }

        // 将输入数据转为 JSON 字符串作为大模型输入
        val inputJson = Gson().toJson(inputRecord)
        
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "SleepProcessor", "")) {
            AppLogger.debug("SleepProcessor", "buildLLmSleepSummaryFlow 大模型输入数据长度: ${inputJson.length}", false, "", false, 1, false, null)
        }

        if (AppLogger.printer.shouldPrint(Log.INFO, "SleepProcessor", "")) {
            AppLogger.info("SleepProcessor", "buildLLmSleepSummaryFlow 开始调用大模型接口", false, "", false, 1, false, null)
        }
        val response = LlmBriefDataManager.getFullBrief(inputJson, BriefAgent.HEALTH_SLEEP)
        // The reply counts as a success only when it is non-null and its code is 0. Missing
        // content becomes an empty summary that is still cached and emitted as a success. Only one
        // trailing 。 is removed, so "  Slept well。 " becomes "Slept well".
        if (response != null && response.code == 0) {
            // 获取并处理摘要内容：去除首尾空白及末尾句号
            val summary = response.data?.content?.trim()?.removeSuffix("。") ?: ""
            val duration = System.currentTimeMillis() - startTime
            if (AppLogger.printer.shouldPrint(Log.INFO, "SleepProcessor", "")) {
                AppLogger.info("SleepProcessor", "buildLLmSleepSummaryFlow 大模型摘要获取成功，耗时: ${duration}ms, 内容: ", false, summary, false, 1, false, null)
            }

            // The previous sleepData is carried over. The list, summary and hash are replaced so
            // the next call with the same data hits the cache.
            val newCache = SleepDataCache(
                sleepData = healthDataCache?.sleepData,
                sleepDataList = sleepDataList,
                llmBriefSummary = summary,
                cacheTimestamp = startTime,
                dataHash = dataHash
            )
            // The cache is updated before the emit, so the summary is kept even if emitting fails.
            HealthDataManager.updateSleepDataCache(processor.context, newCache)
            if (AppLogger.printer.shouldPrint(Log.DEBUG, "SleepProcessor", "")) {
                AppLogger.debug("SleepProcessor", "buildLLmSleepSummaryFlow 缓存已更新，哈希值: $dataHash", false, "", false, 1, false, null)
            }

            collector.emit(BriefSummary(summary, SummaryType.REMOTE))
        } else {
            if (AppLogger.printer.shouldPrint(Log.ERROR, "SleepProcessor", "")) {
                AppLogger.error("SleepProcessor", "buildLLmSleepSummaryFlow 大模型请求失败: code=${response?.code}, msg=${response?.msg}, 耗时: ${System.currentTimeMillis() - startTime}ms", false, "", false, 1, false, null)
            }
            // On failure the cache is left untouched, so the next call with the same data asks the
            // model again.
            collector.emit(BriefSummary("", SummaryType.REMOTE, SummaryStatus.ERROR))
        }
    }
}
