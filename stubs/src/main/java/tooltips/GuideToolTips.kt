/*
 * Stand-in for the vendor UI library's guide tool tip, which can't be had: a popup window that shows
 * its content in a bubble with a tail under it, above the anchor that it is shown for.
 */
package tooltips

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow

class GuideToolTips(context: Context) : PopupWindow(context) {

    val content = GuideToolTipsContent(context)

    val bubbleLayout: FrameLayout = FrameLayout(context).apply { addView(content) }

    val tail: View = View(context).apply { background = ColorDrawable(Color.TRANSPARENT) }

    init {
        val density = context.resources.displayMetrics.density
        val padding = (12 * density).toInt()
        bubbleLayout.setPadding(padding, padding, padding, padding)
        contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(bubbleLayout)
            addView(tail, LinearLayout.LayoutParams((16 * density).toInt(), (8 * density).toInt()))
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** Shows the tip above [anchor], moved down by [yOffset] pixels (up where it is negative). */
    fun showWithOffset(yOffset: Int, anchor: View) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        showAsDropDown(anchor, 0, yOffset - anchor.height - contentView.measuredHeight)
    }
}
