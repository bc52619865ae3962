/*
 * Handles taps on the error card's action: with a network it asks the data model to refresh the
 * subscriber state and then the topics, otherwise it shows a no-network toast.
 */
package com.oplus.shortcuts.news.widget.topic.subscriber

import android.view.View
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.news.NewsNetworkUtils
import com.oplus.shortcuts.news.NoIconToast
import com.oplus.shortcuts.news.model.NewsDataModel

class RetryClickListener(private val view: SubscriberContainerView) : View.OnClickListener {

    override fun onClick(v: View) {
        if (NewsNetworkUtils.isNetworkAvailable()) {
            NewsDataModel.updateNewsSubscriberState()
            NewsDataModel.updateTopic()
        } else {
            NoIconToast.showShortToast(
                view.context,
                view.context.getString(R.string.ai_news_shortcut_no_network_toast)
            )
        }
    }
}
