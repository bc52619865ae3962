package app.layout

import android.view.animation.Interpolator
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.cosh
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.sqrt

/**
 * A damped spring's way to its end over the animation: [dampingRatio] below 1 overshoots and settles,
 * [response] is the spring's period as a share of the animation.
 */
class SummaryInterpolator(private val dampingRatio: Double, private val response: Double) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        val omega = 2 * PI / response
        val decay = dampingRatio * omega
        val damped = omega * sqrt(1 - dampingRatio * dampingRatio)
        val t = input.toDouble()
        if (dampingRatio >= 1) {
            val over = omega * sqrt(dampingRatio * dampingRatio - 1)
            val shape = if (over == 0.0) 1 + decay * t else cosh(over * t) + decay / over * sinh(over * t)
            return (1 - exp(-decay * t) * shape).toFloat()
        }
        return (1 - exp(-decay * t) * (cos(damped * t) + decay / damped * sin(damped * t))).toFloat()
    }
}
