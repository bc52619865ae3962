/*
 * An image span aligned to the text bottom. It reports trailingSpace extra pixels of width after
 * the drawable, so following text starts that far right. For example, a 24 px image with
 * trailingSpace 8 reserves 32 px.
 */
package com.oplus.shortcuts.news.widget

import android.content.Context
import android.graphics.Paint
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan

internal class PaddedImageSpan(
    context: Context,
    drawableRes: Int,
    private val trailingSpace: Int
) : ImageSpan(context, drawableRes, DynamicDrawableSpan.ALIGN_BOTTOM) {

    /**
     * Fixed at 0, so it adds nothing to the width.
     */
    private val leadingSpace = 0

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val imageWidth = super.getSize(paint, text, start, end, fm)
        return imageWidth + leadingSpace + trailingSpace
    }
}
