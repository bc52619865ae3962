/*
 * Hands each list that subscriberTopicItems emits to the block, with no debounce, through the view
 * model's adapter; run suspends while collecting.
 */
package com.oplus.shortcuts.news.widget.topic

import com.oplus.shortcuts.news.subs.TopicBrief

internal class CollectSubscriberList1(
    private val viewModel: NewsTopicWidgetViewModel,
    private val block: suspend (List<TopicBrief>) -> Unit
) {
    suspend fun run() {
        // Collecting a StateFlow never completes normally.
        viewModel.subscriberTopicItems.collect(NewsTopicWidgetViewModel.FlowFunctionAdapter(block))
    }
}
