package com.garsatia.teltavel.main.summary

/** One laid-out line of a summary: where its text starts in the whole text and how high it is. */
internal data class TextLine(
    val offset: Int,
    val height: Float,
)
