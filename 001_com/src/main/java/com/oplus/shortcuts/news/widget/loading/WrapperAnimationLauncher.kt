/*
 * Wraps a DynamicAnimation2 as a GradientAnimationLauncher, reporting its end through
 * WrapperEndListener.
 */
package com.oplus.shortcuts.news.widget.loading

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import physics.DynamicAnimation2

class WrapperAnimationLauncher(private val animation: DynamicAnimation2<*>) :
    GradientAnimationLauncher {
    override fun launch(scope: CoroutineScope, onComplete: () -> Unit) {
        // WrapperEndListener calls back only for non-reverse ends, then detaches itself.
        animation.addEndListener(WrapperEndListener(onComplete))
        scope.launch {
            animation.start()
        }
    }
}
