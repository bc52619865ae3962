/*
 * Implements the snap rules: dragging past half an item height arms a snap whose eased progress
 * goes to the listener, and the returned delta is clamped so scrolling stops at the item edge.
 * computeScrollDistance sends forward deltas to handleSwipeUp or startSwipeUpAnimation and
 * backward ones to handleSwipeDown or startSwipeDownAnimation, depending on the base-class flags.
 * When progress reaches 1, the animation method freezes the gesture, rescales the centered item,
 * reports the direction and disarms both flags.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.oplus.groupcard.plugin.utils.GCPLog
import kotlin.math.max
import kotlin.math.min

class SwipeDownManagerDefault(layoutManager: CarouselLayoutManager) :
    SwipeDownManager(layoutManager) {

    companion object {
        private const val TAG = "SwipeDownManagerDefault"
        /**
         * Every onProgressChanged call here passes this constant first, and only the second
         * argument varies.
         */
        private const val PROGRESS_COMPLETED = 0.95f
    }

    override fun computeScrollDistance(
        recyclerView: RecyclerView?,
        scrolled: Int,
        originalScrollOffset: Int
    ): Int {
        GCPLog.i(
            TAG,
            "reComputeScrolledDistance scrolled:${scrolled}," +
                    " originalScrollOffset:${originalScrollOffset}"
        )
        var newScrollOffset = originalScrollOffset
        if (scrolled > 0) {
            // The offset is nudged by one before the midpoint test: with itemHeight 200 (threshold
            // 100), offset 60 becomes 61, and a delta of 40 reaches 101, which arms the forward
            // snap.
            newScrollOffset += 1
            // A backward snap armed earlier in this gesture is being undone by a forward drag.
            if (isSwipeUpEnabled) {
                return handleSwipeUp(scrolled, newScrollOffset)
            }
            GCPLog.i(
                TAG,
                "reComputeScrolledDistance curScrollOffset:${newScrollOffset}, " +
                        "scrolled:${scrolled}, distanceWithScale:${threshold}, " +
                        "containerItemHeight:${itemHeight}"
            )
            // Arms only when the drag would cross the midpoint, the offset is not already at the
            // item edge, and the net gesture is forward.
            if (newScrollOffset + scrolled >= threshold && newScrollOffset != itemHeight
                && canSwipe(1)
            ) {
                updateSwipeDownEnabled(true)
            }
            if (isSwipeDownEnabled) {
                return startSwipeUpAnimation(
                    newScrollOffset, scrolled,
                    recyclerView
                )
            }
        }

        if (scrolled < 0) {
            // A zero offset moving backward is treated as sitting at the far edge of the previous
            // item.
            if (newScrollOffset == 0) {
                newScrollOffset = itemHeight
            }
            // A forward snap armed earlier is being undone by a backward drag.
            if (isSwipeDownEnabled) {
                return handleSwipeDown(scrolled, newScrollOffset)
            }
            // Mirrors the forward test: arms when the drag would reach the midpoint and the net
            // gesture is backward.
            if (newScrollOffset + scrolled <= threshold) {
                if (canSwipe(-1)) {
                    updateSwipeUpEnabled(true)
                }
            }
            if (isSwipeUpEnabled) {
                return startSwipeDownAnimation(newScrollOffset, scrolled, recyclerView)
            }
        }
        // When nothing is armed, the delta passes through unchanged.
        return scrolled
    }

    override fun updateLayout(position: Int) {
        // The argument is taken as the item height, and the threshold is its midpoint, e.g. 200
        // gives 100.
        itemHeight = position
        threshold = itemHeight * 0.5f
    }

    override fun onTouchEvent(event: MotionEvent?) {
        super.onTouchEvent(event)
        // Ending the gesture reports the constant with an eased value of 0.
        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
            getListener()?.onProgressChanged(PROGRESS_COMPLETED, 0f)
        }
    }

    fun handleSwipeUp(scrolled: Int, curScrollOffset: Int): Int {
        // Progress grows as the offset falls below the threshold: threshold 100 and offset 40 give
        // 60/99 ≈ 0.61. Rising back above the threshold disarms and reports 0.
        val swipeUpDistance = max(0f, threshold - curScrollOffset)
        val translationProgress = if (curScrollOffset > threshold) {
            updateSwipeUpEnabled(false)
            0f
        } else {
            min(1f, swipeUpDistance / (threshold - 1))
        }
        getListener()?.onProgressChanged(
            PROGRESS_COMPLETED,
            interpolator.getInterpolation(translationProgress)
        )
        return scrolled
    }

    fun handleSwipeDown(scrolled: Int, originalScrollOffset: Int): Int {
        // Progress grows from the threshold toward the item edge: itemHeight 200 and offset 150
        // give 50/100 = 0.5. Dropping below the threshold disarms and reports 0.
        val translationDistance = max(0f, originalScrollOffset - threshold)
        val translationProgress = if (originalScrollOffset < threshold) {
            updateSwipeDownEnabled(false)
            0f
        } else {
            min(1f, translationDistance / (itemHeight.toFloat() - threshold))
        }
        getListener()?.onProgressChanged(
            PROGRESS_COMPLETED,
            interpolator.getInterpolation(translationProgress)
        )

        return scrolled
    }

    fun startSwipeDownAnimation(
        originalScrollOffset: Int, scrolled: Int,
        recyclerView: RecyclerView?
    ): Int {
        GCPLog.i(TAG, "startSwipeDownAnimation, $originalScrollOffset, $itemHeight")
        var scrollOffset = scrolled
        val pullUpDistance = max(0f, threshold - originalScrollOffset)
        // An offset already at the item edge counts as a finished backward snap.
        val pullDownProgress = if (originalScrollOffset == itemHeight) {
            1f
        } else {
            min(1f, pullUpDistance / (threshold - 1))
        }
        getListener()?.onProgressChanged(PROGRESS_COMPLETED,
            interpolator.getInterpolation(pullDownProgress))
        // Completion freezes further scrolling, rescales the centered item, reports direction -1
        // and disarms both flags.
        if (pullDownProgress == 1f) {
            updateAnimationFinished(true)
            updateCenterItem(recyclerView)
            notifyDirectionChanged(-1)
            resetSwipeState()
        }
        // Clamps so scrolling stops at offset 0, e.g. offset 30 with delta -50 returns -30. At the
        // item edge nothing scrolls.
        if (originalScrollOffset != itemHeight) {
            if (originalScrollOffset + scrolled < 0) {
                scrollOffset = -originalScrollOffset
            }
        } else {
            scrollOffset = 0
        }
        return scrollOffset
    }

    fun startSwipeUpAnimation(
        originalScrollOffset: Int, scrolled: Int,
        recyclerView: RecyclerView?,
    ): Int {
        GCPLog.i(
            TAG, "startSwipeUpAnimation, $originalScrollOffset," +
                    " $itemHeight, $scrolled, $threshold"
        )
        var scrollOffset = scrolled
        val pullDownDistance = max(0f, originalScrollOffset - threshold)
        // A zero offset counts as a finished forward snap.
        val pullDownProgress = if (originalScrollOffset == 0) {
            1f
        } else {
            // With itemHeight 200 and offset 170, progress is 70/100 = 0.7. Any offset of 200 or
            // more caps it at 1.
            min(1f, pullDownDistance / (itemHeight.toFloat() - threshold))
        }
        getListener()?.onProgressChanged(PROGRESS_COMPLETED,
            interpolator.getInterpolation(pullDownProgress))
        GCPLog.i(
            TAG, "startSwipeUpAnimation doPullDownAnimation," +
                    " progress:$pullDownProgress"
        )
        // Completion freezes further scrolling, rescales the centered item, reports direction 1
        // and disarms both flags.
        if (pullDownProgress == 1f) {
            updateAnimationFinished(true)
            updateCenterItem(recyclerView)
            notifyDirectionChanged(1)
            resetSwipeState()
        }
        // Clamps so scrolling stops at the item edge, e.g. offset 170 with delta 50 returns 30. At
        // zero offset nothing scrolls.
        if (originalScrollOffset != 0) {
            if (originalScrollOffset + scrolled >= itemHeight) {
                scrollOffset = itemHeight - originalScrollOffset
            }
        } else {
            scrollOffset = 0
        }
        return scrollOffset
    }

    /**
     * Called with 1 after a forward snap completes and -1 after a backward one.
     */
    fun notifyDirectionChanged(direction: Int) {
        getListener()?.onDirectionChanged(direction)
    }
}
