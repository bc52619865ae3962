/*
 * Provides the shared frame for card template views: a full-width background layer and a stroke
 * layer sit beneath whatever content a subclass adds, and both are styled from a DivComponent and
 * the card engine's entrance settings. A subclass assigns mEngineInstance and then calls
 * handleExpandedAttribute, which draws the background, applies the rounded outline and stroke,
 * and, when the entrance draws its own border, reports the border color to the host's status
 * listener. The last component is kept so the engine's needDisplayStroke callback can redo the
 * outline and stroke later. updateBackgroundAndStrokeHeight pins both layers to the vertical
 * bounds of a content view.
 */
package com.oplus.ule.lite.template.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.graphics.ColorUtils

import app.card.CardEngine
import app.card.ColorRes
import app.card.DimenRes
import app.card.DrawableRes
import app.card.EngineCallback
import app.card.IdRes
import app.card.Logger2
import app.card.GallaVel
import app.card.ViewStyleUtils

import util.ContextUtil

import app.display.getEntranceDrawBackground
import app.display.getStringTag
import app.display.isEntranceDrawRadiusAndStroke
import app.display.isNeedDisplayStroke
import app.display.setStringTag

import app.ui.base.adjustFontSize
import app.ui.base.dpToPx
import app.ui.base.setOutline

import app.widget.card.ColorFlowView

import com.oplus.ule.lite.components.DivComponent

import kotlin.jvm.JvmField
import kotlin.math.roundToInt

/**
 * Subclasses supply setMaxHeight and their content views. Every styling path reads mEngineInstance
 * through getRoundCornerType or the card info, so it must be assigned before
 * handleExpandedAttribute, showStroke or hideStroke run.
 */
abstract class BaseTemplateView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), EngineCallback {

    companion object {
        private const val LOG_CONDITION = "BaseTemplateView"
        // add alpha 0.25 of 255.
        private const val TEMPLATE_BORDER_ALPHA = 64
        /**
         * Card type string that, in draw mode 0, forces a plain black background ahead of any
         * component background.
         */
        private const val IMMEDIATE_CARD = "immediate"
        /**
         * Entrance draw-mode values matched in applyBackground; a value outside 0 to 4 matches no
         * branch and leaves the background transparent.
         */
        private const val NUM_0 = 0
        private const val NUM_1 = 1
        private const val NUM_2 = 2
        private const val NUM_3 = 3
        private const val NUM_4 = 4
    }

    // cui style context
    private val couiContext: Context by lazy {
        // Evaluated on first use, which happens in init when the layers are built. Layers and
        // stroke resources use this wrapped context rather than the raw one.
        ContextUtil.wrap(context)
    }

    // tag
    @JvmField
    var mTAG = LOG_CONDITION

    // engine instance
    lateinit var mEngineInstance: CardEngine

    /**
     * Fills the background layer and is cropped to it; custom backgrounds are bound through it.
     */
    private val backgroundImageView: ImageView
    private val backgroundView: FrameLayout
    /**
     * Drawn above the background because addViews adds it second, and it only ever carries the
     * stroke drawable.
     */
    private val strokeLayout: View
    /**
     * Last component given to handleExpandedAttribute; while it is still null, needDisplayStroke
     * does nothing.
     */
    private var mContainerComponent: DivComponent? = null

    init {
        backgroundImageView = ImageView(couiContext)
        backgroundView = FrameLayout(couiContext)
        strokeLayout = FrameLayout(couiContext)
        // The same LayoutParams object is given to both layers, so a rule added through either
        // layer's params applies to both.
        var layoutParam = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        strokeLayout.layoutParams = layoutParam
        backgroundView.layoutParams = layoutParam
        backgroundImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        backgroundView.addView(
            backgroundImageView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            )
        )
        // Adding the layers here, before any subclass content, keeps them underneath that content
        // in drawing order.
        addViews()
    }

    private fun addViews() {
        addView(backgroundView)
        addView(strokeLayout)
    }

    private fun applyBackground(component: DivComponent) {
        // The tag holds the component's expanded description and is stored before any drawing. A
        // later call with an identical description therefore returns here even if the entrance
        // draw mode changed in between.
        if (backgroundView.getStringTag(IdRes.BACKGROUND_TAG_KEY) == component.describeExpanded()) {
            return  //需要做背景绘制状态的判断,如果不是新的component,那么不需要重新设置背景
        }
        backgroundView.setStringTag(IdRes.BACKGROUND_TAG_KEY, component.describeExpanded())
        Logger2.debug(mTAG, { "applyBackground : " + component.describeExpanded() }, LOG_CONDITION)
        // Clearing children and color first means mode 1, or an unmatched mode, leaves the layer
        // empty and transparent rather than showing an older background.
        backgroundView.removeAllViews()
        backgroundView.setBackgroundColor(Color.TRANSPARENT)
        val mCard = mEngineInstance.host.cardInfo
        val drawBackground = mCard.getEntranceDrawBackground()
        val isImmediateCard = mEngineInstance.cardFrontend.getCardType() == IMMEDIATE_CARD
        val hasBackground = component.hasBackground
        // background drawing mode of the card entrance
        when (drawBackground) {
            NUM_0 -> {
                // Immediate cards get black regardless of the component's own background or night
                // mode.
                if (isImmediateCard) {
                    Logger2.debug(mTAG, { "isImmediateCard card set black." })
                    backgroundView.setBackgroundColor(Color.BLACK)
                    return
                }
                if (hasBackground) {
                    Logger2.debug(
                        mTAG,
                        { "setCustomBackground color = ${component.getBgColor()} || image = ${component.getBgImage()}" })
                    setCustomBackground(component)
                } else {
                    Logger2.debug(
                        mTAG,
                        { "setDefaultBackground isInNightMode: ${mEngineInstance.isNightMode}" },
                        LOG_CONDITION)
                    // With no component background, the default color follows the engine's
                    // night-mode flag rather than the system theme.
                    val colorRes =
                        if (mEngineInstance.isNightMode) ColorRes.BACKGROUND_DARK
                        else ColorRes.BACKGROUND_LIGHT
                    backgroundView.setBackgroundColor(
                        resources.getColor(
                            colorRes,
                            context.theme
                        )
                    )
                }
            }

            NUM_1 -> {
                Logger2.debug(mTAG, { "not need set background" })
            }

            // These modes draw only a component-supplied background; without one, the layer stays
            // transparent.
            NUM_2, NUM_3, NUM_4 -> {
                Logger2.debug(
                    mTAG,
                    { "only setCustomBackground $hasBackground color ${component.getBgColor()} || image = ${component.getBgImage()}" })
                if (hasBackground) {
                    setCustomBackground(component)
                }
            }
        }

    }

    private fun applyRoundCornerAndStroke(component: DivComponent) {
        val mCard = mEngineInstance.host.cardInfo
        // When the entrance draws radius and stroke itself, neither outline nor stroke is touched
        // here, and notifyEntranceStrokeColor forwards the color instead.
        if (mCard.isEntranceDrawRadiusAndStroke()) {
            Logger2.debug(mTAG, { "render engineInstance don't draw the radius." })
            return
        }
        Logger2.debug(mTAG, { "setViewOutlineRoundCorner ${getRoundCornerType()}" }, LOG_CONDITION)
        setOutline(resources, this, getRoundCornerType())
        if (mEngineInstance.host.cardInfo.isNeedDisplayStroke()) {
            var borderColor = ViewStyleUtils.parseColor(component.borderColor, couiContext)
            // A parsed value of 0 falls back to the default stroke color resource.
            if (borderColor == 0) {
                borderColor = couiContext.resources.getColor(ColorRes.STROKE_DEFAULT)
            } else {
                // Any other color keeps its RGB but takes alpha 64; for example, 0xFFFF0000
                // becomes 0x40FF0000.
                borderColor = ColorUtils.setAlphaComponent(borderColor, TEMPLATE_BORDER_ALPHA)
            }
            Logger2.debug(mTAG, { "start stroke border color: $borderColor" }, LOG_CONDITION)
            showStroke(borderColor)
        } else {
            Logger2.debug(mTAG, { "start remove border color" }, LOG_CONDITION)
            hideStroke()
        }
    }

    private fun getRoundCornerType(): Float {
        // Radius in dp, 26 for the status-bar entrance and 20 for every other, shared by the
        // outline and by showStroke.
        return if (mEngineInstance.host.cardInfo.cardEntrance == GallaVel.CardEntrance.StatusBar) {
            26f
        } else {
            20f
        }
    }

    open fun handleExpandedAttribute(component: DivComponent) {
        // Kept so that a later needDisplayStroke callback can reapply the stroke with this
        // component's border color.
        mContainerComponent = component
        Logger2.debug(
            mTAG,
            {
                "handleExpandedAttribute getEntranceDrawRadiusAndStroke: ${mEngineInstance.host.cardInfo.isEntranceDrawRadiusAndStroke()} " +
                        " getEntranceDrawBackground ${mEngineInstance.host.cardInfo.getEntranceDrawBackground()} " +
                        " isSupportSmoothOutline: ${ViewStyleUtils.isAGradeAnimationSupported()} " +
                        " getNeedDisplayStroke: ${mEngineInstance.host.cardInfo.isNeedDisplayStroke()} " +
                        " seedlingType " + "${mEngineInstance.cardFrontend.getCardType()} " +
                        " info ${component.describe()} " +
                        " animation ${component.getAnimationType()} " +
                        " shown ${component.getShown()} "
            })
        // Background first, then outline and stroke, then the entrance notification, which only
        // acts in the case where applyRoundCornerAndStroke returned early.
        applyBackground(component)
        applyRoundCornerAndStroke(component)
        notifyEntranceStrokeColor(component)
    }

    private fun notifyEntranceStrokeColor(component: DivComponent) {
        val cardInfo = mEngineInstance.cardData
        val isRadiusAndStroke = cardInfo.isEntranceDrawRadiusAndStroke()
        Logger2.debug(mTAG, { "notifyEntranceStrokeColor entranceDrawRadiusAndStroke:" +  isRadiusAndStroke }, LOG_CONDITION)
        if (isRadiusAndStroke) {
            val bundle = Bundle()
            bundle.putString("color", component.borderColor)
            // The raw borderColor string is sent unparsed, under the key "color".
            onStatusChanged("StrokeColorChange", bundle)
        }
    }

    private fun onStatusChanged(event: String, bundle: Bundle) {
        Logger2.debug(mTAG, { "onStatusChanged : event=$event params=$bundle" })
        val view = mEngineInstance.host
        // The event is dropped, not queued, when there is no listener or the host view is not
        // shown.
        if (view.statusChangeListener == null || !view.isShown) {
            return
        }
        view.statusChangeListener?.onStatusChanged(event, bundle)
    }

    private fun setCustomBackground(component: DivComponent) {
        Logger2.debug(mTAG, { "setCustomBackground : ${component.describeExpanded()}" })
        var view: ColorFlowView? = null
        // A ColorFlowView is built only for the "colorFlow" animation type; otherwise null is
        // passed to the binder.
        if ("colorFlow" == component.getAnimationType()) {
            view = ColorFlowView(couiContext).apply {
                setEngine(mEngineInstance)
            }
        }
        val corner = component.isFirstLoad
        ViewStyleUtils.bindDivBackground(
            backgroundView,
            backgroundImageView,
            view,
            component,
            corner,
            couiContext,
            mEngineInstance
        )
    }

    fun hideStroke() {
        // Keeps the stroke drawable in place but makes it invisible, so the stroke layer's
        // background is never removed.
        showStroke(Color.TRANSPARENT)
    }

    /**
     * Engine callback; it re-runs the whole outline and stroke decision for the last component
     * instead of using needDisplay directly.
     */
    override fun needDisplayStroke(needDisplay: Boolean) {
        Logger2.debug(mTAG, { "needDisplayStroke: $needDisplay" })
        mContainerComponent?.apply {
            applyRoundCornerAndStroke(this)
        }
    }

    /**
     * Declared abstract again so that each concrete template must define how it limits its height.
     */
    abstract override fun setMaxHeight(maxHeight: Int)


    fun showStroke(borderColor: Int) {
        Logger2.debug(mTAG, { "strokeBorderColor borderColor = $borderColor" }, LOG_CONDITION)
        // mutate gives this view its own drawable state, so setting the radius and stroke does not
        // alter other users of the same resource.
        val strokeDrawable = resources.getDrawable(
            DrawableRes.STROKE_SHAPE
        ).mutate() as GradientDrawable
        var radiusSize = dpToPx(getRoundCornerType(), couiContext)
        // When this check passes, the dp radius is first passed through adjustFontSize and only
        // then converted to pixels.
        if (ViewStyleUtils.isAGradeAnimationSupported()) {
            radiusSize = dpToPx(getRoundCornerType().adjustFontSize(), couiContext)
        }
        strokeDrawable.cornerRadius = radiusSize
        // The stroke width dimension is rounded to whole pixels, as setStroke takes an int width.
        strokeDrawable.setStroke(
            couiContext.resources.getDimension(DimenRes.STROKE_WIDTH).roundToInt(),
            borderColor
        )
        strokeLayout.background = strokeDrawable
    }

    protected fun updateBackgroundAndStrokeHeight(id: Int) {
        var layoutParams = backgroundView.layoutParams as LayoutParams
        // Aligning top and bottom to the view with this id makes both layers span exactly that
        // sibling's height, replacing WRAP_CONTENT. The id must belong to a child of this layout
        // for the rules to take effect.
        layoutParams.addRule(ALIGN_TOP, id)
        layoutParams.addRule(ALIGN_BOTTOM, id)
        backgroundView.setLayoutParams(layoutParams)
        layoutParams = strokeLayout.layoutParams as LayoutParams
        layoutParams.addRule(ALIGN_TOP, id)
        layoutParams.addRule(ALIGN_BOTTOM, id)
        strokeLayout.setLayoutParams(layoutParams)
    }
}
