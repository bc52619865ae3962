/*
 * Clears the start-running flag on the player core and sets stop-request flags on its decoder and
 * audio player.
 */
package com.garsatia.teltavel.main.loading

import com.garsatia.teltavel.main.view.IPAnimView
import kotlinx.coroutines.CoroutineScope

/**
 * Resets the state flags of the underlying player.
 */
internal class ShowOperationHelperPlayVideoWithCacheClosure3x6x4(
    private val player: IPAnimView,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any null link in the chain silently skips that step.
        player.animPlayer?.let { playerCore ->
            playerCore.isStartRunning = false
            playerCore.decoder?.isStopReq = true
            playerCore.audioPlayer?.isStopReq = true
        }
    }
}
