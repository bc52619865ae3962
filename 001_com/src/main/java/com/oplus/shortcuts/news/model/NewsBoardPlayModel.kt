package com.oplus.shortcuts.news.model

import android.content.Context
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.api.PlayStateListener
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.data.PlayList
import com.oplus.shortcuts.player.impl.NormalPlayClient
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Turns play-client callbacks into a state flow the widget can observe.
 */
class NewsBoardPlayModel : PlayStateListener {

    val playStateFlow by lazy {
        MutableStateFlow(WidgetPlayState())
    }

    val playClient: NormalPlayClient by lazy {
        NormalPlayClient(
            12, // news 定死 12
            17, // news 定死 17
            1
        )
    }

    override fun onPlayStateChanged(index: Int, state: PlayState) {
        Logger3.i(TAG, "update index $index state $state")
        // Each callback replaces the whole state, so only the latest index and state are kept.
        playStateFlow.value = WidgetPlayState(
            playIndex = index,
            playState = state
        )
    }

    /** Binds the play client; its play states reach [playStateFlow] from then on. */
    fun setPlayStateListener(context: Context) {
        playClient.playStateListener = this
        playClient.init(context)
    }

    /** Hands the board's news list to the player service. */
    fun setPlayList(playList: PlayList) {
        playClient.setupPlaylist(playList, TAG, true)
    }

    /** Plays the list from where the service stands in it. */
    fun play() {
        playClient.play(-1)
    }

    fun pause() {
        playClient.pause()
    }

    fun unbind(context: Context) {
        playClient.unbind(context)
    }

    private companion object {
        const val TAG = "NewsBoardPlayModel"
    }
}
