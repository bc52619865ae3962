/*
 * Shows a trailing's rates as adjacent coloured segments. setData copies the rates, counting null
 * as 0, parses the colours and requests a redraw. onDraw clips to a rounded rectangle and then
 * lays the segments left to right in proportion to the total.
 */
package com.oplus.ule.lite.customview.modularview.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.card.ViewStyleUtils
import com.oplus.ule.lite.components.TrailingComponent

/**
 * The win-rate bar of a trailing: one segment a rate, as wide as its share of all the rates, in
 * the trailing's colour of the same index; the bar's ends are rounded.
 */
class WinRateBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clip = Path()
    private val bounds = RectF()
    private var rates: List<Int> = emptyList()
    private var colors: List<Int> = emptyList()

    fun setData(trailing: TrailingComponent) {
        // A null rate becomes 0, so it takes no width but keeps its index paired with its colour.
        rates = trailing.rates.map { it ?: 0 }
        colors = trailing.colors.map { ViewStyleUtils.parseColor(it, context) }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val total = rates.sum()
        // Nothing is drawn when the rates sum to zero or less, which also avoids dividing by zero
        // below, or when there are no colours.
        if (total <= 0 || colors.isEmpty()) return
        val radius = height / 2f
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        // A radius of half the height makes both ends semicircles. The segments' square corners
        // are cut by this clip.
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        var start = 0f
        rates.forEachIndexed { index, rate ->
            val end = start + width * rate.toFloat() / total
            // Rates beyond the end of the colour list reuse the last colour.
            paint.color = colors[minOf(index, colors.size - 1)]
            canvas.drawRect(start, 0f, end, height.toFloat(), paint)
            start = end
        }
        canvas.restore()
    }
}
