package com.oplus.shortcuts.news.widget.loading

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import n7.b_2

class WrapperAnimationLauncher(private val animation: b_2<*>) :
    GradientAnimationLauncher {
    override fun launch(scope: CoroutineScope, onComplete: () -> Unit) {
        // Registers completion before starting, mirroring AnimatorLauncher; the listener removes
        // itself on end.
        animation.b(WrapperEndListener(onComplete))
        scope.launch {
            animation.k()
        }
    }
}
