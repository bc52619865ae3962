/*
 * Ties an X translation animator to CapsuleView2: start and end are logged, and each triggers
 * playCoeAnimation with preHeight, using startValue on start and resetValue on end.
 */
package app.capsule

import android.animation.Animator
import app.card.Logger2

class TranslationXListener(
    private val endTag: String,
    private val presenter: CapsuleView2,
    private val resetValue: Int,
    private val startTag: String,
    other: CapsuleView2,
    private val startValue: Int
) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {
        Logger2.log(startTag, TranslationStartMessage)
        presenter.playCoeAnimation(false, "xAnimator-start", startValue, presenter.getCapsuleParameter().preHeight)
    }

    override fun onAnimationEnd(animator: Animator) {
        Logger2.log(endTag, TranslationEndMessage)
        // Cleared before onTranslationXAnimationEnd runs. A cancelled animator also ends here, as
        // Android calls onAnimationEnd after onAnimationCancel.
        presenter.widthChanging = false
        presenter.onTranslationXAnimationEnd(resetValue)
        presenter.playCoeAnimation(false, "xAnimator-end", resetValue, presenter.getCapsuleParameter().preHeight)
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }
}
