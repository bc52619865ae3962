/*
 * Starts top-card and normal-item view loading as two concurrent async jobs on the given scope and
 * waits for both. It then logs a summary that is read back from the repository's state rather than
 * from the jobs' results. The summary gives loaded and error counts per group, the total time, and
 * one line per top card and per normal item. Each log call is guarded by shouldPrint, so message
 * strings are built only when INFO output for this tag is enabled.
 */
package com.garsatia.teltavel.main.data

import android.util.Log
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import com.garsatia.teltavel.foundation.model.isLoadError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import app.log.AppLogger

/**
 * 并行加载 Top 卡片与 NormalItem 的视图，完成后打印加载汇总
 */
internal class TeltaVelRepositoryV2LoadCardViewsAsyncClosure2(
    private val repository: TeltaVelRepositoryV2,
    private val topBizData: TopBizCombineModelV2,
    private val normalBizItems: List<NormalBizItemV2>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This is a wall-clock start time, and since the two jobs run in parallel the logged
        // TotalTime tracks the slower job, not their sum.
        val startTime = System.currentTimeMillis()

        if (AppLogger.printer.shouldPrint(Log.INFO, "AIFlowRepositoryV2", "")) AppLogger.print(
            "AIFlowRepositoryV2",
            "loadCardViewsAsync: start - topCards=${topBizData.cards.size}, normalItems=${normalBizItems.size}",
            false, "", false, 1, false, null
        )

        val topJob = scope.async(block = TeltaVelRepositoryV2LoadCardViewsAsyncTopJobClosure2x1(repository, topBizData))
        val normalJob = scope.async(
            block = TeltaVelRepositoryV2LoadCardViewsAsyncNormalJobClosure2x1(repository, normalBizItems)
        )
        // awaitAll rethrows the first job failure, and in that case none of the summary below is
        // logged.
        awaitAll(topJob, normalJob)

        val totalTime = System.currentTimeMillis() - startTime
        // State is read only after both jobs finish, so the counts reflect whatever the jobs wrote
        // into it.
        val topState = repository.topCardsState.value
        val normalState = repository.normalItemsState.value

        // 统计 Top 卡片信息
        val topLoaded = topState.cards.count { it.viewData?.view != null }
        // A card whose viewData is null counts as neither loaded nor error.
        val topError = topState.cards.count { it.viewData?.isLoadError() == true }
        val normalLoaded = normalState.count { item -> item.views.any { it.view != null } }
        // all() on an empty views list is true, so an item with no views counts as error and not
        // as loaded, while views [loaded, error] count as loaded only.
        val normalError = normalState.count { item -> item.views.all { it.isLoadError() } }

        if (AppLogger.printer.shouldPrint(Log.INFO, "AIFlowRepositoryV2", "")) AppLogger.print(
            "AIFlowRepositoryV2",
            "printStep4LoadingSummary: Step 4 completed - " +
                    "TopCards(${topState.cards.size}): loaded=$topLoaded, error=$topError | " +
                    "NormalItems(${normalState.size}): loaded=$normalLoaded, error=$normalError | " +
                    "TotalTime=${totalTime}ms",
            false, "", false, 1, false, null
        )

        // 详细卡片加载情况
        topState.cards.forEachIndexed { i, card ->
            val bt = if (card.subBizType != null) {
                "${card.bizType.text()}-${card.subBizType.text()}"
            } else {
                card.bizType.text()
            }
            val vd = card.viewData
            val svc = vd?.originServiceInfo?.serviceId ?: "null"
            // View presence takes precedence over the error flag, and null viewData yields
            // UNLOADED.
            val st = when {
                vd?.view != null -> "LOADED"
                vd?.isLoadError() == true -> "ERROR"
                else -> "UNLOADED"
            }
            val sz = vd?.viewSizeType?.name ?: "null"
            if (AppLogger.printer.shouldPrint(Log.INFO, "AIFlowRepositoryV2", "")) AppLogger.print(
                "AIFlowRepositoryV2",
                "printStep4LoadingSummary: TopCard[$i]: $bt, svcId=$svc, status=$st, size=$sz",
                false, "", false, 1, false, null
            )
        }

        // 详细 NormalItem 加载情况
        normalState.forEachIndexed { i, item ->
            val bt = if (item.subBizType != null) {
                "${item.bizType.text()}-${item.subBizType!!.text()}"
            } else {
                item.bizType.text()
            }
            // Null service ids are dropped, so svcIds can list fewer ids than there are views.
            val svcs = item.views.mapNotNull { it.originServiceInfo.serviceId }.joinToString(",")
            val loaded = item.views.count { it.view != null }
            val error = item.views.count { it.isLoadError() }
            // loaded and error need not add up to total: 3 views with 1 loaded and 1 error log
            // loaded=1/3, error=1, leaving one unloaded.
            val total = item.views.count()
            if (AppLogger.printer.shouldPrint(Log.INFO, "AIFlowRepositoryV2", "")) AppLogger.print(
                "AIFlowRepositoryV2",
                "printStep4LoadingSummary: NormalItem[$i]: $bt, " +
                        "views=$total, svcIds=[$svcs], loaded=$loaded/$total, error=$error",
                false, "", false, 1, false, null
            )
        }

        if (AppLogger.printer.shouldPrint(Log.INFO, "AIFlowRepositoryV2", "")) AppLogger.print(
            "AIFlowRepositoryV2", "loadCardViewsAsync: completed", false, "", false, 1, false, null
        )
    }

}
