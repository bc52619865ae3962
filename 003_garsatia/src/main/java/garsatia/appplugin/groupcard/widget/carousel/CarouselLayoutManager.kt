/*
 * Lays out a vertical RecyclerView as a wrapping stack of cards that starts at the adapter's
 * selected index, with each card overlapping the one before it by layoutMargin. Scroll input goes
 * straight to scrollByDelta when direct scrolling is set or the state holder is active; otherwise
 * it goes to the spring animator. scrollByDelta adds at most one wrapped view at the leading edge,
 * shifts all children, recycles views whose bottom leaves the layoutMargin..actualHeight band, and
 * refreshes the per-card scales. One shared ValueAnimator moves currentScale between BASE_SCALE
 * and MAX_SCALE, and each card shrinks with its distance from the view's vertical centre.
 * onLayoutChildren sets layoutHeight, actualHeight and layoutMargin, which the scroll, fill,
 * recycle and scale code all read.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.carousel.snap.CarouselSpringAnimator
import app.carousel.snap.CarouselStateHolder
import app.carousel.snap.CarouselViewAdapter
import app.carousel.snap.ScaleAnimatorHolder
import com.oplus.groupcard.plugin.utils.GCPLog
import app.interpolator.SmoothInterpolator
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import app.groupcard.layout.LayoutHelper
import app.groupcard.broadcast.TracePrintUtil

/**
 * RecyclerView.LayoutManager，实现卡片堆叠轮播布局效果。
 */
class CarouselLayoutManager(context: Context) : LinearLayoutManager(context) {

    /**
     * 最近 5 个滑动速度样本，每个元素表示在一次滑动事件内的平均速度（像素/毫秒）。
     */
    private val velocitySamples = FloatArray(VELOCITY_SAMPLE_COUNT)

    /** 滑动速度样本写入索引，循环覆盖 */
    private var sampleIndex = 0

    /** 上一次采样时刻（毫秒） */
    private var lastSampleTime = 0L

    /**
     * 子视图整体缩放动画，在 [startScale] 与 [targetScale] 之间插值。
     */
    private val layoutAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        // Every frame writes the interpolated value into currentScale and rescales all children.
        // For example, with startScale 0.99, targetScale 1 and animatedValue 0.5, currentScale
        // becomes 0.995.
        interpolator = SmoothInterpolator()
        addUpdateListener { animation ->
            currentScale =
                startScale + (targetScale - startScale) * (animation.animatedValue as Float)
            updateItemScales()
        }
        // cancel() on a ValueAnimator calls onAnimationCancel and then onAnimationEnd. The
        // layoutAnimCancelled flag lets the end handler tell a cancelled run from a finished one.
        // onAnimationStart clears the flag again for the next run.
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                layoutAnimCancelled = false
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.TraceType.GCP_VIEW_ANIMATION_CAROUSEL_LAYOUT)
            }

            override fun onAnimationEnd(animation: Animator) {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.TraceType.GCP_VIEW_ANIMATION_CAROUSEL_LAYOUT)
                // This writes the exact target so the final scale does not depend on the last
                // interpolated frame. A cancelled run keeps the scale it reached.
                if (!layoutAnimCancelled) {
                    currentScale = targetScale
                    // The final refresh runs only if no new run has started, because
                    // updateScalesIfIdle skips it while the animator is running.
                    updateScalesIfIdle()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                layoutAnimCancelled = true
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /** 动画结束后写回的最终缩放值 */
    private var targetScale = BASE_SCALE

    /** 子视图缩放值，动画更新时刷新 */
    private var currentScale = MAX_SCALE

    /** 动画的起始缩放值 */
    private var startScale = MAX_SCALE

    /** RecyclerView 的回收器 */
    private var recycler: RecyclerView.Recycler? = null

    /**
     * 当前绑定的 RecyclerView，在 [onAttachedToWindow] 中赋值。
     */
    private var recyclerView: RecyclerView? = null

    /**
     * 堆叠 item 之间的垂直间距，布局时取自 [pendingLayoutMargin]。
     */
    private var layoutMargin = 0

    /** 外部设置的目标间距值，下次布局时生效 */
    private var pendingLayoutMargin = 0

    /** 是否直接滑动 */
    private var directScroll = false

    /** 是否处于滑动中 */
    private var isScrolling = false

    /**
     * 是否允许在滑动过程中执行布局，默认为 false
     */
    private var layoutWhileScrolling = false

    /** 轮播列表视图高度，由 [onLayoutChildren] 写入 */
    private var layoutHeight = 0

    /** 轮播内容总高度（含间距），由 [onLayoutChildren] 写入 */
    private var actualHeight = 0

    /** 轮播视图适配器，由 [setCarouselViewAdapter] 注入 */
    private lateinit var carouselViewAdapter: CarouselViewAdapter

    /**
     * 缓存每个 View 对应的缩放动画辅助器，避免每帧重复创建。
     */
    private val viewScaleHelpers = HashMap<View, ScaleAnimatorHolder>()

    /**
     * 是否正在播放恢复动画。
     */
    private var layoutIdleAnimRunning = false

    /** 缩放动画是否被取消 */
    private var layoutAnimCancelled = false

    /**
     * 动画期间是否禁用完整布局，默认不禁用。
     * 禁用时仅重新测量并布局已有的子视图。
     */
    @Volatile
    private var disableLayoutForAnim: Boolean = false

    /** 轮播视图状态监听，由 [setCarouselListener] 注入 */
    private var carouselListener: SwipeDownManager? = null

    /**
     * The spring animator is created on the first getHelper() call and receives this layout
     * manager.
     */
    private val helperLazy = lazy { CarouselSpringAnimator(this) }

    /**
     * The state holder is created on the first getStateHolder() call by the
     * CarouselLayoutManagerFactory initializer. Many calls here, including canScrollVertically,
     * reach it.
     */
    private val stateLazy = lazy(CarouselLayoutManagerFactory)

    init {
        // Item prefetch is switched off, so RecyclerView's prefetch path does not request
        // positions for this layout.
        isItemPrefetchEnabled = false
    }

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: View,
        rect: Rect,
        immediate: Boolean,
        focusedChildVisible: Boolean
    ): Boolean {
        GCPLog.i(
            TAG,
            "requestChildRectangleOnScreen return"
        )
        // Returning false with no scroll means that focus and rectangle-on-screen requests from
        // children never move the carousel.
        return false
    }

    /**
     * 注入轮播视图适配器。
     *
     * @param adapter 轮播视图适配器
     */
    fun setCarouselViewAdapter(adapter: CarouselViewAdapter) {
        carouselViewAdapter = adapter
    }

    /**
     * 设置是否进入状态选择模式
     * @param active true为进入状态选择，false为退出状态选择模式
     */
    fun setStateActive(active: Boolean) {
        // Activating the state also starts the return animation toward MAX_SCALE. Deactivating
        // only updates the holder.
        getStateHolder().setActive(active)
        if (active) {
            playScrollIdleLayout()
        }
    }

    /**
     * 设置禁用动画的状态。
     *
     * @param disable true表示禁用，false表示启用
     */
    fun setDisableLayoutForAnim(disable: Boolean) {
        disableLayoutForAnim = disable
    }

    /**
     * 设置是否处于滑动过程中执行布局
     *
     * @param support true表示支持滑动过程中执行布局，false表示不支持
     */
    fun setLayoutWhileScrolling(support: Boolean) {
        layoutWhileScrolling = support
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // The first recycler seen is kept for later calls. scrollByDelta and detachOffscreenViews
        // use it outside layout passes.
        if (this.recycler == null) {
            this.recycler = recycler
        }
        // A horizontal orientation consumes nothing, so the carousel scrolls only vertically.
        return if (orientation == VERTICAL) dispatchScroll(dy) else 0
    }

    /**
     * 根据 directScroll 和 stateHolder 状态选择滚动策略。
     *
     * - directScroll=true 或 stateHolder 激活时：直接调 [scrollByDelta]
     * - 否则交给 [CarouselSpringAnimator.scrollBy] 处理
     *
     * @param dy 滑动偏移量
     * @return 消费的滑动偏移值
     */
    private fun dispatchScroll(dy: Int): Int =
        if (directScroll || getStateHolder().isActive()) {
            // On this path the returned value is whatever scrollByDelta consumed, which is 0
            // before a recycler has been captured.
            scrollByDelta(dy)
        } else {
            // The spring animator gets the negated delta, and the full dy is reported as consumed
            // whatever the animator does with it.
            getHelper().scrollBy(-dy)
            dy
        }

    /**
     * 设置间距值，下次布局时生效。
     *
     * @param layoutMargin 间距值，0表示无间距
     */
    fun setPendingLayoutMargin(layoutMargin: Int) {
        pendingLayoutMargin = layoutMargin
    }

    /**
     * 当前生效的间距值。
     */
    fun getLayoutMargin(): Int {
        return layoutMargin
    }

    /**
     * 设置轮播视图当前滚动状态。
     *
     * @param isScrolling          true表示滑动，false表示静止
     */
    fun setScrolling(isScrolling: Boolean) {
        this.isScrolling = isScrolling
    }

    /**
     * 设置是否直接滑动
     */
    fun setDirectScroll(directScroll: Boolean) {
        this.directScroll = directScroll
    }

    /**
     * Items are wrap_content in both directions. onLayoutChildren and the fill methods size each
     * card from its own measured width and height.
     */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

    /**
     * 设置轮播视图状态监听。
     * @param listener 轮播视图状态监听
     */
    fun setCarouselListener(listener: SwipeDownManager) {
        carouselListener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView?) {
        super.onAttachedToWindow(view)
        // A MultiCarouselView is looked for in this reference to read isSnapHelperActive and to
        // forward setInterceptRequestLayout calls.
        recyclerView = view
    }

    override fun onDetachedFromWindow(view: RecyclerView?, recycler: RecyclerView.Recycler?) {
        super.onDetachedFromWindow(view, recycler)
        // Stops the spring animator when the view leaves the window.
        getHelper().stop()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        // The scroll direction comes from LinearLayoutManager's computeScrollVectorForPosition.
        // Speed is 200 divided by densityDpi milliseconds per pixel, for example 0.5 ms per pixel
        // at 400 dpi.
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? =
                this@CarouselLayoutManager.computeScrollVectorForPosition(targetPosition)

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                200f / displayMetrics.densityDpi
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    /**
     * 取消指定 View 正在进行的缩放动画。
     *
     * @param view 需要重置的子视图
     */
    fun resetViewScale(view: View) {
        // Only views that updateItemScales has already given a holder are affected. Any other view
        // is ignored.
        viewScaleHelpers[view]?.cancel()
    }

    fun refreshCarousel() {
        getHelper().stop()
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        GCPLog.i(
            TAG,
            "onLayoutChildren childCount:${childCount}, state: ${state.isPreLayout}"
        )
        // Any Throwable during layout is caught and logged and is not rethrown. Children detached
        // before the failure are not laid out again in this pass.
        try {
            this.recycler = this.recycler ?: recycler
            // With no items, or during the pre-layout pass, layout is handed to
            // LinearLayoutManager, and none of this class's height or margin fields change.
            if (itemCount <= 0 || state.isPreLayout) {
                super.onLayoutChildren(recycler, state)
                GCPLog.i(TAG, "onLayoutChildren finish: count ${itemCount} or pre layout")
                return
            }
            // In any of these cases the existing children are only re-measured in place.
            // pendingLayoutMargin is not applied yet, and actualHeight keeps its old value until a
            // full layout runs.
            if (disableLayoutForAnim || (isScrolling && !layoutWhileScrolling) || getHelper().isAnimating() ||
                (recyclerView as? MultiCarouselView)?.isSnapHelperActive == true
            ) {
                measureAndLayoutChildViews()
                GCPLog.w(
                    TAG,
                    "onLayoutChildren finish: disableLayoutForAnim=$disableLayoutForAnim, isScrolling=$isScrolling, scrollState=${recyclerView?.scrollState}"
                )
                return
            }
            // The running scale animation is cancelled first, so its end handler does not snap
            // currentScale to the target while the views are being rebuilt.
            cancelLayoutAnimation()
            logAttachedViews()
            detachAndScrapAttachedViews(recycler)
            // This is the only place layoutHeight and layoutMargin are written. A new margin from
            // setPendingLayoutMargin takes effect only here.
            layoutHeight = height
            layoutMargin = pendingLayoutMargin
            val adapter = carouselViewAdapter
            val selectedIndex = adapter.getSelectedIndex()
            var startIndex = selectedIndex
            // Positions run from selectedIndex to selectedIndex + itemCount - 1 and are wrapped by `%
            // itemCount`, so each position is laid out once, starting at the selected one. For example,
            // with itemCount = 4 and selected 2 the order is 2, 3, 0, 1.
            val endIndex = if (itemCount > 1) itemCount - 1 + startIndex else startIndex
            GCPLog.d(
                TAG,
                "onLayoutChildren: startIndex=$startIndex"
            )
            if (itemCount > 0) {
                actualHeight = 0
                var index = startIndex
                while (index <= endIndex) {
                    val view = getViewForPositionSafe(recycler, index % itemCount)
                    view?.let {
                        // resetViewTransform also sets currentScale to 1 for every view it resets,
                        // so applyItemScale below scales from 1 and not from the animated value.
                        resetViewTransform(it)
                        addView(it)
                        measureChildWithMargins(it, 0, 0)
                        val width = getDecoratedMeasuredWidth(it)
                        val height = getDecoratedMeasuredHeight(it)
                        carouselListener?.updateLayout(height)
                        // Because actualHeight already includes paddingBottom, each later card
                        // starts at previous bottom + paddingBottom + paddingTop - layoutMargin.
                        // With zero padding, a margin of 20 and cards 300 high, the cards sit at
                        // 0..300, 280..580 and 560..860.
                        val top = actualHeight + paddingTop - if (index == startIndex) 0 else layoutMargin
                        val bottom = top + height
                        layoutDecoratedWithMargins(it, paddingLeft, top, paddingLeft + width, bottom)
                        // actualHeight grows to the last bottom plus paddingBottom. Fill and recycle checks
                        // later use it as the content extent.
                        actualHeight = bottom + paddingBottom
                        applyItemScale(it)
                        GCPLog.i(
                            TAG,
                            "onLayoutChildren: top=$top,bottom=$bottom,actualHeight=$actualHeight,item: $it"
                        )
                    }
                    index++
                }
            } else {
                GCPLog.e(TAG, "Carousel view size is zero")
            }
            GCPLog.i(
                TAG,
                "onLayoutChildren finish: layoutHeight=$layoutHeight, actualHeight=$actualHeight"
            )
        } catch (e: Throwable) {
            GCPLog.e(TAG, "onLayoutChildren error: ${e.message}")
        }
    }

    fun handleTouchEvent(rv: RecyclerView, e: MotionEvent?) {
        carouselListener?.onTouchEvent(e)
        getStateHolder().onTouchEvent(rv, e)
    }

    /**
     * 返回第一个可见高度占比不低于 60% 的 item 索引。
     *
     * @return item 的索引，没有时返回 -1
     */
    fun findMostVisibleIndex(): Int {
        // Returns the first position in the visible range whose visible height is at least 60% of
        // the view's height. For example, a 400-pixel card showing 250 pixels gives 0.625 and is
        // chosen.
        val first = findFirstVisibleItemPosition()
        val last = findLastVisibleItemPosition()
        val min = min(first, last)
        val max = max(first, last)
        // findFirstVisibleItemPosition() and findLastVisibleItemPosition() are ordered with min/max so the loop works whichever way round they come
        // back.
        for (index in min..max) {
            val group = findViewByPosition(index) ?: continue
            // getLocalVisibleRect returns false when no part of the view is visible, and such
            // views are skipped.
            val rect = Rect()
            if (group.getLocalVisibleRect(rect)) {
                val percent = (rect.bottom - rect.top).toDouble() / group.height
                if (percent >= 0.6f) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * Public access to the lazily created spring animator. The first call creates it.
     */
    fun getHelper(): CarouselSpringAnimator = helperLazy.value

    private fun getStateHolder(): CarouselStateHolder = stateLazy.value

    /**
     * Has an effect only when the attached RecyclerView is a MultiCarouselView. Otherwise the call
     * is a no-op.
     */
    private fun setInterceptRequestLayout2(intercept: Boolean) {
        (recyclerView as? MultiCarouselView)?.setInterceptRequestLayout(intercept)
    }

    /**
     * 返回平均滑动速度并清空内部速度样本。
     */
    fun consumeAverageVelocity(): Float {
        val v = computeAverageVelocity()
        // Clearing lastSampleTime makes the next recordVelocitySample call only stamp a time and
        // not store a sample. sampleIndex is left where it is.
        velocitySamples.fill(0f)
        lastSampleTime = 0L
        return v
    }

    /**
     * 记录当前滑动事件的速度（像素/毫秒）。
     */
    private fun recordVelocitySample(dy: Float) {
        val now = System.currentTimeMillis()
        val last = lastSampleTime
        // The first event after a reset has no earlier time to measure against, so no speed can be
        // stored for it.
        if (last == 0L) {
            lastSampleTime = now
            return
        }
        val dt = now - last
        // Two events in the same millisecond are skipped, which avoids dividing by zero.
        if (dt == 0L) return
        // Samples are stored in pixels per millisecond in a ring of VELOCITY_SAMPLE_COUNT slots.
        // For example, dy = 30 over 10 ms stores 3.
        velocitySamples[sampleIndex] = dy / dt
        sampleIndex = (sampleIndex + 1) % velocitySamples.size
        lastSampleTime = now
    }

    /**
     * 计算非零速度样本的平均值，转化为像素/秒。
     */
    private fun computeAverageVelocity(): Float {
        // Zero entries count as empty slots, so a sample that is exactly 0 is also left out.
        // Samples 3 and 5 average to 4, which is returned as 4000 pixels per second.
        val valid = velocitySamples.filter { it != 0f }
        if (valid.isEmpty()) return 0f
        return valid.average().toFloat() * 1000f
    }

    fun isStateActive(): Boolean {
        return getStateHolder().isActive()
    }

    override fun canScrollVertically(): Boolean {
        // Scrolling needs at least two items, and the state holder must also allow it.
        return itemCount > 1 && getStateHolder().canScroll()
    }

    fun clearRecycledViews() {
        // Does nothing until a recycler has been captured by scrolling or layout.
        recycler?.let { it.clear() }
    }

    /**
     * 执行下滑动画
     */
    fun playScrollDragLayout() {
        GCPLog.i(TAG, "playScrollDragLayout")
        // Cancelling the previous run first means its end handler keeps the scale it reached, so
        // the new run starts from that scale and does not jump.
        layoutAnimator.cancel()
        layoutIdleAnimRunning = false
        layoutAnimator.duration = 300
        startScale = currentScale
        targetScale = BASE_SCALE
        layoutAnimator.start()
    }

    /**
     * 执行恢复回弹动画
     */
    fun playScrollIdleLayout() {
        GCPLog.i(TAG, "playScrollIdleLayout: layoutIdleAnimRunning=${layoutIdleAnimRunning}")
        // The flag is set here and cleared only by playScrollDragLayout, cancelLayoutAnimation and
        // resetViewTransform, not when the animation ends. So after one return animation, further
        // calls return early until one of those methods runs.
        if (layoutIdleAnimRunning) return
        layoutIdleAnimRunning = true
        layoutAnimator.cancel()
        layoutAnimator.duration = 500
        startScale = currentScale
        targetScale = MAX_SCALE
        layoutAnimator.start()
    }

    fun resetHelper() {
        getHelper().reset()
    }

    /**
     * 按偏移量滚动子视图，填充新进入的视图并回收超出范围的视图。
     * @param dy 滚动偏移
     * @return 消费的偏移量
     */
    fun scrollByDelta(dy: Int): Int {
        run {
            // Every call records a velocity sample, even one that ends up consuming nothing.
            recordVelocitySample(dy.toFloat())

            // This returns 0 until a recycler has been captured by scrollVerticallyBy or onLayoutChildren.
            val recycler = recycler?.takeIf { true } ?: return 0
            setInterceptRequestLayout2(true)
            // The step is capped at layoutHeight - layoutMargin when layoutHeight is larger than
            // the margin. For example, a height of 1000 with a margin of 20 limits each step to
            // ±980.
            val height = if (layoutHeight > layoutMargin) layoutHeight - layoutMargin
                else layoutHeight
            // The fill methods return delta unchanged whenever any child exists, so a result of 0
            // here means dy was 0 or there were no children.
            val scrolled = fillVertical(dy, recycler).coerceIn(-height, height)
            if (scrolled == 0) {
                setInterceptRequestLayout2(false)
                return 0
            }
            var offset = scrolled
            // The listener may change how far the children actually move. The value returned to
            // the caller is still the unchanged scrolled amount.
            if (LayoutHelper.launcherSupportStackOpen && !isStateActive() && !directScroll) {
                offset = carouselListener?.reComputeScrolledDistance(recyclerView, scrolled) ?: scrolled
                carouselListener?.accumulateOffset(offset)
            }
            // Children move opposite to dy, so a positive dy moves the cards up.
            offsetChildrenVertical(-offset)
            // Views are recycled only after the move, so the test runs against the children's new
            // positions.
            detachOffscreenViews(dy)
            updateScalesIfIdle()
            // Every path out of this block that set the intercept flag to true also clears it.
            setInterceptRequestLayout2(false)
            return scrolled
        }
    }

    private fun updateScalesIfIdle() {
        // While the animator is running, its update listener already rescales every frame, so this
        // avoids a second pass.
        if (!layoutAnimator.isRunning) updateItemScales()
    }

    /**
     * 根据子视图在轮播中的位置刷新所有卡片的缩放值。
     * 离中心越远缩放越小，最远处为当前缩放值的 0.85 倍。
     *
     * 使用 [viewScaleHelpers] 缓存动画辅助器，避免每帧重复创建。
     */
    private fun updateItemScales() {
        // A layoutHeight of zero means no full layout has run yet, and the method returns before
        // the division below.
        if (layoutHeight == 0) return
        val centerY = layoutHeight / 2f
        val maxDistance = centerY * 2
        // diff is -15% of currentScale, so a card's scale falls linearly from currentScale at the
        // centre to 0.85 × currentScale at a distance of maxDistance.
        val diff = currentScale * 0.85f - currentScale

        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val childCenterY = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
            val distance = min(maxDistance, abs(centerY - childCenterY))
            // With a height of 1000 and currentScale 1, a card centred at 500 gets 1. A card
            // centred at 0 has distance 500 and gets 0.925. A card centred 1000 or more from the
            // centre gets 0.85.
            val scale = currentScale + diff * ((distance - 0f) / (maxDistance - 0f))

            // Holders are cached per child view and are kept after the view is scrapped, so a
            // recycled view reuses its holder.
            val helper = viewScaleHelpers.getOrPut(child) { ScaleAnimatorHolder(child) }
            // The value passed to applyScale depends only on whether the state holder is active.
            // It is pushed only when it differs from the holder's current scale.
            val enabled = if (isStateActive()) 0.25f else 0.01f
            if (enabled != helper.scale) {
                helper.applyScale(enabled)
            }
            helper.setPosition(scale)
        }
    }

    /**
     * 将缩放值直接应用到指定子视图，不使用动画。
     */
    private fun applyItemScale(view: View) {
        // Uses the same distance formula as updateItemScales, but sets scaleX and scaleY on the
        // view directly with no holder.
        if (layoutHeight == 0) return
        val centerY = layoutHeight / 2f
        val maxDistance = centerY * 2
        val diff = currentScale * 0.85f - currentScale
        val childCenterY = (getDecoratedTop(view) + getDecoratedBottom(view)) / 2f
        val distance = min(maxDistance, abs(centerY - childCenterY))
        val scale = currentScale + diff * ((distance - 0f) / (maxDistance - 0f))
        view.scaleX = scale
        view.scaleY = scale
    }

    /**
     * 回收底部超出 [layoutMargin]..[actualHeight] 范围的子视图。
     */
    private fun detachOffscreenViews(dy: Int) {
        val views = mutableListOf<View>()
        (if (dy > 0) {
            0 until childCount
        } else {
            childCount - 1 downTo 0
        }).forEach { index ->
            getChildAt(index)?.let { views.add(it) }
        }

        views.forEach { view ->
            if (view.bottom < layoutMargin || view.bottom > actualHeight) {
                GCPLog.i(
                    TAG,
                    "detachAndScrapView view=$view, bottom=${view.bottom},actualHeight=$actualHeight,layoutMargin=$layoutMargin"
                )
                recycler?.let { detachAndScrapView(view, it) }
            }
        }
    }

    private fun resetViewTransform(view: View) {
        view.scaleX = 1f
        view.scaleY = 1f
        view.alpha = 1f
        view.translationY = 0f
        // Because this runs for each view in onLayoutChildren, a full layout also resets the
        // shared scale to 1 and allows the return animation to play again.
        currentScale = 1f
        layoutIdleAnimRunning = false
    }

    /**
     * 填充底部视图。
     *
     * @param delta    滚动的偏移量
     * @param recycler RecyclerView 的回收器
     * @return 消费的偏移量
     */
    private fun fillBottom(delta: Int, recycler: RecyclerView.Recycler): Int {
        // Returns 0 when there are no children, which scrollByDelta treats as nothing scrolled.
        val lastView = getChildAt(childCount - 1) ?: return 0
        var lastPosition = getPosition(lastView)
        // 如果最后一个视图的底部小于布局的底部
        if (lastView.bottom < actualHeight - layoutHeight + layoutMargin) {
            // 如果已经到了数据的末尾，则循环到开头
            if (lastPosition == itemCount - 1) {
                lastPosition = 0
            } else {
                lastPosition++
            }
            // When no view can be obtained, the full delta is still reported so that the scroll
            // continues.
            val scrap = getViewForPositionSafe(recycler, lastPosition) ?: return delta.also {
                GCPLog.e(
                    TAG,
                    "fill scrap is null, dy = $delta"
                )
            }
            addView(scrap)
            measureChildWithMargins(scrap, 0, 0)
            val width = getDecoratedMeasuredWidth(scrap)
            // This mirrors the overlap used in onLayoutChildren: the new view starts layoutMargin above the
            // previous bottom.
            val top = lastView.bottom + paddingBottom + paddingTop - layoutMargin
            val height = getDecoratedMeasuredHeight(scrap)
            val bottom = top + height
            layoutDecoratedWithMargins(scrap, paddingLeft, top, paddingLeft + width, bottom)
            GCPLog.i(
                TAG,
                "fillVertical: dy=$delta top=$top, bottom=$bottom, actualHeight=$actualHeight, scrap: $scrap"
            )
        }
        return delta
    }

    /**
     * 填充顶部视图。
     *
     * @param delta    滚动的偏移量
     * @param recycler RecyclerView 的回收器
     * @return 消费的偏移量
     */
    private fun fillTop(delta: Int, recycler: RecyclerView.Recycler): Int {
        // Returns 0 when there are no children, matching fillBottom.
        val firstView = getChildAt(0) ?: return 0
        var firstPosition = getPosition(firstView)
        // 如果第一个视图的顶部大于0
        if (firstView.top > 0) {
            // 如果已经到了数据的开头，则循环到末尾
            if (firstPosition == 0) {
                firstPosition = itemCount - 1
            } else {
                firstPosition -= 1
            }
            val scrap = getViewForPositionSafe(recycler, firstPosition) ?: return delta.also {
                GCPLog.e(
                    TAG,
                    "fill scrap is null, dy = $delta"
                )
            }
            // Inserted at index 0 so child order stays top-to-bottom, which fillTop and fillBottom
            // rely on when reading getChildAt(0) and getChildAt(childCount - 1).
            addView(scrap, 0)
            measureChildWithMargins(scrap, 0, 0)
            val width = getDecoratedMeasuredWidth(scrap)
            // The new card's bottom overlaps firstView by layoutMargin, minus the paddings, the
            // reverse of the top formula in fillBottom.
            val bottom = firstView.top - paddingTop - paddingBottom + layoutMargin
            val height = getDecoratedMeasuredHeight(scrap)
            val top = bottom - height
            layoutDecoratedWithMargins(scrap, paddingLeft, top, paddingLeft + width, bottom)
            GCPLog.i(
                TAG,
                "fillVertical: dy=$delta top=$top, bottom=$bottom, actualHeight=$actualHeight, scrap: $scrap"
            )
        }
        return delta
    }

    /**
     * 根据滚动方向填充底部或顶部视图。
     * @param delta 偏移量
     */
    private fun fillVertical(delta: Int, recycler: RecyclerView.Recycler): Int =
        if (delta > 0) fillBottom(delta, recycler) else fillTop(delta, recycler)

    /**
     * 安全获取 item 视图，Position 合法时从 Recycler 获取，否则返回 null 并打错误日志。
     */
    private fun getViewForPositionSafe(recycler: RecyclerView.Recycler, position: Int): View? {
        // Only positions in [0, itemCount) reach the recycler. Other positions are logged and
        // return null, and callers skip them.
        return if (position >= 0 && position < itemCount) {
            recycler.getViewForPosition(position)
        } else {
            GCPLog.e(
                TAG,
                "getViewForPosition exception position:$position,count=${itemCount}"
            )
            null
        }
    }

    /**
     * 取消正在进行的布局动画，重置动画状态标志。
     */
    private fun cancelLayoutAnimation() {
        // The cancel reaches onAnimationCancel, so the end handler leaves currentScale at the
        // value it reached. Clearing the idle flag lets playScrollIdleLayout start again.
        layoutAnimator.cancel()
        layoutIdleAnimRunning = false
    }

    /**
     * 打印所有 attached 子 View 信息。
     */
    private fun logAttachedViews() {
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i) ?: continue
            // The cast assumes each child carries RecyclerView.LayoutParams, as
            // generateDefaultLayoutParams supplies.
            val lp = child.layoutParams as RecyclerView.LayoutParams
            val holder = recyclerView?.getChildViewHolder(child)
            GCPLog.d(
                TAG,
                "logAttachedViews $holder, invalid:${lp.isViewInvalid}, removed:${lp.isItemRemoved}"
            )
        }
    }

    /**
     * 为所有子 View 重新执行 measure 和 layout，位置保持不变。
     */
    private fun measureAndLayoutChildViews() {
        GCPLog.i(
            TAG,
            "measureAndLayoutChildViews childCount=${childCount}"
        )
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            // 测量子视图
            measureChildWithMargins(child, 0, 0)
            // 布局子视图
            layoutDecoratedWithMargins(child, child.left, child.top, child.right, child.bottom)
        }
    }

    companion object {
        private const val TAG = "CarouselLayoutManager"
        /**
         * BASE_SCALE is the drag animation's target, and MAX_SCALE is the return animation's
         * target and the starting value of currentScale.
         */
        private const val BASE_SCALE = 0.99f
        private const val MAX_SCALE = 1f
        /** 保留的最近滑动速度样本数 */
        private const val VELOCITY_SAMPLE_COUNT = 5
    }
}
