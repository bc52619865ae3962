package com.garsatia.teltavel.main.summary

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.view.View

/**
 * Thin divider between two summaries: it fades in as its step of the summary chain, is at most
 * the narrowest line wide, and shows only the part left of the text's reveal edge.
 */
class DividerView(context: Context) : View(context), SummaryAnimatable {

    private val endCallbacks = ArrayList<() -> Unit>()
    private var animator: Animator? = null

    fun setLimitWidth(limitWidth: Int) {
        if (limitWidth > 0) {
            layoutParams?.let {
                it.width = limitWidth
                layoutParams = it
            }
        }
    }

    fun setBackgroundChangeX(x: Float) {
        clipBounds = Rect(0, 0, x.toInt(), height)
    }

    override fun isRunning(): Boolean = animator?.isRunning == true

    override fun show(action: () -> Unit) {
        endCallbacks.add(action)
    }

    override fun hide(action: () -> Unit) {
        endCallbacks.remove(action)
    }

    override fun animateTo(visible: Boolean, onEnd: () -> Unit) {
        // Without animation the divider shows at once; with it, start() fades it in.
        if (!visible) alpha = 1f
        onEnd()
    }

    override fun start() {
        animator.stop()
        animator = ObjectAnimator.ofFloat(this, ALPHA, alpha, 1f).apply {
            duration = 166L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    endCallbacks.toList().forEach { it() }
                }
            })
            start()
        }
    }

    override fun stop() {
        animator.stop()
    }
}
