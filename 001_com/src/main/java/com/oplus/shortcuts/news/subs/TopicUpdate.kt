/*
 * Describes a topic and its daily batches, deriving the latest news time from them.
 */
package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep

@Keep
data class TopicUpdate(
    val id: String?, // 专题id
    val title: String?, // 专题标题
    val createTime: Long, // 专题创建时间戳
    val updateTime: Long, // 专题更新时间戳
    val defaultPosterImageUrl: String?, // 专题封面
    val topicDailyUpdateDataList: List<TopicUpdateBatch>? // 专题日批次
) {
    fun calculateLastNewsTime(): Long {
        // The largest maxGenerateTime wins, so batches at 5 and 9 give 9; null or empty batches
        // fall back to updateTime.
        var lastGenerateTime = topicDailyUpdateDataList?.map {
            it.maxGenerateTime
        }?.maxOrNull()
        return lastGenerateTime ?: updateTime // 兜底返回  更新时间
    }
}
