/*
 * Handles a pick in a CardViewAdapter row's service popup: an unchecked item switches the adapter
 * to that position's service, then the popup closes.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.view.View
import android.widget.AdapterView
import com.oplus.ums.common.logger.LogUtils2
import presetcard.ListPopup
import presetcard.PopupListItem

private const val TAG = "CardViewAdapter"

class ServiceOptionClickListener(
    private val listItems: List<PopupListItem>,
    private val owner: CardViewAdapter.TextViewHolder,
    private val popup: ListPopup
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position must index listItems.
        val popupListItem = listItems[position]
        LogUtils2.d(TAG, "popupListItem.isChecked=${popupListItem.isChecked}")

        // 已选中的条目不再重复切换
        if (!popupListItem.isChecked) {
            owner.adapter.switchOptionalServices(position)
        }

        // The item is marked checked even when the switch was skipped, so picking it again does
        // nothing.
        popupListItem.isChecked = true
        popup.dismiss()
    }
}
