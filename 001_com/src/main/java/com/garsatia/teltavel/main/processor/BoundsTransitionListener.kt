/*
 * When the ChangeBounds transition that SetContentEndAction starts has finished, the listener
 * removes itself from that transition and replays the summary view's entry animation.
 */
package com.garsatia.teltavel.main.processor

import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionListenerAdapter

/**
 * BoundsTransitionListener
 *
 * 布局过渡结束后移除监听并启动摘要动效
 */
class BoundsTransitionListener(private val bounds: ChangeBounds, private val processor: SummaryProcessor): TransitionListenerAdapter() {
    override fun onTransitionEnd(transition: Transition) {
        bounds.removeListener(this)
        processor.animatorSummaryView.startAnimation(true)
    }
}
