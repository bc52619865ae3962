/*
 * Wraps an inflated carousel layout (carousel, blurred background and dot indicator) in a
 * ConstraintLayout and decides when the indicator and background are shown or hidden. Scroll
 * callbacks, carousel animation callbacks and touch-up callbacks all lead into
 * showBackgroundAndIndicator or showIndicator. Hiding always goes through a main-looper Handler
 * message that scheduleHide posts, so any later show or schedule call cancels a hide that is still
 * pending. A second message stops and resets the carousel animator one second after an animation
 * ends or a touch is released, unless immediateDisplay asks for it at once. Shared flags
 * (isScrolling, isPopup, isMultiScene, hasSpaceForIndicator, launcherCanShowIndicator, autoHide)
 * decide each outcome, and every child reference is looked up once in the constructor.
 */
package groupcard.indicator

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.carousel.snap.AnimateType
import app.carousel.snap.CardViewCallbacks
import app.carousel.snap.CarouselAnimationListener
import app.groupcard.layout.LayoutHelper
import app.groupcard.sceneview.SceneView
import garsatia.app.groupcard.stack.CardStackItem
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.plugininterface.AnimAction
import garsatia.appplugin.groupcard.R
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView
import garsatia.appplugin.groupcard.widget.carousel.DotsIndicator
import garsatia.appplugin.groupcard.widget.carousel.MultiCarouselView

/**
 * 基于[MultiCarouselView]，在原有的基础上添加了[DotsIndicator]的功能
 * 如果有需要使用[MultiCarouselView] 功能的View，这这个类都一样可以实现
 */
abstract class IndicatorCarouselView : ConstraintLayout {

    companion object {
        private const val TAG = "IndicatorCarouselView"
        /**
         * Default delay in milliseconds that showIndicator passes to scheduleHide.
         */
        private const val SHOW_INDICATOR_DURATION: Long = 1000
        /**
         * Delay in milliseconds before MSG_DELAY_STOP_ANIMATOR fires; each delayExecuteAnimation
         * call restarts it.
         */
        private const val DELAY_EXECUTE_ANIM = 1000L
        private const val MSG_HIDE_INDICATOR = 1001
        private const val MSG_DELAY_STOP_ANIMATOR = 10001
    }

    /**
     * Set once in initView from the inflated layout; findViewById returns null for a missing id,
     * and every use here is a safe call except the cast in setCarouselViewMarginEnd.
     */
    internal var multiCarouselView: MultiCarouselView? = null
    internal var carouselViewListener: CardViewCallbacks? = null
    internal var indicator: DotsIndicator? = null
    /**
     * When true and the launcher has no inner indicator, canShowIndicator and showIndicator refuse
     * to show the dots; both hide methods also skip the background OUT animation.
     */
    internal var isPopup = false
    /**
     * Set by onScrolled and cleared in onScrollFinished; while it is true,
     * hideBackgroundAndIndicator returns early, so a hide message that arrives mid-scroll does
     * nothing.
     */
    internal var isScrolling = false
    internal var blurBackgroundView: CarouselBlurBackgroundView? = null
    /**
     * Last action given to animateBackground, kept only to detect a repeat of the same action.
     */
    internal var currentAnim: AnimAction? = null
    /**
     * One of the four conditions setIndicatorVisibility requires; this class reads it but never
     * assigns it.
     */
    var isVisible = false
    /**
     * Chooses the carousel end margin and indicator state in updateCarouselMargin, and gates
     * setMargin and setGroupCardMarginEnd.
     */
    internal var isMultiScene = false
    internal var margin = 0
    /**
     * When true, delayExecuteAnimation stops the animator immediately instead of after
     * DELAY_EXECUTE_ANIM; a touch-up resets it to false.
     */
    internal var immediateDisplay = false

    /**
     * The JvmName annotations give Java callers getIsStackEditViewOpen/setIsStackEditViewOpen in
     * place of Kotlin's default isStackEditViewOpen/setStackEditViewOpen for an "is" property.
     */
    @get:JvmName("getIsStackEditViewOpen")
    @set:JvmName("setIsStackEditViewOpen")
    var isStackEditViewOpen = false
    /**
     * Read when a deferred stop runs in onPreDraw; false skips the stop there. Changed only by
     * setLauncherRefreshEnable.
     */
    private var refreshableVisible: Boolean = true
    /**
     * Recomputed by shouldAutoHide; showOrHideIndicator is the only caller here that forwards it
     * to showIndicator.
     */
    internal var autoHide = true
    /**
     * Created on first use on the main looper, so both messages run on the UI thread;
     * handleMessage returns true, so each message counts as handled.
     */
    internal val uiHandler: Handler by lazy { Handler(context.mainLooper) { msg: Message -> handleMessage(msg) } }
    /**
     * A single lazily built instance, so the same object added in attachScrollListener can be
     * removed in detachScrollListener.
     */
    internal val scrollListener: RecyclerView.OnScrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Returns only when both dx and dy are zero, so a scroll along either axis marks
                // scrolling and shows the background.
                if (dx == 0 && dy == 0) return
                isScrolling = true
                showBackgroundAndIndicator()
            }

            /**
             * Idle ends the scroll; any other state, such as dragging or settling, keeps the
             * background and indicator shown.
             */
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollFinished()
                } else {
                    showBackgroundAndIndicator()
                }
            }
        }
    }

    var launcherCanShowIndicator: Boolean = true // 启动器是否允许展示indicator
    var hasSpaceForIndicator: Boolean = true // 空间是否充足用于展示indicator
    /**
     * Default status for showOrHideIndicator when no status is passed; onScrollFinished schedules
     * its 200 ms hide only while this equals "Normal".
     */
    var currentLauncherStatus: String = "Normal"
    var lastLauncherStatus: String = "Normal"

    /**
     * Volatile makes a write from one thread visible to reads from other threads.
     */
    @Volatile
    var currentTopState: String? = null
        set(value) {
            if (field != value) field = value
        }

    /**
     * Every constructor delegates to the three-argument one, so initView runs exactly once per
     * instance.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        initView(this.context)
    }

    private fun initView(context: Context) {
        GCPLog.d(TAG, "initView")
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // the id is set on this IndicatorCarouselView itself.
        LayoutInflater.from(context).inflate(R.layout.home_screen_groupcard_viewpager_layout, this).id =
            R.id.home_screen_groupcard_viewpager

        multiCarouselView = findViewById(R.id.carousel_view)
        multiCarouselView?.initCarouselListenerAgain()
        blurBackgroundView = findViewById(R.id.carousel_blur_background_view)
        indicator = findViewById(R.id.home_screen_carousel_card_indicator)
        indicator?.animatorListener = IndicatorAnimatorListener(context, this@IndicatorCarouselView)

        multiCarouselView?.setCarouselIndicator(indicator)

        // On start, the listener reports that animation is running and shows the indicator; on
        // end, it reports that animation has stopped, reports the selected item as shown and
        // schedules the delayed animator stop.
        multiCarouselView?.setCarouselAnimatorListener(object : CarouselAnimationListener {
            override fun onAnimationEnd(animatorType: AnimateType) {
                GCPLog.i("IndicatorCarouselView", "onAnimationEnd animatorType=$animatorType")
                carouselViewListener?.onAnimationRunning(false)
                multiCarouselView?.carouselAdapter?.getSelectedItem()?.let {
                    carouselViewListener?.onItemShown(it, animatorType)
                }
                delayExecuteAnimation()
            }

            override fun onAnimationStart(animatorType: AnimateType) {
                // INIT never reports running=true, yet onAnimationEnd always reports false.
                if (animatorType != AnimateType.INIT) {
                    carouselViewListener?.onAnimationRunning(true)
                }
                // For example, SILENT_UPDATE or INIT calls showIndicator() with autoHide=false and
                // never touches the background; every other type also animates the background in
                // when scrolling or in carousel mode.
                if (animatorType != AnimateType.SILENT_UPDATE && animatorType != AnimateType.INIT) {
                    showBackgroundAndIndicator()
                } else {
                    showIndicator()
                }
            }

            override fun onItemChanged(item: CardStackItem?) {
                item?.let {
                    carouselViewListener?.onItemChanged(item)
                }
            }
        })

        multiCarouselView?.callback = (object : MultiCarouselView.TouchUpCallback {
            override fun onTouchUp() {
                // Clearing the flag makes this touch-up use the one-second delayed stop rather
                // than an immediate reset.
                immediateDisplay = false
                delayExecuteAnimation()
            }
        })
    }

    /**
     * Inner-indicator support alone makes this true. Without it, the view needs space, no popup
     * and launcher permission; for example, with no support and isPopup true, the result is false.
     */
    private fun canShowIndicator(): Boolean {
        return LayoutHelper.isLauncherSupportInnerIndicator(context)
            || (hasSpaceForIndicator
                && !isPopup
                && launcherCanShowIndicator)
    }

    private fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_HIDE_INDICATOR -> {
                hideBackgroundAndIndicator()
            }

            MSG_DELAY_STOP_ANIMATOR -> {
                // While not VISIBLE, the stop waits for the next pre-draw. The listener removes
                // itself first so it runs once, and it checks refreshableVisible at that moment;
                // the VISIBLE branch stops without that check.
                if (visibility != VISIBLE) {
                    // 不可见时等到下一次绘制前再停止动画
                    viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            viewTreeObserver?.removeOnPreDrawListener(this)
                            if (refreshableVisible) {
                                multiCarouselView?.stopAnimatorAndReset()
                            }
                            return true
                        }
                    })
                } else {
                    multiCarouselView?.stopAnimatorAndReset()
                }
            }
        }
        return true
    }

    fun onPopupStateChange(isPopup: Boolean) {
        GCPLog.d(TAG, "onPopupStateChange, isPopup: $isPopup")
        this.isPopup = isPopup
        // Only launchers without an inner indicator react; visible becomes !isPopup, so opening a
        // popup ends in scheduleHide(0) when setIndicatorVisibility is false.
        if (!LayoutHelper.isLauncherSupportInnerIndicator(context)) {
            autoHide = true
            showOrHideIndicator(!isPopup)
        }
    }

    fun onSceneSupportChanged(isMultiScene: Boolean) {
        GCPLog.i(TAG, "onSceneSupportChanged:$isMultiScene")
        this.isMultiScene = isMultiScene
        // Posted, so the margin update runs in a later main-thread turn instead of during this
        // call.
        post { updateCarouselMargin() }
    }

    /**
     * Defers the animation until the blur view is attached; the listener unregisters itself, so
     * the animation plays at most once per call.
     */
    fun animateBackgroundWhenAttached(animAction: AnimAction) {
        blurBackgroundView?.let {
            if (it.isAttachedToWindow) {
                animateBackground(animAction)
            } else {
                it.addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        it.removeOnAttachStateChangeListener(this)
                        animateBackground(animAction)
                    }

                    override fun onViewDetachedFromWindow(v: View) {}
                })
            }
        }
    }

    fun animateBackground(animAction: AnimAction) {
        blurBackgroundView?.let {
            // Compared with ==, i.e. equals. The carousel is notified when the blur view reports
            // that it played, or when the action differs from the last one; a repeated action that
            // does not play sends no notification.
            val sameAnim = currentAnim == animAction
            currentAnim = animAction

            if (it.playAnimation(animAction) || !sameAnim) {
                multiCarouselView?.notifyAnimAction(animAction)
                multiCarouselView?.notifyAnimActionAll(animAction)
            }
        }
    }

    fun animateCarousel(animAction: AnimAction) {
        multiCarouselView?.notifyAnimAction(animAction)
        multiCarouselView?.notifyAnimActionAll(animAction)
    }

    fun setCarouselListener(carouselViewListener: CardViewCallbacks) {
        this.carouselViewListener = carouselViewListener
        multiCarouselView?.let { it.setCarouselViewListener(carouselViewListener) }
    }

    /**
     * Drops a pending hide message and any running indicator animation, leaving the indicator in
     * its current state.
     */
    fun cancelIndicatorHide() {
        uiHandler.removeMessages(MSG_HIDE_INDICATOR)
        indicator?.cancelAnimations()
    }

    fun updateCarouselMargin() {
        // Worked example: groupWidthMarginEnd 40 and margin 16 give a marginEnd of 24;
        // single-scene mode uses 0 and hides the indicator.
        if (isMultiScene) {
            setCarouselViewMarginEnd(LayoutHelper.groupWidthMarginEnd - margin)
            showOrHideIndicator(true)
        } else {
            setCarouselViewMarginEnd(0)
            showOrHideIndicator(false)
        }
    }

    /**
     * Only computes a result and changes no visibility; all four conditions must hold, and the log
     * line is the only side effect.
     */
    fun setIndicatorVisibility(visible: Boolean = true): Boolean {
        GCPLog.i(TAG, "setIndicatorVisibility isMultiScene=$isMultiScene, this.isVisible=$isVisible, launcherCanShowIndicator=$launcherCanShowIndicator, isVisible=$visible, isPopup=$isPopup")
        return (visible
            && isMultiScene
            && canShowIndicator()
            && isVisible)
    }

    fun attachScrollListener() {
        multiCarouselView?.let {
            // Stops the automatic carousel animation before listening to scroll events; runs on
            // every attach to the window.
            it.stopCarouselAnimation()
            it.addOnScrollListener(scrollListener)
        }
    }

    fun showBackgroundAndIndicator() {
        // Cancels any pending hide first. The indicator is then shown with autoHide=false, so the
        // 200 ms value only matters when showing is not allowed and a hide is scheduled instead.
        uiHandler.removeMessages(MSG_HIDE_INDICATOR)
        GCPLog.d(TAG, "showBackgroundAndIndicator,isScrolling:$isScrolling, ${multiCarouselView?.isCarouselViewMode}")
        if (isScrolling || multiCarouselView?.isCarouselViewMode == true) {
            animateBackgroundWhenAttached(AnimAction(AnimAction.Target.BACKGROUND, AnimAction.Action.IN))
        }
        showIndicator(duration = 200L)
    }

    /**
     * For example, with no inner support and isPopup true, this calls scheduleHide(1000) instead
     * of showing; when showing is allowed and autoHide is false, no hide is scheduled at all.
     */
    fun showIndicator(autoHide: Boolean = false, duration: Long = SHOW_INDICATOR_DURATION) {
        uiHandler.removeMessages(MSG_HIDE_INDICATOR)
        if (LayoutHelper.isLauncherSupportInnerIndicator(context)) {
            indicator?.show()
            if (autoHide) scheduleHide(duration)
        } else {
            if ((hasSpaceForIndicator && launcherCanShowIndicator && !isPopup)) {
                indicator?.show()
                if (autoHide) scheduleHide(duration)
            } else {
                scheduleHide(duration)
            }
        }
    }

    fun onScrollFinished() {
        carouselViewListener?.onScrolling(false)
        multiCarouselView?.carouselAdapter?.getSelectedItem()?.let {
            carouselViewListener?.onItemShown(it)
        }
        multiCarouselView?.carouselLayoutManager?.playScrollIdleLayout()
        // Cleared before scheduleHide so the later MSG_HIDE_INDICATOR is not ignored by the
        // isScrolling check in hideBackgroundAndIndicator.
        isScrolling = false
        multiCarouselView?.setScrollState(false)
        multiCarouselView?.shouldRequestLayout()
        if (this.currentLauncherStatus == "Normal") {
            scheduleHide(200L)
        }
    }

    fun hideBackgroundAndIndicator() {
        GCPLog.d(TAG, "hideBackgroundAndIndicator, isScrolling:$isScrolling, $isPopup")
        // During a scroll a hide is dropped entirely, not postponed; onScrollFinished schedules a
        // new one.
        if (isScrolling) return
        if (!isPopup) {
            animateBackgroundWhenAttached(AnimAction(AnimAction.Target.BACKGROUND, AnimAction.Action.OUT))
        }
        indicator?.hide()
    }

    fun showOrHideIndicator(visible: Boolean, launcherStatus: String? = null) {
        // An explicit launcherStatus wins over currentLauncherStatus but is not stored; a false
        // result posts a zero-delay hide that runs on the next handler turn.
        autoHide = shouldAutoHide(launcherStatus ?: currentLauncherStatus)
        GCPLog.d(TAG, "showOrHideIndicator autoHide:$autoHide")
        if (setIndicatorVisibility(visible)) {
            showIndicator(this.autoHide)
        } else {
            scheduleHide(0L)
        }
    }

    /**
     * Unlike hideBackgroundAndIndicator, this ignores isScrolling and is not routed through the
     * handler.
     */
    fun hideBackgroundAndIndicatorNow() {
        if (!isPopup) {
            animateBackgroundWhenAttached(AnimAction(AnimAction.Target.BACKGROUND, AnimAction.Action.OUT))
        }
        indicator?.hide(true)
    }

    fun initMarginAndMultiScene(margin: Int, isMultiScene: Boolean) {
        GCPLog.d(TAG, "initMarginAndIsSupportMultiScene, isSupportMultiScene:$isMultiScene, margin:$margin")
        // The margin is stored first, so the updateCarouselMargin posted by onSceneSupportChanged
        // uses the new margin.
        setMargin(margin)
        onSceneSupportChanged(isMultiScene)
    }

    fun clearListeners() {
        carouselViewListener = null
        multiCarouselView?.let { it.setCarouselViewListener(null) }
    }

    /**
     * @param list 要播放的cardview
     * @param sceneKey 场景key
     * @param displayImmediately 是否立即展示
     */
    fun updateCarouselViews(list: List<CardStackItem>, sceneKey: String, displayImmediately: Boolean) {
        GCPLog.i(TAG, "updateCarouselViewsWithSceneId: sceneId=$sceneKey, immediateDisplay=$displayImmediately")
        // Stored before starting, so the onAnimationEnd path reads this value when it calls
        // delayExecuteAnimation.
        immediateDisplay = displayImmediately
        multiCarouselView?.let { it.startAnimatorOnAttach(list, sceneKey) }
    }

    internal fun setCarouselViewMarginEnd(marginEnd: Int) {
        // This hard cast requires a carousel whose params are MarginLayoutParams; a null carousel
        // or any other params type makes it throw. Reassigning layoutParams triggers a new layout.
        val layoutParams = (multiCarouselView?.layoutParams) as ViewGroup.MarginLayoutParams
        layoutParams.marginEnd = marginEnd
        multiCarouselView?.let { it.layoutParams = layoutParams }
    }

    /**
     * @param marginEnd 轮播视图的右边距
     */
    fun setGroupCardMarginEnd(marginEnd: Int) {
        // Ignored in single-scene mode, where updateCarouselMargin keeps the margin at 0.
        if (isMultiScene) {
            setCarouselViewMarginEnd(marginEnd)
        }
    }

    fun setHostContext(context: Context) {
        indicator?.let { it.setHostContext(context) }
    }

    fun setIndicatorParams(indicatorInfo: Pair<Int, Int>) {
        GCPLog.d(TAG, "setIndicatorParams indicatorInfo:${indicatorInfo.first}-${indicatorInfo.second}")
        // first is the dot width, and second is the indicator's start margin.
        postIndicatorLayout(indicatorInfo.first, indicatorInfo.second)
    }

    fun setIsBright(isBright: Boolean) {
        multiCarouselView?.let { it.setIsBright(isBright) }
    }

    fun setLauncherRefreshEnable(on: Boolean) {
        GCPLog.d(TAG, "isLaunchRefresh:${refreshableVisible}, on := $on")
        refreshableVisible = on
        multiCarouselView?.let { it.setRefreshable(refreshableVisible) }
        // Turning refresh back on schedules the animator stop again; turning it off schedules
        // nothing.
        if (refreshableVisible) {
            delayExecuteAnimation()
        }
    }

    fun setMargin(margin: Int) {
        GCPLog.i(TAG, "setMargin:$margin")
        this.margin = margin
        // Same formula as updateCarouselMargin; outside multi-scene the carousel margin end is
        // left unchanged.
        if (isMultiScene) {
            setCarouselViewMarginEnd(LayoutHelper.groupWidthMarginEnd - margin)
        }
        multiCarouselView?.setMargin(margin)
        blurBackgroundView?.setMargin(margin)
    }

    fun setOuterRadius(outerRadius: Float) {
        multiCarouselView?.setOuterRadius(outerRadius)
        blurBackgroundView?.setOuterRadius(outerRadius)
    }

    /**
     * @param duration 延迟隐藏指示器的时长(ms)
     */
    fun scheduleHide(duration: Long) {
        // Removing first keeps at most one pending hide, and the latest call wins; for example,
        // scheduleHide(1000) followed by scheduleHide(0) hides on the next loop turn.
        uiHandler.removeMessages(MSG_HIDE_INDICATOR)
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_INDICATOR, duration)
    }

    fun setAutoHide(currentLauncherStatus: String) {
        autoHide = shouldAutoHide(currentLauncherStatus)
        GCPLog.d(TAG, "setAutoHide autoHide:$autoHide")
    }

    private fun shouldAutoHide(currentStatus: String): Boolean {
        // There are three groups: these statuses disable auto-hide, the drag statuses keep the
        // current value, and any other status, such as "Normal", enables it. For example,
        // "startDrag" while autoHide is false stays false.
        return when (currentStatus) {
            "ToggleBar",
            "SpringLoaded",
            "JoinLongClick",
            "PagePreview",
            "Background",
            "AllApps",
            "ExitLayout",
            -> false
            "endDrag",
            "LongClickExit",
            "startDrag",
            -> autoHide
            else -> true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attach and detach are paired, so the scroll listener is registered only while the view
        // is in a window.
        attachScrollListener()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detachScrollListener()
    }

    fun detachScrollListener() {
        // Removing the same lazy instance that was added prevents duplicate listeners across
        // repeated attach cycles.
        multiCarouselView?.let {
            it.removeOnScrollListener(scrollListener)
            it.onStopScroll()
        }
    }

    fun delayExecuteAnimation() {
        GCPLog.d(TAG, "delayExecuteAnimation: immediateDisplay=$immediateDisplay")
        // Otherwise the pending stop is replaced. For example, calls at 0 ms and 600 ms yield a
        // single stop at 1600 ms.
        if (immediateDisplay) {
            multiCarouselView?.stopAnimatorAndReset()
        } else {
            uiHandler.removeMessages(MSG_DELAY_STOP_ANIMATOR)
            uiHandler.sendEmptyMessageDelayed(MSG_DELAY_STOP_ANIMATOR, DELAY_EXECUTE_ANIM)
        }
    }

    private fun postIndicatorLayout(indicatorWidth: Int, marginStart: Int) {
        // Posted to the indicator's queue. One value sets the normal width, the selected width and
        // the spacing; LayoutParams here resolves to ConstraintLayout.LayoutParams.
        indicator?.post {
            indicator?.normalWidth = indicatorWidth
            indicator?.selectedWidth = indicatorWidth
            indicator?.indicatorSpace = indicatorWidth
            indicator?.let {
                val params = (it.layoutParams as? LayoutParams)
                params?.marginStart = marginStart
                it.layoutParams = params
            }
            indicator?.invalidate()
        }
    }

    fun getCurrentItem(): CardStackItem? {
        return multiCarouselView?.carouselAdapter?.getSelectedItem()
    }

    fun getCurrentPosition(): Int {
        // Returns 0 both for the first item and when no carousel or adapter exists.
        return multiCarouselView?.carouselAdapter?.getSelectedIndex() ?: 0
    }

    fun getShowItem(): List<CardStackItem>? {
        return multiCarouselView?.carouselAdapter?.getItems()
    }

    fun getBlurBackgroundView(): View? {
        return blurBackgroundView
    }

    fun getCarouselView(): MultiCarouselView? {
        return multiCarouselView
    }

    fun getIndicator(): DotsIndicator? {
        return indicator
    }

    fun getDisplayList(): MutableList<SceneView>? {
        // toMutableList builds a new list, so changing the result does not change carouselViews.
        return multiCarouselView?.carouselViews?.toMutableList()
    }
}
