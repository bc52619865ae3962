/*
 * Immutable topic update record with timing, counts, a play URL and its items.
 */
package com.oplus.shortcuts.news.entity

import androidx.annotation.Keep

@Keep
data class NewsTopicUpdateUI(
    val topicId: String,
    val topicTile: String,
    val updateTime: Long,
    val updateTotalCount: Int,
    val durationSeconds: Long,
    val playUrl: String,
    val newsList: List<NewsTopicUpdateUIItem>
) {
    /**
     * Shows only the title and list size, e.g. {topicTile=A, size=2}.
     */
    override fun toString(): String {
        return "{topicTile=" + topicTile + ", size=" + newsList.size + "}"
    }
}
