package animation

import android.animation.ValueAnimator

/**
 * Shared update listener whose behaviour depends on type: 0 drives a ViewAnimState. The owner must match that type
 * or the cast throws ClassCastException. Another class of 003 holds this name, so this one is built as BaseFenbeNix2;
 * its other kind (a summary reveal on members the written SummaryAnimator doesn't hold) is not built.
 */
class BaseFenbeNix2(
    private val owner: Any,
    private val type: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                val owner = owner as ViewAnimState

                val p = animation.animatedValue as Float
                        // Each axis moves from its own start scale, so scaleX and scaleY both
                        // reach the end scale.
                        owner.view.scaleX = owner.startScaleX - (owner.startScaleX - owner.endScaleY) * p
                        owner.view.scaleY = owner.startScaleY - (owner.startScaleY - owner.endScaleY) * p
            }
        }
    }
}
