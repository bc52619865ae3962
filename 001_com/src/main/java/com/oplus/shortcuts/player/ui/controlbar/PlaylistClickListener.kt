/*
 * Opens the playlist page through the PlayStation singleton when the playlist button is tapped,
 * using the control bar view's context.
 */
package com.oplus.shortcuts.player.ui.controlbar

import android.view.View
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.impl.PlayStation

internal class PlaylistClickListener(private val controlBarView: ControlBarView) : View.OnClickListener {
    override fun onClick(view: View) {
        Logger3.log("ControlBarView", "Playlist Button clicked")
        PlayStation.getInstance().startPlayListPage(controlBarView.context)
    }
}
