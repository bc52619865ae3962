/*
 * Holds a gradient's colors and width. equals and hashCode are overridden because the data-class
 * defaults compare an IntArray by reference, so two configs with equal colors would otherwise
 * differ.
 */
package com.oplus.shortcuts.news.widget.loading

data class GradientConfig(
    val colors: IntArray,
    val gradientWidth: Float
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GradientConfig

        if (!colors.contentEquals(other.colors)) return false
        if (gradientWidth != other.gradientWidth) return false

        return true
    }

    override fun hashCode(): Int {
        var result = colors.contentHashCode()
        result = 31 * result + gradientWidth.hashCode()
        return result
    }
}
