/*
 * Carries subscribed and fallback topic lists; only subscribed topics with daily batches are
 * selected.
 */
package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep

@Keep
data class TopicTrackUpdate(
    val subscribedTopicList: List<TopicUpdate>?, // 订阅专题列表，只有存在新闻才显示
    val fallbackRecommendList: List<TopicUpdate>? // 默认推荐专题，用于用户没有订阅想提供兜底的内容
) {
    // 筛选列表
    fun generateAIBriefTopicData(): List<TopicUpdate> {
        return if (subscribedTopicList != null) {
            subscribedTopicList.filter {
                // A null or empty batch list drops the topic; a null subscribed list yields an
                // empty list.
                !it.topicDailyUpdateDataList.isNullOrEmpty()
            }
        } else {
            emptyList()
        }
    }
}
