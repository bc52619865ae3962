/*
 * Feeds cardState into the block through the view model's adapter.
 */
package com.oplus.shortcuts.news.widget.topic

import kotlinx.coroutines.flow.debounce

internal class CollectViewState1(
    private val viewModel: NewsTopicWidgetViewModel,
    private val block: suspend (Int) -> Unit
) {
    suspend fun run() {
        // A value followed by another within 300 ms is dropped.
        viewModel.cardState.debounce(300L).collect(NewsTopicWidgetViewModel.FlowFunctionAdapter(block))
    }
}
