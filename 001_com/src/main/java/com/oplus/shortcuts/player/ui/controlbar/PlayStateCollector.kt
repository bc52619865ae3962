/*
 * Receives each play state from a flow and passes it to the control bar view on the main thread.
 */
package com.oplus.shortcuts.player.ui.controlbar

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.impl.PlayStateData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class PlayStateCollector(private val controlBarView: ControlBarView) : FlowCollector<PlayStateData> {
    override suspend fun emit(value: PlayStateData) {
        // emit suspends until the view has handled the state on Main, so the upstream flow waits
        // for each UI update.
        withContext(Dispatchers.Main) {
            Logger3.log("ControlBarView", "Play state changed: state=${value.state}")
            controlBarView.handlePlayStateChanged(value.state)
        }
    }
}
