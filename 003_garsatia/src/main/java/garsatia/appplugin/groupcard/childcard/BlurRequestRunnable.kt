/*
 * Asks the callback to blur the given view with options from MapUtils, then logs the result beside
 * the child card's blur view; BlurOnAttachListener posts it to the main thread on first attach.
 */
package garsatia.appplugin.groupcard.childcard

import android.view.View
import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper
import garsatia.app.groupcard.IGroupCardCallback
import util.MapUtils

internal class BlurRequestRunnable(
    private val callback: IGroupCardCallback,
    private val view: View,
    private val childCard: GroupChildCardView,
) : Runnable {
    override fun run() {
        val result = callback.onRequestBlur(view, true, MapUtils.blurOptions())
        LogHelper.Logger2.log(
            GCPLog, childCard.logTag, "requestBlur result: $result for ${childCard.blurView}",
            false, null, false, 0, false, null, 252, null
        )
    }
}
