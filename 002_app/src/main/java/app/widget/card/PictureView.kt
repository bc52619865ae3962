/*
 * Hosts one picture child at a time, built from image, Lottie or widget data, and switches between
 * them. bindEngine must run first: it stores the engine, session and animation helper, and the
 * Lottie animation calls dereference the engine with !!. showPicture picks the first valid kind of
 * data, creates the matching child once, swaps it in and loads the content, then shows the
 * component's layout either directly or with a fade. currentType records which child is live and
 * steers currentView and both notify methods. For WebP images the inputs are kept so that an
 * always-on change can replay showPicture.
 */
package app.widget.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.animation.CardAnimHelper as AnimationController
import app.card.CardEngine
import app.card.Logger2
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.display.ViewDataUtils as ImageUtils
import app.display.LottieUtils
import app.ui.base.dpToPx
import com.oplus.ule.lite.components.CircleImageLottieView
import com.oplus.ule.lite.components.CircleImageView
import com.oplus.ule.lite.components.PictureData
import com.oplus.ule.lite.customview.LiteWidgetTemplateView

class PictureView constructor(context: Context, attributeSet: AttributeSet? = null) :
    LinearLayout(context, attributeSet),
    GallaVel.AlwaysOnListener {

    enum class PictureType(private val label: String) {
        NONE(""),
        IMAGE("image"),
        LOTTIE("lottie"),
        WIDGET("widget"),
    }

    private var sessionId: Long? = null
    private var engine: CardEngine? = null
    private var refreshAnimation: AnimationController? = null

    private var imageView: CircleImageView? = null
    private var lottieView: CircleImageLottieView? = null
    private var widgetView: LiteWidgetTemplateView? = null

    /**
     * Set only for WebP image data and cleared at the start of every showPicture, so these are
     * non-null only while a WebP image is shown.
     */
    private var pictureComponent: PictureComponent? = null
    private var pictureInfo: PictureData? = null
    /**
     * Updated by showPicture after the matching child has been attached and loaded.
     */
    var currentType: PictureType = PictureType.NONE


    private var tag = "LitePictureView"

    /**
     * For NONE this returns null, even though the previous child stays attached, because the
     * no-data branch removes nothing.
     */
    val currentView: View?
        get() {
            return when (currentType) {
                PictureType.IMAGE -> imageView
                PictureType.LOTTIE -> lottieView
                PictureType.WIDGET -> widgetView
                PictureType.NONE -> null
            }
        }

    override fun onAlwaysOnStateChanged(isOpen: Boolean?) {
        // Only WebP images leave these set, so for other content this does nothing. The replay
        // passes no fade, no animation start and no needUpdate, so the layout is simply made
        // visible.
        if (pictureComponent == null || pictureInfo == null) return
        showPicture(pictureInfo!!, pictureComponent!!, false, false)
    }

    fun bindEngine(
        engine: CardEngine,
        sessionId: Long,
        commonRefreshAnimation: AnimationController,
        gravity: Int?,
    ) {
        this.engine = engine
        this.sessionId = sessionId
        this.refreshAnimation = commonRefreshAnimation
        gravity?.let { setGravity(it) }
        // Registers this view with the host so that onAlwaysOnStateChanged is called.
        engine.host.addAodListener(this)
    }

    /**
     * Forwards the start or stop signal to whichever child currentType names. Lottie also receives
     * the host's always-on flag, which needs a bound engine.
     */
    fun notifyCanStartAnimation(pictureInfo: PictureData, canStartAnimation: Boolean) {
        Logger2.debug(tag) {
            "[$sessionId] [${pictureInfo.shownComponent?.id}]notifyPictureCanStartAnimation, currentType:$currentType, canStartAnimation:$canStartAnimation"
        }
        when (currentType) {
            PictureType.IMAGE -> {
                imageView?.setAnimating(canStartAnimation)
            }

            PictureType.LOTTIE -> lottieView?.let { view ->
                LottieUtils.updateAnimationState(
                    view,
                    pictureInfo.lottieData,
                    canStartAnimation,
                    engine!!.host.isAlwaysOnDisplay
                )
            }

            PictureType.WIDGET -> widgetView?.notifyCanStartAnimation(canStartAnimation)
            PictureType.NONE -> {}
        }
    }

    /**
     * Images get setAnimationActive here instead of setAnimating. Lottie gets the same update as
     * in notifyCanStartAnimation.
     */
    fun notifyCanStartPreAnimation(pictureInfo: PictureData, canStartAnimation: Boolean) {
        Logger2.debug(tag) {
            "[$sessionId] [${pictureInfo.shownComponent?.id}]notifyPictureCanStartPreAnimation, currentType:$currentType, canStartAnimation:$canStartAnimation"
        }
        when (currentType) {
            PictureType.IMAGE -> {
                imageView?.setAnimationActive(canStartAnimation)
            }

            PictureType.LOTTIE -> lottieView?.let { view ->
                LottieUtils.updateAnimationState(
                    view,
                    pictureInfo.lottieData,
                    canStartAnimation,
                    engine!!.host.isAlwaysOnDisplay
                )
            }

            // Widget views receive no pre-animation signal. They react only to
            // notifyCanStartAnimation.
            PictureType.WIDGET -> {}
            PictureType.NONE -> {}
        }
    }

    fun showPicture(
        pictureInfo: PictureData,
        pictureComponent: PictureComponent,
        isFadeOutIn: Boolean,
        canStartAnimation: Boolean,
        needUpdate: Boolean = false,
    ) {
        Logger2.debug(tag) { "[$sessionId] updateView: isFadeOutIn $isFadeOutIn" }
        // Cleared first so a non-WebP picture cannot leave an earlier WebP replay in place.
        this.pictureComponent = null
        this.pictureInfo = null
        val imageData = pictureInfo.imageData
        val lottieData = pictureInfo.lottieData
        val widgetData = pictureInfo.widgetData

        // Branch order sets priority: valid image data wins over Lottie, and Lottie wins over
        // widget, when more than one is present.
        when {
            imageData != null && imageData.isValid() -> {
                if (ImageUtils.isWebp(imageData.value)) {
                    this.pictureComponent = pictureComponent
                    this.pictureInfo = pictureInfo
                }
                ensureImageView(pictureComponent)
                showChildView(imageView)
                imageView?.adjustViewBounds = pictureComponent.adjustViewBounds
                imageView?.layoutParams =
                    createLayoutParams(pictureComponent.width, pictureComponent.height)
                // A positive width is converted from dp to px, for example 48 becomes dpToPx(48).
                // A zero or negative width is passed through unchanged, while the height is always
                // converted.
                val maxW = if (pictureComponent.width > 0f) {
                    ViewStyleUtils.dpToPx(context, pictureComponent.width).toFloat()
                } else {
                    pictureComponent.width
                }
                ImageUtils.setImageByDataOpt(
                    context,
                    engine,
                    imageView,
                    imageData,
                    pictureComponent.isBitmapCircle,
                    maxW,
                    ViewStyleUtils.dpToPx(context, pictureComponent.height).toFloat()
                )
                currentType = PictureType.IMAGE
                // showNext runs only on the non-fade path. With a fade, runFadeTransition hands
                // the switch to animateSwitch.
                if (needUpdate && !isFadeOutIn) pictureComponent.layout.showNext()
                runFadeTransition(
                    isFadeOutIn,
                    true,
                    pictureComponent,
                ) {}
            }

            lottieData != null && lottieData.isValid() -> {
                ensureLottieView(pictureComponent)
                showChildView(lottieView)
                LottieUtils.setLottieDataInternal(
                    engine,
                    lottieView,
                    pictureInfo.lottieData,
                    isFadeOutIn,
                    null
                )
                currentType = PictureType.LOTTIE
                if (needUpdate && !isFadeOutIn) pictureComponent.layout.showNext()
                // This callback runs only when fading, because the non-fade branch of
                // runFadeTransition never invokes it. Without a fade, Lottie gets no start signal
                // here.
                runFadeTransition(
                    isFadeOutIn,
                    true,
                    pictureComponent,
                ) {
                    Logger2.debug(tag) {
                        "[$sessionId] notifyPictureCanStartAnimation currentType $currentType $pictureInfo"
                    }
                    notifyCanStartAnimation(
                        pictureInfo,
                        engine?.host?.canStartAnimation ?: false
                    )
                }
            }

            widgetData != null && widgetData.isValid() -> {
                ensureWidgetView(pictureComponent)
                showChildView(widgetView)
                currentType = PictureType.WIDGET
                // The canStartAnimation argument is used only in this branch. The image and Lottie
                // branches ignore it.
                refreshAnimation?.updateWidget(
                    widgetData,
                    widgetView,
                    engine,
                    canStartAnimation
                )
                if (needUpdate && !isFadeOutIn) pictureComponent.layout.showNext()
                runFadeTransition(
                    isFadeOutIn,
                    true,
                    pictureComponent,
                ) {
                    notifyCanStartAnimation(
                        pictureInfo,
                        engine?.host?.canStartAnimation ?: false
                    )
                }
            }

            else -> {
                // With no valid data, the layout is hidden, either by animation or set to GONE,
                // but the old child stays attached.
                currentType = PictureType.NONE
                runFadeTransition(isFadeOutIn, false, pictureComponent) {}
            }

        }


    }

    /**
     * With a fade, the work goes to layout.animateSwitch, and onAnimationEnd is called from its
     * completion callback. Without a fade, visibility is set at once and onAnimationEnd is never
     * called.
     */
    private fun runFadeTransition(
        isFadeOutIn: Boolean,
        isShow: Boolean,
        component: PictureComponent,
        onAnimationEnd: () -> Unit
    ) {
        Logger2.debug(tag) { "[$sessionId] startAnimation: isFadeOutIn $isFadeOutIn isShow:$isShow" }
        if (isFadeOutIn) {
            component.layout.animateSwitch(isShow) { onAnimationEnd() }
        } else {
            if (isShow) {
                component.layout.visibility = View.VISIBLE
                // Resetting the child's alpha to 1 ensures a child left with lowered alpha is
                // fully shown, not just visible.
                component.layout.currentView.visibility = View.VISIBLE
                component.layout.currentView.alpha = 1f
            } else {
                component.layout.visibility = View.GONE
            }
        }
    }

    private fun replaceChildView(view: View) {
        removeAllViews()
        addView(view)
    }

    private fun showChildView(view: View?) {
        // Swaps only when the first child differs and the view is non-null, so showing the same
        // child twice neither detaches nor re-adds it.
        if ((if (childCount > 0) getChildAt(0) else null) != view && view != null) {
            removeAllViews()
            addView(view)
        }
    }

    /**
     * Built only once. Later components reuse this view with the first component's shape and scale
     * type, although showPicture reapplies the layout params and adjustViewBounds each time.
     */
    private fun ensureImageView(component: PictureComponent) {
        if (imageView != null) return
        imageView = CircleImageView(context).apply {
            setShape(
                1,
                component.maxWidth,
                component.minWidth,
                component.radius,
            )
            scaleType = component.scaleType
            layoutParams = createLayoutParams(component.width, component.height)
        }
        replaceChildView(imageView!!)
    }

    private fun ensureLottieView(component: PictureComponent) {
        if (lottieView != null) return
        lottieView = CircleImageLottieView(context).apply {
            setShapeParams(
                1,
                component.maxWidth,
                component.minWidth,
                component.radius,
            )
            layoutParams = createLayoutParams(component.width, component.height)
            // When no engine is bound, no screen-state listener is added and the instance id falls
            // back to -1.
            engine?.host?.addScreenStateListener(this)
            setInstanceId(engine?.host?.instanceId ?: -1L)
        }
        replaceChildView(lottieView!!)
    }

    private fun ensureWidgetView(component: PictureComponent) {
        // Forces a square by copying height into width, which changes the caller's component. For
        // example, a height of 40 makes the width 40.
        component.width = component.height
        if (widgetView != null) {
            val oldWidth = widgetView!!.layoutParams.width
            val oldHeight = widgetView!!.layoutParams.height
            // The existing view is reused only if its stored px size equals the component's
            // converted size. Otherwise a new view is built and replaces it.
            if (dpToPx(component.width, context).toInt() == oldWidth &&
                dpToPx(component.height, context).toInt() == oldHeight
            ) {
                return
            }
        }
        // The constructor receives the dp sizes truncated to Int, so 40.7 becomes 40, and a null
        // session becomes 0.
        widgetView = LiteWidgetTemplateView(
            context,
            component.width.toInt(),
            component.height.toInt(),
            sessionId ?: 0L,
            refreshAnimation
        ).apply {
            layoutParams = createLayoutParams(component.width, component.height)
        }
        replaceChildView(widgetView!!)
    }

    /**
     * A positive width gives px for both sides. Otherwise the width wraps its content, for example
     * width 0 and height 24 gives WRAP_CONTENT by dpToPx(24).
     */
    private fun createLayoutParams(width: Float, height: Float): LayoutParams {
        return if (width > 0f) {
            LayoutParams(
                ViewStyleUtils.dpToPx(context, width),
                ViewStyleUtils.dpToPx(context, height)
            )
        } else {
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewStyleUtils.dpToPx(context, height))
        }
    }

}
