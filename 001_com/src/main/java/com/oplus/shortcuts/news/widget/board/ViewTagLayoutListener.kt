/*
 * One-shot layout-change listener that applies the content view's text gradient to a TextView once
 * it has been laid out, but only when the TextView's tag is true.
 */
package com.oplus.shortcuts.news.widget.board

import android.view.View
import android.widget.TextView

internal class ViewTagLayoutListener(
    private val textView: TextView,
    private val newsWidgetContentView: NewsWidgetContentView,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // The listener is removed before the tag check, so it fires only once whether or not the
        // gradient is applied.
        view.removeOnLayoutChangeListener(this)
        if (textView.tag != true) {
            return
        }

        newsWidgetContentView.applyTextGradient(textView)
    }
}
