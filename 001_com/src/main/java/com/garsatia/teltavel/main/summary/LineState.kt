/*
 * Holds one line's text, width and runs, plus the mutable slide offsets and style segments that
 * AnimatedTextSpan reads while drawing.
 */
package com.garsatia.teltavel.main.summary

internal class LineState(
    val line: TextLine,
    displayText: String,
    val textWidth: Float,
    val graphemeCount: Int,
) {
    val displayText: CharSequence = displayText
    var slideY: Float = 0f
    var pivotY: Float = 0f
    var slideX: Float = 0f
    var pivotX: Float = 0f
    val runs: ArrayList<GlyphRun> = arrayListOf()
    /**
     * Integer division gives 83, half of duration.
     */
    val delay: Long = 166 / 2L

    val duration: Long = 166L
    val styles: ArrayList<StyleSegment> = arrayListOf<StyleSegment>()

    /**
     * Only the four constructor values take part, so slide, pivot, runs and styles can change
     * without affecting equality or hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LineState) return false

        if (line != other.line) return false
        if (displayText != other.displayText) return false
        // Float.compareTo treats NaN as equal to itself, which matches Float.hashCode.
        if (textWidth.compareTo(other.textWidth) != 0) return false
        if (graphemeCount != other.graphemeCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = line.hashCode()
        result = 31 * result + displayText.hashCode()
        result = 31 * result + textWidth.hashCode()
        result = 31 * result + graphemeCount
        return result
    }

    override fun toString(): String =
        "LineState(line=$line, displayText=$displayText, textWidth=$textWidth, graphemeCount=$graphemeCount)"
}
