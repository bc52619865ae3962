/*
 * Holds one news topic. Two topics are equal when their topicId and updateTime match, even if
 * other fields such as ttsUrl differ. @Keep protects the class from being shrunk or renamed.
 */
package com.oplus.shortcuts.news.board

import androidx.annotation.Keep

@Keep
data class NewsTopic(
    val topicId: String = "",         // 话题ID
    val title: String = "",        // 话题标题
    val brief: String = "",        // 话题摘要
    val poster: String? = "",      //封面url
    val updateTime: String = "",   // 话题更新时间
    val aggregationInfo: String,
    var ttsUrl: String = "",    // 语音播报文件的地址
    val ttsDuration: Long = 0,    // 语音播报的时长
    val newsRefNum: Int = 0,
    val hotTags: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is NewsTopic) return false
        return other.topicId == topicId && other.updateTime == updateTime
    }

    override fun hashCode(): Int {
        var result = topicId.hashCode()
        // Uses the same two fields as equals, so equal topics always produce equal hashes.
        result = 31 * result + updateTime.hashCode()
        return result
    }
}
