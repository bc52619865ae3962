/*
 * Runs a carousel of scene pages. The init block wires one lazily created CarouselLayoutManager, a
 * GroupViewAdapter, a CarouselSnapHelper and a CarouselAnimator that also acts as item animator,
 * and the setters forward margin and scroll settings to them. Each touch event goes to the layout
 * manager, then through normal dispatch, then to the snap helper. The down position and time are
 * kept so that a short, still lift is replayed as a click on the children under it. Swipe-down
 * callbacks go on to a CardViewCallbacks listener, and stopCarouselAnimation and onStopScroll
 * attach and detach the snap helper and swipe listener as a pair.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.content.Context
import android.graphics.Rect
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewOutlineProvider
import androidx.recyclerview.widget.COUIRecyclerView
import app.carousel.snap.CardViewCallbacks
import app.carousel.snap.CarouselAnimationListener
import app.carousel.snap.CarouselAnimator
import app.carousel.snap.CarouselSnapHelper
import app.carousel.snap.MultiCarouselTouchListener
import app.groupcard.carousel.GroupViewAdapter
import app.groupcard.carousel.StackCacheManager
import app.groupcard.sceneview.SceneView
import garsatia.app.groupcard.stack.CardStackItem
import com.oplus.groupcard.plugin.utils.GCPLog
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt
import garsatia.app.groupcard.plugininterface.AnimAction
import garsatia.appplugin.groupcard.RoundRectOutlineProvider

class MultiCarouselView : COUIRecyclerView, SwipeDownManager.SwipeDownListener {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Null until initCarouselListener runs, so before then stopCarouselAnimation and onStopScroll
     * leave listener registration untouched.
     */
    private var carouselListener: SwipeDownManager? = null

    internal var groupViewAdapter: GroupViewAdapter? = null
    internal var dotsIndicator: DotsIndicator? = null

    /**
     * Still 0 when the init block runs, because this property is declared earlier; setMargin
     * pushes later values to the layout manager and animator.
     */
    internal var margin: Int = 0
    internal var outerRadius: Float = 0f

    internal var numFrames: Int = 0

    /**
     * Receives pull progress, stretch scale and quick-expand events from the SwipeDownListener
     * callbacks; those calls do nothing while this is null.
     */
    private var carouselViewListener : CardViewCallbacks? = null

    /**
     * First read inside the init block, so the layout manager exists before the adapter, snap
     * helper and animator are built around it.
     */
    private val carouselLayoutManagerHolder = lazy(LayoutManagerFactory(this))

    val carouselLayoutManager: CarouselLayoutManager
        get() = carouselLayoutManagerHolder.value

    internal val resetDrawPicRunnable = Runnable {
        resetDrawScreenshot(this)
    }
    /**
     * postFrameCallbackReset and cancelFrameCallback use this one lazily built instance, so a
     * removal matches the earlier post.
     */
    private val resetDrawPicFrameCallbackHolder = lazy(FrameCallbackFactory(this))
    internal val resetDrawPicFrameCallback: Choreographer.FrameCallback
        get() = resetDrawPicFrameCallbackHolder.value


    val carouselAdapter: GroupViewAdapter?
        get() {
            return groupViewAdapter
        }

    val indicator: DotsIndicator?
        get() {
            return dotsIndicator
        }

    val stackCacheManager = StackCacheManager()

    /**
     * Down position in view pixels, rounded, plus down time in wall-clock milliseconds;
     * isClickMotionEvent measures the lift against these.
     */
    private var touchDownX = 0

    private var touchDownY = 0

    private var touchDownTime: Long = 0

    /**
     * isTouching and lastTouchTime feed isRecentlyTouched; lastTouchTime uses elapsedRealtime,
     * unlike touchDownTime.
     */
    private var isTouching: Boolean = false

    private var lastTouchTime: Long = 0

    var callback: TouchUpCallback?=null

    // 提供去触发onTouchUP的接口
    interface TouchUpCallback {
        /**
         * Called from dispatchTouchEvent on both ACTION_UP and ACTION_CANCEL, before the layout
         * manager or normal dispatch sees the event.
         */
        fun onTouchUp()
    }

    /**
     * While true, requestLayout on this view is swallowed, including the call that
     * shouldRequestLayout makes.
     */
    private var interceptRequestLayout: Boolean = false

    internal val snapHelper: CarouselSnapHelper

    private val outlineHelper: MultiCarouselTouchListener

    internal val carouselAnimator: CarouselAnimator


    init {
        val layoutManager = carouselLayoutManager
        layoutManager.setPendingLayoutMargin(margin)
        // set layoutManger
        setLayoutManager(layoutManager)
        val adapter = GroupViewAdapter(this)
        // set adapter to recyclerView
        setAdapter(adapter)
        // The layout manager keeps the adapter too, and groupViewAdapter must be set for
        // selection, carouselViews and resetDrawScreenshot to do anything.
        layoutManager.setCarouselViewAdapter(adapter)
        groupViewAdapter = adapter
        setHasFixedSize(true)
        // The snap helper is only built here; stopCarouselAnimation attaches it and onStopScroll
        // detaches it.
        snapHelper = CarouselSnapHelper(this, layoutManager)
        outlineHelper = MultiCarouselTouchListener()
        outlineHelper.attachCarouselView(this)
        carouselAnimator = CarouselAnimator(this)
        carouselAnimator.setItemOffset(margin)
        // The same animator is the RecyclerView item animator, so its pending items decide
        // isCarouselViewMode.
        itemAnimator = carouselAnimator
        // Uses 80% of the platform touch slop, rounded: a scaled slop of 8 px gives 6.4, so 6 px.
        setCustomTouchSlop((ViewConfiguration.get(context).scaledTouchSlop * 0.8f).roundToInt())
        setOverScrollEnable(false)
    }

    private fun initCarouselListener() {
        // Each call builds a fresh manager around the layout manager, registers it and replaces
        // the reference held here.
        carouselListener = SwipeDownManagerDefault(carouselLayoutManager)
        carouselLayoutManager.setCarouselListener(carouselListener!!)
    }

    private fun dispatchClickChildEvent(
        view: View,
        ev: MotionEvent,
    ): Boolean {
        // Starts true and is ANDed with each result, so the method returns true only if the child
        // handles both DOWN and UP; forEach still sends UP after an unhandled DOWN.
        var isHandle = true
        val actions = intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
        actions.forEach { action ->
            ev.setAction(action)
            val result = view.dispatchTouchEvent(ev)
            isHandle = isHandle and result
            GCPLog.info(
                TAG,
                "dispatchClickChildEvent, action: $action, isHandled: $isHandle"
            )
        }
        return isHandle
    }

    /**
     * Children are scanned from the highest index down, and every visible or animating child whose
     * hit rect holds the point gets its own DOWN/UP pair, not only the first one.
     */
    private fun findViewToDispatchClickEvent(event: MotionEvent) {
        val isClickMotionEvent = isClickMotionEvent(event)

        if (!isClickMotionEvent) {
            return
        }

        val childRect = Rect()
        for (index in childCount - 1 downTo 0) {
            val child = getChildAt(index)
            if (child.visibility == VISIBLE || child.animation != null) {
                // The hit rect is in this view's coordinates, so scrollX and scrollY are added to
                // the touch point to put it in the same space.
                child.getHitRect(childRect)
                // 使用scrollX和scrollY来获取真实的坐标
                val isTouch = childRect.contains(
                    event.x.toInt() + scrollX,
                    event.y.toInt() + scrollY
                )

                // 基于原event开子Event
                val customEvent = MotionEvent.obtain(event)
                // Moving by scroll minus the child's left and top gives child-local coordinates:
                // with x 300, scrollX 0 and left 250 the copy lands at x 50.
                val translateX = (scrollX - child.left).toFloat()
                val translateY = (scrollY - child.top).toFloat()
                customEvent.offsetLocation(translateX, translateY)
                // The copy is made and recycled for every candidate child, including ones the
                // touch misses.
                if (isTouch) {
                    GCPLog.info(
                        TAG,
                        "findViewToDispatchClickEvent, dispatchClickEvent."
                    )
                    dispatchClickChildEvent(child, customEvent)
                }
                // 回收重新开的Event
                customEvent.recycle()
            }
        }
    }

    private fun isClickMotionEvent(e: MotionEvent): Boolean {
        // Deltas and distance are truncated to whole pixels: a down at (100,100) and a lift at
        // (106,108) give 6 and 8, so a length of 10, which fails the strict test against 10.
        val deltaX = (e.x - touchDownX).toInt()
        val deltaY = (e.y - touchDownY).toInt()
        val deltaLength = sqrt((deltaX * deltaX + deltaY * deltaY).toDouble()).toInt()

        // A click also needs the lift to come within the long-press timeout after the down time
        // recorded in onInterceptTouchEvent.
        val isClickEvent = System.currentTimeMillis() - touchDownTime < ViewConfiguration.getLongPressTimeout() && deltaLength < 10

        GCPLog.debug(TAG, "isClickMotionEvent, result: $isClickEvent")
        return isClickEvent

    }

    fun stopCarouselAnimation() {
        // Registering this view as swipe listener does nothing until initCarouselListener has
        // created the manager.
        snapHelper.attachToRecyclerView()
        carouselListener?.setListener(this)
    }

    private fun resetDrawScreenshot(carouselView: MultiCarouselView) {
        GCPLog.debug(TAG, "resetDrawScreenshotRunnable run $carouselView")
        // Clears each scene's child card state, then invalidates only the children of the selected
        // scene, and finally this view; without an adapter only the final invalidate runs.
        carouselView.groupViewAdapter ?.getCarouselViews()?.forEachIndexed { index, sceneView ->
            sceneView.updateChildCardsState(false)
            carouselView.groupViewAdapter?.let {
                if (it.getSelectedIndex() == index) {
                    for (i in 0 until sceneView.childCount) {
                        sceneView.getChildAt(i).invalidate()
                    }
                }
            }

        }
        carouselView.invalidate()
    }

    // 重新注册监听
    fun initCarouselListenerAgain() {
        initCarouselListener()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A null event has no action, so neither branch runs and only the forwarding below sees
        // it.
        val action = ev ?.action
        when {
            action == MotionEvent.ACTION_DOWN -> {
                isTouching = true
            }
            // Cancel counts as a lift too, so isRecentlyTouched and the touch-up callback also
            // react to aborted gestures.
            action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL -> {
                lastTouchTime = SystemClock.elapsedRealtime()
                isTouching = false
                callback?.onTouchUp()
            }
        }
        // The result returned comes from normal dispatch alone; the layout manager sees the event
        // before it and the snap helper after it.
        carouselLayoutManager.handleTouchEvent(this, ev)
        val result = super.dispatchTouchEvent(ev)
        snapHelper.onDispatchTouchEvent(ev)
        return result
    }

    fun notifyAnimAction(animAction: AnimAction) {
        groupViewAdapter?.cancelAnimAction(animAction)
    }

    val currentCarouselItemView: SceneView?
        get() {
            val index = groupViewAdapter?.getSelectedIndex()
            return if (index != null) groupViewAdapter?.getCarouselItemView(index) else null
        }

    fun startAnimatorOnAttach(list: List<CardStackItem>, sceneId: String) {
        // Before attach, the update waits in an AttachStateListener that removes itself on the
        // first attach; two calls before attach queue two listeners.
        if (isAttachedToWindow) {
            carouselAnimator.animateUpdateCarouselView(list, sceneId)
        } else {
            addOnAttachStateChangeListener(AttachStateListener(this, this, list, sceneId))
        }
    }

    /**
     * 设置当前选择
     *
     * @param index 指定项
     */
    fun setCurrentItem(index: Int) {
        groupViewAdapter?.setSelectedIndex(index)
    }

    override fun onProgressChanged(scale: Float, translationY: Float) {
        GCPLog.debug(TAG, "doPullDownAnimation: $scale, $translationY")
        // All three SwipeDownListener callbacks are dropped while no CardViewCallbacks is set.
        carouselViewListener ?.onPullProgress(scale, translationY)
    }

    override fun onScaleChanged(scale: Float) {
        GCPLog.debug(TAG, "updateItemFinalScale: $scale")
        carouselViewListener ?.onStretch(scale)
    }

    override fun onDirectionChanged(direction : Int) {
        GCPLog.debug(TAG, "onExpandStackQuickly: $direction, $carouselViewListener")
        // The direction carries the sign, so only the magnitude of the layout manager's average
        // velocity is passed on.
        carouselViewListener?.onExpandQuickly(direction, abs(carouselLayoutManager.consumeAverageVelocity()))
    }

    val carouselViews: List<SceneView>?
        get() = if (isCarouselViewMode) {
            groupViewAdapter ?.getCarouselViewsInAnimating()
        } else {
            groupViewAdapter ?.getCarouselViews()
        }

    fun stopAnimatorAndReset() {
        carouselAnimator.executePendingAnimations()
    }

    val isCarouselViewMode: Boolean
        get() = carouselAnimator.hasPendingItems()

    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        // Generic motion events such as pointer scroll also reach the snap helper, before normal
        // handling.
        snapHelper.onDispatchTouchEvent(event)
        return super.onGenericMotionEvent(event)
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        if (e != null && (e.action == MotionEvent.ACTION_DOWN || e.action == MotionEvent.ACTION_POINTER_DOWN)) {
            // Adding 0.5 before truncation rounds non-negative coordinates, so 12.6 becomes 13;
            // the down time is taken only for the first pointer's down.
            touchDownX = (e.x + 0.5f).toInt()
            touchDownY = (e.y + 0.5f).toInt()
            if (e.action == MotionEvent.ACTION_DOWN) {
                touchDownTime = System.currentTimeMillis()
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val width = MeasureSpec.getSize(widthSpec)
        val height = MeasureSpec.getSize(heightSpec)
        GCPLog.debug(TAG, "onMeasure: width=$width, height=$height")
        super.onMeasure(widthSpec, heightSpec)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        if (e != null && e.action == MotionEvent.ACTION_UP) {
            // A possible click is replayed to the children before RecyclerView handles the same UP
            // event.
            findViewToDispatchClickEvent(e)
        } else if (e != null && (e.action == MotionEvent.ACTION_DOWN || e.action == MotionEvent.ACTION_POINTER_DOWN)) {
            // The down position is refreshed here as well, but the down time is set only in
            // onInterceptTouchEvent.
            touchDownX = (e.x + 0.5f).toInt()
            touchDownY = (e.y + 0.5f).toInt()
        }
        return super.onTouchEvent(e)
    }

    override fun requestLayout() {
        if (!interceptRequestLayout) {
            super.requestLayout()
        }
    }

    /**
     * 设置 CarouselAnimatorListener
     *
     */
    fun setCarouselAnimatorListener(carouselAnimatorListener: CarouselAnimationListener) {
        carouselAnimator.setAnimationListener(carouselAnimatorListener)
    }

    /**
     * 设置指示器
     */
    fun setCarouselIndicator(carouselIndicator: DotsIndicator?) {
        dotsIndicator = carouselIndicator
    }

    fun setCarouselViewListener(listener: CardViewCallbacks?) {
        carouselViewListener = listener
    }

    fun setInterceptRequestLayout(interceptRequestLayout: Boolean) {
        this.interceptRequestLayout = interceptRequestLayout
    }

    /**
     * 设置是否为高亮模式
     * @param isBright true为高亮
     */
    fun setIsBright(isBright: Boolean) {
        dotsIndicator?.setIsBright(isBright)
    }

    /**
     * 当快速关闭卡包时是否需要进行校准
     * @param isInitItemByStackClose 是否需要校准
     */
    fun setIsInitItemByStackClose(isInitItemByStackClose: Boolean) {
        carouselLayoutManager.setLayoutWhileScrolling(isInitItemByStackClose)
    }

    /**
     * 设置margin
     *
     */
    fun setMargin(margin: Int) {
        // An unchanged margin returns early. Otherwise it reaches the layout manager as a pending
        // margin and the animator as item offset, while the outline keeps the margin it was built
        // with until setOuterRadius runs again.
        if (this.margin == margin) {
            GCPLog.debug(TAG, "setMargin,margin is same as last time,return!")
            return
        }
        this.margin = margin
        carouselLayoutManager.setPendingLayoutMargin(margin)
        carouselAnimator.setItemOffset(margin)

        GCPLog.info(TAG, "set margin to $margin")
    }

    /**
     * 设置圆角
     * @param radius 圆角大小
     */
    fun setOuterRadius(radius: Float) {
        this.outerRadius = radius
        GCPLog.info(TAG, "set radius to " + this.outerRadius + " and margin " + this.margin)

        // Clipping to the outline is switched on every call, and the new provider reads the
        // current margin as well as the radius.
        clipToOutline = true
        outlineProvider = createOutlineProvider()
        invalidateOutline()
    }

    fun setRefreshable(enable: Boolean) {
        carouselAnimator.setRefreshable(enable)
    }

    fun setScrollState(isScrolling: Boolean) {
        carouselAnimator.setScrolling(isScrolling)
        carouselLayoutManager.setScrolling(isScrolling)
    }

    val isSnapHelperActive: Boolean
        get() = snapHelper.isFlingAnimating()



    /**
     * True while a finger is down and for 800 ms after the last UP or CANCEL: after a lift at
     * elapsed 10000 ms it is still true at 10500 and false at 10800.
     */
    val isRecentlyTouched: Boolean
        /*
        * 是否正在触摸或刚刚抬起
         */
        get() = isTouching || SystemClock.elapsedRealtime() - lastTouchTime < LONG_CLICK_MS

    fun notifyAnimActionAll(animAction: AnimAction) {
        groupViewAdapter?.applyAnimAction(animAction)
    }

    fun shouldRequestLayout() {
        // Requests at most one layout, at the first child with a pending layout; while
        // interceptRequestLayout is set, even that request is dropped.
        for (i in 0 until childCount) {
            val child: View? = getChildAt(i)
            if (child != null && child.isLayoutRequested) {
                GCPLog.info(TAG, "shouldRequestLayout child=$child")
                requestLayout()
                return
            }
        }
    }

    fun postFrameCallbackReset() {
        numFrames = 16
        Choreographer.getInstance().postFrameCallback(resetDrawPicFrameCallback)
    }

    fun safeNotifyDataSetChanged() {
        // RecyclerView rejects adapter change notifications while it computes a layout, so here
        // the change is dropped with a warning and not retried.
        if (isComputingLayout || isLayoutSuppressed) {
            GCPLog.warn(
                TAG,
                "safeNotifyDataSetChanged isComputingLayout $isComputingLayout, isLayoutSuppressed $isLayoutSuppressed."
            )
            return
        }
        carouselLayoutManager.clearRecycledViews()
        groupViewAdapter?.notifyDataSetChanged()
    }

    /**
     * 停止重绘
     */
    fun cancelFrameCallback() {
        numFrames = 16
        // Removing the same instance that postFrameCallbackReset posted cancels a pending frame;
        // numFrames is reset to 16 as well.
        Choreographer.getInstance().removeFrameCallback(resetDrawPicFrameCallback)
        GCPLog.debug(TAG, "cancelFrameCallback: FrameCallback has been canceled")
    }

    fun createOutlineProvider(): ViewOutlineProvider {
        // Radius and margin are summed: a radius of 24f with a margin of 8 passes 32f.
        return RoundRectOutlineProvider((outerRadius + margin))
    }

    fun onStopScroll() {
        // Undoes stopCarouselAnimation and also removes any running carousel animation.
        snapHelper.detachFromRecyclerView()
        carouselAnimator.removeRunningAnimation()
        carouselListener?.removeListener(this)
    }

    companion object {
        private const val TAG = "MultiCarouselView"

        /**
         * Window, in milliseconds after a lift, during which isRecentlyTouched stays true.
         */
        private const val LONG_CLICK_MS: Long = 800
    }

}
