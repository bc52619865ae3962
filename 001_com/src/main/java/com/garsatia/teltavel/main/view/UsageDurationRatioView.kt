/*
 * Draws a vertical stack of filled bands, one for each color and ratio pair, where each band is
 * the ratio times the view height. The last band always fills whatever height remains. The first
 * band's top corners are rounded, and so are the second band's when there is more than one band.
 * The last band's bottom corners are rounded too. Setting colorRatios or cornerRadius triggers a
 * redraw.
 */
package com.garsatia.teltavel.main.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.oplus.pantanal.ums.R
import com.oplus.pantanal.ums.aiflow.AiFlowStyleables

/**
 * 多应用使用时长占比控件
 */
class UsageDurationRatioView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs, 0) {

    /**
     * Defaults to 2dp. It can only be changed here from the XML attribute read in init.
     */
    var cornerRadius: Float = resources.displayMetrics.density * 2f
        private set(value) {
            field = value
            invalidate()
        }

    var colorRatios: List<Pair<Int, Float>> = arrayListOf()
        set(value) {
            // Pairs with a ratio of zero or less are dropped, so the list can end up empty, and
            // then onDraw draws nothing.
            field = value.filter { it.second > 0 }
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    private val rect = RectF()
    private val path = Path()

    init {
        // The default is one full-height band in the use_time_box_bg color.
        colorRatios = listOf(
            Pair(ContextCompat.getColor(context, R.color.use_time_box_bg), 1f)
        )
        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(it, AiFlowStyleables.UsageDurationRatioView)
            // Reads the first attribute of the styleable, falling back to 2dp.
            cornerRadius = typedArray.getDimension(
                0,
                2f * resources.displayMetrics.density
            )
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (colorRatios.isEmpty()) return

        val width = measuredWidth.toFloat()
        val height = measuredHeight.toFloat()
        var currentTop = 0f
        colorRatios.forEachIndexed { index, pair ->
            val (color, ratio) = pair
            // The last band takes the leftover height, clamped at 0. For example, with height 100
            // and ratios 0.3, 0.5 and 0.4, the bands are 30, 50 and 20. With ratios 0.7 and 0.6
            // followed by a last band, the last band gets 0.
            val itemHeight = if (index == colorRatios.lastIndex) {
                (height - currentTop).takeIf { it >= 0 } ?: 0f
            } else {
                height * ratio
            }
            val itemBottom = if (index == colorRatios.lastIndex) height else currentTop + itemHeight
            rect.set(0f, currentTop, width, itemBottom)
            paint.color = color
            val hasNext = colorRatios.size > 1
            // In Path's order, the first four radii are the top-left and top-right corners and the
            // last four are the bottom-right and bottom-left corners.
            val radii = floatArrayOf(
                if (index == 0 || (hasNext && index == 1)) cornerRadius else 0f,
                if (index == 0 || (hasNext && index == 1)) cornerRadius else 0f,
                if (index == 0 || (hasNext && index == 1)) cornerRadius else 0f,
                if (index == 0 || (hasNext && index == 1)) cornerRadius else 0f,
                if (index == colorRatios.lastIndex) cornerRadius else 0f,
                if (index == colorRatios.lastIndex) cornerRadius else 0f,
                if (index == colorRatios.lastIndex) cornerRadius else 0f,
                if (index == colorRatios.lastIndex) cornerRadius else 0f
            )
            // The shared path is cleared for each band so that earlier bands are not redrawn.
            path.reset()
            path.addRoundRect(rect, radii, Path.Direction.CW)
            canvas.drawPath(path, paint)


            currentTop += itemHeight
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
