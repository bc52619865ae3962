package groupcard.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The region that the host blurs behind the group card: a rounded rectangle drawn in a light
 * veil, moved and resized by its subclasses.
 */
open class BaseIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val blurRect = RectF()
    private var blurRadius = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(0x66, 0xFF, 0xFF, 0xFF)
    }

    fun updateBlurRect(rect: RectF, radius: Float) {
        blurRect.set(rect)
        blurRadius = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!blurRect.isEmpty) {
            canvas.drawRoundRect(blurRect, blurRadius, blurRadius, paint)
        }
    }
}
