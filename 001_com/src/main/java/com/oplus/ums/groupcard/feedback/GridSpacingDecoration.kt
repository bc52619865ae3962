/*
 * Sets the spacing between items of a two-column grid. Cells next to each other in a row get a gap
 * on their shared side only, and the outer left and right edges get none. The first row gets
 * edgeSpacing above it, and the last row gets edgeSpacing below it.
 */
package com.oplus.ums.groupcard.feedback

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pantanal.ums.R

internal class GridSpacingDecoration(val context: Context) : RecyclerView.ItemDecoration() {

    private val spanCount = 2

    private val edgeSpacing by lazy {
        context.resources.getDimensionPixelSize(R.dimen.list_dialog_margin_vertical_first)
    }

    private val spacing by lazy {
        context.resources.getDimensionPixelSize(R.dimen.list_dialog_margin_default)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        // Rounds up: 5 items give (5 + 1) / 2 = 3 rows.
        val rowCount = (itemCount + spanCount - 1) / spanCount
        val column = itemPosition % spanCount
        val row = itemPosition / spanCount

        // The left column's right offset and the right column's left offset add up to twice
        // spacing between them.
        outRect.left = when (column) {
            0 -> 0
            spanCount - 1 -> spacing
            else -> spacing
        }
        outRect.right = when (column) {
            0 -> spacing
            spanCount - 1 -> 0
            else -> spacing
        }

        // With a single row, row 0 matches the first branch, so its bottom offset is spacing
        // rather than edgeSpacing. Item 4 of 5 sits at row 2, column 0: left 0, right spacing, top
        // spacing, bottom edgeSpacing.
        outRect.top = when (row) {
            0 -> edgeSpacing
            rowCount - 1 -> spacing
            else -> spacing
        }
        outRect.bottom = when (row) {
            0 -> spacing
            rowCount - 1 -> edgeSpacing
            else -> spacing
        }
    }
}
