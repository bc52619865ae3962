/*
 * Feeds recommendCardState into the block through the view model's adapter.
 */
package com.oplus.shortcuts.news.widget.topic

import kotlinx.coroutines.flow.debounce

internal class CollectSubscribeViewStateFlow1(
    private val viewModel: NewsTopicWidgetViewModel,
    private val block: suspend (Int) -> Unit
) {
    suspend fun run() {
        // Only the last value of any burst arriving within 300 ms reaches the block.
        viewModel.recommendCardState.debounce(300L).collect(NewsTopicWidgetViewModel.FlowFunctionAdapter(block))
    }
}
