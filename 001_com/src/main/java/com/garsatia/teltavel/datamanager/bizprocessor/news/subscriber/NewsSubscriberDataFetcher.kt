/*
 * Reads the news widget's extra data and turns it into a NewsSubscriberData holding a localized
 * topic summary and a title, wrapped in a BizSourceData of type AI_TOPIC_TRACKING. Any exception
 * while reading is logged and turned into a null result.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.news.subscriber

import android.content.Context
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.news.widget.NewsWidgetClient
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz as BriefRequest
import app.log.AppLogger
import app.traffic.NewsSubscriberData
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher

/**
 * 话题订阅业务数据源获取器
 */
class NewsSubscriberDataFetcher(private val appContext: Context) : BizSourceFetcher<NewsSubscriberData> {

    override suspend fun getBizSourceData(request: BriefRequest, caller: BizSourceCallerType): BizSourceData<NewsSubscriberData>? {
        AppLogger.i(TAG, "getBizSourceData start")
        // runCatching is inline, so the return null below leaves getBizSourceData itself; a hidden
        // topic card therefore yields null without the failure log.
        return runCatching {
            val widget = NewsWidgetClient
            val userData = widget.getNewsWidget(2, appContext).getExtraData()
            val topicCardCondition = userData.getBoolean("topic_card_visible")
            if (!topicCardCondition) {
                return null
            }
            val firstTopic = userData.getString("news_topic_first_topic")
            val topicSize = userData.getInt("news_topic_size", 0)
            AppLogger.i(TAG, "firstTopic=$firstTopic, topicSize=$topicSize")

            // Example: firstTopic "Tech" with topicSize 1 uses the single-topic string; with
            // topicSize 3 the multi-topic string also receives 3; a null or empty topic, or a size
            // of 0 or less, gives an empty summary.
            val summary = if (firstTopic.isNullOrEmpty() || topicSize <= 0) {
                ""
            } else if (topicSize == 1) {
                appContext.getString(R.string.ai_new_topic_summary_one, firstTopic, appContext.getString(R.string.highlight_color_gradient))
            } else {
                appContext.getString(R.string.ai_new_topic_summary_more, firstTopic, topicSize, appContext.getString( R.string.highlight_color_gradient))
            }
            // A missing title falls back to "AI news"; the summary is passed on even when it is
            // empty.
            val title = userData.getString("topic_title") ?: "AI news"
            AppLogger.i(TAG, "summary: $summary, title: $title")
            val data = NewsSubscriberData(summary, title)
            BizSourceData(BriefBizType.AI_TOPIC_TRACKING, "", data)
        }.onFailure { e ->
            AppLogger.i(TAG, "getBizSourceData failed: $e")
        }.getOrNull()
    }

    companion object {
        private const val TAG = "NewsSubscriberDataFetcher"
    }
}
