/*
 * Shows an image either flat, rounded to the corner radius, or through the base view's 3D effect
 * with front and back bitmaps driven by a spring. Flat mode is used when the 3D effect is off
 * globally or the rotate direction is not rotate-l or rotate-r. In flat mode the image setters
 * round and set the bitmap directly. In effect mode they go through setBackBitmap, which rounds on
 * an IO thread and hands the results to the UI thread through a FrameListener. Spring frames feed
 * updateEffect with the spring value divided by 1000.
 */
package com.oplus.ule.lite.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import app.card.CardEngine
import app.card.Logger2
import app.card.GallaVel
import app.display.BitmapUtils
import app.display.ViewDataUtils as ImageUtils
import app.display.ThreadUtils2
import app.widget.card.FrameListener
import com.oplus.ule.lite.R
import com.oplus.wrapper.os.Trace
import physics.DynamicAnimation2
import physics.SpringAnimation
import physics.SpringConfig
import widget.BaseImageView
import opencapability.util.CertUtils
import kotlinx.coroutines.Job

/**
 * 支持3D效果的Image控件
 */
@SuppressLint("Recycle")
class Card3DImageView : BaseImageView {
    private val context: Context
    private val attributeSet: AttributeSet?
    private val leftSpring: SpringAnimation
    private val rightSpring: SpringAnimation
    /**
     * Spring chosen by applyRotateDirection; it stays null until rotate-l or rotate-r is applied
     * with the 3D effect enabled.
     */
    private var activeAnimation: SpringAnimation? = null
    /**
     * Unrounded previous image, used as the front of a transition; re-rounded when the logo
     * changes.
     */
    private var frontBitmap: Bitmap? = null
    /**
     * Unrounded current image; setBackBitmap compares new input against it to skip redundant work.
     */
    private var backBitmap: Bitmap? = null
    private var cornerRadius = 0f
    private var roundColor = 0
    /**
     * Fallback rounding size used while the view has not been laid out yet.
     */
    private var bitmapWidth = 0f
    private var bitmapHeight = 0f
    private var engine: CardEngine? = null
    private var supportPreAnimation = false
    var logoIcon: Bitmap? = null
    private var bitmapDrawable: BitmapDrawable? = null
    private var rotateDirection: String? = "rotate-r"
    /**
     * Each setBackBitmap call bumps jobGeneration. A job clears pendingJob only if it is still the
     * newest, so an older job finishing late cannot drop a newer job's handle.
     */
    private var pendingJob: Job? = null
    @Volatile
    private var jobGeneration = 0


    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        this.context = context
        this.attributeSet = attributeSet

        setScaleType(ImageView.ScaleType.CENTER_CROP)
        clipToOutline = false

        setEffectScale(1f, 1f)
        // The two springs share damping and response and differ only in the sign of the
        // constructor value. Both start from a holder at 0.
        val leftConfig = SpringConfig(3140f).setDampingRatio(0.5f).setResponse(0.65f)
        leftSpring =
                SpringAnimation(
                        androidx.dynamicanimation.animation.FloatValueHolder(0f)
                ).setSpring(leftConfig)
        // frameListener is already set here, because property initializers run before a secondary
        // constructor's body.
        leftSpring.addUpdateListener(frameListener)

        val rightConfig = SpringConfig(-3140f).setDampingRatio(0.5f).setResponse(0.65f)
        rightSpring =
                SpringAnimation(
                        androidx.dynamicanimation.animation.FloatValueHolder(0f)
                ).setSpring(rightConfig)
        rightSpring.addUpdateListener(frameListener)
        // Applies the default rotate-r so the draw mode is fixed before any image arrives.
        applyRotateDirection(rotateDirection)
        // Attributes are read only when inflated from XML. Otherwise the radius stays 0, which
        // means no rounding, and both fallback sizes stay 0.
        if (attributeSet != null) {
            val typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.Card3DImageView, -1, -1)
            cornerRadius = typedArray.getDimension(R.styleable.Card3DImageView_radius, 0f)
            roundColor = typedArray.getColor(R.styleable.Card3DImageView_roundColor, Color.TRANSPARENT)
            bitmapWidth = typedArray.getDimension(R.styleable.Card3DImageView_bitmapWidth, 0f)
            bitmapHeight = typedArray.getDimension(R.styleable.Card3DImageView_bitmapHeight, 0f)
            typedArray.recycle()
        }
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
    }

    fun setEngine(engine: CardEngine) {
        this.engine = engine
    }

    fun setSupportPreAnimation(support: Boolean) {
        supportPreAnimation = support
    }

    /**
     * TextUtils.equals treats two nulls as equal, so an unchanged direction does not reselect the
     * spring or draw mode.
     */
    fun setRotateDirection(direction: String?) {
        if (TextUtils.equals(direction, rotateDirection)) {
            return
        }
        applyRotateDirection(direction)
        rotateDirection = direction
    }

    /**
     * A radius of 0 or less returns the same instance. Otherwise the current view size is used,
     * falling back per axis to the XML size: unlaid width 0 with bitmapWidth 120f rounds to width
     * 120. The logo icon is passed in, so a logo change needs a re-round.
     */
    private fun roundBitmap(bitmap: Bitmap): Bitmap {
        if (cornerRadius <= 0) {
            return bitmap
        }

        val width = if (getWidth() == 0) bitmapWidth.toInt() else getWidth()
        val height = if (getHeight() == 0 ) bitmapHeight.toInt() else getHeight()
        return BitmapUtils.getRoundBitmap(context, bitmap, cornerRadius, width, height, roundColor, logoIcon)!!
    }

    /**
     * Any other value, including null, switches to flat drawing but leaves activeAnimation as it
     * was.
     */
    private fun applyRotateDirection(value: String?) {
        if (!GallaVel.enable3DEffect) {
            setUseSuperDraw(true)
            return
        }
        if (TextUtils.equals("rotate-l", value)) {
            setUseSuperDraw(false)
            activeAnimation = leftSpring
        } else if (TextUtils.equals("rotate-r", value)) {
            setUseSuperDraw(false)
            activeAnimation = rightSpring
        } else {
            setUseSuperDraw(true)
        }
    }

    /**
     * Flat mode records the raw bitmap, stops the spring, then rounds off the UI thread before
     * setting it. Effect mode defers to setBackBitmap.
     */
    override fun setImageBitmap(bm: Bitmap?) {
        if (getUseSuperDraw()) {
            backBitmap = bm
            activeAnimation?.cancel()
            ThreadUtils2.runOnIOThread {
                val bitmap = if (bm != null) roundBitmap(bm) else null
                ThreadUtils2.runOnUI { super.setImageBitmap(bitmap) }
            }
            return
        }
        setBackBitmap(bm)
    }

    /**
     * Unlike setImageBitmap, this rounds on the calling thread. One BitmapDrawable is reused, so
     * repeated calls only swap its bitmap.
     */
    override fun setImageResource(resourceId: Int) {
        if (getUseSuperDraw()) {
            activeAnimation?.cancel()
            val bitmap = ImageUtils.drawableToBitmap(CertUtils.getDrawable(context, resourceId))!!
            val roundBitmap = roundBitmap(bitmap)
            if (bitmapDrawable == null) {
                bitmapDrawable = BitmapDrawable(context.resources, roundBitmap)
            } else {
                bitmapDrawable!!.setBitmap(roundBitmap)
            }

            super.setImageDrawable(bitmapDrawable)
            backBitmap = bitmap
            return
        }
        setBackBitmap(ImageUtils.drawableToBitmap(CertUtils.getDrawable(context, resourceId)))
    }

    override fun setImageDrawable(drawable: Drawable?) {
        if (getUseSuperDraw()) {
            activeAnimation?.cancel()
            val bitmap = ImageUtils.drawableToBitmap(drawable)!!
            val roundBitmap = roundBitmap(bitmap)
            if (bitmapDrawable == null) {
                bitmapDrawable = BitmapDrawable(context.resources, roundBitmap)
            } else {
                bitmapDrawable!!.setBitmap(roundBitmap)
            }

            super.setImageDrawable(bitmapDrawable)
            backBitmap = bitmap
            return
        }
        setBackBitmap(ImageUtils.drawableToBitmap(drawable))
    }

    /**
     * Must run after setEngine: the host checks below dereference engine with !!.
     */
    fun setBackBitmap(bitmap: Bitmap?) {
        Logger2.log("Card3DImageView") { "setBackBitmap backBitmap.byteCount:" + backBitmap?.byteCount +
                "bitmap:" + bitmap?.byteCount + ", logoIcon=$logoIcon" }
        // Cancels the previous request so only the newest image is processed.
        pendingJob?.cancel()
        val generation = ++jobGeneration
        // Runs on the UI thread. onTransition gives the old image as front and the new one as
        // back, then restarts the spring. onFrame shows one image on both sides with no animation.
        val callBack = object : FrameListener {
            override fun onTransition(frontRadiusBitmap: Bitmap, backRadiusBitmap: Bitmap) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "setBackBitmap initEffect and updateEffectWithAnimation")
                initEffect(frontRadiusBitmap, backRadiusBitmap)
                stopAnimation()
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            }

            override fun onFrame(frontRadiusBitmap: Bitmap) {
                initEffect(frontRadiusBitmap, frontRadiusBitmap)
                postInvalidate()
            }
        }
        // The job body runs under a lock, so overlapping requests do not interleave their updates
        // to frontBitmap and backBitmap.
        pendingJob = ThreadUtils2.runOnIOThread { synchronized(this) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "setBackBitmap do bitmap.sameAs")
            // Nothing to do when there is no image or its pixels equal the current back image.
            if (bitmap == null || bitmap.sameAs(backBitmap)) {
                if (generation == jobGeneration) pendingJob = null
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                return@runOnIOThread
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "setBackBitmap do frontRadiusBitmap setBitmapRadius")
            // The current back image becomes the transition front.
            var frontRadiusBitmap = if (backBitmap != null) {
                frontBitmap = backBitmap
                roundBitmap(backBitmap!!)
            } else {
                null
            }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)

            Logger2.log("Card3DImageView") {
                "canStartAnimation: " + engine!!.host.canStartAnimation + " , canStartPreAnimation " + engine!!.host.canStartPreAnimation
            }
            // Animation is allowed if the host can start it, or if pre-animation is supported and
            // the host allows that. Example: canStartAnimation false, supportPreAnimation true,
            // canStartPreAnimation true gives canNotStartAnimation false, so the transition runs.
            val canNotStartPreAnimation = !supportPreAnimation || !engine!!.host.canStartPreAnimation
            val canNotStartAnimation = (!engine!!.host.canStartAnimation) && canNotStartPreAnimation
            // A transition needs a previous image; the first image always takes the static path
            // below.
            if (frontRadiusBitmap != null && !canNotStartAnimation) {
                backBitmap = bitmap
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "setBackBitmap backRadiusBitmap setBitmapRadius")
                val backRadiusBitmap = roundBitmap(bitmap!!)
                Trace.traceEnd(Trace.TRACE_TAG_VIEW)
                ThreadUtils2.runOnUI { callBack.onTransition(frontRadiusBitmap!!, backRadiusBitmap) }
                if (generation == jobGeneration) pendingJob = null
                return@runOnIOThread
            }
            // Either there is no previous image or animation is not allowed, so both sides become
            // the new image.
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "setBackBitmap frontRadiusBitmap == null")
            frontBitmap = bitmap
            backBitmap = bitmap
            frontRadiusBitmap = roundBitmap(bitmap!!)
            ThreadUtils2.runOnUI { callBack.onFrame(frontRadiusBitmap!!) }
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            if (generation == jobGeneration) pendingJob = null
        } }
    }

    /**
     * Cancelling, then restarting from 0, makes every transition play from its start even if the
     * last one was mid-flight.
     */
    private fun stopAnimation() {
        activeAnimation?.cancel()
        activeAnimation?.setStartValue(0f)?.start()
    }

    companion object

    /**
     * Because the logo is drawn into the rounded bitmaps, the stored raw images are re-rounded.
     */
    fun updateLogoIcon(bitmap: Bitmap?) {
        logoIcon = bitmap
        if (getUseSuperDraw()) {
            activeAnimation?.cancel()
            val currentBackBitmap = backBitmap
            if (currentBackBitmap == null) {
                return
            }
            ThreadUtils2.runOnIOThread {
                val roundBitmap = roundBitmap(currentBackBitmap)
                ThreadUtils2.runOnUI { super.setImageBitmap(roundBitmap) }
            }
        } else {
            ThreadUtils2.runOnIOThread {
                var frontRoundUnit = if (frontBitmap != null) {
                    roundBitmap(frontBitmap!!)
                } else {
                    null
                }
                var backRoundUnit = if (backBitmap != null) {
                    roundBitmap(backBitmap!!)
                } else {
                    null
                }

                // With both images, front and back are set. With only front, it is shown on both
                // sides. If back exists without front, or neither exists, the effect is left as is
                // and only invalidated.
                ThreadUtils2.runOnUI {
                    backRoundUnit?.let {
                        frontRoundUnit?.let {
                            initEffect(frontRoundUnit, backRoundUnit)
                        }
                        postInvalidate()
                        return@runOnUI
                    }

                    frontRoundUnit?.let {
                        initEffect(frontRoundUnit, frontRoundUnit)
                        postInvalidate()
                        return@runOnUI
                    }

                    postInvalidate()
                }
            }
        }
    }

    /**
     * Converts each spring frame into an effect update, scaling the spring value down by 1000.
     */
    private val frameListener =
            DynamicAnimation2.FrameUpdateListener { _, value, _ ->
                updateEffect(value / 1000)
            }
}
