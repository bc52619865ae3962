package com.oplus.ule.lite.customview.modularview.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import app.card.CurveInterpolator
import app.card.Logger2

/**
 * Stacked layout for center graphic highlight. Places child 0 (graphic) on top and child 1
 * (copy) directly below it. In READY state the graphic is shifted down by half of the copy's
 * height ([offsetY]) and can be animated back up by that distance.
 */
class CenterGraphicHighlightCoreLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Half of the visible copy child's height. Used as the graphic's top offset in READY state
     * and as the animation distance.
     */
    private var offsetY: Int = 0
    private var instanceId: Long = -1L
    private var animator: ValueAnimator? = null

    enum class AnimationState {
        COMPLETE,
        READY
    }

    private var state: AnimationState = AnimationState.COMPLETE

    private var onAnimationStart: (() -> Unit)? = null
    private var onAnimationCancel: (() -> Unit)? = null

    /** Bind [instanceId] for log correlation. */
    fun setInstanceId(instanceId: Long) {
        Logger2.log(TAG) { "[$instanceId] init instanceId" }
        this.instanceId = instanceId
    }

    /**
     * Sets the callbacks invoked when the animation starts and when it is cancelled.
     */
    fun setAnimationCallbacks(
        onAnimationStart: () -> Unit,
        onAnimationCancel: () -> Unit
    ) {
        this.onAnimationStart = onAnimationStart
        this.onAnimationCancel = onAnimationCancel
    }

    /**
     * Start the 400ms animation that translates the graphic child (child 0) upward by
     * offsetY using CurveInterpolator. Does nothing while an animation is already running.
     */
    fun startAnimation() {
        Logger2.log(TAG) { "[$instanceId] do animation" }
        // A new call while the animator is running is ignored rather than restarting. The
        // callbacks do not fire for the ignored call.
        animator?.takeIf { it.isRunning }?.let {
            Logger2.log(TAG) { "[$instanceId] animation is running" }
            return
        }
        // Each call creates a new animator that uses the offsetY from the latest layout.
        animator = ValueAnimator.ofInt(0, offsetY).setDuration(ANIMATION_DURATION).apply {
            interpolator = CurveInterpolator(
                CURVE_AXIS_X1, CURVE_AXIS_Y1, CURVE_AXIS_X2, CURVE_AXIS_Y2
            )
        }
        animator?.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            // Negating the value moves the graphic from its laid-out top at offsetY up toward y=0.
            // At the end of the animation the graphic is drawn where COMPLETE would place it,
            // while its layout position is still offsetY.
            this.getChildAt(0).translationY = (0 - value).toFloat()
        }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                Logger2.log(TAG) { "[$instanceId] onAnimationEnd" }
            }

            override fun onAnimationCancel(animation: Animator) {
                onAnimationCancel?.invoke()
            }

            override fun onAnimationStart(animation: Animator) {
                onAnimationStart?.invoke()
            }
        })
        animator?.start()
    }

    /**
     * Set animation state.
     * When state is READY, the graphic is laid out at offsetY (for animation).
     * Requests a new layout to apply it.
     *
     * @param state The animation state to set.
     */
    fun setState(state: AnimationState) {
        Logger2.log(TAG) { "[$instanceId] init animation state:${state.name}" }
        this.state = state
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure measures the children first. measureStackedHeight reads their measured
        // heights, so it has to run after this call.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Use stacked height (graphic + copy) so parent wraps both views
        // instead of just the graphic which overlaps the copy.
        measureStackedHeight()
    }

    /**
     * Place copy (child 1) below the graphic (child 0). The graphic sits at y=0 in COMPLETE
     * state and at offsetY in READY state. Both are aligned to the start edge.
     */
    override fun onLayout(changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // This expects at least two children. The graphic must be at index 0 and the copy at index
        // 1.
        val graphicView = getChildAt(0)
        val copyView = getChildAt(1)

        val graphicH = graphicView.measuredHeight
        val copyH = if (copyView.visibility == VISIBLE) copyView.measuredHeight else 0

        if (layoutDirection == LAYOUT_DIRECTION_LTR) {
            layoutChild(0, graphicH, copyView)
        } else {
            // In RTL the copy is aligned to the right edge, using this layout's measured width.
            layoutChild(measuredWidth - copyView.measuredWidth, graphicH, copyView)
        }
        // Recomputed on every layout pass, so offsetY reflects the last laid-out copy height. A
        // startAnimation call made before the first layout animates from 0 to 0 and does not move
        // the graphic. Example: a visible copy 90px tall gives offsetY 45, and a GONE or INVISIBLE
        // copy gives 0.
        offsetY = copyH / 2

        if (state == AnimationState.COMPLETE) {
            // Animation complete: graphic at the top
            // Cancel any ongoing animation to ensure clean state
            animator?.cancel()
            // Dropping the reference lets the next startAnimation build a new animator instead of
            // returning early.
            animator = null
            // Reset graphic translationY from animation
            graphicView.translationY = 0f
            if (layoutDirection == LAYOUT_DIRECTION_LTR) {
                layoutChild(0, 0, graphicView)
            } else {
                layoutChild(measuredWidth - graphicView.measuredWidth, 0, graphicView)
            }
            return
        }

        // READY state: graphic at offsetY (the animation translates it back up by offsetY)
        if (layoutDirection == LAYOUT_DIRECTION_LTR) {
            layoutChild(0, offsetY, graphicView)
        } else {
            layoutChild(measuredWidth - graphicView.measuredWidth, offsetY, graphicView)
        }
    }

    /**
     * Stop a running animation, reset the graphic's translation and switch to READY state.
     */
    fun reset() {
        Logger2.log(TAG) { "[$instanceId] stop animation and relayout" }
        // The animator is only discarded while it is running. A finished animator stays
        // referenced, and startAnimation replaces it later.
        if (animator?.isRunning == true) {
            animator?.cancel()
            animator?.removeAllListeners()
            animator?.removeAllUpdateListeners()
            animator = null
        }
        // The READY layout moves the graphic down to offsetY, so any leftover upward translation
        // has to be cleared first.
        getChildAt(0).translationY = 0f
        state = AnimationState.READY
        requestLayout()
    }

    /**
     * Measure stacked height as sum of all visible children's measured heights.
     * Called from onMeasure to report combined height (graphic + copy) instead of
     * just the graphic's own height.
     */
    private fun measureStackedHeight() {
        var stackedHeight = 0
        for (child in children) {
            if (child.visibility == View.VISIBLE) {
                stackedHeight += child.measuredHeight
            }
        }
        // The width from super is kept and only the height is replaced. INVISIBLE children do not
        // add to the height, even though they still take space in a FrameLayout.
        setMeasuredDimension(measuredWidth, stackedHeight)
    }

    /**
     * Layout a single child at the given position if it is not GONE.
     *
     * @param left The left edge position.
     * @param top The top edge position.
     * @param child The view to layout.
     */
    private fun layoutChild(left: Int, top: Int, child: View) {
        // A GONE child is not laid out, so its previous bounds are kept.
        if (child.visibility == View.GONE) return
        val right = left + child.measuredWidth
        val bottom = top + child.measuredHeight
        child.layout(left, top, right, bottom)
    }

    companion object {
        private const val TAG = "CenterGraphicHighlightCoreLayout"
        private const val ANIMATION_DURATION = 400L
        private const val CURVE_AXIS_X1 = 0.3f
        private const val CURVE_AXIS_Y1 = 0.0f
        private const val CURVE_AXIS_X2 = 0.1f
        private const val CURVE_AXIS_Y2 = 1.0f
    }
}
