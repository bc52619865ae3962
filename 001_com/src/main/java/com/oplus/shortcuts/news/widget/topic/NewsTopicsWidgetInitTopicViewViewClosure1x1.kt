/*
 * Handles a tap on the topic at a given index. It first checks the news agreements, then toggles
 * playback of that topic. It reads and writes the widget's isVisible and scrollState, the same
 * fields that PlayStateCollector overwrites as the play state changes.
 */
package com.oplus.shortcuts.news.widget.topic

import android.content.Context
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.model.NewsDataModel
import com.oplus.shortcuts.news.widget.NewsWidgetClient
import com.oplus.shortcuts.news.widget.board.request

class NewsTopicsWidgetInitTopicViewViewClosure1x1(
    private val widget: NewsSubscriberWidget,
    private val context: Context
) : (Int) -> Unit {

    companion object {
        private const val TAG = "NewsSubscriberWidget"
    }

    override fun invoke(index: Int) {
        // check personalized recommend agreement
        val personalizedRecommendAgreementState = NewsDataModel.checkPersonalizedRecommendAgreement(false)
        // check news agreement
        val isAgreeStatement = NewsDataModel.checkAgreeStatement(false)
        // Passes only when the recommend state is 1, or when it is 2 and the statement is agreed.
        // Any other state, for example 0, opens the agreement page and stops here.
        if (!(personalizedRecommendAgreementState == 1 || (personalizedRecommendAgreementState == 2 && isAgreeStatement))) {
            Logger3.info(TAG, "checkIsHadAgreement is false")
            val widgetRequests = request(context)
            NewsWidgetClient.gotoAgreeStatement(widgetRequests)
            return
        }
        Logger3.info(TAG, "index: $index")
        // Tapping the visible topic again pauses it: when topic 3 is visible, tapping 3 pauses and
        // tapping 5 plays 5. The fields change even when playModel is null.
        if (widget.isVisible && widget.scrollState == index) {
            widget.isVisible = false
            widget.playModel?.pause("AiBriefTopic")
        } else {
            widget.isVisible = true
            widget.scrollState = index
            widget.playModel?.play(index, "AiBriefTopic")
        }
    }
}
