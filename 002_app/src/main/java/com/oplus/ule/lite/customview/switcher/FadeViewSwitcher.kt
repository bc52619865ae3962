/*
 * A ViewSwitcher whose switches, and whose own showing and hiding, run as in/out animations from
 * an AnimationController. bindRefresh stores the controller and the child factory. animateSwitch
 * chooses which animations to start and keeps each AnimatorSet in currentAnimator or nextAnimator;
 * the end callbacks clear those fields, reset the views and call showNext, while cancelAnimations
 * stops both sets early. onLayout caps child widths at the switcher's width, and
 * onRtlPropertiesChanged mirrors the children through scaleX when rtlEnabled is set.
 */
package com.oplus.ule.lite.customview.switcher

import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ViewSwitcher
import app.animation.AnimationCallback
import app.animation.CardAnimHelper as AnimationController
import app.card.Logger2
import com.oplus.ule.lite.customview.ButtonView

class FadeViewSwitcher constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewSwitcher(context, attrs) {
    companion object {
        private const val TAG: String = "FadeViewSwitcher"

        /**
         * Used on the switchAnimation path when needDelay is true; the scaleSwitch path uses
         * ANIMATOR_LONG_DELAY instead.
         */
        private const val ANIMATOR_DELAY: Long = 100
        private const val ANIMATOR_NO_DELAY: Long = 0

        //按钮内部区域尺寸改变时的动画类型，需要依不同类型加动画延时
        private const val ANIMATOR_LONG_DELAY: Long = 66

        /**
         * Type strings passed to the controller: "in" for a view being shown, "out" for a child
         * leaving or for the switcher hiding itself.
         */
        private const val ANIMATOR_TYPE_IN = "in"
        private const val ANIMATOR_TYPE_OUT = "out"
    }

    /**
     * Set by bindRefresh or setCommonRefreshAnimation; while it is null, startAnimation returns
     * null and starts nothing.
     */
    private var commonRefreshAnimation: AnimationController? = null

    /**
     * currentAnimator holds the set for the outgoing child or for the switcher itself;
     * nextAnimator holds the incoming child's set.
     */
    private var currentAnimator: AnimatorSet? = null
    private var nextAnimator: AnimatorSet? = null

    var initialBgColor = 0
    var textIncludePadding = true //每个view初始默认是true

    private var rtlEnabled = false //每个view初始默认是false
    /**
     * Read once at construction; after that it changes only in onRtlPropertiesChanged, and only
     * when rtlEnabled is set.
     */
    private var rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL


    init {
        setMeasureAllChildren(false);
    }

    fun bindRefresh(
       commonRefreshAnimation: AnimationController, viewFactory: () -> View
    ) {
        // ViewSwitcher.setFactory makes both child views at once, so factoryCreated is already
        // true after the first call and later calls keep the first controller and factory.
        if (factoryCreated && !forceFactory) {
            //重复调用，直接返回
            return
        }

        this.commonRefreshAnimation = commonRefreshAnimation
        setFactory { createFactoryView(viewFactory) }
    }

    private var factoryCreated: Boolean = false

    private var forceFactory: Boolean = false

    /**
     * Wraps the caller's factory so that factoryCreated is set as soon as the first child is made.
     */
    private fun createFactoryView(body: () -> View): View {
        factoryCreated = true
        return body()
    }

    protected override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        super.onLayout(changed, left, top, right, bottom)
        val mLayoutWidth = right - left
        // The children are null until the factory has added them.
        if (mLayoutWidth < 0 || currentView == null || nextView == null) return
        val isCurrentViewLarger: Boolean = currentView.measuredWidth > mLayoutWidth
        val isNextViewLarger: Boolean = nextView.measuredWidth  > mLayoutWidth
        //子View宽度超出布局宽度时，将两个子View的宽度限制为布局宽度
        if (measuredWidth > mLayoutWidth
            && (isCurrentViewLarger || isNextViewLarger)) {
            Logger2.w(
                TAG, "[onLayout][$tag] measuredWidth > " +
                    "layoutWidth, measuredWidth:${measuredWidth}," +
                    "layoutWidth:$mLayoutWidth;" +
                    "currentView larger than parent:${isCurrentViewLarger}," +
                    "nextView larger than parent:${isNextViewLarger}."
            )
            post {
                currentView.let {
                    val rippleParam = it.layoutParams as FrameLayout.LayoutParams
                    rippleParam.width = mLayoutWidth
                    currentView.layoutParams = rippleParam
                }
                nextView.let {
                    val rippleParam = it.layoutParams as FrameLayout.LayoutParams
                    rippleParam.width = mLayoutWidth
                    nextView.layoutParams = rippleParam
                }
            }
        }
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        //FadeViewSwitcher默认rtlEnabled=false, 这里不在做翻转
        if (!rtlEnabled) return
        //目前默认只在ltr页面布局, rtl时才做翻转
        val isRTL = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // Comparing against the stored rtl skips repeated calls with the same direction.
        if (rtl != isRTL) {
            Logger2.i(TAG) { "onRtlPropertiesChanged mIsRTL:$rtl" }
            rtl = isRTL
            // Mirroring is done through scaleX on both children, and resetViewTransform after an
            // out animation keeps that mirror in RTL.
            if (isRTL) {
                if (currentView != null) currentView.scaleX = -1f
                if (nextView != null) nextView.scaleX = -1f
            } else {
                if (currentView != null) currentView.scaleX = 1f
                if (nextView != null) nextView.scaleX = 1f
            }
        }
    }

    /**
     * For each non-null set: cancel it, detach its listeners, unregister it from the controller
     * and clear the field. A second call does nothing.
     */
    fun cancelAnimations() {
        currentAnimator?.let {
            it.cancel()
            it.removeAllListeners()
            commonRefreshAnimation?.removeRunningSet(it)
            currentAnimator = null
        }
        nextAnimator?.let {
            it.cancel()
            it.removeAllListeners()
            commonRefreshAnimation?.removeRunningSet(it)
            nextAnimator = null
        }
    }

    private fun resetViewTransform(view: View?) {
        if (view == null) {
            return
        }
        view.alpha = 1f
        // Keeps the RTL mirror only when rtlEnabled and rtl are both true; otherwise it restores
        // 1.
        view.scaleX = if (rtlEnabled && rtl) -1f else 1f
        view.scaleY = 1f
    }

    /**
     * 功能描述: 启动动画
     * @param view view
     * @param isInOrOutAnimator isInOrOutAnimator
     * @param isButtonStateChange true 按钮状态改变会调用
     */
    private fun startAnimation(
        view: View?, isInOrOutAnimator: String, needDelay: Boolean,
        isButtonStateChange: Boolean, skipDelay: Boolean = false, callback: AnimationCallback
    ): AnimatorSet? {
        Logger2.d(TAG) { "startAnimation $isInOrOutAnimator needDelay: $needDelay" }
        if (view == null) {
            return null
        }

        // Example: needDelay=true, isButtonStateChange=false calls switchAnimation(view, callback,
        // 100, type, skipDelay). With isButtonStateChange=true it calls scaleSwitch with 66 ms and
        // no skipDelay.
        return if (isButtonStateChange) {
            val delay: Long =
                if (needDelay) ANIMATOR_LONG_DELAY else ANIMATOR_NO_DELAY
            commonRefreshAnimation?.scaleSwitch(view, callback, delay, isInOrOutAnimator)
        } else {
            val delay: Long =
                if (needDelay) ANIMATOR_DELAY else ANIMATOR_NO_DELAY
            commonRefreshAnimation?.switchAnimation(view, callback, delay,
                isInOrOutAnimator, skipDelay)
        }
    }

    /**
     * There are four paths. If shown and the switcher is GONE, the switcher animates in. If shown
     * otherwise, the current child animates out and the next child animates in. If not shown and
     * VISIBLE, the switcher animates out. In any other case it is hidden at once.
     */
    fun animateSwitch(
        shown: Boolean, skipDelay: Boolean = false, animationEnd: () -> Unit
    ) {
         Logger2.d(TAG) { "doAnimation shown: $shown visibility: ${visibility}" }
        // isButtonCircle is true only when both children are ButtonViews and both report
        // isCircleWithIcon; startAnimation then uses scaleSwitch.
        val isButtonInstance = currentView as? ButtonView
        val nextButtonInstance = nextView as? ButtonView
        val isButtonCircle = (isButtonInstance != null && nextButtonInstance != null
            && isButtonInstance.isCircleWithIcon() && nextButtonInstance.isCircleWithIcon())
        when (shown) {
            true -> {
                if (visibility == GONE) {
                    visibility = VISIBLE
                    currentAnimator = startAnimation(
                        this, ANIMATOR_TYPE_IN,
                        false, isButtonCircle
                    ) {
                        doInAnimationEnd(animationEnd = animationEnd)
                    }
                } else {
                    // The outgoing child never waits. The incoming one waits 100 ms, or 66 ms for
                    // circle buttons, unless skipDelay is set.
                    val needDelay = !skipDelay
                    currentAnimator = startAnimation(
                        currentView, ANIMATOR_TYPE_OUT,
                        false, isButtonCircle, skipDelay
                    ) {
                        // animationEnd is not passed to this callback; on this path the caller is
                        // notified only from doNextAnimationEnd.
                        doOutAnimationEnd()
                    }
                    nextView?.let {
                        it.visibility = VISIBLE
                    }
                    nextAnimator = startAnimation(
                        nextView, ANIMATOR_TYPE_IN, needDelay,
                        isButtonCircle, skipDelay
                    ) {
                        doNextAnimationEnd(animationEnd = animationEnd)
                    }
                }
            }

            false -> {
                if (visibility == VISIBLE) {
                    currentAnimator = startAnimation(
                        this, ANIMATOR_TYPE_OUT,
                        false, isButtonCircle
                    ) {
                        doHideAnimationEnd(animationEnd = animationEnd)
                    }
                } else {
                    // When the view is already not VISIBLE, it is set GONE directly and
                    // animationEnd is called at once.
                    visibility = GONE
                    animationEnd()
                }
            }
        }
    }

    private fun doInAnimationEnd(
        animationEnd: () -> Unit
    ) {
        Logger2.d(TAG) { "call in end callback 0." }
        // Restores the switcher to full alpha in case the in animation left it lower.
        alpha = 1f
        currentAnimator = null
        animationEnd()
    }

    private fun doOutAnimationEnd() {
        Logger2.d(TAG) { "call out end callback 1." }
        currentAnimator = null
        currentView?.apply {
            // Hides the outgoing child so that only the incoming one stays visible.
            visibility = GONE
        }
        // The outgoing child is reset to alpha 1 and normal scale (keeping any RTL mirror), so it
        // shows normally when it becomes nextView again.
        resetViewTransform(currentView)
    }

    private fun doNextAnimationEnd(
        animationEnd: () -> Unit
    ) {
        Logger2.d(TAG) { "call in end callback 2. $this" }
        nextAnimator = null
        nextView.alpha = 1f
        // showNext swaps the displayed child, so the child that just went out becomes nextView for
        // the next switch; requestLayout then remeasures for the new child.
        showNext()
        requestLayout()
        animationEnd()
    }

    private fun doHideAnimationEnd(
        animationEnd: () -> Unit
    ) {
        Logger2.d(TAG) { "call out end callback 3. $this" }
        currentAnimator = null
        // Hides the switcher first, then restores alpha so a later show starts from full opacity.
        visibility = GONE
        alpha = 1f
        animationEnd()
    }

    /**
     * Replaces only the controller. Unlike bindRefresh, it has no guard and leaves the factory
     * alone.
     */
    fun setCommonRefreshAnimation(commonRefreshAnimation: AnimationController) {
        this.commonRefreshAnimation = commonRefreshAnimation
    }

    fun setRtlEnabled(rtlEnabled: Boolean) {
        // Read by onRtlPropertiesChanged and resetViewTransform; it affects mirroring only from
        // the next direction change or reset.
        this.rtlEnabled = rtlEnabled
    }

    fun setTextIncludeFontPadding(textIncludePadding: Boolean) {
        this.textIncludePadding = textIncludePadding
    }
}
