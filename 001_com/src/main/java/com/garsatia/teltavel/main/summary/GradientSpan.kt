package com.garsatia.teltavel.main.summary

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.text.style.ReplacementSpan
import org.xml.sax.Attributes
import kotlin.math.roundToInt

/**
 * Draws its text in [colors]: one colour as it is, several as a gradient from the text's left edge
 * to its right. [attributes] are those of the summary's gradient tag that made it.
 */
class GradientSpan(val colors: IntArray, val attributes: Attributes?) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        fm?.let { paint.getFontMetricsInt(it) }
        return paint.measureText(text, start, end).roundToInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
    ) {
        val oldShader = paint.shader
        val oldColor = paint.color
        if (colors.size == 1) {
            paint.color = colors[0]
        } else {
            paint.shader = LinearGradient(x, 0f, x + paint.measureText(text, start, end), 0f, colors, null, Shader.TileMode.CLAMP)
        }
        canvas.drawText(text, start, end, x, y.toFloat(), paint)
        paint.shader = oldShader
        paint.color = oldColor
    }
}
