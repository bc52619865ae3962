/*
 * Starts playback of one given file on the player, run as a suspend block inside a coroutine
 * scope.
 */
package com.garsatia.teltavel.main.loading

import com.garsatia.teltavel.main.view.IPAnimView
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Loads player file.
 */
internal class ShowOperationHelperPlayVideoWithCacheClosure3x6x2(
    private val player: IPAnimView,
    private val file: File,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        player.playFile(file)
    }
}
