package animation

import android.animation.ValueAnimator

/**
 * Type 0 restores a ViewAnimState translation. A mismatched owner fails the cast. Another class of 003 holds this
 * name, so this one is built as TranslationScaleListener2; its other kind (a summary scale on a member the written
 * SummaryAnimator doesn't hold) is not built.
 */
class TranslationScaleListener2(
    private val owner: Any,
    private val type: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                val owner = owner as ViewAnimState

                val t = animation.animatedValue as Float
                        // Moves linearly from 0 at t = 0 to the start offset at t = 1.
                        owner.view.translationX = 0f - (0f - owner.startTranslationX) * t
                        owner.view.translationY = 0f - (0f - owner.startTranslationY) * t
            }
        }
    }
}
