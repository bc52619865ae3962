/*
 * On a click, invokes the content view's playButtonListener; nothing happens if it is null.
 */
package com.oplus.shortcuts.news.widget.board

import android.view.View

class ReloadClickListener(val contentView: NewsWidgetContentView) : View.OnClickListener {
    override fun onClick(v: View) {
        contentView.playButtonListener?.invoke()
    }
}
