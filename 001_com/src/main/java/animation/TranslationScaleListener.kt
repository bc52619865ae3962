package animation

import android.animation.ValueAnimator
import com.garsatia.teltavel.main.summary.SummaryAnimator

/**
 * Type 0 restores a ViewAnimState translation; any other value sets a SummaryAnimator scale. A
 * mismatched owner fails the cast.
 */
class TranslationScaleListener(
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
            else -> {
                val owner = owner as SummaryAnimator

                val t = animation.animatedValue as Float
                        owner.currentScale = t

                        // currentScale follows every frame, but the view is only scaled once t
                        // reaches 1.
                        if (t >= 1f) {
                    owner.targetView?.setScaleY(t) }
            }
        }
    }
}
