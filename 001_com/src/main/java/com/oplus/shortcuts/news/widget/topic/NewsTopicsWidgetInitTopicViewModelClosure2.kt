/*
 * Responds to a user update of subscriptions by asking the current widget host to scroll to the
 * subscriber section, logging an error when no host widget is set.
 */
package com.oplus.shortcuts.news.widget.topic

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.widget.NewsWidgetClient

internal class NewsTopicsWidgetInitTopicViewModelClosure2(
    private val widget: NewsSubscriberWidget
) : (Unit) -> Unit {
    override fun invoke(item: Unit) {
        Logger3.debug("NewsSubscriberWidget", "user update subscriber")
        NewsWidgetClient.currentWidget?.onEvent("scrollToSubscriber") ?: run {
            Logger3.error("NewsSubscriberWidget", "scrollToBoard: host callback is null")
        }
    }
}
