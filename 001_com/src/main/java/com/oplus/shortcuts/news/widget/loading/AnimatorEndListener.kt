/*
 * Adapts an Animator's end event to a plain callback, ignoring start, cancel and repeat events.
 */
package com.oplus.shortcuts.news.widget.loading

import android.animation.Animator

class AnimatorEndListener(private val onComplete: () -> Unit) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Detaching first means a restarted animator will not fire this callback again.
        animation.removeListener(this)
        onComplete()
    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
