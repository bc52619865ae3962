package com.oplus.shortcuts.news.board

import androidx.annotation.Keep

/**
 * The news topic list that the shortcuts provider returns as "topicInfo" JSON: the topics, the
 * task they belong to, the headline and the intro/outro audio of the play list.
 */
@Keep
data class NewsTopicSum(
    val taskId: String? = "",
    val playTitle: String? = "",
    val categoriesHeadLine: String? = null,
    val prologueTtsUrl: String? = "",
    val conclusionTtsUrl: String? = "",
    val topics: List<NewsTopic> = emptyList(),
    var liveDataTimestamp: Long = 0
) {
    /** Same task and the same topics (by id and update time); the load timestamp is ignored. */
    fun isSame(other: NewsTopicSum?): Boolean {
        return other != null && other.taskId == taskId && other.topics == topics
    }
}
