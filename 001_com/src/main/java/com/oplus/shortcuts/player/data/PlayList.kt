/*
 * Wraps a list of PlayItem entries with an id, a name and optional prologue and conclusion TTS
 * URLs. It offers size, emptiness and change checks that compare entries through PlayItem.equals.
 */
package com.oplus.shortcuts.player.data

import androidx.annotation.Keep

/**
 * 播放列表
 */
@Keep
data class PlayList(
    val playId: Int = 0,
    val name: String? = null,
    val playBeans: List<PlayItem>,
    val prologueTtsUrl: String? = "",
    val conclusionTtsUrl: String? = ""
) {
    fun isEmpty(): Boolean {
        return playBeans.isEmpty()
    }

    fun isNotEmpty(): Boolean {
        return !isEmpty()
    }

    val size: Int
        get() = playBeans.size

    override fun toString(): String {
        return "PlayList(playId='$playId', name=$name, size=${playBeans.size}"
    }

    fun isContentEquals(newPlayList: PlayList): Boolean {
        return size == newPlayList.size && playBeans == newPlayList.playBeans
    }

    /**
     * Reports a change when the name differs or the items differ in count or order-sensitive
     * equality; playId and the TTS URLs are not compared.
     */
    fun isUpdated(name: String?, items: List<PlayItem>): Boolean {
        return playBeans.size != items.size || this.name != name || playBeans != items
    }
}
