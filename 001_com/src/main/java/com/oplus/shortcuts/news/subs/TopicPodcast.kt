package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep

/**
 * 专题播客行
 */
@Keep
data class TopicPodcast(
    val url: String?, // 播客地址
    val durationSeconds: Long, // 播客时长，单位秒
    val script: String? // 播客稿子
)
