package com.oplus.shortcuts.player.ui.controlbar

import kotlinx.coroutines.CoroutineScope

// Forwards every play state published by the station to the control bar.
internal class ControlBarViewSubscribePlayStationClosure2(
    private val controlBarView: ControlBarView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // collect suspends for as long as the flow keeps emitting, so this call only returns when
        // that flow completes or the scope is cancelled.
        controlBarView.playStation.subscribedPlayState.collect(PlayStateCollector(controlBarView))
    }
}
