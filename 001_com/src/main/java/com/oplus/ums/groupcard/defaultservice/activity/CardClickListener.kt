/*
 * Handles a tap on a card row. It reads the index that the adapter's bind step stored in the
 * view's card_layout tag and passes it, with the optional service at that index, to the adapter's
 * item listener. The tap is ignored only when that card is already checked and the tab on show is
 * the selected tab.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.view.View
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.logger.LogUtils2 as SLogN

private const val TAG = "CardViewAdapter"

class CardClickListener(val adapter: CardViewAdapter) : View.OnClickListener {
    override fun onClick(v: View) {
        // 使用当前绑定的位置来获取卡片的点击时索引
        val index = v.getTag(R.id.card_layout) as Int
        SLogN.i(TAG, "cardView click index=$index")
        if (adapter.checkedServiceIndex != index
            || adapter.lastCheckedIndex != adapter.previousCheckedIndex
        ) {
            val serviceBean = adapter.serviceEntity?.optionalServices?.get(index)
            adapter.itemClickListener?.invoke(index, serviceBean)
        }
    }
}
