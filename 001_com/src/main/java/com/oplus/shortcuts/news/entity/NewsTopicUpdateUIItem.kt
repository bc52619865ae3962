/*
 * One entry in a topic update; only picUrl and url may be null.
 */
package com.oplus.shortcuts.news.entity

import androidx.annotation.Keep

@Keep
data class NewsTopicUpdateUIItem(
    val title: String,
    val updateTime: Long,
    val source: String,
    val picUrl: String?,
    val url: String?
)
