/*
 * Tracks a vertical drag over the carousel and reshapes RecyclerView scroll deltas so a swipe
 * snaps between items, reporting progress to a single listener. onTouchEvent clears the gesture
 * state at each ACTION_DOWN, UP and CANCEL. In between, accumulateOffset sums the drag and
 * canSwipe reads its sign. reComputeScrolledDistance measures how far the first visible item sits
 * from center, folds that into an offset within one item height, and passes it to the subclass's
 * computeScrollDistance. Subclasses set itemHeight and threshold in updateLayout and drive the
 * swipe flags and the finished flag.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.oplus.groupcard.plugin.utils.GCPLog
import app.groupcard.layout.LayoutHelper
import kotlin.math.abs

abstract class SwipeDownManager(
    private val layoutManager: CarouselLayoutManager
) {

    companion object {
        private const val TAG = "BaseSwipeDownManager"
        /**
         * Shared easing curve that subclasses apply to raw progress before handing it to the
         * listener.
         */
        val interpolator = PathInterpolator(0.3575f, 0.3575f, 0.25f, 1.0f)
    }

    private var listener: SwipeDownListener? = null

    protected var isSwipeUpEnabled: Boolean = false
        private set

    protected var isSwipeDownEnabled: Boolean = false
        private set

    /**
     * Sum of scroll deltas since the last ACTION_DOWN; only its sign is read, by canSwipe.
     */
    private var accumulatedOffset = 0
    protected var itemHeight = 0
    protected var threshold = 0f
    /**
     * Once set, reComputeScrolledDistance returns 0, halting scrolling until the next ACTION_DOWN
     * clears it.
     */
    private var animationFinished = false

    val layoutManagerForView: CarouselLayoutManager
        get() = layoutManager

    protected fun getListener(): SwipeDownListener? = listener

    abstract fun updateLayout(position: Int)

    protected fun updateAnimationFinished(finished: Boolean) {
        animationFinished = finished
    }

    protected fun updateSwipeUpEnabled(enabled: Boolean) {
        isSwipeUpEnabled = enabled
    }

    protected fun updateSwipeDownEnabled(enabled: Boolean) {
        isSwipeDownEnabled = enabled
    }

    fun setListener(value: SwipeDownListener) {
        listener = value
    }

    fun removeListener(value: SwipeDownListener) {
        // Clears only when the given listener is the registered one, so an older listener cannot
        // detach a newer one.
        if (listener == value) {
            listener = null
        }
    }

    fun accumulateOffset(scrolled: Int) {
        accumulatedOffset += scrolled
        GCPLog.d(
            TAG,
            "accumulateOffset: scrolled:$scrolled, swipeDistance:$accumulatedOffset"
        )
    }

    /**
     * Direction -1 needs a net negative drag and 1 a net positive one; any other direction, or a
     * zero offset, gives false.
     */
    fun canSwipe(direction: Int): Boolean = when (direction) {
        -1 -> accumulatedOffset < 0
        1 -> accumulatedOffset > 0
        else -> false
    }

    protected fun resetSwipeState() {
        isSwipeUpEnabled = false
        isSwipeDownEnabled = false
    }

    open fun onTouchEvent(event: MotionEvent?) {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture starts from zero and lifts the freeze left by a finished
                // animation.
                accumulatedOffset = 0
                animationFinished = false
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Flags and offset are cleared here, but animationFinished stays set until the
                // next ACTION_DOWN.
                resetSwipeState()
                accumulatedOffset = 0
            }
        }
    }

    /**
     * Built on first use and reused by every reComputeScrolledDistance call.
     */
    private val verticalHelper by lazy {
        OrientationHelper.createVerticalHelper(layoutManager)
    }

    // Distance between the view's center and the center of the visible area
    fun computeDistanceToCenter(view: View, verticalHelper: OrientationHelper) =
        verticalHelper.getDecoratedStart(view) + verticalHelper.getDecoratedMeasurement(view) / 2 -
                (verticalHelper.startAfterPadding + verticalHelper.totalSpace / 2)

    fun reComputeScrolledDistance(
        recyclerView: RecyclerView?,
        originalScrolled: Int
    ): Int {
        // After a completed snap, the rest of the gesture scrolls nothing.
        if (animationFinished) {
            return 0
        }
        // Falls back to position 0 when the RecyclerView is null or its layout manager is not a
        // LinearLayoutManager.
        val currentPosition = (recyclerView?.layoutManager as? LinearLayoutManager)
            ?.findFirstVisibleItemPosition() ?: 0

        val distanceToCenter = layoutManager.findViewByPosition(currentPosition)?.let {
            computeDistanceToCenter(it, verticalHelper)
        } ?: 0
        GCPLog.d(
            TAG,
            "reComputeScrolledDistance currentPosition:$currentPosition, distanceToCenter:$distanceToCenter"
        )
        // Only the size of the offset matters; borderWidth is added for a forward delta and
        // subtracted for a backward one, e.g. borderWidth 10 and offset 30 give 40 forward, 20
        // backward, and 0 for a zero delta.
        val offset = abs(distanceToCenter)
        val scrollOffset = if (originalScrolled > 0) {
            LayoutHelper.borderWidth + offset
        } else if (originalScrolled < 0) {
            offset - LayoutHelper.borderWidth
        } else {
            0
        }
        GCPLog.d(
            TAG,
            "reComputeScrolledDistance scrollOffset:$scrollOffset, offset:$offset, scrolled:$originalScrolled"
        )
        // The modulo keeps the offset within one item: with itemHeight 200, 230 becomes 30, while
        // -5 stays -5. itemHeight must be non-zero, set through updateLayout, or the integer
        // modulo throws.
        return computeScrollDistance(recyclerView, originalScrolled, scrollOffset % itemHeight)
    }

    protected fun updateCenterItem(recyclerView: RecyclerView?) {
        // Rescales the item the layout manager reports as most visible and passes its resulting
        // scaleX to the listener.
        val position = layoutManager.findMostVisibleIndex()
        recyclerView?.findViewHolderForAdapterPosition(position)?.let {
            layoutManager.resetViewScale(it.itemView)
            listener?.onScaleChanged(it.itemView.scaleX)
        }
    }

    /**
     * Subclasses turn the raw delta and the in-item offset into the delta actually applied.
     */
    abstract fun computeScrollDistance(
        recyclerView: RecyclerView?,
        scrolled: Int,
        originalScrollOffset: Int
    ): Int

    interface SwipeDownListener {
        fun onProgressChanged(translationRatio: Float, scale: Float)
        fun onDirectionChanged(direction: Int)
        fun onScaleChanged(scale: Float)
    }
}
