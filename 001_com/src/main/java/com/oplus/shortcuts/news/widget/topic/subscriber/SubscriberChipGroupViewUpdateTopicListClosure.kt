/*
 * Replaces the view's topicList with dataList's first six entries, hands that list to the adapter,
 * then refreshes the title and visible layouts.
 */
package com.oplus.shortcuts.news.widget.topic.subscriber

import com.oplus.shortcuts.news.subs.TopicBrief

internal class SubscriberChipGroupViewUpdateTopicListClosure(
    private val view: SubscriberChipGroupView,
    private val dataList: List<TopicBrief>,
) : () -> Unit {
    override fun invoke() {
        view.topicList.clear()
        // At most six topics are shown
        view.topicList.addAll(dataList.take(6))
        view.adapter?.updateData(view.topicList)
        view.updateSubscribeState()
    }
}
