package com.oplus.shortcuts.news.widget.loading

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that paints its text with a horizontally moving linear gradient and an optional blur.
 */
@Keep
class GradientTextView : AppCompatTextView, GradientConfigurable {

    private lateinit var gradientShader: LinearGradient
    private val gradientMatrix: Matrix = Matrix()
    private var gradientConfig: GradientConfig? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    )

    override fun initWithGradientConfig(config: GradientConfig) {
        gradientConfig = config
        // The gradient spans gradientWidth pixels from x 0 and mirrors beyond that, so text wider
        // than the gradient still gets colour.
        gradientShader = LinearGradient(
            0f, 0f, config.gradientWidth, 0f, config.colors, null, Shader.TileMode.MIRROR
        )
        paint.shader = gradientShader
    }

    fun updateBlurProgress(progress: Float) {
        // Calculate corresponding radius for blur mask filter.
        val blurRadius = (1 - progress) * 20f
        // Apply or remove the mask filter on a text paint object based on blur radius.
        if (blurRadius > 0) {
            paint.maskFilter = BlurMaskFilter(
                blurRadius, BlurMaskFilter.Blur.NORMAL
            )
        } else {
            paint.maskFilter = null
        }
        invalidate()
    }


    /**
     * Update gradient progress to show animation for gradient text view.
     */
    override fun updateGradient(progress: Float) {
        // Before initWithGradientConfig runs, the shader is unset, so the update is skipped rather
        // than touching the lateinit field.
        val config = gradientConfig ?: return
        // Progress is a horizontal offset in pixels; with MIRROR tiling, an offset past
        // gradientWidth reflects the colours back.
        gradientMatrix.setTranslate(progress, 0f)

        var degreesClockwise = 0f
        gradientMatrix.postRotate(degreesClockwise % 360f)
        gradientShader.setLocalMatrix(gradientMatrix)
        invalidate()
    }

}
