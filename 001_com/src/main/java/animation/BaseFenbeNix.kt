package animation

import android.animation.ValueAnimator
import android.os.SystemClock
import com.garsatia.teltavel.main.summary.SummaryAnimator

/**
 * Shared update listener whose behaviour depends on type: 0 drives a ViewAnimState, any other
 * value drives a SummaryAnimator. The owner must match that type or the cast throws
 * ClassCastException.
 */
class BaseFenbeNix(
    private val owner: Any,
    private val type: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                val owner = owner as ViewAnimState

                val p = animation.animatedValue as Float
                        // Both axes use the Y start/end delta, so scaleX moves by the same amount
                        // as scaleY regardless of its own end value.
                        owner.view.scaleX = owner.startScaleX - (owner.startScaleY - owner.endScaleY) * p
                        owner.view.scaleY = owner.startScaleY - (owner.startScaleY - owner.endScaleY) * p
            }
            else -> {
                val owner = owner as SummaryAnimator

                // Elapsed time comes from the uptime clock rather than the animator fraction, so
                // progress depends on when mStartTime was set.
                val currentTime = SystemClock.uptimeMillis() - owner.mStartTime

                val time = currentTime.toFloat()
                for (label in owner.lines) {
                    val size = label.graphemeCount
                    for (j in 0..<size) {
                        val frame = label.runs.getOrNull(j)
                        val position = frame?.position
                        // Each grapheme is staggered by charDelay, e.g. charDelay 20 puts the
                        // fourth grapheme (j = 3) at 60 before time scaling.
                        val delay = j * owner.charDelay
                        val startTime = owner.getTimeScale() * delay

                        val progress = when {
                                time < startTime -> 0f
                                // The clamp bounds skip the time scale but the ramp divides by it,
                                // so with a scale other than 1 the ramp and the clamp disagree.
                                time > startTime + owner.positionXDuration -> 1f
                                else -> (time - startTime) / (owner.getTimeScale() * owner.positionXDuration) }

                        // Runs shorter than graphemeCount give null frames, and those graphemes
                        // are skipped silently.
                        position?.positionX = owner.positionXInterpolator.value.getInterpolation(progress)

                        val progressY = when {
                                time < startTime -> 0f
                                time > startTime + owner.positionYDuration -> 1f
                                else -> (time - startTime) / (owner.getTimeScale() * owner.positionYDuration) }

                                // Y progress is stored linearly with no interpolator, unlike X.
                                position?.positionY = progressY }

                    val delay1 = label.duration

                    val progress1 = when {
                                currentTime < delay1 -> 0f
                                currentTime > delay1 + owner.lineDuration -> 1f
                                else -> (currentTime - delay1) / (owner.getTimeScale() * owner.lineDuration) }

                    label.pivotY = owner.pivotYInterpolator.value.getInterpolation(progress1)

                    val delay2 = label.pivotXDelay

                    val progress2 = when {
                                currentTime < delay2 -> 0f
                                // Uses <= here but > on the pivotY check; both give 1 at the exact
                                // boundary only when the time scale is 1.
                                currentTime <= delay2 + owner.lineDuration ->
                                    (currentTime - delay2) / (owner.getTimeScale() * owner.lineDuration)
                                else -> 1f }

                    label.pivotX = owner.pivotXInterpolator.value.getInterpolation(progress2) }

                owner.targetView?.invalidate()

                // The view stays at its prior alpha until the first frame after the start time.
                if (currentTime > 0L) {
                        owner.targetView?.alpha = 1f
                }
            }
        }
    }
}
