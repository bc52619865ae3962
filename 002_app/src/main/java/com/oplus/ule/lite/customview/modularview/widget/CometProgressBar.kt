/*
 * Draws a thin track and, over it, a comet that fades in towards its head at the current progress.
 * The view starts in day colours, and bindEngine switches them to match the engine's night flag.
 * setProgress clamps the value and asks for a redraw only when it changes. onDraw draws the full
 * track first, then the gradient stroke from the track's start to the head.
 */
package com.oplus.ule.lite.customview.modularview.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import app.card.CardEngine
import app.card.ViewStyleUtils

/**
 * A thin progress track whose filled part is drawn as a comet: a tail that fades in towards a
 * bright head at the current progress (0 to 100). The colours follow the card's night mode.
 */
class CometProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
    private val cometPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
    private var cometColor = Color.BLACK
    private var progress = 0f

    init {
        // The engine's night flag is not known yet, so day colours apply until bindEngine is
        // called.
        applyNightMode(false)
    }

    fun bindEngine(engine: CardEngine) {
        applyNightMode(engine.isNightMode)
        invalidate()
    }

    /** Values outside 0 to 100 are clamped. */
    fun setProgress(progress: Float) {
        val clamped = progress.coerceIn(0f, 100f)
        // Equal values return without invalidating, so repeated updates with the same progress
        // cause no redraw.
        if (clamped != this.progress) {
            this.progress = clamped
            invalidate()
        }
    }

    private fun applyNightMode(night: Boolean) {
        cometColor = if (night) Color.WHITE else Color.BLACK
        trackPaint.color = if (night) 0x33FFFFFF else 0x1F000000
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height defaults to DEFAULT_HEIGHT_DP in pixels, unless the parent's spec fixes or caps
        // it. Width takes the parent's size or the suggested minimum.
        val height = resolveSize(ViewStyleUtils.dpToPx(context, DEFAULT_HEIGHT_DP), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val thickness = height.toFloat()
        val centerY = height / 2f
        // Both ends are inset by half the thickness because round caps extend that far past each
        // end, which keeps the caps inside the padding.
        val start = paddingStart + thickness / 2
        val end = width - paddingEnd - thickness / 2
        // When padding and thickness leave no room, nothing is drawn, not even the track.
        if (end <= start) {
            return
        }
        trackPaint.strokeWidth = thickness
        canvas.drawLine(start, centerY, end, centerY, trackPaint)
        if (progress <= 0f) {
            return
        }
        // Example: start 10, end 110 and progress 25 give head = 10 + 100 × 25 / 100 = 35.
        val head = start + (end - start) * progress / 100f
        cometPaint.strokeWidth = thickness
        // The mask clears the alpha byte, so the tail starts as a fully transparent copy of
        // cometColor and turns opaque at the head. A new shader is built on each draw because the
        // head moves.
        cometPaint.shader = LinearGradient(
            start, centerY, head, centerY,
            cometColor and 0x00FFFFFF, cometColor, Shader.TileMode.CLAMP
        )
        canvas.drawLine(start, centerY, head, centerY, cometPaint)
    }

    private companion object {
        const val DEFAULT_HEIGHT_DP = 3f
    }
}
