/*
 * A CoordinatorLayout behavior for an AppBarLayout that turns down every nested scroll but uses
 * its start as a hook. On the first vertical scroll that qualifies, it records the app bar's
 * measured height, its divider view and layout params, and works out the collapse and divider
 * thresholds. Each qualifying start attaches a ToolbarScrollListener, built with this behavior, to
 * the scrolling view.
 */
package com.dorsaza.aisetting.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.oplus.pantanal.ums.R
import settingsui.ToolbarScrollListener

/**
 * The behavior of the toolbar in recycler view.
 */
class ToolbarBehavior @JvmOverloads constructor(
    context: Context? = null,
    attrs: AttributeSet? = null
) : CoordinatorLayout.Behavior<AppBarLayout>(context, attrs) {
    /**
     * Null when built without a context, and then every dimension-based value falls back to 0.
     */
    private val resources = context?.resources;
    /**
     * A value of 0 means the measurements have not been captured yet.
     */
    var appBarHeight = 0
    var collapseDistance = 0
    private val alphaRangeOffset: Int
    private val widthChangeOffset: Int
    val dividerMarginHorizontal: Int =
        resources?.getDimensionPixelOffset(R.dimen.preference_divider_margin_horizontal) ?: 0
    var dividerStart: Int = 0
    var dividerEnd: Int = 0

    private var scrollTarget: View? = null
    var dividerLine: View? = null
    var dividerLayoutParams: AppBarLayout.LayoutParams? = null

    init {
        alphaRangeOffset =
            resources?.getDimensionPixelOffset(R.dimen.preference_line_alpha_range_change_offset)
                ?: 0
        widthChangeOffset =
            resources?.getDimensionPixelOffset(R.dimen.preference_divider_width_change_offset) ?: 0
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        val isFitSystemWindows = coordinatorLayout.fitsSystemWindows
        val isScrollingVertical = (nestedScrollAxes and View.SCROLL_AXIS_VERTICAL) != 0
        // Scrolling counts when the coordinator fits system windows, or when the space it leaves
        // above the scrolling child is no taller than the app bar.
        val isValidScrolling = isFitSystemWindows ||
            coordinatorLayout.height - directTargetChild.height <= child.height
        if (isScrollingVertical && isValidScrolling) {
            // Captured values stay fixed once the height is positive. If the measured height is
            // still 0, capture runs again on the next scroll.
            if (appBarHeight <= 0) {
                scrollTarget = target
                dividerLine = child.findViewById<View>(R.id.divider_line)
                appBarHeight = child.measuredHeight
                dividerLayoutParams = dividerLine?.layoutParams as? AppBarLayout.LayoutParams
                // Example: appBarHeight 300 and alpha offset 50 give collapseDistance 250. A start
                // offset of 40 gives dividerStart 260, and widthChangeOffset 60 gives dividerEnd
                // 200.
                collapseDistance = appBarHeight - alphaRangeOffset
                dividerStart =
                    appBarHeight - (resources?.getDimensionPixelOffset(R.dimen.preference_divider_width_start_count_offset)
                        ?: 0)
                dividerEnd = dividerStart - widthChangeOffset
            }
            // A view holds one scroll-change listener, so each qualifying start replaces the
            // previous one.
            target.setOnScrollChangeListener(ToolbarScrollListener(this))
        }
        // Returning false refuses the nested scroll, so no further nested-scroll callbacks come
        // for it.
        return false
    }


}
