package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep

/**
 * 专题新闻行
 */
@Keep
data class TopicNews(
    val newsId: String?, // 新闻id
    val title: String?, // 新闻标题
    val url: String?, // 新闻url
    val sourceName: String?, // 新闻渠道
    val publishTime: Long, // 新闻最新时间
    val summary: String?, // 摘要
    val poster: String? // 新闻封面图
) : CommonCard()
