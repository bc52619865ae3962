/*
 * When the hide animation ends, the listener detaches itself from that animator and removes the
 * animation view from its container.
 */
package teltavel.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.ViewGroup

import com.tencent.qgame.animplayer.AnimView

class PlayerRemoveListener(
    private val hideAnimator: ObjectAnimator,
    private val container: ViewGroup,
    private val animView: AnimView
) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Removing itself keeps a later run of the same animator from calling removeView again.
        hideAnimator.removeListener(this)
        container.removeView(animView)
    }
}
