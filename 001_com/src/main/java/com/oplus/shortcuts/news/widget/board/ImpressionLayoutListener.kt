package com.oplus.shortcuts.news.widget.board

import android.view.ViewTreeObserver
import com.oplus.shortcuts.common.log.Logger

class ImpressionLayoutListener(val contentView: NewsWidgetContentView) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Layout passes also fire for hidden views; impressions are checked only while the view is
        // shown.
        if (contentView.isShown) {
            Logger.d("NewsWidgetContentView", "Initial layout complete, trigger impression check")
            contentView.checkImpressions("viewTreeObserver OnGlobalLayout")
        }
    }
}
