package app.animation.interpolator

import android.view.animation.BaseInterpolator
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A damped spring from 0 to 1: [dampingRatio] below 1 overshoots, 1 or more settles without it.
 * [initialVelocity] is in units of the distance per second, [startValue] the offset the spring starts
 * from, and [stiffness] sets how fast it moves. The animation fraction is mapped onto the time the
 * spring needs to come to rest.
 */
class SpringInterpolator(
    private val dampingRatio: Double,
    private val initialVelocity: Double,
    private val startValue: Double,
    private val stiffness: Float
) : BaseInterpolator() {

    private val omega = sqrt(stiffness.toDouble().coerceAtLeast(1.0))

    /** Time for the envelope to fall under 0.1 % of the start distance. */
    private val settleTime = 6.9 / (omega * dampingRatio.coerceIn(0.05, 1.0))

    override fun getInterpolation(input: Float): Float {
        if (input >= 1f) return 1f
        val t = input * settleTime
        val x0 = startValue - 1.0
        val v0 = initialVelocity
        val displacement = if (dampingRatio < 1.0) {
            val wd = omega * sqrt(1 - dampingRatio * dampingRatio)
            exp(-dampingRatio * omega * t) *
                (x0 * cos(wd * t) + (v0 + dampingRatio * omega * x0) / wd * sin(wd * t))
        } else {
            exp(-omega * t) * (x0 + (v0 + omega * x0) * t)
        }
        return (1.0 + displacement).toFloat()
    }
}
