/*
 * Holds two color-strip animation children and drives both their strip animations and a fade-in
 * sequence. onFinishInflate creates a 0-to-1 float animator of 833 ms for each child that is
 * found. startItemAnimation makes both children transparent and starts an animation chain built
 * from this layout, and the companion extensions copy an animator's current value into a child's
 * alpha. resetAnimations stops both animators, restores full alpha and cancels the chain, and it
 * runs on every detach.
 */
package com.garsatia.teltavel.main.view

import android.util.Log
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.log.AppLogger
import app.ui.AnimatorHolder
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.main.anim.AnimationChain
import com.garsatia.teltavel.main.anim.buildChain
import com.garsatia.teltavel.main.summary.stop

class LoadingLayout @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {
    /**
     * A lazy lookup caches its first result, null included, so reading these before the children
     * are inflated would keep null for the life of the view.
     */
    private val title: ColorStripAnimationView? by lazy { findViewById<ColorStripAnimationView>(R.id.color_strip_animation_view) }
    private val cardContainer: ColorStripCardAnimationView? by lazy { findViewById<ColorStripCardAnimationView>(R.id.color_strip_card_view) }

    internal var titleAnimator: ValueAnimator? = null
    internal var cardAnimator: ValueAnimator? = null

    private var animationChain: AnimationChain? = null

    companion object {
        private const val TAG = "LoadingLayout"

        /**
         * The cast requires an animator built with ofFloat, as the ones created in onFinishInflate
         * are.
         */
        fun LoadingLayout.updateTitleAlpha(animator: ValueAnimator) {
            title?.alpha = animator.animatedValue as Float
        }

        fun LoadingLayout.updateCardAlpha(animator: ValueAnimator) {
            cardContainer?.alpha = animator.animatedValue as Float
        }

    }

    fun resetAnimations() {
        titleAnimator.stop()
        cardAnimator.stop()

        title?.alpha = 1f
        cardContainer?.alpha = 1f

        animationChain?.cancel()
        animationChain = null
    }

    fun playAnimations() {
        title?.startStripAnimation()
        cardContainer?.startStripAnimation()
    }

    fun startItemAnimation() {
        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.d(TAG, "startItemAnimation", false, "", false, 1, false, null)
        }
        // With animators disabled system-wide, the method returns before hiding the children, so
        // they keep their current alpha instead of fading in.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            if (AppLogger.printer.shouldPrint(Log.WARN, TAG, "")) {
                AppLogger.w(TAG, "animator disabled.", false, "", false, 1, false, null)
            }
            return
        }
        title?.alpha = 0f
        cardContainer?.alpha = 0f
        // The chain is stored so that resetAnimations can cancel it.
        buildChain(AnimatorHolder(this)).also { animationChain = it }.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.d(TAG, "onAttachedToWindow", false, "", false, 1, false, null)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (AppLogger.printer.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.d(TAG, "onDetachedFromWindowe", false, "", false, 1, false, null)
        }
        resetAnimations()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // An animator is created only for a child that exists, so each field stays null when the
        // layout lacks that id.
        title?.let { title ->
            titleAnimator = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(833)
                .apply { interpolator = app.layout.AnimInterpolator() }
        }

        cardContainer?.let {
            cardAnimator = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(833)
                .apply { interpolator = app.layout.AnimInterpolator() }
        }
    }
}
