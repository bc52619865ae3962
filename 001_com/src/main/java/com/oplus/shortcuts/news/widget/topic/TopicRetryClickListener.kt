/*
 * Handles a retry tap on the topic card. With a network, it refreshes subscriber state and then
 * topics. Otherwise, it shows a short no-network toast.
 */
package com.oplus.shortcuts.news.widget.topic

import android.view.View
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.news.NewsNetworkUtils
import com.oplus.shortcuts.news.NoIconToast
import com.oplus.shortcuts.news.model.NewsDataModel

class TopicRetryClickListener(
    private val topicView: NewsWidgetTopicView
) : View.OnClickListener {

    override fun onClick(v: View) {

        // Nothing is refreshed offline, so a tap only shows the toast.
        if (NewsNetworkUtils.isNetworkAvailable()) {
            NewsDataModel.updateNewsSubscriberState()
            NewsDataModel.updateTopic()
        } else {
            NoIconToast.showShortToast(
                topicView.context,
                topicView.context.getString(R.string.ai_news_shortcut_no_network_toast)
            )
        }
    }
}
