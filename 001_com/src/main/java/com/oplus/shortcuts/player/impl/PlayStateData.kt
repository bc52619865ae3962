/*
 * Pairs a play index with a play state; equals and hashCode both use only these two fields, so
 * instances with equal values compare equal and hash alike.
 */
package com.oplus.shortcuts.player.impl

import com.oplus.shortcuts.player.common.PlayState

class PlayStateData(
    val index: Int = -1,
    val state: PlayState = PlayState.PLAY_STATE_UNKNOWN,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayStateData) return false

        if (state != other.state) return false
        if (index != other.index) return false

        return true
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + index.hashCode()
        return result
    }

    override fun toString(): String = "PlayStateData(state=$state, index=$index)"
}
