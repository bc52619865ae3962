/*
 * Snaps a vertical carousel so one child's center lines up with the list's center, both when
 * ordinary scrolling goes idle and after a fling. onFling passes control to handleFling, which
 * picks a target child by fling direction, measures how far it sits from center, and hands
 * velocity and distance to a RecyclerScrollAnimator. When that animator ends, onAnimationEnd and
 * handleFlingEnd stop the scroll and call snapToExistingView, depending on the last touch action.
 * The layout manager's active flag, along with scrolled, snapPending and touchAction, decides
 * whether an idle or animation-end callback snaps. attachToRecyclerView registers every listener,
 * and detachFromRecyclerView removes them.
 */
package app.carousel.snap

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import animation.CurveInterpolator
import com.oplus.groupcard.plugin.utils.GCPLog
import math.MathUtils
import garsatia.appplugin.groupcard.widget.carousel.CarouselLayoutManager
import androidx.dynamicanimation.animation.DynamicAnimation

/**
 * Handles snap alignment and fling behavior for carousel views.
 * - Centers the closest item after scroll or fling.
 * - Drives flings through a custom animator.
 */
class CarouselSnapHelper(
    private val recyclerView: RecyclerView,
    private val layoutManager: CarouselLayoutManager
) : RecyclerView.OnFlingListener(), DynamicAnimation.OnAnimationEndListener {

    /**
     * Set by ACTION_SCROLL events and consumed once by animationEndListener, which clears it
     * before snapping so each scroll burst yields at most one snap.
     */
    private var snapPending: Boolean = false
    /**
     * Records that the list actually moved since the last idle snap, so an IDLE state reached
     * without movement does not trigger a snap.
     */
    private var scrolled: Boolean = false
    /**
     * Last masked action seen by onDispatchTouchEvent, -1 before any event; handleFlingEnd reads
     * it to decide whether a finger is still down.
     */
    private var touchAction: Int = -1

    /**
     * All center and edge measurements in this class go through this vertical helper.
     */
    private val verticalHelper: OrientationHelper by lazy {
        OrientationHelper.createVerticalHelper(layoutManager)
    }

    private val flingHelper: RecyclerScrollAnimator by lazy {
        RecyclerScrollAnimator(recyclerView)
    }

    private val scrollListener: RecyclerView.OnScrollListener by lazy {
        CarouselScrollListener()
    }

    /**
     * Registered on the layout manager's own helper animation, so a pending ACTION_SCROLL snap
     * runs only after that animation finishes.
     */
    private val animationEndListener: DynamicAnimation.OnAnimationEndListener by lazy {
        DynamicAnimation.OnAnimationEndListener { _, _, _, _ ->
            GCPLog.debug(TAG, "scrollEndListener onAnimationEnd:$snapPending")
            if (snapPending) {
                snapPending = false
                snapToExistingView()
            }
        }
    }

    /**
     * Scroll listener to trigger snapping when scrolling stops.
     */
    private inner class CarouselScrollListener : RecyclerView.OnScrollListener() {
        /**
         * Drag and settle mark movement; IDLE is where an ordinary scroll gets snapped.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    scrolled = true
                    // A manual drag ends any fling-active state, so the IDLE that follows is
                    // allowed to snap.
                    layoutManager.setStateActive(false)
                }

                RecyclerView.SCROLL_STATE_SETTLING -> {
                    scrolled = true
                }

                RecyclerView.SCROLL_STATE_IDLE -> {
                    // The helper is reset before the check; while a fling is still active the snap
                    // is left to the fling-end path instead of running here.
                    layoutManager.resetHelper()
                    GCPLog.info(TAG, "idle isFlinging: ${layoutManager.isStateActive()}, scrolled: $scrolled")
                    if (layoutManager.isStateActive()) return

                    if (scrolled) {
                        scrolled = false
                        snapToExistingView()
                    }
                }
            }
        }

        /**
         * Any nonzero delta counts as movement, including movement caused by a programmatic
         * scroll.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dx != 0 || dy != 0) {
                scrolled = true
            }
        }
    }

    /**
     * Calculate which child should be snapped based on fling velocity.
     */
    private fun findSnapTarget(
        layoutManager: RecyclerView.LayoutManager,
        velocityX: Int,
        velocityY: Int
    ): Pair<Int, View?> {
        // Returns the target position and a view to measure, or NO_POSITION with null when there
        // are no items or no suitable child.
        val itemCount = layoutManager.itemCount
        if (itemCount == 0) return Pair(RecyclerView.NO_POSITION, null)

        var closestBeforeCenter: View? = null
        // Starting at MIN_VALUE, the range (before+1)..0 keeps the largest non-positive offset,
        // i.e. the nearest child whose center is at or above the middle. For offsets -120, -10, 40
        // and 300 it keeps the -10 child.
        var beforeCenterDistance = Int.MIN_VALUE

        var closestAfterCenter: View? = null
        var afterCenterDistance = Int.MAX_VALUE

        val childCount = layoutManager.childCount
        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val distance = computeCenterOffset(child, verticalHelper)

            if (distance in (beforeCenterDistance + 1)..<1) {
                beforeCenterDistance = distance
                closestBeforeCenter = child
            }

            // Keeps the smallest non-negative offset, the 40 child in the same example. A child at
            // offset 0 qualifies for both sides.
            if (distance in 0..<afterCenterDistance) {
                afterCenterDistance = distance
                closestAfterCenter = child
            }
        }

        // A positive velocity prefers the child at or below center; otherwise the child at or
        // above it.
        val isForward = isForwardFling(layoutManager, velocityX, velocityY)
        if (isForward && closestAfterCenter != null) {
            return Pair(layoutManager.getPosition(closestAfterCenter), closestAfterCenter)
        }
        if (!isForward && closestBeforeCenter != null) {
            return Pair(layoutManager.getPosition(closestBeforeCenter), closestBeforeCenter)
        }

        GCPLog.debug(TAG, "closestChildBeforeCenter: $closestBeforeCenter, closestChildAfterCenter: $closestAfterCenter")

        // Reached only when the preferred side is empty. The other side's child is taken and
        // stepped one position: forward with isEndItemOffset false gives delta 1, so position 4
        // becomes 5.
        val closestChild = if (isForward) closestBeforeCenter else closestAfterCenter
        if (closestChild == null) return Pair(RecyclerView.NO_POSITION, null)

        val visiblePosition = layoutManager.getPosition(closestChild)
        val delta = if (isEndItemOffset(layoutManager) != isForward) 1 else -1
        val snapToPosition = visiblePosition + delta

        GCPLog.info(TAG, "visiblePosition: $visiblePosition snapToPosition: $snapToPosition")

        // The stepped position may not be laid out, so closestChild still supplies a view. Out of
        // range, the visible child itself is the target.
        if (snapToPosition in 0..<itemCount) {
            val snapView = findViewByPosition(snapToPosition)
            return Pair(snapToPosition, snapView ?: closestChild)
        }

        return Pair(visiblePosition, closestChild)
    }

    /**
     * Returns whether the fling animation is running.
     */
    fun isFlingAnimating(): Boolean {
        return flingHelper.isRunning()
    }

    /**
     * End fling if no longer animating.
     */
    fun tryFinishFling() {
        // While the animator runs, its end listener will finish the fling. Otherwise
        // handleFlingEnd(false) stops and snaps regardless of touch state.
        if (flingHelper.isRunning()) {
            GCPLog.debug(TAG, "fling animation is running.")
            return
        }

        handleFlingEnd(false)
    }

    /**
     * Forwards the direct-scroll flag to the layout manager.
     */
    fun setLayoutSuppressed(suppressed: Boolean) {
        layoutManager.setDirectScroll(suppressed)
    }

    /**
     * Attach scroll and fling listeners to RecyclerView.
     */
    fun attachToRecyclerView() {
        // Any fling listener already present, including this one, makes attach a no-op, so
        // listeners are never registered twice.
        if (recyclerView.onFlingListener != null) return

        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.onFlingListener = this

        flingHelper.addEndListener(this)
        layoutManager.getHelper().addEndListener(animationEndListener)

        // Aligns the current layout immediately after attaching.
        snapToExistingView()
    }

    /**
     * Custom fling handler that snaps using animated scroll.
     */
    fun handleFling(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Boolean {
        // Returning false for other layout managers lets RecyclerView run its default fling.
        if (layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            if (layoutManager is CarouselLayoutManager) {
                layoutManager.resetHelper()
                // The active flag is set before the target search so an IDLE callback during this
                // fling does not start a competing snap.
                layoutManager.setStateActive(true)

                val target = findSnapTarget(layoutManager, velocityX, velocityY)
                if (target.first == RecyclerView.NO_POSITION) {
                    GCPLog.info(TAG, "find no target for fling, return")
                    tryFinishFling()
                    // The fling is still consumed (true); tryFinishFling snaps to whatever is
                    // nearest instead.
                    return true
                }

                var distance = getDistanceToTarget(target)
                if (distance == 0) {
                    GCPLog.info(TAG, "find distance == 0, return")
                    tryFinishFling()
                    return true
                }

                val isForward = isForwardFling(layoutManager, velocityX, velocityY)
                // The adjusted distance and the raw velocityY together drive the custom animator;
                // nothing else scrolls for this fling.
                distance = computeDistanceForFling(isForward, distance, target)
                flingHelper.setStartVelocity(velocityY)
                flingHelper.setScrollState(distance)
                return true
            }
        }
        return false
    }

    /**
     * Scrolls the layout to center the closest item.
     */
    fun snapToExistingView() {
        GCPLog.info(TAG, "snapToTargetExistingView")
        val snapTarget = findClosestToCenterView(layoutManager, verticalHelper) ?: return
        // Zero means the closest child is already centered, so no scroll and no suppression are
        // started.
        val snapDistance = getCenterOffset(layoutManager, snapTarget)
        GCPLog.info(TAG, "snapToTargetExistingView:snapDistance=$snapDistance, isLayoutSuppressed=${recyclerView.isLayoutSuppressed}")

        if (snapDistance == 0) {
            return
        }

        // Direct scroll is switched on for the programmatic snap; a later touch down or move
        // switches it off.
        setLayoutSuppressed(true)

        // Smooth scroll with a custom interpolator + duration
        recyclerView.smoothScrollBy(
            /* dx = */0,
            /* dy = */snapDistance,
            /* interpolator = */CurveInterpolator(0.60, 0.0),
            /* duration = */600
        )
    }

    /**
     * Triggered after fling ends.
     */
    override fun onAnimationEnd(animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
        GCPLog.debug(TAG, "onAnimationEnd")
        // true means a snap happens only if the last touch was UP or CANCEL.
        handleFlingEnd(true)
    }

    /**
     * Called when RecyclerView receives a fling event.
     */
    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        // Without an adapter RecyclerView keeps its own fling handling.
        val adapter = recyclerView.adapter ?: return false
        val minFlingVelocity = recyclerView.minFlingVelocity

        GCPLog.info(TAG, "onFling ${layoutManager.isStateActive()} velocityY: $velocityY")

        // These reset and nudge steps run on every fling, even one later rejected by the velocity
        // check.
        flingHelper.reset()
        layoutManager.refreshCarousel()
        layoutManager.scrollByDelta(MathUtils.direction(velocityY))

        // The velocity must be strictly greater than minFlingVelocity on either axis; returning
        // false leaves the fling to RecyclerView.
        return (kotlin.math.abs(velocityY.toDouble()) > minFlingVelocity.toDouble() ||
                kotlin.math.abs(velocityX.toDouble()) > minFlingVelocity.toDouble()
                ) && handleFling(layoutManager, velocityX, velocityY)
    }

    /**
     * Returns the distance to scroll to a given snap target.
     */
    fun getDistanceToTarget(target: Pair<Int, View?>): Int {
        // A null view yields 0, which handleFling treats as nothing to scroll.
        val targetView = target.second ?: return 0
        val nextChild = findViewByPosition(target.first)
        return when {
            nextChild == null -> getCenterOffset(layoutManager, targetView)
            // If another view now holds the target position, the target is considered stale and 0
            // is returned.
            nextChild == targetView -> getCenterOffset(layoutManager, nextChild)
            else -> 0
        }
    }

    /**
     * Computes offset to center a given child view.
     */
    fun getCenterOffset(layoutManager: RecyclerView.LayoutManager, targetView: View): Int {
        // A layout that cannot scroll vertically never needs a vertical offset.
        if (layoutManager.canScrollVertically()) {
            return computeCenterOffset(targetView, verticalHelper)
        }
        return 0
    }

    /**
     * Computes snap distance for fling, adds directional margin if needed.
     */
    fun computeDistanceForFling(
        isForward: Boolean,
        rawDistance: Int,
        target: Pair<Int, View?>
    ): Int {
        // When the raw offset points against the fling, for example forward with -30, the distance
        // is measured to an edge instead, so the scroll keeps the fling's direction.
        return when {
            isForward && rawDistance < 0 -> getDistanceToStart(target.second)
            !isForward && rawDistance > 0 -> getDistanceToEnd(target.second)
            else -> rawDistance
        }
    }

    fun detachFromRecyclerView() {
        // The animator is cancelled first so its end callback cannot snap after the listeners are
        // gone.
        flingHelper.cancel()
        recyclerView.removeOnScrollListener(scrollListener)
        flingHelper.removeEndListener(this)

        layoutManager.getHelper().removeEndListener(animationEndListener)
        recyclerView.onFlingListener = null
    }

    /**
     * The host must forward its dispatched touch events here for touchAction and the cancel
     * handling to work.
     */
    fun onDispatchTouchEvent(event: MotionEvent?) {
        if (event == null) return

        val action = event.actionMasked
        touchAction = action

        GCPLog.info(TAG, "dispatchTouchEvent action:$action")

        when (action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE
            -> {
                // A finger on the list turns off the direct-scroll mode set by snapToExistingView.
                setLayoutSuppressed(false)
            }

            MotionEvent.ACTION_CANCEL -> {
                // stop a running scroll if the cancel event was consumed
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE
                    && recyclerView.scrollState != RecyclerView.SCROLL_STATE_SETTLING
                    && !layoutManager.isStateActive()
                ) {
                    GCPLog.info(TAG, "dispatchTouchEvent stopScroll if cancel or up event is consumed")
                    recyclerView.stopScroll()
                }
            }

            MotionEvent.ACTION_SCROLL -> {
                // A generic scroll event, such as a wheel, queues a snap for when the layout
                // manager's helper animation ends.
                setLayoutSuppressed(false)
                if (!snapPending) {
                    snapPending = true
                }
            }
        }
    }

    /**
     * Computes pixel offset between child center and RecyclerView's center.
     */
    fun computeCenterOffset(targetView: View, helper: OrientationHelper): Int {
        // Positive when the child's center lies below the middle. With startAfterPadding 0 and
        // totalSpace 1000 the midpoint is 500; a child starting at 450 with height 200 has center
        // 550, giving +50.
        val layoutMidpoint = helper.startAfterPadding + helper.totalSpace / 2
        val viewMidpoint = helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2
        return viewMidpoint - layoutMidpoint
    }

    /**
     * Calculates distance from target view to bottom padding.
     */
    fun getDistanceToEnd(view: View?): Int {
        if (view == null) return 0

        val bottomPadding = verticalHelper.startAfterPadding + verticalHelper.totalSpace
        val margin = layoutManager.getLayoutMargin()
        // Example: padding 0, totalSpace 1000, margin 20, and a child starting at 1100 give 1100 -
        // 1000 + 20 = 120.
        return verticalHelper.getDecoratedStart(view) - bottomPadding + margin
    }

    /**
     * Calculates distance from top of RecyclerView to target view.
     */
    fun getDistanceToStart(view: View?): Int {
        if (view == null) return 0

        val topOffset = verticalHelper.startAfterPadding
        val margin = layoutManager.getLayoutMargin()
        // Example: decorated end 80, startAfterPadding 0 and margin 20 give 80 - 0 - 20 = 60.
        return verticalHelper.getDecoratedEnd(view) - topOffset - margin
    }

    /**
     * Finds the child closest to the RecyclerView's center.
     */
    fun findClosestToCenterView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        val childCount = layoutManager.childCount
        if (childCount == 0) return null

        var closestView: View? = null
        var minDistance = Int.MAX_VALUE
        val center = helper.startAfterPadding + helper.totalSpace / 2

        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            val childCenter = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2
            val distance = kotlin.math.abs((childCenter - center).toDouble()).toInt()
            // Strict less-than keeps the first child in index order when two are equally close.
            if (distance < minDistance) {
                minDistance = distance
                closestView = child
            }
        }
        return closestView
    }

    /**
     * Returns view at given position.
     */
    fun findViewByPosition(position: Int): View? {
        return layoutManager.findViewByPosition(position)
    }

    /**
     * Finalizes snap animation and stops scroll if needed.
     */
    fun handleFlingEnd(nonTouchEvent: Boolean) {
        // Cleared first so later IDLE states are free to snap again.
        layoutManager.setStateActive(false)
        GCPLog.debug(TAG, "handleFlingEnd isIgnoreByAction:$nonTouchEvent")

        if (!nonTouchEvent) {
            recyclerView.stopScroll()
            snapToExistingView()
            return
        }

        val action = touchAction
        // Any other action, such as DOWN or MOVE, means the user is still touching, so the
        // carousel is left where it is.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            recyclerView.stopScroll()
            snapToExistingView()
        } else {
            GCPLog.debug(TAG, "handleFlingEnd ignore:$action")
        }
    }

    /**
     * Checks if fling direction is forward.
     */
    fun isForwardFling(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Boolean {
        // Only a positive velocity counts as forward; zero is treated as backward.
        return if (layoutManager.canScrollHorizontally()) velocityX > 0 else velocityY > 0
    }

    /**
     * Checks whether the scroll vector toward the last item points backwards.
     */
    fun isEndItemOffset(layoutManager: RecyclerView.LayoutManager): Boolean {
        if (layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            val itemCount = layoutManager.itemCount
            val last = layoutManager.computeScrollVectorForPosition(itemCount - 1)
            // True when the scroll vector toward the last item has a negative component;
            // findSnapTarget then steps in the opposite direction.
            return last != null && (last.x < 0.0 || last.y < 0.0)
        }
        return false
    }

    companion object {
        private const val TAG = "CarouselSnapHelper"
    }
}
