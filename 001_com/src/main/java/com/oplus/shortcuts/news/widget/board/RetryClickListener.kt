/*
 * Calls the content view's playButtonListener on each click, and does nothing when it is unset.
 */
package com.oplus.shortcuts.news.widget.board

import android.view.View

class RetryClickListener(val contentView: NewsWidgetContentView) : View.OnClickListener {
    override fun onClick(v: View) {
        contentView.playButtonListener?.invoke()
    }
}
