package com.oplus.shortcuts.news.entity

import androidx.annotation.Keep

/**
 * One news topic as the board widget shows it; isPlaying marks the row that is being read out.
 */
@Keep
data class ContentItem(
    val taskId: String = "",
    val topicId: String = "",
    val icon: String = "",
    val title: String = "",
    val source: String = "",
    val brief: String = "",
    val updateTime: String = "",
    val contentSpeechUrl: String = "",
    val prologueStream: String? = null,
    val conclusionStream: String? = null,
    val hotTags: Int = 0,
    val isPlaying: Boolean = false
)
