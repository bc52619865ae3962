/*
 * Immutable news article record whose fields, publish time included, are all non-null strings.
 */
package com.oplus.shortcuts.news.entity

import androidx.annotation.Keep

@Keep
data class NewsArticle(
    val id: String,
    val title: String,
    val url: String,
    val coverImageUrl: String,
    val publishTime: String,
    val sourceName: String,
    val sourceIcon: String,
    val summary: String
)
