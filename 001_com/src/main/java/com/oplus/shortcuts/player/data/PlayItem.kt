/*
 * Describes one playable resource card. Equality and hashing consider only title, playUrl and
 * duration, so items that differ just in listTitle, desc, poster or extra compare equal.
 */
package com.oplus.shortcuts.player.data

import androidx.annotation.Keep

/**
 * 资源播放项动作数据描述
 * 例如播放资源的卡片展示信息
 */
@Keep
data class PlayItem(
    // 列表标题
    val listTitle: String = "",

    // 卡片标题
    val title: String = "",

    // 卡片描述
    val desc: String = "",

    // 封面
    val poster: String? = null,

    // 播放 url
    val playUrl: String = "",

    // 播放时长
    val duration: Long = 0,

    val extra: Map<String, String>? = null
) {
    override fun equals(other: Any?): Boolean {
        return other is PlayItem &&
                other.duration == duration &&
                other.playUrl == playUrl &&
                other.title == title
    }

    /**
     * Hashes the same three fields that equals compares, so equal items always share a hash code.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + playUrl.hashCode()
        result = 31 * result + duration.hashCode()
        return result
    }
}
