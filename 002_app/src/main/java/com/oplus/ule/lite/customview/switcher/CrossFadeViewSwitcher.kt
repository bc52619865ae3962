/*
 * A ViewSwitcher that animates its two child views with one of three animations, picked by a type
 * code and an isFade flag. Callers first call getComingShownView, whose block stores the type and
 * which returns the view to fill. They then call doAnimation, which reads that stored type, starts
 * the matching animator and keeps it in currentAnimator so cancelAnimation can stop it. Each
 * animator's start and end listeners run the private start/finish helpers, which set visibility
 * and alpha, call showNext for the cross-fade, reset scale and alpha, and pass both children and
 * the type to the caller's callbacks. The shared keepAlpha flag decides whether existing
 * transparency is kept.
 */
package com.oplus.ule.lite.customview.switcher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ViewSwitcher
import app.animation.CardAnimHelper as AnimationController
import app.animation.ButtonAnimations
import app.card.Logger2

/**
 * 带动画的View切换
 *
 * 支持动画:淡入,淡出,突变,切换
 */
class CrossFadeViewSwitcher @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : ViewSwitcher(context, attributeSet) {

    /**
     * Read in fadeOutCurrentAnimator, where a running animator is held in its pendingAnimators;
     * when null, that step is skipped.
     */
    internal var refreshAnimation: AnimationController? = null

    // 刷新是否需要保持transparent,默认不需要
    @Volatile
    private var keepAlpha: Boolean = false

    /**
     * Written by getComingShownView and read by doAnimation, so getComingShownView must run first;
     * -1 matches SHOW_ANIMATION_TYPE_NONE and sends doAnimation to its no-animation branch.
     */
    private var animationType = -1
    /**
     * Holds the last animator doAnimation started; the no-animation branch leaves it unchanged.
     */
    private var currentAnimator: Animator? = null

    /**
     * Guards against a second setFactory, which would add more children than the two a
     * ViewSwitcher accepts.
     */
    @Volatile
    private var childrenFactorySet = false

    init {
        // 只测量可见的子View
        setMeasureAllChildren(false)
    }

    fun setRefreshAnimation(commonRefreshAnimation: AnimationController) {
        refreshAnimation = commonRefreshAnimation
    }

    /**
     * Read by buildCrossFadeSet, startFadeInFadeOut and resetViewState.
     */
    fun setKeepAlpha(keepAlpha: Boolean) {
        this.keepAlpha = keepAlpha
    }

    /**
     * 只在首次调用时设置view factory
     */
    fun setChildrenFactory(factory: ViewFactory) {
        if (!childrenFactorySet) {
            childrenFactorySet = true
            setFactory(factory)
        }
    }

    /**
     * Sets both children to end and vertical center; any child whose layout params are not
     * FrameLayout params is left alone.
     */
    fun applyGravityToChildren() {
        applyEndGravity(currentView)
        applyEndGravity(nextView)
    }

    /**
     * The block's result is stored before anything else, and it also picks the returned view: for
     * the cross-fade type it is nextView, which becomes current after showNext; for any other
     * value it is currentView. The cast to T is unchecked.
     */
    fun <T : View> getComingShownView(animationTypeBlock: () -> Int): T {
        animationType = animationTypeBlock()
        return if (animationType == SHOW_ANIMATION_TYPE_FADE_IN_OUT) {
            nextView as T
        } else {
            currentView as T
        }
    }

    /** 取消正在运行的动画 */
    fun cancelAnimation() {
        // Cancelling triggers the animator's cancel listener; for the cross-fade that only logs.
        currentAnimator?.apply {
            if (isRunning) {
                cancel()
            }
        }
    }

    /** 开始播放指定的动画 */
    fun <T : View> doAnimation(
        tag: String,
        isFade: Boolean = false,
        loadInViewAnimator: ((T, T, Int) -> Unit)? = null,
        loadOutViewAnimator: ((T, T, Int) -> Unit)? = null,
    ) {
        // Each type has two variants chosen by isFade: fade-in uses fadeOutCurrent or
        // fadeOutCurrentAnimator, fade-out uses fadeInCurrent or scaleOutCurrent, and the
        // cross-fade uses crossFadeWithDelay or crossFadeNow.
        when (animationType) {
            SHOW_ANIMATION_TYPE_FADE_IN -> {
                Logger2.info(TAG) { "[$tag] fadeIn" }
                currentAnimator = chooseFadeOutAnimation(
                    isFade,
                    { startFadeIn(this, loadInViewAnimator) },
                    { finishFadeIn(this, loadOutViewAnimator) },
                    { onFadeInCancel() },
                )
            }
            SHOW_ANIMATION_TYPE_FADE_OUT -> {
                Logger2.info(TAG) { "[$tag] fadeOut" }
                currentAnimator = chooseFadeInAnimation(
                    isFade,
                    { notifyFadeOutStart(loadInViewAnimator, this) },
                    { finishFadeOut(this, loadOutViewAnimator) },
                    { onFadeOutCancel() },
                )
            }
            SHOW_ANIMATION_TYPE_FADE_IN_OUT -> {
                Logger2.info(TAG) { "[$tag] fadeInFadeOut" }
                currentAnimator = chooseFadeInFadeOutAnimation(
                    isFade,
                    { startFadeInFadeOut(this, loadInViewAnimator, tag) },
                    { finishFadeInFadeOut(this, loadOutViewAnimator, tag) },
                    { logFadeInFadeOutCancel(tag) },
                )
            }
            else -> {
                // Any other stored type, including the default -1, runs both callbacks immediately
                // with SHOW_ANIMATION_TYPE_NONE and starts no animator.
                Logger2.warn(TAG) { "[$tag] none animation." }
                loadInViewAnimator?.invoke(currentView as T, nextView as T, SHOW_ANIMATION_TYPE_NONE)
                loadOutViewAnimator?.invoke(currentView as T, nextView as T, SHOW_ANIMATION_TYPE_NONE)
            }
        }
    }

    /**
     * Runs ButtonAnimations.showAnimator on the current child and forwards start, end and cancel
     * to the given callbacks.
     */
    private fun fadeOutCurrent(
        onAnimStart: () -> Unit,
        onAnimEnd: () -> Unit,
        onAnimCancel: () -> Unit,
    ): Animator {
        val animator = ButtonAnimations.showAnimator(currentView)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) = onAnimCancel()

            override fun onAnimationEnd(animation: Animator) = onAnimEnd()

            override fun onAnimationStart(animation: Animator) = onAnimStart()
        })
        animator.start()
        return animator
    }

    /**
     * Plays showAnimator on the incoming child and scaleOut on the outgoing child together; the
     * set's end listener fires once both have finished.
     */
    private fun crossFadeWithDelay(
        onAnimStart: () -> Unit,
        onAnimEnd: () -> Unit,
        onAnimCancel: () -> Unit,
    ): Animator {
        val fadeInAnimator = ButtonAnimations.showAnimator(nextView)
        val fadeOutAnimator = ButtonAnimations.scaleOut(currentView)

        // 淡入动画延时开始
        fadeInAnimator.startDelay = 66L

        val animSet = AnimatorSet()
        animSet.playTogether(fadeInAnimator, fadeOutAnimator)
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) = onAnimCancel()

            override fun onAnimationEnd(animation: Animator) = onAnimEnd()

            override fun onAnimationStart(animation: Animator) = onAnimStart()
        })
        animSet.start()
        return animSet
    }

    /**
     * Runs ButtonAnimations.scaleOut on the current child with callbacks forwarded as in
     * fadeOutCurrent.
     */
    private fun fadeInCurrent(
        onAnimStart: () -> Unit,
        onAnimEnd: () -> Unit,
        onAnimCancel: () -> Unit,
    ): Animator {
        val animator = ButtonAnimations.scaleOut(currentView)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) = onAnimCancel()

            override fun onAnimationEnd(animation: Animator) = onAnimEnd()

            override fun onAnimationStart(animation: Animator) = onAnimStart()
        })
        animator.start()
        return animator
    }

    /**
     * Runs fadeOutAlpha on the current child; while it runs, the animator is also listed in
     * refreshAnimation's pendingAnimators.
     */
    private fun fadeOutCurrentAnimator(
        onAnimStart: () -> Unit,
        onAnimEnd: () -> Unit,
        onAnimCancel: () -> Unit,
    ): Animator {
        val animator = ButtonAnimations.fadeOutAlpha(currentView)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                onAnimStart()
                refreshAnimation?.pendingAnimators?.add(animator)
            }

            override fun onAnimationEnd(animation: Animator) {
                onAnimEnd()
                refreshAnimation?.pendingAnimators?.remove(animator)
            }

            override fun onAnimationCancel(animation: Animator) = onAnimCancel()

            override fun onAnimationRepeat(animation: Animator) {
                // no ops
            }
        })
        animator.start()
        return animator
    }

    /**
     * The new child fades in while the current one fades out; the listener object also receives
     * this switcher and the set.
     */
    private fun crossFadeNow(
        onAnimStart: () -> Unit,
        onAnimEnd: () -> Unit,
        onAnimCancel: () -> Unit,
    ): Animator {
        val animator = buildCrossFadeSet(nextView, currentView)
        animator.addListener(
            AnimatorSetListener(
                onAnimStart,
                this,
                animator,
                onAnimEnd,
                onAnimCancel,
            ),
        )
        animator.start()
        return animator
    }

    /**
     * Same scaleOut as fadeInCurrent, but the callbacks go through ObjectAnimatorListener2, which
     * also receives this switcher and the animator.
     */
    private fun scaleOutCurrent(
        onAnimStart: () -> Unit,
        onAnimEnd: () -> Unit,
        onAnimCancel: () -> Unit,
    ): Animator {
        val animationObj = ButtonAnimations.scaleOut(currentView)
        animationObj.addListener(
            ObjectAnimatorListener2(
                onAnimStart,
                this,
                animationObj,
                onAnimEnd,
                onAnimCancel,
            ),
        )
        animationObj.start()
        return animationObj
    }

    private fun chooseFadeOutAnimation(
        isFade: Boolean,
        onAnimStart: () -> Unit,
        onAnimEnd: () -> Unit,
        onAnimCancel: () -> Unit,
    ): Animator {
        return if (isFade) {
            fadeOutCurrent(onAnimStart, onAnimEnd, onAnimCancel)
        } else {
            fadeOutCurrentAnimator(onAnimStart, onAnimEnd, onAnimCancel)
        }
    }

    private fun chooseFadeInFadeOutAnimation(
        isFade: Boolean,
        onAnimStart: () -> Unit,
        onAnimEnd: () -> Unit,
        onAnimCancel: () -> Unit,
    ): Animator {
        return if (isFade) {
            crossFadeWithDelay(onAnimStart, onAnimEnd, onAnimCancel)
        } else {
            crossFadeNow(onAnimStart, onAnimEnd, onAnimCancel)
        }
    }

    private fun chooseFadeInAnimation(
        isFade: Boolean,
        onAnimStart: () -> Unit,
        onAnimEnd: () -> Unit,
        onAnimCancel: () -> Unit,
    ): Animator {
        return if (isFade) {
            fadeInCurrent(onAnimStart, onAnimEnd, onAnimCancel)
        } else {
            scaleOutCurrent(onAnimStart, onAnimEnd, onAnimCancel)
        }
    }

    /**
     * When keepAlpha is off, start is 0 and duration is 300 ms. When it is on, the fade resumes
     * from the present alpha, for example alpha 0.4 gives (1 - 0.4) * 300 = 180 ms, and alpha 1
     * gives 0 ms.
     */
    private fun buildCrossFadeSet(alphaIn: View, alphaOut: View): AnimatorSet {
        val start = if (keepAlpha) alphaIn.alpha else 0f
        val end = if (keepAlpha) alphaOut.alpha else 1f
        val duration = ((1f - start) * 300f).toLong()
        val inAnimator = ButtonAnimations.fadeInAlpha(alphaIn, start, duration)
        // The incoming fade starts 100 ms after the outgoing one.
        inAnimator.startDelay = 100
        val outAnimator = ButtonAnimations.fadeOutAlpha(alphaOut, end, duration)
        val result = AnimatorSet()
        result.playTogether(inAnimator, outAnimator)
        return result
    }

    /**
     * Runs after an animation ends so the views are not left scaled or faded.
     */
    private fun resetViewState() {
        // With keepAlpha on, alpha is left as the animation left it, and only the scale is reset.
        if (!keepAlpha) {
            currentView.alpha = 1f
// 动画结束后还原透明度和缩放
            this@CrossFadeViewSwitcher.nextView.alpha = 1f
        }
        currentView.scaleX = 1.0f
        currentView.scaleY = 1.0f
        this@CrossFadeViewSwitcher.nextView.scaleX = 1.0f
        this@CrossFadeViewSwitcher.nextView.scaleY = 1.0f
    }

    private fun applyEndGravity(view: View?) {
        if (view != null && view.layoutParams is FrameLayout.LayoutParams) {
            (view.layoutParams as FrameLayout.LayoutParams).let {
                // Assigning the params back makes the view pick up the new gravity.
                it.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                view.layoutParams = it
            }
        }
    }

    private fun <T : View> finishFadeInFadeOut(
        thisSwitcher: ViewSwitcher,
        onAnimEnd: ((T, T, Int) -> Unit)?,
        tag: String
    ) {
        Logger2.info(TAG) { "[$tag] end" }
        // After showNext the child that faded in is currentView, so the callback gets the newly
        // shown view first.
        thisSwitcher.showNext()
        resetViewState()
        onAnimEnd?.invoke(currentView as T, nextView as T, SHOW_ANIMATION_TYPE_FADE_IN_OUT)
    }

    private fun logFadeInFadeOutCancel(tag: String) {
        Logger2.info(TAG) { "[$tag] cancel" }
    }

    /**
     * Called when the cross-fade starts; a partly transparent child is kept as is under keepAlpha,
     * so the fade resumes from its alpha, matching the duration built in buildCrossFadeSet.
     */
    private fun <T : View> startFadeInFadeOut(
        thisSwitcher: ViewSwitcher,
        onAnimStart: ((T, T, Int) -> Unit)?,
        tag: String
    ) {
        Logger2.info(TAG) { "[$tag] start" }
        if (!keepAlpha || nextView.alpha == 1f) {
            nextView.alpha = 0f
        }
        // The incoming child must be visible for its fade-in to show.
        thisSwitcher.nextView.visibility = View.VISIBLE
        // Unlike the other callbacks, this one gets the incoming view first and the outgoing view
        // second.
        onAnimStart?.invoke(nextView as T, currentView as T, SHOW_ANIMATION_TYPE_FADE_IN_OUT)
    }

    private fun onFadeOutCancel() {
        // 不支持取消
    }

    private fun <T : View> notifyFadeOutStart(loadInViewAnimator: ((T, T, Int) -> Unit)?, thisSwitcher: ViewSwitcher) {
        loadInViewAnimator?.invoke(currentView as T, nextView as T, SHOW_ANIMATION_TYPE_FADE_OUT)
    }

    /**
     * The whole switcher is hidden before scale and alpha are reset, so the restored child is not
     * shown at full size.
     */
    private fun <T : View> finishFadeOut(thisSwitcher: ViewSwitcher, onAnimEnd: ((T, T, Int) -> Unit)?) {
        thisSwitcher.visibility = View.GONE
        resetViewState()
        onAnimEnd?.invoke(currentView as T, nextView as T, SHOW_ANIMATION_TYPE_FADE_OUT)
    }

    private fun onFadeInCancel() {
        // don't support cancel for this type animation
    }

    private fun <T : View> finishFadeIn(
        thisSwitcher: ViewSwitcher,
        loadOutViewAnimator: ((T, T, Int) -> Unit)?,
    ) {
        resetViewState()
        loadOutViewAnimator?.invoke(currentView as T, nextView as T, SHOW_ANIMATION_TYPE_FADE_IN)
    }

    /**
     * Alpha is set to 0 and the switcher made visible before the callback, so the fade-in starts
     * from fully transparent.
     */
    private fun <T : View> startFadeIn(
        thisSwitcher: ViewSwitcher,
        loadInViewAnimator: ((T, T, Int) -> Unit)?
    ) {
        currentView.alpha = 0F
        thisSwitcher.visibility = View.VISIBLE
        loadInViewAnimator?.invoke(currentView as T, nextView as T, SHOW_ANIMATION_TYPE_FADE_IN)
    }

    companion object {
        private const val TAG = "CrossFadeViewSwitcher"
    }
}

/**
 * Codes stored by getComingShownView and passed to the callbacks; -1 matches the default of
 * animationType.
 */
const val SHOW_ANIMATION_TYPE_NONE = -1
const val SHOW_ANIMATION_TYPE_FADE_IN = 101
const val SHOW_ANIMATION_TYPE_FADE_OUT = 102
const val SHOW_ANIMATION_TYPE_FADE_IN_OUT = 103
