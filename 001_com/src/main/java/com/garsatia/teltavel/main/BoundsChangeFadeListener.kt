/*
 * When a bounds transition ends, fades the target view up to full opacity over 200 ms with
 * deceleration.
 */
package com.garsatia.teltavel.main

import android.transition.Transition
import android.transition.TransitionListenerAdapter
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.log.AppLogger

class BoundsChangeFadeListener(
    private val target: View
) : TransitionListenerAdapter() {

    override fun onTransitionEnd(transition: Transition) {
        AppLogger.d("BizTypeTransformDelegate", "ChangeBounds onTransitionEnd, target=$target")
        // Detaches itself so that a reused transition does not fade this target again.
        transition.removeListener(this)
        target.animate()
            .alpha(1f)
            .setDuration(200)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }
}
