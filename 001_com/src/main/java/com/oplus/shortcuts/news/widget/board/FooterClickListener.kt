/*
 * On a click, calls the content view's no-permission callback if one is set; otherwise nothing
 * happens.
 */
package com.oplus.shortcuts.news.widget.board

import android.view.View

class FooterClickListener(val contentView: NewsWidgetContentView) : View.OnClickListener {
    override fun onClick(v: View) {
        contentView.noPermissionListener?.invoke()
    }
}
