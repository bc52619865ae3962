/*
 * Shows a card image whose drawn effect follows an angle: a spring rotation when a new bitmap
 * replaces the old one, and a one-time two-leg shake when the lock state allows it. Callers set
 * size with setViewArguments and angles with setShakeAngles or setRotationDirection before bitmaps
 * arrive, because the first bitmap fixes the view size. setEffectBitmap chooses between an
 * animated transition and an immediate swap, doEffect starts the rotation, and onLockStateChanged
 * starts the shake. Animation runs only while animationEnabled is set and the host is not in
 * always-on display, or when pre-animation is supported and the host permits it.
 */
package com.oplus.ule.lite.customview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.dynamicanimation.animation.FloatValueHolder
import app.card.Logger2
import app.card.ScreenStateListener
import app.card.CardEngine
import app.card.GallaVel
import widget.BaseImageView
import app.widget.card.EffectListener
import app.display.BitmapUtils
import physics.SpringAnimation
import physics.SpringConfig

class RotatableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : BaseImageView(context, attrs), EffectListener, ScreenStateListener {

    /**
     * Shake angles in radians; setShakeAngles sets their signs so the first leg swings from
     * startRad across zero to maxRad.
     */
    private var startRad = 0f
    private var maxRad = 0f
    /**
     * Target of the shake's return leg, which works out to 0 radians.
     */
    private val endRad: Float = Math.toRadians(0.0.toFloat().toDouble()).toFloat()
    private var animatorSet: AnimatorSet? = null
    /**
     * Processed bitmap currently shown; while it is null, setEffectBitmap treats the next bitmap
     * as the first one.
     */
    private var currentBitmap: Bitmap? = null
    /** 原始效果图 */
    private var effectBitmap: Bitmap? = null
    /**
     * A null or empty value disables rotation; "rotate-l" spins one way and any other value spins
     * the opposite way.
     */
    private var rotationDirection: String? = null

    /**
     * Null means no shake is configured, true means a shake is pending and false means it has
     * played; doEffect rotates only when this is not true.
     */
    private var needShake: Boolean? = null
    private var springAnimator: SpringAnimation? = null
    /**
     * Stays true until a second distinct bitmap arrives, so doEffect never rotates the initial
     * image.
     */
    private var firstBitmap: Boolean
    private var viewWidth = 0
    private var minWidth = 0
    private var maxWidth = 0
    private var viewHeight = 0
    private var radius = 0
    private var mode = 0
    /**
     * Set once the first bitmap has sized the view; after that, setViewArguments and
     * resizeToBitmap both return at once.
     */
    private var sized = false
    private var animationEnabled: Boolean

    init {
        if (!GallaVel.isNativeDrawSupported) {
            setUseSuperDraw(true)
        }
        animationEnabled = true
        firstBitmap = true
    }

    private var supportPreAnimation = false
    private var engine: CardEngine? = null

    private val canStartAnimation: Boolean
        /**
         * isEngineBusy returns false when no engine is set, so without an engine this follows
         * animationEnabled alone.
         */
        private get() = animationEnabled && !isEngineBusy()

    /**
     * 根据图片宽高比，调整视图宽高
     */
    private fun resizeToBitmap(bitmap: Bitmap) {
        if (sized) {
            return
        }
        sized = true
        // A positive width means setViewArguments gave a fixed width; range mode stores -1, so it
        // falls through to bitmap-based sizing.
        if (viewWidth > 0) {
            val layoutParams: ViewGroup.LayoutParams = getLayoutParams()
            layoutParams.width = viewWidth
            layoutParams.height = viewHeight
            setLayoutParams(layoutParams)
            // Example: a 200x100 view gives an effect scale of (2.0, 1.0).
            setEffectScale(viewWidth / viewHeight.toFloat(), 1.0f)
            return
        }
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        // Square or portrait bitmaps get a square view the size of viewHeight.
        if (bitmapWidth <= bitmapHeight) {
            viewWidth = viewHeight
            val layoutParams1: ViewGroup.LayoutParams = getLayoutParams()
            layoutParams1.width = viewWidth
            layoutParams1.height = viewHeight
            setLayoutParams(layoutParams1)
            setEffectScale(1.0f, 1.0f)
            Logger2.debug(
                TAG
            ) { "resize, width:" + viewWidth + ",height:" + viewHeight }
            return
        }

        val bitmapRatio = bitmapWidth / bitmapHeight.toFloat()
        // Example: a 300x100 bitmap with viewHeight 120 gives ratio 3.0 and width 360; if maxWidth
        // is 300, the width is capped to 300.
        viewWidth = (bitmapRatio * viewHeight).toInt()
        if (viewWidth > maxWidth) {
            viewWidth = maxWidth
        }
        val layoutParams2: ViewGroup.LayoutParams = getLayoutParams()
        layoutParams2.width = viewWidth
        layoutParams2.height = viewHeight
        setLayoutParams(layoutParams2)
        // Continuing that example, heightScale is 120 / 300 = 0.4.
        val viewScaleH = viewHeight / viewWidth.toFloat()
        Logger2.debug(
            TAG
        ) { "resize, width:" + viewWidth + ",height:" + viewHeight + ",heightScale:" + viewScaleH }
        setEffectScale(1.0f, viewScaleH)
    }

    /**
     * 设置视图高度、宽度（或宽度范围）及圆角
     */
    fun setViewArguments(
        height: Int, width: Int? = null, minWidth: Int? = null, maxWidth: Int? = null,
        radius: Int = 0
    ) {
        // Ignored once the first bitmap has sized the view.
        if (sized) return
        Logger2.debug(TAG) {
            "setViewArgument, height:" + height + ",width:" + width +
                    ",minWidth:" + minWidth + ",maxWidth:" + maxWidth + ",radius:" + radius
        }
        this.viewHeight = height
        this.radius = radius
        // An explicit width takes priority; otherwise minWidth and maxWidth must both be given, or
        // the call throws.
        when {
            width != null -> this.viewWidth = width
            minWidth != null && maxWidth != null -> {
                this.viewWidth = -1
                this.minWidth = minWidth
                this.maxWidth = maxWidth
            }
            else -> {
                throw IllegalArgumentException("设置width or minWidth,maxWidth!")
            }
        }
    }

    /**
     * 取消动画
     */
    fun cancelAnimations() {
        val animation = springAnimator
        if (animation != null && animation.isRunning()) {
            animation.cancel()
        }
        // Only running animations are cancelled; cancelling the set triggers its listener, which
        // resets the angle to 0.
        if (animatorSet != null && animatorSet!!.isRunning()) {
            animatorSet!!.cancel()
        }
    }

    /**
     * 设置晃动角度
     */
    fun setShakeAngles(startDegrees: Double, maxDegrees: Double, direction: String) {
        // Only the first call takes effect, because later calls find needShake already set.
        if (needShake != null) return
        needShake = true
        startRad = Math.toRadians(startDegrees).toFloat()
        maxRad = Math.toRadians(maxDegrees).toFloat()
        // abs() makes the signs of the inputs irrelevant. Example: start 10°, max 20°, "left"
        // gives about +0.1745 and -0.3491 rad; any other direction flips both signs.
        if ("left" == direction) {
            startRad = Math.abs(startRad)
            maxRad = 0 - Math.abs(maxRad)
        } else {
            startRad = 0 - Math.abs(startRad)
            maxRad = Math.abs(maxRad)
        }
        // Shows the starting pose at once, before the shake animation runs.
        updateEffect(startRad)
        Logger2.debug(TAG) {
            "startDegrees:" + startDegrees + ", maxDegrees:" + maxDegrees +
                    "; startRad:" + startRad + ",maxRad:" + maxRad + "; direction:" + direction
        }
    }

    /**
     * 效果进入时执行旋转动画
     */
    override fun doEffect() {
        // Either normal animation is allowed, or pre-animation is enabled and the host allows it.
        val canDraw = canStartAnimation || (supportPreAnimation && engine!!.host.canStartPreAnimation)
        Logger2.info(TAG) {
            "canStartAnimation: " + canStartAnimation +
                    " , canStartPreAnimation " + engine!!.host.canStartPreAnimation
        }
        if (!firstBitmap && canDraw && needShake != true && !rotationDirection.isNullOrEmpty()) {
            // 晃动优先于旋转
            startRotation()
        } else {
            Logger2.debug(TAG) {
                "ignore doEffect, canStartAnimation:" + canStartAnimation +
                        ", needShake:" + needShake + ", rotationDirection:" + rotationDirection
            }
        }
    }

    /**
     * 旋转动画
     */
    private fun startRotation() {
        Logger2.debug(TAG) { "doRotationAnimation" }
        if (rotationDirection.isNullOrEmpty()) {
            Logger2.debug(TAG) { "rotation not need" }
            return
        }
        // 动画集取消时会回调onAnimationCancel，角度归0
        cancelAnimations()

        val springForce =
            if (rotationDirection == "rotate-l") {
                SpringConfig(3140f).setDampingRatio(0.5f).setResponse(0.65f)
            } else {
                SpringConfig(-3140f).setDampingRatio(0.5f).setResponse(0.65f)
            }

        // The spring value starts at 0, and each update is divided by 1000 before it reaches
        // updateEffect; the sign of the config value picks the direction.
        val animation = SpringAnimation(
            FloatValueHolder(0f)
        ).setSpring(springForce)

        animation.addUpdateListener { _, value, _ ->
            updateEffect(value / 1000f)
        }
        // Stored so that cancelAnimations can stop it before a later rotation or shake.
        springAnimator = animation
        animation.start()
    }

    /**
     * 晃动动画
     */
    private fun startShake() {
        Logger2.debug(TAG) { "doShakeAnimation" }
        // 动画集取消时会回调onAnimationCancel，角度归0
        cancelAnimations()

        // Reached only after cancelAnimations, so any running animation is still stopped even when
        // no shake is configured.
        if (needShake == null) {
            Logger2.debug(TAG) { "Not set shake animation" }
            return
        }

        // Marked as played first, so rotation in doEffect is no longer blocked.
        needShake = false

        val animatorFirst = ValueAnimator.ofFloat(startRad, maxRad)
        // Each leg lasts 700 ms, so the whole shake takes 1400 ms.
        val duration = (0.7 * 1000).toInt().toLong()
        animatorFirst.duration = duration
        animatorFirst.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            updateEffect(value)
        }
        val animatorLast = ValueAnimator.ofFloat(maxRad, endRad)
        animatorLast.duration = duration
        animatorLast.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            updateEffect(value)
        }
        animatorSet = AnimatorSet()
        animatorSet!!.addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {
                // Makes the view visible when the shake begins.
                setVisibility(View.VISIBLE)
            }
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {
                updateEffect(0f)
            }
            override fun onAnimationRepeat(animation: Animator) {}
        })
        // Swings from startRad to maxRad, then back from maxRad to endRad.
        animatorSet!!.playSequentially(animatorFirst, animatorLast)
        animatorSet!!.start()
    }

    override fun onLockStateChanged(locked: Boolean) {
        // The lock flag becomes the animation gate that canStartAnimation reads.
        animationEnabled = locked
        Logger2.debug(TAG) { "onReceiveCanStartAnimation canStartAnimation:" + locked + ", needShake:" + needShake }
        if (locked && needShake == true) {
            startShake()
        }
    }

    override fun onDetachedFromWindow() {
        val bitmap = currentBitmap
        if (bitmap != null) {
            // Loads the current bitmap as both sides of the effect, so no half-finished transition
            // remains.
            initEffect(bitmap, bitmap)
        }
        super.onDetachedFromWindow()
        // A configured shake is armed again so it plays on the next qualifying lock event.
        if (needShake != null) {
            needShake = true
        }
    }

    override fun setEffectBitmap(bitmap: Bitmap) {
        val bitmapToUse = currentBitmap
        // Compares the raw input with the previous raw input, not with the processed
        // currentBitmap, so a repeated bitmap is skipped before any processing.
        if (effectBitmap?.sameAs(bitmap) == true) {
            return
        }
        effectBitmap = bitmap
        val processBitmap = processBitmap(bitmap)

        if (bitmapToUse == null) {
            Logger2.debug(TAG) { "setEffectBitmap first" }
            // The first bitmap is shown directly with no transition.
            firstBitmap = true
            // 首次设置，直接显示并刷新
            initEffect(processBitmap, processBitmap)
            postInvalidate()
            currentBitmap = processBitmap
            return
        }
        firstBitmap = false

        // True only when neither normal animation nor pre-animation is available.
        val noAnimation = !canStartAnimation && (!supportPreAnimation || !engine!!.host.canStartPreAnimation)
        Logger2.info(TAG) {
            "canStartAnimation: " + canStartAnimation +
                    " , canStartPreAnimation " + engine!!.host.canStartPreAnimation
        }
        if (!rotationDirection.isNullOrEmpty() && !noAnimation) {
            Logger2.debug(TAG) { "setEffectBitmap rotation" }
            currentBitmap = processBitmap
            // The old bitmap is the starting side and the new one the target, which the rotation
            // in doEffect animates between.
            initEffect(bitmapToUse, processBitmap)
        } else {
            Logger2.debug(TAG) { "setEffectBitmap not rotation or not animation; canStartAnimation:$canStartAnimation" }
            initEffect(processBitmap, processBitmap)
            postInvalidate()
            currentBitmap = processBitmap
        }
    }

    /**
     * 按视图尺寸调整，并做圆角处理
     */
    private fun processBitmap(bitmap: Bitmap): Bitmap {
        resizeToBitmap(bitmap)
        Logger2.debug(TAG) {
            "bitmap width:" + bitmap.width + ",height:" + bitmap.height +
                    "; view width:" + viewWidth + ",height:" + viewHeight + ",radius:" + radius
        }
        var result: Bitmap = bitmap
        // With no radius, the bitmap is returned unscaled; otherwise it is rounded to the view's
        // width and height.
        if (radius > 0) {
            result = BitmapUtils.getRoundBitmap(
                context,
                bitmap, radius.toFloat(), viewWidth, viewHeight, mode, null
            )!!
        }
        return result
    }

    /**
     * 设置旋转方向，如果为空就不旋转
     */
    fun setRotationDirection(direction: String?) {
        rotationDirection = direction
        // Only null resets the angle to 0; an empty string keeps the current angle but still
        // disables rotation.
        if (rotationDirection == null) {
            updateEffect(0f)
        }
        Logger2.debug(TAG) { "setRotationDirection direction is:" + direction }
    }

    private fun isEngineBusy(): Boolean {
        return engine?.host?.isAlwaysOnDisplay ?: false
    }

    fun setEngin(engine: CardEngine) {
        this.engine = engine
    }

    fun setSupportPreAnimation(supportPreAnimation: Boolean) {
        this.supportPreAnimation = supportPreAnimation
    }

    companion object {
        private const val TAG = "RotatableImageView"
    }
}
