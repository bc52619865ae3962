/*
 * Switches between a ViewSwitcher's two children using one of four named transitions: a fade built
 * from loaded view animations, a vertical slide-and-scale, a fade-scale with blur, and a two-phase
 * blur fade. showNextWithAnimation stores the transition name and a completion callback in shared
 * fields. It then plays the matching transition, or switches at once when the view is not shown.
 * Each transition object reads currentView and nextView when it runs, and calls showNext from an
 * end listener. Attaching, detaching and any window visibility change cancel whichever transition
 * the last stored name selects.
 */
package app.capsule

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ViewSwitcher
import app.animation.ButtonAnimations
import app.card.CurveInterpolator
import app.card.ErrorCodes
import app.card.Logger2
import app.card.GallaVel

class CapsuleViewSwitcher @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewSwitcher(context, attrs) {
    /**
     * When false, showNextWithAnimation switches without animating; the setter ignores a write of
     * the value already held.
     */
    private var animationEnabled = true
        set(value) {
            if (field == value) return
            field = value
        }

    /**
     * Each transition is built on first use and reused for every later switch of its type, so its
     * animators and listeners persist across runs.
     */
    private val fadeAnimation by lazy { FadeAnimation() }
    private val fadeScaleAnimation by lazy { FadeScaleAnimation() }
    private val transformAnimation by lazy { TransformAnimation() }
    private val fadeBlurAnimation by lazy { FadeBlurAnimation() }

    private var TAG = "CapsuleView_Switcher"
    /**
     * Holds the callback for the switch in progress; every showNextWithAnimation call replaces it,
     * and the transition's end listener runs it.
     */
    private var onFinished: (() -> Unit)? = null

    // Last blur radius applied, keyed by the view's hash code
    private val blurRadii = SparseIntArray(2)

    companion object

    /**
     * Blur only takes effect when GallaVel.R is set; otherwise the call is just logged. A radius of
     * 0 always clears the render effect, even if 0 was recorded last, so a stale blur can't
     * survive the reset.
     */
    private fun applyBlurToView(view: View, radius: Float) {
        if (GallaVel.R) {
            val intRadius = radius.toInt()
            // SparseIntArray returns 0 for an unseen key, so the first non-zero radius for a view
            // is always applied.
            val oldRadius = blurRadii[view.hashCode()]
            // Skip a non-zero radius that is already applied
            if (intRadius != 0 && oldRadius == intRadius) return
            // The truncated radius is recorded, but the effect uses the float: 12.7 is stored as
            // 12, so a later 12.2 is skipped and the 12.7 blur stays.
            blurRadii.put(view.hashCode(), intRadius)
            Logger2.debug(TAG, { "${view.hashCode()}  applyBlurToView radius=$intRadius" }, "CapsuleView")

            if (intRadius == 0) {
                view.setRenderEffect(null)
            } else {
                // DECAL tile mode treats pixels outside the view as transparent, so blurred edges
                // fade rather than smear.
                view.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.DECAL))
            }
        } else {
            Logger2.debug(TAG, { "applyBlurToView ignore" }, "CapsuleView")
        }
    }

    /**
     * Set by the last showNextWithAnimation call; playAnimation and cancelAnimations dispatch on
     * it, and TransformAnimation reads it for direction.
     */
    private var animationType: String? = null
    private fun playAnimation() {
        // A name matching no branch plays nothing, and showNext is not called either, so the
        // displayed child stays the same.
        when {
            animationType == "fade" -> fadeAnimation.start()
            animationType == "up" || animationType == "down" -> transformAnimation.start()
            animationType == "fadeScale" -> fadeScaleAnimation.start()
            animationType == "fadeBlur" -> fadeBlurAnimation.start()
        }
    }

    /**
     * Cancelling on attach and on detach stops a transition from driving child properties while
     * the switcher is off the window.
     */
    override fun onAttachedToWindow() {
        cancelAnimations()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        cancelAnimations()
        super.onDetachedFromWindow()
    }

    /**
     * Any visibility change, including becoming visible, cancels the running transition.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        Logger2.debug(TAG, { "onWindowVisibilityChanged,$visibility" }, "CapsuleView")
        cancelAnimations()
        super.onWindowVisibilityChanged(visibility)
    }

    /**
     * Only the transition for the current animationType is cancelled; one started earlier under a
     * different name keeps running.
     */
    fun cancelAnimations() {
        when {
            animationType == null -> {}
            animationType == "fade" -> fadeAnimation.cancel()
            animationType == "up" || animationType == "down" -> transformAnimation.cancel()
            animationType == "fadeScale" -> fadeScaleAnimation.cancel()
            animationType == "fadeBlur" -> fadeBlurAnimation.cancel()
        }
    }

    /**
     * When the switcher is not shown or animation is off, the child switches at once and this path
     * does not run onFinished.
     */
    fun showNextWithAnimation(animationType: String, onFinished: (() -> Unit)? = null) {
        Logger2.debug(TAG) { "showNextViewWithAnimation: $animationType, ${this.isShown}" }
        this.animationType = animationType
        this.onFinished = onFinished
        if (this.isShown && animationEnabled) {
            playAnimation()
        } else {
            this.showNext()
        }
    }

    /**
     * Plays the out animation on the current child and the in animation on the next at the same
     * time; only the in animation's listener finishes the switch.
     */
    inner class FadeAnimation {
        private val fadeInAnimation = AnimationUtils.loadAnimation(context, ErrorCodes.CODE_FIRST)
        private val fadeOutAnimation = AnimationUtils.loadAnimation(context, ErrorCodes.CODE_SECOND)

        init {
            setupListeners()
        }

        private fun setupListeners() {
            fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    Logger2.debug(TAG, { "FadeAnimation onAnimationEnd,${this}" }, "CapsuleView")
                    onFinished?.invoke()
                    // After showNext the two children swap roles, so these resets apply to the
                    // newly shown child and the one just hidden.
                    showNext()
                    nextView.translationX = 0f
                    currentView.translationX = 0f
                }

                override fun onAnimationRepeat(animation: Animation) {
                    Logger2.debug(TAG, { "FadeAnimation onAnimationRepeat" }, "CapsuleView")
                }

                override fun onAnimationStart(animation: Animation) {
                    Logger2.debug(TAG, { "FadeAnimation onAnimationStart,${this}" }, "CapsuleView")
                    // A GONE next child would fade in unseen, so it is made visible as the
                    // animation starts.
                    if (nextView.visibility == GONE) {
                        nextView.visibility = VISIBLE
                    }
                }
            })
        }

        fun cancel() {
            // Only an animation that has started and not yet ended is reset and cancelled; idle or
            // finished ones are left alone.
            if (fadeInAnimation?.hasStarted() == true && !fadeInAnimation.hasEnded()) {
                fadeInAnimation.reset()
                fadeInAnimation.cancel()
            }
            if (fadeOutAnimation?.hasStarted() == true && !fadeOutAnimation.hasEnded()) {
                fadeOutAnimation.reset()
                fadeOutAnimation.cancel()
            }
        }

        fun start() {
            // Stopping any unfinished run first lets a quick second call restart both animations
            // from the beginning.
            cancel()
            currentView.startAnimation(fadeOutAnimation)
            nextView.startAnimation(fadeInAnimation)
        }
    }

    /**
     * Moves the current child out and the next child in along Y while scaling between 0.9 and 1,
     * with 200L alpha animators on each. Both sets start together, and only the enter set's
     * listener finishes the switch.
     */
    inner class TransformAnimation {
        private var enterAnimatorSet: AnimatorSet? = null
        private var exitAnimatorSet: AnimatorSet? = null

        private fun startEnterAnimation(startOffsetY: Float) {
            // A new AnimatorSet is built on every run, because cancel drops the previous
            // references.
            enterAnimatorSet = AnimatorSet().apply {
                interpolator = CurveInterpolator()

                playTogether(
                    ButtonAnimations.animateFloatProperty(nextView, "translationY", -startOffsetY, 0f),
                    ButtonAnimations.fadeOutAlpha(nextView, duration = 200L),
                    ButtonAnimations.animateFloatProperty(nextView, "scaleX", 0.9f, 1f),
                    ButtonAnimations.animateFloatProperty(nextView, "scaleY", 0.9f, 1f),
                )

                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        onFinished?.invoke()
                        showNext()
                    }
                })

                start()
            }
        }

        private fun startExitAnimation(endOffsetY: Float) {
            exitAnimatorSet = AnimatorSet().apply {
                interpolator = CurveInterpolator()

                playTogether(
                    ButtonAnimations.animateFloatProperty(currentView, "scaleX", 1f, 0.9f),
                    ButtonAnimations.animateFloatProperty(currentView, "scaleY", 1f, 0.9f),

                    ButtonAnimations.animateFloatProperty(currentView, "translationY", 0f, endOffsetY),

                    ButtonAnimations.fadeInAlpha(currentView, duration = 200L)
                )

                start()

            }
        }

        fun cancel() {
            if (exitAnimatorSet?.isRunning == true) {
                // end() jumps to final values and fires end listeners, so ending the enter set
                // mid-run still runs onFinished and showNext.
                exitAnimatorSet?.end()
            }
            exitAnimatorSet = null

            if (enterAnimatorSet?.isRunning == true) {
                enterAnimatorSet?.end()
            }
            enterAnimatorSet = null
        }

        fun start() {
            cancel()
            // The offset is half the current child's height. With height 80, "down" moves the
            // current child from 0 to 40 and brings the next in from -40 to 0; "up" gives 0 to -40
            // and 40 to 0.
            var translationY = (currentView.height * 0.5).toFloat()
            if (animationType == "up") {
                translationY = -translationY
            }
            startExitAnimation(translationY)
            startEnterAnimation(translationY)
        }
    }

    /**
     * Drives one 0-to-1 animator whose fraction cross-fades both children on each frame; its end
     * listener finishes the switch.
     */
    inner class FadeScaleAnimation {
        private val animator = ButtonAnimations.createFloatAnimator(0f, 1f).apply {
            addUpdateListener { anim ->
                updateScale(this@CapsuleViewSwitcher, this@FadeScaleAnimation, anim)
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {

                }

                // cancel() ends the animator at its final values, so an interrupted fade-scale
                // still switches views.
                override fun onAnimationEnd(animation: Animator) {
                    Logger2.debug(TAG, FadeScaleEndMessage)
                    onFinished?.invoke()
                    // Properties are not restored here, so the hidden child keeps scale 0.6, alpha
                    // 0 and blur 18 until a later run writes it again.
                    showNext()
                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    Logger2.debug(TAG, FadeScaleStartMessage)
                }
            })
        }

        // Shrinks, fades and blurs the current view while the next view does the reverse
        private fun updateScale(switcher: CapsuleViewSwitcher, fadeScale: FadeScaleAnimation, anim: ValueAnimator) {
            switcher.currentView.apply {
                // At fraction 0.5 both children land on scale 0.8, alpha 0.5 and blur 9, moving in
                // opposite directions.
                scaleX = fadeScale.interpolate(1f, 0.6f, anim.animatedFraction)
                scaleY = fadeScale.interpolate(1f, 0.6f, anim.animatedFraction)
                alpha = fadeScale.interpolate(1f, 0f, anim.animatedFraction)
                switcher.applyBlurToView(this, fadeScale.interpolate(0f, 18f, anim.animatedFraction))
            }

            switcher.nextView.apply {
                scaleX = fadeScale.interpolate(0.6f, 1f, anim.animatedFraction)
                scaleY = fadeScale.interpolate(0.6f, 1f, anim.animatedFraction)
                alpha = fadeScale.interpolate(0f, 1f, anim.animatedFraction)
                switcher.applyBlurToView(this, fadeScale.interpolate(18f, 0f, anim.animatedFraction))
            }
        }

        private fun interpolate(start: Float, end: Float, fraction: Float): Float {
            // A linear blend; start 1, end 0.6 and fraction 0.25 give 0.9.
            return start + (end - start) * fraction
        }

        fun cancel() {
            if (animator.isRunning) {
                animator.end()
            }
        }

        fun start() {
            // Because cancel completes a running animator, calling start mid-run switches once for
            // the interrupted run and again for the new one.
            cancel()
            animator.start()
        }
    }

    /**
     * Runs two animators in sequence. The first blurs the current child up to radius 20 while
     * fading it out, then switches. The second takes the newly shown child from blur 20 and alpha
     * 0 back to clear and opaque, and only then runs onFinished.
     */
    inner class FadeBlurAnimation {
        private val fadeInAnimator: ValueAnimator = ButtonAnimations.createFloatAnimator(0f, 20f, 150L, CurveInterpolator()).apply {
            addUpdateListener { anim ->
                updateFadeIn(this@CapsuleViewSwitcher, anim)
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                    Logger2.debug(TAG) { "outAnimation onCancel." }
                }

                override fun onAnimationEnd(animation: Animator) {
                    Logger2.debug(TAG) { "outAnimation onEnd." }
                    // After showNext, nextView is the child just hidden and currentView the one
                    // just shown; both are cleared so neither keeps blur or transparency from
                    // phase one.
                    showNext()
                    applyBlurToView(nextView, 0f)
                    nextView.alpha = 1f
                    applyBlurToView(currentView, 0f)
                    currentView.alpha = 1f
                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    Logger2.debug(TAG) { "outAnimation onStart." }
                }
            })
        }

        private val fadeOutAnimator: ValueAnimator = ButtonAnimations.createFloatAnimator(20f, 0f, 250L, CurveInterpolator()).apply {
            addUpdateListener { anim ->
                updateFadeOut(this@CapsuleViewSwitcher, anim)
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                    Logger2.debug(TAG) { "inAnimation is canceled." }
                }

                override fun onAnimationEnd(animation: Animator) {
                    Logger2.debug(TAG) { "inAnimation is onEnd." }
                    // Passing 0 always clears the render effect, so the child ends unblurred
                    // whatever radius the last frame left.
                    applyBlurToView(currentView, 0f)
                    currentView.alpha = 1f
                    onFinished?.invoke()
                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    Logger2.debug(TAG) { "inAnimation onStart." }
                }
            })
        }

        private val animatorSet: AnimatorSet
        init {
            animatorSet = AnimatorSet().apply {
                playSequentially(fadeInAnimator, fadeOutAnimator)
            }
        }

        /**
         * animatedValue falls from 20 to 0 while alpha rises with the fraction: at fraction 0.5,
         * blur is 10 and alpha is 0.5.
         */
        private fun updateFadeOut(switcher: CapsuleViewSwitcher, anim: ValueAnimator) {
            switcher.applyBlurToView(switcher.currentView, anim.animatedValue as Float)
            switcher.currentView.alpha = anim.animatedFraction
        }

        /**
         * The reverse of updateFadeOut on the same child: fraction 0.25 gives blur 5 and alpha
         * 0.75.
         */
        private fun updateFadeIn(switcher: CapsuleViewSwitcher, anim: ValueAnimator) {
            switcher.applyBlurToView(switcher.currentView, anim.animatedValue as Float)
            switcher.currentView.alpha = 1.0f - (1f * anim.animatedFraction)
        }

        fun cancel() {
            animatorSet.cancel()
        }

        fun start() {
            Logger2.debug(TAG) { "start fade blur animation." }
            // Cancelling first restarts the sequence from the blur-out phase even when a previous
            // run is partway through.
            animatorSet.cancel()
            animatorSet.start()
        }
    }
}
