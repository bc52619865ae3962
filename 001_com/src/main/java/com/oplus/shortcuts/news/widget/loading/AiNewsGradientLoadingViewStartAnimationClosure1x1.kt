/*
 * Fills a PendingAnimationList for the view: the title animator's two launchers go in first, then
 * the message/loading animator's, each pairing its animation state with its ObjectAnimator.
 */
package com.oplus.shortcuts.news.widget.loading

// Queues the title and message/loading animations so they run together.
internal class AiNewsGradientLoadingViewStartAnimationClosure1x1(private val view: AiNewsGradientLoadingView) :
    (PendingAnimationList) -> Unit {
    override fun invoke(channel: PendingAnimationList) {
        // Within each pair the state launcher is added before the animator launcher.
        channel.pending.add(WrapperAnimationLauncher(view.titleAnimator.getAnimationState()))
        channel.pending.add(AnimatorLauncher(view.titleAnimator.getAnimator()))
        channel.pending.add(WrapperAnimationLauncher(view.messageAndLoadingAnimator.getAnimationState()))
        channel.pending.add(AnimatorLauncher(view.messageAndLoadingAnimator.getAnimator()))
    }
}
