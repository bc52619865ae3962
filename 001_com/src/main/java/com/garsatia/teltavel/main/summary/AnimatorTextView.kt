/*
 * A text view that hands every SummaryView call to its own SummaryAnimator, which is bound to this
 * view at construction. Window attach and detach reach the animator after the base class has
 * handled them. Drawing lets the animator paint before the text itself.
 */
package com.garsatia.teltavel.main.summary

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import app.pageconfig.SummaryConfig
import textview.BaseTextView

class AnimatorTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseTextView(context, attrs, 0), SummaryView {

    /**
     * Typed as the interface for delegation, but it must be a SummaryAnimator because init casts
     * it to attach the view.
     */
    private val animator: SummaryView = SummaryAnimator()

    init {
        (animator as SummaryAnimator).attachView(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // Summary drawing comes first, so the text that super draws appears on top of it.
        drawSummary(canvas)
        super.onDraw(canvas)
    }

    override fun setSpanClickCallback(callback: AnimatedTextSpan.AttributeCallback?) {
        animator.setSpanClickCallback(callback)
    }

    override fun setSummaryConfig(summaryConfig: SummaryConfig?) {
        animator.setSummaryConfig(summaryConfig)
    }

    override fun drawSummary(canvas: Canvas) {
        animator.drawSummary(canvas)
    }

    override fun animateTo(toStart: Boolean, innerEndCallback: () -> Unit) {
        animator.animateTo(toStart, innerEndCallback)
    }

    override fun show(endCallback: () -> Unit) {

        animator.show(endCallback)
    }

    override fun hide(endCallback: () -> Unit) {
        animator.hide(endCallback)
    }

    override fun setBackgroundListener(listener: BackgroundListener?) {
        animator.setBackgroundListener(listener)
    }

    override fun isRunning(): Boolean {
        return animator.isRunning()
    }

    override fun getMaxLineWidth(): Float {
        return animator.getMaxLineWidth()
    }

    override fun start() {
        animator.start()
    }

    override fun stop() {
        animator.stop()
    }
}
