/*
 * Runs on every global layout pass and asks the content view to check impressions, logging first
 * and tagging the call with its source.
 */
package com.oplus.shortcuts.news.widget.board

import android.view.ViewTreeObserver
import com.oplus.shortcuts.common.log.Logger3

class ImpressionLayoutListener(val contentView: NewsWidgetContentView) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Layout passes are skipped while the view or any of its ancestors is hidden.
        if (contentView.isShown) {
            Logger3.d("NewsWidgetContentView", "Initial layout complete, trigger impression check")
            contentView.checkImpressions("viewTreeObserver OnGlobalLayout")
        }
    }
}
