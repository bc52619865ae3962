/*
 * Puts a cover bitmap into the controller's shared metadata builder and pushes the rebuilt
 * metadata to the MediaSession, only while that session is active.
 */
package com.oplus.shortcuts.player.impl

import android.graphics.Bitmap
import android.support.v4.media.MediaMetadataCompat
import com.oplus.shortcuts.common.log.Logger3

class UpdateCoverRunnable(
        private val controller: ListPlayController,
        private val bitmap: Bitmap,
) : Runnable {
    override fun run() {
        if (controller.mediaSession?.isActive == true) {
            // The builder keeps its earlier entries, so the built metadata carries them alongside
            // the new album art.
            controller.metadataBuilder
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
            controller.mediaSession?.setMetadata(controller.metadataBuilder.build())
            controller.notifyMediaSessionUpdate(true)
        } else {
            Logger3.d(
                "NewsListPlayCtrl",
                "loadCoverImage: MediaSession is not active, skip update"
            )
        }
    }
}
