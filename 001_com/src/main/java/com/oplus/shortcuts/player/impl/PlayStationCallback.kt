/*
 * Adapts one owner to two callbacks. As a playlist listener it treats owner as a PlayStation,
 * starts playback for a non-null list, then publishes the list, null included, to the station's
 * flow. As an RxJava Consumer it forwards the value to owner as a function. Each method needs
 * owner of the matching type, else its cast throws ClassCastException.
 */
package com.oplus.shortcuts.player.impl

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.api.PlayListListener
import com.oplus.shortcuts.player.api.PlayerUtils
import com.oplus.shortcuts.player.data.PlayList
import io.reactivex.functions.Consumer as ValueConsumer

private const val TAG = "PlayStation"

// owner 为 PlayStation（播放列表回调）或 (Any?) -> Unit（accept 回调）
class PlayStationCallback(val owner: Any) : PlayListListener, ValueConsumer<Any?> {
    override fun onPlayListChanged(playList: PlayList?) {
        val station = owner as PlayStation
        Logger3.info(TAG, "onPlayingListChanged: playId=${playList?.playId}")

        when (playList) {
            null -> Unit
            else -> PlayerUtils.startPlayback(station.getClient(), playList, 2)
        }

        station.playListFlow.value = playList
    }

    override fun accept(v: Any?) {
        @Suppress("UNCHECKED_CAST")
        (owner as (Any?) -> Unit).invoke(v)
    }
}
