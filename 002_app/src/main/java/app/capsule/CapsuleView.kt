/*
 * Shows one icon inside a capsule frame, as a still or animated image, a Lottie animation or a
 * widget template. The icon's image field is checked first, then lottie, then widget. setEngin
 * must run before updateView, because the engine supplies the always-on state, the instance id and
 * the card category, and that category decides whether media borders apply. updateView stores the
 * icon, then reuses or swaps the single child view, sizes the frame and finally pushes the
 * content. Each child view is created lazily once and then reused. Animation requests are routed
 * by the current child's type, and pre-animation state can block the ordinary start and stop
 * requests.
 */
package app.capsule

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimatedImageDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.content.ContextCompat
import app.capsule.StatusBarCapsuleData.Icon
import app.card.CardEngine
import app.card.DrawableRes
import app.card.Logger2
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.display.LottieUtils
import app.image.loader.LottieLoader
import com.airbnb.lottie.LottieAnimationView
import com.oplus.ule.lite.components.CircleImageLottieView
import com.oplus.ule.lite.components.CircleImageView
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.customview.LiteWidgetTemplateView
import display.model.ImageDisplayModel
import display.model.LottieDisplayModel
import display.model.WidgetIcon

class CapsuleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val showBorder: Boolean = true
) : FrameLayout(context, attrs, defStyleAttr), GallaVel.AlwaysOnListener {

    /**
     * Assigned only in setEngin. Any method that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var engin: CardEngine
    /**
     * Built at most once, the first time a widget icon arrives, and then re-attached as needed.
     */
    private lateinit var widgetView: LiteWidgetTemplateView
    /**
     * Built at most once, for the first image icon. Its shape, scale and background are reapplied
     * on every image update.
     */
    private lateinit var imageView: CircleImageView
    /**
     * Built at most once, for the first Lottie icon, and reused after that.
     */
    private lateinit var lottieView: CircleImageLottieView
    private var icon: Icon? = null
    /**
     * True only after handPrePictureAnimation(true) for an icon that supports pre-animation. While
     * it is true, handPictureAnimation ignores requests for such icons.
     */
    private var canStartPreAnimation = false
    /**
     * Derived from the card category in setEngin. When true, image children get a border
     * background with 1px padding, and their scale type is left untouched.
     */
    private var isMediaSource = false
    /**
     * Kept as an explicit Lazy so the loader is built on the first Lottie load, after engin has
     * been set, since createLottieLoader reads engin.
     */
    private val lottieLoaderLazy = lazy { createLottieLoader() }
    private val lottieLoader by lottieLoaderLazy
    /**
     * Replaced in setEngin with a tag unique to the engine instance and to this view.
     */
    private var logTag = "CapsuleView"

    /**
     * Reassigning layoutParams requests a new layout, so the assignment happens only when the
     * width or the height actually differs.
     */
    private fun setSize(width: Int, height: Int) {
        layoutParams.apply {
            if (this.width != width || this.height != height) {
                this.width = width
                this.height = height
                layoutParams = this
            }
        }
    }

    /**
     * A null or empty voice label leaves the earlier description and focusability as they were.
     */
    private fun applyContentDescription(view: View, icon: Icon) {
        icon.voiceLabel?.let {
            if (it.isNotEmpty()) {
                view.contentDescription = it
                view.isFocusable = true
            }
        }
    }

    /**
     * Acts only when exactly one child is attached, and dispatches on that child's type, so only
     * the content kind actually shown is animated.
     */
    private fun startChildAnimation() {
        if (childCount == 1) {
            when (getChildAt(0)) {
                is CircleImageView -> startImageAnimation()
                is CircleImageLottieView -> startLottieAnimation()
                is LiteWidgetTemplateView -> startWidgetAnimation()
            }
        }
    }

    /**
     * Static drawables have no animation state, so they are left alone.
     */
    private fun startImageAnimation() {
        val drawable = imageView.drawable
        if (drawable is AnimatedImageDrawable) {
            drawable.start()
        }
    }

    /**
     * Hands the current icon's Lottie model to the helper with the start flag and the host's
     * always-on state.
     */
    private fun startLottieAnimation() {
        LottieUtils.updateAnimationStateCompat(
            lottieView,
            icon?.lottie,
            true,
            engin.host.isAlwaysOnDisplay
        )
    }

    private fun startWidgetAnimation() {
        widgetView.notifyCanStartAnimation(true)
    }

    /**
     * Mirrors startChildAnimation, except that the Lottie stop acts on the attached child instance
     * rather than on the field.
     */
    private fun stopChildAnimation() {
        if (childCount == 1) {
            when(val child = getChildAt(0)) {
                is CircleImageView -> stopImageAnimation()
                is CircleImageLottieView -> stopLottieAnimation(child)
                is LiteWidgetTemplateView -> stopWidgetAnimation()
            }
        }
    }

    private fun stopImageAnimation() {
        val drawable = imageView.drawable
        if (drawable is AnimatedImageDrawable) {
            drawable.stop()
        }
    }

    private fun stopLottieAnimation(view: CircleImageLottieView) {
        LottieUtils.updateAnimationStateCompat(
            view,
            icon?.lottie,
            false,
            engin.host.isAlwaysOnDisplay
        )
    }

    private fun stopWidgetAnimation() {
        widgetView.notifyCanStartAnimation(false)
    }

    /**
     * On the always-on display, the static AOD drawable is used when one exists. Otherwise the
     * regular drawable is used. Animation starts immediately only if the host currently allows it.
     */
    private fun showDrawable(imageModel: ImageDisplayModel) {
        val drawable = if (engin.host.isAlwaysOnDisplay && imageModel.aodStaticDrawable != null) {
            imageModel.aodStaticDrawable
        } else {
            imageModel.drawable
        }
        imageView.setImageDrawable(drawable)
        if (engin.host.canStartAnimation) {
            startImageAnimation()
        }
    }

    private fun loadLottie(lottieModel: LottieDisplayModel) {
        lottieLoader.showLottie(lottieView, lottieModel)
    }

    /**
     * The frame holds at most one child. Any previous child is removed first, and the new one
     * fills the frame and is centred.
     */
    private fun addChildView(view: View) {
        removeAllViews()
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        addView(view, layoutParams)
    }

    /**
     * Makes sure the child matches the icon's content kind, reusing it when it already does. The
     * content itself is pushed afterwards by updateView.
     */
    private fun createAndUpdateView(icon: Icon, width: Int) {
        val currentChild = if (childCount == 1) getChildAt(0) else null
        Logger2.trace(logTag, { "createAndUpdateViewIfNeeded child:$currentChild, icon=$icon" }, "CapsuleView")
        when {
            icon.image != null -> {
                updateImageView(icon.image!!, currentChild, icon.shapeStyle, icon.showIconBg, width)
            }
            icon.lottie != null -> {
                updateLottieView(icon.lottie!!, currentChild, icon.shapeStyle, width)
            }
            icon.widget != null -> {
                // If a widget child is already attached, nothing happens here, and
                // updateWidgetView later refreshes its size and data.
                if (currentChild !is LiteWidgetTemplateView) {
                    if (!this::widgetView.isInitialized) {
                        // The template is created square, in dp, using the width for both sides.
                        // For example, at density 2.0 a width of 96px becomes 48dp.
                        val dpSize: Int = ViewStyleUtils.pxToDp(context, width.toFloat())
                        widgetView = LiteWidgetTemplateView(
                            context,
                            dpSize,
                            dpSize,
                            engin.host.instanceId,
                            null
                        )
                        Logger2.trace(logTag, { "create widget view" }, "CapsuleView")
                    }
                    addChildView(widgetView)
                }
            }
        }
    }

    /**
     * Border and padding change only when the image view is attached anew. Shape, scale type and
     * background are reapplied on every call.
     */
    private fun updateImageView(
        image: ImageDisplayModel,
        currentChild: View?,
        shapeStyle: Component.CornerStyle,
        showBackground: Boolean,
        width: Int
    ) {
        val clipCircle = shapeStyle == Component.CornerStyle.CIRCLE
        if (currentChild !is ImageFilterView) {
            if (!this::imageView.isInitialized) {
                imageView = CircleImageView(context)
                Logger2.trace(logTag, { "create image view:$imageView, ${imageView.hashCode()}" }, "CapsuleView")
            }
            addChildView(imageView)
            if (isMediaSource && showBorder) {
                // The border drawable follows the clip shape. The 1px padding keeps the border
                // visible around the child.
                val borderResId = if (clipCircle) DrawableRes.capsule_border_circle else DrawableRes.capsule_border_rect
                background = ContextCompat.getDrawable(context, borderResId)
                setPadding(1, 1, 1, 1)
            } else {
                background = null
                setPadding(0, 0, 0, 0)
            }
        }
        // ORIGIN keeps square corners. Any other style uses a 4dp radius.
        val radiusPx: Float = if (shapeStyle == Component.CornerStyle.ORIGIN) {
            0.0f
        } else {
            ViewStyleUtils.dpToPxFloat(context, 4.0f)
        }

        // Passes 0 for a circular clip and 1 otherwise, with the width used for both dimensions,
        // so the shape is always square.
        imageView.applyShape(
            if (clipCircle) 0 else 1,
            radiusPx,
            width.toFloat(),
            width.toFloat(),
            2
        )

        // The scale type is set only for non-media, non-circular images, and falls back to
        // FIT_CENTER when the model specifies none.
        if (!isMediaSource && !clipCircle) {
            if (image.scaleType == null) {
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                imageView.scaleType = image.scaleType
            }
        }

        // A white backing is drawn behind the image only when the icon asks for one. Otherwise any
        // earlier background is cleared.
        if (showBackground) {
            imageView.setBackgroundColor(Color.WHITE)
        } else {
            imageView.background = null
        }
    }

    /**
     * Uses the same reuse-or-attach pattern as the image path. The first shape argument is the
     * inverse of the circular flag.
     */
    private fun updateLottieView(
        lottie: LottieDisplayModel,
        currentChild: View?,
        shapeStyle: Component.CornerStyle,
        width: Int
    ) {
        if (!currentChild.isLottieView()) {
            if (!this::lottieView.isInitialized) {
                lottieView = CircleImageLottieView(context)
                Logger2.trace(logTag, { "create lottie view" }, "CapsuleView")
            }
            addChildView(lottieView)
        }
        val clipCircle = shapeStyle == Component.CornerStyle.CIRCLE
        val radiusPx: Float = if (shapeStyle == Component.CornerStyle.ORIGIN) {
            0.0f
        } else {
            ViewStyleUtils.dpToPxFloat(context, 4.0f)
        }

        lottieView.updateShapeParams(
            !clipCircle,
            radiusPx,
            width,
            width
        )
    }

    /**
     * Relies on createAndUpdateView having built widgetView earlier in the same updateView call.
     * If the component is null, it returns before attaching the engine or pushing any data.
     */
    private fun updateWidgetView(widget: WidgetIcon, width: Int) {
        val templateSparseArray: SparseArray<Component> = SparseArray()
        val component = widget.widgetComponent ?: return
        component.setInCapsule(true)
        // The single component is stored under key 0 and marked as being inside a capsule before
        // it is handed over.
        templateSparseArray.put(0, component)

        widgetView.attachEngine(engin)

        // The width is converted to dp and used for both sides, which matches how the template was
        // first created.
        val dpSize: Int = ViewStyleUtils.pxToDp(context, width.toFloat())
        widgetView.updateSize(dpSize, dpSize)
        widgetView.updateData(templateSparseArray)
    }

    private fun createLottieLoader() = LottieLoader(
        engin,
        engin.host.cardInfo.cardEntrance.name,
        engin.host.instanceId
    )

    /**
     * Only image icons react. The drawable is chosen again so that the AOD static variant is
     * swapped in or out.
     */
    private fun refreshImageDrawable() {
        icon?.image?.let {
            showDrawable(it)
        }
    }

    /**
     * Storing the icon first lets the animation helpers read it. The child is then prepared before
     * the description, size and content are applied. An icon with no image, lottie or widget is
     * only logged, and the previous child stays attached.
     */
    fun updateView(icon: Icon, width: Int, height: Int) {
        Logger2.lazyLog(logTag) { "updateView: icon=$icon, $showBorder, $width" }
        this.icon = icon
        createAndUpdateView(icon, width)
        applyContentDescription(this, icon)
        setSize(width, height)
        if (icon.image != null) {
            showDrawable(icon.image!!)
        } else if (icon.lottie != null) {
            loadLottie(icon.lottie!!)
        } else if (icon.widget != null) {
            updateWidgetView(icon.widget!!, width)
        } else {
            Logger2.log(logTag, "updateView icon [$icon] not support.")
        }
    }

    /**
     * The isAod argument is ignored, because showDrawable reads the host's current state itself.
     */
    override fun onAlwaysOnStateChanged(isAod: Boolean?) {
        refreshImageDrawable()
    }

    /**
     * Only traces the change; animation is not driven from here.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        Logger2.trace(logTag, { "onVisibilityChanged: view=$changedView, visibility=$visibility" }, "CapsuleView")
    }

    /**
     * If pre-animation is active and the icon supports it, the request is dropped. In every other
     * case, including a null icon, start or stop is routed to the child.
     */
    fun handPictureAnimation(start: Boolean) {
        Logger2.lazyLog(logTag) { "handPictureAnimation start=$start, canStartPreAnimation=$canStartPreAnimation" }
        if (!canStartPreAnimation || icon?.isSupportPreAnimation != true) {
            if (start) {
                startChildAnimation()
            } else {
                stopChildAnimation()
            }
        } else {
            Logger2.lazyLog(logTag) { "handPictureAnimation Pre Animation return" }
        }
    }

    /**
     * Must run before updateView. It also registers this view for always-on changes. The
     * categories "media" and "media2" mark the card as a media source, while a null category does
     * not.
     */
    fun setEngin(engine: CardEngine) {
        this.engin = engine
        this.logTag =
            "CapsuleView" + engine.host.instanceId + "_Picture" + System.identityHashCode(this)
        engine.host.addAodListener(this)
        val cardKey: String? = engine.cardData.category
        isMediaSource = TextUtils.equals("media", cardKey) || TextUtils.equals("media2", cardKey)
    }

    /**
     * Does nothing for icons without pre-animation support. Otherwise it records the flag that
     * blocks handPictureAnimation and starts or stops the child directly.
     */
    fun handPrePictureAnimation(canStart: Boolean) {
        Logger2.lazyLog(logTag) { "handPrePictureAnimation canStartPreAnimation=$canStart ," +
            "isSupportPreAnimation=${icon?.isSupportPreAnimation}" }
        if (icon?.isSupportPreAnimation == true) {
            canStartPreAnimation = canStart
            if (canStart) {
                startChildAnimation()
            } else {
                stopChildAnimation()
            }
        }
    }

    /**
     * A null view is never an instance, so a null receiver yields false.
     */
    private fun View?.isLottieView() = this is LottieAnimationView

    private companion object

}
