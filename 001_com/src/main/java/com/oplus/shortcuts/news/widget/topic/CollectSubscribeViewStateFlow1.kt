package com.oplus.shortcuts.news.widget.topic

import kotlinx.coroutines.flow.e_2

internal class CollectSubscribeViewStateFlow1(
    private val viewModel: NewsTopicWidgetViewModel,
    private val block: suspend (Int) -> Unit
) {
    suspend fun run() {
        // Suspends while collecting; each value from recommendCardState is handed to block through
        // the adapter.
        e_2.b(viewModel.recommendCardState, 300L).collect(NewsTopicWidgetViewModel.FlowFunctionAdapter(block))
    }
}
