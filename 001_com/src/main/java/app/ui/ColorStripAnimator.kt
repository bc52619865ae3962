package app.ui

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * A band of colour that sweeps across its view from start to end while the animator runs; the
 * view draws it over its content. Mode 0 sweeps over and over, mode 1 sweeps once.
 */
class ColorStripAnimator(private val view: View) {

    var animationMode = 0
        set(value) {
            field = value
            animator.repeatCount = if (value == 1) 0 else ValueAnimator.INFINITE
        }

    /** Where the band is, 0 before the start edge to 1 past the end edge. */
    var progress = 0f

    private var width = 0
    private var height = 0
    private val matrix = Matrix()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1500L
        interpolator = LinearInterpolator()
        repeatCount = ValueAnimator.INFINITE
    }

    fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int, setSize: (Int, Int) -> Unit) {
        setSize(
            View.getDefaultSize(view.minimumWidth, widthMeasureSpec),
            View.getDefaultSize(view.minimumHeight, heightMeasureSpec)
        )
    }

    fun updateSize(w: Int, h: Int) {
        width = w
        height = h
        // The band is half the view wide: clear, colour, clear.
        paint.shader = LinearGradient(
            0f, 0f, w / 2f, 0f,
            intArrayOf(0x002F74FF, 0x662F74FF, 0x002F74FF), null, Shader.TileMode.CLAMP
        )
    }

    fun draw(canvas: Canvas) {
        if (width == 0 || height == 0 || !animator.isRunning) return
        matrix.setTranslate(-width / 2f + progress * (width * 1.5f), 0f)
        paint.shader?.setLocalMatrix(matrix)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    fun onUpdate(value: Float) {
        progress = value
        view.invalidate()
    }
}
