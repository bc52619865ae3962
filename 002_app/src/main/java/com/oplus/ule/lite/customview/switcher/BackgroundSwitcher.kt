package com.oplus.ule.lite.customview.switcher

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ViewSwitcher

/**
 * A card's background of two image views: the next background is set on the hidden one, which
 * then fades in over the shown one.
 */
class BackgroundSwitcher @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewSwitcher(context, attrs) {
    private var animator: AnimatorSet? = null

    init {
        setFactory {
            ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            }
        }
    }

    /** Ends a fade under way at once, with the incoming background shown. */
    fun cancelAnimator() {
        animator?.end()
        animator = null
    }

    fun animShowNext() {
        cancelAnimator()
        val incoming = nextView
        val outgoing = currentView
        incoming.alpha = 0f
        incoming.translationZ = 1f
        outgoing.translationZ = 0f
        showNext()
        // Both stay drawn while the incoming one fades in over the outgoing one.
        outgoing.visibility = VISIBLE
        animator = AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(incoming, ALPHA, 0f, 1f))
            duration = FADE_DURATION
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    incoming.alpha = 1f
                    if (currentView === incoming) outgoing.visibility = GONE
                }
            })
            start()
        }
    }

    private companion object {
        const val FADE_DURATION = 300L
    }
}
