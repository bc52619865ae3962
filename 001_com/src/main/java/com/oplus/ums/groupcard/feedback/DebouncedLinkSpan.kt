/*
 * A clickable link span that passes a click on to its listener only when more than 1000 ms have
 * passed since the last click it accepted, timed on the dialog content view.
 */
package com.oplus.ums.groupcard.feedback

import android.content.Context
import android.view.View
import com.oplus.ums.groupcard.defaultservice.utils.LinkColorSpan

class DebouncedLinkSpan(
    private val dialogView: FeedbackDialogContentView,
    private val listener: LinkColorSpan.LinkClickListener,
    context: Context
) : LinkColorSpan(context) {
    override fun onClick(widget: View) {
        val currentTime = System.currentTimeMillis()
        // Ignore clicks that follow the previous one within a second
        if (currentTime - dialogView.lastClickTime > 1000) {
            // The time is stored on the shared dialog view, so all spans built with that view
            // share one debounce window.
            dialogView.lastClickTime = currentTime
            listener.onClick()
        }
    }
}
