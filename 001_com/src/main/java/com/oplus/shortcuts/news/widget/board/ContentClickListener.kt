/*
 * Hands the first item's taskId to the view's list callback, passing null if items is null or
 * empty.
 */
package com.oplus.shortcuts.news.widget.board

import android.view.View

class ContentClickListener(val contentView: NewsWidgetContentView) : View.OnClickListener {
    override fun onClick(v: View) {
        contentView.listClickListener?.invoke(contentView.items?.firstOrNull()?.taskId)

    }
}
