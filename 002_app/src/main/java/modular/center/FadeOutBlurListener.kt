/*
 * Listens to the fade-out animation on a ModularCenterBreenoCompanion's switcherNine. At the start
 * it makes the current view fully opaque. At the end it advances the switcher with showNext, then
 * removes the blur and restores opacity on both nextView and currentView. outerView and hostView
 * are accepted but not stored.
 */
package modular.center

import android.animation.Animator
import app.card.Logger2

//渐出模糊动画的listener
class FadeOutBlurListener(
    private val ownerView: ModularCenterBreenoCompanion,
    private val breenoAnim: ModularCenterBreenoCompanion.BreenoAnimator,
    outerView: ModularCenterBreenoCompanion,
    hostView: ModularCenterBreenoCompanion
    ) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {
        Logger2.debug(ownerView.tag2, FadeOutStartMessage)
        ownerView.binding.switcherNine.currentView.alpha = 1f
    }

    override fun onAnimationEnd(animator: Animator) {
        Logger2.debug(ownerView.tag2,FadeOutEndMessage)

        //切换到下一个view
        ownerView.binding.switcherNine.showNext()
        // After showNext, nextView and currentView point at the views following the switch.
        // Resetting both leaves neither one blurred or faded for the next cycle.
        val nextView = ownerView.binding.switcherNine.nextView
        breenoAnim.applyBlur(0f, nextView)
        ownerView.binding.switcherNine.nextView.alpha=1f

        val currentView = ownerView.binding.switcherNine.currentView
        breenoAnim.applyBlur(0f, currentView)
        ownerView.binding.switcherNine.currentView.alpha=1f
    }

    override fun onAnimationCancel(animator: Animator) {
        // On cancel it only logs, with no switch and no reset.
        Logger2.debug(ownerView.tag2, FadeOutCancelMessage)
    }

    override fun onAnimationRepeat(animator: Animator) {}

}
