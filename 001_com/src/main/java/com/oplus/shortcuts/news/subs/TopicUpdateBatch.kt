/*
 * Holds one batch of topic updates and derives, from its mixed card list, only the TopicNews
 * entries, their latest publish time and a string form.
 */
package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep
import com.oplus.shortcuts.common.log.Logger3

@Keep
data class TopicUpdateBatch(
    val taskId: String?,
    /**
     * 总结时间
     */
    val generateTime: Long,
    /**
     * 播报文本
     */
    val podcastSummary: String?,
    /**
     * 卡片列表，除 [TopicNews] 外也可能有其他类型
     */
    val trackNewsList: List<CommonCard>?,
    /**
     * 播客信息
     */
    val podcast: TopicPodcast?
) {
    /**
     * Each read filters trackNewsList again. A null list gives an empty list plus a debug log. A
     * list with no TopicNews gives an empty list silently.
     */
    val topicNewsList: List<TopicNews>
        get() = trackNewsList?.mapNotNull { card ->
            if (card is TopicNews) card else null
        } ?: emptyList<TopicNews>().also {
            Logger3.debug("TopicUpdateBatch", "topicNewsList is null")
        }

    /**
     * Publish times 5 and 9 give 9, even if generateTime is larger. generateTime is used only when
     * no TopicNews has a publishTime.
     */
    val maxGenerateTime: Long
        get() = topicNewsList.mapNotNull { it.publishTime }.maxOrNull() ?: generateTime

    // 输出过滤后的话题新闻列表
    override fun toString(): String {
        // Prints topicNewsList, so non-TopicNews cards are left out.
        return "TopicUpdateBatch(taskId=$taskId, generateTime=$generateTime, podcastSummary=$podcastSummary, " +
                "trackNewsList=$topicNewsList, podcast=$podcast)"
    }
}
