/*
 * Sets item offsets for a two-column grid whose position 0 is a full-width header. The header gets
 * equal side insets. Card rows are placed by column and row counted after the header, and in RTL
 * the horizontal inset goes on the right. Every card row after the first gets top spacing, and the
 * last row gets bottom spacing.
 */
package com.oplus.ums.groupcard.defaultservice.activity

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oplus.account.netrequest.utils.CardSizeUtils
import kotlin.math.ceil

class GridSpacingItemDecoration(val context: Context, val spacing: Int) :
    RecyclerView.ItemDecoration() {
    val spanCount: Int = 2
    val verticalSpacing: Int by lazy { CardSizeUtils.cardSpacing / 2 }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Centres two selected-size cards and one gap within spacing. With spacing 1000,
        // cardSelectedSize 400 and cardSpacing 40, each side gets (1000 - 800 - 40) / 2 = 80.
        var sideSpacing = (spacing - (CardSizeUtils.cardSelectedSize * 2) - CardSizeUtils.cardSpacing) / 2

        if (position == 0) {
            outRect.left = sideSpacing
            outRect.right = sideSpacing
        } else {
            val col = (position - 1) % spanCount
            val row = (position - 1) / spanCount

            // The header is left out of the count, so 5 cards give 3 rows and position 5, row 2,
            // gets the bottom spacing.
            val itemCount = parent.adapter?.itemCount?.minus(1) ?: 0
            val totalRow = ceil(itemCount / spanCount.toDouble()).toInt()
            when (col) {
                0 -> if (isRtl) outRect.right = sideSpacing else outRect.left = sideSpacing
                1 -> if (isRtl) outRect.right = CardSizeUtils.cardSpacing else outRect.left = CardSizeUtils.cardSpacing
            }
            if (row != 0) {
                outRect.top = verticalSpacing
            }
            if (row == totalRow - 1) {
                outRect.bottom = verticalSpacing
            }
        }
    }
}
