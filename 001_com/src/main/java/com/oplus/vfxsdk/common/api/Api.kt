// Stand-in for the script interface of the COE effect engine (a native renderer that can't be had).
package com.oplus.vfxsdk.common.api

/** The data of a play: its id in the effect description. */
data class PlayData(val id: Int, val name: String = "")

/** A playable animation of a layer. */
open class Play(val data: PlayData)

/** Calls from the effect back to its host. */
interface ApiCallback {
    fun dispatch(key: String, value: String?)

    fun getPlay(id: Int): Play?
}
