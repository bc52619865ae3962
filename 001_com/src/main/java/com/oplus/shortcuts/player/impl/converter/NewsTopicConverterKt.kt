/*
 * Turns a news topic summary into a playable list. At most the first ten topics become play items,
 * each carrying the summary's title, a relative-age subtitle and tracking extras. The summary's
 * prologue and conclusion audio URLs pass straight to the list.
 */
package com.oplus.shortcuts.player.impl.converter

import com.oplus.shortcuts.news.board.NewsTopicSum
import com.oplus.shortcuts.player.data.PlayItem
import com.oplus.shortcuts.player.data.PlayList
import java.text.ParsePosition
import java.text.SimpleDateFormat

fun NewsTopicSum.toPlayList(): PlayList {
    val taskCount = Math.min(10, topics.size)
    val itemList = topics.take(taskCount).map {
        PlayItem(
            listTitle = playTitle.orEmpty(),
            title = it.title,
            desc = run {
                var subtitle = ""
                val updateTime = it.updateTime
                val d = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // If the time cannot be parsed, parse returns null, so the age is measured from 0
                // ms.
                val updateTimeMills = d.parse(updateTime, ParsePosition(0))?.time ?: 0L
                val costTime = System.currentTimeMillis() - updateTimeMills
                if (costTime < 1 * 60 * 60 * 1000) {
                    subtitle = "刚刚"
                }
                // Integer division floors the age, so 5,400,000 ms gives 1 hour. An age of exactly
                // one hour or exactly one day matches none of the three checks and leaves the
                // subtitle empty.
                if (1 * 60 * 60 * 1000 < costTime && costTime < 24 * 60 * 60 * 1000) {
                    subtitle = "${costTime / (60 * 60 * 1000)}小时前"
                }
                if (costTime > 24 * 60 * 60 * 1000) {
                    subtitle = "${costTime / (24 * 60 * 60 * 1000)}天前"
                }
                subtitle
            },
            poster = it.poster,
            playUrl = it.ttsUrl,
            duration = it.ttsDuration,
            extra = mapOf(
                "taskId" to (taskId ?: ""),
                "topicId" to it.topicId,
                "updateTime" to it.updateTime,
                "brief" to it.brief
            )
        )
    }
    return PlayList(
        name = this.playTitle,
        playBeans = itemList,
        prologueTtsUrl = this.prologueTtsUrl,
        conclusionTtsUrl = this.conclusionTtsUrl
    )
}
