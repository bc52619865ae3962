/*
 * Draws a 24-hour usage chart: guide lines, four time labels, 0/30/60 minute labels in a
 * right-hand strip, and one stacked, round-topped bar per hour made of colored segments. setData
 * indexes records by hour and showBars decides whether bars appear; both trigger a redraw.
 * onMeasure scales the width from the parent, onSizeChanged caches the grid-line xs, and onDraw
 * lays out axes, sizes bars through computeBarData and stacks each hour through drawSingleBar.
 */
package com.garsatia.teltavel.usageduration.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.oplus.pantanal.ums.R
import app.log.AppLogger
import usagemodel.HourlyUsage
import usagemodel.TimeSlotSegment
import usagesort.SegmentComparator

/**
 * 通用多柱状图组件，可以在不同地方复用
 * 显示每小时的使用时长，最大60分钟，超过则继续累加
 */
class MultiBarChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : View(context, attrs, 0) {

    private val axisLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = context.getColor(R.color.usage_axis_line_paint)
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.dp_0_5).toFloat()
    }

    private val axisTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = context.resources.getDimensionPixelSize(R.dimen.dp_10).toFloat()
        color = context.getColor(R.color.usage_axis_text_paint)
    }

    private val gridLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = context.getColor(R.color.usage_axis_line_paint)
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.dp_0_5).toFloat()
        pathEffect = DashPathEffect(floatArrayOf(5f, 5f), 0f)
    }

    private val axisLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.usage_axis_text_paint)
        textSize = context.resources.getDimensionPixelSize(R.dimen.dp_10).toFloat()
        textAlign = Paint.Align.LEFT
    }

    private val barPath = Path()
    private val barRectF = RectF()

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * The full chart height stands for 60 minutes. drawSingleBar scales each segment by this
     * value, so a stack longer than 60 minutes rises above the top axis line.
     */
    private val maxBarMinutes = 60f
    private val timeLabels = arrayOf("0:00", "6:00", "12:00", "18:00", "24:00")
    private val minuteUnit = context.getString(R.string.usage_duration_minute)
    private val labelGap = context.resources.getDimensionPixelSize(R.dimen.dp_0_5).toFloat()
    private val margin = context.resources.getDimensionPixelSize(R.dimen.dp_1)
        .toFloat() // 上边距和top padding
    private val labelXOffset = context.resources.getDimensionPixelSize(R.dimen.dp_2).toFloat()
    private val rightPadding = context.resources.getDimensionPixelSize(R.dimen.dp_1).toFloat()
    private val bottomPadding = context.resources.getDimensionPixelSize(R.dimen.dp_16)
    private val axisLabelSpacing = context.resources.getDimensionPixelSize(R.dimen.dp_7)

    private val rightAxisWidth = context.resources.getDimensionPixelSize(R.dimen.dp_42)
    private var hourlyUsages = mapOf<Int, HourlyUsage>()
    
    /**
     * Redraws only when the value actually changes. When false, onDraw still draws the axes and
     * labels but returns before drawing any bar.
     */
    public var showBars: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }
    
    // 缓存计算结果，避免重复计算
    private var verticalXs = emptyList<Float>()

    private val chartDesignWidth = 
        context.resources.getDimensionPixelSize(R.dimen.usage_day_chart_design_width)
    private val dayDesignWidth = 
        context.resources.getDimensionPixelSize(R.dimen.usage_day_design_width)

    private data class BarData(
        val chartHeight: Float,
        val startX: Float,
        val singleBarWidth: Float,
        val topAxisWidth: Float,
        val semiCircleRadius: Float,
        val barSpacing: Float
    )
    
    /**
     * Splits the span from one dp to the start of the right label strip into four equal parts and
     * keeps their left edges, so the right end gets no line. Example: width 400, density 3 and
     * rightAxisWidth 126 give a span of 3..274, a step of 67.75, and xs of 3, 70.75, 138.5 and
     * 206.25.
     */
    private fun computeVerticalXs(viewWidth: Float) {
        val chartStartX = resources.displayMetrics.density * 1f
        val chartEndX = viewWidth - rightAxisWidth
        val chartTotalWidth = chartEndX - chartStartX
        val segmentWidth = chartTotalWidth / 4
        verticalXs = (0 until 4).map { index -> 
            index * segmentWidth + chartStartX
        }
    }
    
    /**
     * Guide lines and labels are always drawn. Bars follow only when data is set and showBars is
     * true. All positions come from the current size, except verticalXs, which is cached.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val width = width.toFloat()
        val height = height.toFloat()
        
        // 初始化或更新vertical xs
        if (verticalXs.isEmpty()) {
            computeVerticalXs(width)
        }

        // 直接从View位置开始绘制，所有坐标基于View本身

        // 静止坐标：基于View本身的坐标系统
        val topAxisStaticX = margin
        val axisEndFixedX = width - rightAxisWidth
        val axisTopFixedY = margin
        val axisBottomFixedY = height - bottomPadding
        val axisHeight = axisBottomFixedY - axisTopFixedY // 基准高度

        val topAxisStartX = topAxisStaticX
        val topAxisEndX = axisEndFixedX

        // X轴区域的真实位置（用于绘制时间标签）Y坐标
        val timeLabelY = height - bottomPadding / 2f + axisTextPaint.textSize / 2
        val originYForLabels = axisBottomFixedY

        val roundedHeight = axisHeight
        val halfValue = roundedHeight / 2
        val middleY = axisTopFixedY + halfValue

        val halfLabelY = middleY - labelGap
        val quarterLabelY = halfLabelY + axisTextPaint.textSize / 2

        // 0 分钟标签位于X轴处
        val zeroLabelY = originYForLabels

        val labelLeftX = axisEndFixedX + axisLabelSpacing

        // 柱状图区域的起始位置与可用宽度
        val verticalLineWidth = resources.displayMetrics.density * 1f
        val verticalEndX = axisEndFixedX
        // The bar area starts one density unit right of the left margin and ends at the right end
        // of the axis lines. computeBarData divides this width among the 24 bars.
        val totalWidth = (verticalEndX - topAxisStartX - verticalLineWidth).toFloat()
        val firstX = topAxisStartX + verticalLineWidth

        // 计算柱状图数据
        val barData = computeBarData(totalWidth, firstX)

        // 垂直网格线：从顶部轴线延伸到距底部一个边距处
        val verticalLineTopY = axisTopFixedY
        val verticalLineBottomY = height - margin

        // X轴标签（只绘制前4个）
        for (index in timeLabels.indices) {
            // Only indices 0 to 3 are drawn, each at a grid-line x plus labelXOffset, because
            // verticalXs holds four entries.
            if (index < 4) {
                canvas.drawText(
                    timeLabels[index], verticalXs[index] + labelXOffset, timeLabelY, axisTextPaint
                )
            }
        }

        // 绘制右侧Y轴标签
        canvas.drawText("0 $minuteUnit", labelLeftX, zeroLabelY, axisLabelPaint)
        canvas.drawText("30 $minuteUnit", labelLeftX, quarterLabelY, axisLabelPaint)
        canvas.drawText("60 $minuteUnit", labelLeftX, axisTextPaint.textSize, axisLabelPaint)

        // 顶部横线
        canvas.drawLine(
            topAxisStartX, axisTopFixedY, topAxisEndX, axisTopFixedY, axisLinePaint
        )
        // 中轴（50%）的虚线
        canvas.drawLine(topAxisStartX, middleY, topAxisEndX, middleY, gridLinePaint)
        // X轴
        canvas.drawLine(topAxisStartX, originYForLabels, topAxisEndX, originYForLabels, axisLinePaint)

        // 垂直网格线
        verticalXs.forEach { lineX ->
            canvas.drawLine(
                lineX, verticalLineTopY, lineX, verticalLineBottomY, axisLinePaint
            )
        }

        // 绘制柱状图：仅在 showBars=true 时
        if (hourlyUsages.isNotEmpty()) {
            if (!showBars) {
                if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                    AppLogger.log(TAG, "drawBars: showBars=false, skip drawing", false, "", false, 1, false, null)
                }
                return
            }
            val clipRight = topAxisEndX

            val barDims = BarDimensions(
                axisLeft = topAxisStartX,
                axisRight = clipRight,
                axisTop = axisTopFixedY,
                axisBottom = verticalLineBottomY,
                chartHeight = barData.chartHeight,
                startX = barData.startX,
                singleBarWidth = barData.singleBarWidth,
                topAxisWidth = barData.topAxisWidth,
                semiCircleRadius = barData.semiCircleRadius
            )

            var drawnBarsCount = 0
            for (hour in 0 until 24) {
                // An hour with no record or no segments leaves a gap. The other bars keep their
                // slots, because each x comes from the hour index.
                val usage = hourlyUsages[hour] ?: continue
                val segments = usage.segments
                if (segments.isEmpty()) continue
                // The slot for hour h starts at startX + h × (bar width + spacing). With the
                // computeBarData example, hour 23 starts 577.875 pixels after firstX.
                val barStartX = barData.startX + hour * (barData.singleBarWidth + barData.barSpacing)
                drawnBarsCount += drawSingleBar(
                    canvas = canvas,
                    segments = segments,
                    barStartX = barStartX,
                    barDims = barDims,
                    axisBottomFixed = axisBottomFixedY
                )
            }
            if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.log(TAG, "drawBars: drawnBarsCount=$drawnBarsCount", false, "", false, 1, false, null)
            }
        }
    }
    
    /**
     * 计算柱状图相关数据
     */
    private fun computeBarData(totalWidth: Float, firstX: Float): BarData {
        // This is the same distance as axisHeight in onDraw, from the top axis line to the x axis,
        // and it maps to 60 minutes.
        val chartHeight = (height - bottomPadding - margin).toFloat()
        val spacingWidth = resources.displayMetrics.density * 2f
        val topAxisWidth = resources.displayMetrics.density * 1f

        val oneIndex = 1
        val totalBars = 24
        // Reserves one topAxisWidth plus 23 gaps of two dp and shares the rest equally. Example:
        // totalWidth 600 at density 3 reserves 3 + 23 × 6 = 141. Each bar is then 459 / 24 =
        // 19.125 wide with a radius of 9.5625, and the last bar ends 3 pixels short of the area.
        val totalDividerAndSpacePx =
            (oneIndex * topAxisWidth) + ((totalBars - oneIndex) * spacingWidth)
        val barWidthRaw = totalWidth - totalDividerAndSpacePx
        val singleBarWidth = if (barWidthRaw > 0) barWidthRaw / totalBars else 0f
        val radius = singleBarWidth / 2f

        return BarData(
            chartHeight = chartHeight,
            startX = firstX,
            singleBarWidth = singleBarWidth,
            topAxisWidth = topAxisWidth,
            semiCircleRadius = radius,
            barSpacing = spacingWidth
        )
    }
    
    /**
     * 柱状图尺寸数据类
     */
    private data class BarDimensions(
        val axisLeft: Float,
        val axisRight: Float,
        val axisTop: Float,
        val axisBottom: Float,
        val chartHeight: Float,
        val startX: Float,
        val singleBarWidth: Float,
        val topAxisWidth: Float,
        val semiCircleRadius: Float
    )
    
    /**
     * 绘制单根柱状图（可能包含多个time slot）
     */
    private fun drawSingleBar(
        canvas: Canvas,
        segments: List<TimeSlotSegment>,
        barStartX: Float,
        barDims: BarDimensions,
        axisBottomFixed: Float
    ): Int {
        /**
         * Segments stack bottom-up in SegmentComparator order. Each duration is truncated to whole
         * minutes by dividing by 60,000, so any segment under one minute gets zero height and is
         * skipped.
         */
        val sortedSegments = segments.sortedWith(SegmentComparator())
        var currentHeight = 0f
        val totalSegments = sortedSegments.size
        val totalDuration = sortedSegments.sumOf { segment ->
            (segment.duration / (1000 * 60)).toInt().toDouble()
        }.toFloat()
        var drawnSegmentsCount = 0
        
        for ((index, segment) in sortedSegments.withIndex()) {
            // 计算使用时长(分钟)
            val durationMinutes = (segment.duration / (1000 * 60)).toInt().toFloat()
            
            // 计算柱高: 分钟数 / MAX_BAR_MINUTES * 图表高度
            val scale = if (totalDuration > 0) durationMinutes / maxBarMinutes else 0f
            // Example: chartHeight 200, radius 4, and segments of 30 and 15 minutes. The first
            // gets 100 − 4 = 96, and its dome peaks 100 above the axis. The second gets 50, so its
            // upper edge sits at 146 and its dome peaks at 150, the height of 45 minutes.
            val originalHeight = scale * barDims.chartHeight
            
            // 第一个segment高度需要减去半径
            val segmentHeight = if (totalDuration > 0) {
                // The radius is taken off whichever segment is drawn first, because its rounded
                // top adds that radius back above startYFixed. A first segment no taller than the
                // radius is skipped, and the next segment takes the reduction instead.
                if (drawnSegmentsCount == 0) {
                    // 第一个segment：从计算高度减去半径
                    originalHeight - barDims.semiCircleRadius
                } else {
                    // 其他段保持原高度
                    originalHeight
                }
            } else 0f
            
            if (segmentHeight > 0f) {
                drawnSegmentsCount++
                val startYFixed = axisBottomFixed - currentHeight - segmentHeight
                // currentHeight tracks the stack's top without the dome, so the next segment
                // begins exactly where this one's straight sides end.
                currentHeight += segmentHeight

                barPaint.apply { color = segment.color }
                barPath.reset()

                val radius = barDims.semiCircleRadius
                val barRight = barStartX + barDims.singleBarWidth

                // totalSegments counts skipped segments too, so a lone visible segment in a longer
                // list takes the drawnSegmentsCount == 1 branch. Both branches trace the same
                // outline, with a dome peaking radius above startYFixed.
                if (totalSegments == 1) {
                    // 单个segment：使用整个矩形路径，半圆的xy在矩形中间
                    val singleRectF = RectF(barStartX, startYFixed - radius, barRight, startYFixed + radius)
                    barPath.moveTo(barStartX, axisBottomFixed)
                    barPath.lineTo(barStartX, startYFixed)
                    barPath.arcTo(singleRectF, 180f, 180f, false)
                    barPath.lineTo(barRight, axisBottomFixed)
                    barPath.close()
                } else if (drawnSegmentsCount == 1) {
                    // 第一个segment：顶部为半圆
                    val bottomHalfRectF = RectF(barStartX, startYFixed - radius, barRight, startYFixed + radius)
                    barPath.moveTo(barStartX, axisBottomFixed)
                    barPath.lineTo(barStartX, startYFixed + radius)
                    barPath.arcTo(bottomHalfRectF, 180f, 180f, false)
                    barPath.lineTo(barRight, axisBottomFixed)
                    barPath.close()
                } else {
                    // 其他segment：底部内凹半圆，顶部外凸半圆
                    val segmentTopY = axisBottomFixed - (currentHeight - segmentHeight)
                    val segmentBottomY = startYFixed

                    if (segmentTopY - segmentBottomY > 0) {
                        val topHalfRectF = RectF(barStartX, segmentTopY - radius, barRight, segmentTopY + radius)
                        val bottomHalfRectF = RectF(barStartX, segmentBottomY - radius, barRight, segmentBottomY + radius)
                        barPath.moveTo(barStartX, segmentTopY)
                        barPath.lineTo(barStartX, segmentBottomY)
                        barPath.arcTo(bottomHalfRectF, 180f, 180f, false)
                        barPath.lineTo(barRight, segmentTopY)
                        // Sweeping −180 degrees from the right point of a circle centred on the
                        // lower edge traces its upper half from right to left. This hollows the
                        // segment's bottom to fit over the dome of the segment below.
                        barPath.arcTo(topHalfRectF, 0f, -180f, false)
                        barPath.close()
                    }
                }
                
                canvas.drawPath(barPath, barPaint)
            }
        }
        return drawnSegmentsCount
    }

    /**
     * Only the width is replaced; heightMeasureSpec passes through unchanged. Measurement falls
     * back to the default when the parent isn't a View, reports no width yet, or dayDesignWidth
     * would be a zero divisor.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 尝试获取父容器的实际可用尺寸
        val parentView = parent as? View
        if (parentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        
        val parentWidth = parentView.measuredWidth
        if (parentWidth <= 0 || dayDesignWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        
        // Multiplies before the integer division to keep precision. A parent width of 1000 with
        // design widths 300 and 360 gives 300000 / 360 = 833.
        val scaledWidth = parentWidth * chartDesignWidth / dayDesignWidth
        val finalWidth = if (scaledWidth < 0) 0 else scaledWidth
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            finalWidth, View.MeasureSpec.EXACTLY
        )
        super.onMeasure(widthSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // View大小改变时重新计算vertical xs
        computeVerticalXs(w.toFloat())
    }
    
    /**
     * 设置柱状图数据，按小时索引
     */
    fun setData(beans: List<HourlyUsage>) {
        // associateBy keys each record by its hour, so a later bean with the same hour replaces an
        // earlier one. Hours outside 0..23 are stored but never drawn.
        if (AppLogger.LogPrinter.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.log(TAG, "setData: beans.size=${beans.size}", false, "", false, 1, false, null)
        }
        
        // 按小时索引
        hourlyUsages = beans.associateBy { it.hour }
        
        invalidate()
    }
    
    companion object {
        private const val TAG = "MultiBarChartView"
    }
}
