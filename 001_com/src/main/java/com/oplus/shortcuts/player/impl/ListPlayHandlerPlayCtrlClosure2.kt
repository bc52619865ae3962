/*
 * Builds the ListPlayController on the looper of the handler's playThread, then wires its play,
 * state and progress listeners to the handler's connection tracker, client messenger and a new
 * PlaylistListener.
 */
package com.oplus.shortcuts.player.impl

internal class ListPlayHandlerPlayCtrlClosure2(private val handler: ListPlayHandler) : () -> ListPlayController {
        override fun invoke() = ListPlayController(
            handler.playThread.value.    looper,
            handler.context,
            handler
        ).also {
            it.playListener = handler.connectionTracker
            it.stateListener = handler.clientMessenger
            it.progressListener =  PlaylistListener(handler)
        }
    }
