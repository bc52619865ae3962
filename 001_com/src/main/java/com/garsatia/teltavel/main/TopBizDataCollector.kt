/*
 * Processes each upstream value as a TopBizCombineModelV2, updates shared state on
 * TeltaVelViewModel and dispatches summaries, then forwards the unchanged value downstream. emit
 * wraps process so that any failure other than cancellation is only logged and the value still
 * flows on. process writes previousContentStatus, topBizDataReady and lastPosition on the model.
 * It also waits out a minimum loading window measured from lastSummaryTime and picks a card layout
 * position on Dispatchers.IO.
 */
package com.garsatia.teltavel.main

import teltavel.view.TeltaVelItem
import android.util.Log
import com.garsatia.teltavel.main.data.ContentStatus
import com.garsatia.teltavel.main.data.TopBizCombineModelV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLogger
import java.util.Calendar

/**
 * 处理 topBizData 并下发到 native；出错只打印日志，原值始终继续发射给下游。
 */
internal class TopBizDataCollector(
    private val downstream: FlowCollector<Any?>,
    private val model: TeltaVelViewModel
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        try {
            process(value)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops, and in that case the value is not
            // emitted downstream.
            throw e
        } catch (e : Throwable) {
            if (AppLogger.shouldPrint(Log.ERROR, "flowExt")) {
                AppLogger.error("flowExt", "safe onEach error: " + e.message)
            }
        }
        // Reached after success or after a logged failure, so every non-cancelled value reaches
        // downstream unchanged.
        downstream.emit(value)
    }

    private suspend fun process(value: Any?) {
        // A value of any other type throws ClassCastException here, which emit logs before still
        // forwarding the value.
        val topData = value as TopBizCombineModelV2
        val cardInfos = topData.cards
        val summaries = topData.summaries
        val topContentState = topData.topContentState
        model.previousContentStatus = topContentState
        if (AppLogger.shouldPrint(Log.INFO, "TeltaVelViewModel")) {
            AppLogger.info(
                "TeltaVelViewModel",
                "collect TopBizData, summaries size: " + summaries.size + ", cardInfos size: " + cardInfos.size + ", topContentState:" + model.previousContentStatus
            )
        }
        if (cardInfos.isEmpty() && summaries.isEmpty()) {
            // With no cards and no summaries, readiness depends only on whether the state differs
            // from DEFAULT. NONE also forces readiness and dispatches an empty summary list with
            // display type "2" and no cards.
            model.topBizDataReady = topContentState != ContentStatus.DEFAULT
            if (topContentState == ContentStatus.NONE) {
                model.onTopSummariesAnimationCompleted(true)
                model.topBizDataReady = true
                model.dispatchSummaries("2", TeltaVelItem.SummaryItem(emptyList()), null)
            }
            if (AppLogger.shouldPrint(Log.INFO, "TeltaVelViewModel")) {
                AppLogger.info("TeltaVelViewModel", "collect cardInfos is empty")
            }
            return
        }
        model.topBizDataReady = true
        // A lastSummaryTime of 0 cancels any loadingJob, and timeDiff then equals the current
        // epoch time, so the delay below is skipped.
        if (model.lastSummaryTime == 0L) {
            model.loadingJob?.cancel()
        }
        val timeDiff = System.currentTimeMillis() - model.lastSummaryTime
        if (AppLogger.shouldPrint(Log.INFO, "TeltaVelViewModel")) {
            AppLogger.info(
                "TeltaVelViewModel",
                "collect TopBizData, loadingTime: " + model.lastSummaryTime + ", timeDiff: " + timeDiff
            )
        }

        // loading 至少展示 500ms
        if (timeDiff < 500L) {
            // Example: lastSummaryTime set 200 ms ago gives timeDiff 200 and a 300 ms delay, so at
            // least 500 ms pass in total.
            delay(500L - timeDiff)
        }
        val topCards = model.pickPairedItems(cardInfos)
        val cardCount = topCards?.cards?.size ?: 0

        // Date formatting, position choice and summary transformation run on Dispatchers.IO, and
        // the returned pair is destructured into the layout position and the summaries item.
        val (newCardLayoutType, summariesItem) = withContext(Dispatchers.IO) {
            val dayOfMonth = model.valueObjectLazy.dateFormat.format(Calendar.getInstance().time)
            val position: Int
            // Two cards choose a position in 0..1 and three cards choose one in 2..4. Any other
            // count, including null topCards, uses 0.
            if (cardCount == 2) {
                position = model.valueObjectLazy.pickDailyRandom(cardCount, dayOfMonth, 0..1)
            } else if (cardCount == 3) {
                position = model.valueObjectLazy.pickDailyRandom(cardCount, dayOfMonth, 2..4)
            } else {
                position = 0
            }
            position to model.transformTopSummariesV2(summaries)
        }
        model.lastPosition = newCardLayoutType
        if (AppLogger.shouldPrint(Log.INFO, "TeltaVelViewModel")) {
            AppLogger.info(
                "TeltaVelViewModel",
                "get top cards size : $cardCount, cardLayoutType: " + model.lastPosition
            )
        }
        // Uses the model's current displayType, unlike the fixed "2" of the empty branch, and
        // passes topCards, which may be null.
        model.dispatchSummaries(model.displayType, summariesItem, topCards)
    }
}
