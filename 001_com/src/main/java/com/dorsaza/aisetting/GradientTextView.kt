package com.dorsaza.aisetting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.oplus.pantanal.ums.R
import kotlin.jvm.JvmOverloads

/**
 * A text view that paints its text with a horizontal linear gradient. The color set is chosen
 * once, from a styleable attribute, when the view is built. onSizeChanged rebuilds the shader
 * whenever the width changes, and onDraw puts it on the text paint before the normal drawing.
 * Until a width above zero has been laid out, the gradient is null and the text draws in its plain
 * color.
 */
class GradientTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var gradient: LinearGradient? = null
    /**
     * This is a two-color default because LinearGradient needs at least two colors. With two equal
     * colors the text comes out solid black.
     */
    private var colors = intArrayOf(Color.BLACK, Color.BLACK)

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                it, R.styleable.GradientTextView, 0, 0
            )
            // Styleable index 0 is read as an int: 1 picks the four title colors, 2 picks the six
            // summary colors, and any other value, or a missing attribute, gives black.
            colors = when (typedArray.getInt(0, 0)) {
                1 -> getTitleGradientColors()
                2 -> getSummaryGradientColors()
                else -> intArrayOf(Color.BLACK, Color.BLACK)
            }
            typedArray.recycle()
        }
    }

    private fun getTitleGradientColors() = intArrayOf(
        context.getColor(R.color.setting_title_1),
        context.getColor(R.color.setting_title_2),
        context.getColor(R.color.setting_title_3),
        context.getColor(R.color.setting_title_4)
    )

    private fun getSummaryGradientColors() = intArrayOf(
        context.getColor(R.color.setting_summary_1),
        context.getColor(R.color.setting_summary_2),
        context.getColor(R.color.setting_summary_3),
        context.getColor(R.color.setting_summary_4),
        context.getColor(R.color.setting_summary_5),
        context.getColor(R.color.setting_summary_6)
    )

    override fun onDraw(canvas: Canvas) {
        paint.shader = gradient
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Changes to the height alone keep the existing shader, and a zero width never builds one.
        if (w != oldw && w > 0) {
            // With null positions the colors are spread evenly from x 0 to x w. For example, the
            // four title colors fall at 0, w/3, 2w/3 and w, and CLAMP repeats the edge colors past
            // the ends.
            gradient = LinearGradient(0f, 0f, w.toFloat(), 0f, colors, null, Shader.TileMode.CLAMP)
            invalidate()
        }
    }
}
