package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.api.PlayStateListener
import com.oplus.shortcuts.player.common.PlayState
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

    private companion object {
        const val TAG = "NewsBoardPlayModel"
    }
}
