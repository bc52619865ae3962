package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep

/**
 * A topic brief
 *
 * @param id          the topic id
 * @param title       the topic title
 * @param poster      the poster of the topic
 * */
@Keep
data class TopicBrief(
    val id: String?,
    val title: String?,
    val hotIndex: Float,
    val recommendIndex: Float,
    val updateTime: Long,
    val poster: Poster?,
    var subscribe: Int = 0,
) {
    /**
     * Written out by hand so the mutable subscribe field appears in logs alongside the other
     * fields.
     */
    override fun toString(): String {
        return "TopicBrief(id=$id, title=$title, hotIndex=$hotIndex, recommendIndex=$recommendIndex, updateTime=$updateTime, poster=$poster, subscribe=$subscribe)"
    }
}
