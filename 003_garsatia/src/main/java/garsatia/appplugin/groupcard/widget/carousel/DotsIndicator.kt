/*
 * Draws a vertical column of round page dots with one highlighted, and animates both moves of the
 * highlight and changes in the dot count. onMeasure sizes the view to the widest dot and lays out
 * circleArray through calculationCircles, and onDraw paints each Circle from its y, alpha and
 * scale. A move of the highlight swaps two alphas at once. A count change builds a pending
 * ValueAnimator that endListener starts only when the alpha spring run by show finishes. Dot sizes
 * set by setHostContext reach the circle layout at the next measure, and show and hide fade the
 * whole view through alphaAnimation.
 */
package garsatia.appplugin.groupcard.widget.carousel

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.oplus.groupcard.plugin.utils.GCPLog
import app.groupcard.layout.LayoutHelper
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import app.carousel.snap.springForce
import garsatia.appplugin.groupcard.GroupCardColors

/**
 * The view's width is the larger dot width and its height is whatever the parent specifies; all
 * dot state lives in the fields below and reaches the screen through invalidate.
 */
class DotsIndicator(context: Context, attributeSet: AttributeSet) : View(context, attributeSet, 0) {

    /**
     * Horizontal center shared by every dot: the larger of the two radii, which centers the dots
     * in a view as wide as the larger dot.
     */
    private var centerX = 0
    private var paint: Paint? = null
    internal var selectedRadius = 0
    /**
     * Dot count being shown. During a removal it drops before circleArray shrinks, and hide
     * detects that by comparing the two sizes.
     */
    private var indicatorSize = 0
    internal var indicatorSpace = 0
    internal var selectedWidth = 0
    internal var normalWidth = 0
    internal var normalRadius = 0
    /**
     * Index of the highlighted dot, drawn with selectedRadius and normally at MAX_ALPHA.
     */
    private var currentPosition = 0
    internal var animatorListener: AnimatorListener? = null
    internal var hostContext: Context? = null
    var isBright = false
        internal set
    /**
     * Per-dot layout read by onDraw; onMeasure, hide and every animation frame replace it with a
     * new list.
     */
    internal var circleArray: ArrayList<Circle> = ArrayList()

    internal lateinit var alphaAnimation: SpringAnimation
    internal lateinit var translateAnimation: SpringAnimation
    /**
     * Count-change animation that has been built but may not have started yet; endListener starts
     * it, and cancelChangeAnimator ends and clears it.
     */
    internal var changeAnimator: ValueAnimator? = null

    // Runs when a count change animation has finished or was dropped before it started
    internal val onChangeAnimatorEnd: () -> Unit by lazy { DotsIndicatorCancelAction(this) }

    /**
     * hostContext is still null here because its initializer runs first, so the view's own context
     * sizes the dots until setHostContext replaces them.
     */
    init {
        normalWidth = getDefaultDotSize(hostContext ?: context)
        selectedWidth = getDefaultDotSize(hostContext ?: context)
        indicatorSpace = getDefaultDotSize(hostContext ?: context)
        normalRadius = normalWidth / 2
        selectedRadius = selectedWidth / 2
        // Keeps the platform's force-dark pass from recoloring the dots, whose colors already come
        // from getDotColor.
        if (Build.VERSION.SDK_INT >= 29) {
            isForceDarkAllowed = false
        }
        initPaint()
        // initAnimations sets the view alpha to 0, so the indicator stays invisible until show is
        // called.
        initAnimations()
    }

    /**
     * init paint
     */
    fun initPaint() {
        val localPaint = createPaint()
        // isBright is still false at construction, so the paint starts with the normal color;
        // setIsBright recolors it later.
        localPaint.color = getDotColor(isBright)
        paint = localPaint
    }

    /**
     * create paint
     *
     * @return paint
     */
    fun createPaint(): Paint {
        return Paint()
    }

    fun getDotColor(isBright: Boolean): Int {
        return if (isBright) {
            ContextCompat.getColor(context, GroupCardColors.dotColorBright)
        } else {
            ContextCompat.getColor(context, GroupCardColors.dotColorNormal)
        }
    }

    /**
     * Passes currentPosition as originPos and keeps the count, so updatePositionAndSize only moves
     * the highlight.
     */
    fun selectPage(position: Int) {
        setSelectedPage(position)
    }

    fun setupAnimations() {
        // Only the alpha spring is driven by the code shown here; this translation spring is built
        // and cancelled but never started in this class.
        translateAnimation = SpringAnimation(this, DynamicAnimation.TRANSLATION_Y).apply {
            spring = springForce(0.25f, 0.0f)
        }
        // Drives the view's alpha between 0 and 1 for show and hide.
        alphaAnimation = SpringAnimation(this, DynamicAnimation.ALPHA).apply {
            spring = springForce(0.2f, 0.0f)
        }
        // After an alpha spring ends, a pending count change is started now that the fade is over;
        // if none is pending, the listener is told the indicator has settled.
        endListener = DynamicAnimation.OnAnimationEndListener { _, _, value, _ ->
            GCPLog.debug(TAG, "endListener :value=$value")
            val valueAnimator = changeAnimator
            if (valueAnimator != null) {
                valueAnimator.start()
            } else {
                animatorListener?.onIndicatorAnimationEnd()
            }
        }

    }

    /**
     * Unlike cancelChangeAnimator, this leaves changeAnimator set, so a later endListener call can
     * start it again.
     */
    fun cancelAnimations() {
        alphaAnimation.cancel()
        translateAnimation.cancel()
        changeAnimator?.let {
            it.cancel()
        }
    }

    fun initAnimations() {
        GCPLog.debug(TAG, "initAnimations")
        alpha = 0.0f
        setupAnimations()
    }

    /**
     * Assigned in setupAnimations, which init runs, so it is set before show or hide can use it.
     */
    internal lateinit var endListener: DynamicAnimation.OnAnimationEndListener

    /**
     * calculation the coordinates of circle indicator, and the coordinates will be stored in array
     */
    private fun calculationCircles(
        defaultAlpha: Boolean = false,
        measureHeight: Int? = null
    ): ArrayList<Circle> {
        GCPLog.debug(TAG, "calculation, count: $indicatorSize")
        val circleCount = indicatorSize
        // With zero or one dot, the current list is returned unchanged and the radii and centerX
        // are not refreshed.
        if (circleCount <= 1) {
            return circleArray
        }
        normalRadius = normalWidth / 2
        selectedRadius = selectedWidth / 2
        centerX = selectedRadius.coerceAtLeast(normalRadius)
        // Total column height: a gap above, below and between each pair of dots, plus one selected
        // and count-1 normal dots. Example: 3 dots, all sizes 6 gives 6*4 + 6 + 6*2 = 42.
        val indicatorHeight = indicatorSpace * (circleCount + 1) +
                selectedWidth + normalWidth * (circleCount - 1)
        val newHeight = if (measureHeight != null) {
            measureHeight
        } else {
            height
        }
        // The circles are not laid out when they do not fit; an empty array is returned, so
        // callers check for an empty result.
        if (newHeight < indicatorHeight) {
            GCPLog.info(
                TAG, "calculation, container height: $newHeight, " +
                        "indicator height: $indicatorHeight"
            )
            return ArrayList()
        }
        // Top of the column. Example: height 100, column 42 gives 50 - 21 = 29, so the dot tops
        // land at 35, 47 and 59.
        val needCenterY = newHeight / 2 - indicatorHeight / 2
        val circles = ArrayList<Circle>()
        var currentY = needCenterY + indicatorSpace.toFloat()
        for (i in 0 until circleCount) {
            val circleWidth = if (currentPosition == i) {
                selectedWidth
            } else {
                normalWidth
            }
            // With defaultAlpha every dot starts dim, so the caller's animator can fade the
            // highlight in rather than have it jump.
            circles.add(Circle(currentY, if (!defaultAlpha && i == currentPosition) {
                MAX_ALPHA
            } else {
                INDICATOR_DOT_ALPHA
            }))
            currentY += (indicatorSpace + circleWidth)
        }
        return circles
    }

    private fun setSelectedPage(position: Int) {
        updatePositionAndSize(position, currentPosition, indicatorSize)
    }

    /**
     * update position of indicator.
     */
    private fun updatePositionAndSize(currentPos: Int, originPos: Int, count: Int) {
        if (count != indicatorSize) {
            if (count > indicatorSize) {
                startAddAnimation(currentPos, originPos, count)
            } else {
                startDelAnimation(currentPos, originPos, count)
            }
        } else {
            val oldPos = currentPosition
            if (currentPos != oldPos) {
                // Ends any pending count change first, so its frames cannot overwrite the alphas
                // set below.
                cancelChangeAnimator()
                GCPLog.debug(
                    TAG, "setPositionAndSize, change focus, oldPos: $currentPosition"
                            + ", newPos: $currentPos"
                )
                val arraySize = circleArray.size
                // When either index falls outside circleArray, nothing changes and currentPosition
                // keeps its old value.
                if (currentPosition < 0 || currentPosition >= arraySize ||
                    currentPos < 0 || currentPos >= arraySize
                ) {
                    return
                }
                circleArray[currentPosition].alpha = INDICATOR_DOT_ALPHA
                circleArray[currentPos].alpha = MAX_ALPHA
                currentPosition = currentPos
                invalidate()
            } else {
                GCPLog.debug(
                    TAG, "setPositionAndSize, position and size no change." +
                            "currentPos: $oldPos, count:$indicatorSize"
                )
            }
        }
    }

    // add one dot. eg:oldCount = 2, currentPosition=0, add one dot, newCount = 3
    private fun startAddAnimation(currentPos: Int, originPos: Int, count: Int) {
        cancelChangeAnimator()
        GCPLog.debug(
            TAG, "startAddAnimation, currentPos: $currentPos, " +
                    "originPos: $originPos, count: $count, currentPosition: " +
                    "$currentPosition, indicatorSize: $indicatorSize"
        )

        val countDelta = count - indicatorSize
        // Guard for a non-positive delta: state is set directly and the view relaid out without
        // animation.
        if (countDelta <= 0) {
            indicatorSize = count
            currentPosition = currentPos
            requestRelayout()
            return
        }
        indicatorSize = count
        val oldPos = currentPosition
        val focusPos = if (oldPos < originPos) oldPos else (oldPos + countDelta)
        currentPosition = currentPos
        // Lays out the new, larger count at the current height; if the highlight moves, every dot
        // starts dim.
        val circles = calculationCircles(focusPos != currentPos)
        // When the new column no longer fits, the state is applied without animation.
        if (circles.isEmpty()) {
            indicatorSize = count
            currentPosition = currentPos
            requestRelayout()
            return
        }
        currentPosition = currentPos
        val oldYArray = ArrayList<Float>(circles.size)
        for (circle in circles) {
            oldYArray.add(circle.y)
        }

        // Half the height the inserted dots add. Example: normalWidth 6, indicatorSpace 6, 1 added
        // gives (6+6)*1/2 = 6 with integer division.
        val offset = (normalWidth + indicatorSpace) * countDelta / 2
        // Only built here; it starts when endListener fires after the next show fade, or ends
        // through cancelChangeAnimator.
        changeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            duration = CAROUSEL_CHANGE_ANIMATION_MILL_SECONDS
        }
        changeAnimator?.addUpdateListener {
            val fraction = it.animatedValue as Float
            val arraySize = circles.size
            for (i in 0 until arraySize) {
                when {
                    // Dots above the insertion start where they sat in the old, shorter centered
                    // column, offset lower, and rise to their final place.
                    i < originPos -> {
                        circles[i].y = oldYArray[i] + offset - offset * fraction
                    }
                    // Dots below the insertion start offset higher and sink to their final place.
                    i >= originPos + countDelta -> {
                        circles[i].y = oldYArray[i] - offset + offset * fraction
                    }
                    else -> {
                        // Inserted dots fade from 0 to the dim alpha and grow from 0.8 to full
                        // scale.
                        circles[i].alpha = (fraction * INDICATOR_DOT_ALPHA).toInt()
                        circles[i].scale = MIN_DOT_SCALE + (1 - MIN_DOT_SCALE) * fraction
                    }
                }

                if (focusPos != currentPos) {
                    // deselect old indicator
                    if (i == focusPos) {
                        // The old highlight dims from 255 toward 77; at fraction 0.5 it is 77 +
                        // 178*0.5 = 166.
                        circles[i].alpha = (
                                INDICATOR_DOT_ALPHA + (MAX_ALPHA - INDICATOR_DOT_ALPHA) * (1 - fraction)
                                ).toInt()
                    }
                    // select new indicator
                    if (i == currentPos) {
                        // A newly inserted dot that becomes the highlight fades in from 0 to full,
                        // whereas an existing dot rises from the dim alpha.
                        if (i in originPos until originPos + countDelta) {
                            circles[i].alpha = (fraction * MAX_ALPHA)
                                .toInt()
                        } else {
                            circles[i].alpha = (
                                    INDICATOR_DOT_ALPHA + (MAX_ALPHA - INDICATOR_DOT_ALPHA) * fraction
                                    ).toInt()
                        }
                    }
                }
            }
            // A fresh list holding the same Circle objects, so onDraw sees this frame's values.
            circleArray = ArrayList(circles)
            invalidate()
        }
        changeAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}

            // ValueAnimator also calls onAnimationEnd after a cancel, so a cancelled run ends here
            // too.
            override fun onAnimationEnd(animation: Animator) {
                onChangeAnimatorEnd()
            }

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
    }

    // remove one dot. eg:oldCount = 3, focusPos=0, remove one dot, newCount = 2
    private fun startDelAnimation(currentPos: Int, originPos: Int, count: Int) {
        cancelChangeAnimator()
        GCPLog.debug(
            TAG, "startDelAnimation, currentPos: $currentPos, " +
                    "originPos: $originPos, count: $count, currentPosition: " +
                    "$currentPosition, indicatorSize: $indicatorSize"
        )
        val countDelta = indicatorSize - count
        if (countDelta <= 0) {
            indicatorSize = count
            currentPosition = currentPos
            requestRelayout()
            return
        }
        // The new highlight index mapped into the old indexing: with currentPos 1, originPos 0 and
        // 1 removed, it becomes 2.
        val focusPos = if (currentPos < originPos) currentPos else (currentPos + countDelta)
        // Called before indicatorSize drops, so the circles span the old count, including the dots
        // being removed.
        val circles = calculationCircles(currentPosition != focusPos)
        if (circles.isEmpty()) {
            indicatorSize = count
            currentPosition = currentPos
            requestRelayout()
            return
        }
        // From here on the count is the new one while circleArray keeps the old length; hide and
        // onMeasure rebuild it.
        indicatorSize = count
        val oldPos = currentPosition
        currentPosition = currentPos
        val oldYArray = ArrayList<Float>(circles.size)
        for (circle in circles) {
            oldYArray.add(circle.y)
        }

        val offset = (normalWidth + indicatorSpace) * countDelta / 2
        changeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            duration = CAROUSEL_CHANGE_ANIMATION_MILL_SECONDS
        }
        changeAnimator?.addUpdateListener {
            val fraction = it.animatedValue as Float
            val arraySize = circles.size
            for (i in 0 until arraySize) {
                when {
                    i < originPos -> {
                        // Dots above the removed range sink by offset and dots below rise by it,
                        // closing the gap around the new center.
                        circles[i].y = oldYArray[i] + offset * fraction
                    }
                    i >= originPos + countDelta -> {
                        circles[i].y = oldYArray[i] - offset * fraction
                    }
                    else -> {
                        // Removed dots fade from the dim alpha to 0 and shrink from full scale to
                        // 0.8.
                        circles[i].alpha = (INDICATOR_DOT_ALPHA * (1 - fraction)).toInt()
                        circles[i].scale =
                            MIN_DOT_SCALE + ((MAX_DOT_SCALE - MIN_DOT_SCALE) * (1 - fraction))
                    }
                }

                if (oldPos != focusPos) {
                    // deselect old indicator
                    if (i == oldPos) {
                        // A removed dot that held the highlight fades from full to 0; a surviving
                        // one falls back to the dim alpha.
                        if (i in originPos until originPos + countDelta) {
                            circles[i].alpha = (MAX_ALPHA * (1 - fraction)).toInt()
                        } else {
                            circles[i].alpha = (
                                    INDICATOR_DOT_ALPHA + (MAX_ALPHA - INDICATOR_DOT_ALPHA) * (1 - fraction)
                                    ).toInt()
                        }
                    }
                    // select new indicator
                    if (i == focusPos) {
                        circles[i].alpha = (
                                INDICATOR_DOT_ALPHA + ((MAX_ALPHA - INDICATOR_DOT_ALPHA) * fraction)
                                ).toInt()
                    }
                }
            }
            circleArray = ArrayList(circles)
            invalidate()
        }
        changeAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                onChangeAnimatorEnd()
            }

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
    }

    /**
     * Either branch runs onChangeAnimatorEnd once: a started animator reaches it through
     * onAnimationEnd when cancelled, while a never-started one calls it directly. The field is
     * then cleared.
     */
    fun cancelChangeAnimator() {
        changeAnimator?.let {
            if (it.isStarted || it.isRunning) {
                it.cancel()
            } else {
                onChangeAnimatorEnd()
            }
            changeAnimator = null
        }
    }

    /**
     * set position and size of indicator.
     */
    fun setPositionAndSize(position: Int, oldSize: Int, newSize: Int) {
        updatePositionAndSize(position, oldSize, newSize)
    }

    /**
     * Fades the view in; the end of that fade starts any pending count change.
     */
    fun show() {
        GCPLog.info(
            TAG, "show: isVisible=${visibility == View.VISIBLE}"
        )
        if (visibility == View.VISIBLE) {
            alphaAnimation.addEndListener(endListener)
            alphaAnimation.animateToFinalPosition(MAX_DOT_SCALE)
        } else {
            // When not visible the view's alpha is set to 1 directly and the listener is told at
            // once; a pending changeAnimator is not started on this path.
            alpha = MAX_DOT_SCALE
            animatorListener?.onIndicatorAnimationEnd()
        }
    }

    fun hide(immediate: Boolean = false) {
        GCPLog.info(
            TAG, "hide, isVisible=${visibility == View.VISIBLE}"
                    + ", immediate=$immediate"
        )
        // Removed so that the fade-out neither starts a pending count change nor reports an
        // animation end.
        alphaAnimation.removeEndListener(endListener)
        // A mismatch remains after a removal animation, because circleArray still holds the old
        // count; relaying the circles out at the current height realigns them.
        if (indicatorSize != circleArray.size) {
            GCPLog.info(
                TAG, "hide, count changed, reset indicator.size: $indicatorSize" +
                        ", arraySize: ${circleArray.size}"
            )
            circleArray = calculationCircles(false, height)
        }
        // A visible view fades out on the spring; otherwise, or when immediate is set, both
        // springs stop and the view is hidden at once.
        if (visibility == View.VISIBLE && !immediate) {
            alphaAnimation.animateToFinalPosition(0.0f)
        } else {
            alphaAnimation.cancel()
            translateAnimation.cancel()
            alpha = 0.0f
        }
    }

    fun requestRelayout() {
        requestLayout()
        invalidate()
    }

    /**
     * Draws nothing for zero or one dot, or when the column does not fit the current height.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = indicatorSize
        if (count <= 1) {
            GCPLog.debug(TAG, "onDraw, count: $count")
            return
        }
        val indicatorHeight = indicatorSpace * (count + 1) + selectedWidth + normalWidth * (count - 1)

        if (height < indicatorHeight) {
            GCPLog.info(
                TAG, "onDraw, container height: $height, " +
                        "indicator height: $indicatorHeight"
            )
            return
        }
        val size = circleArray.size
        for (i in 0 until size) {
            // The highlight radius follows currentPosition, whatever alpha circleArray holds at
            // that index.
            val radius = if (currentPosition == i) {
                selectedRadius
            } else {
                normalRadius
            }
            paint?.let {
                it.alpha = circleArray[i].alpha
                // Circle.y is the dot's top edge, so the radius is added to get its center, and
                // scale shrinks the drawn radius.
                canvas.drawCircle(
                    centerX.toFloat(),
                    circleArray[i].y + radius,
                    radius * circleArray[i].scale,
                    it
                )
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The spec's size is taken as the height whatever its mode, and the circles are laid out
        // for it before the size is committed.
        val circlesMeasureHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val circlesMeasureWidth = normalWidth.coerceAtLeast(selectedWidth)
        GCPLog.debug(TAG, "onMeasure: width=$circlesMeasureWidth")
        circleArray = calculationCircles(false, circlesMeasureHeight)
        setMeasuredDimension(circlesMeasureWidth, circlesMeasureHeight)
    }

    fun setIndicatorAnimatorListener(listener: AnimatorListener) {
        animatorListener = listener
    }

    /**
     * The same value returns early, skipping the repaint; otherwise only the paint color changes.
     */
    fun setIsBright(isBright: Boolean) {
        if (isBright == this.isBright) {
            GCPLog.debug(
                TAG, "setIsBright, isBright=$isBright is same as last time,return!"
            )
            return
        }

        GCPLog.debug(TAG, "setIsBright, isBright:$isBright")
        this.isBright = isBright
        paint?.color = getDotColor(isBright)
        invalidate()
    }

    /**
     * Sets state without animation and only invalidates; circleArray is not rebuilt here, so dot
     * positions are recomputed at the next measure or hide.
     */
    fun setCountAndPosition(count: Int, position: Int) {
        indicatorSize = count
        currentPosition = position
        invalidate()
    }

    /**
     * Replaces all three sizes with the host context's default; the radii are half of it with
     * integer division, so 7 gives 3.
     */
    fun setHostContext(context: Context) {
        hostContext = context
        val defaultDotSize = getDefaultDotSize(context)
        normalWidth = defaultDotSize
        selectedWidth = defaultDotSize
        indicatorSpace = defaultDotSize
        normalRadius = defaultDotSize / 2
        selectedRadius = defaultDotSize / 2
        GCPLog.info(TAG, "setHostContext, normalRadius: $normalRadius")
    }

    /**
     * Uses the launcher's indicator width when LayoutHelper reports that the launcher supports it;
     * otherwise 6dp in pixels, so 18 at a density of 3.
     */
    fun getDefaultDotSize(context: Context): Int {
        return if (LayoutHelper.isLauncherSupportInnerIndicator(context)) {
            LayoutHelper.indicatorWidth
        } else {
            Math.round(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, DEFAULT_DOT_SIZE,
                    context.resources.displayMetrics
                )
            )
        }
    }

    /** Told when the indicator's fade or count change has run its course or was dropped. */
    interface AnimatorListener {
        /**
         * Called by endListener after a show fade when no count change is pending, or at once by
         * show when the view is not visible.
         */
        fun onIndicatorAnimationEnd()

        fun onCancel()
    }

    /**
     * One dot: y is its top edge in view pixels, alpha is a paint alpha from 0 to 255, and scale
     * multiplies the drawn radius.
     */
    data class Circle(
        var y: Float,
        var alpha: Int = INDICATOR_DOT_ALPHA,
        var scale: Float = MAX_DOT_SCALE
    )

    companion object {
        private const val TAG = "DotsIndicator"
        /**
         * MAX_ALPHA is fully opaque for the highlight, and INDICATOR_DOT_ALPHA is the dim alpha
         * for every other dot.
         */
        private const val MAX_ALPHA = 255
        private const val INDICATOR_DOT_ALPHA = 77
        private const val MIN_DOT_SCALE = 0.8f
        /**
         * Also serves as the full view alpha that show fades to.
         */
        private const val MAX_DOT_SCALE = 1.0f
        private const val CAROUSEL_CHANGE_ANIMATION_MILL_SECONDS = 250L
        private const val DEFAULT_DOT_SIZE = 6.0f
    }
}
