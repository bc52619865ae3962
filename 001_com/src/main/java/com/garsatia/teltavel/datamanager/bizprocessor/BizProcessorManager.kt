/*
 * Routes brief candidate items to per-type data processors, runs them concurrently under a
 * per-item and an overall time limit, and keeps running statistics for each type. One process-wide
 * instance builds all processors in its init block. Each processor is stored under its
 * registration key in processors, under its own getBizType value in processorsBySummary, and gets
 * a fresh status entry. processBizCandidateList starts one async task per candidate in the
 * caller's scope, and each task runs processBizCandidate to find the processor, check its status,
 * run it with a time limit and record the outcome. The three maps are state shared by every call.
 */
package com.garsatia.teltavel.datamanager.bizprocessor

import android.util.Log
import android.content.Context
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarBizProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.commuting.CommutingBizProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.delivery.DeliveryBizDataProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.device.DeviceBizProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.ending.EndingBizProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.health.HealthBizProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.news.commend.NewsBizProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.news.subscriber.NewsSubscriberBizProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.weather.WeatherBizProcessor
import com.garsatia.teltavel.foundation.model.BizFlowItem
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout
import app.log.AppLogger

/**
 * 业务处理器管理器类
 * 实现根据业务类型路由到对应的业务处理器
 */
class BizProcessorManager(context: Context) {

    /**
     * The per-item limit is 12000 ms, and the batch limit is derived from it.
     */
    companion object {
        private const val TAG = "BizProcessorManager"

        // 单个业务处理超时时间（毫秒）
        private const val BIZ_HANDLE_TIMECOST_TIMEOUT = 12000L

        /**
         * The field is volatile so that the unlocked first read in getInstance sees a fully
         * published instance.
         */
        @Volatile
        private var instance: BizProcessorManager? = null

        /**
         * Get BizProcessorManager singleton instance
         * @param context Application context
         * @return BizProcessorManager instance
         */
        fun getInstance(context: Context): BizProcessorManager {
            // This is double-checked locking. Only the first caller's context builds the manager,
            // and contexts passed on later calls are ignored.
            return instance ?: synchronized(this) {
                instance ?: BizProcessorManager(context).also { instance = it }
            }
        }
    }


    // 业务处理器映射表，存储BizType_Key与对应处理器的映射
    // key：BriefBizType_Key value：BizProcessor
    private val processors = mutableMapOf<String, BaseBizDataProcessor<*>>()

    // 简报业务阶段处理器映射表
    private val processorsBySummary = mutableMapOf<String, BaseBizDataProcessor<*>>()

    // 处理器状态监控
    private val processorStatuses = mutableMapOf<String, ProcessorStatus>()

    /**
     * Registration runs once per instance, in this order. The registration key feeds processors
     * and processorStatuses, while processor.getBizType() feeds processorsBySummary, so the two
     * maps can use different keys for the same processor.
     */
    init {
        // 在初始化时注册所有处理器
        registerProcessor(BriefBizType.CALENDAR.value, CalendarBizProcessor(context))
        registerProcessor(BriefBizType.WEATHER.value, WeatherBizProcessor(context))
        registerProcessor(BriefBizType.AI_NEWS.value, NewsBizProcessor(context))
        registerProcessor(BriefBizType.AI_TOPIC_TRACKING.value, NewsSubscriberBizProcessor(context))
        registerProcessor(BriefBizType.TRAFFIC.value, CommutingBizProcessor(context))
        registerProcessor(BriefBizType.DELIVERY.value, DeliveryBizDataProcessor(context))
        registerProcessor(BriefBizType.NORMAL_TAIL_BIZ.value, EndingBizProcessor(context))
        registerProcessor(BriefBizType.HEALTH.value, HealthBizProcessor(context))
        registerProcessor(BriefBizType.DEVICE_USAGE.value, DeviceBizProcessor(context))
    }

    /**
     * 按业务类型取已注册的处理器，未注册时为 null
     */
    fun getProcessor(bizType: BriefBizType): BaseBizDataProcessor<*>? = processorsBySummary[bizType.value]

    /**
     * 处理业务候补数据列表
     * 所有业务并发处理，整体超时或异常时收集已完成的结果
     */
    suspend fun processBizCandidateList(list: List<BriefCandidateBiz>, scope: CoroutineScope): List<BizFlowItem<*>> {
        val startTime = System.currentTimeMillis() // 记录方法开始时间
        // Each log call is wrapped in a shouldPrint check, so the interpolated message is only
        // built when that level and tag would be printed.
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.d(TAG, "processBizCandidateList,begin,biz cnt=${list.size}", false, "", false, 1, false, null)
        }
        // 最终返回的简报卡片列表
        val resultList = mutableListOf<BizFlowItem<*>>()
        // 创建异步任务列表
        val deferredList = list.map { bizCandidate ->
            scope.async {
                // processBizCandidate catches Exception itself and returns null, so a failing
                // processor normally completes its deferred with null rather than a failure.
                processBizCandidate(bizCandidate)
            }
        }
        // The batch budget is 12000 + 1000 = 13000 ms. This leaves an item that hits its own 12000
        // ms limit time to resolve to null before the batch limit fires. The deferreds and
        // resultList are handed to BizProcessorManagerProcessBizCandidateListClosure3 as the timed
        // block.
        try {
            // 总体超时时间设置为13秒
            withTimeout(
                BIZ_HANDLE_TIMECOST_TIMEOUT + 1000,
                BizProcessorManagerProcessBizCandidateListClosure3(deferredList, resultList)
            )
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.d(TAG, "processBizCandidateList: All business completed before timeout", false, "", false, 1, false, null)
            }
        } catch (e: TimeoutCancellationException) {
            // The tasks were started in scope, not inside the withTimeout block, so this timeout
            // does not cancel them. Only the ones already finished are gathered.
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                AppLogger.w(TAG, "processBizCandidateList: Overall processing timeout(13000ms), collecting completed results", false, "", false, 1, false, null)
            }
            // 按顺序收集已完成的结果
            collectCompletedResults(deferredList, resultList)
        } catch (e: Exception) {
            // Any other failure while waiting falls back to the same partial collection, and the
            // batch still returns a list instead of throwing.
            if (AppLogger.printer.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.e(TAG, "processBizCandidateList: Batch processing exception", false, "", false, 1, false, e)
            }
            collectCompletedResults(deferredList, resultList)
        }
        // 计算本次处理耗时
        val costDuration = System.currentTimeMillis() - startTime
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.d(TAG, "processBizCandidateList,done,result size= ${resultList.size},cost = $costDuration ms", false, "", false, 1, false, null)
        }
        // The list may be empty, for example when the input is empty or when nothing finished in
        // time.
        return resultList
    }

    /**
     * Walks the deferreds in input order and reads only those already completed, so it never
     * suspends waiting on a running task. Example: with 5 tasks where 3 are done and one of those
     * returned null, completedCount is 3 and successCount is 2.
     */
    private suspend fun collectCompletedResults(deferredList: List<Deferred<BizFlowItem<*>?>>, resultList: MutableList<BizFlowItem<*>>) {
        var completedCount = 0
        var successCount = 0
        // 收集已完成的结果
        deferredList.forEach { deferredItem ->
            if (deferredItem.isCompleted) {
                completedCount++
                runCatching {
                    // await on a completed deferred returns at once, or rethrows if the task
                    // failed or was cancelled. runCatching turns that into a logged warning so the
                    // remaining items are still collected.
                    val result = deferredItem.await()
                    if (result != null) {
                        resultList.add(result)
                        successCount++
                    }
                }.exceptionOrNull()?.let { e ->
                    if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                        AppLogger.w(TAG, "collectCompletedResults: Exception getting completed result", false, "", false, 1, false, e)
                    }
                }
            }
        }
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.d(TAG, "collectCompletedResults: Completed $completedCount tasks, successfully collected $successCount results", false, "", false, 1, false, null)
        }
    }

    /**
     * 处理单个业务候补数据
     * @param briefCandidateBiz
     * @return BizFlowItem<*>? - 返回处理结果，如果处理失败则返回null
     */
    suspend fun processBizCandidate(briefCandidateBiz: BriefCandidateBiz): BizFlowItem<*>? {
        // 获取业务类型
        val bizTypeKey = briefCandidateBiz.bizType.value
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.d(TAG, "processBizCandidate,begin bizType = $bizTypeKey", false, "", false, 1, false, null)
        }
        // This is set here so the catch blocks have a start time even if failure happens before
        // the timed call. It is reset just before the processor runs, so lookup time is not
        // counted.
        var startTime = System.currentTimeMillis()
        return try {
            // 根据业务类型获取对应的处理器
            val processor = processors[bizTypeKey]
            // 如果找不到对应的处理器，记录警告日志并返回null
            if (processor == null) {
                // An unregistered type has no status entry, so it returns null without touching
                // any statistics.
                if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.w(TAG, "processBizCandidate failed,not find biz processor!bizType = $bizTypeKey", false, "", false, 1, false, null)
                }
                return null
            }
            // 检查处理器状态
            val status = processorStatuses[bizTypeKey]
            // A missing status entry does not block processing. Only an entry explicitly marked
            // disabled skips the item.
            if (status != null && !status.isEnabled) {
                if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.w(TAG, "processBizCandidate failed,processor is disabled，bizType =  $bizTypeKey", false, "", false, 1, false, null)
                }
                return null
            }
            // 记录处理开始时间
            startTime = System.currentTimeMillis()
            // 设置单个处理器超时为12秒
            val result = withTimeout(
                BIZ_HANDLE_TIMECOST_TIMEOUT,
                BizProcessorManagerProcessBizCandidateResultClosure(processor, briefCandidateBiz)
            )
            // 更新处理器状态
            updateProcessorStatus(bizTypeKey, startTime, result != null)
            val costDuration = System.currentTimeMillis() - startTime
            // A null result from the processor is recorded as an error in the status update above,
            // and it is logged as a warning rather than as success.
            if (result != null) {
                if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                    AppLogger.d(TAG, "processBizCandidate success,bizType = $bizTypeKey" + ",cost=$costDuration", false, "", false, 1, false, null)
                }
            } else {
                if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.w(TAG, "processBizCandidate failed,bizType =  $bizTypeKey,cost = $costDuration", false, "", false, 1, false, null)
                }
            }
            result
        } catch (e: TimeoutCancellationException) {
            // The per-item limit expired after 12000 ms. This counts as an error for the type and
            // yields null, so the batch keeps going.
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                AppLogger.w(TAG, "processBizCandidate failed because timeout,bizType = $bizTypeKey", false, "", false, 1, false, e)
            }
            // 更新失败状态
            updateProcessorStatus(bizTypeKey, startTime, false)
            return null
        } catch (e: Exception) {
            // This branch also receives CancellationException other than a timeout, because it is
            // a subclass of Exception. Cancellation of the surrounding scope therefore also ends
            // as a null result with a failure recorded.
            if (AppLogger.printer.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.e(TAG, "processBizCandidate failed because exception,bizType = $bizTypeKey", false, "", false, 1, false, e)
            }
            // 更新失败状态
            updateProcessorStatus(bizTypeKey, startTime, false)
            return null
        }
    }

    /**
     * 注册简报业务阶段处理器
     * @param briefBizTypeKey 业务类型（BriefBizType_xxx）
     * @param processor 对应的业务处理器实例
     */
    private fun registerProcessor(briefBizTypeKey: String, processor: BaseBizDataProcessor<*>) {
        // The steps run in sequence. If getBizType() throws, the processor is already in
        // processors and processorStatuses but not in processorsBySummary, and the error is only
        // logged.
        try {
            // 注册处理器
            processors[briefBizTypeKey] = processor
            // 初始化处理器状态
            processorStatuses[briefBizTypeKey] = ProcessorStatus(
                bizType = briefBizTypeKey,
                isRegistered = true,
                isEnabled = true,
                lastProcessTime = 0L,
                processCount = 0,
                errorCount = 0,
                averageProcessTime = 0L
            )
            // 注册到简报业务阶段处理器映射表
            processorsBySummary[processor.getBizType().value] = processor
            if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
                val summaryKey = processor.getBizType().value
                AppLogger.d(TAG, "registerProcessor done，bizType: $briefBizTypeKey, summaryProvider registered: $summaryKey", false, "", false, 1, false, null)
            }
        } catch (e: Exception) {
            if (AppLogger.printer.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.e(TAG, "registerProcessor failed，bizType: $briefBizTypeKey", false, "", false, 1, false, e)
            }
        }
    }


    /**
     * 更新处理器状态信息
     * @param briefBizTypeKey 业务类型（BriefBizType_xxx）
     * @param startTime 处理开始时间戳
     * @param isSuccess 是否处理成功
     */
    private fun updateProcessorStatus(briefBizTypeKey: String, startTime: Long, isSuccess: Boolean) {
        // The status is read, then replaced with a copy, so each call rebuilds the whole entry
        // from the previous one.
        try {
            // A type without a status entry is skipped silently.
            val status = processorStatuses[briefBizTypeKey] ?: return
            // 计算处理耗时
            val duration = System.currentTimeMillis() - startTime
            // 更新处理计数和平均处理时间
            val newProcessCount = status.processCount + 1
            // Every call raises processCount, while errorCount rises only on failure, so
            // errorCount can never exceed processCount.
            val newErrorCount = if (!isSuccess) status.errorCount + 1 else status.errorCount
            // 计算新的平均处理时间
            val newAverageTime = if (newProcessCount > 1) {
                (status.averageProcessTime * status.processCount + duration) / newProcessCount
            } else {
                // The first run takes its duration directly. Later runs use a running mean with
                // integer division. Example: an average of 100 over 3 runs plus a new 200 ms run
                // gives (300 + 200) / 4 = 125.
                duration
            }
            // 更新状态
            processorStatuses[briefBizTypeKey] = status.copy(
                lastProcessTime = System.currentTimeMillis(),
                processCount = newProcessCount,
                errorCount = newErrorCount,
                averageProcessTime = newAverageTime
            )
        } catch (e: Exception) {
            // If this fails, the previous status is kept and the error is only logged. Status
            // tracking never affects the returned result.
            if (AppLogger.printer.shouldPrint(Log.ERROR, TAG, "")) {
                AppLogger.e(TAG, "updateProcessorStatus failed because exception,bizType: $briefBizTypeKey", false, "", false, 1, false, e)
            }
        }
    }
}
