/*
 * Listens to the fade-in animation of a ModularCenterBreenoCompanion's switcherNine. At the start
 * it makes the current view transparent and starts the spring animators of breenoOutAnim. At the
 * end it clears the blur and restores full opacity. outerView and hostView are accepted but not
 * stored.
 */
package modular.center

import android.animation.Animator
import app.card.Logger2

//渐入模糊动画的listener
class FadeInBlurListener(
    private val ownerView: ModularCenterBreenoCompanion,
    private val breenoAnim: ModularCenterBreenoCompanion.BreenoAnimator,
    outerView: ModularCenterBreenoCompanion,
    hostView: ModularCenterBreenoCompanion,
    private val breenoOutAnim: ModularCenterBreenoCompanion.BreenoAnimator
) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        Logger2.debug(ownerView.tag2, FadeInStartMessage)
        ownerView.binding.switcherNine.currentView.alpha = 0f
        // Each spring is started only if it is non-null, B before A.
        breenoOutAnim.showSpringB?.start()
        breenoOutAnim.showSpringA?.start()
    }

    override fun onAnimationEnd(animator: Animator) {
        Logger2.debug(ownerView.tag2, FadeInEndMessage)
        val currentView = ownerView.binding.switcherNine.currentView
        // The blur radius is set to 0 and alpha to 1, so the view is left sharp and opaque after
        // the animation ends.
        breenoAnim.applyBlur(0f, currentView)
        ownerView.binding.switcherNine.currentView.alpha=1f
    }

    override fun onAnimationCancel(animator: Animator) {
        // On cancel it only logs; the reset of blur and alpha happens in onAnimationEnd.
        Logger2.debug(ownerView.tag2, FadeInCancelMessage)
    }

    override fun onAnimationRepeat(animator: Animator) {}

}
