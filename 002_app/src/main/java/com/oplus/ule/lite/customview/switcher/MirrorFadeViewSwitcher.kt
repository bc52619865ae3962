/*
 * A ViewSwitcher that swaps its two children with a mirrored transition. The current view shrinks
 * to 0.6 scale, fades out and blurs up to radius 18, while the next view does the reverse.
 * doAnimation runs caller hooks around the switch. In mode 104 it defers the after hook to the end
 * of the ValueAnimator that startFadeScaleAnimation builds and stores for isAnimating. When that
 * animator ends, showNext swaps the children and every transform, alpha and blur value is reset.
 */
package com.oplus.ule.lite.customview.switcher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import android.widget.ViewSwitcher
import app.animation.ButtonAnimations
import app.card.Logger2
import app.card.GallaVel

class MirrorFadeViewSwitcher @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewSwitcher(context, attrs) {

    private var animator: ValueAnimator? = null

    // 104 runs the fade-scale animation; any other value switches without animating.
    private var animationType: Int = 104

    /**
     * Maps a view's hashCode to the last integer blur radius applied to it; a missing key reads as
     * 0.
     */
    private val blurRadii = SparseIntArray(2)

    init {
        // GONE children are not measured, so the hidden child does not affect this layout's size.
        setMeasureAllChildren(false)
    }

    fun setAnimationType(type: Int) {
        animationType = type
    }

    fun <T : View> doAnimation(
        tag: String,
        beforeAni: ((T, T, Int) -> Unit)? = null,
        afterAni: ((T, T, Int) -> Unit)? = null,
    ) {
        when (animationType) {
            104 -> {
                Logger2.logAlways("MirrorFadeViewSwitcher") { "[$tag] fade scale" }
                // These casts are unchecked, so T must match the actual child types.
                val outgoing = this.currentView as T
                val incoming = this.nextView as T
                beforeAni?.invoke(outgoing, incoming, animationType)
                startFadeScaleAnimation(tag)
                // This listener is added after the internal one, so it runs after showNext. The
                // captured outgoing and incoming still refer to the roles they had before the
                // swap.
                if (afterAni != null) {
                    animator?.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            afterAni.invoke(outgoing, incoming, animationType)
                        }
                    })
                }
            }
            else -> {
                Logger2.log("MirrorFadeViewSwitcher") { "[$tag] none animation." }
                // The mode is passed as -1 and showNext is not called, so the displayed child does
                // not change on this path.
                beforeAni?.invoke(this.currentView as T, this.nextView as T, -1)
                afterAni?.invoke(this.currentView as T, this.nextView as T, -1)
            }
        }
    }

    private fun startFadeScaleAnimation(tag: String) {
        val fadeAnimator = ButtonAnimations.createFloatAnimator(0f, 1f).apply {
            addUpdateListener { animation: ValueAnimator ->
                currentView.scaleX = lerp(1f, 0.6f, animation.animatedFraction)
                currentView.scaleY = lerp(1f, 0.6f, animation.animatedFraction)
                currentView.alpha = lerp(1f, 0f, animation.animatedFraction)
                // At fraction 0.5 the outgoing view has scale 0.8, alpha 0.5 and blur radius 9.
                currentView.applyBlurToView(lerp(0f, 18f, animation.animatedFraction), tag)

                nextView.scaleX = lerp(0.6f, 1f, animation.animatedFraction)
                nextView.scaleY = lerp(0.6f, 1f, animation.animatedFraction)
                nextView.alpha = lerp(0f, 1f, animation.animatedFraction)
                nextView.applyBlurToView(lerp(18f, 0f, animation.animatedFraction), tag)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    Logger2.log("MirrorFadeViewSwitcher") { "[$tag] FadeScaleAnimation onStart" }
                    // The incoming view must be visible from the first frame so it can fade in.
                    if (nextView.visibility == View.GONE) {
                        nextView.visibility = View.VISIBLE
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    Logger2.log("MirrorFadeViewSwitcher") { "[$tag] FadeScaleAnimation onEnd" }
                    // After showNext, currentView and nextView trade roles, so the resets below
                    // clear both children.
                    showNext()
                    currentView.applyBlurToView(0f, tag)
                    nextView.applyBlurToView(0f, tag)

                    nextView.scaleY = 1f
                    nextView.scaleX = 1f
                    nextView.alpha = 1f
                    nextView.translationX = 0f
                    currentView.scaleY = 1f
                    currentView.scaleX = 1f
                    currentView.alpha = 1f
                    currentView.translationX = 0f
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        animator = fadeAnimator
        fadeAnimator.start()
    }

    private fun View.applyBlurToView(radius: Float, tag: String) {
        if (GallaVel.renderEffectEnabled) {
            val intRadius = radius.toInt()
            // Returns 0 for a view that has never been blurred.
            val originIntRadius = blurRadii.get(hashCode())
            // Only unchanged nonzero radii are skipped, so clearing to 0 is always applied. For
            // example, 17.6 and then 17.2 both truncate to 17, so the second call returns early.
            if (intRadius != 0 && originIntRadius == intRadius) {
                return
            }
            blurRadii.put(hashCode(), intRadius)
            Logger2.log("MirrorFadeViewSwitcher") { "[$tag] ${hashCode()}  applyBlurToView radius=$intRadius" }
            if (intRadius == 0) {
                this.setRenderEffect(null)
            } else {
                this.setRenderEffect(
                    RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.DECAL)
                )
            }
        } else {
            Logger2.log("MirrorFadeViewSwitcher") { "[$tag] applyBlurToView ignore" }
        }
    }

    private fun lerp(start: Float, end: Float, fraction: Float): Float {
        // With start 18, end 0 and fraction 0.25, the result is 13.5.
        return start + (end - start) * fraction
    }

    fun isAnimating(): Boolean {
        // Returns false before the first animation and after the stored animator has finished.
        return animator != null && (animator?.isRunning ?: false)
    }

    companion object
}
