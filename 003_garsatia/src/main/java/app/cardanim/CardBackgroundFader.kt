/*
 * Draws a full-canvas fill of one color, with an alpha driven by a CardFadeAnimatorProvider aimed
 * at the BACKGROUND target. The provider is built lazily. Its callbacks forward to this class's
 * callbacks and also keep a finished flag up to date. draw multiplies the color's own alpha by the
 * provider's fraction plus an adjustable offset.
 */
package app.cardanim

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import garsatia.app.groupcard.plugininterface.AnimAction

open class CardBackgroundFader(
    private val color: Int,
    private val startAlpha: Float,
    private val endAlpha: Float,
) {
    companion object

    /**
     * This is the color's own alpha (0 to 255), used as the top of the scale in draw.
     */
    private val baseAlpha: Int = Color.alpha(color)

    private var updateCallback: (() -> Unit)? = null
    private var startCallback: ((isAnimIn: Boolean) -> Unit)? = null
    private var endCallback: ((isAnimIn: Boolean) -> Unit)? = null
    private var cancelCallback: ((isAnimIn: Boolean) -> Unit)? = null
    /**
     * Becomes true when an out animation ends or is cancelled, and false when an in animation
     * starts or is cancelled.
     */
    private var finished = false
    /**
     * The forwarding lambdas read this class's callback fields when they are called, so
     * setAnimationCallback works before or after the provider exists.
     */
    private val provider by lazy(::buildProvider)
    private val paint: Paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        color = this@CardBackgroundFader.color
    }

    private var alphaOffset = 0f

    private fun buildProvider(): CardFadeAnimatorProvider {
        return CardFadeAnimatorProvider(AnimAction.Target.BACKGROUND, startAlpha, endAlpha).apply {
            // The provider's start and end events are routed to this class's startCallback and
            // endCallback respectively. The finished flag follows that mapping.
            setAnimationCallback(
                updateCallback = { updateCallback?.invoke() },
                startCallback = { isAnimIn ->
                    finished = false
                    startCallback?.invoke(isAnimIn)
                },
                endCallback = {
                    if (!it) {
                        finished = true
                    }
                    endCallback?.invoke(it)
                },
                cancelCallback = {
                    finished = !it
                    cancelCallback?.invoke(it)
                },
            )
        }
    }

    fun getProgress(): Float = provider.fraction

    /**
     * The same provider is returned on each call, so its fraction and draw's progress never
     * diverge.
     */
    fun getAnimation(): AnimatableView2 = provider

    fun setAnimationCallback(
        updateCallback: (() -> Unit)? = null,
        endCallback: ((isAnimIn: Boolean) -> Unit)? = null,
        startCallback: ((isAnimIn: Boolean) -> Unit)? = null,
        cancelCallback: ((isAnimIn: Boolean) -> Unit)? = null,
    ) {
        this.updateCallback = updateCallback
        this.startCallback = startCallback
        this.endCallback = endCallback
        this.cancelCallback = cancelCallback
    }

    /**
     * The provider's callbacks are all reset to null, which removes the forwarding lambdas. After
     * this, neither this class's callbacks nor the finished flag receive any further provider
     * events.
     */
    fun clearCallbacks() {
        provider.setAnimationCallback()
    }

    fun setAlphaOffset(alphaOffset: Float) {
        this.alphaOffset = alphaOffset
    }

    open fun draw(canvas: Canvas?) {
        canvas?.also {
            // For example, color alpha 200, progress 0.5 and offset 0.1 give 120. A result of zero
            // or less draws nothing.
            val resultAlpha = (baseAlpha * (getProgress() + alphaOffset)).toInt()
            if (resultAlpha <= 0) return
            paint.alpha = resultAlpha
            canvas.save()
            canvas.drawPaint(paint)
            canvas.restore()
        }
    }
}
