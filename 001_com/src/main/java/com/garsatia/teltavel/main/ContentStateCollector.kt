/*
 * Passes each value to the downstream collector after updating the view model from it. A NONE
 * status marks the top summaries animation done, sets topBizDataReady and launches the
 * settings-switch observation. Any other status applies RemoveItemTypeFunction.
 */
package com.garsatia.teltavel.main

import androidx.lifecycle.viewModelScope
import com.garsatia.teltavel.main.data.ContentStatus
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.log.AppLogger

internal class ContentStateCollector<T>(
    private val downstream: FlowCollector<T>,
    private val model: TeltaVelViewModel,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        runCatching {
            // A value that is not a ContentStatus throws here; runCatching logs it and the value
            // is still forwarded.
            model.contentStatus = value as ContentStatus
            AppLogger.d(TAG, "observeContentState contentState:" + model.contentStatus)
            if (value == ContentStatus.NONE) {
                model.onTopSummariesAnimationCompleted(true)
                model.topBizDataReady = true
                model.viewModelScope.launch { model.observeSettingsSwitchDataInfosIfNeed() }
            } else {
                model.updateState(RemoveItemTypeFunction)
            }
        }.onFailure { e ->
            AppLogger.e("flowExt", "safe onEach error: ${e.message}")
        }
        downstream.emit(value)
    }
}
