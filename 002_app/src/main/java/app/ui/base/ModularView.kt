/*
 * Renders one card as a three-layer RelativeLayout built from a tree of components. A background
 * frame sits at the bottom, a vertical content column sits in the middle, and a stroke frame sits
 * on top. The two outer frames are pinned to the content column's edges. An attached CardEngine
 * feeds SparseArrays of components into updateData. The first unblocked update turns each
 * "expanded" component's section children into modules, whose views are stacked in the column;
 * later updates reuse those modules, rebuild them and toggle their visibility. After the sections,
 * the expanded component's attributes and the host card info choose between a plain background
 * with corners and stroke, or (on Android 13 and later) a COE renderer. That renderer is played
 * through posted, after-layout callbacks. The view also relays animation gates, always-on state
 * and lock-screen capsule calls to its sections and capsule.
 */
package app.ui.base

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.graphics.ColorUtils

import app.card.CardEngine
import app.card.ColorRes
import app.card.DimenRes
import app.card.DrawableRes
import app.card.EngineCallback
import app.card.Logger2
import app.card.R
import app.card.GallaVel
import app.card.GallaVel.AlwaysOnListener
import app.card.GallaVel.CardEntrance
import app.card.ViewStyleUtils

import app.animation.CardAnimHelper as AnimationController
import app.animation.CardAnimEndListener

import app.display.getCapsuleMiddleBlankWidth
import app.display.getEntranceDrawBackground
import app.display.getStringTag
import app.display.isCapsuleCoverCameraHole
import app.display.isEntranceDrawRadiusAndStroke
import app.display.isNeedDisplayStroke
import app.display.isNotSetBackgroundAndRadius
import app.display.setStringTag

import app.widget.card.CapsuleEngine
import app.widget.card.ColorFlowView

import com.oplus.ule.lite.components.CategoryComponent
import com.oplus.ule.lite.components.CenterComponent
import com.oplus.ule.lite.components.CoeDrawable
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.ExpandedComponent
import com.oplus.ule.lite.components.TrailingComponent

import util.ContextUtil

import callback.CapsuleCallbackSet

import util.DpConverter

import lockscreen.capsule.view.LockScreenCapsuleModel
import lockscreen.capsule.view.LockScreenCapsuleView

import modular.center.ModularCenterAccessCard
import modular.center.ModularCenterBreenoCompanion
import modular.center.ModularCenterCommon
import modular.center.ModularCenterMirrorView
import modular.center.CenterMirrorComponent
import modular.center.CenterPickUpView
import modular.center.CenterGuideModule
import modular.center.ModularCenterGuideView
import modular.center.CenterSwitchesModule
import modular.center.ModularCenterGraphicHighlight
import modular.center.ModularCenterTextHighlight
import modular.center.B1B2CenterLayoutPresenter

import solbevex.ModularSolbeVex
import solbevex.ModularLeadingSwitches

import modular.trailing.ModularTrailingTrafficLanes
import modular.trailing.TrailingMultiView
import modular.trailing.TrailingProgressView
import modular.trailing.TrailingWinRateView
import modular.trailing.ModularTrailingElement
import modular.trailing.ModularTrailingProgressText
import modular.trailing.TrailingMultiTexts
import modular.trailing.ModularTrailingLongText
import modular.trailing.ModularTrailingTrafficCongestion
import modular.trailing.ModularTrailingMultiButtons

/**
 * Must be built through the secondary constructor, because entrance is lateinit and is read when
 * sections are created. attachEngine must run before updateData, since nearly every
 * engine-dependent path returns early until engine is set.
 */
class ModularView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), EngineCallback, AlwaysOnListener {
    /**
     * The secondary constructor extends this with "." followed by the entrance and the entranceId,
     * so each card instance logs under its own tag.
     */
    private var logTag: String = "ModularView"
    /**
     * Stays 0 until the secondary constructor body runs, which happens after all property
     * initializers and the init block.
     */
    private var entranceId: Long = 0L
    private lateinit var entrance: CardEntrance
    /**
     * Assigned only in attachEngine. Methods that can run before that check ::engine.isInitialized
     * and log and return instead of throwing.
     */
    private lateinit var engine: CardEngine

    /**
     * When true, updateComponents stores the incoming array in pendingComponents instead of
     * touching views. blockViewUpdate(false) replays the stored array.
     */
    @Volatile
    private var blockViewUpdate = false

    // leading section data
    private var leadingSection: ModularBase? = null
    /**
     * Kept so later updates can toggle its visibility, and so inflateCenterSection can decide
     * whether center goes at index 0 or 1.
     */
    private var leadingView: View? = null

    // center section data
    private var centerSection: ModularBase? = null
    private var centerView: View? = null

    // secondary trailing section data
    private var secondaryTrailingSection: ModularBase? = null
    /**
     * Filled by trailing components whose extraTrailing is false.
     */
    private var secondaryTrailingView: View? = null

    // trailing section data
    private var trailingSection: ModularBase? = null
    /**
     * Filled by trailing components whose extraTrailing is true.
     */
    private var trailingView: View? = null

    // expand section data
    private var currentComponent: ExpandedComponent? = null

    // coe graphics renderer
    private var modularRenderer: CapsuleEngine? = null

    /**
     * Set on the first update that is not blocked. From then on updateComponents takes the
     * reuse-and-refresh path instead of the full inflate path.
     */
    private var hasReceivedData = false
    /**
     * Holds only the most recent blocked update, because each blocked call overwrites it. It is
     * reset to null as soon as an update is actually applied.
     */
    private var pendingComponents: SparseArray<Component>? = null

    /**
     * Created only in attachEngine and only for the Notification entrance. Every capsule method
     * checks entranceNotificationAndCapsuleIsInitialized first.
     */
    private lateinit var capsuleView: LockScreenCapsuleView

    /**
     * Created on demand the first time a "colorFlow" background is bound while the global flag is
     * on. After that it is passed to every later background bind.
     */
    private var colorFlowView: ColorFlowView? = null

    /**
     * Every child view and resource lookup goes through this wrapped context. The first property
     * initializer that needs it (cardImageView) resolves it during construction.
     */
    private val couiContext: Context by lazy {
        ContextUtil.wrap(context)
    }

    /**
     * Lazy, so the controller is built on first use, after the secondary constructor has set
     * entranceId. A plain initializer would run before that body and capture 0. The same instance
     * is shared by all sections, the capsule and setOnCardAnimEndListener.
     */
    private val refreshAnimation: AnimationController by lazy {
        AnimationController(couiContext, entranceId)
    }

    // background image of the card
    private val cardImageView: ImageView = ImageView(couiContext)

    // background of the content of the card
    private val backgroundLayout: FrameLayout = FrameLayout(couiContext)

    // card border as a stroke thing to surround the card
    private val borderLayout: View = FrameLayout(couiContext)

    // card radius
    private var roundCornerRadius: Int = ViewStyleUtils.dpToPx(couiContext, DP_ROUND_CORNER_RADIUS)

    // main content layout: for leading, center, trailing sections above
    private val contentLayout: LinearLayout = LinearLayout(couiContext)

    /**
     * Builds the layer stack once: background, then content, then border. Later updates only
     * change the children and drawables of these three layers.
     */
    init {
        // A generated id is required because the border and background params below align to the
        // content column by id.
        contentLayout.id = generateViewId()
        contentLayout.orientation = LinearLayout.VERTICAL
        contentLayout.minimumHeight = ViewStyleUtils.dpToPx(couiContext, DP_MIN_CONTENT_HEIGHT)
        contentLayout.gravity = Gravity.CENTER_VERTICAL
        contentLayout.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // One params object is shared by the border and the background. Both align start, top, end
        // and bottom to contentLayout, so they always take the content column's bounds, which is
        // at least 84dp tall.
        val contentLayoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        contentLayoutParams.addRule(ALIGN_START, contentLayout.id)
        contentLayoutParams.addRule(ALIGN_TOP, contentLayout.id)
        contentLayoutParams.addRule(ALIGN_END, contentLayout.id)
        contentLayoutParams.addRule(ALIGN_BOTTOM, contentLayout.id)
        borderLayout.layoutParams = contentLayoutParams
        backgroundLayout.layoutParams = contentLayoutParams
        cardImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // The image fills the background frame and is center-cropped. A background bind in
        // applyBackground removes it along with the frame's other children.
        backgroundLayout.addView(cardImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // All three layers start with the configuration's direction. applyLayoutDirection may
        // later override the background and each section view.
        backgroundLayout.layoutDirection = couiContext.resources.configuration.layoutDirection
        contentLayout.layoutDirection = couiContext.resources.configuration.layoutDirection
        borderLayout.layoutDirection = couiContext.resources.configuration.layoutDirection
        // Add order sets drawing order: the background goes under the content and the border is
        // drawn over it.
        addView(backgroundLayout)
        addView(contentLayout)
        addView(borderLayout)
    }

    /**
     * Calls the primary constructor first, so the init block runs before entranceId and entrance
     * get their values here.
     */
    constructor(context: Context, entranceId: Long, entrance: CardEntrance) : this(context, null as AttributeSet?, 0) {
        this.logTag += ".$entrance$entranceId"
        this.entranceId = entranceId
        this.entrance = entrance
    }

    /**
     * Maps a shown TrailingComponent's category to a module class. It returns null for other
     * component types, hidden components and unknown categories; unknown categories are also
     * logged. For example, "traffic-lanes" and "large-image" both yield
     * ModularTrailingTrafficLanes. Only "multi-buttons" also receives the component's
     * extraTrailing flag.
     */
    private fun createTrailingComponent(context: Context, component: Component): ModularBase? =
        if (component is TrailingComponent && component.isShown) {
            var module: ModularBase? = null
            when (component.category) {
                "traffic-congestion" -> {
                    module = ModularTrailingTrafficCongestion(context, entranceId, entrance)
                }

                "multi-texts" -> {
                    module = TrailingMultiTexts(context, entranceId, entrance)
                }

                "multi-buttons" -> {
                    module = ModularTrailingMultiButtons(context, entranceId, entrance, component.extraTrailing)
                }

                "traffic-lanes", "large-image" -> {
                    module = ModularTrailingTrafficLanes(context, entranceId, entrance)
                }

                "win-rate" -> {
                    module = TrailingWinRateView(context, entranceId, entrance)
                }

                "progress" -> {
                    module = TrailingProgressView(context, entranceId, entrance)
                }

                "long-text" -> {
                    module = ModularTrailingLongText(context, entranceId, entrance)
                }

                "progress-text" -> {
                    module = ModularTrailingProgressText(context, entranceId, entrance)
                }

                "multi-params" -> {
                    module = TrailingMultiView(context, entranceId, entrance)
                }

                "diff-element" -> {
                    module = ModularTrailingElement(context, entranceId, entrance)
                }

                else -> {
                    Logger2.error(logTag, "error TrailingComponent: " + component.category)
                }
            }
            // The module's direction comes from sourceId. applyLayoutDirection later acts on it
            // only when it equals "ltr" or "rtl".
            module?.direction = component.sourceId
            module
        } else {
            null
        }

    /**
     * True only for the Notification entrance after attachEngine has created the capsule, so every
     * capsule call is a no-op elsewhere.
     */
    private fun entranceNotificationAndCapsuleIsInitialized(): Boolean {
        return ::capsuleView.isInitialized && entrance == CardEntrance.Notification
    }

    /**
     * Starts or stops an animated background image according to the host's canStartAnimation.
     * Nothing happens unless the image view is attached and its drawable is an
     * AnimatedImageDrawable. This covers static images and an emptied background.
     */
    private fun notifyWebpBgCanStartAnimationIfNeeded() {
        if (!::engine.isInitialized) {
            Logger2.error(logTag, "notifyWebpBgCanStartAnimationIfNeeded engine is null.")
            return
        }
        if (cardImageView.isAttachedToWindow && cardImageView.drawable is AnimatedImageDrawable) {
            if (engine.host.canStartAnimation) {
                (cardImageView.drawable as AnimatedImageDrawable).start()
            } else {
                (cardImageView.drawable as AnimatedImageDrawable).stop()
            }
        }
    }

    /**
     * Returns a radius in dp, not px: 26 when the card info says the capsule covers the camera
     * hole and the entrance is StatusBar, otherwise 20. It reads engine without a guard, so
     * callers must run after attachEngine.
     */
    private fun getRoundCornerType(): Float {
        val capsuleCoverCameraHole =
            engine.host.cardInfo.isCapsuleCoverCameraHole()

        return if (capsuleCoverCameraHole && entrance == CardEntrance.StatusBar) {
            LARGS_ROUND_CORNER_TYPE
        } else {
            DEFAULT_ROUND_CORNER_TYPE
        }
    }

    /**
     * The ColorFlowView is created at most once, and only for animationType "colorFlow" with
     * GallaVel.colorFlowEnabled. Binding of the layer, image view and optional color flow is then
     * delegated to ViewStyleUtils.
     */
    private fun setCustomBackground(expandedComponent: ExpandedComponent) {
        if ("colorFlow" == expandedComponent.animationType && this.colorFlowView == null && GallaVel.colorFlowEnabled) {
            this.colorFlowView = ColorFlowView(couiContext)
            colorFlowView!!.setEngine(engine)
        }
        ViewStyleUtils.bindExpandedBackground(
            backgroundLayout,
            cardImageView,
            colorFlowView,
            expandedComponent,
            expandedComponent.isFirstLoad,
            couiContext,
            engine
        )
    }

    /**
     * Skips all work when the background layer's tag already holds this component's background
     * description, unless force is set. Otherwise it stores the new description and clears the
     * layer. It then branches on the entrance draw mode. Mode 0 gives black for "immediate" cards,
     * the custom background if a color or image exists, and the theme card color for day or night
     * otherwise. Mode 1 draws nothing. Modes 2 to 4 draw only a custom background. Any other value
     * leaves the layer cleared.
     */
    private fun applyBackground(component: ExpandedComponent, force: Boolean) {
        if (backgroundLayout.getStringTag(R.id.tag_key_background) != component.describeBackground() || force) {
            // The tag is written before any branch runs. Calling again with the same description
            // is therefore skipped even when the branch drew nothing, unless force is set.
            backgroundLayout.setStringTag(R.id.tag_key_background, component.describeBackground())
            Logger2.info(logTag) { "applyBackground : " + component.describeBackground() }
            // Removes every child, including the cardImageView added in init, and resets the
            // color. A branch that draws nothing leaves the layer transparent.
            backgroundLayout.removeAllViews()
            backgroundLayout.setBackgroundColor(Color.TRANSPARENT)
            val drawBackground: Int = engine.host.cardInfo.getEntranceDrawBackground()
            val isSupportImmediate =
                engine.cardFrontend.cardType == IMMEDIATE_CARD_TYPE
            // Either a non-empty color string or a non-empty image string counts as having a
            // custom background.
            val hasBackground =
                !TextUtils.isEmpty(component.bgColor) || !TextUtils.isEmpty(component.bgImage)
            when (drawBackground) {
                0 -> {
                    if (isSupportImmediate) {
                        Logger2.info(logTag) { "isImmediateCard card set black." }
                        backgroundLayout.setBackgroundColor(Color.BLACK)
                        return
                    } else {
                        if (hasBackground) {
                            Logger2.info(logTag) {
                                "setCustomBackground color = " + component.bgColor + " || image = " + component.bgImage
                            }
                            setCustomBackground(component)
                        } else {
                            Logger2.info(logTag) { "setDefaultBackground" }
                            // The night flag picks between the two card background color
                            // resources, resolved with the view's theme.
                            val currentNightMode = engine.isNightMode
                            val color = if (currentNightMode) {
                                ColorRes.cardBackgroundNight
                            } else {
                                ColorRes.cardBackground
                            }
                            backgroundLayout.setBackgroundColor(
                                resources.getColor(
                                    color, context.theme
                                )
                            )
                        }
                    }
                }

                1 -> {
                    Logger2.info(logTag) { "not need set background" }
                }

                2, 3, 4 -> {
                    Logger2.info(logTag) {
                        "only setCustomBackground " + hasBackground + " color " + component.bgColor + " || image = " + component.bgImage
                    }
                    if (hasBackground) {
                        setCustomBackground(component)
                    }
                }
            }

        }
    }

    /**
     * Redraws the outline and stroke only when a tag changes. The tag combines the component's
     * border description with the current stroke flag, for example "<border> | true". If the card
     * info says the entrance draws its own radius and stroke, only the tag is updated. Otherwise
     * the outline is clipped to the corner type, and the border is either colored or cleared.
     */
    private fun applyRoundCornerAndStroke(component: ExpandedComponent) {
        val needDisplayStroke = engine.host.cardInfo.isNeedDisplayStroke()
        val tag = component.copyBorderString() + " | $needDisplayStroke"
        if (borderLayout.getStringTag(R.id.tag_key_stroke) != tag) {
            borderLayout.setStringTag(R.id.tag_key_stroke, tag)
            Logger2.trace(logTag, { "applyRoundCornerAndStroke change border" }, "ModularView")
            val entranceDrawRadiusAndStroke =
                engine.host.cardInfo.isEntranceDrawRadiusAndStroke()
            if (entranceDrawRadiusAndStroke) {
                Logger2.info(logTag) { "render engine don't draw the radius." }
            } else {
                Logger2.info(logTag) { "setViewOutlineRoundCorner " + getRoundCornerType() }
                setOutline(
                    resources,
                    this,
                    getRoundCornerType()
                )
                if (needDisplayStroke) {
                    val strokeColor = component.strokeColor
                    val context: Context = couiContext
                    val isNightMode =
                        engine.isNightMode
                    var parseColorWithContext = ViewStyleUtils.parseColorWithContext(strokeColor, context, isNightMode)
                    // A transparent parse result falls back to the default stroke color resource;
                    // this covers both an unparsable and an explicitly transparent color. Any
                    // other color keeps its RGB with alpha forced to 0x40, so an opaque red
                    // becomes red at 64/255 opacity.
                    parseColorWithContext = if (parseColorWithContext == Color.TRANSPARENT) {
                        couiContext.resources.getColor(ColorRes.strokeBorderDefault)
                    } else {
                        ColorUtils.setAlphaComponent(parseColorWithContext, 0x40)
                    }
                    strokeBorderColor(parseColorWithContext)
                } else {
                    clearStrokeBorder()
                }
            }
        }
    }

    /**
     * The fallback path always uses the day card color resource, whatever the night mode is. The
     * outline is applied with disableHardware = false.
     */
    private fun applyDefaultBackgroundAndRoundCorner() {
        Logger2.info(logTag) { "applyBackgroundAndRoundCornerCompatible" }
        backgroundLayout.setBackgroundColor(
            resources.getColor(ColorRes.cardBackground, context.theme)
        )
        setOutline(
            resources, this, getRoundCornerType(), disableHardware = false
        )
    }

    /**
     * Keeps the stroke drawable installed but paints it transparent, so the border layer never
     * falls back to having no background.
     */
    private fun clearStrokeBorder() {
        strokeBorderColor(Color.TRANSPARENT)
    }

    /**
     * The drawable is mutated before its radius and stroke are changed, so the edits do not leak
     * into other users of the same resource. The radius is the corner type in dp, converted to px;
     * on the smooth-radius path it first passes through adjustFontSize. The stroke width dimension
     * is rounded to whole pixels.
     */
    private fun strokeBorderColor(borderColor: Int) {
        Logger2.info(logTag) { "strokeBorderColor borderColor = $borderColor" }

        val strokeDrawable: GradientDrawable = if (ViewStyleUtils.isSmoothRadiusEnabled()) {
            resources.getDrawable(DrawableRes.strokeBorderSmooth).mutate() as GradientDrawable
        } else {
            resources.getDrawable(DrawableRes.strokeBorder).mutate() as GradientDrawable
        }

        val radiusPx = if (ViewStyleUtils.isSmoothRadiusEnabled()) {
            dpToPx(
                getRoundCornerType().adjustFontSize(),
                couiContext
            )
        } else {
            dpToPx(getRoundCornerType(), couiContext)
        }

        strokeDrawable.setCornerRadius(radiusPx)
        val strokeWidthPx = DpConverter.round(couiContext.resources.getDimension(DimenRes.strokeWidth))
        strokeDrawable.setStroke(strokeWidthPx, borderColor)
        borderLayout.background = strokeDrawable
    }

    /**
     * Sends the laid-out size to the renderer's "u_cardSize" parameter. The arguments arrive as
     * right, left, bottom, top, so left 0 and right 1000 give a width of 1000. A null renderer
     * makes the call a no-op.
     */
    private fun notifyLayoutChanged(view: ModularView, right: Int, left: Int, bottom: Int, top: Int) {
        view.modularRenderer?.setParam(
            "u_cardSize", right - left, bottom - top
        )
        Logger2.trace(
            view.logTag,
            { "onLayout, width=" + (right - left) + ", heigh=" + (bottom - top) },
            "ModularView"
        )
    }

    /**
     * Re-evaluates the COE background on Android 13 and later. If the card is attached, visible
     * and not in always-on display, the static frame is played without the section layout
     * animation. If it is attached but hidden or in always-on display, only the fixed frame is
     * drawn. A detached card gets nothing.
     */
    private fun notifyAnimationIfReady() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return

        when {
            canStartCoeAnimation() -> playCoeAndLayoutAnimation(
                playStaticFrame = true,
                playLayoutAnim = false
            )
            isAttachedToWindow -> playCoeFixFrame()
        }
    }

    /**
     * Defers the size update until the renderer reports that its own layout is done. Nothing runs
     * if the renderer has been released.
     */
    private fun postLayoutChanged(view: ModularView, right: Int, left: Int, bottom: Int, top: Int) {
        view.modularRenderer?.runAfterLayout {
            notifyLayoutChanged(view, right, left, bottom, top)
        }
    }

    /**
     * All three conditions must hold: attached to a window, VISIBLE, and the host not in always-on
     * display. Before attachEngine it always answers false.
     */
    private fun canStartCoeAnimation(): Boolean {
        if (!::engine.isInitialized) {
            Logger2.info(logTag) { "canStartCoeAnimation engine is not isInitialized" }
            return false
        }
        val notAod = !engine.host.isAlwaysOnDisplay
        Logger2.debug(logTag) {
            "canStartCoeAnimation, attached=" + isAttachedToWindow + ", visible=" +
                (visibility == View.VISIBLE) + ", notAod=" + notAod
        }
        return isAttachedToWindow && visibility == View.VISIBLE && notAod
    }

    /**
     * Applies a COE drawable as the card background. It first adopts the current component's
     * renderer if none is held, since detaching nulls it. An unchanged drawable, compared by
     * toString through a tag, only queues switching the Breeno companion's animation off. A new
     * drawable updates the tag, the outline and the renderer's entrance. The renderer then plays
     * with the layout animation if it can, draws a fixed frame if attached but hidden or in
     * always-on display, or only logs when detached.
     */
    private fun applyEntranceBackground(coeDrawable: CoeDrawable) {
        // Breeno companion whose animation is switched off when the COE is not played
        var breenoCompanion: ModularCenterBreenoCompanion? = null
        // Captured before any posting, so the queued calls act on the center section present at
        // this moment.
        if (centerSection is ModularCenterBreenoCompanion) {
            breenoCompanion = centerSection as ModularCenterBreenoCompanion
        }

        //Reload capsule engine
        if (modularRenderer == null) {
            modularRenderer = currentComponent?.engine
        }
        if (backgroundLayout.getStringTag(R.id.tag_key_coe) == coeDrawable.toString()) {
            backgroundLayout.post {
                breenoCompanion?.setAnimationEnabled(false)
            }
            return
        }
        backgroundLayout.setStringTag(R.id.tag_key_coe, coeDrawable.toString())
        setOutline(
            resources, this, getRoundCornerType()
        )
        modularRenderer?.updateEntrance(coeDrawable)
        if (canStartCoeAnimation()) {
            playCoeAndLayoutAnimation(
                playStaticFrame = false,
                playLayoutAnim = true
            )
        } else {
            // The companion's animation is switched off through a post, so it happens after the
            // current message, alongside the posted play calls.
            backgroundLayout.post {
                breenoCompanion?.setAnimationEnabled(false)
            }
            if (isAttachedToWindow) {
                if (visibility != View.VISIBLE || engine.host.isAlwaysOnDisplay) {
                    playCoeFixFrame()
                    return
                }
            }

            Logger2.info(logTag) { "applyCoeBackground, dettachedToWindow.." }
        }
    }

    /**
     * The second hop of the play sequence. It waits for the renderer's layout before playing, and
     * does nothing if the renderer is gone.
     */
    private fun dispatchPlayCoeAndLayout(view: ModularView, playStaticFrame: Boolean, playLayoutAnim: Boolean) {
        view.modularRenderer?.runAfterLayout {
            playCoeAndLayoutCallback(view, playStaticFrame, playLayoutAnim)
        }
    }

    /**
     * Posts to the background layer first and then waits for the renderer's layout. The actual
     * play therefore runs after both the current message and the renderer's layout, never inline
     * with the caller.
     */
    private fun playCoeAndLayoutAnimation(
        playStaticFrame: Boolean,
        playLayoutAnim: Boolean
    ) {
        Logger2.debug(logTag) {
            "playCoeAndLayoutAnimation: playStaticFrame=$playStaticFrame, playLayoutAnim=$playLayoutAnim"
        }
        backgroundLayout.post {
            dispatchPlayCoeAndLayout(this, playStaticFrame, playLayoutAnim)
        }
    }

    /**
     * Plays the renderer onto the background layer, then pushes size and radius through
     * updateCardLayout. With playLayoutAnim set, a Breeno companion's animation is enabled only
     * when play returned true. A false or null result, including a released renderer, disables it.
     */
    private fun playCoeAndLayoutCallback(view: ModularView, playStaticFrame: Boolean, playLayoutAnim: Boolean) {
        val played = view.modularRenderer?.play(
            view.backgroundLayout,
            playStaticFrame
        )
        view.updateCardLayout()
        if (view.centerSection is ModularCenterBreenoCompanion && playLayoutAnim) {
            if (played == true) {
                (view.centerSection as ModularCenterBreenoCompanion).setAnimationEnabled(true)
            } else {
                (view.centerSection as ModularCenterBreenoCompanion).setAnimationEnabled(false)
            }
        }
    }

    /** Plays the fixed COE frame once the renderer has been laid out. */
    private fun playCoeFixFrame() {
        Logger2.debug(logTag) { "playCoeAndLayoutAnimation: playCoeFixFrame" }
        this.backgroundLayout.post { dispatchCoeFixFrame(this) }
    }

    /**
     * Returns silently if the renderer was released between the post and this call.
     */
    private fun dispatchCoeFixFrame(view: ModularView) {
        val engine = view.modularRenderer ?: return
        engine.runAfterLayout { coeFixFrameCallback(view) }
    }

    /**
     * Plays in static-frame mode, refreshes size and radius, then requests a render so the fixed
     * frame is drawn even without a running animation.
     */
    private fun coeFixFrameCallback(view: ModularView) {
        view.modularRenderer?.play(
            view.backgroundLayout, true
        )
        view.updateCardLayout()
        view.modularRenderer?.requestRender()
    }

    /**
     * Creates the leading module, which is null for a hidden or unknown category, and stores it
     * even when null. A null module adds no view. Otherwise the module gets the engine and the
     * shared animation controller, builds its view from the section's children and the full
     * component array, and is inserted at index 0 so it heads the column.
     */
    private fun inflateLeadingSection(
        component: CategoryComponent, array: SparseArray<Component>) {
        if (!::engine.isInitialized) {
            Logger2.error(logTag, "inflateLeadingSection engine is null.")
            return
        }
        Logger2.info(logTag) { "inflateLeadingSection: " + component.isShown }
        val section = createLeadingComponent(couiContext, component)
        leadingSection = section
        if (section != null) {
            section.attach(engine, refreshAnimation)
            val view = section.buildView(component.childNodes, array)
            leadingView = view
            applyLayoutDirection(view, leadingSection?.direction)
            contentLayout.addView(leadingView, 0, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ))
        }
    }

    /**
     * Same flow as the leading section, but the view is appended to the end of the column.
     * Trailing views therefore follow the order in which their sections are inflated.
     */
    private fun inflateTrailingSection(
        component: TrailingComponent, array: SparseArray<Component>) {
        if (!::engine.isInitialized) {
            Logger2.error(logTag, "inflateTrailingSection engine is null.")
            return
        }
        Logger2.info(logTag) { "inflateTrailingSection: " + component.isShown }
        val section = createTrailingComponent(couiContext, component)
        trailingSection = section
        if (section != null) {
            section.attach(engine, refreshAnimation)
            val view = section.buildView(component.childNodes, array)
            trailingView = view
            applyLayoutDirection(view, trailingSection?.direction)
            contentLayout.addView(trailingView, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ))
        }
    }

    /**
     * Mirrors inflateTrailingSection for trailing components without extraTrailing, and also
     * appends to the column's end.
     */
    private fun inflateSecondaryTrailingSection(
        component: TrailingComponent, array: SparseArray<Component>) {
        if (!::engine.isInitialized) {
            Logger2.error(logTag, "inflateTrailingSection engine is null.")
            return
        }
        Logger2.info(logTag) { "inflateTrailingSection: " + component.isShown }
        val section = createTrailingComponent(couiContext, component)
        secondaryTrailingSection = section
        if (section != null) {
            section.attach(engine, refreshAnimation)
            val view = section.buildView(component.childNodes, array)
            secondaryTrailingView = view
            applyLayoutDirection(view, secondaryTrailingSection?.direction)
            contentLayout.addView(secondaryTrailingView, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ))
        }
    }

    /**
     * Builds the center module and inserts its view right after a visible leading view. For
     * example, with a VISIBLE leading view the column becomes [leading, center, ...]. With no
     * leading view, or a leading view that is not VISIBLE, center is inserted at index 0, ahead of
     * any gone leading view.
     */
    private fun inflateCenterSection(
        component: CenterComponent, array: SparseArray<Component>) {
        if (!::engine.isInitialized) {
            Logger2.error(logTag, "inflateCenterSection engine is null.")
            return
        }
        Logger2.info(logTag) { "inflateCenterSection: " + component.isShown }
        val section = createCenterComponent(couiContext, component)
        centerSection = section
        if (section != null) {
            section.attach(engine, refreshAnimation)
            val view = section.buildView(component.childNodes, array)
            centerView = view
            applyLayoutDirection(view, centerSection?.direction)
            val i = if (leadingView != null && leadingView!!.visibility == VISIBLE) 1 else 0
            contentLayout.addView(centerView, i, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ))
        }
    }

    /**
     * Acts only on components typed "expanded" that are ExpandedComponent, and remembers that
     * component for later stroke and background calls. When the capsule covers the camera hole, a
     * COE drawable keyed by the component's id in the page data is used on Android 13 and later.
     * Without that drawable or OS level, the classic background, corner, stroke and entrance-color
     * path is used. Otherwise the default background and corner are applied, unless card info
     * forbids it.
     */
    private fun handleExpandedAttribute(component: Component) {
        if (!::engine.isInitialized) {
            Logger2.error(logTag, "handleExpandedAttribute engine is null.")
            return
        }

        Logger2.info(logTag) {
            "handleExpandedAttribute getEntranceDrawRadiusAndStroke: " +
                engine.host.cardInfo.isEntranceDrawRadiusAndStroke() +
                "  getEntranceDrawBackground " + engine.host.cardInfo.getEntranceDrawBackground() +
                "  isSupportSmoothOutline: " + ViewStyleUtils.isSmoothRadiusEnabled() +
                "  getNeedDisplayStroke: " + engine.host.cardInfo.isNeedDisplayStroke() +
                "  seedlingType: " + engine.cardFrontend.cardType +
                " capsuleCoverCameraHole: " + engine.host.cardInfo.isCapsuleCoverCameraHole() +
                " info: " + component.describe()
        }
        if (component.type == TYPE_COMPONENT_EXPANDED && component is ExpandedComponent) {
            val capsuleCoverCameraHole =
                engine.host.cardInfo.isCapsuleCoverCameraHole()

            currentComponent = component
            if (capsuleCoverCameraHole) {
                // Null page data, a null map or a missing id all give a null drawable, which
                // selects the classic path below.
                val coeDrawable = engine.cardFrontend.pageData?.coeDrawables?.let { cardIdCoeDrawableMap: Map<String, CoeDrawable?> ->
                    currentComponent?.let {
                        cardIdCoeDrawableMap[it.id]
                    }
                }
                if (coeDrawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    applyEntranceBackground(coeDrawable)
                } else {
                    applyBackground(component, false)
                    applyRoundCornerAndStroke(component)
                    notifyEntranceStrokeColor()
                }
            } else {
                val notSetBackgroundAndRadius = engine.host.cardInfo.isNotSetBackgroundAndRadius()
                Logger2.info(logTag) { "notSetBackgroundAndRadius: $notSetBackgroundAndRadius" }
                if (!notSetBackgroundAndRadius) {
                    applyDefaultBackgroundAndRoundCorner()
                }
            }
        }
    }

    /**
     * Reads the draw flag from cardData rather than host.cardInfo. Only when the entrance draws
     * its own radius and stroke does it send a "StrokeColorChange" event whose "color" entry is
     * the current component's stroke color, which may be null.
     */
    private fun notifyEntranceStrokeColor() {
        val entranceDrawRadiusAndStroke =
            engine.cardData.isEntranceDrawRadiusAndStroke()
        Logger2.info(logTag) {
            "notifyEntranceStrokeColor entranceDrawRadiusAndStroke:$entranceDrawRadiusAndStroke"
        }
        if (entranceDrawRadiusAndStroke) {
            val bundle = Bundle()
            bundle.putString("color", currentComponent?.strokeColor)
            notifyStatusChanged("StrokeColorChange", bundle)
        }
    }

    /**
     * The flag is only logged. Both calls re-read the host's always-on and can-start state
     * themselves.
     */
    fun handleAlwaysOnStateChanged(isAod: Boolean) {
        Logger2.info(logTag) { "onAlwaysOnStateChanged, isAOD=$isAod" }
        notifyAnimationIfReady()
        notifyWebpBgCanStartAnimationIfNeeded()
    }

    /**
     * Pushes the measured size, scale 1 and the corner radius in px to the renderer, then resets
     * its alpha. It runs after every play, so the size is whatever was last measured, and 0 before
     * the first measure.
     */
    private fun updateCardLayout() {
        val roundRadius = if (ViewStyleUtils.isSmoothRadiusEnabled()) {
            dpToPx(
                getRoundCornerType().adjustFontSize(),
                couiContext
            )
        } else {
            dpToPx(getRoundCornerType(), couiContext)
        }

        modularRenderer?.setParam("u_cardSize", measuredWidth, measuredHeight)
        modularRenderer?.setScaleAndRadius(1f, roundRadius)
        modularRenderer?.resetAlpha()
    }

    /**
     * Only these three types become sections; other children of an expanded component are skipped.
     */
    private fun isSectionComponent(component: Component): Boolean {
        return component is CategoryComponent || component is CenterComponent || component is TrailingComponent
    }

    /**
     * Only the exact strings "ltr" and "rtl" change anything. Each one sets both the section view
     * and the shared background layer, so the last section with a direction decides the
     * background's direction. Other values leave the directions from init unchanged.
     */
    private fun applyLayoutDirection(view: View, direction: String?) {
        Logger2.info(logTag) {
            "setLayoutDirectionIfNeeded: $view [$direction]"
        }
        if ("ltr" == direction) {
            view.layoutDirection = View.LAYOUT_DIRECTION_LTR
            this.backgroundLayout.layoutDirection = View.LAYOUT_DIRECTION_LTR
        } else if ("rtl" == direction) {
            view.layoutDirection = View.LAYOUT_DIRECTION_RTL
            this.backgroundLayout.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
    }

    /**
     * Only "mirror" and "switches" produce a leading module. The module's direction is taken from
     * the component's styleName.
     */
    private fun createLeadingComponent(context: Context, component: Component): ModularBase? {
        if (component is CategoryComponent && component.isShown) {
            var module: ModularBase? = null
            if (component.category == "mirror") {
                module = ModularSolbeVex(context, this.entranceId, entrance)
            } else if (component.category == "switches") {
                module = ModularLeadingSwitches(context, this.entranceId, entrance)
            } else {
                Logger2.error(logTag, "error LeadingComponent: " + component.category)
            }
            module?.direction = component.styleName
            return module
        }
        return null
    }

    /**
     * Maps a shown CenterComponent's category to a module, or to null with an error log for
     * unknown categories. Only "mirror1" and "mirror2" also receive the component itself. The
     * direction is taken from the component's label.
     */
    private fun createCenterComponent(context: Context, component: Component): ModularBase? {
        if (component is CenterComponent && component.isShown) {
            var module: ModularBase? = null
            when (component.category) {
                "common" -> {
                    module = ModularCenterCommon(context, entranceId, entrance)
                }

                "guide1" -> {
                    module = ModularCenterGuideView(context, entranceId, entrance)
                }

                "access-code" -> {
                    module = ModularCenterAccessCard(
                        context,
                        entranceId,
                        entrance
                    )
                }

                "mirror" -> {
                    module = CenterMirrorComponent(context, entranceId, entrance)
                }

                "switches" -> {
                    module = CenterSwitchesModule(context, entranceId, entrance)
                }

                "guide" -> {
                    module = CenterGuideModule(context, entranceId, entrance)
                }

                "pickup-code" -> {
                    module = CenterPickUpView(context, entranceId, entrance)
                }

                "breeno-companion" -> {
                    module = ModularCenterBreenoCompanion(context, entranceId, entrance)
                }

                "graphic-highlight" -> {
                    module = ModularCenterGraphicHighlight(context, entranceId, entrance)
                }

                "mirror1" -> {
                    module = ModularCenterMirrorView(context, entranceId, entrance, component)
                }

                "mirror2" -> {
                    module = B1B2CenterLayoutPresenter(context, entranceId, entrance, component)
                }

                "text-highlight" -> {
                    module = ModularCenterTextHighlight(context, entranceId, entrance)
                }

                else -> {
                    Logger2.error(logTag, "error CenterComponent: " + component.category)
                }
            }
            module?.direction = component.label
            return module
        }
        return null
    }

    /**
     * Throws when handed null, so a missing engine fails at attach time rather than later. The
     * capsule is created once, only for the Notification entrance. The view then registers itself
     * with the host for always-on state changes.
     */
    override fun attachEngine(cardEngine: CardEngine?) {
        Logger2.info(logTag) { "attachEngine $cardEngine" }
        if (cardEngine == null) {
            throw RuntimeException("Engine is null!!!")
        } else {
            engine = cardEngine
            if (!::capsuleView.isInitialized && entrance == CardEntrance.Notification) {
                capsuleView = LockScreenCapsuleView(
                    context, engine, refreshAnimation,
                    LockScreenCapsuleModel(engine, CapsuleCallbackSet())
                )
            }
            engine.host.addAodListener(this)
        }
    }

    override fun setScreenLocked(locked: Boolean) {
    }

    override fun setSecondaryScreenCapsuleDarkMode(darkMode: Boolean, flag: Boolean, value: Int) {
    }

    /**
     * Returns null for every entrance except Notification, and before the capsule exists.
     */
    override fun getLockScreenCapsuleView(isSingleLine: Boolean, textWidth: Int): View? {
        val entranceNotificationAndCapsuleIsInitialized =
            entranceNotificationAndCapsuleIsInitialized()
        return if (entranceNotificationAndCapsuleIsInitialized) capsuleView.getView(
            context,
            isSingleLine,
            textWidth
        ) else null
    }

    /**
     * Forwards the property to the capsule and also reports it to the center section as an
     * animation state. Non-Boolean values count as false, so the string "x" reports false.
     */
    override fun setLockScreenCapsuleProperty(key: String, value: Any) {
        if (entranceNotificationAndCapsuleIsInitialized()) {
            capsuleView.setProperty(key, value)
            centerSection?.onAnimationStateChanged(value as? Boolean ?: false)
        }
    }

    /**
     * Only the "lockscreenCapsuleSweepColor" key is answered by the capsule. Every other key, or
     * any non-Notification card, falls back to EngineCallback's default.
     */
    override fun getLockScreenCapsuleProperty(key: String): Any? {
        return if (entranceNotificationAndCapsuleIsInitialized() && ("lockscreenCapsuleSweepColor" == key)) {
            capsuleView.getProperty(key)
        } else super<EngineCallback>.getLockScreenCapsuleProperty(key)
    }

    override fun setMaxWidth(maxWidth: Int) {
    }

    override fun setMaxHeight(maxHeight: Int) {
    }

    /**
     * The argument is not consulted. The stroke is recomputed from the current card info for the
     * remembered component, and the tag check in applyRoundCornerAndStroke makes this a no-op
     * unless the flag or border changed.
     */
    override fun needDisplayStroke(need: Boolean) {
        if (!::engine.isInitialized) {
            Logger2.error(logTag, "needDisplayStroke engine is null.")
            return
        }

        if (currentComponent != null) {
            applyRoundCornerAndStroke(currentComponent!!)
        }
    }

    /**
     * A null or empty array is logged and ignored, so the view keeps showing its previous content.
     */
    override fun updateData(array: SparseArray<Component>?) {
        if (array == null || array.size() == 0) {
            Logger2.warn(logTag, "updateData allComponent is null or empty!")
            return
        }
        updateComponents(array)
    }

    /**
     * Applies one update. If blocked, it only caches the array. On the first applied update it
     * inflates every section of each expanded component. Later updates reuse modules: they inflate
     * late-appearing sections, rebuild shown ones and hide the others. Afterward the expanded
     * component's background attributes are applied, and a Notification card's capsule is rebound.
     */
    private fun updateComponents(array: SparseArray<Component>) {
        if (!::engine.isInitialized) {
            Logger2.error(logTag, "updateComponents engine is null.")
            return
        }

        Logger2.info(logTag) {
            "updateComponents --> isFirstLoad: " + array.get(0).isFirstLoad + " isAttachedToWindow: " +
                isAttachedToWindow + ", isBlockViewUpdate:" + blockViewUpdate + " hasReceivedData: " + hasReceivedData
        }

        // If block is opened, cache the update data
        if (blockViewUpdate) {
            // SparseArray.clone copies the key/value table but shares the components. Later
            // changes to the caller's array container do not alter the cached copy.
            pendingComponents = array.clone()
            return
        }
        // Cleared before applying, so a later blockViewUpdate(false) does not replay data that has
        // already been shown.
        pendingComponents = null
        val size = array.size()

        if (!hasReceivedData) {
            hasReceivedData = true
            var position = 0
            while (position < size) {
                array.keyAt(position)
                val component = array.valueAt(position)
                if (component.type == TYPE_COMPONENT_EXPANDED) {
                    // Only leading, center and trailing children are processed, in their
                    // child-node order, which also sets the trailing views' order.
                    val flatNodeList = component.childNodes.filter { child -> isSectionComponent(child) }
                    flatNodeList.forEach { section: Component ->
                        // Set Last here
                        section.childNodes.lastOrNull()?.run {
                            isLast = true
                        }
                        when (section) {
                            is CategoryComponent -> {
                                inflateLeadingSection(section, array)
                            }

                            is CenterComponent -> {
                                inflateCenterSection(section, array)
                            }

                            is TrailingComponent -> {
                                // extraTrailing true fills trailingSection and trailingView; false
                                // fills the secondary pair.
                                if (section.extraTrailing) {
                                    inflateTrailingSection(section, array)
                                } else {
                                    inflateSecondaryTrailingSection(section, array)
                                }
                            }

                            else -> {
                                Logger2.error(logTag, "unsupported Component: " + section.type)
                            }
                        }
                    }
                    // Runs after all sections exist, so the COE path can already see a Breeno
                    // companion in centerSection.
                    handleExpandedAttribute(component)
                }
                ++position
            }
        } else {
            // Update path. A shown section without a module is inflated now. A shown section with
            // a module is made visible and rebuilt through buildLayout. A hidden section's view is
            // set to GONE but kept, so it can return without being inflated again.
            var position = 0
            while (position < size) {
                array.keyAt(position)
                val component = array.valueAt(position)
                if (component.type == TYPE_COMPONENT_EXPANDED) {
                    val sections: List<Component> = component.childNodes.filter { child -> isSectionComponent(child) }
                    sections.forEach { section: Component ->
                        // Set Last here
                        section.childNodes.lastOrNull()?.run {
                            isLast = false
                        }
                        when (section) {
                            is CategoryComponent -> {
                                if (section.isShown) {
                                    if (leadingSection == null) {
                                        inflateLeadingSection(section, array)
                                    } else {
                                        // The non-null assertion relies on inflateLeadingSection
                                        // assigning leadingView whenever it assigns a non-null
                                        // leadingSection.
                                        leadingView!!.visibility = VISIBLE
                                        leadingSection!!.buildLayout(section.childNodes, array)
                                    }
                                } else {
                                    leadingView?.visibility = GONE
                                }
                            }

                            is CenterComponent -> {
                                if (section.isShown) {
                                    if (centerSection == null) {
                                        inflateCenterSection(section, array)
                                    } else {
                                        centerView!!.visibility = VISIBLE
                                        centerSection!!.buildLayout(section.childNodes, array)
                                    }
                                } else {
                                    centerView?.visibility = GONE
                                }
                            }

                            is TrailingComponent -> if (!section.extraTrailing) {
                                if (section.isShown) {
                                    if (secondaryTrailingSection == null) {
                                        inflateSecondaryTrailingSection(section, array)
                                    } else {
                                        secondaryTrailingView?.visibility = VISIBLE
                                        secondaryTrailingSection?.buildLayout(section.childNodes, array)
                                    }
                                } else {
                                    secondaryTrailingView?.visibility = GONE
                                }
                            } else {
                                if (section.isShown) {
                                    if (trailingSection == null) {
                                        inflateTrailingSection(section, array)
                                    } else {
                                        trailingView?.visibility = VISIBLE
                                        trailingSection?.buildLayout(section.childNodes, array)
                                    }
                                } else {
                                    trailingView?.visibility = GONE
                                }
                            }
                        }
                    }
                    // Paddings are refreshed only after every section of this expanded component
                    // has been updated or hidden.
                    leadingSection?.refreshRootPadding()
                    centerSection?.refreshRootPadding()
                    secondaryTrailingSection?.refreshRootPadding()
                    trailingSection?.refreshRootPadding()
                    handleExpandedAttribute(component)
                }
                ++position
            }
        }

        // Runs after either path, so the capsule always sees the same array the sections were
        // built from.
        if (entranceNotificationAndCapsuleIsInitialized()) {
            capsuleView.bindComponents(array)
        }
    }

    /**
     * Forwards the animation gate to the leading, center and secondary trailing sections, then
     * starts or stops an animated background image.
     */
    override fun notifyCanStartAnimation(canStart: Boolean) {
        if (!::engine.isInitialized) {
            Logger2.error(logTag, "notifyCanStartAnimation engine is null.")
            return
        }
        Logger2.info(logTag) { "[$entranceId] notifyCanStartAnimation" }

        leadingSection?.notifyCanStartAnimation(canStart)
        centerSection?.notifyCanStartAnimation(canStart)
        secondaryTrailingSection?.notifyCanStartAnimation(canStart)

        notifyWebpBgCanStartAnimationIfNeeded()
    }

    /**
     * Forwards the pre-animation gate to the same three sections as notifyCanStartAnimation.
     */
    override fun notifyCanStartPreAnimation(canStart: Boolean) {
        if (!::engine.isInitialized) {
            Logger2.error(logTag, "notifyCanStartPreAnimation engine is null.")
            return
        }
        Logger2.info(logTag) { "[$entranceId] notifyCanStartPreAnimation" }

        leadingSection?.notifyCanStartPreAnimation(canStart)
        centerSection?.notifyCanStartPreAnimation(canStart)
        secondaryTrailingSection?.notifyCanStartPreAnimation(canStart)
    }

    /**
     * Sets the block flag, then replays the cached update once the flag is false. For example,
     * block(true), updateData(A), updateData(B), block(false) applies only B. Calling block(true)
     * with pending data only keeps it cached.
     */
    override fun blockViewUpdate(block: Boolean) {
        Logger2.debug(logTag) {
            "blockViewUpdate => has pendingData:" + (pendingComponents != null) + ",block:" + block + "."
        }
        this.blockViewUpdate = block
        if (this.pendingComponents == null) {
            return
        }
        if (!this.blockViewUpdate) {
            updateComponents(this.pendingComponents!!)
        }
    }

    /**
     * Returns the parsed background color only when the remembered component has a color and no
     * image. An image, a missing color or no component at all yields null.
     */
    override fun getContentBgColor(): String? {
        val component = currentComponent
        if (component == null) {
            Logger2.warn(logTag, "getContentBgColor, component is null")
            return null
        }
        val hasBgImage = !component.bgImage.isNullOrEmpty()
        if (hasBgImage) {
            Logger2.info(logTag) { "getContentBgColor, component has bgImage" }
            return null
        }
        val hasBgColor = !component.bgColor.isNullOrEmpty()
        if (hasBgColor) {
            return ViewStyleUtils.parseBackgroundColor(component.bgColor)
        }
        Logger2.info(logTag) { "getContentBgColor, component has no bgColor" }
        return null
    }

    /**
     * Acts only when the component has a color but no image. Disabling clears the layer's color
     * and children. Re-enabling calls applyBackground with force, because the stored background
     * tag still matches and would otherwise skip the redraw.
     */
    override fun disableContentBgColor(disable: Boolean) {
        Logger2.info(logTag) { "disableContentBgColor , $disable" }
        val component = currentComponent
        if (component == null) {
            Logger2.warn(logTag, "disableContentBgColor, component is null")
            return
        }
        if (!component.bgImage.isNullOrEmpty()) {
            Logger2.info(logTag) { "disableContentBgColor, component has bgImage" }
            return
        } else if (!component.bgColor.isNullOrEmpty()) {
            if (disable) {
                backgroundLayout.setBackgroundColor(Color.TRANSPARENT)
                backgroundLayout.removeAllViews()
            } else {
                applyBackground(component, true)
            }
            return
        }
        Logger2.info(logTag) { "disableContentBgColor, component has no bgColor" }
    }

    /**
     * The event is dropped unless the host has a status listener and is currently shown.
     */
    private fun notifyStatusChanged(str: String, bundle: Bundle) {
        Logger2.info(logTag) { "onStatusChanged : event=$str params=$bundle" }
        val gallaVel = engine.host
        if (gallaVel.statusChangeListener != null && gallaVel.isShown) {
            gallaVel.statusChangeListener!!.onStatusChanged(str, bundle)
        }
    }

    /**
     * On Android 13 and later, with a renderer present, the new size goes through a post and then
     * the renderer's after-layout hook, so it reaches the renderer after both have settled.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        Logger2.trace(logTag, { "onLayout $changed $left $top $right $bottom" }, "ModularView")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && modularRenderer != null) {
            backgroundLayout.post { postLayoutChanged(this, right, left, bottom, top) }
        }
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        // Only a Breeno companion center section receives configuration changes.
        if (centerSection is ModularCenterBreenoCompanion) {
            (centerSection as ModularCenterBreenoCompanion).onConfigurationChanged(configuration)
        }
    }

    /**
     * On Android 13 and later the renderer is released and dropped. The next
     * applyEntranceBackground takes the renderer from the current component again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger2.debug(logTag) { "onDetachedFromWindow." }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        modularRenderer?.release()
        modularRenderer = null
    }

    /**
     * Measurement is left to RelativeLayout; this only logs. The logged expected width is
     * (screenWidthDp - 32) * density, so 360dp at density 3 gives 984px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val screenWidthDp = context.resources.configuration.screenWidthDp
        val density = context.resources.displayMetrics.density
        Logger2.trace(
            logTag,
            {
                "[ModularView] screenWidthDp: " + screenWidthDp + "density: " + density +
                    " expected width: " + (screenWidthDp - 32) * density
            },
            "ModularView"
        )
        Logger2.trace(
            logTag,
            { "[ModularView] onMeasure $widthMeasureSpec X $heightMeasureSpec $measuredWidth X $measuredHeight" },
            "ModularView"
        )
    }

    /**
     * Each visibility change re-runs notifyAnimationIfReady, which chooses between playing, a
     * fixed frame or nothing.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        Logger2.debug(logTag) { "onVisibilityChanged, visibility=$visibility" }
        notifyAnimationIfReady()
    }

    override fun setWidgetColor(color: Int, isPrimary: Boolean) {}

    /**
     * The boxed flag is unwrapped and passed on.
     */
    override fun onAlwaysOnStateChanged(isAod: Boolean?) {
        handleAlwaysOnStateChanged(isAod!!)
    }

    /**
     * Only logs the card data's middle-blank width; no layout is changed here.
     */
    override fun capsuleMiddleBlankWidth(width: Float) {
        if (!::engine.isInitialized) {
            Logger2.error(logTag, "capsuleMiddleBlankWidth engine is null.")
            return
        }
        Logger2.verbose(logTag) {
            "maskSensitiveInformation: " + engine.cardData.getCapsuleMiddleBlankWidth()
        }
    }

    /**
     * Sets the listener on the single shared controller and returns that controller. The same
     * instance was handed to every section and to the capsule.
     */
    override fun setOnCardAnimEndListener(listener: CardAnimEndListener?): AnimationController? {
        Logger2.verbose(logTag) { "setOnCardAnimEndListener: $listener" }
        refreshAnimation.setAnimationEndListener(listener)
        return refreshAnimation
    }


    /**
     * DEFAULT_ROUND_CORNER_TYPE and LARGS_ROUND_CORNER_TYPE are dp radii returned by
     * getRoundCornerType. DP_MIN_CONTENT_HEIGHT is the content column's minimum height in dp.
     * IMMEDIATE_CARD_TYPE and TYPE_COMPONENT_EXPANDED are compared against the card type and the
     * component type strings.
     */
    companion object {
        private const val DP_ROUND_CORNER_RADIUS: Float = 8.0f
        private const val DP_MIN_CONTENT_HEIGHT: Float = 84.0f
        private const val DEFAULT_ROUND_CORNER_TYPE: Float = 20f
        private const val LARGS_ROUND_CORNER_TYPE: Float = 26f
        private const val IMMEDIATE_CARD_TYPE = "immediate"
        private const val TYPE_COMPONENT_EXPANDED = "expanded"
    }
}
