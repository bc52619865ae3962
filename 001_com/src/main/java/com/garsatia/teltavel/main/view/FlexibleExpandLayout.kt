/*
 * Wraps a vertical list of content views with a toggle button and an optional divider line, and
 * shows either all children or only the first collapsedCount of them. onMeasure measures every
 * child at full width, caches each height by index, and derives the expanded and collapsed
 * container heights from those cached sums. It then forces the container to the height of the
 * current state. Tapping the toggle calls expand or collapse, which flip the state, refresh the
 * button and animate the container's layout height. While that animation runs, onMeasure defers to
 * LinearLayout so the animated height is not overwritten.
 */
package com.garsatia.teltavel.main.view

import android.util.Log
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import app.log.AppLogger
import app.res.drawable
import app.ui.removeFromParent
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.main.summary.stop
import kotlin.math.min

/*
 * 可动态扩展折叠的View
 */
class FlexibleExpandLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0) {

    private val toggleButton: TextView
    /**
     * Exposed publicly, but adding children to it directly skips the visibility and toggle updates
     * that setContentView and setContentViews perform.
     */
    val container: LinearLayout
    private val divider: View

    private var expandText = ""
    private var collapseText = ""
    /**
     * Number of leading children kept visible when collapsed; with the default 10000, any smaller
     * child list gives equal collapsed and expanded heights and keeps the toggle hidden.
     */
    private var collapsedCount: Int = 10000

    /**
     * Measured height of each container child keyed by its index, filled in onMeasure and read by
     * sumChildHeights; an index never measured reads as 0.
     */
    private val childHeights = SparseArray<Int>()

    /**
     * Cached container content heights for both states, recomputed on every non-animating measure
     * and used as the animation endpoints.
     */
    private var expandedHeight: Int = 0
    private var collapsedHeight: Int = 0

    /**
     * Every assignment notifies the listener, even when the value is unchanged; the assignment
     * made during init reaches no listener because none can be registered yet.
     */
    private var expanded: Boolean = false
        set(value) {
            field = value
            expandListener?.onExpandChanged(value)
        }

    private var heightAnimator: ValueAnimator? = null
    /**
     * True from animation start to animation end; while it is set, onMeasure skips its own height
     * calculation.
     */
    private var animating: Boolean = false

    private var expandListener: OnExpandListener? = null

    private var showDivider: Boolean = true

    /**
     * Lazy, so the resource is read only when a shown divider is first measured; it reuses the
     * container top-margin dimension as the divider line height.
     */
    private val dividerHeight: Int by lazy {
        context.resources.getDimensionPixelSize(
            R.dimen.expandable_layout_container_margin_top
        )
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context)
            .inflate(R.layout.expandable_layout, this)
        // The !! makes construction fail at once if the inflated layout lacks any of these ids.
        toggleButton = findViewById<TextView>(R.id.toggle_btn)!!
        container = findViewById<LinearLayout>(garsatia.decision.R.id.container)!!
        divider = findViewById<View>(R.id.divider_line)!!
        toggleButton.setOnClickListener {
            if (expanded) {
                collapse()
            } else {
                expand()
            }
        }

        // set vertical padding in pixel
        resources.getDimensionPixelSize(R.dimen.expandable_layout_toggle_btn_padding_vertical)
            .let {
                toggleButton.setPaddingRelative(
                    toggleButton.paddingStart,
                    it,
                    toggleButton.paddingEnd,
                    it
                )
            }

        // Evaluated before the attributes are read, so here it reflects the default true; only
        // setShowDivider changes it later.
        divider.visibility = if (showDivider) VISIBLE else GONE

        attrs?.let {
            context.obtainStyledAttributes(
                it,
                com.oplus.pantanal.ums.R.styleable.FlexibleExpandLayout
            ).apply {
                // Styleable entries are read by position: 1 is the expand text, 0 the collapse
                // text, 2 the collapsed count and 3 the initial state; a missing text falls back
                // to a string resource.
                expandText = getString(1)
                    ?: context.getString(R.string.expand_layout_toggle_btn_expand_text)
                collapseText = getString(0)
                    ?: context.getString(R.string.expand_layout_toggle_btn_collapse_text)
                collapsedCount = getInt(2, 10000)
                expanded = getBoolean(3, false)
                // Runs only when attributes were passed, so a view built without attrs keeps the
                // button's inflated text and drawable until the first toggle.
                updateToggleButton()
                // Recycling must come after all reads because the TypedArray cannot be used
                // afterwards.
                recycle()
            }
        }
    }

    companion object {
        private const val TAG = "FlexibleExpandLayout"

        /**
         * Sums the start and end margins so the divider is measured within the width left over;
         * params that are not LinearLayout params count as 0.
         */
        private fun FlexibleExpandLayout.getDividerMarginHorizontal(): Int {
            val params = this.divider.layoutParams as? LinearLayout.LayoutParams
            return (params?.marginStart ?: 0) + (params?.marginEnd ?: 0)
        }

        /**
         * A GONE view contributes no margin, matching how LinearLayout ignores GONE children.
         */
        private fun View.getVerticalMargins(): Int {
            if (visibility == View.GONE) {
                return 0
            }

            return (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin + it.bottomMargin
            } ?: 0
        }
    }

    interface OnExpandListener {
        fun onExpandChanged(expanded: Boolean)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Snaps the container to the final height of the current state and applies child
        // visibility, so a height animation cut short by detaching still leaves a consistent
        // layout.
        val heightPx = if (expanded) {
            expandedHeight
        } else {
            collapsedHeight
        }
        // The container must already have layout params here; without them this throws.
        val layoutParams: ViewGroup.LayoutParams = container.layoutParams ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")
        layoutParams.height = heightPx
        container.layoutParams = layoutParams

        updateChildVisibility()
        heightAnimator.stop()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // skip if animating
        if (animating) {
            // While the animator runs, the container's layoutParams.height holds the animated
            // value, so plain LinearLayout measurement follows it instead of reapplying the fixed
            // state height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)

        // Each child is measured at exact width and unbounded height, so it reports its full
        // natural height regardless of the container's current size.
        val childCount = container.childCount
        (0 until childCount).forEach { i ->
            val child = container.getChildAt(i)
            // GONE children are measured too so they get a real measured height;
            // updateChildVisibility applies the collapsed state afterwards.
            child.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            childHeights.put(i, child.measuredHeight)
        }
        // Visibility is applied before summing because getVerticalMargins counts margins only for
        // children that are not GONE.
        updateChildVisibility()
        expandedHeight = sumChildHeights(container.childCount)
        // Example: cached heights 40, 50 and 60 with no margins and collapsedCount 2 give an
        // expandedHeight of 150 and a collapsedHeight of 90; min keeps the count within the real
        // child count.
        collapsedHeight = sumChildHeights(min(collapsedCount, container.childCount))
        val initHeightPx = if (expanded) {
            expandedHeight
        } else {
            collapsedHeight
        }

        // set container height
        val containerHeight = initHeightPx + container.paddingTop + container.paddingBottom

        // EXACTLY makes the container take the state height even when its content is taller, which
        // clips the hidden rows.
        container.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY)
        )

        // set toggle button height
        toggleButton.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        // The AT_MOST width lets the button wrap its text; a GONE button takes no space, margins
        // included.
        val buttonHeight = if (toggleButton.visibility == GONE) {
            0
        } else {
            toggleButton.measuredHeight + toggleButton.getVerticalMargins()
        }

        val dividerLineHeight = if (!showDivider) {
            0
        } else {
            // The divider is measured at the width minus its horizontal margins and at exactly
            // dividerHeight tall.
            divider.apply {
                measure(
                    MeasureSpec.makeMeasureSpec(
                        width - getDividerMarginHorizontal(),
                        MeasureSpec.AT_MOST
                    ),
                    MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY)
                )
            }.let {
                if (divider.visibility == GONE) {
                    0
                } else {
                    it.measuredHeight + divider.getVerticalMargins()
                }
            }
        }

        // Example: a 48 button, a 90 container with no padding, a container top margin of 8 and an
        // 8 divider give 154, before this view's own vertical padding is added.
        val fullHeight = buttonHeight + containerHeight + container.getVerticalMargins() + dividerLineHeight

        setMeasuredDimension(width, fullHeight + paddingTop + paddingBottom)
    }

    /**
     * set the child count when collapsed
     */
    fun setCollapsedCount(count: Int) {
        // Only requests a new layout; the toggle button's visibility is recomputed by
        // setContentView and setContentViews, not here.
        collapsedCount = count
        requestLayout()
    }

    /**
     * add a view to inner container for batch operate layout
     */
    fun setContentView(view: View) {
        // addView throws if the view still has a parent, so removeFromParent runs first.
        view.removeFromParent()
        container.addView(view)
        updateChildVisibility()
        updateToggleVisibility()
    }

    /**
     * add list to inner container for batch operate layout
     */
    fun setContentViews(views: List<View>) {
        views.forEachIndexed { index, view ->
            if (index == 0 && !showDivider) {
                view.setPaddingRelative(
                    view.paddingStart,
                    0,
                    view.paddingEnd,
                    view.paddingBottom
                )
            }
            view.removeFromParent()
            container.addView(view)
        }
        // Visibility and toggle state are updated once, after the whole batch has been added.
        updateChildVisibility()
        updateToggleVisibility()
    }

    fun setOnExpandListener(listener: OnExpandListener?) {
        expandListener = listener
    }

    fun setShowDivider(show: Boolean) {
        // Returning early on an unchanged value avoids reassigning layout params for nothing.
        if (showDivider == show) {
            return
        }
        showDivider = show
        divider.visibility = if (showDivider) VISIBLE else GONE
        (container.layoutParams as LinearLayout.LayoutParams).apply {
            topMargin = if (showDivider) {
                context.resources.getDimensionPixelSize(R.dimen.expandable_layout_container_margin_top)
            } else {
                0
            }
            container.layoutParams = this
        }
    }

    fun getContainerChildren(): Sequence<View> = container.children

    fun sumChildHeights(childCount: Int): Int {
        // Adds each of the first childCount cached heights plus that child's margins; an uncached
        // index adds no height, and a missing or GONE child adds no margin.
        return (0 until childCount).sumOf {
            val childHeight = childHeights.get(it, 0)
            (container.getChildAt(it)?.getVerticalMargins() ?: 0) + childHeight
        }
    }

    fun collapse() {
        // The guard makes repeated calls no-ops, so the listener fires once per real change.
        if (!expanded) {
            return
        }
        expanded = false
        updateToggleButton()
        // Animates from the cached expanded height to the collapsed one; both come from the last
        // non-animating measure.
        animateHeight(expandedHeight, collapsedHeight)
    }

    fun expand() {
        if (expanded) {
            return
        }
        expanded = true
        updateToggleButton()
        animateHeight(collapsedHeight, expandedHeight)
    }

    fun animateHeight(startHeight: Int, endHeight: Int) {

        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.d(TAG, "animateHeight: $startHeight, $endHeight", false, "", false, 1, false, null)
        }

        heightAnimator.stop()
        heightAnimator = ValueAnimator.ofInt(
            startHeight,
            endHeight
        ).apply {
            duration = 400L
            // Each frame writes the animated value into the container's layout params, and
            // reassigning them triggers a new layout pass.
            addUpdateListener {
                container.layoutParams?.apply {
                    height = it.animatedValue as Int
                    container.layoutParams = this
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    animating = true
                    // On expand, hidden children become visible at the start so they are revealed
                    // as the container grows.
                    if (expanded) {
                        updateChildVisibility()
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                    // On collapse, the extra children stay visible until the shrink finishes and
                    // are hidden only then, so they are clipped gradually rather than vanishing at
                    // once.
                    if (!expanded) {
                        updateChildVisibility()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        heightAnimator?.start()
    }

    fun updateToggleButton() {
        toggleButton.apply {
            // The text and the end drawable both name the action of the next tap: the collapse
            // text and fold-up icon while expanded.
            text = if (expanded) {
                collapseText
            } else {
                expandText
            }
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                if (expanded) {
                    this@FlexibleExpandLayout.context.drawable(R.drawable.ic_fold_up)
                } else {
                    this@FlexibleExpandLayout.context.drawable(R.drawable.ic_expand)
                },
                null
            )
        }
    }

    fun updateChildVisibility() {
        val childCount = container.childCount
        (0 until childCount).forEach {
            // A child is visible when the view is expanded or its index is below collapsedCount;
            // with a count of 2, indices 0 and 1 show and the rest are GONE.
            container.getChildAt(it).visibility = if (expanded || it < collapsedCount) {
                VISIBLE
            } else {
                GONE
            }
        }
    }

    /**
     * Example: 3 children with collapsedCount 2 show the button, while 2 children hide it because
     * toggling would change nothing.
     */
    fun updateToggleVisibility() {
        // 当子视图数量大于折叠时显示控制按钮
        toggleButton.visibility = if (container.childCount > collapsedCount) {
            VISIBLE
        } else {
            GONE
        }
    }
}
