package com.oplus.shortcuts.player.api

import com.oplus.shortcuts.player.data.PlayList

/** Store of the play lists that clients hand to the player service, keyed by play id. */
interface IPlayListRepo {
    /** Stores [newPlayList] under the play id allocated for [instanceId] and [tag]. */
    fun updatePlayList(newPlayList: PlayList, instanceId: Int, tag: String): ListStatus

    fun getPlayList(playId: Int): PlayList?

    /** The play id a list was stored under, and whether its content changed. */
    data class ListStatus(val playId: Int, val updated: Boolean) {
        fun isListUpdate(): Boolean = updated
    }
}
