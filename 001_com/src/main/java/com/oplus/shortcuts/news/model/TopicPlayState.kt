/*
 * Immutable topic play state; playIndex -1 means no topic index is known.
 */
package com.oplus.shortcuts.news.model

import com.oplus.shortcuts.player.common.PlayState

data class TopicPlayState(
    val playState: PlayState = PlayState.PLAY_STATE_UNKNOWN,
    val playIndex: Int = -1
)
