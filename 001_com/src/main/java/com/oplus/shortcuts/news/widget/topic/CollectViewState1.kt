package com.oplus.shortcuts.news.widget.topic

import kotlinx.coroutines.flow.e_2

internal class CollectViewState1(
    private val viewModel: NewsTopicWidgetViewModel,
    private val block: suspend (Int) -> Unit
) {
    /**
     * Same shape as the recommend-card collector, but it reads cardState instead.
     */
    suspend fun run() {
        e_2.b(viewModel.cardState, 300L).collect(NewsTopicWidgetViewModel.FlowFunctionAdapter(block))
    }
}
