/*
 * Builds a fresh TitleGradientRunnable bound to the given view each time it is invoked.
 */
package com.oplus.shortcuts.news.widget.loading

internal class AiNewsGradientLoadingViewTitleGradientAnimateRunnableClosure2(private val view: AiNewsGradientLoadingView) :
    () -> TitleGradientRunnable {
    override fun invoke(): TitleGradientRunnable {
        return TitleGradientRunnable(view)
    }
}
