package com.garsatia.teltavel.main.summary

import android.graphics.Shader

/** A styled range of a summary: a colour (0 for none) or a gradient that its graphemes take. */
internal class StyleSegment(
    val start: Int,
    val end: Int,
    val color: Int = 0,
    val gradient: Shader? = null,
)
