/*
 * Collects each list of normal biz data, builds items from it through the model, and may hold the
 * list back until a stored resume action runs and until 500 ms have passed since summaryStartTime.
 * It then merges the items into MainState and sends a NoOpEvent. The collector reads and writes
 * model fields (previousContentStatus, topSummariesAnimationCompleted, summaryStartTime,
 * pendingResumeAction), so how it behaves depends on what the model has set before each value
 * arrives. Any failure other than cancellation is logged and swallowed, and the value then still
 * goes to the downstream collector.
 */
package com.garsatia.teltavel.main

import android.util.Log
import com.garsatia.teltavel.main.data.ContentStatus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.suspendCancellableCoroutine
import app.log.AppLogger
import kotlin.coroutines.resume

/**
 * Per-value step of safeOnEach in TeltaVelViewModel.observeNormalBizData: turns the normal biz data
 * into AI flow items and updates the state; the original value is always forwarded downstream.
 */
class ObserveNormalBizDataSafeOnEachCollector<T>(
    val downstream: FlowCollector<List<T>>,
    val model: TeltaVelViewModel
) : FlowCollector<List<T>> {

    override suspend fun emit(value: List<T>) {
        runCatching {
            if (AppLogger.printer.shouldPrint(Log.INFO, "TeltaVelViewModel", "")) {
                AppLogger.info(
                    "TeltaVelViewModel",
                    "collect normal biz size: ${value.size}, top summaries completed: ${model.topSummariesAnimationCompleted}" +
                        " , topContentState :${model.previousContentStatus}",
                    false, "", false, 1, false, null
                )
            }
            val teltaVelItems = model.buildNormalTeltaVelItems(value)
            // Suspends only when previousContentStatus is not NONE, the top summaries animation is
            // not completed and the list is non-empty. The coroutine stays parked until some code
            // invokes model.pendingResumeAction, and a later suspension replaces the stored
            // action.
            if (model.previousContentStatus != ContentStatus.NONE && !model.topSummariesAnimationCompleted && value.isNotEmpty()) {
                // Wait until the top summaries are completed before showing the normal items
                suspendCancellableCoroutine<Unit> { continuation ->
                    model.pendingResumeAction = { continuation.resume(Unit) }
                }
            }
            if (AppLogger.printer.shouldPrint(Log.INFO, "TeltaVelViewModel", "")) {
                val loadingNormalTime = model.summaryStartTime
                AppLogger.info(
                    "TeltaVelViewModel",
                    "collect normal teltaVelItems:$teltaVelItems ,loadingNormalTime\uff1a$loadingNormalTime",
                    false, "", false, 1, false, null
                )
            }
            if (teltaVelItems.isNotEmpty() && model.summaryStartTime != 0L) {
                // Example: a start 200 ms ago gives timeDiff 200, so the delay below waits 300 ms
                // more. A summaryStartTime of 0 skips this wait.
                val timeDiff = System.currentTimeMillis() - model.summaryStartTime
                if (AppLogger.printer.shouldPrint(Log.INFO, "TeltaVelViewModel", "")) {
                    AppLogger.info(
                        "TeltaVelViewModel",
                        "collect NormalBizData, loadingNormalTime: ${model.summaryStartTime}, timeDiff: $timeDiff",
                        false, "", false, 1, false, null
                    )
                }
                // Keep the loading state visible for at least 500 ms
                if (timeDiff < 500L) {
                    delay(500L - timeDiff)
                }
            }
            // Runs even when teltaVelItems is empty, so an empty list still reaches the merge.
            model.updateState<MainUiState.MainState> { model.mergeNormalItems(it, teltaVelItems) }
            if (value.isNotEmpty()) {
                model.sendEvent(TeltaVelEvent.NoOpEvent)
            }
        }.exceptionOrNull()?.let { e ->
            if (e is CancellationException) throw e
            if (AppLogger.printer.shouldPrint(Log.ERROR, "flowExt", "")) {
                AppLogger.error("flowExt", "safe onEach error: ${e.message}", false, "", false, 1, false, null)
            }
        }
        // Reached after success or after a logged non-cancellation failure. Cancellation while
        // parked on pendingResumeAction or in delay is rethrown, so this emit is skipped.
        downstream.emit(value)
    }
}
