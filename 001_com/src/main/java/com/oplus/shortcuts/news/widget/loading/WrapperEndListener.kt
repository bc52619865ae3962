package com.oplus.shortcuts.news.widget.loading

import n7.b_2

class WrapperEndListener(private val onComplete: () -> Unit) : b_2.q_2 {
    override fun onAnimationEnd(
        animation: b_2<*>?,
        isReverse: Boolean,
        f: Float,
        f2: Float
    ) {
        // Completion is only reported when the flag is not set; the listener is always detached.
        if (!isReverse) {
            onComplete()
        }
        animation?.f(this)
    }

}
