/*
 * Opens the header's second-hand popup, anchored under the right-hand text, when that text is
 * tapped.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.view.View

class RightTextClickListener(
    val holder: CardViewAdapter.TextViewHolder,
    val adapter: CardViewAdapter
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.showSecondHandPopup(adapter.context, holder.rightTextView)
    }
}
