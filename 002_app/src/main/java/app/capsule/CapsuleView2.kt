/*
 * Renders a status-bar capsule: it inflates a bound layout, sizes the pill-shaped container, and
 * fills left and right content wrappers with switchers that swap picture views (A) and title views
 * (B). Data enters through updateData and goes to a lazily built presenter. The presenter calls
 * back through the CapsuleContract methods, chiefly updateDisplayModel and updateCapsuleSize.
 * Those methods apply layout types, switcher content, padding, camera cutout size, a background
 * effect and a bubble image. Width changes of more than 20 px that are marked animated go either
 * through an immediate-mode helper or through a value animator that slides the side contents or
 * drives a COE engine; other changes apply at once. capsuleWidth, capsuleHeight, widthChanging and
 * capsuleEngine are shared across these paths. On API 33 and later, capsuleEngine also ties
 * layout, visibility and detach to engine play, pause and release.
 */
package app.capsule

import app.card.IdRes

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import app.animation.ButtonAnimations
import app.card.CardEngine
import app.card.DrawableRes
import app.card.Logger2
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.display.CompareHelper
import app.display.getEntranceDrawBackground
import app.display.isCapsuleDisplayBlank
import app.display.isEntranceDrawRadiusAndStroke
import app.display.isNeedDisplayStroke
import app.display.isNotSetBackgroundAndRadius
import app.ui.binding.CapsuleBinding
import app.widget.card.CapsuleEngine
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.TextComponent
import util.ContextUtil
import kotlin.math.abs

/**
 * The lint suppression covers the constructor, which takes a CardEngine besides the Context, so
 * this view cannot come from XML inflation.
 */
@SuppressLint("ViewConstructor")
class CapsuleView2(
    context: Context,
    private val engine: CardEngine
) : FrameLayout(context), CapsuleContract {
    /**
     * Built on first use and passed into the presenter, so both read the same current display
     * model.
     */
    private val model: CapsuleModel by lazy {
        CapsuleModel(context, engine)
    }

    /**
     * Many contract methods only forward here; the first access constructs the presenter with this
     * view as its callback target.
     */
    internal val presenter: CapsulePresenter by lazy {
        CapsulePresenter(engine, model, this@CapsuleView2)
    }

    /**
     * First touched by initView during construction, so the layout is inflated, through the
     * wrapped context, while the view is being built.
     */
    private val binding: CapsuleBinding by lazy {
        CapsuleBinding.inflate(LayoutInflater.from(ContextUtil.wrap(context)))
    }

    /**
     * A single 0 to 1 animator over 200 ms, reused for every width change; startWidthAnimation
     * clears its listeners before each run.
     */
    private val translationAnimator: ValueAnimator by lazy {
        ButtonAnimations.createFloatAnimator(0.0f, 1.0f, 200L)
    }

    /**
     * Set once in initView from the card type; when true, width and transition animations go
     * through immediateHelper instead of translationAnimator.
     */
    private var immediateMode = false
    /**
     * Its end listener releases the widthChanging flag that updateCapsuleSize raised, then asks
     * the presenter for a fresh update.
     */
    private val immediateHelper: ImmediateCapsuleAnimationHelper by lazy {
        ImmediateCapsuleAnimationHelper(context, binding.capsuleContainer, presenter.animationConfig(), engine).apply {
            setEndListener {
                this@CapsuleView2.widthChanging = false
                presenter.requestUpdate()
            }
        }
    }

    /**
     * Each switcher is created on first access, including from updateASwitchers or
     * updateBSwitchers when its side's layout type does not show it.
     */
    private val leftASwitcher: CapsuleViewSwitcher by lazy { createLeftASwitcher(context) }
    private val leftBSwitcher: CapsuleViewSwitcher by lazy { createLeftBSwitcher(context) }
    private val rightASwitcher: CapsuleViewSwitcher by lazy { createRightASwitcher(context) }
    private val rightBSwitcher: CapsuleViewSwitcher by lazy { createRightBSwitcher(context) }

    /**
     * Stays null unless addCapsuleRadiusBgIfNeeded installed a resource; while null, applyStroke
     * and the corner-radius update in applyCapsuleSize do nothing.
     */
    private var backgroundDrawable: GradientDrawable? = null
    /**
     * Last applied types; applyLayoutTypes compares against them so that a wrapper is rebuilt only
     * on change or on a full refresh.
     */
    private var leftLayoutType: LayoutType = LayoutType.NONE
    private var rightLayoutType: LayoutType = LayoutType.NONE
    /**
     * Current or target size in px. In the animated path of updateCapsuleSize these fields move to
     * the target before the animation ends.
     */
    private var capsuleWidth = 0
    private var capsuleHeight = 0
    /**
     * Taken from the display model's coeDrawable on each updateDisplayModel; null disables every
     * COE call in layout, visibility, detach and playCoeAnimation.
     */
    private var capsuleEngine: CapsuleEngine? = null
    /**
     * Lets onLayout start the COE engine once; onVisibilityChanged replays only after that first
     * layout has happened.
     */
    private var firstLayout = true
    /**
     * Exposed through isWidthChanging. It is raised in the animated branch of updateCapsuleSize
     * and cleared by applyCapsuleSize or by the immediate helper's end listener.
     */
    @Volatile
    internal var widthChanging = false
    /**
     * Holds a refresh-marked effect that arrived while the host could not animate, until
     * notifyCanStartAnimation(true) retries it.
     */
    private var pendingBgEffect: StatusBarCapsuleData.BgEffect? = null
    /**
     * Recomputed on each read; the identity hash separates log lines of several views that share
     * one host instance id.
     */
    private val logTag: String
        get() = "CapsuleView${engine.host.instanceId}_View_${System.identityHashCode(this)}"

    /**
     * initView runs inside the constructor and reads engine.cardFrontend and engine.cardData, so
     * both must already be usable on the engine passed in.
     */
    init {
        Logger2.debug(logTag) { "CapsuleView init" }
        initView()
    }

    /**
     * LinearLayout params with wrap width and full height; setViewWidth later replaces the width
     * with the picture width.
     */
    private fun createLeftASwitcher(context: Context): CapsuleViewSwitcher {
        return CapsuleViewSwitcher(context).apply {
            setFactory { createLeftAView(context) }
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Builds the left picture view, marked by the true flag; it fills and centers in the switcher
     * and receives the engine.
     */
    private fun createLeftAView(context: Context): View {
        return CapsuleView(context, null, 0, true).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
            setEngin(engine)
        }
    }

    /**
     * Unlike the A switchers, it gets no layout params here; applyLeftContent supplies
     * MarginLayoutParams when it adds it.
     */
    private fun createLeftBSwitcher(context: Context): CapsuleViewSwitcher {
        return CapsuleViewSwitcher(context).apply {
            setFactory { createLeftBView(context) }
        }
    }

    /**
     * Builds the left title view: full width, wrapped height, centered; it receives only the host
     * instance id, not the engine.
     */
    private fun createLeftBView(context: Context): View {
        return CapsuleView3(context, null, 0, true).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            setInstanceId(engine.host.instanceId)
        }
    }

    /**
     * Mirrors the left A switcher, with a false flag for the right side.
     */
    private fun createRightASwitcher(context: Context): CapsuleViewSwitcher {
        return CapsuleViewSwitcher(context).apply {
            setFactory { createRightAView(context) }
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private fun createRightAView(context: Context): View {
        return CapsuleView(context, null, 0, false).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
            setEngin(engine)
        }
    }

    /**
     * Params come from applyRightContent when it adds this switcher.
     */
    private fun createRightBSwitcher(context: Context): CapsuleViewSwitcher {
        return CapsuleViewSwitcher(context).apply {
            setFactory { createRightBView(context) }
        }
    }

    /**
     * Mirrors createLeftBView with a false flag.
     */
    private fun createRightBView(context: Context): View {
        return CapsuleView3(context, null, 0, false).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            setInstanceId(engine.host.instanceId)
        }
    }

    /**
     * The root is added first so the container exists before it is sized. The height is 48 dp for
     * the "stretch" category and 30 dp otherwise; at density 3, 30 dp gives 90 px.
     */
    private fun initView() {
        addView(binding.root)
        // Gives the effect image its own hardware layer for the animated drawable it may play.
        binding.bgEffectImage.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        immediateMode = "immediate" == engine.cardFrontend.cardType
        capsuleHeight = if ("stretch" == engine.cardData.category) {
            ViewStyleUtils.dpToPx(context, 48.0f)
        } else {
            ViewStyleUtils.dpToPx(context, 30.0f)
        }
        // A blank capsule keeps a fixed 80 dp width at zero alpha, so it takes space without being
        // seen; otherwise the width wraps its content.
        if (engine.cardData.isCapsuleDisplayBlank()) {
            capsuleWidth = ViewStyleUtils.dpToPx(context, 80.0f)
            binding.capsuleContainer.alpha = 0.0f
            ViewStyleUtils.setViewSize(binding.capsuleContainer, capsuleWidth, capsuleHeight)
        } else {
            binding.capsuleContainer.alpha = 1.0f
            ViewStyleUtils.setViewSize(binding.capsuleContainer, ViewGroup.LayoutParams.WRAP_CONTENT, capsuleHeight)
        }
        // Runs after sizing so that the stroke and background apply to the container as sized.
        addCapsuleRadiusBgIfNeeded()
    }

    /**
     * getEntranceDrawBackground is given -1 as its default. A background is drawn for the results
     * 0 and 2, and for -1 when isNotSetBackgroundAndRadius is false. Any other result, such as 1,
     * leaves backgroundDrawable null and skips applyStroke. The chosen resource must be a
     * GradientDrawable, or the cast throws.
     */
    private fun addCapsuleRadiusBgIfNeeded() {
        val entranceDrawBackground = engine.cardData.getEntranceDrawBackground(-1)
        val notSetBackgroundAndRadius = engine.cardData.isNotSetBackgroundAndRadius()
        val needDisplayStroke = engine.cardData.isNeedDisplayStroke()
        Logger2.info(logTag) {
            "addCapsuleRadiusBgIfNeeded entranceDrawBackground=$entranceDrawBackground, " +
                    "notSetBackgroundAndRadius=$notSetBackgroundAndRadius, needDisplayStroke=$needDisplayStroke, " +
                    "isSupportSmoothOutline2=${ViewStyleUtils.isSmoothRadiusEnabled()}"
        }
        if (entranceDrawBackground == 0 || entranceDrawBackground == 2 ||
            (entranceDrawBackground == -1 && !notSetBackgroundAndRadius)
        ) {
            // The smooth-radius resource is used when ViewStyleUtils reports smooth radius
            // enabled.
            val drawable = if (ViewStyleUtils.isSmoothRadiusEnabled()) {
                ResourcesCompat.getDrawable(context.resources, DrawableRes.capsuleBgSmooth, null) as GradientDrawable
            } else {
                ResourcesCompat.getDrawable(context.resources, DrawableRes.capsuleBg, null) as GradientDrawable
            }
            backgroundDrawable = drawable
            binding.capsuleContainer.background = backgroundDrawable
            // No color is passed, so a shown stroke uses applyStroke's default grey.
            applyStroke(needDisplayStroke)
        }
    }

    /**
     * A change animates only when animated is true and it differs from the current width by more
     * than 20 px. For example, 300 to 310 px applies directly, while 300 to 400 px animates. The
     * fields change only after the animation starts, so startWidthAnimation still reads the old
     * width.
     */
    override fun updateCapsuleSize(newWidth: Int, newHeight: Int, animated: Boolean) {
        val diff = abs(capsuleWidth - newWidth)
        Logger2.debug(logTag) { "startWidthChangeAnimationIfNeeded: " +
                "[$capsuleWidth, $capsuleHeight], [$newWidth, $newHeight], $animated" }
        if (diff > 20 && animated) {
            // Immediate mode cancels helper animations and hands the new size to the helper; the
            // end listener later clears widthChanging.
            if (immediateMode) {
                resetImpl(newWidth, newHeight)
            } else {
                startWidthAnimation(newWidth, newHeight)
            }
            // Set after the animation starts because applyCapsuleSize, which startWidthAnimation
            // calls when growing, clears the flag.
            widthChanging = true
            capsuleWidth = newWidth
            capsuleHeight = newHeight
        } else {
            // The direct path also clears widthChanging. The COE size is updated only while the
            // view is visible and attached.
            applyCapsuleSize(newWidth, newHeight)
            if (this.visibility == View.VISIBLE && this.isAttachedToWindow) {
                playCoeAnimation(false, "setRootLayoutParams", newWidth, newHeight)
            }
        }
    }

    override fun attachEngine(engine: CardEngine) {
        Logger2.info(logTag) { "attachEngine" }
    }

    override fun isWidthChanging(): Boolean {
        return widthChanging
    }

    override fun blockViewUpdate(block: Boolean) {
        Logger2.info(logTag) { "blockViewUpdate: $block" }
        presenter.requestUpdate()
    }

    /**
     * The order matters. Direction comes first, then the wrapper layout types, so the switchers
     * are updated inside the wrappers that now hold them. Padding follows. capsuleEngine is
     * replaced last, and a model without coeDrawable sets it to null.
     */
    override fun updateDisplayModel(displayModel: StatusBarCapsuleData, allComponents: Boolean, onlyBackground: Boolean) {
        setLayoutDirectionIfNeeded(displayModel.isFirstLoad)
        applyLayoutTypes(displayModel.leftContentType, displayModel.rightContentType, allComponents)
        setBgEffectDataIfNeeded(displayModel.bgEffect)
        setBubble(displayModel.bubble)
        applyCameraSize(displayModel.size.cameraWidth, displayModel.size.safeSize)
        // Each call returns early when its side's model is null, after emptying the current view,
        // or when the model is not marked refresh.
        updateASwitchers(true, displayModel, allComponents)
        updateASwitchers(false, displayModel, allComponents)
        updateBSwitchers(true, displayModel, allComponents)
        updateBSwitchers(false, displayModel, allComponents)
        applyPadding(displayModel.size.leftPadding, displayModel.size.rightPadding)
        capsuleEngine = displayModel.coeDrawable?.drawable
    }

    /**
     * Acts only in immediate mode. An index of 1 animates to white and any other index to the
     * hole, with true as the last argument.
     */
    override fun capsuleDisappearAnimationStart(disappearIndex: Int) {
        Logger2.info(logTag) { "capsuleDisappearAnimationStart: $disappearIndex, $immediateMode" }
        if (!immediateMode) return
        if (disappearIndex != 1) {
            immediateHelper.animateCapsuleToHole(capsuleWidth, capsuleHeight, true)
        } else {
            immediateHelper.animateCapsuleToWhite(capsuleWidth, capsuleHeight, true)
        }
    }

    /**
     * Mirrors the disappear case: an index of 1 starts from blank and any other index from the
     * hole.
     */
    override fun capsuleDisplayAnimationStart(displayIndex: Int) {
        Logger2.info(logTag) { "capsuleDisplayAnimationStart: $displayIndex, $immediateMode" }
        if (!immediateMode) return
        if (displayIndex != 1) {
            immediateHelper.animateHoleToCapsule(capsuleWidth, capsuleHeight, true)
        } else {
            immediateHelper.animateBlankToCapsule(capsuleWidth, capsuleHeight, true)
        }
    }

    override fun capsuleMiddleBlankWidth(blankWidth: Float) {
        presenter.setMiddleBlankWidth(blankWidth)
    }

    /**
     * Returns the presenter's parameter with this view's size stamped into preWidth and preHeight,
     * which restoreParameters reads back.
     */
    fun getCapsuleParameter(): StatusBarCapsuleData.Parameter {
        return presenter.currentParameter().apply {
            this.preWidth = capsuleWidth
            this.preHeight = capsuleHeight
        }
    }

    /**
     * Builds the same helper animations with false as the last argument. It returns null outside
     * immediate mode, for a null type, or for any string not matched exactly.
     */
    override fun getCapsuleTransitionAnimatorSet(type: String?): Animator? {
        Logger2.info(logTag) { "getCapsuleTransitionAnimatorSet: type=$type, isImmediateCardType=$immediateMode, capsuleWidth=$capsuleWidth, capsuleHeight=$capsuleHeight" }
        if (!immediateMode) return null
        return when (type) {
            "getAnimatorFromWhite" -> immediateHelper.animateBlankToCapsule(
                capsuleWidth,
                capsuleHeight,
                false
            )

            "getAnimatorToWhite" -> immediateHelper.animateCapsuleToWhite(
                capsuleWidth,
                capsuleHeight,
                false
            )

            "getAnimatorFromHole" -> immediateHelper.animateHoleToCapsule(
                capsuleWidth,
                capsuleHeight,
                false
            )

            "getAnimatorToHole" -> immediateHelper.animateCapsuleToHole(
                capsuleWidth,
                capsuleHeight,
                false
            )

            "getAnimatorCurrentToWhite" -> immediateHelper.animateCurrentToWhite(capsuleWidth, capsuleHeight)
            "getAnimatorCurrentToHole" -> immediateHelper.animateCurrentToHole(capsuleWidth, capsuleHeight)
            "getAnimatorCurrentToCapsule" -> immediateHelper.animateCurrentToCapsule(capsuleWidth, capsuleHeight)
            else -> null
        }
    }

    override fun maskSensitiveInformation(mask: Boolean) {
        Logger2.info(logTag) { "maskSensitiveInformation: $mask" }
        presenter.maskSensitiveInformation(mask)
    }

    /**
     * The stroke color comes from the presenter's display model; when that model is absent,
     * applyStroke falls back to its default color.
     */
    override fun needDisplayStroke(show: Boolean) {
        Logger2.debug(logTag) { "needDisplayStroke=$show, ${presenter.displayModel()?.strokeColor}" }
        applyStroke(show, presenter.displayModel()?.strokeColor)
    }

    /**
     * A pending effect is retried only when canStart is true. Then canStart goes to the current
     * picture view on each side whose layout type includes an A switcher. The casts hold because
     * the A factories only create CapsuleView.
     */
    override fun notifyCanStartAnimation(canStart: Boolean) {
        Logger2.info(logTag) { "notifyCanStartAnimation:$canStart, pendingBgEffect=$pendingBgEffect" }
        if (canStart) {
            // The retry checks engine.host.canStartAnimation itself rather than canStart, and
            // pendingBgEffect is cleared after the attempt.
            pendingBgEffect?.let {
                setBgEffectDataIfNeeded(it)
                pendingBgEffect = null
            }
        }
        if (hasASwitcher(leftLayoutType)) {
            (leftASwitcher.currentView as CapsuleView).handPictureAnimation(canStart)
        }
        if (hasASwitcher(rightLayoutType)) {
            (rightASwitcher.currentView as CapsuleView).handPictureAnimation(canStart)
        }
    }

    /**
     * Forwards to the same picture views as notifyCanStartAnimation, for sides whose layout
     * includes an A switcher.
     */
    override fun notifyCanStartPreAnimation(showLog: Boolean) {
        Logger2.debug(logTag) { "notifyCanStartPreAnimation: $showLog" }
        if (hasASwitcher(leftLayoutType)) {
            (leftASwitcher.currentView as CapsuleView).handPrePictureAnimation(showLog)
        }
        if (hasASwitcher(rightLayoutType)) {
            (rightASwitcher.currentView as CapsuleView).handPrePictureAnimation(showLog)
        }
    }

    /**
     * Outside immediate mode, an unfinished width slide is cancelled before the presenter is told
     * of the attach. Reading translationAnimator here creates it if needed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Logger2.info(logTag) { "onAttachedToWindow 1.50.21_ums_16.50.21_52bb3b8" }
        if (!immediateMode && translationAnimator.isRunning) {
            translationAnimator.cancel()
        }
        presenter.onAttached()
    }

    /**
     * Stops whichever width animation the mode uses, then releases the COE engine through
     * onDetachCleanup.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger2.info(logTag) { "onDetachedFromWindow 1.50.21_ums_16.50.21_52bb3b8" }
        if (!immediateMode && translationAnimator.isRunning) {
            translationAnimator.cancel()
        }
        if (immediateMode) {
            immediateHelper.cancelAllAnimations()
        }
        onDetachCleanup()
    }

    /**
     * Only with a COE engine, the first layout while visible starts it with start=false at the
     * stored size. Later layouts do not replay it.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (capsuleEngine != null) {
            Logger2.debug(logTag) { "onLayout. changed=$changed, width=${right - left}, height=${bottom - top}, " +
                    "isVisible=${visibility == VISIBLE}, isFirstShowCoe=$firstLayout" }
            if (this.visibility == View.VISIBLE && firstLayout) {
                playCoeAnimation(false, "onLayout", capsuleWidth, capsuleHeight)
                firstLayout = false
            }
        }
    }

    /**
     * On API 33 and later, becoming visible after the first layout replays with start=true. Hiding
     * pauses the engine and clears the signature tag, so the next playCoeAnimation binds it again.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        val engine = capsuleEngine ?: return
        Logger2.debug(logTag) { "onVisibilityChanged, visibility=$visibility" }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (visibility == View.VISIBLE) {
                if (!firstLayout) {
                    playCoeAnimation(true, "onVisibilityChanged, visibile=true", capsuleWidth, capsuleHeight)
                }
            } else {
                engine.pause()
                CompareHelper.setStringTag(this, IdRes.coeSignatureTag, null)
            }
        }
    }

    override fun setCameraHeight(height: Float) {
        Logger2.info(logTag) { "cameraHeight: $height" }
        presenter.setCameraHeight(height)
    }

    override fun setCameraTopMargin(margin: Float) {
        Logger2.info(logTag) { "cameraTopMargin: $margin" }
        presenter.setCameraTopMargin(margin)
    }

    override fun setDisplayMode(mode: Int) {
        Logger2.info(logTag) { "setDisplayMode: $mode" }
        presenter.setDisplayMode(mode)
    }

    override fun setFirstPageChangeUpdate() {
        presenter.setFirstPageChangeUpdate()
    }

    /**
     * Only the presenter receives the limit; capsuleHeight appears in the log alone.
     */
    override fun setMaxHeight(height: Int) {
        Logger2.info(logTag) { "setMaxHeight: $height, capsuleHeight=$capsuleHeight" }
        presenter.setMaxHeight(height)
    }

    /**
     * The components reach the presenter before update() runs, so the update works from this data.
     */
    override fun updateData(components: SparseArray<Component>) {
        Logger2.infoWithData(logTag, { "updateData" }, components)
        presenter.setComponents(components)
        presenter.update()
    }

    /**
     * The presenter is restored first. The saved size is then applied directly, with no animation
     * or COE update, and widthChanging is cleared.
     */
    fun restoreParameters(parameter: StatusBarCapsuleData.Parameter) {
        Logger2.info(logTag) { "restoreParameters: params=$parameter, density=${context.resources.displayMetrics.density}" }
        presenter.restoreParameters(parameter)
        applyCapsuleSize(parameter.preWidth, parameter.preHeight)
    }

    /**
     * Layout params and the corner radius change only when the size differs. The radius is half
     * the height, which keeps the ends round; a 90 px height gives a 45 px radius. The fields and
     * widthChanging are updated either way.
     */
    private fun applyCapsuleSize(newWidth: Int, newHeight: Int) {
        val lp = binding.capsuleContainer.layoutParams
        if (lp.width != newWidth || lp.height != newHeight) {
            lp.width = newWidth
            lp.height = newHeight
            binding.capsuleContainer.layoutParams = lp
            backgroundDrawable?.cornerRadius = (newHeight / 2.0f)
        }
        capsuleWidth = newWidth
        capsuleHeight = newHeight
        widthChanging = false
    }

    /**
     * Only on a first load; the direction from the current display model wins over the
     * configuration's direction.
     */
    private fun setLayoutDirectionIfNeeded(firstLoad: Boolean) {
        if (firstLoad && context.resources != null && context.resources.configuration != null) {
            val direction = model.getCurrentDisplayModel()?.layoutDirection ?: context.resources.configuration.layoutDirection
            Logger2.info(logTag) { "setLayoutDirection: $direction" }
            this.layoutDirection = direction
        }
    }

    /**
     * allComponents forces both sides to be rebuilt even when their types are unchanged.
     */
    private fun applyLayoutTypes(
        left: LayoutType,
        right: LayoutType,
        allComponents: Boolean
    ) {
        if (leftLayoutType != left || allComponents) {
            leftLayoutType = left
            applyLeftContent(leftLayoutType)
        }
        if (rightLayoutType != right || allComponents) {
            rightLayoutType = right
            applyRightContent(rightLayoutType)
        }
    }

    /**
     * A null effect drops any pending one. An effect not marked refresh leaves the image as it is.
     * A refreshed effect is shown now when the host allows animation, otherwise it is deferred.
     */
    private fun setBgEffectDataIfNeeded(bgEffect: StatusBarCapsuleData.BgEffect?) {
        when {
            bgEffect == null -> pendingBgEffect = null
            !bgEffect.refresh -> {}
            else -> {
                val drawable = bgEffect.drawable
                if (engine.host.canStartAnimation) {
                    Logger2.info(logTag) { "[wave][update] show effect" }
                    binding.bgEffectImage.setImageDrawable(drawable)
                    (drawable as? AnimatedImageDrawable)?.apply {
                        // A repeat count of 0 plays an AnimatedImageDrawable once.
                        repeatCount = 0
                        start()
                    }
                } else {
                    // Keep the effect until notifyCanStartAnimation allows playing it
                    Logger2.info(logTag) { "[wave][update] not show effect, wait notify" }
                    // The copy keeps refresh set so that the retry in notifyCanStartAnimation
                    // passes the refresh check.
                    pendingBgEffect = bgEffect.copy(refresh = true)
                }
            }
        }
    }

    /**
     * The wrapper is emptied first, so the switchers it held are detached before they are added
     * again. The A switcher keeps its creation params. The B switcher gets a 2 dp start margin
     * alone, a 4 dp start margin after A (AB), or 2 dp start and 4 dp end before A (BA).
     */
    private fun applyLeftContent(type: LayoutType) {
        val host = binding.leftContentWrapper
        host.removeAllViews()
        when (type) {
            LayoutType.NONE -> Logger2.log(logTag, "onLeftContentLayoutTypeChange type none.")
            LayoutType.A -> host.addView(leftASwitcher)
            LayoutType.AB -> {
                host.addView(leftASwitcher)
                val leftLayoutParams =
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply { marginStart = dpToPx(CAPSULE_A_MARGIN) }
                host.addView(leftBSwitcher, leftLayoutParams)
            }

            LayoutType.B -> {
                val leftLayoutParams =
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply { marginStart = dpToPx(CAPSULE_B_MARGIN) }
                host.addView(leftBSwitcher, leftLayoutParams)
            }

            LayoutType.BA -> {
                val leftLayoutParams =
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply {
                        marginStart = dpToPx(CAPSULE_B_MARGIN)
                        marginEnd = dpToPx(CAPSULE_A_MARGIN)
                    }
                host.addView(leftBSwitcher, leftLayoutParams)
                host.addView(leftASwitcher)
            }
        }
    }

    /**
     * Mirrors the left side toward the outer end. AB puts B after A with 4 dp start and 2 dp end
     * margins. B alone gets 2 dp end, and BA puts B with 4 dp end before A.
     */
    private fun applyRightContent(type: LayoutType) {
        val host = binding.rightContentWrapper
        host.removeAllViews()
        when (type) {
            LayoutType.NONE -> Logger2.log(logTag, "onRightContentLayoutTypeChange type none.")
            LayoutType.A -> host.addView(rightASwitcher)
            LayoutType.AB -> {
                host.addView(rightASwitcher)
                val rightLayoutParams =
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply {
                        marginStart = dpToPx(CAPSULE_A_MARGIN)
                        marginEnd = dpToPx(CAPSULE_B_MARGIN)
                    }
                host.addView(rightBSwitcher, rightLayoutParams)
            }

            LayoutType.B -> {
                val rightLayoutParams =
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply { marginEnd = dpToPx(CAPSULE_B_MARGIN) }
                host.addView(rightBSwitcher, rightLayoutParams)
            }

            LayoutType.BA -> {
                val rightLayoutParams =
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply { marginEnd = dpToPx(CAPSULE_A_MARGIN) }
                host.addView(rightBSwitcher, rightLayoutParams)
                host.addView(rightASwitcher)
            }
        }
    }

    /**
     * The left side uses iconA and the right iconA0. On a full refresh, unless the model is
     * isUpdateWidget, the hidden next view is filled and swapped in with a transition. Otherwise
     * the current view is updated in place. The switcher width then follows the side's picture
     * width.
     */
    private fun updateASwitchers(
        isLeft: Boolean,
        displayModel: StatusBarCapsuleData,
        allComponents: Boolean
    ) {
        val model = if (isLeft) displayModel.iconA else displayModel.iconA0
        val switcher = if (isLeft) leftASwitcher else rightASwitcher
        if (model == null) {
            (switcher.currentView as? ViewGroup)?.removeAllViews()
            return
        }
        if (!model.refresh) return
        // Running swaps are cancelled first so that currentView and nextView are settled before
        // one is chosen.
        switcher.cancelAnimations()
        val useNext = allComponents && !model.isUpdateWidget
        val targetView =
            if (useNext) switcher.nextView as CapsuleView else switcher.currentView as CapsuleView
        val size = displayModel.size
        val width = if (isLeft) size.leftPictureWidth else size.rightPictureWidth
        val height = if (isLeft) size.leftPictureHeight else size.rightPictureHeight
        targetView.updateView(model, width, height)
        if (useNext) {
            val type = transitionType(displayModel.updateTransform, null)
            switcher.showNextWithAnimation(type)
        }
        setViewWidth(switcher, width)
        val picModel = model.image
        doSweepLightEffect(picModel?.sweepLightEffect, targetView, allComponents)
    }

    /**
     * The left side uses titleB and the right titleB0. The view lays out within the available text
     * width, while the switcher itself is sized to the text width. Afterwards the title icon's
     * component state is synced to the host.
     */
    private fun updateBSwitchers(
        isLeft: Boolean,
        displayModel: StatusBarCapsuleData,
        allComponents: Boolean
    ) {
        val title = if (isLeft) displayModel.titleB else displayModel.titleB0
        val switcher = if (isLeft) leftBSwitcher else rightBSwitcher
        if (title == null) {
            (switcher.currentView as? ViewGroup)?.removeAllViews()
            return
        }
        if (!title.refresh) return
        switcher.cancelAnimations()
        val mainTitle = title.mainTitle
        // A main title effect of "none" updates in place even on a full refresh, so there is no
        // swap and no transition.
        val skipAnimation = mainTitle?.transformEffect == "none"
        val useNext = allComponents && !skipAnimation
        val targetView =
            if (useNext) switcher.nextView as CapsuleView3 else switcher.currentView as CapsuleView3
        val size = displayModel.size
        val width = if (isLeft) size.leftTextAvailableWidth else size.rightTextAvailableWidth
        targetView.updateTitle(title, width)
        if (useNext) {
            val type = transitionType(displayModel.updateTransform, mainTitle?.transformEffect)
            switcher.showNextWithAnimation(type)
        }
        val targetWidth = if (isLeft) size.leftTextWidth else size.rightTextWidth
        setViewWidth(switcher, targetWidth)
        doSweepLightEffect(mainTitle?.sweepLightEffect, targetView, allComponents)
        TextComponent.syncComponentState(engine.host, title.titleIcon)
    }

    /**
     * Only refreshed bubbles change the image; if the host has no bubble image view, the call does
     * nothing.
     */
    private fun setBubble(bubble: StatusBarCapsuleData.Bubble?) {
        if (bubble != null && bubble.refresh) {
            Logger2.info(logTag) { "setBubbleData: $bubble, ${engine.host.bubbleImage}" }
            engine.host.bubbleImage?.setImageDrawable(bubble.drawable)
        }
    }

    // A direction wins; otherwise a COE drawable forces "fadeBlur", then the title's own effect
    private fun transitionType(
        transform: TransformDirection?,
        mainTitleEffect: String?
    ): String {
        // A switchers pass null for the title effect, so with no direction they get "fadeBlur" or
        // "fade". Any direction other than null, NONE or UP yields "down".
        return when (transform) {
            null, TransformDirection.NONE -> {
                // This reads the model's current display model, not the instance passed to
                // updateDisplayModel.
                val drawable = model.getCurrentDisplayModel()?.coeDrawable
                when {
                    drawable != null -> "fadeBlur"
                    mainTitleEffect != null -> mainTitleEffect
                    else -> "fade"
                }
            }
            TransformDirection.UP -> "up"
            else -> "down"
        }
    }

    /**
     * Only the outer side of each wrapper is padded; setPaddingRelative zeroes the other three
     * sides, and nothing is set when the value is unchanged.
     */
    private fun applyPadding(leftPadding: Int, rightPadding: Int) {
        if (binding.leftContentWrapper.paddingStart != leftPadding) {
            binding.leftContentWrapper.setPaddingRelative(leftPadding, 0, 0, 0)
        }
        if (binding.rightContentWrapper.paddingEnd != rightPadding) {
            binding.rightContentWrapper.setPaddingRelative(0, 0, rightPadding, 0)
        }
    }

    /**
     * Both side margins of the camera view get the same safe size; the params are reassigned only
     * when a value differs.
     */
    private fun applyCameraSize(cameraWidth: Int, cameraSafeMargin: Int) {
        val lp = binding.cameraView.layoutParams as ViewGroup.MarginLayoutParams
        if (cameraSafeMargin != lp.leftMargin || cameraSafeMargin != lp.rightMargin || lp.width != cameraWidth) {
            Logger2.info(logTag) { "setCameraSize : width=$cameraWidth, safeSie=$cameraSafeMargin" }
            lp.leftMargin = cameraSafeMargin
            lp.rightMargin = cameraSafeMargin
            lp.width = cameraWidth
            binding.cameraView.layoutParams = lp
        }
    }

    /**
     * The view must already have layout params; they are reassigned only on change, which avoids a
     * needless relayout.
     */
    private fun setViewWidth(view: View, width: Int) {
        val layoutParams = view.layoutParams
        if (layoutParams.width != width) {
            layoutParams.width = width
            view.layoutParams = layoutParams
        }
    }

    // Slides the side contents while the capsule width changes; with a COE engine the size is animated instead
    private fun startWidthAnimation(targetWidth: Int, targetHeight: Int) {
        // The parenthesized widths only label log lines.
        val instanceId = "(" + capsuleWidth + " - " + targetWidth + ")"
        // The offset is half the width change. Shrinking 400 to 300 gives origin 50: contents
        // slide 0 to 50 px inward, and the size is applied at the end. Growing 300 to 400 gives
        // origin -50: the container is resized to 400 at once, and contents start 50 px inward and
        // slide back to 0.
        val origin = (capsuleWidth - targetWidth) / 2.0f
        val startDist = if (origin > 0) 0f else abs(origin)
        val endDist = if (origin > 0) origin else 0f
        val startWidth = capsuleWidth
        // Clearing listeners stops a previous run's targets from reacting to this run.
        translationAnimator.removeAllListeners()
        translationAnimator.removeAllUpdateListeners()
        translationAnimator.addUpdateListener {
            val progress = it.animatedFraction
            val translation = lerp(startDist, endDist, progress)
            // With a COE engine the width is interpolated instead; at a fraction of 0.5 from 300
            // to 400, it passes 350 while the content stays untranslated.
            if (capsuleEngine != null) {
                val size = lerp(startWidth.toFloat(), targetWidth.toFloat(), progress)
                playCoeAnimation(false, "xAnimator-update", size.toInt(), capsuleHeight)
            } else {
                applyTranslation(translation, instanceId)
            }
        }
        // End handling is given to TranslationXListener, along with this view, the target width
        // and the start width.
        translationAnimator.addListener(
            TranslationXListener(instanceId, this, targetWidth, instanceId, this, startWidth)
        )
        // The running animator is exposed on the host under a tag, which
        // onTranslationXAnimationEnd clears.
        engine.host.setTag(IdRes.translationAnimatorTag, translationAnimator)
        presenter.onWidthAnimationStart(capsuleWidth, targetWidth)
        // When growing, room is made before the slide. When shrinking, the old size stays until
        // the end handler applies the target.
        if (origin < 0) {
            applyCapsuleSize(targetWidth, targetHeight)
            // This checks the presenter's display model for a coeDrawable rather than
            // capsuleEngine.
            if (presenter.displayModel()?.coeDrawable == null) {
                applyTranslation(startDist, "$instanceId init")
            }
        }
        translationAnimator.start()
    }

    /**
     * Translations reset before the final width is applied with the current height, and the
     * presenter learns of the end last.
     */
    internal fun onTranslationXAnimationEnd(width: Int) {
        Logger2.info(logTag) { "capsule TranslationX onAnimationEnd capsuleWidth=$width" }
        engine.host.setTag(IdRes.translationAnimatorTag, null)
        binding.leftContentWrapper.translationX = 0f
        binding.rightContentWrapper.translationX = 0f
        applyCapsuleSize(width, capsuleHeight)
        presenter.onWidthAnimationEnd(width)
    }

    /**
     * Positive distances move the left wrapper right and the right wrapper left, toward the
     * middle; in RTL the sign flips.
     */
    private fun applyTranslation(distance: Float, instanceId: String) {
        var translation = distance
        if (ViewStyleUtils.isRtl(context)) {
            translation = -distance
        }
        Logger2.debugWithModule(logTag, { "$instanceId update translationX=$translation, getShown=$isShown" }, "CapsuleView")
        binding.leftContentWrapper.translationX = translation
        binding.rightContentWrapper.translationX = -translation
    }

    /**
     * Example: lerp(0, 50, 0.4) gives 20.
     */
    private fun lerp(a: Float, b: Float, fraction: Float): Float {
        return a + (b - a) * fraction
    }

    /**
     * This does nothing without an engine or below API 33. The engine is rebound only when its
     * describe() signature differs from the one tagged on this view, while size and radius are
     * pushed on every call. The first argument is 2 with smooth radius and 0 otherwise; the second
     * is 20 dp.
     */
    internal fun playCoeAnimation(start: Boolean, invoke: String, width: Int, height: Int) {
        val engine = capsuleEngine ?: return
        Logger2.debug(logTag) { "playCoeAnimation invoke=$invoke, playStaticFrame=$start, width=$width, heigt=$height" }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val sign = engine.drawable.describe()
            // Re-attach only when the engine state differs from the one already bound to this view
            if (CompareHelper.getStringTag(this, IdRes.coeSignatureTag) != sign) {
                CompareHelper.setStringTag(this, IdRes.coeSignatureTag, sign)
                engine.play(this, start)
            }
            engine.setParam("u_capsuleSize", width, height)
            val radius = if (ViewStyleUtils.isSmoothRadiusEnabled()) 2.0f else 0f
            engine.setScaleAndRadius(radius, ViewStyleUtils.dpToPxFloat(context, 20.0f))
        }
    }

    /**
     * A sweep runs only when the effect string is non-empty, the update is a full refresh and
     * GallaVel allows it; each call builds a new SweepAnimator.
     */
    private fun doSweepLightEffect(
        sweepLightEffect: String?,
        targetView: View,
        allComponents: Boolean
    ) {
        Logger2.info(logTag) { "doSweepLightEffectAnimation sweepLightEffect=$sweepLightEffect, $allComponents" }
        if (!sweepLightEffect.isNullOrEmpty() && allComponents && GallaVel.sweepLightEnabled) {
            val sweepAnimator = SweepAnimator(targetView)
            val layoutDirection = model.getCurrentDisplayModel()?.layoutDirection ?: context.resources.configuration.layoutDirection
            sweepAnimator.startSweep(layoutDirection, sweepLightEffect)
        }
    }

    /**
     * Nothing changes when card data says the entrance draws radius and stroke itself, or when no
     * background was installed. A shown stroke is 1 dp, parsed for night mode, and grey when the
     * color is null or empty; hiding sets the width to 0.
     */
    private fun applyStroke(show: Boolean, strokeColor: String? = null) {
        val entranceDrawRadiusAndStroke = engine.cardData.isEntranceDrawRadiusAndStroke()
        Logger2.info(logTag) { "needDisplayStrokeInner:$show, $entranceDrawRadiusAndStroke, $strokeColor, $backgroundDrawable" }
        if (!entranceDrawRadiusAndStroke && backgroundDrawable != null) {
            if (show) {
                val colorString = if (strokeColor.isNullOrEmpty()) "#40959595" else strokeColor
                backgroundDrawable?.setStroke(
                    dpToPx(DEFAULT_STROKE_DP),
                    ViewStyleUtils.parseColorWithContext(colorString, context, engine.isNightMode)
                )
            } else {
                backgroundDrawable?.setStroke(0, 0)
            }
        }
    }

    /**
     * Running helper animations are cancelled before the new width is applied.
     */
    private fun resetImpl(newWidth: Int, newHeight: Int) {
        immediateHelper.cancelAllAnimations()
        immediateHelper.runImmediateWidth(newWidth, newHeight)
    }

    /**
     * Only on API 33 and later. The engine is released and the tag cleared, so a later
     * playCoeAnimation binds again; capsuleEngine itself keeps its reference.
     */
    private fun onDetachCleanup() {
        val eng = capsuleEngine
        if (eng != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            eng.release()
            CompareHelper.setStringTag(this, IdRes.coeSignatureTag, null)
        }
    }

    /**
     * Margins convert through the presenter, while initView converts through ViewStyleUtils.
     */
    private fun dpToPx(dp: Float): Int = presenter.toPx(dp)

    /**
     * NONE and B hold no picture switcher, so those sides' picture views receive no animation
     * notices.
     */
    private fun hasASwitcher(layoutType: LayoutType): Boolean {
        return layoutType == LayoutType.A || layoutType == LayoutType.AB || layoutType == LayoutType.BA
    }

    /**
     * Stroke width and content gaps in dp, converted with dpToPx where used.
     */
    companion object {
        private const val DEFAULT_STROKE_DP = 1f
        private const val CAPSULE_A_MARGIN = 4f
        private const val CAPSULE_B_MARGIN = 2f
    }
}
