/*
 * Renders a text bitmap from the playing item's list title and hands it to the control bar's cover
 * image.
 */
package com.oplus.shortcuts.player.ui.controlbar

import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.utils.ImageUtils
import com.oplus.shortcuts.player.data.PlayItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Builds the cover bitmap from the list title, then shows it on the main thread.
internal class ControlBarViewUpdatePlayingUIClosure(
    private val playing: PlayItem,
    private val controlBarView: ControlBarView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The bitmap is built on whichever dispatcher runs invoke.
        val bitmap = ImageUtils.createTextBitmap(24, playing.listTitle)
        // ImageView changes must happen on the main thread. This launch uses the shared
        // CommonCoroutine scope rather than the given one, so invoke returns before the cover is
        // set.
        CommonCoroutine.scope().launch(Dispatchers.Main) {
            controlBarView.ivCover.setImageBitmap(bitmap)
        }
    }
}
