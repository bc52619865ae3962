/*
 * Hosts a single button or widget child inside this ConstraintLayout and rebuilds or rebinds it
 * each time a component is supplied. bindComponent picks one of four adapters by component kind:
 * the circle, toggle or capsule adapter for buttons, or the widget adapter. Each adapter is
 * created on first use and then kept. bindComponent asks the adapter whether the current first
 * child can stay; if not, it swaps in a freshly created view sized from the extra bundle or from
 * this layout's params. It then configures the overlay helper, binds the data and installs touch
 * handling. The adapters share the AbstractComponentView contract: createView, ownsView and
 * needsRefresh, bindView, and animation hooks driven by lock-state changes and clicks. initialize
 * must run before bindComponent because the engine and loaders are lateinit, and always-on changes
 * replay the last bind with its stored arguments.
 */
package com.oplus.ule.lite.customview.modularview.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.animation.CardAnimHelper as AnimationController
import app.animation.ButtonAnimations
import app.card.CardEngine
import app.card.GallaVel.CardEntrance
import app.card.GallaVel.AlwaysOnListener as SummaryExtractor
import app.card.ColorRes
import app.card.CurveInterpolator
import app.card.DrawableRes
import app.card.Logger2
import app.card.ScreenStateListener
import app.card.TextStyles
import app.card.ViewStyleUtils
import app.display.OverLayHelper
import app.display.ThreadUtils2
import app.display.ViewDataUtils
import app.image.loader.ImageLoader
import app.image.loader.LottieLoader
import app.ui.base.dpToPx
import app.ui.base.pxToDp
import app.ui.base.resetConstraints
import app.ui.binding.HorizontalBinding
import app.ui.binding.VerticalBinding
import com.airbnb.lottie.LottieAnimationView
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.CircleImageLottieView
import com.oplus.ule.lite.components.CircleImageView
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.WidgetComponent
import com.oplus.ule.lite.customview.LiteWidgetTemplateView
import com.oplus.utrace.sdk.ULog
import drawable.RoundedDrawable
import metadata.annotations.AnimatorUtils
import app.animation.interpolator.SpringInterpolator
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * LevelE布局 - 模块化版本（包含4个平级View：circleButtonView, toggleButtonView, capsuleButtonView, widgetButtonView）
 *
 * 职责:
 * - 通过 [AbstractComponentView] 的子类处理不同 button 类型。
 * - 只需要负责button的绑定，不负责外部容器的设置，外部容器的大小应该由外部配置干预ConstraintLayout.LayoutParams
 */
class LevelEView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr), ScreenStateListener, SummaryExtractor {

    /**
     * Adapters are created on first use in bindComponent and kept afterwards. Switching between
     * button types therefore reuses each adapter's views and its remembered state, such as its
     * first-bind flags and its last colors.
     */
    private lateinit var circleButtonView: CircleButtonView
    private lateinit var capsuleButtonView: CapsuleButtonView
    private lateinit var toggleButtonView: ToggleButtonView
    private lateinit var widgetButtonView: WidgetButtonView
    /**
     * The adapter chosen by the last bindComponent call. Lock-state changes and the click listener
     * reach the button through it.
     */
    private lateinit var buttonView: AbstractComponentView<out Component>
    /**
     * This field and the three loader or animation fields below are set only by the first
     * initialize call. Later calls do not replace them.
     */
    private lateinit var engine: CardEngine
    private lateinit var imageLoader: ImageLoader
    private lateinit var lottieLoader: LottieLoader
    private lateinit var commonRefreshAnimation: AnimationController
    /**
     * Created by initOverLayHelper or at the start of bindComponent, whichever runs first. After
     * that, only its shape and AOD style are updated.
     */
    private lateinit var overLayHelper: OverLayHelper
    /**
     * This field and the three below hold the last bindComponent arguments, so refreshButton can
     * replay the bind with the same container, front flag and extra.
     */
    private var currentComponent: Component? = null
    private var currentContainer: ViewGroup? = null
    private var currentIsFront: Boolean = true
    private var currentExtra: Bundle? = null
    /**
     * Device id of the most recent touch event, passed as the device argument of the click action.
     * It stays -1 until a touch arrives, so a click that does not start with a touch sends -1 or
     * the last seen id.
     */
    private var touchDeviceId: Int = -1
    /**
     * Touch slop in pixels, read lazily on first use. Movement farther than this from the down
     * point stops the touch listener from turning the release into a click.
     */
    private val mScaledTouchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }

    /**
     * Screen-state callback registered on the engine host in initialize. It forwards the lock flag
     * to the current adapter only when the first child belongs to that adapter.
     */
    override fun onLockStateChanged(isLocked: Boolean) {
        // With no child there is nothing to notify. The isInitialized check guards the lateinit
        // buttonView before the first bind.
        if (childCount <= 0) return
        val containerView = getChildAt(0)
        if (!::buttonView.isInitialized) return
        when {
            // The when has a single branch, so a child that the current adapter does not own is
            // ignored.
            buttonView.ownsView(containerView) -> buttonView.onCanStartAnimationChanged(isLocked)
        }
    }

    /**
     * Installs a click listener and a touch listener on this layout. The touch listener turns a
     * short, stationary press into performClick, which runs the click listener.
     */
    private fun bindTouchListeners(buttonView: AbstractComponentView<out Component>, component: Component, isFront: Boolean) {
        // If there is no click action for this component's level, or the bind is not for the
        // front, both listeners are cleared. The view then plays no press animation and triggers
        // nothing.
        if (!engine.cardFrontend.actionManager.hasClickAction(component.level) || !isFront) {
            setOnClickListener(null)
            setOnTouchListener(null)
            return
        }
        // The click first lets the adapter start a tap-played animation, which only the circle
        // adapter implements. It then executes the "click" action for the component's level,
        // passing the last touch device id.
        setOnClickListener {
            buttonView.startAnimationIfNeeded()
            engine.cardFrontend.actionManager.actionExecutor
                .execute(engine, component.level, "click", touchDeviceId, null)
        }
        // Press and release animations run on the caller's container when one was given, otherwise
        // on this layout.
        val targetView: ViewGroup = buttonView.container ?: this
        // hasMoved and downPoint are captured by the listener closure, so they persist across the
        // events of one gesture and are reset on each ACTION_DOWN.
        var hasMoved = false
        val downPoint = floatArrayOf(0f, 0f)
        // Every event, whatever its action, updates touchDeviceId before the switch below.
        setOnTouchListener { _, event ->
            touchDeviceId = event.deviceId
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    hasMoved = false
                    downPoint[0] = event.rawX
                    downPoint[1] = event.rawY
                    // A press animation starts on every down. Both gesture endings, up and cancel,
                    // start the matching release animation.
                    ButtonAnimations.createPressAnimator(targetView).start()
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = abs(downPoint[0] - event.rawX)
                    val dy = abs(downPoint[1] - event.rawY)
                    // Euclidean distance from the down point in raw screen coordinates. For
                    // example, with a slop of 8 px, dx 6 and dy 6 give about 8.49 and count as
                    // moved. The value is recomputed on each MOVE, so coming back inside the slop
                    // clears it again.
                    hasMoved = sqrt((dx * dx + dy * dy).toDouble()) > mScaledTouchSlop
                    if (hasMoved) {
                        // A move beyond the slop is reported as not handled. Moves within the slop
                        // fall through to the final true.
                        return@setOnTouchListener false
                    }
                }
                MotionEvent.ACTION_UP -> {
                    Logger2.d("LevelEView") { "onTouch ACTION_UP isMove: $hasMoved" }
                    ButtonAnimations.createReleaseAnimator(targetView).start()
                    // A release within the slop calls performClick itself. The listener consumes
                    // the gesture's events, so this call is the path by which the click listener
                    // runs.
                    if (!hasMoved) {
                        this@LevelEView.performClick()
                        return@setOnTouchListener true
                    }
                    // A release after moving plays the release animation but performs no click.
                    return@setOnTouchListener false
                }
                MotionEvent.ACTION_CANCEL -> {
                    // A cancel only restores the pressed state through the release animation. No
                    // click happens.
                    ButtonAnimations.createReleaseAnimator(targetView).start()
                }
            }
            // Down events, cancels and moves within the slop end here and are consumed.
            true
        }
    }

    /**
     * Fallback layout params, used by bindComponent only when the created view has none. Circle
     * and toggle buttons get a square of pxToDp(42), other buttons fill the width and wrap the
     * height, and any non-button component gets the same 42 square.
     */
    private fun createLayoutParams(component: Component): ConstraintLayout.LayoutParams {
        return when (component) {
            is ButtonComponent -> ConstraintLayout.LayoutParams(
                if (component.type == "circle" || component.type == "toggle") {
                    pxToDp(42, context).toInt()
                } else {
                    ViewGroup.LayoutParams.MATCH_PARENT
                },
                if (component.type == "circle" || component.type == "toggle") {
                    pxToDp(42, context).toInt()
                } else {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                },
            )

            else -> ConstraintLayout.LayoutParams(
                pxToDp(42, context).toInt(),
                pxToDp(42, context).toInt(),
            )
        }
    }

    /**
     * 初始化外部资源
     * @param engine 卡片引擎
     * @param imageLoader 图片加载器
     * @param lottieLoader Lottie 加载器
     * @param commonRefreshAnimation 小组件刷新动画控制器
     */
    fun initialize(
        engine: CardEngine,
        imageLoader: ImageLoader,
        lottieLoader: LottieLoader,
        commonRefreshAnimation: AnimationController,
    ) {
        // The engine is stored, and the screen-state and always-on listeners are added, only on
        // the first call. Repeated initialize calls therefore neither swap the engine nor register
        // duplicate listeners.
        if (!::engine.isInitialized) {
            this.engine = engine
            this.engine.host.addScreenStateListener(this)
            this.engine.host.addAodListener(this)
        }
        // Like the engine, each loader and the refresh animation controller keep the instance from
        // the first call.
        if (!::imageLoader.isInitialized) {
            this.imageLoader = imageLoader
        }
        if (!::lottieLoader.isInitialized) {
            this.lottieLoader = lottieLoader
        }
        if (!::commonRefreshAnimation.isInitialized) this.commonRefreshAnimation = commonRefreshAnimation
    }

    /**
     * The single child that bindComponent adds at index 0, or null before the first bind.
     */
    fun getActualView(): View? {
        return if (childCount > 0) getChildAt(0) else null
    }

    /**
     * 刷新当前按钮
     */
    fun refreshButton(isAod: Boolean) {
        // Rebinds only when the last component is a button with an AOD icon; widgets and buttons
        // without one are left as they are. It passes false for isAod, so the final AOD flag comes
        // from overLayHelper.isAlwaysOnDisplayMode() inside bindComponent.
        val component = currentComponent
        if ((component is ButtonComponent) && !component.aodIconRes.isNullOrEmpty()) {
            // Replays with the stored container, front flag and extra, so the rebind lays out the
            // same way as the last one.
            bindComponent(currentComponent!!, false, currentContainer, currentIsFront, currentExtra)
        }
    }

    /**
     * Returns early if a helper already exists, including one created by bindComponent. The shape
     * and style set here apply only when this runs first.
     */
    fun initOverLayHelper(engine: CardEngine, component: ButtonComponent) {
        if (::overLayHelper.isInitialized) return
        overLayHelper = OverLayHelper(context, this, engine, component.level)
        overLayHelper.setOverlayShape(component.buttonType)
        overLayHelper.setAodStyle(component.aodModeStyle)
    }

    /**
     * Always-on callback registered in initialize. A null flag is treated as false.
     */
    override fun onAlwaysOnStateChanged(isAod: Boolean?) {
        refreshButton(isAod == true)
    }

    /**
     * Main entry point; initialize must have run. The order is: record the arguments, choose an
     * adapter and hand it the component, keep or replace the child, set up the overlay, bind, then
     * install listeners. bindView must come after createView because the adapters assign their
     * inner views there.
     */
    fun bindComponent(component: Component, isAod: Boolean, containerView: ViewGroup? = null, isFront: Boolean = true, extra: Bundle? = null) {
        // Creates the overlay helper with the level of the component being bound if no helper
        // exists yet. Later binds keep that helper and its level.
        if (!::overLayHelper.isInitialized) overLayHelper = OverLayHelper(context, this, engine, component.level)
        // These are stored before the type check below, so even a component that is then rejected
        // becomes the one refreshButton replays.
        currentComponent = component
        currentContainer = containerView
        currentIsFront = isFront
        currentExtra = extra
        val newButtonView: AbstractComponentView<out Component>
        if (component is ButtonComponent) {
            // Dispatch by buttonType: "circle" and "toggle" have their own adapters, and any other
            // value goes to the capsule adapter.
            val buttonBaseView: ButtonBaseView = when (component.buttonType) {
                "circle" -> {
                    if (!::circleButtonView.isInitialized) {
                        circleButtonView = CircleButtonView(context, imageLoader, lottieLoader)
                    }
                    circleButtonView
                }
                "toggle" -> {
                    if (!::toggleButtonView.isInitialized) {
                        toggleButtonView = ToggleButtonView(context, imageLoader, lottieLoader)
                    }
                    toggleButtonView
                }
                else -> {
                    if (!::capsuleButtonView.isInitialized) {
                        capsuleButtonView = CapsuleButtonView(context, imageLoader, lottieLoader)
                    }
                    capsuleButtonView
                }
            }
            // Stores the component in the adapter. This must happen before needsRefresh,
            // createView and bindView, which all read it.
            buttonBaseView.bindComponent(component)
            newButtonView = buttonBaseView
        } else {
            // A component that is neither a button nor a widget is logged and skipped. The current
            // child, the adapter field and the listeners stay as they were.
            if (component !is WidgetComponent) {
                Logger2.w("LevelEView", "LevelEView not support this type:${component.type} level:${component.level}!")
                return
            }
            if (!::widgetButtonView.isInitialized) {
                widgetButtonView = WidgetButtonView(context, engine, commonRefreshAnimation)
            }
            // Besides storing the widget, this decides whether the widget view must be rebuilt
            // because the ring setting changed.
            widgetButtonView.bindWidgetComponent(component)
            newButtonView = widgetButtonView
        }
        buttonView = newButtonView
        // The layout holds at most one child, at index 0. needsRefresh compares it with the
        // adapter's own view, so switching adapters or changing the inner view kind forces a
        // replacement.
        val existView = if (childCount > 0) getChildAt(0) else null
        if (existView == null || buttonView.needsRefresh(existView)) {
            // When extra is present but lacks a key, Bundle.getInt returns 0 rather than null, so
            // the fallback to this layout's params is skipped and the size check below fails.
            // Without extra, this layout must already have layout params.
            val containerWidth = extra?.getInt("EXTRA_KEY_CONTAINER_WIDTH") ?: layoutParams.width
            val containerHeight = extra?.getInt("EXTRA_KEY_CONTAINER_HEIGHT") ?: layoutParams.height
            val view = buttonView.createView(containerWidth, containerHeight)
            // Params that the adapter set on its view are kept. This local variable shadows the
            // layout's own layoutParams property.
            val layoutParams = view.layoutParams ?: createLayoutParams(component)
            // The old child is removed only after the new view is built. When the circle adapter
            // reports a changed inner view, createView returns the same frame that is already
            // attached; this call detaches it so addView can re-add it.
            removeAllViews()
            // Both sizes must be positive to override the params. For example, a width of 120 with
            // a height of 0 leaves the adapter's own sizes in place.
            if (containerWidth > 0 && containerHeight > 0) {
                layoutParams.width = containerWidth
                layoutParams.height = containerHeight
            }
            addView(view, 0, layoutParams)
        }

        // The overlay shape follows the button type. Widgets use the "widget" shape and no AOD
        // style.
        if (component is ButtonComponent) {
            overLayHelper.setOverlayShape(component.buttonType)
            overLayHelper.setAodStyle(component.aodModeStyle)
        } else {
            overLayHelper.setOverlayShape("widget")
            overLayHelper.setAodStyle(ButtonComponent.ButtonStyle.NONE)
        }
        // An explicit true is used as is; otherwise the overlay helper's always-on check decides.
        val isAodFinal = if (isAod) isAod else overLayHelper.isAlwaysOnDisplayMode()
        // The container is assigned before bindView because the circle adapter paints its
        // background on it, and the touch listener animates it.
        buttonView.container = containerView
        buttonView.bindView(engine, isAodFinal, extra)
        // Listeners are rebuilt on every bind, so they capture the adapter and component that were
        // just bound.
        bindTouchListeners(buttonView, component, isFront)
    }

    /**
     * 封装平级 buttonView，统一管理与布局相关的行为。
     */
    private abstract class AbstractComponentView<T : Component>(private val context: Context) {
        /**
         * Optional outer view, assigned by LevelEView before each bindView call.
         */
        var container: ViewGroup? = null
        /**
         * Set by bindComponent. createView, needsRefresh and bindView read it and throw if it has
         * not been set yet.
         */
        protected lateinit var component: T

        protected fun getContext(): Context = context

        /**
         * Lets callbacks that may arrive before any bind, such as lock changes, check first
         * without throwing.
         */
        protected fun hasComponent(): Boolean = ::component.isInitialized

        /**
         * A fully transparent value counts as unset. For example, 0x00FF0000 returns the default,
         * while 0x80FF0000 is kept.
         */
        fun resolveColor(colorValue: Int, defaultValue: Int): Int {
            return if (Color.alpha(colorValue) == 0) defaultValue else colorValue
        }

        // 容器尺寸由外部通过 extra 传入
        abstract fun createView(containerWidth: Int, containerHeight: Int): View
        open fun bindComponent(component: T) {
            this.component = component
        }
        /**
         * True when the view is the root this adapter produced. onLockStateChanged uses this to
         * decide whether to forward.
         */
        abstract fun ownsView(view: View): Boolean
        /**
         * True when the given child cannot be kept and createView must run again.
         */
        abstract fun needsRefresh(view: View): Boolean
        abstract fun bindView(engine: CardEngine, isAod: Boolean, extra: Bundle?)
        /**
         * Called before the click action. The default does nothing.
         */
        open fun startAnimationIfNeeded() {}
        /**
         * Receives the lock flag from onLockStateChanged. The default does nothing.
         */
        open fun onCanStartAnimationChanged(canStart: Boolean) {}
    }

    /**
     * Named companion used by the circle and toggle adapters to tint icons after they load.
     */
    companion object TintHelper {
        /**
         * Tints only when the path is an SVG that exists for the engine and the tint color is not
         * transparent. It switches the view to a software layer whose paint has an SRC_IN color
         * filter, which recolors the drawn pixels and keeps their alpha. In every other case, the
         * layer type that the caller set stays.
         */
        private fun applyLayerColorFilter(
            engine: CardEngine,
            component: ButtonComponent,
            resourcePath: String?,
            view: View,
        ) {
            val tintColor = resolveTintColor(engine, component)
            if (resourcePath != null && ViewDataUtils.isSvg(resourcePath) && ViewDataUtils.svgExists(engine, resourcePath)) {
                if (tintColor != Color.TRANSPARENT) {
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    val p = Paint()
                    p.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
                    view.setLayerPaint(p)
                }
            }
        }

        /**
         * The secondary lock screen and secondary notification entrances use baseColor. Every
         * other entrance uses color.
         */
        private fun resolveTintColor(engine: CardEngine, component: ButtonComponent): Int {
            return if (engine.cardData.cardEntrance == CardEntrance.SecondaryLockScreen || engine.cardData.cardEntrance == CardEntrance.SecondaryNotification) {
                component.baseColor
            } else {
                component.color
            }
        }
    }

    /**
     * Narrows the component type to ButtonComponent for the circle, toggle and capsule adapters.
     */
    private abstract class ButtonBaseView(context: Context) : AbstractComponentView<ButtonComponent>(context)

    /**
     * Circle adapter. It shows one frame holding either a static image view or a Lottie view,
     * depending on the current resource. Both inner views are created lazily and reused, and the
     * background color is animated between binds.
     */
    private class CircleButtonView(
        context: Context,
        private val imageLoader: ImageLoader,
        private val lottieLoader: LottieLoader,
    ) : ButtonBaseView(context) {
        private val mFrame = FrameLayout(context)
        /**
         * True until the first applyBackground call that sets a color. That first color is applied
         * without animation.
         */
        private var mFirst: Boolean = true
        /**
         * Pixel size used for image loading. createView replaces it with the chosen square side.
         */
        private var mWidth: Int = dpToPx(42f, context).toInt()
        private var mHeight: Int = dpToPx(42f, context).toInt()
        private lateinit var imageView: CircleImageView
        private lateinit var lottieView: CircleImageLottieView
        /**
         * Describes the Lottie last bound, or null while a static image is shown. Lock changes and
         * tap playback read it.
         */
        private var mLastLottieInfo: LottieInfo? = null

        /**
         * Describes which Lottie resource is bound and how it plays. equals compares all three
         * fields.
         */
        class LottieInfo(
            val res: String,
            val loop: Boolean,
            val tapPlay: Boolean,
        ) {
            /**
             * Read-only alias of tapPlay, used by startAnimationIfNeeded.
             */
            val playOnTap: Boolean
                get() = tapPlay

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is LottieInfo) return false
                if (res != other.res) return false
                if (loop != other.loop) return false
                return tapPlay == other.tapPlay
            }

            override fun hashCode(): Int {
                // Combines the same three fields that equals compares, using multiplier 31.
                return (res.hashCode() * 31 + loop.hashCode()) * 31 + tapPlay.hashCode()
            }

            override fun toString(): String {
                return "LottieInfo(res='$res', loop=$loop, tapPlay=$tapPlay)"
            }
        }

        /**
         * Replaces the background with a rounded drawable of radius 21 dp, half of the default 42
         * dp size.
         */
        private fun setCircleBackground(view: View, context: Context, color: Int) {
            view.background = ViewStyleUtils.createRoundedBackground(context, dpToPx(21f, context).toInt(), color)
        }

        /**
         * Loads into imageView at the current mWidth by mHeight and hands the resulting drawable
         * to the callback.
         */
        private fun loadCircleImage(resourcePath: String, onLoadFinish: (Drawable) -> Unit) {
            imageLoader.loadImage(imageView, resourcePath, mWidth, mHeight, { _, resource -> onLoadFinish(resource) })
        }

        /**
         * Returns false when the image view was never created, so needsRefresh then asks for a new
         * view.
         */
        private fun needImageView(view: View): Boolean {
            if (!::imageView.isInitialized) return false
            return view == imageView
        }

        /**
         * Same check for the Lottie view.
         */
        private fun needLottieView(view: View): Boolean {
            if (!::lottieView.isInitialized) return false
            return view == lottieView
        }

        /**
         * Night mode selects the night placeholder drawable.
         */
        private fun getPlaceholderDrawable(context: Context, engine: CardEngine): Drawable? {
            return ContextCompat.getDrawable(context, if (engine.isNightMode) DrawableRes.mediaButtonBgNight else DrawableRes.mediaButtonBg)
        }

        /**
         * The "media" and "media2" template types count as media mode.
         */
        private fun isMediaMode(engine: CardEngine): Boolean {
            return (TextUtils.equals(engine.cardData.templateType, "media") || TextUtils.equals(engine.cardData.templateType, "media2"))
        }

        /**
         * Lottie is used when lottieIcon is non-empty, or when displayIconRes ends with ".json".
         * For example, "a.json" gives Lottie, while "a.png" with an empty lottieIcon gives a
         * static image.
         */
        private fun hasLottieResource(component: ButtonComponent): Boolean {
            if (!component.lottieIcon.isNullOrEmpty()) return true
            val icon = component.displayIconRes ?: return false
            return icon.isNotEmpty() && component.displayIconRes!!.endsWith(".json")
        }

        /**
         * Playback starts only after the composition loads, and only if the host allows animation,
         * the view is shown and the caller passed true.
         */
        private fun playLottieIcon(engine: CardEngine, resKey: String, loop: Boolean, canStartAnimation: Boolean) {
            val loopStr = if (loop) "true" else "false"
            lottieLoader.setLottieComposition(resKey, loopStr, lottieView, { _ ->
                if (engine.host.canStartAnimation && lottieView.isShown && canStartAnimation) {
                    lottieView.playAnimation()
                }
            })
        }

        /**
         * With bgColor 0 in media mode, the placeholder drawable is set and the method returns
         * before mFirst changes. The next colored bind is then still treated as the first and set
         * without animation.
         */
        private fun applyBackground(context: Context, engine: CardEngine, component: ButtonComponent, bgView: View) {
            if (component.bgColor == 0 && isMediaMode(engine)) {
                bgView.background = getPlaceholderDrawable(context, engine)
                return
            }
            // 获取目标颜色
            val defaultColor = if (engine.isNightMode) {
                ContextCompat.getColor(context, ColorRes.buttonBackgroundNight)
            } else {
                ContextCompat.getColor(context, ColorRes.buttonBackground)
            }
            // An alpha of zero in bgColor falls back to the theme default for the current mode.
            val targetColor = resolveColor(component.bgColor, defaultColor)
            // 获取当前背景色
            val currentColor = (bgView.background as? GradientDrawable)?.color?.defaultColor
            Logger2.d("LevelEView") { component.level + " setBackground: $targetColor, $currentColor, $mFirst" }
            // The first colored bind sets the background directly, with no animation.
            if (mFirst) {
                // 首次绑定，直接设置背景色，不展示动画
                setCircleBackground(bgView, context, targetColor)
                mFirst = false
            } else {
                // After the first bind, an unchanged color does nothing. A background that exposes
                // no color gets the new color directly. Otherwise a spring animation runs from the
                // current color to the target and rebuilds the rounded background on each update.
                if (currentColor == null || targetColor != currentColor) {
                    if (currentColor == null) {
                        setCircleBackground(bgView, context, targetColor)
                        return
                    }
                    val bgColorAnim = AnimatorUtils.createAnimatorSet(
                        currentColor,
                        targetColor,
                        BUTTON_BG_COLOR_ANIMATION_DURATION,
                        SpringInterpolator(BUTTON_BG_COLOR_ANIMATION_SPRING_MASS, BUTTON_BG_COLOR_ANIMATION_SPRING_DIM, BUTTON_BG_COLOR_ANIMATION_SPRING_STI, BUTTON_BG_COLOR_ANIMATION_SPRING_DAM),
                        { color ->
                            setCircleBackground(bgView, context, color)
                        },
                    )
                    bgColorAnim.start()
                }
            }
        }

        /**
         * Chooses the inner view by resource kind, sizes it as a centred square, clips it to a
         * circle, and makes it the frame's only child.
         */
        override fun createView(containerWidth: Int, containerHeight: Int): View {
            val view: View
            if (hasLottieResource(component)) {
                if (!::lottieView.isInitialized) {
                    lottieView = CircleImageLottieView(getContext())
                }
                view = lottieView
            } else {
                if (!::imageView.isInitialized) {
                    imageView = CircleImageView(getContext())
                }
                view = imageView
            }
            // 如果外部有传入容器尺寸则使用外部容器尺寸，否则使用内部默认尺寸
            val widthPxInt = if (containerWidth > 0 && containerHeight > 0) Math.min(containerWidth, containerHeight) else dpToPx(42f, getContext()).toInt()

            view.layoutParams = FrameLayout.LayoutParams(widthPxInt, widthPxInt).apply {
                gravity = Gravity.CENTER
            }
            // Later image loads use this size.
            mWidth = widthPxInt
            mHeight = widthPxInt
            (view as? CircleImageLottieView)?.updateShapeParams(0, widthPxInt / 2f, widthPxInt, widthPxInt)
            (view as? CircleImageView)?.applyShape(0, widthPxInt / 2f, widthPxInt.toFloat(), widthPxInt.toFloat(), 2)
            // Clearing the frame first keeps exactly one inner view in it, whichever kind was
            // shown before.
            mFrame.removeAllViews()
            mFrame.addView(view)
            return mFrame
        }

        override fun ownsView(view: View): Boolean {
            return mFrame == view
        }

        /**
         * Receives the isLocked flag that onLockStateChanged passes. A tap-played Lottie ignores
         * it. Otherwise, true plays the animation, and false cancels it and shows the last frame.
         */
        override fun onCanStartAnimationChanged(canStart: Boolean) {
            val info = mLastLottieInfo ?: return
            if (info.tapPlay) {
                Logger2.d("LevelEView") { "onCanStartAnimationChange ignore: lottieInfo.tapPlay = true" }
                return
            }
            if (::lottieView.isInitialized) {
                if (canStart) {
                    lottieView.playAnimation()
                } else {
                    lottieView.cancelAnimation()
                    lottieView.setFrame(lottieView.maxFrame.toInt())
                }
            }
        }

        /**
         * Only a tap-played Lottie, the one from lottieIcon, replays on click.
         */
        override fun startAnimationIfNeeded() {
            val info = mLastLottieInfo ?: return
            val tapPlay = info.playOnTap
            if (::lottieView.isInitialized && tapPlay) {
                lottieView.playAnimation()
            }
        }

        /**
         * Asks for a new view when the child is not this frame, when the frame is empty, or when
         * its inner view does not match the current resource kind. For example, switching from a
         * PNG icon to a JSON icon returns true.
         */
        override fun needsRefresh(view: View): Boolean {
            if (mFrame.childCount <= 0 || mFrame != view) {
                return true
            }
            val innerView = mFrame.getChildAt(0)
            return if (hasLottieResource(component)) {
                !needLottieView(innerView)
            } else {
                !needImageView(innerView)
            }
        }

        /**
         * The whole bind runs through ThreadUtils2.runOnUI.
         */
        override fun bindView(engine: CardEngine, isAod: Boolean, extra: Bundle?) {
            ThreadUtils2.runOnUI {
                if (hasLottieResource(component)) {
                    val resourcePath: String
                    val loop: Boolean
                    val tapPlay: Boolean
                    val localResPath = component.displayIconRes
                    val lottieResPath = component.lottieIcon
                    // A JSON displayIconRes takes priority: it loops and starts by itself.
                    // Otherwise lottieIcon is played once, on tap.
                    if (!localResPath.isNullOrEmpty() && localResPath.endsWith(".json")) {
                        tapPlay = false
                        loop = true
                        resourcePath = localResPath
                    } else {
                        loop = false
                        resourcePath = lottieResPath
                        tapPlay = true
                    }
                    val currentInfo = LottieInfo(resourcePath, loop, tapPlay)
                    // The running animation is reset to frame 0 only when the resource changed.
                    // The composition is loaded again either way.
                    if (mLastLottieInfo?.res != currentInfo.res) {
                        // 如果正在运行就 cancel
                        if (lottieView.isAnimating) {
                            lottieView.cancelAnimation()
                            lottieView.setFrame(0)
                        }
                    }
                    // 加载新动画
                    playLottieIcon(engine, currentInfo.res, currentInfo.loop, !currentInfo.tapPlay)
                    mLastLottieInfo = currentInfo
                } else {
                    // 清空上次 Lottie 信息
                    mLastLottieInfo = null
                    // 重置 Lottie 状态
                    if (::lottieView.isInitialized) {
                        // 如果正在运行就 cancel
                        if (lottieView.isAnimating) {
                            lottieView.cancelAnimation()
                            lottieView.setFrame(0)
                        }
                    }
                    // 常亮显示时优先使用 AOD 图标
                    val resPath = if (engine.host.isAlwaysOnDisplay && !component.aodIconRes.isNullOrEmpty()) {
                        component.aodIconRes
                    } else {
                        component.displayIconRes
                    } ?: return@runOnUI
                    // A hardware layer is set before loading. applyLayerColorFilter may then
                    // switch to a software layer for tinted SVGs.
                    imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    loadCircleImage(resPath) {
                        if (it is AnimatedImageDrawable) {
                            // Animated images play through once, with no repeats.
                            it.repeatCount = 0
                            it.start()
                        }
                        applyLayerColorFilter(engine, component, resPath, imageView)
                    }
                }
                // The background goes on the outer container when one was given, otherwise on the
                // frame.
                val bgTarget = container ?: mFrame
                applyBackground(getContext(), engine, component, bgTarget)
            }
        }

        private companion object {
            /**
             * Duration in milliseconds and spring parameters for the background color animation.
             * The toggle adapter defines the same values.
             */
            const val BUTTON_BG_COLOR_ANIMATION_DURATION = 300L
            const val BUTTON_BG_COLOR_ANIMATION_SPRING_MASS = 0.6
            const val BUTTON_BG_COLOR_ANIMATION_SPRING_DIM = 0.0
            const val BUTTON_BG_COLOR_ANIMATION_SPRING_STI = 0.0
            const val BUTTON_BG_COLOR_ANIMATION_SPRING_DAM = 700f
        }
    }

    /**
     * Toggle adapter. A single Lottie-capable view inside a frame shows both the static on and off
     * icons, loaded through imageLoader, and the Lottie transitions between them. The last checked
     * state decides when a transition plays.
     */
    private class ToggleButtonView(
        context: Context,
        private val imageLoader: ImageLoader,
        private val lottieLoader: LottieLoader,
    ) : ButtonBaseView(context) {
        private val mFrame = FrameLayout(context)
        /**
         * True until the first bindView finishes. The first enabled bind always loads a static
         * icon.
         */
        private var mFirst: Boolean = true
        private var mWidth: Int = dpToPx(42f, context).toInt()
        private var mHeight: Int = dpToPx(42f, context).toInt()
        private lateinit var lottieView: CircleImageLottieView
        /**
         * Created and added once, on the first enabled bind after the first. After each transition
         * ends, it loads the static icon for the current state.
         */
        private lateinit var lottieAnimationListener: Animator.AnimatorListener
        /**
         * Checked state at the last bind, or at view creation. A transition plays only when the
         * new state differs from it.
         */
        private var mLastToggleState: Boolean? = null
        private var mAnimating: Boolean = false
        /**
         * Null until the first background color is set. Later colors animate from it.
         */
        private var mLastBackgroundColor: Int? = null

        /**
         * A null path loads nothing. The tint is applied after the image loads.
         */
        private fun loadIcon(resourcePath: String?, engine: CardEngine) {
            if (resourcePath != null) {
                lottieView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                imageLoader.loadImage(lottieView, resourcePath, mWidth, mHeight, { _, _ ->
                    applyLayerColorFilter(engine, component, resourcePath, lottieView)
                })
            }
        }

        /**
         * With bgColor 0 in a media template, the placeholder drawable is used and
         * mLastBackgroundColor is left unchanged. With bgColor 0 elsewhere, the theme default is
         * used. Only an exact 0 counts as unset here, so for example 0x00FFFFFF is kept as given.
         */
        private fun applyBackground(context: Context, engine: CardEngine, component: ButtonComponent, bgView: View) {
            var targetColor = component.bgColor
            if (targetColor == 0 && (engine.cardData.templateType == "media2" || engine.cardData.templateType == "media")) {
                bgView.background = ContextCompat.getDrawable(context, if (engine.isNightMode) DrawableRes.mediaButtonBgNight else DrawableRes.mediaButtonBg)
            } else {
                if (targetColor == 0) {
                    targetColor = if (engine.isNightMode) {
                        ContextCompat.getColor(context, ColorRes.buttonBackgroundNight)
                    } else {
                        ContextCompat.getColor(context, ColorRes.buttonBackground)
                    }
                }
                val lastColor = mLastBackgroundColor
                // The first color is set directly. A later different color animates with the
                // spring from the last color, and an equal color does nothing.
                if (lastColor == null) {
                    bgView.background = ViewStyleUtils.createRoundedBackground(context, dpToPx(21f, context).toInt(), targetColor)
                    mLastBackgroundColor = targetColor
                } else if (targetColor != lastColor) {
                    AnimatorUtils.createAnimatorSet(
                        lastColor,
                        targetColor,
                        BUTTON_BG_COLOR_ANIMATION_DURATION,
                        SpringInterpolator(BUTTON_BG_COLOR_ANIMATION_SPRING_MASS, BUTTON_BG_COLOR_ANIMATION_SPRING_DIM, BUTTON_BG_COLOR_ANIMATION_SPRING_STI, BUTTON_BG_COLOR_ANIMATION_SPRING_DAM),
                        { color ->
                            bgView.background = ViewStyleUtils.createRoundedBackground(context, dpToPx(21f, context).toInt(), color)
                        },
                    ).start()
                    mLastBackgroundColor = targetColor
                }
            }
        }

        /**
         * The Lottie view and its size are created only on the first call; later calls reuse them
         * whatever the container size. mLastToggleState is seeded at creation so that the first
         * bind does not count as a state change.
         */
        override fun createView(containerWidth: Int, containerHeight: Int): View {
            if (!::lottieView.isInitialized) {
                mLastToggleState = component.isChecked
                val view = CircleImageLottieView(getContext())
                lottieView = view
                if (containerWidth > 0 && containerHeight > 0) {
                    // With a container size, the shape and layout use the container's width and
                    // height. Otherwise the dp variant with a 42 by 42 size is used.
                    view.updateShapeParams(0, 21f, containerWidth, containerHeight)
                    val params = ConstraintLayout.LayoutParams(containerWidth, containerHeight)
                    params.resetConstraints()
                    lottieView.layoutParams = params
                    mWidth = containerWidth
                    mHeight = containerHeight
                } else {
                    view.updateShapeParamsDp(0, 21f, 42f, 42f)
                    val size = dpToPx(42f, getContext()).toInt()
                    val params = ConstraintLayout.LayoutParams(size, size)
                    params.resetConstraints()
                    lottieView.layoutParams = params
                    mWidth = dpToPx(42f, getContext()).toInt()
                    mHeight = dpToPx(42f, getContext()).toInt()
                }
            }
            // Re-adding the same view to the cleared frame keeps it as the only child.
            mFrame.removeAllViews()
            mFrame.addView(lottieView)
            return mFrame
        }

        override fun ownsView(view: View): Boolean {
            return view == mFrame
        }

        /**
         * The child is kept only when it is this frame and the frame still holds the Lottie view.
         */
        override fun needsRefresh(view: View): Boolean {
            var result = true
            if (mFrame.childCount > 0 && mFrame == view) {
                val innerView = mFrame.getChildAt(0)
                if (::lottieView.isInitialized && innerView == lottieView) {
                    result = false
                }
            }
            return result
        }

        /**
         * Three paths. A disabled button shows the disabled icon, or the on or off icon if no
         * disabled icon is set. The first bind shows the static icon. Any other bind plays a
         * transition when the state changed and the host allows animation, and otherwise shows the
         * static icon.
         */
        override fun bindView(engine: CardEngine, isAod: Boolean, extra: Bundle?) {
            if (component.isDisabled) {
                val resourcePath = if (component.isDisabled && !component.iconDisableRes.isNullOrEmpty()) {
                    component.iconDisableRes
                } else {
                    if (component.isChecked) component.iconOnRes else component.iconOffRes
                }
                loadIcon(resourcePath, engine)
            } else if (mFirst) {
                loadIcon(if (component.isChecked) component.iconOnRes else component.iconOffRes, engine)
            } else {
                // The running animation is cancelled before the listener is added, and the
                // listener is added only once.
                if (!::lottieAnimationListener.isInitialized) {
                    lottieView.cancelAnimation()
                    lottieAnimationListener = object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            mAnimating = false
                            val resourcePath = if (component.isChecked) component.iconOnRes else component.iconOffRes
                            loadIcon(resourcePath, engine)
                        }

                        override fun onAnimationStart(animation: Animator) {
                            mAnimating = true
                        }
                    }
                    lottieView.addAnimatorListener(lottieAnimationListener)
                }
                val lastToggleState = mLastToggleState
                // For example, if the last state was off, the new state is on and animation is
                // allowed, transitionOn plays once with loop "false", and onAnimationEnd then
                // loads iconOnRes.
                if (lastToggleState != null && lastToggleState != component.isChecked && engine.host.canStartAnimation) {
                    // If there is no transition resource, the method returns at once. The
                    // background is not applied, and mFirst and mLastToggleState are not updated,
                    // so the next bind still sees the state change.
                    val transitionRes = (if (component.isChecked) component.transitionOn else component.transitionOff) ?: return
                    lottieLoader.setLottieComposition(transitionRes, "false", lottieView)
                    lottieView.playAnimation()
                } else {
                    loadIcon(if (component.isChecked) component.iconOnRes else component.iconOffRes, engine)
                }
            }
            // The toggle background always goes on the frame, not on the outer container.
            applyBackground(getContext(), engine, component, mFrame)
            mFirst = false
            mLastToggleState = component.isChecked
        }

        private companion object {
            const val BUTTON_BG_COLOR_ANIMATION_DURATION = 300L
            const val BUTTON_BG_COLOR_ANIMATION_SPRING_MASS = 0.6
            const val BUTTON_BG_COLOR_ANIMATION_SPRING_DIM = 0.0
            const val BUTTON_BG_COLOR_ANIMATION_SPRING_STI = 0.0
            const val BUTTON_BG_COLOR_ANIMATION_SPRING_DAM = 700f
        }
    }

    /**
     * Capsule adapter for every buttonType other than "circle" and "toggle". It inflates a
     * horizontal or a vertical binding, depending on the component's direction. In the horizontal
     * layout it animates background and text color changes between binds.
     */
    private class CapsuleButtonView(
        context: Context,
        private val imageLoader: ImageLoader,
        private val lottieLoader: LottieLoader,
    ) : ButtonBaseView(context) {
        private lateinit var horizontalBinding: HorizontalBinding
        private lateinit var verticalBinding: VerticalBinding
        /**
         * The last background color applied to the horizontal root. The next background animation
         * starts from it.
         */
        private var backgroundColor: Int = 0
        /**
         * The Lottie view currently showing the horizontal icon, or null when a static image is
         * shown. Lock changes play or stop it.
         */
        private var lottieView: LottieAnimationView? = null
        private var backgroundAnimator: AnimatorSet? = null
        /**
         * True until bindCapsule finishes once. It decides the text appearance and the first
         * color, which is set without animation.
         */
        private var firstBind: Boolean = true
        /**
         * The last text color set, and the start point of the next text color animation.
         */
        private var textColor: Int = Color.WHITE

        /**
         * A null or empty direction counts as horizontal. Any value other than "horizontal" uses
         * the vertical layout.
         */
        private fun isHorizontalLayout(component: ButtonComponent): Boolean {
            return component.direction.isNullOrEmpty() || component.direction == "horizontal"
        }

        /**
         * On every bind, resets the margins and gone-margins of the text and both icon containers
         * on the sides given by 6 and 7 to their base values, a text margin of pxToDp(4) and zero
         * elsewhere. This clears gaps applied from an earlier extra before new ones are set.
         */
        private fun restoreDefaultCapsuleTextLayout() {
            val baseHaloPaddingEnd = pxToDp(4, getContext()).toInt()
            val cs = ConstraintSet()
            cs.clone(horizontalBinding.root)
            cs.setGoneMargin(horizontalBinding.capsuleText.id, 6, 0)
            cs.setGoneMargin(horizontalBinding.capsuleText.id, 7, 0)
            cs.setMargin(horizontalBinding.capsuleText.id, 6, baseHaloPaddingEnd)
            cs.setMargin(horizontalBinding.capsuleText.id, 7, baseHaloPaddingEnd)
            cs.setMargin(horizontalBinding.capsuleIconStartContainer.id, 6, 0)
            cs.setMargin(horizontalBinding.capsuleIconStartContainer.id, 7, 0)
            cs.setMargin(horizontalBinding.capsuleIconEndContainer.id, 6, 0)
            cs.setMargin(horizontalBinding.capsuleIconEndContainer.id, 7, 0)
            cs.applyTo(horizontalBinding.root)
        }

        /**
         * Hides both icon containers when there is no icon. Otherwise it shows the end or start
         * container according to isIconOnRight, hides the other one, and sizes it from iconWidth
         * and iconHeight through pxToDp.
         */
        private fun bindIcons(engine: CardEngine, component: ButtonComponent) {
            val iconRes = component.displayIconRes
            val lottieRes = component.lottieIcon
            if (iconRes.isNullOrEmpty() && lottieRes.isNullOrEmpty()) {
                horizontalBinding.capsuleIconStartContainer.visibility = View.GONE
                horizontalBinding.capsuleIconEndContainer.visibility = View.GONE
                return
            }
            val iconContainer: View
            if (component.isIconOnRight) {
                horizontalBinding.capsuleIconStartContainer.visibility = View.GONE
                iconContainer = horizontalBinding.capsuleIconEndContainer
            } else {
                horizontalBinding.capsuleIconEndContainer.visibility = View.GONE
                iconContainer = horizontalBinding.capsuleIconStartContainer
            }
            iconContainer.visibility = View.VISIBLE
            iconContainer.layoutParams = (iconContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
                width = pxToDp(component.iconWidth, getContext()).toInt()
                height = pxToDp(component.iconHeight, getContext()).toInt()
            }
            // A JSON displayIconRes takes priority over lottieIcon. For example, "x.json" with
            // lottie "y" uses "x.json"; "x.png" with "y" uses "y"; "x.png" with no lottie shows
            // the image.
            val useLottie = iconRes?.endsWith(".json") == true || !lottieRes.isNullOrEmpty()
            val resKey = when {
                iconRes?.endsWith(".json") == true -> iconRes
                !lottieRes.isNullOrEmpty() -> lottieRes
                else -> ""
            }
            if (!useLottie || resKey.isNullOrEmpty()) {
                lottieView = null
                val imageView = if (component.isIconOnRight) {
                    horizontalBinding.capsuleIconEndLottie.visibility = View.GONE
                    horizontalBinding.capsuleIconEndImage
                } else {
                    horizontalBinding.capsuleIconStartLottie.visibility = View.GONE
                    horizontalBinding.capsuleIconStartImage
                }
                // While always-on is active, the AOD icon is preferred. The image becomes visible
                // when the load succeeds and is hidden when it fails.
                val imageRes =
                    if (engine.host.isAlwaysOnDisplay && !component.aodIconRes.isNullOrEmpty()) {
                        component.aodIconRes
                    } else {
                        component.displayIconRes
                    }
                imageLoader.loadImage(imageView, imageRes!!, iconContainer.layoutParams.width, iconContainer.layoutParams.height,
                    { _, resource ->
                        imageView.visibility = View.VISIBLE
                        if (resource is AnimatedImageDrawable) {
                            // Animated images loop forever when isAnimLoop is set, and otherwise
                            // play once.
                            resource.repeatCount = if (component.isAnimLoop) AnimatedImageDrawable.REPEAT_INFINITE else 0
                            resource.start()
                        }
                    },
                    { imageView.visibility = View.GONE },
                )
            } else {
                val view = if (component.isIconOnRight) {
                    horizontalBinding.capsuleIconEndImage.visibility = View.GONE
                    horizontalBinding.capsuleIconEndLottie
                } else {
                    horizontalBinding.capsuleIconStartImage.visibility = View.GONE
                    horizontalBinding.capsuleIconStartLottie
                }
                lottieView = view
                view.visibility = View.VISIBLE
                val loopStr = if (component.isAnimLoop) "true" else "false"
                // The Lottie plays as soon as it loads if the host allows animation, and is hidden
                // when the load fails.
                lottieLoader.setLottieComposition(resKey, loopStr, view,
                    {
                        if (engine.host.canStartAnimation) {
                            view.playAnimation()
                        }
                    },
                    { view.visibility = View.GONE },
                )
            }
        }

        /**
         * A transparent new color sets the theme neutral color on the first bind and does nothing
         * afterwards. On the first bind, a non-transparent color is applied directly. Later, a
         * different color is animated from the previous one. For example, red then blue sets red
         * first, then animates from red to blue and records blue.
         */
        private fun updateTextColor(engine: CardEngine, textView: TextView, newColor: Int) {
            ULog.d("LevelEView", "updateTextColor: isfirst = $firstBind, textColor:${Integer.toHexString(newColor)}")
            if (newColor != Color.TRANSPARENT) {
                if (firstBind && textColor != newColor) {
                    textColor = newColor
                }
                textView.setTextColor(textColor)
                if (textColor != newColor) {
                    if (!firstBind) {
                        animateTextColor(horizontalBinding.capsuleText, textColor, newColor, BUTTON_TEXT_COLOR_ANIMATION_DURATION)
                        textColor = newColor
                    }
                }
            } else if (firstBind) {
                val color = ViewStyleUtils.parseColorWithContext("couiColorPrimaryNeutral", engine.context, engine.isNightMode)
                ULog.d("LevelEView", "updateTextColor: isfirst = $firstBind, textColor:${Integer.toHexString(color)}, isInNightMode:${engine.isNightMode}")
                textView.setTextColor(color)
            }
        }

        private fun animateTextColor(textView: TextView, startColor: Int, endColor: Int, duration: Long) {
            AnimatorUtils.createAnimatorSet(startColor, endColor, duration, CurveInterpolator(0.33f, 0f, 0.67f, 1f), { color -> textView.setTextColor(color) }).start()
        }

        /**
         * The animator is kept so that the next background change can cancel it while it is still
         * running.
         */
        private fun animateBackgroundColor(bgView: View, radius: Int, startColor: Int, endColor: Int, duration: Long) {
            val animator = AnimatorUtils.createAnimatorSet(
                startColor,
                endColor,
                duration,
                CurveInterpolator(0.33f, 0f, 0.67f, 1f),
                { color -> bgView.background = ViewStyleUtils.createRoundedBackground(getContext(), radius, color) },
                onEnd = {
                    Logger2.d("LevelEView") { "doBackgroundColorChangeAnimation onAnimEnd" }
                },
            )
            animator.start()
            backgroundAnimator = animator
        }

        /**
         * The horizontal root fills the width, with the container height or pxToDp(34) when none
         * is given. The vertical root fills the width and wraps its height. Each binding is
         * inflated once and reused.
         */
        override fun createView(containerWidth: Int, containerHeight: Int): View {
            if (isHorizontalLayout(component)) {
                if (!::horizontalBinding.isInitialized) {
                    horizontalBinding = HorizontalBinding.inflate(LayoutInflater.from(getContext()))
                }
                val defaultHeight = pxToDp(34, getContext()).toInt()
                horizontalBinding.root.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    if (containerHeight <= 0) defaultHeight else containerHeight,
                )
                return horizontalBinding.root
            }
            if (!::verticalBinding.isInitialized) {
                verticalBinding = VerticalBinding.inflate(LayoutInflater.from(getContext()))
            }
            verticalBinding.root.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            )
            return verticalBinding.root
        }

        /**
         * Acts only on the horizontal layout. The text's selected state is flipped so that it
         * always changes before it ends at the new value. A Lottie icon plays, or stops and
         * returns to frame 0.
         */
        override fun onCanStartAnimationChanged(canStart: Boolean) {
            if (!hasComponent() || !isHorizontalLayout(component)) return
            if (!::horizontalBinding.isInitialized) return
            horizontalBinding.capsuleText.updateSelected(canStart)
            if (canStart) {
                if (horizontalBinding.capsuleText.isSelected) {
                    horizontalBinding.capsuleText.isSelected = false
                }
                horizontalBinding.capsuleText.isSelected = true
                lottieView?.playAnimation()
            } else {
                if (!horizontalBinding.capsuleText.isSelected) {
                    horizontalBinding.capsuleText.isSelected = true
                }
                horizontalBinding.capsuleText.isSelected = false
                lottieView?.cancelAnimation()
                lottieView?.setFrame(0)
            }
        }

        /**
         * Compares the view with the root of the binding for the current direction. It is false if
         * that binding has not been inflated yet.
         */
        override fun ownsView(view: View): Boolean {
            if (isHorizontalLayout(component)) {
                if (!::horizontalBinding.isInitialized) return false
                val binding: HorizontalBinding = horizontalBinding
                return view == binding.root
            } else {
                if (!::verticalBinding.isInitialized) return false
                val binding: VerticalBinding = verticalBinding
                return view == binding.root
            }
        }

        /**
         * A direction switch, for example, makes the current child the other binding's root, so
         * the capsule view is rebuilt.
         */
        override fun needsRefresh(view: View): Boolean {
            return !ownsView(view)
        }

        /**
         * The horizontal bind runs in this order: icons, background, text, margin reset, then
         * sizes, padding and gaps from extra.
         */
        private fun bindCapsule(engine: CardEngine, component: ButtonComponent, extra: Bundle?) {
            bindIcons(engine, component)
            // 背景色正常化
            val defaultCapsuleColor: Int = if (engine.isNightMode) {
                ContextCompat.getColor(getContext(), ColorRes.buttonBackgroundNight)
            } else {
                ContextCompat.getColor(getContext(), ColorRes.buttonBackground)
            }
            val targetBgColor = resolveColor(component.bgColor, defaultCapsuleColor)
            val radius = 17
            // The first bind sets the text appearance and the color directly. A later color change
            // cancels any running background animation, sets a drawable in the previous color, and
            // animates to the target.
            if (firstBind) {
                horizontalBinding.capsuleText.setTextAppearance(TextStyles.capsuleText)
                backgroundColor = targetBgColor
                horizontalBinding.root.background = ViewStyleUtils.createRoundedBackground(getContext(), radius, targetBgColor)
            } else {
                if (targetBgColor != backgroundColor) {
                    val backgroundStartDrawable = ViewStyleUtils.createRoundedBackground(getContext(), radius, backgroundColor)
                    horizontalBinding.root.background = backgroundStartDrawable
                    if (backgroundAnimator != null && backgroundAnimator!!.isRunning) {
                        backgroundAnimator?.cancel()
                    }
                    animateBackgroundColor(horizontalBinding.root, radius, backgroundColor, targetBgColor, BUTTON_BG_COLOR_ANIMATION_DURATION)
                    backgroundColor = targetBgColor
                }
            }

            horizontalBinding.capsuleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, component.fontSize.toFloat())
            horizontalBinding.capsuleText.setText(component.value)
            horizontalBinding.capsuleText.updateSelected(engine.host.canStartAnimation)
            updateTextColor(engine, horizontalBinding.capsuleText, component.color)
            restoreDefaultCapsuleTextLayout()

            // Without extra, these defaults apply. The minimum width is set only when there is no
            // display icon.
            val defaultTextMinWidth = pxToDp(46, getContext()).toInt()
            val defaultTextMaxWidth = pxToDp(84, getContext()).toInt()
            val defaultPadding = pxToDp(12, getContext()).toInt()
            if (extra == null) {
                if (component.displayIconRes.isNullOrEmpty()) {
                    horizontalBinding.capsuleText.minWidth = defaultTextMinWidth
                }
                horizontalBinding.capsuleText.maxWidth = defaultTextMaxWidth
                horizontalBinding.root.setPaddingRelative(defaultPadding, 0, defaultPadding, 0)
            } else {
                if (component.displayIconRes.isNullOrEmpty()) {
                    // Keys missing from extra fall back to the same defaults. The bottom text
                    // padding defaults to 0.
                    horizontalBinding.capsuleText.minWidth = extra.getInt("EXTRA_KEY_CAPSULE_MIN_WIDTH", defaultTextMinWidth)
                }
                horizontalBinding.capsuleText.maxWidth = extra.getInt("EXTRA_KEY_CAPSULE_MAX_WIDTH", defaultTextMaxWidth)
                val paddingDpStart = extra.getInt("EXTRA_KEY_CAPSULE_PADDING_START", defaultPadding)
                val paddingDpEnd = extra.getInt("EXTRA_KEY_CAPSULE_PADDING_END", defaultPadding)
                val capsuleTextPaddingBottom = extra.getInt("EXTRA_KEY_CAPSULE_TEXT_PADDING_BOTTOM", 0)

                horizontalBinding.root.setPaddingRelative(paddingDpStart, 0, paddingDpEnd, 0)
                horizontalBinding.capsuleText.setPaddingRelative(0, 0, 0, capsuleTextPaddingBottom)
                // Gaps apply only with exactly three values and an icon or Lottie present. With
                // the icon on the right, they go to the text's gone-margin and margin and to the
                // end container. With the icon on the left, they go to the start container, the
                // text margin and the text's gone-margin, in array order.
                val gaps = extra.getIntArray("EXTRA_KEY_CAPSULE__GAPS")
                if (gaps != null && gaps.size == 3 && (!component.displayIconRes.isNullOrEmpty() || !component.lottieIcon.isNullOrEmpty())) {
                    val cs = ConstraintSet()
                    cs.clone(horizontalBinding.root)
                    if (component.isIconOnRight) {
                        cs.setGoneMargin(horizontalBinding.capsuleText.id, 6, gaps[0])
                        cs.setMargin(horizontalBinding.capsuleText.id, 7, gaps[1])
                        cs.setMargin(horizontalBinding.capsuleIconEndContainer.id, 7, gaps[2])
                    } else {
                        cs.setMargin(horizontalBinding.capsuleIconStartContainer.id, 6, gaps[0])
                        cs.setMargin(horizontalBinding.capsuleText.id, 6, gaps[1])
                        cs.setGoneMargin(horizontalBinding.capsuleText.id, 7, gaps[2])
                    }
                    cs.applyTo(horizontalBinding.root)
                }
            }
            firstBind = false
        }

        /**
         * Vertical bind. The icon is loaded at pxToDp(42) and shown only if the load succeeds.
         * Disabled, then checked, then normal decides the background color, alpha, text color and
         * text appearance.
         */
        private fun bindVertical(engine: CardEngine, component: ButtonComponent) {
            if (!component.displayIconRes.isNullOrEmpty()) {
                val iconSizePx = pxToDp(42, getContext()).toInt()
                imageLoader.loadImage(verticalBinding.capsuleIcon, component.displayIconRes!!, iconSizePx, iconSizePx,
                    { _, _ -> verticalBinding.capsuleIcon.visibility = View.VISIBLE },
                    { verticalBinding.capsuleIcon.visibility = View.GONE },
                )
            } else {
                verticalBinding.capsuleIcon.visibility = View.GONE
            }
            verticalBinding.capsuleText.setText(component.value)
            verticalBinding.capsuleText.updateSelected(engine.host.canStartAnimation)
            // A new rounded background with radius pxToDp(27) is built on each bind and set on the
            // root after the state branch.
            val background: GradientDrawable = RoundedDrawable(pxToDp(27, getContext()))
            when {
                component.isDisabled -> {
                    background.setColor(ViewStyleUtils.parseColor("#1AFFFFFF", this.getContext()))
                    verticalBinding.capsuleText.alpha = 0.3f
                    verticalBinding.capsuleIcon.alpha = 0.3f
                    verticalBinding.capsuleText.setTextColor(Color.parseColor("#4DFFFFFF"))
                    verticalBinding.capsuleText.setTextAppearance(this.getContext(), TextStyles.verticalTextDisabled)
                }
                component.isChecked -> {
                    background.setColor(component.bgColorOn)
                    verticalBinding.capsuleText.alpha = 1f
                    verticalBinding.capsuleIcon.alpha = 1f
                    verticalBinding.capsuleText.setTextColor(ViewStyleUtils.parseColorWithContext("couiColorPrimaryNeutral", engine.context, engine.isNightMode))
                    verticalBinding.capsuleText.setTextAppearance(this.getContext(), TextStyles.verticalTextChecked)
                }
                else -> {
                    background.setColor(ViewStyleUtils.parseColor("#1AFFFFFF", this.getContext()))
                    verticalBinding.capsuleText.alpha = 1f
                    verticalBinding.capsuleIcon.alpha = 1f
                    verticalBinding.capsuleText.setTextColor(ViewStyleUtils.parseColorWithContext("couiColorSecondNeutral", engine.context, engine.isNightMode))
                    verticalBinding.capsuleText.setTextAppearance(this.getContext(), TextStyles.verticalTextNormal)
                }
            }
            verticalBinding.root.background = background
            verticalBinding.capsuleText.maxWidth = pxToDp(76, getContext()).toInt()
        }

        /**
         * Dispatches by direction. This matches the binding that createView inflated for the same
         * component.
         */
        override fun bindView(engine: CardEngine, isAod: Boolean, extra: Bundle?) {
            if (isHorizontalLayout(component)) {
                bindCapsule(engine, component, extra)
            } else {
                bindVertical(engine, component)
            }
        }

        private companion object {
            const val BUTTON_TEXT_COLOR_ANIMATION_DURATION = 300L
            const val BUTTON_BG_COLOR_ANIMATION_DURATION = 300L
        }
    }

    /**
     * Narrows the component type to WidgetComponent for the widget adapter.
     */
    private abstract class WidgetBaseView(context: Context) : AbstractComponentView<WidgetComponent>(context)

    /**
     * Widget adapter wrapping a LiteWidgetTemplateView. The view is rebuilt when the ring setting
     * changes, and its data is bound through commonRefreshAnimation.
     */
    private class WidgetButtonView(
        context: Context,
        private val engine: CardEngine,
        private val commonRefreshAnimation: AnimationController,
    ) : WidgetBaseView(context) {
        private lateinit var widgetView: LiteWidgetTemplateView
        /**
         * Ring setting of the last bound widget. It picks the large or small size.
         */
        private var largeSize: Boolean = false
        /**
         * Set when the ring setting differs from the last one. It makes ownsView return false and
         * makes createView build a new view.
         */
        private var needsRebuild: Boolean = false

        override fun createView(containerWidth: Int, containerHeight: Int): View {
            if (!::widgetView.isInitialized || needsRebuild) {
                // showRing "true" selects SIZE_LARGE, and anything else SIZE_SMALL. The raw value
                // is passed to the widget view, and its pxToDp result sizes the params.
                val size = if (component.showRing == "true") SIZE_LARGE else SIZE_SMALL
                val viewSize = pxToDp(size, getContext()).toInt()
                val layoutParams = ConstraintLayout.LayoutParams(viewSize, viewSize)
                widgetView = LiteWidgetTemplateView(getContext(), size, size, engine.host.instanceId, commonRefreshAnimation)
                widgetView.layoutParams = layoutParams
            }
            // Cleared after each createView, so later binds with the same ring setting reuse this
            // view.
            needsRebuild = false
            return widgetView
        }

        override fun ownsView(view: View): Boolean {
            // False while a rebuild is pending, so LevelEView replaces the child and
            // onLockStateChanged skips this adapter.
            return ::widgetView.isInitialized && widgetView == view && !needsRebuild
        }

        override fun onCanStartAnimationChanged(canStart: Boolean) {
            // Reached only through onLockStateChanged after ownsView returned true, so widgetView
            // exists here.
            widgetView.notifyCanStartAnimation(canStart)
        }

        override fun needsRefresh(view: View): Boolean {
            return !ownsView(view)
        }

        override fun bindView(engine: CardEngine, isAod: Boolean, extra: Bundle?) {
            // Data and refresh animation for the widget are handled by commonRefreshAnimation.
            commonRefreshAnimation.updateWidget(component, widgetView, engine, isAod)
        }

        fun bindWidgetComponent(widget: WidgetComponent) {
            bindComponent(widget)
            val showRing = widget.showRing == "true"
            // For example, if the last widget had no ring and this one has showRing "true",
            // needsRebuild becomes true and largeSize true. A second widget with a ring then
            // clears the rebuild flag.
            needsRebuild = largeSize != showRing
            largeSize = showRing
        }

        private companion object {
            const val SIZE_LARGE = 52
            const val SIZE_SMALL = 42
        }
    }
}
