/*
 * Shows a drawable inline, scaled to the text's ascent-to-descent height with its aspect ratio
 * kept. getSize computes the scaled size and sets the drawable's bounds, and draw relies on those
 * bounds, so a measure must come before a draw.
 */
package com.garsatia.teltavel.main.summary

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

internal class DrawableSpan(
    context: Context,
    @DrawableRes resId: Int,
    private val endPadding: Int,
) : ReplacementSpan() {

    private val startPadding: Int = 0
    private var drawableWidth: Int = 0
    private var drawableHeight: Int = 0
    private val drawable: Drawable?

    init {
        drawable = ContextCompat.getDrawable(context, resId)
        if (drawable != null) {
            drawableWidth = drawable.intrinsicWidth
            drawableHeight = drawable.intrinsicHeight
        }
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val fontMetrics = paint.fontMetricsInt
        val lineHeight: Int = fontMetrics.descent - fontMetrics.ascent
        // For example, a 24x12 drawable on a 30 px line scales by 2.5 to 60x30. With no drawable
        // both sizes stay 0 and the width works out to 0, leaving only endPadding.
        val scale = lineHeight.toFloat() / drawableHeight.toFloat()
        val scaledWidth = (drawableWidth * scale).toInt()
        drawable?.setBounds(0, 0, scaledWidth, lineHeight)
        // Copies the paint's own metrics so the span does not change the line's height.
        fm?.let {
            it.ascent = fontMetrics.ascent
            it.descent = fontMetrics.descent
            it.top = fontMetrics.top
            it.bottom = fontMetrics.bottom
        }
        return startPadding + scaledWidth + endPadding
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint,
    ) {
        drawable?.let {
            val save = canvas.save()
            try {
                // Center the drawable vertically on the text's middle line
                val dy = (paint.fontMetricsInt.descent + paint.fontMetricsInt.ascent) / 2 - it.bounds.height() / 2
                // For example, with ascent -24, descent 6 and height 30, dy is -9 - 15 = -24, so
                // the drawable's top sits on the ascent.
                val transY: Int = y + dy
                canvas.translate(x, transY.toFloat())
                it.draw(canvas)
            } finally {
                canvas.restoreToCount(save)
            }
        }
    }
}
