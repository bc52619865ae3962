package groupcard.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import app.cardanim.CardFadeAnimatorProvider
import app.cardanim.GroupCardAnimatorSet
import garsatia.app.groupcard.plugininterface.AnimAction

/**
 * The blur target of a child card: the host blurs what lies behind this view. Its veil fades in
 * and out with the card's mask animations.
 */
class BlurView(context: Context) : View(context) {

    private val cornerRadii = FloatArray(8)
    private val path = Path()
    private var regionWidth = 0
    private var regionHeight = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(0x4D, 0xFF, 0xFF, 0xFF)
    }
    private val fadeProvider = CardFadeAnimatorProvider(AnimAction.Target.MASK, 1f, 0f)
    private val animators = GroupCardAnimatorSet().apply { registerProvider(fadeProvider) }

    init {
        fadeProvider.setAnimationCallback(updateCallback = { invalidate() })
    }

    fun setCornerRadii(radii: FloatArray) {
        radii.copyInto(cornerRadii, 0, 0, minOf(radii.size, cornerRadii.size))
        invalidate()
    }

    /** The size of the region to blur; an empty region draws nothing. */
    fun updateBlurRegion(height: Int, width: Int, autoRefresh: Boolean) {
        regionHeight = height
        regionWidth = width
        if (autoRefresh) invalidate()
    }

    fun applyAnimAction(action: AnimAction) {
        animators.startAnimation(action)
    }

    fun updateAnimAction(action: AnimAction) {
        animators.startAnimation(action.copy(duration = 0L))
    }

    fun release() {
        animators.unregisterProvider(fadeProvider)
        fadeProvider.setAnimationCallback()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (regionWidth <= 0 || regionHeight <= 0) return
        path.reset()
        path.addRoundRect(RectF(0f, 0f, regionWidth.toFloat(), regionHeight.toFloat()), cornerRadii, Path.Direction.CW)
        paint.alpha = (0x4D * (1f - fadeProvider.fraction)).toInt().coerceIn(0, 0xFF)
        canvas.drawPath(path, paint)
    }
}
