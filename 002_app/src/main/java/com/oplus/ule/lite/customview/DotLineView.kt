/*
 * Draws a horizontal row of round dots across the view's width inside its start and end padding,
 * centred vertically. setLineAttrs converts the thickness, resolves the colour, rebuilds the
 * paint's dot effect and requests layout. onMeasure keeps the default width and sets the height
 * from control_height or the rounded-up thickness. onDraw strokes a single line path with that
 * paint, so the paint keeps its defaults until setLineAttrs has run.
 */
package com.oplus.ule.lite.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.util.AttributeSet
import android.view.View
import app.card.Logger2
import app.card.ViewStyleUtils
import com.oplus.ule.lite.R
import kotlin.math.ceil

/**
 * description: 色值设置圆点的线
 */
class DotLineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    // 线的厚度
    private var thickness = ViewStyleUtils.dpToPxFloat(context, 1f)
    // 线的颜色
    private var lineColor: Int? = null
    /**
     * Forces the first setLineAttrs call to apply even when its values equal the initial ones;
     * cleared after every applied call.
     */
    private var needsUpdate = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    /**
     * -1 means unset; onMeasure only uses values above 0.
     */
    private var controlHeight = -1

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.DotLineView, defStyleAttr, -1
            )
            // Read in pixels, -1 when the attribute is absent.
            controlHeight = typedArray.getDimensionPixelSize(R.styleable.DotLineView_control_height, -1)
            Logger2.log(TAG) { "init, controlHeight=$controlHeight" }
            typedArray.recycle()
        }
    }

    /**
     * 设置线的参数
     * @param thickValue 线的厚度，单位dp
     * @param colorValue 线的颜色，色值
     */
    fun setLineAttrs(thickValue: Float, colorValue: Int?, isDarkMode: Boolean) {
        Logger2.log(TAG) { "setLineAttrs, thickness=$thickValue, color=$colorValue" }
        val newThickness = ViewStyleUtils.dpToPxFloat(context, thickValue)
        val newColor = colorValue ?: ViewStyleUtils.parseColorWithContext("couiColorLabelQuaternary", context, isDarkMode)
        // A null lineColor, as before the first call, counts as a change.
        val colorChanged = lineColor == null || newColor != lineColor
        val thicknessChanged = newThickness != thickness
        if (!needsUpdate && !colorChanged && !thicknessChanged) return
        thickness = newThickness
        lineColor = newColor
        // Any color or thickness change needs a redraw; requestLayout below still runs for every
        // accepted change.
        if (colorChanged || thicknessChanged) {
            this.invalidate()
        }
        // lineColor was assigned a non-null value just above, so the !! cannot fail here.
        updateDashPaint(thickness, lineColor!!)
        // When controlHeight is unset the measured height depends on thickness, so layout must run
        // again.
        this.requestLayout()
        needsUpdate = false
    }

    // 短线为圆点，半径为线厚度的一半，间距为线厚度的两倍
    // 使用Paint.PathEffect来绘制虚线
    // DashPathEffect是等长的短线
    // PathDashPathEffect支持将一个Path封闭路径的形状，作为短线的形状。当指定Style参数为Style.ROTATE时，短线的形状会随着路径的方向不断变化。
    private fun updateDashPaint(thickness: Float, color: Int) {
        // Dot shape centred on the origin; the effect stamps it along the line at each advance.
        val path = Path().apply {
            val radius = thickness / 2
            addCircle(0f, 0f, radius, Path.Direction.CW)
        }
        paint.color = color
        paint.strokeWidth = thickness
        paint.style = Paint.Style.STROKE
        // Example: thickness 3 px gives radius 1.5 and advance 6 px, so dots of diameter 3 start
        // 1.5 px in and repeat every 6 px.
        val spacing = 2f * thickness
        val radius = thickness / 2f
        paint.pathEffect = PathDashPathEffect(path, spacing, radius, PathDashPathEffect.Style.ROTATE)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        Logger2.log(TAG) { "onDraw, height=$height, width=$width" }
        // Integer division first: height 5 gives midY 2.0.
        val midY = (height / 2).toFloat()
        val startX = paddingStart.toFloat()
        val endX = width - paddingEnd.toFloat()
        // The path field is reused across draws, so it is reset to avoid stacking old segments.
        path.reset()
        path.moveTo(startX, midY)
        path.lineTo(endX, midY)
        canvas.drawPath(path, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: with no controlHeight, thickness 1.5 px measures as 2 px high.
        val measuredHeight = if (controlHeight > 0) controlHeight else ceil(thickness).toInt()
        Logger2.log(TAG) { "onMeasure, $widthMeasureSpec, $heightMeasureSpec, $measuredHeight, $width" }
        // The width argument is the width measured by the default onMeasure.
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    companion object {
        private const val TAG = "DotLineView"
    }
}
