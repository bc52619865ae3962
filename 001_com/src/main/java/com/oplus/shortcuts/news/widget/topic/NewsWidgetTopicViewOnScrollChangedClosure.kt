/*
 * Runs the subscriber-view impression check at once, tagged with the idle scroll reason.
 */
package com.oplus.shortcuts.news.widget.topic

class NewsWidgetTopicViewOnScrollChangedClosure(
    private val topicView: NewsWidgetTopicView
) : () -> Unit {
    override fun invoke() {
        topicView.checkSubscriberView("SCROLL_STATE_IDLE")
    }
}
