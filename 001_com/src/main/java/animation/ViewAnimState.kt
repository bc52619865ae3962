package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

/**
 * The press feedback of one view: [pressAnimator] shrinks it to [pressedScale] and
 * [releaseAnimator] brings it back to full size, each from the scale that the caller records in
 * [currentScaleX] and [currentScaleY] before it starts; [cancelAnimator] moves it back from its
 * start offset. The caller starts none of them while [enabled] is false.
 */
class ViewAnimState(val target: View) {
    val view: View
        get() = target

    var enabled = true
    var pressedScale = 1f
    var currentScaleX = 1f
    var currentScaleY = 1f
    var startTranslationX = 0f
    var startTranslationY = 0f

    /** The scale the running animator ends at, set when it starts. */
    var endScaleY = 1f

    val startScaleX: Float
        get() = currentScaleX
    val startScaleY: Float
        get() = currentScaleY

    val pressAnimator: ValueAnimator = scaleAnimator { pressedScale }
    val releaseAnimator: ValueAnimator = scaleAnimator { 1f }

    val cancelAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = DURATION
        addUpdateListener(TranslationScaleListener2(this@ViewAnimState, 0))
    }

    private fun scaleAnimator(endScale: () -> Float): ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = DURATION
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                endScaleY = endScale()
            }
        })
        addUpdateListener(BaseFenbeNix2(this@ViewAnimState, 0))
    }

    private companion object {
        const val DURATION = 200L
    }
}
