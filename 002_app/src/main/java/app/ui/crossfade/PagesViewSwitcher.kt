/*
 * Swaps this switcher's current page for the next one, cross-fading the two when the switcher is
 * attached and shown and switching at once otherwise. switchWithRefresh first stops any running
 * animators, then crossFade plays fade-in and fade-out together in one AnimatorSet, which is also
 * registered with the AnimationController as running. When the fade-out ends, the switcher
 * advances to the next child, removes the old one and reports back to the controller. For
 * non-capsule switches, a separate height animator resizes the switcher from the old page's height
 * to the new page's height, then restores WRAP_CONTENT.
 */
package app.ui.crossfade

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ViewSwitcher
import app.animation.AnimationCallback
import app.animation.CardAnimHelper as AnimationController
import app.animation.ButtonAnimations
import app.card.Logger2
import kotlin.math.ceil

internal class PagesViewSwitcher @JvmOverloads constructor(
    context: Context,
    id: Long = -1L,
    attrs: AttributeSet? = null,
) : ViewSwitcher(context, attrs) {

    private var animatorSet: AnimatorSet? = null
    private var heightAnimator: ValueAnimator? = null
    private var TAG = "PagesViewSwitcher"
    init {
        animatorSet = AnimatorSet()
        TAG = "PagesViewSwitcher$id"
    }

    private fun lerp(start: Float, end: Float, factor: Float): Float {
        return start + (end - start) * factor
    }

    private fun crossFade(outView: View, inView: View, isShowTime: Boolean, callback: AnimationCallback) {
        // Capsule switches run both fades for 150 ms at the same time; other switches use 300 ms
        // with the fade-in delayed by 100 ms, so the set lasts 400 ms.
        val duration = if (isShowTime) 150L else 300L
        val fadeOut = ButtonAnimations.fadeOutAlpha(outView, duration = duration)
        val fadeIn = ButtonAnimations.fadeInAlpha(inView, duration = duration)

        if (!isShowTime) {
            fadeIn.startDelay = 100L
        }

        // The incoming view starts transparent but visible, so it stays hidden until its fade-in
        // begins.
        inView.alpha = 0f
        inView.visibility = View.VISIBLE

        fadeOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                Logger2.debug(TAG) {
                    "fadeOut onAnimationEnd"
                }
                // Completion is tied to the fade-out, so in the delayed case the page switch runs
                // at 300 ms while the fade-in continues until 400 ms.
                callback.onEnd()
            }
        })

        fadeIn.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Forces full opacity at the end, including when the set is cancelled partway.
                inView.alpha = 1f
            }
        })

        // Each switch gets a fresh AnimatorSet, so cancelAnimations in switchWithRefresh must run
        // first to end the previous one.
        animatorSet = AnimatorSet()
        animatorSet?.play(fadeIn)?.with(fadeOut)
        callback.onStart()
        animatorSet?.start()
    }

    // Animates this switcher's height from the current page's height to the next page's measured height.
    private fun animateHeightChange(currentView: View, nextView: View) {
        // An UNSPECIFIED measure gives the next page's natural height, since it is not laid out
        // yet.
        nextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        val nextViewHeight = nextView.measuredHeight
        val currentViewHeight = currentView.height

        if (nextViewHeight == currentViewHeight) {
            return
        }

        val switcherWidth = measuredWidth
        val switcherHeight = measuredHeight
        Logger2.info(TAG) {
            "startHeightChangeAnimation: [$switcherWidth X $switcherHeight] $currentViewHeight -> $nextViewHeight"
        }

        val layoutParams = layoutParams

        heightAnimator = ButtonAnimations.createFloatAnimator(0f, 1f)?.apply {
            addUpdateListener { animation ->
                val t = animation.animatedFraction
                // For example, going from 100 to 180 px at t = 0.33 gives 126.4, which is rounded
                // up to 127.
                val animatedHeight = ceil(lerp(currentViewHeight.toFloat(), nextViewHeight.toFloat(), t).toDouble())
                Logger2.debug(TAG) {
                    "updateListener: $ ${animatedHeight}, $t"
                }
                layoutParams.height = animatedHeight.toInt()
                // Reassigning layoutParams makes the new height take effect on the next layout
                // pass.
                this@PagesViewSwitcher.layoutParams = layoutParams
            }
        }

        heightAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                Logger2.debug(TAG) {
                    "height Change onAnimationEnd"
                }
                // ValueAnimator also calls onAnimationEnd after a cancel, so even an interrupted
                // resize returns to WRAP_CONTENT.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                this@PagesViewSwitcher.layoutParams = layoutParams
                heightAnimator?.removeAllUpdateListeners()
                heightAnimator?.removeAllListeners()
                heightAnimator = null
            }
        })

        heightAnimator?.start()
    }

    fun cancelAnimations() {
        animatorSet?.cancel()
        heightAnimator?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimations()
    }

    fun switchWithRefresh(commonRefreshAnimation: AnimationController, isCapsule: Boolean) {
        cancelAnimations()
        // These views come from ViewSwitcher, and either can be null when the switcher has fewer
        // than two children.
        val currentView = currentView
        val nextView = nextView
        if (currentView == null || nextView == null) {
            Logger2.error(TAG, "nextView or currentView is null")
            return
        }

        // Animating only runs when the switcher is attached and shown, because animations on an
        // off-screen switcher would not be visible.
        if (isAttachedToWindow && isShown) {
            crossFade(currentView!!, nextView!!, isCapsule) {
                Logger2.info(TAG) {
                    "setViewSwitcherAlphaAnimation onAnimationEnd0==$childCount, isCapsule=$isCapsule"
                }
                showNext()
                removeView(currentView)
                commonRefreshAnimation.removeRunningSet(animatorSet)
                commonRefreshAnimation.checkAllAnimationDone()
            }

            // Registration follows crossFade so that the controller receives the newly created set
            // rather than the previous one.
            commonRefreshAnimation.addRunningSet(animatorSet)
            commonRefreshAnimation.notifyAnimationStart()

            if (!isCapsule) {
                animateHeightChange(currentView, nextView)
            }
        } else {
            // The immediate path skips every controller call.
            showNext()
            removeView(currentView)
        }
    }
}
