package math

object MathUtils {
    /** The direction of a velocity or delta: 1, -1, or 0 when it stands still. */
    fun direction(value: Int): Int = Integer.signum(value)
}
