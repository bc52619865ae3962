/*
 * Calls the content view's no-permission callback on a click; if the callback is null, the click
 * does nothing.
 */
package com.oplus.shortcuts.news.widget.board

import android.view.View

class MoreClickListener(val contentView: NewsWidgetContentView) : View.OnClickListener {
    override fun onClick(v: View) {
        contentView.noPermissionListener?.invoke()
    }
}
