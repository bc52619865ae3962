package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep

/**
 * 推荐专题
 */
@Keep
data class TopicRecommend(
    val topicList: List<TopicBrief>?, // 新闻专题列表
    val total: Int // 新闻专题列表的总数
)
