/*
 * Describes one animatable parameter: its name, starting value, interpolator, duration, delay and
 * an interpolation label that defaults to "bezier". equals and hashCode compare all six fields, so
 * two instances built with the same values match as map keys. name, defaultValue and interpolator
 * are var, so changing them after insertion into a hashed collection changes the hash.
 */
package selrilio

import android.animation.TimeInterpolator

class SelriLio<T>(
    var name: String,
    var defaultValue: T,
    var interpolator: TimeInterpolator,
    val duration: Long = 0,
    val delay: Long = 0,
    val ipol: String = "bezier",
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SelriLio<*>) return false

        if (name != other.name) return false
        // For array defaults this compares references, not contents.
        if (defaultValue != other.defaultValue) return false
        if (interpolator != other.interpolator) return false
        if (duration != other.duration) return false
        if (delay != other.delay) return false
        if (ipol != other.ipol) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // A null defaultValue counts as 0; each field is folded in with the usual factor of 31.
        result = 31 * result + (defaultValue?.hashCode() ?: 0)
        result = 31 * result + interpolator.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + delay.hashCode()
        result = 31 * result + ipol.hashCode()
        return result
    }

    override fun toString(): String {
        return "Param(name=$name, defaultValue=$defaultValue, interpolator=$interpolator, duration=$duration, delay=$delay, ipol=$ipol)"
    }
}
