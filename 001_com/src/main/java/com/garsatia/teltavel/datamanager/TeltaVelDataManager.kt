/*
 * Builds the overall brief result for the candidate businesses and refreshes a single business on
 * demand. fetchAndCacheOverallBriefData hands doRealFetchOverallBriefData to
 * BriefDataCache.getOrFetch. That fetch reads the candidate list from GroupManager through
 * CandidateBizListSource, passes it to BizProcessorManager.processBizCandidateList and wraps the
 * processed items in an OverallBriefData. refreshSingleBiz fetches the candidate list again, looks
 * up one candidate with GroupManager.getCachedCandidateBiz and processes only that one. Failures
 * come back as an empty list, a FAILED result or null instead of an exception, except that
 * fetchAndCacheOverallBriefData rethrows cancellation.
 */
package com.garsatia.teltavel.datamanager

import android.content.Context
import app.log.AppLogger
import app.teltavel.sync.GroupManager
import com.garsatia.teltavel.datamanager.bizprocessor.BizProcessorManager
import com.garsatia.teltavel.datamanager.cache.BriefDataCache
import com.garsatia.teltavel.foundation.model.BizFlowItem
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.OverallBriefData
import com.garsatia.teltavel.foundation.model.ResultStatus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

class TeltaVelDataManager(context: Context) {
    /**
     * This is the only source of the candidate list for getCandidateBizList, and so for both the
     * full fetch and refreshSingleBiz.
     */
    private val candidateBizListSource = CandidateBizListSource()
    /**
     * Obtained through getInstance with the given context, it turns candidates into BizFlowItem
     * results: as a list in the full fetch and one at a time in refreshSingleBiz.
     */
    private val bizProcessorManager = BizProcessorManager.getInstance(context)
    /**
     * A new BriefDataCache is created for each manager, and only fetchAndCacheOverallBriefData
     * uses it.
     */
    private val briefDataCache: BriefDataCache = BriefDataCache()

    /**
     * 第一阶段：获取候选业务列表
     * 获取当前所有可用的业务候选列表，如果失败，返回空列表
     */
    suspend fun getCandidateBizList(): List<BriefCandidateBiz> {
        val TAG= "TeltaVelDataManager"
        // Every log call is wrapped in shouldPrint for its level, so the interpolated message is
        // only built when that level prints; some messages include the whole candidate list.
        if (AppLogger.printer.shouldPrint(android.util.Log.INFO,TAG,"")) {
        AppLogger.i(TAG, "getCandidateBizList: begin", false, "", false, 1, false, null)
    }
        return try {
            val candidateList = candidateBizListSource.getCurrentCandidateBizList()
            if (AppLogger.printer.shouldPrint(android.util.Log.INFO,TAG,"")) {
            AppLogger.i(TAG, "getCandidateBizList:success，biz cnt=${candidateList.size}", false, "", false, 1, false, null)
        }
            candidateList
        } catch (e: Exception) {
            if (AppLogger.printer.shouldPrint(android.util.Log.ERROR,TAG,"")) {
            AppLogger.e(TAG, "getCandidateBizList,failed,msg=${e.message}", false, "", false, 1, false, e)
        }
            emptyList()
        }
    }

    /**
     * Runs the full fetch: candidates, then processing in the given scope, then one
     * OverallBriefData. That result is marked SUCCESS whatever the number of processed items,
     * including zero when the candidate list is empty.
     */
    private suspend fun doRealFetchOverallBriefData(scope: CoroutineScope): OverallBriefData {
        val TAG= "TeltaVelDataManager"

        val candidateList = getCandidateBizList()
        // The bizType values are joined for the log; for example, candidates of types A and B give
        // "A,B".
        val allBiz = candidateList.joinToString(",") { it.bizType.value }
        if (AppLogger.printer.shouldPrint(android.util.Log.INFO,TAG,"")) {
            AppLogger.i(TAG, "fetchAndCacheOverallBriefData,step1:getCandidateBizList done, biz cnt =${candidateList.size}, allBiz= [$allBiz], detail=${candidateList}", false, "", false, 1, false, null)
        }
        // The caller's scope is passed straight to the processor. The returned list may be shorter
        // than the candidate list, and the failed-candidate calculation below depends on that.
        val processedBizList = bizProcessorManager.processBizCandidateList(candidateList, scope)
        if (AppLogger.printer.shouldPrint(android.util.Log.INFO,TAG,"")) {
            AppLogger.i(TAG, "fetchAndCacheOverallBriefData,step2:processedBizList done,processed cnt=${processedBizList.size}", false, "", false, 1, false, null)
        }
        if (AppLogger.printer.shouldPrint(android.util.Log.INFO,TAG,"")) {
            AppLogger.i(TAG, "buildOverallBriefData,begin,processed Biz cnt= ${processedBizList.size}", false, "", false, 1, false, null)
        }
        // The same processed list fills both topBizList and normalBizList. The timestamp is taken
        // when the result is built, not when fetching began.
        val overallBriefData = OverallBriefData(
            topBizList = processedBizList,
            normalBizList = processedBizList,
            status = ResultStatus.SUCCESS,
            timestamp = System.currentTimeMillis(),
            errorMsg = ""
        )
        if (AppLogger.printer.shouldPrint(android.util.Log.INFO,TAG,"")) {
            AppLogger.i(TAG, "buildOverallBriefData,done", false, "", false, 1, false, null)
        }

        // 统计未被处理成功的候选业务
        val successBizs = processedBizList.map { bizFlowItem ->
            bizFlowItem.candidate.bizType
        }
        // A candidate counts as failed when no processed item carries its bizType. Example:
        // candidates A, B, C and processed items for A and C give failedBizs = [B].
        val failedBizs = candidateList.filter { candidateBiz ->
            !successBizs.contains(candidateBiz.bizType)
        }
        val failedBizsStr = failedBizs.joinToString(",") { it.bizType.value }
        // This string is built from processedBizList itself, so a bizType processed twice appears
        // twice here.
        val successBizsStr = processedBizList.joinToString(",") { it.candidate.bizType.value }
        if (AppLogger.printer.shouldPrint(android.util.Log.INFO,TAG,"")) {
            AppLogger.i(TAG, "fetchAndCacheOverallBriefData,step3,buildOverallBriefData done, biz cnt=${overallBriefData.normalBizList.size}, successBizs = $successBizsStr, failedBizs = $failedBizsStr", false, "", false, 1, false, null)
        }
        return overallBriefData
    }
    /**
     * 顶层调用入口，串联完整流程
     */
    suspend fun fetchAndCacheOverallBriefData(scope: CoroutineScope): OverallBriefData {
        val TAG = "TeltaVelDataManager"
        if (AppLogger.printer.shouldPrint(android.util.Log.INFO,TAG,"")) {
            AppLogger.i(TAG, "fetchAndCacheOverallBriefData,begin1", false, "", false, 1, false, null)
        }
        try {
            // The cache decides whether doRealFetchOverallBriefData runs at all; any exception it
            // lets through, other than cancellation, is turned into a FAILED result below instead
            // of reaching the caller.
            return briefDataCache.getOrFetch {
                doRealFetchOverallBriefData(scope = scope)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // 异常时返回错误状态
            if (AppLogger.printer.shouldPrint(android.util.Log.ERROR,TAG,"")) {
                AppLogger.e(TAG, "fetchAndCacheOverallBriefData catch exception,return error data,msg = ${e.message}", false, "", false, 1, false, e)
            }
            // The error result has both lists empty and status FAILED, and errorMsg falls back to
            // "unknown error" when the exception has no message.
            return OverallBriefData(
                topBizList = emptyList(),
                normalBizList = emptyList(),
                status = ResultStatus.FAILED,
                timestamp = System.currentTimeMillis(),
                errorMsg = e.message ?: "unknown error"
            )
        }
    }

    /**
     * 对单个业务进行刷新，适用于外部触发“单个业务刷新”的场景，无需重新处理全部业务。
     * 内部会从缓存中获取该业务的 candidateBiz，然后调用 bizProcessorManager 处理。
     *
     * @param bizType 要刷新的业务类型
     * @return 处理后的 BizFlowItem，如果该业务不存在、处理失败或出现异常则返回 null
     */
    suspend fun refreshSingleBiz(bizType: BriefBizType): BizFlowItem<*>? {
        val TAG = "TeltaVelDataManager"
        // 1. 记录开始日志
        if (AppLogger.printer.shouldPrint(android.util.Log.INFO, TAG, "")) {
            AppLogger.i(TAG, "refreshSingleBiz: begin, bizType=${bizType.value}", false, "", false, 1, false, null)
        }
        // The start time is taken before any work, so costTime covers fetching the list, the
        // lookup and processing.
        val startTime = System.currentTimeMillis()
        return try {
            // 2. 从缓存获取该业务的 candidateBiz
            getCandidateBizList()
            // The list fetched just above is discarded. The candidate actually used comes from
            // this per-type lookup, and null ends the refresh early.
            val cachedCandidate = GroupManager.getInstance().getCachedCandidateBiz(bizType)
            if (cachedCandidate == null) {
                if (AppLogger.printer.shouldPrint(android.util.Log.WARN,TAG,"")) {
                    AppLogger.w(TAG, "refreshSingleBiz: No cached candidateBiz for ${bizType.value}, please ensure getCurrentCandidateBizList() was called first", false, "", false, 1, false, null)
                }
                // This return leaves refreshSingleBiz directly with null, skipping processing and
                // the cost log.
                return null
            }
            if (AppLogger.printer.shouldPrint(android.util.Log.INFO,TAG,"")) {
                AppLogger.i(TAG, "refreshSingleBiz: Got cached candidateBiz for ${bizType.value}, score=${cachedCandidate.bizScore}, serviceCount=${cachedCandidate.candidateServiceList.size}, decisionFlag=${cachedCandidate.decisionFlag}", false, "", false, 1, false, null)
            }

            // 3. 调用处理
            val result = bizProcessorManager.processBizCandidate(cachedCandidate)
            val endTime = System.currentTimeMillis()
            // This is the elapsed time in milliseconds; for example, start 1000 and end 1250 give
            // cost=250ms.
            val costTime = endTime - startTime
            // 4. 记录结果
            if (result != null) {
                // Either summary may be null at any step of the chain, and in that case it logs as
                // null.
                val topSummary = result.topSummary?.localSummary?.content
                val normalSummary = result.normalSummary?.localSummary?.content
                if (AppLogger.printer.shouldPrint(android.util.Log.INFO,TAG,"")) {
                    AppLogger.i(TAG, "refreshSingleBiz: success, bizType=${bizType.value}, cost=${costTime}ms,"+
                            "topSummary=${topSummary},normalSummary=${normalSummary}.", false, "", false, 1, false, null)
                }
            } else {
                if (AppLogger.printer.shouldPrint(android.util.Log.WARN,TAG,"")) {
                    AppLogger.w(TAG, "refreshSingleBiz: failed (result is null), bizType=${bizType.value}, cost=${costTime}ms", false, "", false, 1, false, null)
                }
            }
            result
        } catch (e: Exception) {
            // The cost is measured again here because the exception may come from any step after
            // startTime.
            val endTime = System.currentTimeMillis()
            val costTime = endTime - startTime
            if (AppLogger.printer.shouldPrint(android.util.Log.ERROR,TAG,"")) {
                AppLogger.e(TAG, "refreshSingleBiz: exception, bizType=${bizType.value}, cost=${costTime}ms, msg=${e.message}", false, "", false, 1, false, e)
            }
            // An exception becomes null, the same value returned for a missing candidate or a
            // failed processing, so callers cannot tell these cases apart from the result.
            null
        }
    }

    /**
     * 提供当前候选业务列表
     */
    class CandidateBizListSource {
        /**
         * Each call delegates to the GroupManager singleton, and nothing is stored here.
         */
        fun getCurrentCandidateBizList(): List<BriefCandidateBiz> =
            GroupManager.getInstance().getCurrentCandidateBizList()
    }
}
