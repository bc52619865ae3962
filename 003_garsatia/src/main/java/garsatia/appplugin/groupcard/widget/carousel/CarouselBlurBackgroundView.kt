/*
 * Draws a blurred background that grows from a margin-inset rectangle to the view's full bounds as
 * it fades in. Layout supplies the size, updateRects derives the smallest and largest rectangles,
 * and updateCurrentRect interpolates between them by fraction before passing the result to
 * updateBlurRect. While attached, the fade provider's callback drives fraction, which also sets
 * alpha. setMargin and setOuterRadius change the insets and corner radius.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.animation.RectEvaluator
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet

import com.oplus.groupcard.plugin.utils.GCPLog

import logging.LogHelper.Companion.log

import app.groupcard.layout.LayoutHelper
import app.groupcard.layout.OsVersion

import app.cardanim.CardFadeAnimatorProvider
import app.cardanim.GroupCardAnimatorSet

import groupcard.indicator.BaseIndicatorView

import garsatia.app.groupcard.plugininterface.AnimAction
import garsatia.appplugin.groupcard.RoundRectOutlineProvider

class CarouselBlurBackgroundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseIndicatorView(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "CarouselBlurBackgroundView"
    }

    internal var width: Int = 0
    internal var height: Int = 0
    internal var margin = 0
    internal var radius = 0f
    internal var outerRadius = 0f

    /**
     * Fade progress, also used as alpha; 0 gives minRect and 1 gives maxRect.
     */
    internal var fraction = 0f

    init {
        // 透明度为0，不显示背景
        alpha = 0f
    }

    internal val fadeAnimatorProvider by lazy {
        CardFadeAnimatorProvider(AnimAction.Target.BACKGROUND)
    }

    internal val animators by lazy {
        GroupCardAnimatorSet()
    }

    internal val minRect = Rect()
    internal val maxRect = Rect()
    internal val currentRect = Rect()
    /**
     * Holds per-side insets rather than coordinates; setMargin writes the margin into all four
     * sides.
     */
    internal val bgRect = Rect()
    internal val evaluator = RectEvaluator()

    fun playAnimation(action: AnimAction): Boolean {
        GCPLog.log(TAG, "playAnimation AnimAction $action")
        return animators.startAnimation(action)
    }

    fun updateSize(width : Int , height : Int) {
        this.width = width
        this.height = height
        updateRects()
    }

    fun updateCurrentRect() {
        // With minRect (10,10,190,90), maxRect (0,0,200,100) and fraction 0.5, RectEvaluator gives
        // (5,5,195,95).
        currentRect.set(evaluator.evaluate(fraction, minRect, maxRect))
        updateBlurRect(RectF(currentRect), radius)
    }

    fun updateRects() {
        maxRect.set(0, 0, width, height)
        // For a 200x100 view with margin 10 this gives (10,10,190,90).
        minRect.set(
            maxRect.left + bgRect.left, maxRect.top + bgRect.top,
            maxRect.right - bgRect.right, maxRect.bottom - bgRect.bottom
        )
        updateCurrentRect()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animators.registerProvider(fadeAnimatorProvider)
        // Each animation step moves fraction, resizes the blur rect and sets matching opacity.
        fadeAnimatorProvider.setAnimationCallback({
            fraction = it
            updateCurrentRect()
            alpha = fraction
            invalidate()
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animators.unregisterProvider(fadeAnimatorProvider)
        // reset the provider's callbacks to their defaults
        fadeAnimatorProvider.setAnimationCallback()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Size comes from measurement, so rects are rebuilt on every layout pass.
        updateSize(measuredWidth, measuredHeight)
    }

    fun setMargin(margin: Int) {
        // Skips logging and rect rebuilds when the margin is unchanged.
        if (this.margin == margin) {
            return
        }
        this.margin = margin
        GCPLog.log(TAG, "set margin to $margin")
        bgRect.set(margin, margin, margin, margin)
        // On older versions the corner radius includes the margin, so it is recomputed from the
        // stored outer radius.
        if (!OsVersion.isNewVersion()) {
            this.radius = outerRadius + margin
        }
        updateRects()
    }

    fun setOuterRadius(value: Float) {
        // On new versions only the value is scaled, so 16 becomes 18; otherwise margin 4 gives 4 +
        // 16 = 20.
        if (OsVersion.isNewVersion()) {
            this.radius = value * 1.125f
        } else {
            this.outerRadius = value
            this.radius = margin + value
        }
        // Publishes the radius to the shared LayoutHelper so other code can read it.
        LayoutHelper.bottomRadius = radius
        GCPLog.log(TAG, "setOuterRadius,radius:$value,margin:$margin,result radius:${radius}")
        updateRects()
        clipToOutline = true
        setOutlineProvider(RoundRectOutlineProvider(radius))
        invalidateOutline()
    }

}
