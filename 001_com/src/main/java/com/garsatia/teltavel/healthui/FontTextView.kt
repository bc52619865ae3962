/*
 * Draws one line of text whose measured height is its tight glyph bounds plus top and bottom
 * spacing, rather than the font's line height. The spacings come from styled attributes or from
 * the setters, which trigger both a redraw and a remeasure. onMeasure and onDraw each recompute
 * the bounds from the current text.
 */
package com.garsatia.teltavel.healthui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.oplus.pantanal.ums.aiflow.AiFlowStyleables as FontTextStyleable

class FontTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    @JvmField
    val textBounds = Rect()
    @JvmField
    var topSpacing = 0f
    @JvmField
    var bottomSpacing = 0f

    init {
        attrs?.let {
            // Attribute indices follow the styleable array order: 2 gives the top spacing and 0
            // the bottom, and missing values default to 0f.
            val typedArray = context.obtainStyledAttributes(it, FontTextStyleable.FontTextView, defStyle, 0)
            topSpacing = typedArray.getDimension(2, 0f)
            bottomSpacing =
                typedArray.getDimension(0, 0f)
            // Text spacing is read but not used.
            typedArray.getDimension(1, 0f)
            typedArray.recycle()
        }
    }

    private fun getTextHeight(): Float {
        paint.getTextBounds(
            this.text.toString(), 0, this.text.length, this.textBounds
        )
        return this.textBounds.height().toFloat()
    }

    /**
     * Draws without calling super, so only this text at paddingStart appears. textBounds.top is
     * negative above the baseline, e.g. a top of -30 and topSpacing 4 give baseline 34.
     */
    override fun onDraw(canvas: Canvas) {
        paint.getTextBounds(
            this.text.toString(), 0, this.text.length, this.textBounds
        )
        // Baseline placed so the glyph tops sit exactly topSpacing below the view top.
        val textTop = topSpacing - this.textBounds.top
        val color = paint.color
        paint.color = currentTextColor
        canvas.drawText(
            this.text.toString(), paddingStart.toFloat(), textTop, paint
        )
        paint.color = color
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: bounds height 30, top 4 and bottom 6 give height 40, truncated to Int.
        val height = (getTextHeight() + topSpacing + bottomSpacing).toInt()
        setMeasuredDimension(measuredWidth, height)
    }

    fun setCustomBottomSpacing(value: Float) {
        bottomSpacing = value
        invalidate()
        requestLayout()
    }

    fun setCustomTextSpacing(value: Float) {
        invalidate()
        requestLayout()
    }

    fun setCustomTopSpacing(value: Float) {
        topSpacing = value
        invalidate()
        requestLayout()
    }
}
