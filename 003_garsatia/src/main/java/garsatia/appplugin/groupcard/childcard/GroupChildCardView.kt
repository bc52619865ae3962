/*
 * Hosts one child card inside a group card, stacking a blur layer under the supplied content view,
 * clipping drawing to a rounded path and routing touches to a gesture detector that drives a
 * press-scale animator. setView swaps the content, adding blurView first and the content second,
 * and measures each child at once from the measured size or from a size cache shared per
 * layoutGravity. For seedling cards, onDraw can draw a cached screenshot instead of normal
 * content; refreshScreenshot fills that cache through the action listener. Blur is switched with
 * requestBlur, which reports to the group card callback on the main thread and waits for blurView
 * to attach when needed. updateBlur and updateBlurAnimation then act only while blur is enabled.
 */
package garsatia.appplugin.groupcard.childcard

import android.animation.Animator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import androidx.core.view.children
import app.groupcard.broadcast.hasVisiblePixels
import app.groupcard.broadcast.FeatureSwitch
import app.groupcard.broadcast.ThreadDispatcher
import app.cardanim.AnimatableView2 as AnimatableView
import app.cardanim.CardAlphaAnimator
import app.cardanim.CardScaleAnimator
import ixrolin.ChildCardInfo
import com.oplus.graphics.OplusPath
import com.oplus.graphics.OplusPathAdapter
import com.oplus.groupcard.plugin.utils.GCPLog
import groupcard.indicator.BlurView
import app.groupcard.layout.LayoutHelper
import app.groupcard.layout.OsVersion
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardConfigInfo
import garsatia.app.groupcard.GroupCardConfig
import garsatia.app.groupcard.IGroupCardCallback
import garsatia.app.groupcard.plugininterface.AnimAction
import garsatia.appplugin.groupcard.GroupCardView
import screenshot.ScreenshotCache

class GroupChildCardView(context: Context) : FrameLayout(context), AnimatableView {
    /**
     * One of two flags. onDraw draws the cached screenshot only when this or needDrawAnimView is
     * true and a non-recycled bitmap exists.
     */
    var needDrawScreenShot = false

    /**
     * Set only by requestBlur after its support checks pass. Gates updateBlur, updateBlurAnimation
     * and the blurView visibility chosen in setView.
     */
    private var blurEnabled = false

    var sceneKey: String? = null
        set(value) {
            field = value
            // Appends rather than replaces, so each assignment adds another suffix: setting "a"
            // and then "b" gives "GroupChildCardView[n][a][b]".
            logTag += "[$value]"
        }

    /**
     * Key into both LayoutHelper.sizeCache and ScreenshotCache. The value -1 stays in use until a
     * caller assigns a gravity.
     */
    var layoutGravity: Int = -1

    var needDrawAnimView = false

    /**
     * When false, gesture detectors are fed in dispatchTouchEvent for every event. When true, they
     * are fed only from onTouchEvent, which this view receives only when no child consumed the
     * event.
     */
    var ignoreTouchFlag = false

    /**
     * While true, dispatchTouchEvent returns true for every event, so neither children nor the
     * gesture detectors see them.
     */
    private var touchBlocked = false

    var logTag = "GroupChildCardView[${hashCode()}]"

    var orderInGroupCard = -1

    /**
     * 外部提供的圆角大小，用于构建 GasView 模糊区域的clipPath
     */
    private val blurCornerRadii = FloatArray(8)

    /**
     * Drives the alpha of the content view handed to it in setView. touchHelper scales this view
     * on press.
     */
    private val childCardAnimator = CardAlphaAnimator(this@GroupChildCardView)
    private val touchHelper = CardScaleAnimator(this@GroupChildCardView)
    private val gestureHandler = CardGestureDetector(context)

    /**
     * Rebuilt only in updateClipPath. It therefore holds the size measured at the time
     * childCardRadius was last assigned, not the current size.
     */
    private val clipPath = Path()
    /**
     * Lazy, so each platform wrapper is built only on the OS branch that uses it. Both wrap
     * clipPath, so their shapes land in that same path.
     */
    private val oplusPathOS15 by lazy {
        OplusPath(clipPath)
    }

    private val oplusPathOS16 by lazy {
        OplusPathAdapter(clipPath, 0)
    }

    internal val blurView = BlurView(context)

    /**
     * Part of the screenshot cache key, together with sceneKey and layoutGravity.
     */
    var groupCardTimestamp = -1L

    companion object

    var contentView: View? = null

    fun setView(view: View?) {
        // Passing the current instance again is only logged, so the children stay as they are.
        if (view != contentView) {
            //检查GroupChildCardView是否是在屏幕内
            val isChildCardViewInScreen = findGroupCardParent(this)?.parent != null
            val isTargetViewInScreen = findGroupCardParent(view)?.parent != null
            GCPLog.debug(
                logTag,
                "setView: isChildCardViewInScreen=$isChildCardViewInScreen, isTargetViewInScreen=$isTargetViewInScreen"
            )
            // Refuses when this card has no attached GroupCardView ancestor but the new view does.
            // Otherwise addChildViewIfNeeded would pull the view out of an on-screen group card
            // into an off-screen one.
            if (!isChildCardViewInScreen && isTargetViewInScreen) {
                GCPLog.warn(logTag, "setView: childCardView is not in screen,return")
                return
            }

            GCPLog.info(logTag, "setView: set contentView to $view")
            // This also removes blurView. It is re-added before the content so that FrameLayout
            // draws the content on top of it. For a null view the card is left with no children.
            removeAllViews()
            view?.let {
                addChildViewIfNeeded(blurView)
                addChildViewIfNeeded(it)
            }
            blurView.visibility = if (blurEnabled) View.VISIBLE else View.GONE

            contentView = view
            view?.let {
                // The alpha animator keeps the previous view when the new view is null.
                childCardAnimator.setView(it)
            }
        } else {
            GCPLog.warn(logTag, "setView: view is same as contentView: $contentView")
        }
    }

    var childCardInfo: ChildCardInfo? = null
        set(value) {
            field = value
            value?.cardConfigInfo?.run {
                // Adds the service id and type to every later log line of this card.
                logTag += "[$serviceId&$type]"
            }
        }

    var groupCardConfig: GroupCardConfig? = null

    var groupCardCallback: IGroupCardCallback? = null

    var childCardRadius: ChildCardRadius? = null
        set(value) {
            field = value
            value?.let {
                // Order is left-top, right-top, right-bottom, left-bottom. These four values go to
                // onTargetViewChanged on each touch.
                edgeRadii[0] = value.leftTopRadius
                edgeRadii[1] = value.rightTopRadius
                edgeRadii[2] = value.rightBottomRadius
                edgeRadii[3] = value.leftBottomRadius

                // Each corner is repeated as an x,y pair because Path.addRoundRect and blurView
                // take eight values. Assigning null keeps the previous radii and path.
                blurCornerRadii[0] = value.leftTopRadius // 左上角 x
                blurCornerRadii[1] = value.leftTopRadius // 左上角 y
                blurCornerRadii[2] = value.rightTopRadius // 右上角 x
                blurCornerRadii[3] = value.rightTopRadius // 右上角 y
                blurCornerRadii[4] = value.rightBottomRadius // 右下角 x
                blurCornerRadii[5] = value.rightBottomRadius // 右下角 y
                blurCornerRadii[6] = value.leftBottomRadius // 左下角 x
                blurCornerRadii[7] = value.leftBottomRadius // 左下角 y

                updateClipPath()
            }
        }

    /**
     * 分别表示4个顶点的圆角半径
     */
    private val edgeRadii = FloatArray(4)

    var cardActionListener: CardActionListener? = null

    val sizeType: Int
        get() = childCardInfo?.cardConfigInfo?.size ?: 0

    /**
     * Down shrinks the card, and up or cancel restores it. A long press also restores the scale,
     * so the card does not stay shrunk while the press is held.
     */
    init {
        gestureHandler.addTouchListener(object : CardGestureDetector.TouchEventListener {
            override fun onTouchUp() {
                touchHelper.restoreScale()
                cardActionListener?.notifyTouch()
            }

            override fun onTouchCancel() {
                touchHelper.restoreScale()
            }

            override fun onTouchDown() {
                touchHelper.zoomOut()
            }
        })

        gestureHandler.addLongPressListener {
            touchHelper.restoreScale()
        }
        // A clickable FrameLayout consumes the stream in onTouchEvent, so later events of a
        // gesture keep reaching this view.
        isClickable = true
    }

    fun getLastTouchEndTime() = gestureHandler.getLastEventTime()

    /**
     * On OS16 and OS15, a smooth rounded rect with the single LayoutHelper.cardRadius is used for
     * every corner. Other versions use the per-corner radii. The per-corner values are always
     * pushed to blurView, whichever branch runs.
     */
    private fun updateClipPath() {
        clipPath.reset()
        val rect = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        if (OsVersion.isOs16()) {
            oplusPathOS16.addSmoothRoundRect(
                rect,
                LayoutHelper.cardRadius,
                LayoutHelper.cardRadius,
                1.1f,
                Path.Direction.CCW
            )
        } else if (OsVersion.isOs15()) {
            oplusPathOS15.addSmoothRoundRect(
                rect,
                LayoutHelper.cardRadius,
                LayoutHelper.cardRadius,
                1.1f,
                Path.Direction.CCW
            )
        } else {
            clipPath.addRoundRect(
                rect,
                blurCornerRadii,
                Path.Direction.CW
            )
        }
        blurView.setCornerRadii(blurCornerRadii)
    }

    private fun addChildViewIfNeeded(view: View) {
        // Android forbids adding a view that already has a parent, so the view is detached first.
        // A view already under this card is left untouched.
        if (view.parent != this) {
            if (view.parent is ViewGroup) {
                (view.parent as ViewGroup).removeView(view)
            }

            val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            addView(view, lp)

            // Sized right away so the child has bounds before the next layout pass.
            measureAndLayoutView(view)
        }
    }

    /**
     * Example: when measuredWidth is 0 and the cache holds (300,150) for this gravity, the child
     * is measured exactly 300x150 and laid out at (0,0,300,150).
     */
    private fun measureAndLayoutView(view: View) {
        val cardSizeCache = LayoutHelper.sizeCache
        val cacheSize: Point? = cardSizeCache.get(layoutGravity)
        val childViewWidth: Int
        val childViewHeight: Int
        if (measuredWidth > 0 && measuredHeight > 0) {
            // 这行用View实例上的实际宽度
            childViewWidth = measuredWidth
            childViewHeight = measuredHeight
        } else if (cacheSize != null) {
            // 尚未完成测量的时候，只能用缓存的大小。
            childViewWidth = cacheSize.x
            childViewHeight = cacheSize.y
        } else {
            // 完全没有缓存可用，更要用0，测出来就是0了。
            childViewWidth = 0
            childViewHeight = 0
        }

        view.measure(
            MeasureSpec.makeMeasureSpec(childViewWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(childViewHeight, MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, childViewWidth, childViewHeight)
    }

    /**
     * Returns no animators while a touch is active, so no alpha animation starts under the finger.
     * An OUT action starts the animator in its out direction.
     */
    override fun createAnimators(action: AnimAction): List<Animator> {
        GCPLog.debug(
            logTag,
            "create animator for action $action childView is pressed $isPressed, isFocused $isFocused",
        )
        if (isGestureActive()) {
            return emptyList()
        }

        val start = childCardAnimator.start(action.action == AnimAction.Action.OUT, action.duration, action.interpolator)
        return listOf(start)
    }

    /**
     * Only MASK-target actions apply, and none apply while a gesture is active.
     */
    override fun isApplicableTo(action: AnimAction): Boolean {
        GCPLog.debug(
            logTag,
            "apply action $action childView is pressed $isPressed, isFocused $isFocused",
        )
        if (isGestureActive()) {
            return false
        }

        return action.target == AnimAction.Target.MASK
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        val result = super.dispatchKeyEvent(event)
        GCPLog.info(
            logTag,
            "dispatchKeyEvent ${event?.keyCode}, serviceId: ${childCardInfo?.serviceInfo?.serviceId}, result: $result"
        )
        return result
    }

    /**
     * Order per event: the callback gets the card and its edge radii, the listener is notified,
     * and the single-tap detector is fed regardless of ignoreTouchFlag. Then the other detectors
     * are fed when the flag is clear, before normal dispatch to children.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (touchBlocked) {
            return true
        }
        ev?.let {
            groupCardCallback?.onTargetViewChanged(this, edgeRadii, ev)

            cardActionListener?.notifyTouch()
            gestureHandler.feedSingleTapDetector(ev)
        }

        if (!ignoreTouchFlag) {
            dispatchGestureEvent(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Feeds the touch-state detector, which drives zoom and restore, and the long-press detector.
     * It is reached from only one of two places, chosen by ignoreTouchFlag.
     */
    private fun dispatchGestureEvent(ev: MotionEvent?) {
        ev?.let {
            gestureHandler.dispatchTouchEvent(it)
            gestureHandler.feedLongPressDetector(it)
        }
    }

    fun addGestureListener(listener: CardGestureDetector.SingleTapUpListener) {
        gestureHandler.addSingleTapUpListener(listener)
    }

    /**
     * Also true after setGestureDetectorTouchState(true) forces the detector state.
     */
    fun isGestureActive(): Boolean {
        return gestureHandler.isTouchActive()
    }

    /**
     * Blur removal is requested before the callback and listeners are cleared. resetGestureState
     * also drops the listeners added in init, so the card no longer scales on press afterwards.
     */
    fun release() {
        //销毁时清除模糊和释放资源
        requestBlur(false)

        groupCardCallback = null
        resetGestureState()
        cardActionListener = null
        blurView.release()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        GCPLog.info(logTag, "onAttachedToWindow $contentView")
        // Schedules a check for a zero size that a stalled layout request may have left behind.
        requestLayoutIfNeed()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        GCPLog.info(logTag, "onDetachedFromWindow $contentView")
    }

    override fun onDraw(canvas: Canvas) {
        // Applied before any drawing, so the screenshot and super.onDraw are both limited to the
        // rounded path.
        canvas.clipPath(clipPath)
        // Any exception is logged and swallowed, so a failed frame draws only what ran before the
        // failure.
        runCatching {
            childCardInfo?.let { info ->
                val serviceType = CardConfigInfo.toCategory(info.cardConfigInfo.category)
                val isSeedingCard = serviceType == CardCategory.SEEDLING
                GCPLog.info(
                    logTag,
                    "onDraw, currentChild is $this, isSeedingCard = $isSeedingCard, serviceType:$serviceType" +
                            ", childCardInfo:${childCardInfo}, serviceInfo:${childCardInfo?.serviceInfo}"
                )
                if (isSeedingCard) {
                    val screenshot = ScreenshotCache.getScreenshot(
                        groupCardTimestamp,
                        sceneKey,
                        layoutGravity
                    )
                    val isScreenShotValid = screenshot != null
                    // A recycled bitmap cannot be drawn, so both checks are required. Without
                    // them, normal drawing is used.
                    val isScreenShotNotRecycled = screenshot != null && !screenshot.isRecycled
                    GCPLog.info(
                        logTag,
                        "onDraw,screenshot=$screenshot," +
                                "isViewScreenShotNotRecycled=$isScreenShotNotRecycled," +
                                "needDrawScreenShot=$needDrawScreenShot,needDrawAnimView=$needDrawAnimView"
                    )
                    if (isScreenShotValid && isScreenShotNotRecycled && (needDrawScreenShot || needDrawAnimView)) {
                        screenshot?.let { canvas.drawBitmap(it, 0f, 0f, null) }
                    } else {
                        super.onDraw(canvas)
                    }
                } else {
                    super.onDraw(canvas)
                }
            } ?: super.onDraw(canvas)
        }.onFailure {
            GCPLog.error(logTag, "onDraw error:$it")
        }
    }

    /**
     * Captures a screenshot when attached and either force is set or animView turns on while both
     * flags are off. Example: with both flags false and animView true, the card captures, caches
     * the bitmap and sets needDrawAnimView. A repeated call then skips capture because the flag is
     * already set.
     */
    fun refreshScreenshot(animView: Boolean, force: Boolean = false) {
        if (((!needDrawAnimView
                    && !needDrawScreenShot
                    && animView)
                    || force)
            && isAttachedToWindow
        ) {
            cardActionListener?.takeScreenshot()?.let { bitmap ->
                if (hasVisiblePixels(bitmap)) {
                    ScreenshotCache.putScreenshot(groupCardTimestamp, sceneKey, layoutGravity, bitmap)
                    GCPLog.debug(logTag, "setDrawScreenshotForAnim update viewScreenShot:$bitmap")
                } else {
                    GCPLog.warn(logTag, "setDrawScreenshotForAnim Screenshot is transparent:$bitmap")
                }
            }
        }
        // Redraws only on a real change of the flag.
        if (needDrawAnimView != animView) {
            needDrawAnimView = animView
            invalidate()
        }
    }

    fun applyAnimAction(action: AnimAction) {
        // Unlike updateBlurAnimation, this forwards the action whether or not blur is enabled.
        blurView.applyAnimAction(action)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val sizeCache = LayoutHelper.sizeCache
        val cacheSize: Point? = sizeCache.get(layoutGravity)
        // The cached Point is updated in place only when one already exists. With no entry, the
        // safe calls do nothing. Example: cache (300,150) and a measured size of 320x150 become
        // (320,150) for later pre-measure sizing.
        if (measuredWidth > 0 && measuredHeight > 0 &&
            (cacheSize == null || measuredWidth != cacheSize.x || measuredHeight != cacheSize.y)
        ) {
            cacheSize?.x = measuredWidth
            cacheSize?.y = measuredHeight
        }
    }

    /**
     * Returns the nearest GroupCardView ancestor, or null. The child itself is never checked.
     */
    private fun findGroupCardParent(child: View?): GroupCardView? {
        var result: View? = null
        if (child != null) {
            var parent = child.parent
            while (parent != null) {
                if (parent is GroupCardView) {
                    result = parent
                    break
                } else {
                    parent = parent.parent
                }
            }
        }

        return result as? GroupCardView
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (ignoreTouchFlag) {
            dispatchGestureEvent(event)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Clears all three listener lists, including the ones registered in init.
     */
    fun resetGestureState() {
        gestureHandler.clearSingleTapUpListeners()
        gestureHandler.clearTouchListeners()
        gestureHandler.clearLongPressListeners()
    }

    fun setTouchBlocked(blocked: Boolean) {
        touchBlocked = blocked
    }

    fun setGestureDetectorTouchState(state: Boolean) {
        gestureHandler.setTouchActive(state)
    }

    fun resetBlurView() {
        // Zeroes the blur region without auto refresh, whether or not blur is enabled.
        blurView.updateBlurRegion(0, 0, false)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(super.toString())
        sb.append(",hashCode:${hashCode()}")
        // Lists blurView and the content view when present.
        children.forEach {
            sb.append(",childView:$it")
        }
        return sb.toString()
    }

    fun updateBlur(height: Int, width: Int, autoRefresh: Boolean) {
        if (blurEnabled) {
            // Arguments pass through in height, width order.
            blurView.updateBlurRegion(height, width, autoRefresh)
        }
    }

    //使用统一方式来更新模糊的动画状态
    fun updateBlurAnimation(action: AnimAction) {
        if (blurEnabled) {
            blurView.updateAnimAction(action)
        }
    }

    /**
     * Returns false when blur is unsupported, leaving state unchanged. It also returns false when
     * enabling with no callback, after blurEnabled is already set, and when disabling a blur that
     * was already off.
     */
    fun requestBlur(needBlur: Boolean): Boolean {
        if (!FeatureSwitch.isGasBlurSupported() || groupCardConfig?.supportBlur != true) {
            GCPLog.warn(logTag, "requestBlur not support gas blur!")
            return false
        }

        // Holds the previous state, so removal is reported only when blur was actually on.
        val shouldRemoveBlur = blurEnabled
        blurEnabled = needBlur
        ThreadDispatcher.runOnMain(Runnable {
            blurView.visibility = if (needBlur) View.VISIBLE else View.GONE
        })
        if (needBlur) {
            val callback = groupCardCallback ?: return false
            if (blurView.isAttachedToWindow) {
                // 已附加，直接在主线程请求模糊
                ThreadDispatcher.runOnMain(object : Runnable {
                    override fun run() {
                        callback.onRequestBlur(blurView, true, emptyMap())
                    }
                })
            } else {
                // 未附加，等附加到窗口后再请求模糊
                blurView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        blurView.removeOnAttachStateChangeListener(this)
                        ThreadDispatcher.runOnMain(Runnable {
                            callback.onRequestBlur(blurView, true, emptyMap())
                        })
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                    }
                })
            }
        } else {
            GCPLog.info(logTag, "requestBlur, needBlur=false, shouldRemoveBlur=$shouldRemoveBlur for $blurView")
            if (shouldRemoveBlur) {
                // 为了取消模糊效果
                ThreadDispatcher.runOnMain {
                    // Reads groupCardCallback when the runnable runs, not when it is posted.
                    val result = groupCardCallback?.onRequestBlur(blurView, false, emptyMap())
                    GCPLog.info(logTag, "requestBlur result: $result for $blurView")
                }
            } else {
                return false
            }
        }

        return true
    }

    private fun requestLayoutIfNeed() {
        // Posted so the size check runs after the current layout work.
        post {
            runCatching {
                if (measuredWidth == 0 || measuredHeight == 0) {
                    GCPLog.info(
                        logTag,
                        "requestLayoutIfNeed, width or height is 0, request layout"
                    )
                    // Collects ancestors from the parent up to the first GroupCardView and that
                    // card's parent. With no GroupCardView, every ancestor up to the top is
                    // collected.
                    val deque = ArrayDeque<ViewParent>()
                    var current: ViewParent? = parent
                    while (current != null && current !is GroupCardView) {
                        GCPLog.info(
                            logTag,
                            "requestLayoutIfNeed, parent: $current, isLayoutRequested: ${current.isLayoutRequested}"
                        )
                        deque.addLast(current)
                        current = current.parent
                        if (current is GroupCardView) {
                            GCPLog.info(
                                logTag,
                                "requestLayoutIfNeed, parent: $current, isLayoutRequested: ${current.isLayoutRequested}"
                            )
                            deque.addLast(current)
                            if (current.parent != null) {
                                GCPLog.info(
                                    logTag,
                                    "requestLayoutIfNeed, parent: ${current.parent}, isLayoutRequested: ${current.parent.isLayoutRequested}"
                                )
                                deque.addLast(current.parent)
                            }
                        }
                    }
                    // Walks from the outermost ancestor inward and re-requests layout on the first
                    // one that has a pending request while its parent has none. Example: for P1,
                    // P2, group card G and root R, if G is pending and R is not, only G is
                    // re-requested, which pushes the request upward again.
                    while (!deque.isEmpty()) {
                        val view1 = deque.removeLast()
                        if (view1.isLayoutRequested && view1.parent != null && !view1.parent.isLayoutRequested) {
                            GCPLog.info(
                                logTag,
                                "requestLayoutIfNeed, view: $view1, request layout."
                            )
                            view1.requestLayout()
                            break
                        }
                    }
                }
            }.onFailure {
                GCPLog.error(logTag, "requestLayoutIfNeed error: ${it.message}")
            }
        }
    }
}
