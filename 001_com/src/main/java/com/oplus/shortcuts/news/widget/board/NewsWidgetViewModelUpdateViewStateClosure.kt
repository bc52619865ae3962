/*
 * A suspend block that waits five seconds, and if the view state is still 20, logs an error and
 * sets it to 100.
 */
package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.common.log.Logger3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class NewsWidgetViewModelUpdateViewStateClosure(
    private val viewModel: NewsWidgetViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 5秒超时检查
        delay(5000L)
        // Only the value at the end of the wait counts, so a state that left 20 and came back is
        // still reset; cancelling during delay skips the check.
        if (viewModel.viewStateFlow.value.value == 20) {
            Logger3.e("NewsWidgetViewModel", "Loading timeout, switch to error state")
            viewModel.viewStateFlow.value.value = 100
        }
    }
}
