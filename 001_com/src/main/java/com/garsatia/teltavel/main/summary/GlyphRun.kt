package com.garsatia.teltavel.main.summary

/**
 * One grapheme of a summary line: its range in the whole text, where it is drawn and how far its
 * appearance has got (positionX scales it in, positionY fades and unblurs it).
 */
internal class GlyphRun(
    val start: Int,
    val end: Int,
    val x: Float,
    val width: Float,
) {
    class State {
        var positionX: Float = 0f
        var positionY: Float = 0f
        var visible: Boolean = false
    }

    val state = State()
}
