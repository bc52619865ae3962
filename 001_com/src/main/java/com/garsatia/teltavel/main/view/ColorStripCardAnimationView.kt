/*
 * Shows the same colour strip animation as ColorStripAnimationView, but on a COUICardView, with
 * the animator created lazily on first use. Attach adds an update listener built from the
 * animator. Detach cancels the animator and clears its listeners, so starting it only has a
 * listener in place while attached. Measuring is left to the card view, and only the final size is
 * passed on.
 */
package com.garsatia.teltavel.main.view

import android.util.Log
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.garberex.appcompat.cardview.COUICardView
import app.log.AppLogger
import app.ui.AnimatorUpdateListener
import app.ui.ColorStripAnimator

class ColorStripCardAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) :
    COUICardView(context, attrs, DEFAULT_STATE) {

    private val stripAnimator by lazy {
        ColorStripAnimator(this)
    }

    companion object {
        private const val DEFAULT_STATE = 0
    }

    fun startStripAnimation() {
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "ColorStripCardAnimationView", "")) {
            AppLogger.debug("ColorStripCardAnimationView", "startAnimation", false, "", false, 1, false, null)
        }
        val animator = stripAnimator.animator
        // Skipped while running, so a second call does not restart the animation.
        if (!animator.isRunning) {
            animator.start()
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // The strip is drawn after the card's own drawing, so it sits on top of it.
        stripAnimator.run { this.draw(canvas) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stripAnimator.animator.addUpdateListener(AnimatorUpdateListener(stripAnimator))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val animator = stripAnimator.animator
        animator.cancel()
        // Every attach adds one listener, so all of them are removed here to keep re-attaches from
        // stacking them.
        animator.removeAllUpdateListeners()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // No onMeasure override, so this size comes from the card view's own measuring.
        stripAnimator.run { this.updateSize(w, h) }
    }
}
