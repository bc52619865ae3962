/*
 * Submits the chip group's selected topics to a content provider when the subscribe button is
 * tapped. Topics with a positive subscribe count are serialized to JSON and sent through a
 * provider call. A positive result refreshes the data models, clears every topic's selection and
 * redraws the chips. Any other result shows a failure toast.
 */
package com.oplus.shortcuts.news.widget.topic.subscriber

import android.os.Bundle
import android.util.Log
import android.view.View
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.api.ApiUris
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.utils.GsonTool
import com.oplus.shortcuts.common.utils.ProviderUtils
import com.oplus.shortcuts.news.GlobalContext
import com.oplus.shortcuts.news.NewsNetworkUtils
import com.oplus.shortcuts.news.NoIconToast
import com.oplus.shortcuts.news.model.NewsDataModel
import com.oplus.shortcuts.news.model.NewsSubscriberDataModel

class SubscribeClickListener(private val chipGroup: SubscriberChipGroupView) : View.OnClickListener {
    override fun onClick(v: View) {
        // Without a connection nothing is sent, and only the failure toast appears.
        if (!NewsNetworkUtils.isConnected(this.chipGroup.context)) {
            NoIconToast.showShortToastRes(R.string.ai_news_subscriber_failed_toast, this.chipGroup.context)
            return
        }

        val topicsList = this.chipGroup.topicList

        // Only topics with subscribe above zero are sent, so counts of 1, 0 and 2 send the first
        // and third topics.
        val filter = topicsList.toList().filter {
            it.subscribe > 0
        }

        val callProviderParams = Bundle()
        callProviderParams.putString(
            "updateNewsSubscriber",
            GsonTool.toJson(filter)
        )
        // A null bundle from the call or a missing key both give -1, which takes the failure
        // branch.
        val result = ProviderUtils.callProviderByUri(
            GlobalContext.getAppContext(),
            ApiUris.baseUri,
            "updateSubscribeItem",
            null,
            callProviderParams
        )?.getInt("update_subscribe_result", -1) ?: -1
        if (result > 0) {
            NewsSubscriberDataModel.updateRecommendCardState()
            NewsDataModel.updateSubscriberSumState()
            // Selections are reset on the chip group's own topics, and that list is then handed to
            // the adapter and redrawn so every chip shows unselected.
            for (item in topicsList) item.subscribe = 0
            val adapter = this.chipGroup.adapter
            if (adapter != null) {
                adapter.topics = topicsList
                adapter.notifyDataSetChanged()
            }
            // This is called last, after the adapter already holds the cleared list.
            this.chipGroup.updateSubscribeState()
        } else {
            if (Logger3.debugEnabled.get()) Log.d("SubscriberChipGroupView", "result = $result")
            NoIconToast.showShortToastRes(R.string.ai_news_subscriber_failed_for_over_toast, this.chipGroup.context)
        }
    }
}
