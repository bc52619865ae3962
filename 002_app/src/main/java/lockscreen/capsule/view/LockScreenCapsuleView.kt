/*
 * Binds a CapsuleDisplayModel onto an inflated lock-screen capsule layout made of four
 * CrossFadeViewSwitcher slots: secondSwitcher shows the icon, fourthSwitcher the title,
 * thirdSwitcher the subtitle, and firstSwitcher the operate control (a circle button, a toggle
 * button or a widget). bindDisplayModel stores the model and sends each part to its own update
 * method, which either builds a fresh view or reuses a cached one, sizes it, and switches it into
 * its slot. The view registers itself with engine.host for screen-state and always-on callbacks.
 * Always-on changes freeze or resume animations and fade a mask or the button's alpha. Dark mode,
 * text color and immersive clicks come in through getView and setProperty, and every dimension is
 * computed against a density-overridden displayContext.
 */
package lockscreen.capsule.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Rect
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import app.animation.CardAnimHelper as AnimationController
import app.card.Logger2
import app.card.ScreenStateListener
import app.card.CardEngine
import app.card.TextStyles
import app.card.GallaVel.AlwaysOnListener
import app.card.ViewStyleUtils
import app.ui.base.dpToPx
import app.ui.base.pxToDp
import app.ui.binding.CapsuleLockscreenBinding
import binder.DisplayBinder
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.oplus.ule.lite.capsule.lockscreen.CrossFadeViewSwitcher2
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.customview.LiteWidgetTemplateView
import com.oplus.wrapper.os.SystemProperties
import display.model.ButtonDisplayModel
import display.model.ImageDisplayModel
import display.model.LottieDisplayModel
import display.model.TextDisplayModel
import display.model.WidgetIcon
import shape.ShapeImageView

/**
 * Registering with engine.host happens in init, after every field initializer above it has run.
 * This means alwaysOn and displayContext already hold values before the first callback can arrive.
 */
class LockScreenCapsuleView(
    private val context: Context,
    private val engine: CardEngine,
    private val commonRefreshAnimation: AnimationController,
    model: LockScreenCapsuleModel,
) : DisplayBinder<CapsuleDisplayModel>, AlwaysOnListener, ScreenStateListener {

    /**
     * resolveIconType picks one of these values, and applyIconSize maps each value to concrete
     * layout dimensions.
     */
    private enum class IconSize {
        CIRCLE, SQUARE, WIDGET_WITH_RING, PORTRAIT, LANDSCAPE
    }

    /**
     * The binding is inflated lazily from the plain context on first access. Because the lazy
     * value is cached, getView returns the same root view on every call.
     */
    private val binding: CapsuleLockscreenBinding by lazy { createBinding() }
    /**
     * Each of these fields holds the view most recently created for its slot. The always-on and
     * lock-state handlers compare them with the switcher's child 0 to decide whether the view is
     * actually on screen before acting on it.
     */
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var imageIconView: ShapeImageView? = null
    private var lottieIconView: LottieAnimationView? = null
    private var widgetIconView: LiteWidgetTemplateView? = null
    private var imageButtonOperateView: ImageFilterView? = null
    private var lottieButtonOperateView: LottieAnimationView? = null
    /**
     * The controller is kept across binds so that createToggleButton can compare the previous
     * checked state with the new one and reuse the same LottieAnimationView.
     */
    private var toggleButtonController: ToggleButtonController? = null
    private var widgetOperateView: LiteWidgetTemplateView? = null

    /**
     * The controller is created on first use, which is bindComponents or the first change of dark
     * mode.
     */
    private val controller by lazy { createController(model) }
    private var dark = false
    private var lockImmersiveEnabled = false

    /**
     * Holds the last bound model. It stays null until the first bindDisplayModel, and while it is
     * null, always-on refreshes are skipped and getProperty returns null.
     */
    private var currentDisplayData: CapsuleDisplayModel? = null
    private val invertMatrix: ColorMatrix by lazy { createInvertMatrix() }
    /**
     * emptyRect and the lazily built boundsRect are the fixed rectangles passed on every
     * updateDarkMode call.
     */
    private val emptyRect = Rect(0, 0, 0, 0)
    private val boundsRect by lazy { createBoundsRect() }
    /**
     * Starts as white. Both getView and setProperty refuse to store 0, so a zero color never
     * reaches the text views.
     */
    private var textColor = Color.WHITE
    private var alwaysOn = engine.host.isAlwaysOnDisplay
    /**
     * Computed during construction, so getDensity and the system property read run once per
     * instance.
     */
    private val displayContext: Context = createDisplayContext(context)

    init {
        engine.host.addScreenStateListener(this)
        engine.host.addAodListener(this)
    }

    private val logTag: String get() = "LockScreenCapsuleView:${engine.host.instanceId}"

    /**
     * Dark mode is pushed again right after the components are set, so newly supplied components
     * pick up the current dark flag.
     */
    fun bindComponents(componentMap: SparseArray<Component>) {
        controller.setComponents(componentMap)
        controller.updateDarkMode(dark, emptyRect, boundsRect)
    }

    /**
     * A hidden model removes the contentLayout LayoutTransition so that slot visibility changes
     * are not animated. A visible model restores one only when none is set, which keeps an
     * existing transition instance. isHidden is then passed to every part as isHiddenAnimation,
     * and the parts turn it into the switchers' animate flag by negation. Parts are updated in a
     * fixed order: icon, title, subtitle, then operate.
     */
    override fun bindDisplayModel(displayModel: CapsuleDisplayModel) {
        Logger2.debugDetail(logTag, { displayLog() }, displayModel.toString())
        currentDisplayData = displayModel
        if (displayModel.isHidden) {
            binding.contentLayout.layoutTransition = null
        } else if (binding.contentLayout.layoutTransition == null) {
            binding.contentLayout.layoutTransition = LayoutTransition()
        }
        updateLockImmersive(lockImmersiveEnabled)

        updateIcon(displayModel.isHidden, displayModel.icon)
        updateTitle(displayModel.isHidden, displayModel.title)
        updateSubtitle(displayModel.isHidden, displayModel.subtitle)
        updateOperate(displayModel.isHidden, displayModel.operate)
    }

    private fun displayLog(): String {
        return "updateView isDark:$dark, textColor:${Integer.toHexString(textColor)}, " +
                "displayModel:"
    }

    /**
     * Only the sweep color key is answered. Any other key, a missing icon, or a call made before
     * the first bind all give null.
     */
    fun getProperty(key: String): Any? {
        Logger2.debug(logTag) { propertyLog(key) }
        return when (key) {
            "lockscreenCapsuleSweepColor" -> currentDisplayData?.icon?.sweepColor
            else -> null
        }
    }

    private fun propertyLog(key: String): String {
        return "getProperty key:$key, currentDisplayData initialized:${currentDisplayData != null}"
    }

    /**
     * The controller is told about dark mode only when the flag actually changes. A textColor of 0
     * is replaced by white. For example, getView(ctx, true, 0) with dark previously false calls
     * updateDarkMode(true, ...), stores WHITE, and recolors every cached text-bearing view. The
     * context parameter does not affect the returned view.
     */
    fun getView(context: Context, dark: Boolean, textColor: Int): View {
        Logger2.debug(logTag) { viewLog(dark, textColor) }
        if (this.dark != dark) {
            controller.updateDarkMode(dark, emptyRect, boundsRect)
        }
        this.dark = dark
        this.textColor = if (textColor == 0) Color.WHITE else textColor
        applyTextColor(this.textColor)
        return binding.root
    }

    private fun viewLog(dark: Boolean, textColor: Int): String {
        return "getView isDark:$dark, textColor:${Integer.toHexString(textColor)}"
    }

    /**
     * Only a widget view currently shown as child 0 of a visible switcher is told whether
     * animation may start. firstSwitcher carries the operate widget and secondSwitcher carries the
     * icon widget.
     */
    override fun onLockStateChanged(isLocked: Boolean) {
        val cur = binding.firstSwitcher.takeIf {
            it.visibility == View.VISIBLE && it.childCount > 0
        }?.getChildAt(0)
        cur?.takeIf { it == widgetOperateView }
            ?.run { widgetOperateView?.notifyCanStartAnimation(isLocked) }

        val curIcon = binding.secondSwitcher.takeIf {
            it.visibility == View.VISIBLE && it.childCount > 0
        }?.getChildAt(0)
        curIcon?.takeIf { it == widgetIconView }
            ?.run { widgetIconView?.notifyCanStartAnimation(isLocked) }
    }

    /**
     * A null flag counts as not always-on. The flag is stored even before the first bind, so views
     * created later read it, but refreshing the existing views needs a bound model.
     */
    override fun onAlwaysOnStateChanged(isAod: Boolean?) {
        alwaysOn = isAod ?: false
        if (currentDisplayData == null) return
        refreshIconView()
        updateTitleSelection()
        updateSubtitleSelection()
        updateButtonOperate()
    }

    /**
     * Unknown keys and values of the wrong type are ignored without any effect.
     */
    fun setProperty(key: String, value: Any?) {
        Logger2.debug(logTag) { setPropertyLog(key, value) }
        when (key) {
            "isDark" -> if (value is Boolean) {
                if (dark != value) controller.updateDarkMode(value, emptyRect, boundsRect)
                dark = value
            }

            "lockscreenCapsuleTextColor" -> if (value is String) {
                // A color that parses to 0 is dropped, so the previous textColor stays in place.
                val colorValue = ViewStyleUtils.parseColor(value, context)
                if (colorValue != 0) {
                    textColor = colorValue
                    applyTextColor(colorValue)
                }
            }

            "lockImmersiveEnable" -> if (value is Boolean) {
                lockImmersiveEnabled = value
                updateLockImmersive(lockImmersiveEnabled)
            }
        }
    }

    private fun setPropertyLog(key: String, value: Any?): String {
        return "setProperty key:$key, value:$value"
    }

    private fun createBinding(): CapsuleLockscreenBinding {
        return CapsuleLockscreenBinding.inflate(LayoutInflater.from(context))
    }

    private fun createController(model: LockScreenCapsuleModel): CapsuleController {
        return CapsuleController(engine, model, this)
    }

    private fun createInvertMatrix(): ColorMatrix {
        return ColorMatrix().apply {
            set(
                floatArrayOf(
                    -1f, 0f, 0f, 0f, 255f,
                    0f, -1f, 0f, 0f, 255f,
                    0f, 0f, -1f, 0f, 255f,
                    0f, 0f, 0f, 1f, 0f,
                ),
            )
        }
    }

    /**
     * Enabling makes the whole root clickable and routes taps to onRootClick. When disabling, the
     * listener is cleared before isClickable is set to false, since attaching a non-null click
     * listener marks an Android view clickable.
     */
    private fun updateLockImmersive(enabled: Boolean) {
        Logger2.debug(logTag) { immersiveStateLog(enabled) }
        if (enabled) {
            binding.root.isClickable = true
            binding.root.setOnClickListener(::onRootClick)
        } else {
            binding.root.setOnClickListener(null)
            binding.root.isClickable = false
        }
    }

    private fun immersiveStateLog(enabled: Boolean): String {
        return "updateLockImmersiveEnabledState:$enabled"
    }

    private fun onRootClick(view: View) {
        Logger2.debug(logTag) { rootClickLog() }
        // The click is forwarded to the host as extension click 211.
        engine.host.onExtensionClick(211)
    }

    private fun rootClickLog(): String {
        return "root click => onExtensionClick(211)"
    }

    /**
     * Only the views already cached are recolored. Views created later read the textColor field
     * when they are built.
     */
    private fun applyTextColor(textColor: Int) {
        titleView?.setTextColor(textColor)
        subtitleView?.setTextColor(textColor)
        widgetIconView?.setTextColor(textColor)
        widgetOperateView?.setTextColor(textColor)
    }

    /**
     * A null icon hides the slot, animated unless the model is hidden. A disabled icon returns
     * early and leaves whatever the slot already shows. The operate, title and subtitle updates
     * follow the same three-way pattern.
     */
    private fun updateIcon(isHiddenAnimation: Boolean, icon: CapsuleDisplayModel.IconModel?) {
        if (icon == null) {
            binding.secondSwitcher.hide(!isHiddenAnimation)
        } else if (!icon.isEnabled) {
            return
        } else {
            updateIconByType(isHiddenAnimation, icon)
        }
    }

    /**
     * A null operate also clears the always-on mask on filterView. The firstSwitcher end margin is
     * set before the type check, so an unknown type still updates the margin but leaves the slot's
     * content alone.
     */
    private fun updateOperate(isHiddenAnimation: Boolean, operate: CapsuleDisplayModel.OperateModel?) {
        if (operate == null) {
            binding.firstSwitcher.hide(!isHiddenAnimation)
            binding.filterView.alpha = 0f
        } else if (!operate.isValid) {
            return
        } else {
            updateButtonMargin()
            when (operate.type) {
                "button" -> updateButton(isHiddenAnimation, operate, operate.button)
                "widget" -> updateWidgetOperate(isHiddenAnimation, operate)
                else -> Logger2.warn(logTag, "Unknown operate type: ${operate.type}")
            }
        }
    }

    /**
     * A new TextView is built on every valid bind. setTextSize runs after setTextAppearance, so
     * the 12-unit size computed against displayContext overrides the size from the appearance. The
     * marquee runs a single time and only while the view is selected, which restoreView controls.
     */
    private fun updateTitle(isHiddenAnimation: Boolean, title: CapsuleDisplayModel.TextModel?) {
        if (title == null) {
            binding.fourthSwitcher.hide(!isHiddenAnimation)
        } else if (!title.isValid) {
            return
        } else {
            updateTitleLayout()
            val titleText = TextView(context).apply {
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.MARQUEE
                marqueeRepeatLimit = 1
                setTextAppearance(TextStyles.title)
                setTextColor(textColor)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(12f, displayContext))
                text = title.text?.value
                textDirection = View.TEXT_DIRECTION_LOCALE
                isHorizontalFadingEdgeEnabled = true
                includeFontPadding = false
                setPadding(0, 0, 0, 0)
                isElegantTextHeight = false
                setDescription(this, title.text?.voiceLabel)
            }
            // The crossfade animates only when the effect resolves to FADE and the model is not
            // hidden. For example, "wave" resolves to WAVE, so the new title is switched in
            // without animation, while a null or unrecognised effect falls back to FADE and
            // animates.
            val wouldJump = parseTextAnimation(title.text?.transformEffect) ==
                    TextDisplayModel.TransformEffect.FADE
            titleView = titleText
            binding.fourthSwitcher.crossFade(
                titleText,
                !isHiddenAnimation && wouldJump,
                ::unselectView,
                { restoreView(titleText) },
            )
        }
    }

    /**
     * The gone margins apply when the neighbouring view is gone. Reassigning layoutParams is what
     * makes the switcher lay out again with the new values.
     */
    private fun updateTitleLayout() {
        (binding.fourthSwitcher.layoutParams as ConstraintLayout.LayoutParams).apply {
            binding.fourthSwitcher.minimumHeight = pxToDp(16, displayContext).toInt()
            marginStart = pxToDp(8, displayContext).toInt()
            marginEnd = pxToDp(5, displayContext).toInt()
            goneStartMargin = pxToDp(13, displayContext).toInt()
            goneEndMargin = pxToDp(15, displayContext).toInt()
            binding.fourthSwitcher.layoutParams = this
        }
    }

    private fun updateSubtitle(isHiddenAnimation: Boolean, subtitle: CapsuleDisplayModel.TextModel?) {
        if (subtitle == null) {
            binding.thirdSwitcher.hide(!isHiddenAnimation)
        } else if (!subtitle.isValid) {
            return
        } else {
            updateSubtitleLayout()
            val subtitleText = TextView(context).apply {
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.MARQUEE
                marqueeRepeatLimit = 1
                setTextAppearance(TextStyles.subtitle)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(12f, displayContext))
                setTextColor(textColor)
                text = subtitle.text?.value
                textDirection = View.TEXT_DIRECTION_LOCALE
                isHorizontalFadingEdgeEnabled = true
                includeFontPadding = false
                setPadding(0, 0, 0, 0)
                isElegantTextHeight = false
                setDescription(this, subtitle.text?.voiceLabel)
            }
            val wouldJump = parseTextAnimation(subtitle.text?.transformEffect) ==
                    TextDisplayModel.TransformEffect.FADE
            subtitleView = subtitleText
            binding.thirdSwitcher.crossFade(
                subtitleText,
                !isHiddenAnimation && wouldJump,
                ::unselectCurrent,
                { restoreSelected(subtitleText) },
            )
        }
    }

    /**
     * Matches the title's margins, except that no minimum height is set.
     */
    private fun updateSubtitleLayout() {
        (binding.thirdSwitcher.layoutParams as ConstraintLayout.LayoutParams).apply {
            marginStart = pxToDp(8, displayContext).toInt()
            marginEnd = pxToDp(5, displayContext).toInt()
            goneStartMargin = pxToDp(13, displayContext).toInt()
            goneEndMargin = pxToDp(15, displayContext).toInt()
            binding.thirdSwitcher.layoutParams = this
        }
    }

    /**
     * Sizes firstSwitcher to a square of 42 when isWidgetIcon is true, and to 32 otherwise,
     * including when it is null. The params are reassigned only when width or height differs,
     * which avoids an extra layout request on repeated binds.
     */
    private fun updateIconSize(isWidgetIcon: Boolean?) {
        (binding.firstSwitcher.layoutParams as ConstraintLayout.LayoutParams).run {
            val size = if (isWidgetIcon == true) {
                pxToDp(42, displayContext).toInt()
            } else {
                pxToDp(32, displayContext).toInt()
            }
            if (this.width != size || this.height != size) {
                width = size
                height = size
                binding.firstSwitcher.layoutParams = this
            }
        }
    }

    private fun updateButtonMargin() {
        (binding.firstSwitcher.layoutParams as ConstraintLayout.LayoutParams).run {
            marginEnd = pxToDp(8, displayContext).toInt()
            binding.firstSwitcher.layoutParams = this
        }
    }

    /**
     * Sets the icon slot's start margin: 8 when the icon is a circle, 12 for every other shape.
     */
    private fun updateTitleMargin(isCircleIcon: Boolean) {
        (binding.secondSwitcher.layoutParams as ConstraintLayout.LayoutParams).run {
            marginStart = if (isCircleIcon) {
                pxToDp(8, displayContext).toInt()
            } else {
                pxToDp(12, displayContext).toInt()
            }
            binding.secondSwitcher.layoutParams = this
        }
    }

    /**
     * The order of the checks decides the result. The widget flag beats isBigSize, and both beat
     * the aspect ratio. For example, a 64x32 drawable that is not big gives LANDSCAPE, while 0x0
     * (no drawable) gives SQUARE.
     */
    private fun resolveIconType(
        width: Int,
        height: Int,
        isBigSize: Boolean,
        isWidgetIcon: Boolean,
        isOpenWidgetRing: Boolean,
    ): IconSize {
        return when {
            isWidgetIcon -> if (isOpenWidgetRing) IconSize.WIDGET_WITH_RING else IconSize.CIRCLE
            isBigSize -> IconSize.CIRCLE
            width > height -> IconSize.LANDSCAPE
            width < height -> IconSize.PORTRAIT
            else -> IconSize.SQUARE
        }
    }

    /**
     * Copies the current configuration and overrides only densityDpi. Every dpToPx and pxToDp call
     * made through displayContext then uses that density instead of the device's own.
     */
    private fun createDisplayContext(context: Context): Context {
        val targetDensity = getDensity()
        Logger2.debug(logTag) { densityLog(context, targetDensity) }
        val config = Configuration(context.resources.configuration)
        config.densityDpi = targetDensity
        return context.createConfigurationContext(config)
    }

    private fun densityLog(context: Context, targetDensity: Int): String {
        return "context densityDpi:${context.resources.configuration.densityDpi}, " +
                "target densityDpi:$targetDensity"
    }

    /**
     * Only the "circle" and "toggle" button types produce a view. Anything else logs a warning and
     * leaves buttonView null.
     */
    private fun updateButton(
        isHiddenAnimation: Boolean,
        operate: CapsuleDisplayModel.OperateModel,
        button: ButtonDisplayModel?,
    ) {
        val buttonType = button?.buttonType
        val buttonView = when {
            button != null && buttonType == "circle" -> createCircleButton(isHiddenAnimation, button)
            button != null && buttonType == "toggle" -> createToggleButton(isHiddenAnimation, button)
            else -> {
                Logger2.warn(logTag, "Error button type:${button?.buttonType}!")
                null
            }
        }
        // The mask is shown only while always-on is active and a button view was produced.
        binding.filterView.alpha = if (buttonView != null && alwaysOn) 1f else 0f
        // Click and press-feedback handlers are attached only for clickable operates.
        if (buttonView != null && operate.isClickable) {
            buttonView.setOnClickListener { onButtonClick(operate, button, it) }
            setTouchHandler(buttonView)
        }
    }

    /**
     * The controller always receives the operate id first. After that, a circle Lottie button with
     * visible set replays its animation on each tap.
     */
    private fun onButtonClick(
        operate: CapsuleDisplayModel.OperateModel,
        button: ButtonDisplayModel?,
        view: View,
    ) {
        controller.onOperateClick(operate.id)
        if (button?.buttonType == "circle" && view is LottieAnimationView && button.visible) {
            view.playAnimation()
        }
    }

    /**
     * A static drawable takes precedence over an animation. With neither one, null is returned and
     * the slot keeps its previous content. updateIconSize(null) fixes the slot at 32.
     */
    private fun createCircleButton(isHiddenAnimation: Boolean, button: ButtonDisplayModel): View? {
        updateIconSize(null)
        val (drawable, lottie) = button.drawable to button.animation
        val view = when {
            drawable != null -> createImageView(isHiddenAnimation, drawable, button.color)
            // The animation autoplays at creation only when visible is false, because
            // !button.visible is passed as isRunAnimation. When visible is true, playback happens
            // on tap in onButtonClick.
            lottie != null -> createLottieView(
                isHiddenAnimation,
                button.enabled,
                !button.visible,
                lottie,
                button.color,
            )
            else -> null
        }
        if (view != null) setDescription(view, button.voiceLabel)
        return view
    }

    private fun createImageView(
        isHiddenAnimation: Boolean,
        drawable: Drawable,
        bgColor: Int,
    ): ImageView {
        // roundPercent 1f clips the view to a fully rounded shape. An animated drawable is started
        // only outside always-on, and updateButtonOperate later stops or restarts it through
        // imageButtonOperateView.
        val description = ImageFilterView(context).apply {
            roundPercent = 1f
            setImageDrawable(drawable)
            setBackgroundColor(bgColor)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            if (drawable is AnimatedImageDrawable && !alwaysOn) drawable.start()
        }
        imageButtonOperateView = description
        binding.firstSwitcher.switchTo(description, !isHiddenAnimation)
        return description
    }

    private fun createLottieView(
        isHiddenAnimation: Boolean,
        enableLoop: Boolean,
        isRunAnimation: Boolean,
        composition: LottieComposition,
        bgColor: Int,
    ): View {
        // enabled maps to infinite repeat, otherwise the animation plays a single time.
        // observeLayout attaches a GlobalLayoutObserver to the new view.
        val description = LottieAnimationView(context).apply {
            repeatCount = if (enableLoop) LottieDrawable.INFINITE else 0
            setUseCompositionFrameRate(true)
            setComposition(composition)
            setBackgroundColor(bgColor)
            observeLayout(this)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
            )
            if (!alwaysOn && isRunAnimation) playAnimation()
        }
        lottieButtonOperateView = description
        binding.firstSwitcher.switchTo(description, !isHiddenAnimation)
        return description
    }

    /**
     * Each recognised type returns right after its update. Only an unrecognised type falls through
     * to the warning, and the slot is left unchanged.
     */
    private fun updateIconByType(isHiddenAnimation: Boolean, icon: CapsuleDisplayModel.IconModel) {
        when (icon.type) {
            "widget" -> {
                updateWidgetIcon(isHiddenAnimation, icon.widget)
                return
            }
            "image" -> {
                updateImageIcon(isHiddenAnimation, icon.image, icon.invertIcon)
                return
            }

            "lottie" -> {
                updateLottieImage(isHiddenAnimation, icon.lottie);
                return
            }
        }
        Logger2.warn(logTag, "Icon type not support.")
    }

    /**
     * At most one refresh runs: the first cached icon view that matches the currently displayed
     * child is refreshed and the method returns. For the widget icon, onAlwaysOnStateChanged is
     * called with the current flag inside the run block.
     */
    private fun refreshIconView() {
        val curView = binding.secondSwitcher.takeIf {
            it.visibility == View.VISIBLE && it.childCount > 0
        }?.getChildAt(0)

        imageIconView?.takeIf { it == curView }?.run { updateImageDrawable(); return }
        lottieIconView?.takeIf { it == curView }?.run { updateLottieIcon(); return }
        widgetIconView?.takeIf { it == curView }?.run { onAlwaysOnStateChanged(alwaysOn); return }
    }

    /**
     * In always-on the static AOD drawable is used when one is provided. The chosen drawable's
     * intrinsic size then decides the icon type. For example, a 64x32 drawable with a non-circle
     * style gives LANDSCAPE, which results in a 28-unit width and wrapped height.
     */
    private fun updateImageIcon(
        isHiddenAnimation: Boolean,
        image: ImageDisplayModel?,
        invertIcon: Boolean,
    ) {
        if (image == null) return
        val imageIcon = ShapeImageView(context)
        var drawable: Drawable?
        if (alwaysOn && image.aodStaticDrawable != null) {
            drawable = image.aodStaticDrawable
            imageIcon.setImageDrawable(image.aodStaticDrawable)
        } else {
            drawable = image.drawable
            imageIcon.setImageDrawable(image.drawable)
        }
        imageIcon.adjustViewBounds = true
        imageIcon.scaleType = ImageView.ScaleType.FIT_CENTER
        // CIRCLE uses a 16-unit radius, ORIGIN uses no rounding, and every other style uses 6.
        val cornerRadius = when (image.shapeStyle) {
            Component.CornerStyle.CIRCLE -> pxToDp(16, displayContext)
            Component.CornerStyle.ORIGIN -> 0f
            else -> pxToDp(6, displayContext)
        }
        val model = imageIcon.shapeAppearanceModel.toBuilder().setAllCorners(0, cornerRadius).build()
        imageIcon.shapeAppearanceModel = model
        // The invert filter runs after the drawable is set, because it acts on whatever drawable
        // the view holds at that moment.
        if (invertIcon) applyInvertFilter(imageIcon)
        setDescription(imageIcon, image.voiceLabel)
        val iconType = resolveIconType(
            drawable?.intrinsicWidth ?: 0, drawable?.intrinsicHeight ?: 0,
            image.shapeStyle == Component.CornerStyle.CIRCLE, false, false,
        )
        applyIconSize(iconType, imageIcon)
        updateTitleMargin(iconType == IconSize.CIRCLE)
        // An animated drawable is set to play once and started only outside always-on.
        if (imageIcon.drawable is AnimatedImageDrawable && !alwaysOn) {
            (imageIcon.drawable as AnimatedImageDrawable).repeatCount = 0
            (imageIcon.drawable as AnimatedImageDrawable).start()
        }
        imageIconView = imageIcon
        // Raising secondSwitcher puts the icon above its siblings in drawing order before the new
        // image is switched in.
        binding.secondSwitcher.bringToFront()
        binding.secondSwitcher.switchTo(imageIcon, !isHiddenAnimation)
    }

    /**
     * Drawables are read from currentDisplayData rather than from the view. In always-on, a
     * running animation is stopped, and the static drawable replaces it only if one exists,
     * otherwise the stopped drawable stays. Leaving always-on restores the normal drawable and
     * restarts it when it is animated.
     */
    private fun updateImageDrawable() {
        val imageView = imageIconView ?: return
        val currentDrawable = imageView.drawable
        val normalDrawable = currentDisplayData?.icon?.image?.drawable
        val aodDrawable = currentDisplayData?.icon?.image?.aodStaticDrawable
        if (alwaysOn) {
            if (currentDrawable is AnimatedImageDrawable) {
                currentDrawable.stop()
            }
            if (aodDrawable != null) {
                imageIconView?.setImageDrawable(aodDrawable)
            }
        } else {
            // 显示普通Drawable
            if (normalDrawable != null) {
                imageIconView?.setImageDrawable(normalDrawable)
            }
            if (normalDrawable is AnimatedImageDrawable) {
                normalDrawable.start()
            }
        }
    }

    /**
     * During always-on display the icon is frozen on the composition's end frame.
     * Leaving always-on rewinds to frame 0 and replays only if play is set.
     */
    private fun updateLottieIcon() {
        if (alwaysOn) {
            lottieIconView?.cancelAnimation()
            val lastFrame =
                currentDisplayData?.icon?.lottie?.composition?.endFrame?.toInt() ?: 0
            lottieIconView?.setFrame(lastFrame)
        } else {
            lottieIconView?.setFrame(0)
            if (currentDisplayData?.icon?.lottie?.play == true) {
                lottieIconView?.playAnimation()
            }
        }
    }

    /**
     * The operate slot is handled by what it currently displays. An animated image button is
     * stopped or restarted. A Lottie button is rewound to frame 0 and, outside always-on, replays
     * only when enabled. A widget clears the mask and returns early. For buttons, aodModeStyle
     * then chooses between fading the mask and dimming the button.
     */
    private fun updateButtonOperate() {
        val curView = binding.firstSwitcher.takeIf {
            it.visibility == View.VISIBLE && it.childCount > 0
        }?.getChildAt(0)

        // The child itself can be invisible even inside a visible switcher. In that case the mask
        // is cleared and no always-on styling is applied.
        if (curView == null || curView.visibility != View.VISIBLE) {
            binding.filterView.alpha = 0f
            return
        }
        imageButtonOperateView?.takeIf { it == curView }
            ?.run { (drawable as? AnimatedImageDrawable)?.run { if (alwaysOn) stop() else start() } }

        lottieButtonOperateView?.takeIf { it == curView }?.apply {
            if (alwaysOn) {
                cancelAnimation()
                setFrame(0)
            } else {
                if (currentDisplayData?.operate?.button?.enabled == true) {
                    setFrame(0)
                    playAnimation()
                }
            }
        }

        widgetOperateView?.takeIf { it == curView }?.run {
            binding.filterView.alpha = 0f
            onAlwaysOnStateChanged(alwaysOn);
            return
        }

        // A missing operate, button or style falls back to NONE, which only logs.
        val buttonStyle = currentDisplayData?.operate?.button?.aodModeStyle
            ?: ButtonComponent.ButtonStyle.NONE
        when (buttonStyle) {
            ButtonComponent.ButtonStyle.MASK -> fadeMask(alwaysOn)
            ButtonComponent.ButtonStyle.ALPHA20 -> fadeView(alwaysOn, curView)
            else -> {
                Logger2.debug(logTag) { ignoreAodLog() }
            }
        }
    }

    private fun ignoreAodLog(): String {
        return "Ignore aod"
    }

    private fun updateTitleSelection() {
        titleView?.takeIf { it.visibility == View.VISIBLE }?.run { isSelected = !alwaysOn }
    }

    private fun updateSubtitleSelection() {
        subtitleView?.takeIf { it.visibility == View.VISIBLE }?.run { isSelected = !alwaysOn }
    }

    /**
     * The mask is hidden at once and the button's alpha animates from its current value over 300
     * ms: to 0.2 when entering always-on, back to 1 when leaving. setAutoCancel stops a previous
     * alpha animator on the same view when this one starts.
     */
    private fun fadeView(isAlwaysOn: Boolean, view: View) {
        binding.filterView.alpha = 0f
        val animator = ObjectAnimator.ofFloat(
            view,
            "alpha",
            view.alpha,
            if (isAlwaysOn) 0.2f else 1f,
        ).apply {
            setAutoCancel(true)
            duration = 300L
        }
        animator.start()
    }

    /**
     * The mask animates from its current alpha to 1 when entering always-on and to 0 when leaving,
     * over 300 ms, with auto-cancel so a quick toggle does not leave two animators running.
     */
    private fun fadeMask(isAlwaysOn: Boolean) {
        val animator = ObjectAnimator.ofFloat(
            binding.filterView,
            "alpha",
            binding.filterView.alpha,
            if (isAlwaysOn) 1f else 0f,
        ).apply {
            setAutoCancel(true)
            duration = 300L
        }
        animator.start()
    }

    /**
     * One LottieAnimationView is reused across binds. stateChanged is true on first creation or
     * when checked differs from the previous model. For example, going from unchecked to checked
     * in a visible model plays pressedAnimation, after which the end listener shows focusDrawable.
     * With no state change, the static drawable for the current state is set directly.
     */
    private fun createToggleButton(
        isHiddenAnimation: Boolean,
        button: ButtonDisplayModel,
    ): View {
        val controllerInstance: ToggleButtonController
        val stateChanged: Boolean
        val existing = toggleButtonController
        if (existing == null) {
            val lottieView = LottieAnimationView(context).apply {
                setUseCompositionFrameRate(true)
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
                observeLayout(this)
            }
            controllerInstance = ToggleButtonController(lottieView, button)
            toggleButtonController = controllerInstance
            stateChanged = true
        } else {
            stateChanged = existing.displayModel.checked != button.checked
            existing.updateModel(button)
            controllerInstance = existing
        }

        setDescription(controllerInstance.lottieView, button.voiceLabel)
        controllerInstance.lottieView.setBackgroundColor(button.color)
        val shouldPlayAnimation = !isHiddenAnimation && stateChanged
        when {
            shouldPlayAnimation -> {
                val composition = if (button.checked) {
                    button.pressedAnimation
                } else {
                    button.focusAnimation
                }
                // A null composition leaves the previously loaded one in place, and playAnimation
                // still runs on it.
                composition?.let { controllerInstance.lottieView.setComposition(it) }
                controllerInstance.lottieView.playAnimation()
            }
            button.checked -> button.focusDrawable?.let {
                controllerInstance.lottieView.setImageDrawable(it)
            }
            else -> button.maskDrawable?.let {
                controllerInstance.lottieView.setImageDrawable(it)
            }
        }

        // The view is switched in only when it is not already firstSwitcher's child. This stops
        // repeated binds from crossfading the same view into itself.
        if (controllerInstance.lottieView.parent != binding.firstSwitcher) {
            updateIconSize(null)
            binding.firstSwitcher.switchTo(controllerInstance.lottieView, !isHiddenAnimation)
        }
        return controllerInstance.lottieView
    }

    /**
     * Pairs the reused Lottie view with its latest model. The model is a var because the end
     * listener reads it when the animation finishes, not when the animation starts.
     */
    private data class ToggleButtonController(
        val lottieView: LottieAnimationView,
        var displayModel: ButtonDisplayModel,
    ) {

        init {
            // 处理动画结束回调
            lottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // When the transition ends, the static drawable is set from whichever model is
                    // current at that moment: focusDrawable when checked, maskDrawable otherwise.
                    val model = this@ToggleButtonController.displayModel
                    if (model.checked) {
                        model.focusDrawable?.let {
                            lottieView.setImageDrawable(it)
                        }
                    } else {
                        model.maskDrawable?.let {
                            lottieView.setImageDrawable(it)
                        }
                    }
                }
            })
        }

        /**
         * A transition still running from the old model is cancelled before the model is replaced.
         */
        fun updateModel(buttonModel: ButtonDisplayModel) {
            if (lottieView.isAnimating) {
                lottieView.cancelAnimation()
            }
            displayModel = buttonModel
        }
    }

    /**
     * A ring selects a 42-unit size, otherwise 32. A new widget view is built when none exists or
     * when firstSwitcher's current width differs from the converted target. Each newly built view
     * attaches the engine and registers its own WidgetOperateListener with the host.
     */
    private fun updateWidgetOperate(
        isHiddenAnimation: Boolean,
        operate: CapsuleDisplayModel.OperateModel,
    ) {
        val isOpenRing = operate.widget?.widgetComponent?.showRing == "true"
        val targetSize = if (isOpenRing) pxToDp(42, displayContext) else pxToDp(32, displayContext)
        val updateView = binding.firstSwitcher.width != targetSize.toInt()
        if (widgetOperateView == null || updateView) {
            widgetOperateView = LiteWidgetTemplateView(
                displayContext,
                if (isOpenRing) 42 else 32,
                if (isOpenRing) 42 else 32,
                engine.host.instanceId,
                commonRefreshAnimation,
            ).apply {
                attachEngine(engine)
                engine.host.addScreenStateListener(WidgetOperateListener(this))
            }
        }
        // A missing widget component skips sizing and the widget refresh, but the existing view is
        // still switched in.
        operate.widget?.widgetComponent?.let {
            updateIconSize(it.showRing == "true")
            commonRefreshAnimation.updateWidget(
                it,
                widgetOperateView!!,
                engine,
                isHiddenAnimation,
            )
            widgetOperateView?.setTextColor(textColor)
        }

        if (widgetOperateView?.parent != binding.firstSwitcher) {
            binding.firstSwitcher.switchTo(widgetOperateView!!, !isHiddenAnimation)
        }
        // Clicks go on firstSwitcher rather than on the widget view. A non-clickable operate
        // removes the listener, clickable flag and touch feedback from the switcher.
        if (operate.isClickable) {
            binding.firstSwitcher.isClickable = true
            binding.firstSwitcher.setOnClickListener { onWidgetOperateClick(operate, it) }
            setTouchHandler(binding.firstSwitcher)
        } else {
            binding.firstSwitcher.setOnClickListener(null)
            binding.firstSwitcher.isClickable = false
            clearTouchListener(binding.firstSwitcher)
        }
    }

    private fun onWidgetOperateClick(operate: CapsuleDisplayModel.OperateModel, view: View) {
        controller.onOperateClick(operate.id)
    }

    /**
     * loop maps "true" to -1 (repeat forever) and "false" to 0. A number n becomes n-1 repeats,
     * floored at 0, so "3" gives 2 repeats (three plays) and "0" gives 0. A null loop parses as
     * "0", and unparsable text gives 0. A missing lottie model or composition leaves the slot
     * unchanged.
     */
    private fun updateLottieImage(isHiddenAnimation: Boolean, lottie: LottieDisplayModel?) {
        if (lottie == null) return
        val composition = lottie.composition ?: return
        val image = LottieAnimationView(context).apply {
            setComposition(composition)
            repeatCount = when (lottie.loop) {
                "true" -> -1
                "false" -> 0
                else -> {
                    try {
                        (Integer.parseInt(lottie.loop ?: "0") - 1).coerceAtLeast(0)
                    } catch (e: NumberFormatException) {
                        0
                    }
                }
            }
            setUseCompositionFrameRate(true)
        }
        val lastFrame = composition.endFrame.toInt()
        image.adjustViewBounds = true
        setDescription(image, lottie.voiceLabel)
        // During always-on display, or when play is off, the icon rests on the frame index from
        // the composition's end frame instead of animating.
        if (alwaysOn || !lottie.play) {
            image.setFrame(lastFrame)
        } else {
            image.playAnimation()
        }
        // The composition's bounds pick the shape, and the title margin is always the non-circle
        // value of 12.
        applyIconSize(resolveIconType(composition.bounds.width(), composition.bounds.height(),
            false, false, false), image)
        updateTitleMargin(false)
        lottieIconView = image

        binding.secondSwitcher.switchTo(image, !isHiddenAnimation)
    }

    /**
     * The widget icon is rebuilt under the same rule as the operate widget, but compared against
     * secondSwitcher's width. Passing isBigSize and isWidgetIcon as true means resolveIconType
     * returns WIDGET_WITH_RING (42) or CIRCLE (32). The size is applied before the widget content
     * is refreshed.
     */
    private fun updateWidgetIcon(isHiddenAnimation: Boolean, widget: WidgetIcon?) {
        val isOpenRing = widget?.widgetComponent?.showRing == "true"
        val targetSize = if (isOpenRing) pxToDp(42, displayContext) else pxToDp(32, displayContext)
        val updateView = widgetIconView == null || binding.secondSwitcher.width != targetSize.toInt()
        if (widgetIconView == null || updateView) {
            widgetIconView = LiteWidgetTemplateView(
                displayContext,
                if (isOpenRing) 42 else 32,
                if (isOpenRing) 42 else 32,
                engine.host.instanceId,
                commonRefreshAnimation,
            ).apply {
                attachEngine(engine)
                engine.host.addScreenStateListener(WidgetIconListener(this))
            }
        }

        val iconType = resolveIconType(targetSize.toInt(), targetSize.toInt(),
            true, true, isOpenRing)
        applyIconSize(iconType, widgetIconView!!)
        updateTitleMargin(false)
        widget?.widgetComponent?.let {
            commonRefreshAnimation.updateWidget(
                it,
                widgetIconView!!,
                engine,
                isHiddenAnimation,
            )
            widgetIconView?.setTextColor(textColor)
        }
        if (widgetIconView?.parent != binding.secondSwitcher) {
            binding.secondSwitcher.switchTo(widgetIconView!!, !isHiddenAnimation)
        }
    }

    /**
     * The matrix maps each RGB channel c to 255-c and keeps alpha. This is applied to the view's
     * drawable, if it has one.
     */
    private fun applyInvertFilter(view: ImageView) {
        // A new filter object is made on each call, while the matrix itself is built once lazily
        // and shared.
        val filter = ColorMatrixColorFilter(invertMatrix)
        view.drawable?.colorFilter = filter
    }

    /**
     * The density comes from the persist.sys.display.density system property. A parse failure, the
     * default "0", or any non-positive value all give 480.
     */
    private fun getDensity(): Int {
        val density = try {
            Integer.parseInt(SystemProperties.get("persist.sys.display.density", "0"))
        } catch (ignore: Exception) {
            480
        }
        if (density > 0) {
            return density
        }
        return 480
    }

    /**
     * Only the three named strings map to their own effects. null and any other text become FADE.
     */
    private fun parseTextAnimation(animation: String?): TextDisplayModel.TransformEffect {
        return when (animation) {
            "none" -> TextDisplayModel.TransformEffect.NONE
            "wave" -> TextDisplayModel.TransformEffect.WAVE
            "bounce" -> TextDisplayModel.TransformEffect.BOUNCE
            else -> TextDisplayModel.TransformEffect.FADE
        }
    }

    /**
     * A square from the origin with a side of 32, converted against displayContext.
     */
    private fun createBoundsRect(): Rect {
        val size = pxToDp(32, displayContext).toInt()
        return Rect(0, 0, size, size)
    }

    /**
     * WRAP_CONTENT is a negative constant, so the zero guard trips only when a converted size
     * truncates to 0. Existing params keep their type and have only their width and height
     * replaced, and only when these differ. A view without params gets centered FrameLayout
     * params.
     */
    private fun applyIconSize(size: IconSize, view: View) {
        val (width, height) = when (size) {
            IconSize.SQUARE -> pxToDp(28, displayContext).toInt() to pxToDp(28, displayContext)
                .toInt()

            IconSize.PORTRAIT -> ViewGroup.LayoutParams.WRAP_CONTENT to
                    pxToDp(32, displayContext).toInt()

            IconSize.LANDSCAPE -> pxToDp(28, displayContext).toInt() to
                    ViewGroup.LayoutParams.WRAP_CONTENT

            IconSize.WIDGET_WITH_RING -> pxToDp(42, displayContext)
                .toInt() to pxToDp(42, displayContext).toInt()

            IconSize.CIRCLE -> pxToDp(32, displayContext)
                .toInt() to pxToDp(32, displayContext).toInt()
        }
        if (width == 0 || height == 0) {
            Logger2.warn(logTag, "Lock screen capsule Icon size type error!")
            return
        }
        val layoutParams = view.layoutParams
        if (layoutParams == null) {
            FrameLayout.LayoutParams(width, height).run {
                gravity = Gravity.CENTER
                view.layoutParams = this
            }
        } else if (layoutParams.width != width || layoutParams.height != height) {
            layoutParams.run {
                this.width = width
                this.height = height
                view.layoutParams = this
            }
        }
    }

    /**
     * Every call adds a new observer, so each Lottie view passed in gets its own
     * GlobalLayoutObserver.
     */
    private fun observeLayout(lottieAnimationView: LottieAnimationView) {
        lottieAnimationView.viewTreeObserver.addOnGlobalLayoutListener(
            GlobalLayoutObserver(lottieAnimationView),
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchHandler(view: View) {
        view.setOnTouchListener { v, event -> onTouch(v, event) }
    }

    /**
     * Halves the alpha while pressed and restores full alpha on release or cancel. Returning false
     * lets the view's normal click handling still receive the event.
     */
    private fun onTouch(v: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> v.alpha = 0.5f
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> v.alpha = 1.0f
        }
        return false
    }

    private fun clearTouchListener(view: View) {
        view.setOnTouchListener(null)
    }

    // Callbacks for the subtitle switcher
    private fun unselectCurrent(current: View, view: View?) {
        (current as? TextView)?.isSelected = false
    }

    /**
     * Selection drives the marquee, so the incoming subtitle scrolls only outside always-on. The
     * outgoing one was deselected by unselectCurrent.
     */
    private fun restoreSelected(view: TextView) {
        view.isSelected = !alwaysOn
    }

    // Callbacks for the title switcher
    private fun unselectView(current: View, view: View?) {
        (current as? TextView)?.isSelected = false
    }

    /**
     * Same rule for the title: the incoming view is selected only when always-on is off.
     */
    private fun restoreView(view: TextView) {
        view.isSelected = !alwaysOn
    }

    /**
     * A null or empty label removes the view from focus and clears its description. Any other
     * label makes the view focusable with that description.
     */
    private fun setDescription(view: View, label: String?) {
        if (label.isNullOrEmpty()) {
            view.isFocusable = false
            view.contentDescription = null
        } else {
            view.isFocusable = true
            view.contentDescription = label
        }
    }
}
