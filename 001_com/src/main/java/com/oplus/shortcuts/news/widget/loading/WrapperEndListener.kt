package com.oplus.shortcuts.news.widget.loading

import physics.DynamicAnimation2

class WrapperEndListener(private val onComplete: () -> Unit) : DynamicAnimation2.OnAnimationEndListener {
    override fun onAnimationEnd(
        animation: DynamicAnimation2<*>?,
        isReverse: Boolean,
        f: Float,
        f2: Float
    ) {
        // Completion is only reported when the flag is not set; the listener is always detached.
        if (!isReverse) {
            onComplete()
        }
        animation?.removeEndListener(this)
    }

}
