/*
 * Draws a rounded placeholder card with an animated shimmer, a diagonal linear gradient swept
 * across the view while a ValueAnimator runs. runWhenLaidOut registers a one-shot global layout
 * listener. On the first layout it records the bounds, builds the paint and gradient, and starts
 * the animator. Each animator update invalidates the view, and onDraw calls drawShimmer, which
 * moves the gradient by the animated fraction. Detaching cancels a running animator and
 * unregisters a pending layout listener. Reattaching after a detach starts a new animator without
 * the start callback.
 */
package garsatia.appplugin.groupcard.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.PathInterpolator
import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper
import garsatia.appplugin.groupcard.GroupCardResIdsB
import theme.DarkModeUtil

class DefaultCardView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var paint: Paint? = null
    private val matrix: Matrix = Matrix()
    private var gradientEnd: Int = 0
    private var bounds: Rect? = null
    private var gradient: LinearGradient? = null
    private var layoutCallback: Runnable? = null
    private var animator: ValueAnimator? = null
    /**
     * Read once at construction, so the background and gradient colors do not follow a later
     * night-mode change.
     */
    private var dark: Boolean = DarkModeUtil.isNightMode(this.context)
    private var detached: Boolean = false
    private val interpolator: PathInterpolator = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)
    private var radius: Int = resources.getDimensionPixelSize(GroupCardResIdsB.cardCornerRadius)
    private val clipPath: Path = Path()
    private val clipRect: RectF = RectF()

    init {
        // setForceDarkAllowed(false) on API 29 and up keeps the system's force-dark from
        // re-tinting the colors chosen here.
        setBackgroundColor(if (dark) -13092808 else -1118482)
        if (Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false)
        }
    }

    override fun onDraw(never: Canvas) {
        super.onDraw(never)
        drawShimmer(never)
    }

    /**
     * Clipping happens here, before the background, the shimmer and any children paint, so all of
     * them stay inside the rounded corners; it is rebuilt every frame, so a later setRadius or size
     * change applies.
     */
    override fun draw(canvas: Canvas) {
        clipPath.reset()
        clipRect.set(0.0f, 0.0f, getWidth().toFloat(), getHeight().toFloat())
        clipPath.addRoundRect(clipRect, radius.toFloat(), radius.toFloat(), Path.Direction.CW)
        canvas.clipPath(clipPath)
        super.draw(canvas)
    }

    fun setRadius(radius: Int) {
        this.radius = radius
    }

    // Sets up the shimmer once the view has been laid out; the callback runs when the animation starts.
    fun runWhenLaidOut(callback: Runnable) {
        val l = ViewTreeObserver.OnGlobalLayoutListener {
            // These are the view's edges in parent coordinates, not 0..width. Example: left 16,
            // top 16, right 336, bottom 176 with parent padding 16 gives 0,0,352,192, so
            // gradientEnd becomes 192.
            val r = Rect(left, top, right, bottom)
            expandRectByPadding(r)
            gradientEnd = r.bottom
            bounds = r
            createPaint()
            initGradient(0.167f)
            initAnimator(callback)
            // Runs the removal Runnable assigned below, which makes this setup happen only on the
            // first layout pass.
            layoutCallback?.run()
        }
        val vto = getViewTreeObserver()
        vto?.addOnGlobalLayoutListener(l)
        // Stored so that onDetachedFromWindow can unregister the listener if the view leaves the
        // window before its first layout.
        layoutCallback = Runnable {
            viewTreeObserver?.removeOnGlobalLayoutListener(l)
            layoutCallback = null
        }
    }

    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogHelper.d(GCPLog, "DefaultCardView", "onAttachedToWindow hasDetachedFromWindow=$detached")
        // A new animator is made only if a previous detach cancelled and cleared a running one. It
        // gets no callback, so the layout-time callback is not repeated.
        if (detached && animator == null) {
            initAnimator(null as Runnable?)
        }
        detached = false
    }

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogHelper.d(GCPLog, "DefaultCardView", "onDetachedFromWindow")
        detached = true
        if (isAnimatorRunning(animator)) {
            animator?.cancel()
            animator = null
        }
        layoutCallback?.run()
    }

    /**
     * Runs 0 to 1 over 1100 ms and restarts 10 more times, 11 passes or about 12.1 s, then stops.
     * The callback fires once, inside start(). Each frame invalidates the view, which leads to
     * onDraw and drawShimmer.
     */
    private fun initAnimator(callback: Runnable?) {
        LogHelper.d(GCPLog, "DefaultCardView", "initAnimator:")
        val va = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            setInterpolator(this@DefaultCardView.interpolator)
            setRepeatMode(ValueAnimator.RESTART)
            setRepeatCount(10)
            duration = 1100L
            addUpdateListener { invalidate() }
            val listener = object : AnimatorListenerAdapter() {
                public override fun onAnimationStart(animator: Animator) {
                    LogHelper.d(GCPLog, "DefaultCardView", "initAnimator: onAnimationStart")
                    callback?.run()
                }
            }
            addListener(listener)
            start()
        }
        animator = va
    }

    // Grows the rect by the parent's padding on every side.
    private fun expandRectByPadding(rect: Rect) {
        // If the parent is null, the rect is left unchanged. Otherwise the parent is cast to View
        // to read its padding.
        val p = parent
        if (p == null) return
        val pv = p as View
        val pt = pv.paddingTop
        rect.top -= pt
        val pl = pv.paddingLeft
        rect.left -= pl
        val pr = pv.paddingRight
        rect.right += pr
        val pb = pv.paddingBottom
        rect.bottom += pb
    }

    private fun createPaint() {
        val p = Paint()
        p.isAntiAlias = true
        p.isDither = true
        p.isFilterBitmap = true
        paint = p
    }

    /**
     * The gradient runs from (left, top) to (gradientEnd, heightRatio × height). With the bounds
     * 0,0,352,192 and ratio 0.167, it ends at (192, about 32.1), with stops at 0, 0.5 and 1.
     */
    private fun initGradient(heightRatio: Float) {
        val colors = if (dark) intArrayOf(5987163, 1499159387, 5987163) else intArrayOf(16777215, -1, 16777215)
        val startMatrix = Matrix()
        val b = bounds
        if (b != null) {
            val l = b.left.toFloat()
            val t = b.top.toFloat()
            val f = gradientEnd.toFloat()
            val bh = b.height()
            val height = heightRatio * bh
            val floats = floatArrayOf(0.0f, 0.5f, 1.0f)
            gradient = LinearGradient(l, t, f, height, colors, floats, Shader.TileMode.CLAMP)
            // This starting matrix only lasts until the first drawShimmer, which replaces the
            // local matrix on every frame.
            startMatrix.setTranslate(b.left.toFloat(), b.top.toFloat())
        }
        gradient?.setLocalMatrix(startMatrix)
        paint?.shader = gradient
        // SRC_ATOP composites the gradient only over pixels already drawn beneath it and keeps
        // their alpha.
        val mode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        paint?.xfermode = mode
    }

    // Moves the gradient diagonally across the bounds as the animation advances.
    private fun drawShimmer(canvas: Canvas) {
        if (animator == null || bounds == null || gradient == null) return
        val animatedFraction = animator?.getAnimatedFraction() ?: 1.0f
        val r = bounds?.right ?: 0
        // Example with bounds.right 352: fraction 0 gives x −352, 0.5 gives 0 and 1 gives 352. The
        // y shift is 0.167 of that, about 58.8 at the end, so the band slides right and slightly
        // down.
        val translate = lerp(animatedFraction, -r, r)
        matrix.setTranslate(translate, 0.167f * translate)
        gradient?.setLocalMatrix(matrix)
        paint?.let {
            canvas.drawRect(bounds!!, it)
        }
    }

    private fun isAnimatorRunning(a: Animator?) = a?.isRunning() ?: false
    private fun lerp(f: Float, low: Int, high: Int) = low + f * (high - low)

    companion object
}
