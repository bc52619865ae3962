package animation

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A spring curve over the animation's fraction: [response] is the period of the undamped spring as
 * a share of the duration, [bounce] the share of overshoot (0 settles without overshoot).
 */
class CurveInterpolator(private val response: Double, private val bounce: Double) : Interpolator {

    private val omega = 2 * PI / response
    private val zeta = (1.0 - bounce).coerceIn(0.0, 1.0)

    override fun getInterpolation(input: Float): Float {
        if (input >= 1f) return 1f
        val t = input.toDouble()
        val value = if (zeta < 1.0) {
            val damped = omega * sqrt(1 - zeta * zeta)
            1 - exp(-zeta * omega * t) * (cos(damped * t) + zeta * omega / damped * sin(damped * t))
        } else {
            1 - exp(-omega * t) * (1 + omega * t)
        }
        return value.toFloat()
    }
}
