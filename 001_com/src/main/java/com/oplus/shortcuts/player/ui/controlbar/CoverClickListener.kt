/*
 * Opens the news details page from the control bar when the cover image is tapped.
 */
package com.oplus.shortcuts.player.ui.controlbar

import android.view.View
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.impl.PlayStation
import kotlin.text.contains

internal class CoverClickListener(private val controlBarView: ControlBarView) : View.OnClickListener {
    override fun onClick(view: View) {
        Logger3.log("ControlBarView", "ivCover clicked")
        // This package-name match is case-sensitive, and a matching host app marks the request as
        // coming from AI detection.
        val isUms = controlBarView.context.packageName.contains("com.oplus.garsatia.ums", false)
        PlayStation.getInstance().startNewsDetailsFromControlBar(context = controlBarView.context, tag = "ControlBarView", fromAiDetect = isUms)
    }
}
