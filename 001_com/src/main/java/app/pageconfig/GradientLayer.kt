/*
 * Describes one gradient layer: a type string defaulting to "linear", an orientation, its colors
 * and optional stop positions.
 */
package app.pageconfig

import android.graphics.drawable.GradientDrawable

data class GradientLayer(
    val type: String = "linear",
    val angleDeg: GradientDrawable.Orientation,
    val colors: List<Int>,
    val positions: List<Double>?,
)
