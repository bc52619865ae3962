/*
 * Records a non-empty playlist as the controller's backup, then asks the player to prepare it from
 * startIndex. A prepare failure is logged, not rethrown.
 */
package com.oplus.shortcuts.player.impl

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.data.PlayList

class PreparePlaylistRunnable(
    private val playlist: PlayList,
    private val controller: ListPlayController,
    private val startIndex: Int,
) : Runnable {

    override fun run() {
        // An empty playlist leaves both the backup and the player untouched.
        if (playlist.isNotEmpty()) {
            controller.backupPlayList = playlist
            val player = controller.player
            try {
                player.prepare(playlist, startIndex)
            } catch (t: Throwable) {
                Logger3.e("SimplePlayer", "prepare error: ${t.message}")
            }
        }
    }
}
