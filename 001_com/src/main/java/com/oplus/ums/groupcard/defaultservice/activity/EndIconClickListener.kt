/*
 * Opens the header's second-hand popup, anchored under the end icon, when that icon is tapped.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.view.View

class EndIconClickListener(
    val holder: CardViewAdapter.TextViewHolder,
    val adapter: CardViewAdapter
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.showSecondHandPopup(adapter.context, holder.endIconView)
    }
}
