/*
 * Draws one laid-out line as separately animated runs: getSize reserves the line's width, and draw
 * walks the first graphemeCount runs of LineState, scaling, blurring and fading each by its own
 * state and coloring it from the first matching style. Paint and canvas state are restored
 * afterward, so text drawn after the span is unaffected.
 */
package com.garsatia.teltavel.main.summary

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.MaskFilter
import android.graphics.Paint
import android.graphics.Shader
import android.text.style.ReplacementSpan
import android.view.View
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import org.xml.sax.Attributes

/**
 * Replaces one line's text with per-run drawing driven by the shared LineState; the reported width
 * is the line width rounded up, e.g. 20.3 becomes 21.
 */
class AnimatedTextSpan internal constructor(
    internal val state: LineState,
) : ReplacementSpan() {
    var listener: AttributeCallback? = null

    var enabled: Boolean = false

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return ceil(state.textWidth).toInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint,
    ) {
        val oldFilter: MaskFilter? = paint.maskFilter
        val oldAlpha: Int = paint.alpha
        val save = canvas.save()
        try {
            // Moves the whole line by the share of the slide the pivot leaves over; e.g. slideY 40
            // with pivotY 0.25 moves it down 30.
            if (state.slideX != 0f || state.slideY != 0f) {
                canvas.translate(
                    (1 - state.pivotX) * state.slideX,
                    (1 - state.pivotY) * state.slideY
                )
            }
            for (i in 0..<state.graphemeCount) {
                val segment = state.runs[i]
                val segmentState = segment.state
                val oldShader: Shader? = paint.shader
                val oldColor: Int = paint.color
                val saveSegment = canvas.save()
                try {
                    val centerX: Float = segment.x + segment.width / 2
                    val centerY: Float = (top + bottom) / 2f
                    canvas.translate(centerX, centerY)
                    // Both axes scale by positionX, so each run grows evenly about its own center.
                    val scaleX: Float = segmentState.positionX * 1f + 0f
                    val scaleY: Float = segmentState.positionX * 1f + 0f
                    canvas.scale(scaleX, scaleY)
                    canvas.translate(-centerX, -centerY)
                    // Blur falls from 15 at positionY 0 to none at 1; e.g. 0.6 gives radius 6. The
                    // blur > 0 check keeps a zero or negative radius out of BlurMaskFilter, and
                    // visible runs never blur.
                    val blur: Float = 15f * (1 - segmentState.positionY)
                    paint.maskFilter = if (blur > 0 && !segmentState.visible) {
                        BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
                    } else {
                        oldFilter
                    }
                    val hasShader = Ref.BooleanRef()
                    hasShader.element = segmentState.visible
                    applyStyleToPaint(segment, paint) { hasShader.element = it }
                    // hasShader ends false when no style matches and true when a gradient or
                    // nonzero color is applied. It stays the run's visible flag when a style has
                    // neither. Alpha then scales by positionY, e.g. 255 at 0.5 gives 127.
                    val baseAlpha: Int = if (hasShader.element) 255 else oldAlpha
                    paint.alpha = (baseAlpha * segmentState.positionY).toInt()
                    // Run bounds are shifted by line.offset because they count from the start of
                    // the whole text, while displayText is indexed from this line's start.
                    canvas.drawText(
                        /* text = */ state.displayText,
                        /* start = */ segment.start - state.line.offset,
                        /* end = */ segment.end - state.line.offset,
                        /* x = */ segment.x,
                        /* y = */ y.toFloat(),
                        /* paint = */ paint
                    )
                } finally {
                    canvas.restoreToCount(saveSegment)
                }
                paint.shader = oldShader
                paint.color = oldColor
            }
        } finally {
            canvas.restoreToCount(save)
        }
        paint.maskFilter = oldFilter
        paint.alpha = oldAlpha
    }

    private fun applyStyleToPaint(
        grapheme: GlyphRun,
        paint: Paint,
        callback: (Boolean) -> Unit
    ) {
        // Style ranges are inclusive at both ends, and the first in list order wins where several
        // overlap.
        val style = state.styles.firstOrNull { s ->
            s.start <= grapheme.start && grapheme.start <= s.end
        }
        if (style == null) {
            callback.invoke(false)
            return
        }
        // A gradient takes precedence over color; a color of 0 counts as no color and leaves the
        // paint's color as it was.
        style.gradient?.let {
            paint.shader = it
            callback.invoke(true)
            return
        }
        if (style.color != 0) {
            paint.color = style.color
            callback.invoke(true)
        }
    }

    fun interface AttributeCallback {
        fun onViewAttributes(view: View, attributes: Attributes?)
    }

    companion object {
        const val NONE: Int = 0
    }
}
