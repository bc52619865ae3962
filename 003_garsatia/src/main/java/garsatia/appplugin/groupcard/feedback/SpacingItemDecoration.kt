package garsatia.appplugin.groupcard.feedback

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import garsatia.appplugin.groupcard.GroupCardResIdsB

/**
 * The implementation of an [ItemDecoration] to handle the padding between items.
 *
 * @param context The context to query resources.
 * @param spanCount The number of columns in the grid.
 */
class SpacingItemDecoration(
    private val context: Context,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {

    /**
     * The spacing at the top of the first row and the bottom of the last row.
     */
    private val edgeSpacing by lazy {
        context.resources.getDimensionPixelSize(GroupCardResIdsB.feedbackEdgeSpacing)
    }

    /**
     * The gap spacing between items.
     */
    private val gapSpacing by lazy {
        context.resources.getDimensionPixelSize(GroupCardResIdsB.feedbackGapSpacing)
    }

    /**
     * Calculates the ceil division.
     *
     * @param dividend The dividend to provide to the division operator.
     * @param divisor The divisor to provide to the division operator.
     */
    private fun ceilDiv(dividend: Int, divisor: Int): Int = (dividend + divisor - 1) / divisor

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        // Ceiling division: 5 items in 2 columns give 3 rows, so the last row index is 2.
        val rows = ceilDiv(itemCount, spanCount)
        val maxColIndex = spanCount - 1
        val maxRowIndex = rows - 1
        val colIndex = position % spanCount
        val rowIndex = position / spanCount

        // Outer columns get no side spacing; with 2 columns the inner gap is 2 × gapSpacing, one
        // from each neighbour.
        if (colIndex == 0) {
            outRect.left = 0
            outRect.right = gapSpacing
        } else if (colIndex == maxColIndex) {
            outRect.left = gapSpacing
            outRect.right = 0
        } else {
            outRect.left = gapSpacing
            outRect.right = gapSpacing
        }

        // Row 0 is checked first, so a single row gets edge spacing at both the top and the
        // bottom.
        if (rowIndex == 0) {
            outRect.top = edgeSpacing
            outRect.bottom = if (rowIndex == maxRowIndex) edgeSpacing else gapSpacing
        } else if (rowIndex == maxRowIndex) {
            outRect.top = gapSpacing
            outRect.bottom = edgeSpacing
        } else {
            outRect.top = gapSpacing
            outRect.bottom = gapSpacing
        }
    }
}
