/*
 * Draws a colour strip animation on a plain View by handing drawing, measuring and resizing to a
 * ColorStripAnimator that is created lazily on first use. Each attach adds an update listener
 * built from that animator, and each detach cancels the animator and removes all of its listeners.
 * Because of this, startStripAnimation only has a listener in place while the view is attached.
 * onMeasure never calls super; the animator computes the size and reports it through a callback.
 */
package com.garsatia.teltavel.main.view

import android.util.Log
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.log.AppLogger
import app.ui.AnimatorUpdateListener
import app.ui.ColorStripAnimator

class ColorStripAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) :
    View(context, attrs, DEFAULT_STATE) {

    private val stripAnimator by lazy {
        ColorStripAnimator(this)
    }

    companion object {
        private const val DEFAULT_STATE = 0

        /** Sets the view's measured size from outside it (the measure callback's class, ColorStripInvoker). */
        @JvmStatic
        fun applyMeasuredSize(view: ColorStripAnimationView, width: Int, height: Int): Any {
            view.setMeasuredDimension(width, height)
            return Unit
        }
    }

    fun startStripAnimation() {
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "ColorStripAnimationView", "")) {
            AppLogger.debug("ColorStripAnimationView", "startAnimation", false, "", false, 1, false, null)
        }
        val animator = stripAnimator.animator
        // Starts only when idle, so repeated calls do not restart a strip that is already running.
        if (!animator.isRunning) {
            animator.start()
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Runs after super.draw, so the strip is painted over the view's own content.
        stripAnimator.run { this.draw(canvas) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new listener is added on every attach, so the removal in onDetachedFromWindow is what
        // stops listeners from piling up across re-attaches.
        stripAnimator.animator.addUpdateListener(AnimatorUpdateListener(stripAnimator))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val animator = stripAnimator.animator
        animator.cancel()
        // Cancel comes first, so no further update reaches the listeners while they are being
        // removed.
        animator.removeAllUpdateListeners()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The callback must call setMeasuredDimension before onMeasure returns, because the
        // framework requires it and super is skipped here.
        stripAnimator.measure(widthMeasureSpec, heightMeasureSpec) { width, height ->
            setMeasuredDimension(width, height)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Passes the new size so the next draw uses it.
        stripAnimator.run { this.updateSize(w, h) }
    }
}
