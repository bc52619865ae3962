/*
 * Wraps an ordered list of gradient layers for one color setting.
 */
package app.pageconfig

data class GradientStack(
    val layers: List<GradientLayer>
)
