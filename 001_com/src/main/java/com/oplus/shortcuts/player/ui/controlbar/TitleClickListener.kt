/*
 * Opens the news details page from the control bar when the title text is tapped, with the same
 * logic as CoverClickListener.
 */
package com.oplus.shortcuts.player.ui.controlbar

import android.view.View
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.impl.PlayStation
import kotlin.text.contains

internal class TitleClickListener(private val controlBarView: ControlBarView) : View.OnClickListener {
    override fun onClick(view: View) {
        Logger3.log("ControlBarView", "tvTitle clicked")
        // A case-sensitive match on the host package name decides the fromAiDetect flag.
        val isUms = controlBarView.context.packageName.contains("com.oplus.garsatia.ums", false)
        PlayStation.getInstance().startNewsDetailsFromControlBar(context = controlBarView.context, tag = "ControlBarView", fromAiDetect = isUms)
    }
}
