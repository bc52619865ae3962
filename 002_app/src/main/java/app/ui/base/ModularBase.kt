/*
 * Serves as the base for a card module that builds its views from components, pads its root view
 * by alignment, and binds text, button, picture, progress and D-level content to views. Each bind
 * records its view and component in a per-kind set, replacing any earlier entry for the same
 * component level. notifyCanStartPreAnimation and notifyCanStartAnimation later walk those sets to
 * start or stop marquees, Lottie playback, pictures and progress animations. attach must run
 * before any bind, because it sets the engine, the shared refresh animation, the nested Controller
 * and the cross-fade helper. allComponents must be set before the padding runs. The nested
 * Controller does the cross-fade switcher binds for text, D-level and E-level views, and it
 * re-selects its tracked marquee texts when the lock state changes.
 */
package app.ui.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import app.animation.CardAnimHelper as AnimationController
import app.card.CardEngine
import app.card.IdRes
import app.card.Logger2
import app.card.ScreenStateListener
import app.card.GallaVel.CardEntrance
import app.card.ViewStyleUtils
import app.display.CompareHelper
import app.display.ViewDataUtils as ImageUtils
import app.display.LottieUtils
import app.display.TextDataUtils
import app.image.loader.ImageLoader
import app.image.loader.LottieLoader
import app.image.loader.TextLoader
import app.ui.crossfade.CrossFadeViewSwitcherHelper
import app.widget.card.MarqueeTextView
import app.widget.card.NumberMarqueeTextView
import app.widget.card.PictureComponent
import app.widget.card.PictureView
import com.airbnb.lottie.LottieAnimationView
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.CategoryComponent
import com.oplus.ule.lite.components.CenterComponent
import com.oplus.ule.lite.components.CircleImageLottieView
import com.oplus.ule.lite.components.CircleImageView
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.LottieComponent
import com.oplus.ule.lite.components.PictureData
import com.oplus.ule.lite.components.ProgressComponent
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.components.TrailingComponent
import com.oplus.ule.lite.components.WidgetComponent
import com.oplus.ule.lite.customview.ButtonView
import com.oplus.ule.lite.customview.CustomProgressView.HorizontalIconCuteProgressView
import com.oplus.ule.lite.customview.LiteWidgetTemplateView
import com.oplus.ule.lite.customview.MarqueeEffectTextView
import com.oplus.ule.lite.customview.SimpleMarqueeView
import com.oplus.ule.lite.customview.modularview.widget.LevelDView
import com.oplus.ule.lite.customview.modularview.widget.LevelEView
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher
import java.text.ParseException

/**
 * Subclasses supply buildLayout, buildView and getAlignment. The alignment decides which expanded
 * child activeComponent returns, which padding rule applyRootPadding uses, and whether the many
 * centre-only getters return a component field or their fixed fallback.
 */
abstract class ModularBase {
    /**
     * Both build methods receive the same components twice, as a list and as a SparseArray, and
     * may throw ParseException.
     */
    @Throws(ParseException::class)
    abstract fun buildLayout(componentList: List<Component>, componentMap: SparseArray<Component>)

    @Throws(ParseException::class)
    abstract fun buildView(componentList: List<Component>, componentMap: SparseArray<Component>): View

    val context: Context
    val moduleId: Long
    val entrance: CardEntrance
    /**
     * When true, remainingSpace keeps the bottom padding of a trailing module even when a shown
     * extra trailing part exists.
     */
    private val alwaysShow: Boolean

    /**
     * Set by attach. getColor, the text and button binds, loadDComponent and both notify methods
     * read it, so calling any of them before attach throws on the uninitialized property.
     */
    protected lateinit var engine: CardEngine
    /**
     * Set by the subclass. activeComponent and the isCenterShown, isLeadingShown and
     * showTrailingComponent scans read it, so it must be set before bindRootView or
     * refreshRootPadding.
     */
    protected lateinit var allComponents: SparseArray<Component>
    lateinit var commonRefreshAnimation: AnimationController
    private lateinit var rootView: View
    /**
     * A new helper is created on every attach. While it is still null, the switcher and picture
     * binds record their pairs but skip the helper call.
     */
    private var animationManager: CrossFadeViewSwitcherHelper? = null
    /**
     * Created only on the first attach and registered with the host as a screen state listener at
     * that moment. Later attaches with another engine keep this controller and the engine it was
     * built with.
     */
    protected lateinit var controller: Controller
    protected var hidden: Boolean = false

    private val logTag: String
    /**
     * The setter passes the new value to the cross-fade helper as its first-load flag and to the
     * controller's isAttached, then stores it. The isInitialized check lets the flag change before
     * attach without touching the lateinit controller; attach copies the value in later.
     */
    protected var canStartAnimation = true
        set(value) {
            animationManager?.setFirstLoad(value)
            if (this::controller.isInitialized) {
                controller.isAttached = value
            }
            field = value
        }

    /**
     * Only the value "ltr" changes behaviour: it forces left-to-right layout, left-to-right text
     * direction and start alignment on SimpleMarqueeView texts, both in setTextData and in
     * applyMarqueeLayout.
     */
    var direction: String = "default"

    private val attributes: MutableMap<String, String> = LinkedHashMap()
    /**
     * Each of these sets keeps one pair per component level, in insertion order, through
     * replaceInSet. The notify methods walk them, so only views bound through the methods below
     * take part in animation start and stop.
     */
    private val textViews: MutableSet<Pair<TextView, TextComponent>> = LinkedHashSet()
    private val textSwitchers: MutableSet<Pair<ViewSwitcher, TextComponent>> = LinkedHashSet()
    private val buttonViews: MutableSet<Pair<ButtonView, ButtonComponent>> = LinkedHashSet()
    private val buttonSwitchers: MutableSet<Pair<ViewSwitcher, ButtonComponent>> = LinkedHashSet()
    /**
     * Filled by loadDComponent. The first child of each container is the image, Lottie or widget
     * view that the notify methods look for.
     */
    private val layouts: MutableSet<Pair<FrameLayout, Component>> = LinkedHashSet()
    /**
     * Matched by the level of the PictureData's shown component rather than the PictureComponent's
     * own level, see setPictureData.
     */
    private val pictureViews: MutableSet<Pair<PictureData, PictureComponent>> = LinkedHashSet()
    private val progressViews: MutableSet<Pair<HorizontalIconCuteProgressView, ProgressComponent>> = LinkedHashSet()
    private val progressLottieViews: MutableSet<Pair<HorizontalIconCuteProgressView, LottieComponent>> = LinkedHashSet()


    /**
     * Read again on every activeComponent access and every padding pass, so a module that switched
     * alignment would change both at once.
     */
    abstract fun getAlignment(): Alignment


    /**
     * The log tag joins entrance and moduleId with no separator. For example, an entrance whose
     * string form is Card with module 12 logs as ModularBase.Card12.
     */
    constructor(
        context: Context,
        moduleId: Long = 0L,
        entrance: CardEntrance,
        alwaysShow: Boolean = false) {
        this.context = context
        this.moduleId = moduleId
        this.entrance = entrance
        this.alwaysShow = alwaysShow
        this.logTag = "ModularBase.$entrance$moduleId"
    }

    // The first child of the expanded group that belongs to this module's alignment.
    val activeComponent: Component
        get() {
            // The loop does not stop at the first match: when several components have type
            // "expanded", the last one wins. If none has that type, or the filtered list is empty,
            // the final line throws, so every getter built on this one needs an expanded group
            // holding a child of the alignment's type.
            var childNodes: List<Component>? = null
            for (i in 0 until allComponents.size()) {
                val component = allComponents.valueAt(i)
                if (component.type == "expanded") {
                    childNodes = when (getAlignment()) {
                        Alignment.Leading -> component.childNodes.filterIsInstance<CategoryComponent>()
                        Alignment.Center -> component.childNodes.filterIsInstance<CenterComponent>()
                        Alignment.Trailing -> component.childNodes.filterIsInstance<TrailingComponent>()
                    }
                }
            }

            return childNodes!![0]
        }

    protected val isD1LargeImage: Boolean
        get() {
            // Any active component that is not a CenterComponent gives false. Only the centre case
            // logs.
            val comp = activeComponent
            if (comp is CenterComponent) {
                val largeD1 = comp.showLargeImage

                Logger2.info(logTag) {
                    d1LargeImageMessage(
                        largeD1
                    )
                }
                return largeD1
            }
            return false
        }


    /**
     * Four values in start, top, end, bottom order. The centre and trailing rules subtract them
     * from their computed padding; the leading rule ignores them.
     */
    protected open fun getDefaultPadding(): IntArray {
        return intArrayOf(0, 0, 0, 0)
    }


    protected val isLoopPlay: Boolean
        get() {
            // Outside the centre alignment this defaults to true, so only a CenterComponent can
            // turn looping off.
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.loopPlay
            } else true
        }

    protected open fun getDefaultRootPadding(): Int {
        // Used as the top padding when a shown part sits above this one. The converted value is
        // truncated to Int.
        return pxToDp(16, context).toInt()
    }


    private fun applyCenterPadding() {
        // Example: at a density where 16 dp is 48 px, with no leading part, a trailing part shown
        // and default padding of zeros, the result is 48, 48, 48, 0. A default padding of 0, 8, 0,
        // 0 would make the top 40.
        val paddingNormal = ViewStyleUtils.dpToPx(context, 16f)

        val padding = getDefaultPadding()

        // The top uses the root padding when a leading part is shown above, and the bottom is
        // zero when a trailing part follows. Each side then subtracts the matching entry of
        // getDefaultPadding, in the order start, top, end, bottom.
        val paddingTop = if (isLeadingShown()) getDefaultRootPadding() else paddingNormal
        val paddingBottom = if (showTrailingComponent()) 0 else paddingNormal

        rootView.setPaddingRelative(
            paddingNormal - padding[0],
            paddingTop - padding[1],
            paddingNormal - padding[2],
            paddingBottom - padding[3]
        )
    }


    private fun applyTrailingPadding() {
        // The top takes the root padding when either a leading or a centre part is shown above;
        // otherwise it uses 16 dp. The bottom is decided by remainingSpace rather than by the
        // plain trailing check.
        val padding = getDefaultPadding()

        val paddingNormal = ViewStyleUtils.dpToPx(context, 16f)
        val paddingTop = if (isLeadingShown() || isCenterShown()) getDefaultRootPadding() else paddingNormal
        rootView.setPaddingRelative(
            paddingNormal - padding[0],
            paddingTop - padding[1],
            paddingNormal - padding[2], remainingSpace(paddingNormal, padding[3]))
    }


    private fun remainingSpace(paddingNormal: Int, value: Int): Int {
        // The result is zero only when alwaysShow is off and the first trailing child with
        // extraTrailing true is shown. Otherwise it is 16 dp minus the bottom default; for
        // example, 48 minus 8 gives 40.
        return if (!this.alwaysShow && this.showTrailingComponent(true)) 0 else paddingNormal - value
    }


    private fun applyLeadingPadding() {
        // All sides start at 16 dp, and getDefaultPadding is not applied. The bottom drops to zero
        // when a centre part or a non-extra trailing part is shown below.
        val paddingNormal = ViewStyleUtils.dpToPx(context, 16f)
        rootView.setPaddingRelative(
            paddingNormal,
            paddingNormal,
            paddingNormal,
            if ((isCenterShown() || showTrailingComponent())) 0 else paddingNormal
        )
    }


    /**
     * Needs rootView bound and allComponents set, since each rule reads the shown state of the
     * expanded children.
     */
    private fun applyRootPadding() {
        when (getAlignment()) {
            Alignment.Leading -> applyLeadingPadding()
            Alignment.Center -> applyCenterPadding()
            Alignment.Trailing -> applyTrailingPadding()
        }
    }


    /**
     * Must run before any bind. It fills the lateinit engine and commonRefreshAnimation that the
     * binds and notify methods use.
     */
    fun attach(engine: CardEngine, commonRefreshAnimation: AnimationController) {
        this.engine = engine
        this.commonRefreshAnimation = commonRefreshAnimation
        // This guard keeps one controller per module, so the host gets the listener only once even
        // if attach is called again.
        if (!this::controller.isInitialized) {
            controller = Controller(context, engine, entrance, moduleId, commonRefreshAnimation)
            // Copies the current flag in, because the canStartAnimation setter could not reach the
            // controller before it existed.
            controller.isAttached = canStartAnimation
            engine.host.addScreenStateListener(controller)
        }
        // A new helper replaces the previous one on every attach and takes the current engine and
        // animation.
        animationManager = CrossFadeViewSwitcherHelper(context, engine, moduleId, commonRefreshAnimation)
    }

    fun bindRootView(rootView: View) {
        // Padding is applied at once, so allComponents must already hold the expanded group.
        this.rootView = rootView
        applyRootPadding()
    }

    fun refreshRootPadding() {
        // Re-runs the alignment's padding rule, for example after the shown state of a leading,
        // centre or trailing child changes. It needs bindRootView to have run first.
        applyRootPadding()
    }

    /**
     * Needs attach first, since it reads the engine's context and night-mode flag. The same colour
     * name can therefore resolve differently by theme.
     */
    protected fun getColor(colorId: String): Int {
        // Returns 0 when the name resolves to no colour, and callers treat 0 as no color.
        return ViewStyleUtils.parseColorWithContext(colorId, engine.context, engine.isNightMode)
    }

    /**
     * When canStartAnimation is true, the visibility is set directly with no animation. When it is
     * false, the change goes through applyVisibility so that the shared refresh animation plays
     * it.
     */
    protected fun setButtonData(buttonView: ButtonView, buttonData: ButtonComponent, capsuleTextMinWidth: Int? = null, capsuleTextMaxWidth: Int? = null) {
        // When isAlreadyShown reports true, the whole bind is skipped and the tracked set is left
        // unchanged.
        if (CompareHelper.isAlreadyShown(buttonView, buttonData)) return

        // The pair is recorded before the shown check, so a hidden button still gets later
        // notifyCanStartAnimation selection calls.
        replaceInSet(buttonViews, Pair(buttonView, buttonData), "setButtonData")
        Logger2.verbose(logTag) { buttonDataMessage(buttonData) }

        if (buttonData.isShown) {
            buttonView.setButtonCommonAnim(commonRefreshAnimation)
            // The highlight follows the host's own animation flag, and is false when there is no
            // host.
            buttonView.setHighlightState(engine.host?.canStartAnimation ?: false)
            buttonView.setEngineInstance(engine)
            // Each width limit is applied only when given. A null leaves the view's current limit
            // as it is.
            capsuleTextMinWidth?.let { buttonView.setCapsuleTextMinWidth(it) }
            capsuleTextMaxWidth?.let { buttonView.setCapsuleTextMaxWidth(it) }
            buttonView.setButtonDataList(buttonData)
            if (canStartAnimation) {
                buttonView.visibility = View.VISIBLE
                applyAccessibilityText(buttonView, buttonData)
            } else {
                applyVisibility(buttonView, buttonData, View.VISIBLE, "normal")
            }
        } else if (canStartAnimation) {
            buttonView.visibility = View.GONE
            applyAccessibilityText(buttonView, buttonData)
        } else {
            // Passing null as the component makes applyVisibility return early when the view is
            // already GONE. Otherwise it animates the view out and clears both accessibility tags.
            applyVisibility(buttonView, null, View.GONE, "normal")
        }
    }

    protected fun setButtonData(fadeViewSwitcher: FadeViewSwitcher, buttonData: ButtonComponent, enterAnim: Boolean = true, circleWidth: Int? = null, circleHeight: Int? = null, capsuleWidthMin: Int? = null, capsuleWidthMax: Int? = null, capsuleFontSize: Float? = null, iconLength: Float? = null, startDistance: Float? = null, endDistance: Float? = null) {
        // The switcher variant records the pair and hands every size to the cross-fade helper. It
        // has no isAlreadyShown check of its own.
        replaceInSet(buttonSwitchers, Pair(fadeViewSwitcher, buttonData), "setButtonData")
        // iconLength is passed before capsuleFontSize. This order matches the helper's parameter
        // order, so the two must not be swapped.
        animationManager?.bindButtonWithSizes(fadeViewSwitcher, buttonData, enterAnim, circleWidth, circleHeight, capsuleWidthMin, capsuleWidthMax, iconLength, capsuleFontSize, startDistance, endDistance)
    }

    protected fun setPictureData(pictureInfo: PictureData, pictureComponent: PictureComponent, isRefresh: Boolean = true, limitHeight: Int? = null) {
        // Unlike replaceInSet, matching here uses the level of the PictureData's shown component.
        // A picture with no shown component neither replaces nor gets recorded, yet is still
        // passed to the helper.
        var findData: Pair<PictureData, PictureComponent>? = null
        val level = pictureInfo.shownComponent?.level
        for (pair in pictureViews) {
            // A null level skips every pair, so nothing is removed.
            if (null == level) continue

            if (level == pair.first.shownComponent?.level) {
                findData = pair
                break
            }
        }
        if (null != findData) { pictureViews.remove(findData) }
        if (null != pictureInfo.shownComponent) { pictureViews += Pair<PictureData, PictureComponent>(
            pictureInfo, pictureComponent) }
        // Ten or more tracked pictures only logs an error; nothing is trimmed from the set.
        if (pictureViews.size >= 10) {
            Logger2.error(logTag, "Leak memory: pictureViewSwitcher size:${pictureViews.size}")
        }
        animationManager?.bindPictureInfoWithLimit(pictureInfo, pictureComponent, isRefresh, limitHeight)
    }

    protected fun setProgressData(progressBar: HorizontalIconCuteProgressView, progress: ProgressComponent) {
        // Only records the pair so that notifyCanStartAnimation can toggle its labels. Nothing is
        // bound to the view here.
        replaceInSet(progressViews, Pair(progressBar, progress), "setProgressData")
    }

    protected fun setProgressLottieData(progressBar: HorizontalIconCuteProgressView, lottieData: LottieComponent?) {
        // A null Lottie component is ignored, so any earlier pair of the same level stays tracked.
        if (null != lottieData) { replaceInSet(progressLottieViews, Pair(progressBar, lottieData), "setProgressLottieData") }
    }


    /**
     * setVisibie decides whether a change may be animated. When it is false, the text and
     * visibility are always set directly.
     */
    protected fun setTextData(textView: TextView, textData: TextComponent, textColor: Int, setVisibie: Boolean) {
        if (CompareHelper.isAlreadyShown(textView, textData)) return

        replaceInSet(textViews, Pair(textView, textData), "setTextData")

        // Chronometer sync runs before the shown check, so it runs for hidden texts too.
        TextComponent.syncChronometer(engine.host, textData)
        if ("ltr" == direction && textView is SimpleMarqueeView) {
            textView.layoutDirection = View.LAYOUT_DIRECTION_LTR
            textView.textDirection = View.TEXT_DIRECTION_LTR
            textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }
        if (textData.isShown) {
            // Each marquee kind takes its selected state from the host's animation flag, or false
            // when there is no host. A plain TextView gets no selection call.
            if (textView is SimpleMarqueeView) {
                textView.updateSelected(engine.host?.canStartAnimation ?: false)
            } else if (textView is NumberMarqueeTextView) {
                textView.setSelectedState(engine.host?.canStartAnimation ?: false)
            } else if (textView is MarqueeTextView) {
                textView.updateSelected(engine.host?.canStartAnimation ?: false)
            }
            textView.isFocusable = true
            // An empty description leaves the view's earlier content description in place.
            if (!TextUtils.isEmpty(textData.contentDescription)) {
                textView.contentDescription = textData.contentDescription
            }
            // A non-empty charSequence wins over value. In that case textData.textColor is not
            // applied, and only the caller's textColor can colour it.
            val withSpecialFontNewline = !TextUtils.isEmpty(textData.charSequence)
            val textValue: CharSequence = if (withSpecialFontNewline) textData.charSequence else textData.value
            // A nonzero textColor is applied first so that textData.textColor can override it
            // below, but only when there is no styled charSequence.
            if (textColor != 0) { textView.setTextColor(textColor) }

            if (!withSpecialFontNewline && textData.textColor != 0) { textView.setTextColor(textData.textColor) }

            // The font size is truncated to whole dp, so 14.7 becomes 14.
            textData.fontSize?.let { textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, it.toInt().toFloat()) }

            textView.setMarqueeRepeatLimit(textData.marqueeRepeatLimit)
            // The text is set directly when the flag is true and play is anything but "load", when
            // the flag is false and play is "load", or when setVisibie is false. Otherwise, for
            // example with the flag false and play "fade", applyVisibility passes the view and
            // component to the shared animation with the transformEffect.
            if ((canStartAnimation && !TextUtils.equals(textData.play, "load")) ||
                (!canStartAnimation && TextUtils.equals(textData.play, "load")) ||
                !setVisibie) {
                textView.text = textValue
                textView.visibility = View.VISIBLE
                applyAccessibilityText(textView, textData)
            } else {
                applyVisibility(textView, textData, View.VISIBLE, textData.transformEffect)
            }
        } else {
            // A hidden text animates out only while animation is not yet allowed and setVisibie is
            // true. Every other case hides it at once.
            if (!canStartAnimation && setVisibie) {
                applyVisibility(textView, null, View.GONE, textData.transformEffect)
            } else {
                textView.visibility = View.GONE
                applyAccessibilityText(textView, textData)
            }
        }
    }

    protected fun setTextData(textSwitcher: FadeViewSwitcher, textData: TextComponent, styleRes: Int, textColor: Int, needRefresh: Boolean = true, playControlEnable: Boolean = false, mayDelay: ((MarqueeEffectTextView) -> Unit)? = null) {
        // The pair is always recorded. While the helper is null, nothing else happens. Otherwise
        // each coming view goes through applyMarqueeLayout, which runs mayDelay and then the ltr
        // adjustment.
        replaceInSet(textSwitchers, Pair(textSwitcher, textData), "setTextData")
        animationManager?.bindTextInternal(
            textSwitcher, textData, styleRes, textColor, playControlEnable, needRefresh,
            { applyMarqueeLayout(mayDelay, this, it) }
        )
    }


    open fun setIconPlaying(isPlaying: Boolean) {}

    /** The lock screen's immersive state, which the card hands the centre module through its capsule property. */
    open fun onAnimationStateChanged(hidden: Boolean) {}

    /**
     * Lets subclasses check whether attach has run before they touch engine.
     */
    protected val hasEngine: Boolean
        get() {
            return this::engine.isInitialized
        }


    private fun loadCircleImage(context: Context, cardEngine: CardEngine, circleImageView: ImageView, imageComponent: ImageComponent, needBorder: Boolean, width: Float, height: Float) {
        ImageUtils.setImageByDataOpt(context, cardEngine, circleImageView, imageComponent, needBorder, width, height)
    }

    private fun loadCircleLottie(circleImageLottieView: CircleImageLottieView, lottieComponent: LottieComponent) {
        LottieUtils.setLottieData(engine, circleImageLottieView, lottieComponent)
    }


    // Replaces the entry bound to the same component level, then adds the new one.
    private fun <V, D : Component> replaceInSet(set: MutableSet<Pair<V, D>>, newData: Pair<V, D>, tag: String) {

        // Example: a set holding levels A and B that receives a new B pair removes the old B and
        // appends the new one, giving A then B. Matching ignores the view, so a different view at
        // the same level also replaces the old pair. A null or empty level never matches, so each
        // such call adds another pair.
        val newComp = newData.second
        val level = newComp.level
        Logger2.debug(logTag, { levelsBeforeMessage(tag, level, set) }, "ModularBase")

        var findData: Pair<V, D>? = null
        for (pair in set) {
            val data = pair.second
            val level2 = data.level
            if (null != level2 && !level2.isEmpty() && level2 == level) {
                findData = pair
                break
            }
        }
        if (null != findData) { set.remove(findData) }
        set += newData
        Logger2.debug(logTag, { levelsAfterMessage(tag, level, set) }, "ModularBase")
    }


    /**
     * Returns early for a null view, and for a view already at the target visibility when no
     * component is given. Otherwise it plays the shared animation toward visibilie and then
     * rewrites the accessibility tags.
     */
    private fun applyVisibility(view: View?, component: Component?, visibilie: Int, transformEffect: String) {

        if ((view == null)) {
            Logger2.warn(this.logTag, "UNEXPECTED: view == null or component == null")
            return
        }

        if (view.visibility == visibilie && component == null) {
            Logger2.warn(this.logTag, "UNEXPECTED: view.getVisibility() == $visibilie ")
            return
        }

        // This also stops a GONE-to-GONE change when a component is given.
        if (view.visibility == View.GONE && visibilie == View.GONE) return

        // The component may be null here, as in a hide from VISIBLE; the tags are then cleared to
        // empty strings.
        commonRefreshAnimation.doAnimationFromType(view, engine, visibilie, transformEffect, component)
        applyAccessibilityText(view, component)
    }

    private fun applyMarqueeLayout(mayDelay: ((MarqueeEffectTextView) -> Unit)?, controller: ModularBase, view: MarqueeEffectTextView) {
        // mayDelay runs first, so for a SimpleMarqueeView the ltr settings below override any
        // direction or alignment the callback set.
        mayDelay?.invoke(view)

        if ("ltr" == controller.direction) {
            if (view.textView is SimpleMarqueeView) {
                view.textView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                view.textView.textDirection = View.TEXT_DIRECTION_LTR
                view.textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            }
        }
    }

    private fun applyAccessibilityText(view: View, component: Component?) {

        // Writes two string tags, the full describe text and the brief one. A null component
        // writes empty strings to both.
        val tag = component?.describe() ?: ""
        CompareHelper.setStringTag(view, IdRes.describeTag, tag)

        val description = component?.describeBrief() ?: ""
        CompareHelper.setStringTag(view, IdRes.briefTag, description)

    }


    /**
     * This getter and the similar ones below each read one field of the active CenterComponent and
     * fall back to a fixed value, or null, for the other alignments. Each call repeats the
     * activeComponent scan and carries the same precondition.
     */
    protected val textSize: Int
        get() {
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.d20BottomMarginToD19
            } else 42
        }

    protected val startIconSize: Int?
        get() {
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.c2C3Space
            } else null
        }

    protected val endIconSize: Int?
        get() {
            var activeComponent = this.activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.topPadding
            } else null
        }

    protected val componentWidth: Int
        get() {
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.d19AnimationDelay
            } else 200
        }

    protected val componentHeight: Int
        get() {
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.d19MarginEnd
            } else 0
        }

    protected val animationWidth: Int
        get() {
            var activeComponent = activeComponent
            if (activeComponent is CenterComponent) {
                return activeComponent.d20AnimationDelay
            } else return 367
        }

    protected val marginEnd: Int?
        get() {
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.dotLineColor
            } else null
        }

    protected val repeatLimit: Int
        get() {
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.dotLineThickness
            } else 1
        }

    protected val progressMax: Int
        get() {
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.g5AnimationDelay
            } else 200
        }

    protected val guideStep: Int?
        get() {
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.guideStep
            } else null
        }

    // Whether the guide starts its steps again from the first one.
    protected val needResetStep: Boolean
        get() = (activeComponent as? CenterComponent)?.needResetStep ?: false

    // The trailing's top padding, which a trailing module takes as its root padding when it is set.
    protected val trailingOffset: Int?
        get() = (activeComponent as? TrailingComponent)?.topPadding

    protected val lottieWidth: Int?
        get() {
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.b1C2Space
            } else null
        }

    protected val tintColor: Int?
        get() {
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.d1Height
            } else null
        }

    protected val iconTint: Int?
        get() {
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.dHeight
            } else null
        }

    protected val isSecondarySmallFontSize: Boolean
        get() {
            var activeComponent = activeComponent
            if (activeComponent is CenterComponent) {
                val smallFontSize = activeComponent.secondaryTextSmallFontSize
                Logger2.info(logTag)
                { isSecondarySmallFontSizeMessage(smallFontSize) }
                return smallFontSize
            }
            return false
        }


    protected val transformEffect: String?
        get() {
            var activeComponent = activeComponent
            return if (activeComponent is CenterComponent) {
                activeComponent.matchFinalAnimation
            } else null
        }


    /**
     * As in activeComponent, the last expanded group wins. Here, though, a missing group or an
     * empty list gives false instead of throwing, and only the first CenterComponent's isShown
     * counts.
     */
    private fun isCenterShown(): Boolean {
        var findComponent: List<CenterComponent>? = null
        for (i in 0 until this.allComponents.size()) {
            val component = this.allComponents.valueAt(i)
            if ("expanded" == component.type) {
                findComponent = component.childNodes.filterIsInstance<CenterComponent>()
            }
        }
        return if (findComponent != null && findComponent.isNotEmpty()) findComponent[0].isShown else false
    }


    /**
     * tailNotEmpty selects which trailing children count: the default false looks at children with
     * extraTrailing false, and true at those with extraTrailing true. The first match's isShown is
     * the result. For example, children [extra false hidden, extra true shown] give false by
     * default and true for true.
     */
    protected fun showTrailingComponent(tailNotEmpty: Boolean = false): Boolean {
        var findComponent: List<TrailingComponent>? = null
        for (i in 0 until this.allComponents.size()) {
            val component = this.allComponents.valueAt(i)
            if ("expanded" == component.type) {
                findComponent = component.childNodes.filterIsInstance<TrailingComponent>()
            }
        }
        val matched = findComponent?.filter { it.extraTrailing == tailNotEmpty }
        return if (matched != null && matched.isNotEmpty()) matched[0].isShown else false
    }

    /**
     * The same scan as isCenterShown, applied to CategoryComponent children.
     */
    private fun isLeadingShown(): Boolean {
        var findComponent: List<CategoryComponent>? = null
        for (i in 0 until this.allComponents.size()) {
            val component = this.allComponents.valueAt(i)
            if ("expanded" == component.type) {
                findComponent = component.childNodes.filterIsInstance<CategoryComponent>()
            }
        }
        return if (findComponent != null && findComponent.isNotEmpty()) findComponent[0].isShown else false
    }

    /**
     * The fade pickers in Controller return one of these values or -1. The visibility callbacks
     * set visibility directly only when they receive -1.
     */
    companion object {
        const val FADEIN_TYPE_EXPAND_TO_BUSKED = 103
        const val FADEIN_TYPE_EXPAND_TO_GONE = 102
        const val FADEIN_TYPE_GONE_TO_EXPAND = 101
    }

    /**
     * This pass touches only ready components: wave-effect number marquees in both text sets,
     * Lottie layouts, shown pictures and progress Lotties. Buttons, widgets and progress labels
     * are left for notifyCanStartAnimation.
     */
    fun notifyCanStartPreAnimation(canStartAnimation: Boolean) {
        Logger2.info(logTag) { "[$moduleId] notifyCanStartPreAnimation:$canStartAnimation" }

        for (transferableData in textViews) {
            val view = transferableData.first
            val textComponent = transferableData.second
            val genericView: View = view
            // Only a MarqueeEffectTextView that wraps a NumberMarqueeTextView, with a ready
            // component and the "wave" effect, is replayed. applyVisibility shows or hides it
            // according to isShown.
            if (genericView is MarqueeEffectTextView
                && genericView.textView is NumberMarqueeTextView
                && textComponent.isReady
                && TextUtils.equals(textComponent.transformEffect, "wave")) {
                Logger2.info(logTag) { "[$moduleId] textViews notifyCanStartPreAnimation:$canStartAnimation" }
                applyVisibility(view,
                    textComponent, if (textComponent.isShown) View.VISIBLE else View.GONE,
                    textComponent.transformEffect)
            }
        }
        for (pair in this.textSwitchers) {
            val currentView = pair.first.currentView
            val textComponent = pair.second
            if (currentView is MarqueeEffectTextView) {
                // For switchers, the check and the animation apply to the inner text view of the
                // current child, not to the switcher.
                if (currentView.textView is NumberMarqueeTextView && textComponent.isReady && TextUtils.equals(textComponent.transformEffect, "wave")) {
                    Logger2.info(logTag) { "[$moduleId] textViewSwitcher notifyCanStartPreAnimation:$canStartAnimation" }
                    applyVisibility(currentView.textView,
                        textComponent, if (textComponent.isShown) View.VISIBLE else View.GONE,
                        textComponent.transformEffect)
                }
            }
        }
        for (typeAndData in layouts) {
            val component = typeAndData.second
            if (component is LottieComponent && component.isReady) {
                val childAt = if (typeAndData.first.childCount > 0) typeAndData.first.getChildAt(0) else null
                if (childAt is LottieAnimationView) {
                    Logger2.info(logTag) { "[$moduleId] lottie notifyCanStartPreAnimation:$canStartAnimation" }
                    // played is stored before the Lottie update, so a later
                    // notifyCanStartAnimation(true) skips a Lottie already started here.
                    component.played = canStartAnimation
                    LottieUtils.updateAnimationState(childAt, component, canStartAnimation, engine.host.isAlwaysOnDisplay)
                }
            }
        }
        for (typeAndData in pictureViews) {
            val pictureView = typeAndData.second.layout.currentView
            val pictureData = typeAndData.first.shownComponent
            if (pictureView is PictureView && null != pictureData && pictureData.isShown && pictureData.isReady) {
                Logger2.info(logTag) { "[$moduleId] picture notifyCanStartPreAnimation:$canStartAnimation" }
                // The same played marking as for Lottie, so the full start pass skips a picture
                // already started here.
                pictureData.played = canStartAnimation
                pictureView.notifyCanStartPreAnimation(typeAndData.first, canStartAnimation)
            }
        }
        for (typeAndData in progressLottieViews) {
            // Progress Lotties are marked played the same way, and the same skip rule then applies
            // in the full start pass.
            if (typeAndData.second.isReady) {
                typeAndData.second.played = canStartAnimation
                typeAndData.first.setSelectedWithData(canStartAnimation, typeAndData.second)
            }
        }
    }


    /**
     * Texts and buttons always take the new selected state. Lottie, picture and progress Lottie
     * entries are skipped only when already marked played while the flag is true, so a second
     * start does not restart them. A stop resets played to false and always forwards false.
     */
    fun notifyCanStartAnimation(canStartAnimation: Boolean) {
        Logger2.info(logTag) { canStartAnimationMessage(canStartAnimation) }
        for (transferableData in textViews) {
            TextDataUtils.setSelectedState(
                transferableData.first,
                transferableData.second,
                canStartAnimation
            )
        }
        for (pair in this.textSwitchers) {
            val currentView = pair.first.currentView
            val textComponent = pair.second
            if (currentView is MarqueeEffectTextView) {
                TextDataUtils.setSelectedState(
                    currentView.textView,
                    textComponent,
                    canStartAnimation
                )
            }
        }
        for (buttonData in buttonViews) {
            buttonData.first.setSelectedState(canStartAnimation, buttonData.second)
        }
        for (buttonData in buttonSwitchers) {
            var switcherView = buttonData.first.currentView
            if (switcherView is ButtonView) {
                switcherView.setSelectedState(canStartAnimation, buttonData.second)
            }
        }
        for (typeAndData in layouts) {
            val component = typeAndData.second
            if (component is LottieComponent) {
                val childAt = if (typeAndData.first.childCount > 0) typeAndData.first.getChildAt(0) else null
                // Example: played true with a true flag skips the update. played true with a false
                // flag clears played and stops the view. played false with a true flag starts it.
                if (childAt is LottieAnimationView && (!component.played || !canStartAnimation)) {
                    if (!canStartAnimation) {
                        component.played = false
                    }
                    LottieUtils.updateAnimationState(childAt, component, canStartAnimation, engine.host.isAlwaysOnDisplay)
                }
            }
            // A widget container forwards the flag to its template view with no played tracking,
            // so every call reaches it.
            if (component is WidgetComponent) {
                val childAt = if (typeAndData.first.childCount > 0) typeAndData.first.getChildAt(0) else null
                if (childAt is LiteWidgetTemplateView) {
                    childAt.notifyCanStartAnimation(canStartAnimation)
                }
            }
        }
        for (typeAndData in pictureViews) {
            val pictureView = typeAndData.second.layout.currentView
            val pictureData = typeAndData.first.shownComponent
            if (pictureView is PictureView && null != pictureData && (!pictureData.played || !canStartAnimation)) {
                if (!canStartAnimation) {
                    pictureData.played = false
                }
                pictureView.notifyCanStartAnimation(typeAndData.first, canStartAnimation)
            }
        }

        for (typeAndData in progressLottieViews) {
            // The empty branch is the skip case: the entry is already played and the flag is true.
            if (typeAndData.second.played && canStartAnimation) {
            } else {
                if (!canStartAnimation) { typeAndData.second.played = false }
                typeAndData.first.setSelectedWithData(canStartAnimation, typeAndData.second)
            }
        }
        // Progress bars only toggle the selected state of their labels.
        for (pair in this.progressViews) {
            pair.first.setLabelsSelected(canStartAnimation)
        }
    }


    /**
     * Clears the container and adds one new view for a shown image, Lottie or widget component.
     * Any other case, including a hidden component, leaves the container empty and logs an error.
     * A width of -2, the value of WRAP_CONTENT, or any width of zero or less gives wrap content.
     */
    fun loadDComponent(container: FrameLayout, component: Component, width: Int = -2, minWidth: Float = 0f, maxWidth: Float = 0f, height: Int, widgetWidth: Int = 0, widgetHeight: Int = 0, cornerRadius: Float, scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP) {
        if (CompareHelper.isAlreadyShown(container, component)) return

        // The pair is recorded before the container is rebuilt, so notifyCanStartAnimation finds
        // whatever child is added below as its first child.
        replaceInSet(this.layouts, Pair(container, component), "loadDComponent")
        container.removeAllViews()
        if (component is ImageComponent && component.isShown) {
            val circleImageView = CircleImageView(context)
            circleImageView.applyShape(1, cornerRadius, minWidth, maxWidth, 2)
            circleImageView.setScaleType(scaleType)
            container.addView(circleImageView, createLayoutParams(width, height))
            loadCircleImage(context, engine, circleImageView, component, false, width.toFloat(), height.toFloat())
            CompareHelper.setStringTag(container, IdRes.describeTag, component.describe())
        } else if (component is LottieComponent && component.isShown) {
            val circleImageLottieView: CircleImageLottieView = CircleImageLottieView(context)
            circleImageLottieView.updateShapeParams(1, cornerRadius, minWidth.toInt(), maxWidth.toInt())
            container.addView(circleImageLottieView, createLayoutParams(width, height))
            loadCircleLottie(circleImageLottieView, component)
            CompareHelper.setStringTag(container, IdRes.describeTag, component.describe())
        } else if (component is WidgetComponent && component.isShown) {
            val bridgeView: LiteWidgetTemplateView = LiteWidgetTemplateView(context, width, height, moduleId, commonRefreshAnimation)

            // The widget view gets its layout params from width and height, or from widgetWidth and
            // widgetHeight where a caller that sizes it in dp passes its pixel size there.
            container.addView(bridgeView, if (widgetWidth > 0) createLayoutParams(widgetWidth, widgetHeight) else createLayoutParams(width, height))
            bindTemplate(bridgeView, component)
            CompareHelper.setStringTag(container, IdRes.describeTag, component.describe())
        } else {
            Logger2.error(logTag, "loadDComponent, level:" + component.level + ",type:" + component.type + ",shown:" + component.isShown + ".")
        }
    }

    /**
     * The height passes through unchanged, and both cases centre the child vertically.
     */
    private fun createLayoutParams(width: Int, height: Int): FrameLayout.LayoutParams {
        val params: FrameLayout.LayoutParams
        // A width of zero or less falls back to wrap content.
        if (width > 0) {
            params = FrameLayout.LayoutParams(width, height)
            params.gravity = Gravity.CENTER_VERTICAL
        } else {
            params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height)
            params.gravity = Gravity.CENTER_VERTICAL
        }
        return params
    }


    private fun bindTemplate(widget: LiteWidgetTemplateView, data: WidgetComponent) {
        // Hands the widget to the shared animation together with the current canStartAnimation
        // value.
        commonRefreshAnimation.updateWidget(data, widget, engine, canStartAnimation)
    }

    /**
     * This wrapper and the two below forward to the controller, so they need attach to have run
     * first.
     */
    protected fun updateDViewComponent(
        view: LevelDView,
        data: Component?,
        componentInfo: LevelDView.ComponentInfo,
        afterCache: (() -> Unit)? = null,
        visibilityCache: ((Boolean) -> Unit)? = null,
        tag: String = ""
    ) { controller.bindLevelDView(view, data, componentInfo, afterCache, visibilityCache, tag) }

    protected fun updateESwitcherComponent(
        viewSwitcher: CrossFadeViewSwitcher,
        button: Component,
        isFront: Boolean = true,
        arguments: Bundle? = null,
        tag: String = ""
    ) { controller.bindSwitcherComponent(viewSwitcher, button, isFront, arguments, tag) }

    protected fun updateTextComponent(
        viewSwitcher: CrossFadeViewSwitcher,
        text: TextComponent,
        styleRes: Int,
        textColor: Int,
        includeFontPadding: Boolean = true,
        textGravity: Int? = null,
        layoutWidth: Int = FrameLayout.LayoutParams.MATCH_PARENT,
        skipFade: Boolean = false,
        keepAlpha: Boolean = false,
        mayDelay: ((MarqueeEffectTextView) -> Unit)? = null,
        tag: String = ""
    ) {
        controller.bindTextComponent(viewSwitcher, text, styleRes, includeFontPadding, textColor, textGravity,
            layoutWidth, skipFade, keepAlpha, mayDelay, tag)
    }


    /**
     * Owns one image, one Lottie and one text loader per module, each named by entrance and
     * moduleId, and passes the first two to every D and E level view it binds. isAttached mirrors
     * the module's canStartAnimation. When it is false outside always-on display, the pickers may
     * choose a fade type.
     */
    class Controller(private val context: Context, val engine: CardEngine, private val entrance: CardEntrance, private val moduleId: Long, val refreshAnimation: AnimationController) :
        ScreenStateListener {
        /**
         * Starts true until the module copies its own flag in, during attach or through the
         * canStartAnimation setter.
         */
        var isAttached: Boolean = true
        val primaryController = ImageLoader(engine, this.entrance.name, moduleId)
        val secondaryController = LottieLoader(engine, this.entrance.name, this.moduleId)
        private val tertiaryController = TextLoader(engine, this.entrance.name, this.moduleId)
        /**
         * Holds text views bound through bindTextComponent, one entry per view and level. Entries
         * are only replaced, by addToPendingViews, and onLockStateChanged walks all of them.
         */
        private val pendingViews: MutableList<ViewRef> = ArrayList()

        fun bindTextComponent(
            viewSwitcher: CrossFadeViewSwitcher,
            text: TextComponent,
            styleRes: Int,
            includeFontPadding: Boolean,
            textColor: Int,
            textGravity: Int? = null,
            layoutWidth: Int = FrameLayout.LayoutParams.MATCH_PARENT,
            skipFade: Boolean = false,
            keepAlpha: Boolean = false,
            mayDelay: ((MarqueeEffectTextView) -> Unit)? = null,
            tag: String = ""
        ) {

            // The content description is refreshed before the unchanged check, so it updates even
            // when the rest of the bind is skipped.
            applyContentDescription(viewSwitcher, text)
            if (CompareHelper.isAlreadyShown(viewSwitcher, text)) return
            CompareHelper.setStringTag(viewSwitcher, IdRes.describeTag, text.describe())
            // Each child is built as a MarqueeEffectTextView. Layout params are set only when
            // textGravity is given, using layoutWidth and wrap-content height.
            viewSwitcher.setChildrenFactory {
                MarqueeEffectTextView(context).apply {
                    textGravity?.let {
                        layoutParams = FrameLayout.LayoutParams(layoutWidth, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                            gravity = textGravity
                        }
                    }
                }
            }
            // Any running switcher animation is cancelled before the new bind starts one.
            viewSwitcher.cancelAnimation()
            // On the fade path, the coming view gets its index from fadeTargetIndex, is tracked
            // and bound, and is then animated. The doAnimation callback sets the switcher's
            // visibility from isShown only when its index is -1.
            if (text.transformEffect == "fade") {
                val comingView: MarqueeEffectTextView = viewSwitcher.getComingShownView {
                    fadeTargetIndex(skipFade, this, viewSwitcher, text) } as MarqueeEffectTextView

                viewSwitcher.setKeepAlpha(keepAlpha)
                addToPendingViews(comingView, text)

                tertiaryController.bindText(comingView, text, styleRes, includeFontPadding, textColor, textGravity)
                mayDelay?.invoke(comingView)
                viewSwitcher.doAnimation(tag, loadInViewAnimator =
                    { view1: MarqueeEffectTextView, view3: MarqueeEffectTextView, targetIndex2: Int ->
                        updateTextVisibility(viewSwitcher, text, view1, view3, targetIndex2) })
            } else if (text.isShown) {
                viewSwitcher.visibility = View.VISIBLE
                val currentView = viewSwitcher.currentView as MarqueeEffectTextView
                addToPendingViews(currentView, text)
                tertiaryController.bindText(currentView, text, styleRes, includeFontPadding, textColor, textGravity)
                mayDelay?.invoke(currentView)
                if (!engine.host.isAlwaysOnDisplay && engine.host.canStartAnimation) {
                    refreshAnimation.doAnimationFromType(currentView.textView, engine, 0,
                        text.transformEffect, text)
                }

            } else {
                viewSwitcher.visibility = View.GONE
            }
        }

        /**
         * A text in its own text style and colour, placed by [gravity], as the music card binds its
         * title and subtitle; a [marquee] text scrolls when it is too long.
         */
        fun bindStyledTextComponent(
            viewSwitcher: CrossFadeViewSwitcher,
            text: TextComponent,
            textStyle: Int,
            isSmallFontSize: Boolean,
            textColor: Int,
            gravity: Int,
            marquee: Boolean = false,
            onTextViewBound: ((MarqueeEffectTextView) -> Unit)? = null
        ) {
            // The marquee flag travels as styleRes, -1 or 0, and isSmallFontSize is passed in the
            // includeFontPadding position. Colour 0 goes to the loader, and because mayDelay runs
            // after bindText, the style and colour set here override whatever the loader applied.
            bindTextComponent(viewSwitcher, text, if (marquee) -1 else 0, isSmallFontSize, 0, gravity, mayDelay = { view ->
                view.textView.setTextAppearance(textStyle)
                view.textView.setTextColor(textColor)
                onTextViewBound?.invoke(view)
            })
        }

        // Picks the cross-fade type from the switcher's current visibility and the new shown state.
        private fun fadeTargetIndex(skipFade: Boolean, self: Controller, viewSwitcher: CrossFadeViewSwitcher, text: TextComponent): Int {
            var targetIndex = -1
            // When skipFade is set, the index stays at -1, so no fade type is chosen.
            if (skipFade) return targetIndex
            // Fade types are chosen only when the host is not in always-on display and the module
            // is not attached. A GONE switcher receiving a shown text gives 101; a VISIBLE one
            // receiving a hidden text gives 102; a VISIBLE one with a shown text gives 103. A GONE
            // switcher with a hidden text stays at -1.
            if (!self.engine.host.isAlwaysOnDisplay && !self.isAttached) {
                targetIndex = when {
                    viewSwitcher.visibility != View.VISIBLE && text.isShown -> ModularBase.FADEIN_TYPE_GONE_TO_EXPAND
                    viewSwitcher.visibility == View.VISIBLE && !text.isShown -> ModularBase.FADEIN_TYPE_EXPAND_TO_GONE
                    viewSwitcher.visibility == View.VISIBLE && text.isShown -> ModularBase.FADEIN_TYPE_EXPAND_TO_BUSKED
                    else -> targetIndex
                }
            }
            return targetIndex
        }

        private fun updateTextVisibility(viewSwitcher: CrossFadeViewSwitcher, text: TextComponent, view1: MarqueeEffectTextView, view2: MarqueeEffectTextView, targetIndex2: Int) {
            // Only the -1 case sets visibility here. For a fade index, the visibility is left to
            // the switcher's own animation.
            if (-1 == targetIndex2) {
                viewSwitcher.setVisibility(if (text.isShown) View.VISIBLE else View.GONE)
            }
        }

        private fun applyContentDescription(view: View, component: Component?) {
            // A null or empty description also makes the view unfocusable. A present one makes it
            // focusable.
            if (component == null || component.contentDescription.isNullOrEmpty()) {
                view.contentDescription = null
                view.isFocusable = false
            } else {
                view.contentDescription = component.contentDescription
                view.isFocusable = true
            }
        }

        private fun addToPendingViews(view: MarqueeEffectTextView, text: TextComponent) {
            // ViewRef equality uses the view and the component level, so rebinding the same view
            // at the same level replaces its entry instead of adding a second one.
            val viewRef = ViewRef(view, text)
            pendingViews.removeIf { it == viewRef }
            pendingViews.add(viewRef)
        }

        override fun onLockStateChanged(locked: Boolean) {
            // Passes locked straight through as the selected state, so every tracked text is
            // selected while locked and deselected when unlocked.
            for (e in pendingViews) {
                if (e.view is MarqueeEffectTextView && e.component is TextComponent) {
                    TextDataUtils.setSelectedState(e.view.textView, e.component, locked)
                }
            }
        }

        fun bindLevelDView(
            view: LevelDView,
            data: Component?,
            info: LevelDView.ComponentInfo,
            afterCache: (() -> Unit)? = null,
            visibilityCache: ((Boolean) -> Unit)? = null,
            tag: String = ""
        ) {
            // The description is refreshed before the unchanged check. The loaders are attached
            // before afterCache runs. A null or hidden component hides the view without calling
            // updateView.
            applyContentDescription(view, data)
            if (CompareHelper.isAlreadyShown(view, data)) return

            CompareHelper.setStringTag(
                view,
                IdRes.describeTag,
                data?.describe() ?: ""
            )
            view.attachLoaders(engine, primaryController, secondaryController)
            afterCache?.invoke()
            val visible = data?.isShown ?: false
            if (data != null && visible) {
                // In this branch the listener always receives true as the shown flag, together
                // with visibilityCache.
                view.updateView(data, info, ViewVisibilityListener(view, visible, visibilityCache))
            } else {
                view.visibility = View.GONE
            }
        }

        fun bindSwitcherLevelD(viewSwitcher: CrossFadeViewSwitcher, data: Component?, info: LevelDView.ComponentInfo,
            animation: String = "") {
            var view: LevelDView
            // With null data, the doAnimation callback hides the switcher when the index is -1.
            // With data, even a hidden one, updateView drives the switcher through
            // SwitcherVisibilityListener with the animation name.
            applyContentDescription(viewSwitcher, data)
            if (CompareHelper.isAlreadyShown(viewSwitcher, data)) return
            CompareHelper.setStringTag(
                viewSwitcher,
                IdRes.describeTag,
                data?.describe() ?: ""
            )
            // The refresh animation is set on the switcher before its children are created or
            // animated.
            viewSwitcher.setRefreshAnimation(refreshAnimation)

            viewSwitcher.setChildrenFactory { createCenterLevelDView() }
            viewSwitcher.cancelAnimation()
            view = viewSwitcher.getComingShownView { levelDTargetIndex(this, viewSwitcher, data) } as LevelDView

            if (data == null) {
                viewSwitcher.doAnimation(animation, loadInViewAnimator =
                    { view1: LevelDView, view2: LevelDView, targetIndex2: Int -> hideLevelDSwitcher(viewSwitcher, view1, view2, targetIndex2) }
                )
            } else {
                view.updateView(data, info,
                    SwitcherVisibilityListener(viewSwitcher, animation)
                )
            }
        }

        private fun levelDTargetIndex(self: Controller, viewSwitcher: CrossFadeViewSwitcher, data: Component?): Int {
            // Follows the same rule as fadeTargetIndex, with no skip flag, and null data counts as
            // hidden. For example, a VISIBLE switcher receiving null gives 102.
            var targetIndex = -1
            if (!self.engine.host.isAlwaysOnDisplay && !self.isAttached) {
                val shown = data != null && data.isShown
                targetIndex = when {
                    viewSwitcher.visibility != View.VISIBLE && shown -> ModularBase.FADEIN_TYPE_GONE_TO_EXPAND
                    viewSwitcher.visibility == View.VISIBLE && !shown -> ModularBase.FADEIN_TYPE_EXPAND_TO_GONE
                    viewSwitcher.visibility == View.VISIBLE && shown -> ModularBase.FADEIN_TYPE_EXPAND_TO_BUSKED
                    else -> targetIndex
                }
            }
            return targetIndex
        }

        private fun hideLevelDSwitcher(
            viewSwitcher: CrossFadeViewSwitcher,
            view: LevelDView,
            view2: LevelDView,
            targetIndex2: Int
        ) {
            if (-1 == targetIndex2) {
                viewSwitcher.visibility = View.GONE
            }
        }

        fun bindLevelEView(view: LevelEView, data: Component,
                           isFront: Boolean = true, extra: Bundle? = null, animation: String? = null) {
            // Unlike the D binds, this uses isDataUnchanged with the engine. bindComponent
            // receives the current isAttached and no switcher.
            applyContentDescription(view, data)
            if (CompareHelper.isDataUnchanged(view, data, engine)) return
            CompareHelper.setStringTag(view, IdRes.describeTag, data.describe())
            view.initialize(engine, primaryController, secondaryController, refreshAnimation)
            view.bindComponent(data, isAttached, null, isFront, extra)
        }

        private fun createCenterLevelDView(): View {
            // Switcher children get the loaders at creation, so bindSwitcherLevelD can update them
            // without attaching again.
            val view = LevelDView(context)

            view.attachLoaders(engine, primaryController, secondaryController)
            return view
        }

        private fun createLevelEView(): View {
            LevelEView(context).apply {
                initialize(engine, primaryController, secondaryController, refreshAnimation)
                return this
            }
        }

        fun bindSwitcherComponent(
            switcher: CrossFadeViewSwitcher,
            data: Component,
            isFront: Boolean,
            extra: Bundle?, tag: String) {

            var criatedView: View
            // The fade index is chosen from the data's kind and the switcher's visibility. The
            // coming LevelEView is then bound and the animation started, with the visibility
            // callback handling the -1 case.
            applyContentDescription(switcher, data)
            if (CompareHelper.isDataUnchanged(switcher, data, engine)) return

            CompareHelper.setStringTag(switcher, IdRes.describeTag, data.describe())
            switcher.setChildrenFactory { createLevelEView() }

            switcher.cancelAnimation()
            val dataChanged = CompareHelper.isTextChanged(switcher, data)
            val isButton = data is ButtonComponent

            // needShowNow is true for capsule buttons, for a widget whose current child already
            // wraps a LiteWidgetTemplateView, and otherwise when the text is unchanged. When it is
            // true, a visible switcher with shown data keeps -1 instead of 103.
            val needShowNow = if (!isButton || (data as ButtonComponent).buttonType != "capsule") {
                if (data is WidgetComponent) {
                    val currentView = switcher.currentView
                    (if (currentView is LevelEView) currentView.getActualView() else null) is LiteWidgetTemplateView
                } else {
                    !dataChanged
                }
            } else {
                true
            }

            var targetIndex = -1
            // Toggle buttons always keep -1, as do all binds in always-on display or while
            // attached.
            if (!engine.host.isAlwaysOnDisplay && !isAttached
                && !(isButton && (data as ButtonComponent).buttonType == "toggle")) {
                targetIndex = when {
                    switcher.visibility != View.VISIBLE && data.isShown -> ModularBase.FADEIN_TYPE_GONE_TO_EXPAND
                    switcher.visibility == View.VISIBLE && !data.isShown -> ModularBase.FADEIN_TYPE_EXPAND_TO_GONE
                    !needShowNow && switcher.visibility == View.VISIBLE && data.isShown -> ModularBase.FADEIN_TYPE_EXPAND_TO_BUSKED
                    else -> targetIndex
                }
            }
            val targetIndex2 = targetIndex

            criatedView = switcher.getComingShownView { targetIndex2 }

            // Circle buttons keep the switcher's background, pass the switcher itself to
            // bindComponent and pass true to doAnimation. Every other kind gets a transparent
            // background and a null switcher.
            val shouldSetTransAnim = isButton && (data as ButtonComponent).buttonType == "circle"
            if (!shouldSetTransAnim) { switcher.background = ColorDrawable(Color.TRANSPARENT) }
            val switcherView3 = if (shouldSetTransAnim) { switcher } else { null }
            (criatedView as LevelEView).bindComponent(data, isAttached, switcherView3, isFront, extra)
            switcher.doAnimation("", shouldSetTransAnim,
                { view: LevelEView, view2: LevelEView, index: Int ->
                    updateEViewVisibility(switcher, data,
                        view, view2, index) })
        }

        private fun updateEViewVisibility(
            switcher: CrossFadeViewSwitcher,
            data: Component,
            view: LevelEView,
            view2: LevelEView,
            targetIndex2: Int
        ) {
            // Only the -1 case sets visibility from isShown; for a fade index the switcher's
            // animation handles it.
            if (-1 == targetIndex2) {
                switcher.visibility = if (data.isShown) View.VISIBLE else View.GONE
            }
        }

        class ViewRef(val view: View, val component: Component) {
            /**
             * Two refs are equal when they hold the same view and components of the same level,
             * even if the components differ. removeIf in addToPendingViews uses this to replace an
             * entry.
             */
            override fun equals(that: Any?): Boolean {
                return that is ViewRef && that.component.level == component.level && that.view == view
            }

            override fun hashCode(): Int {
                return view.hashCode() * 31 + component.hashCode()
            }

            override fun toString(): String {
                return "ViewRef(view=$view, component=$component)"
            }
        }
    }

    private fun levelsAfterMessage(
        tag: String,
        level: String?,
        set: Set<Pair<*, Component>>
    ): String {

        // Lists the level of each tracked pair after the replace. The before message differs only
        // in its arrow marker.
        val levels = set.map { it.second.level }

        return "[$tag]<<<<<< level:$level; $levels "
    }

    private fun levelsBeforeMessage(
        tag: String,
        level: String?,
        set: Set<Pair<*, Component>>
    ): String {

        val levels = set.map { it.second.level }

        return "[$tag]>>>>> level:$level; $levels "
    }

    private fun buttonDataMessage(buttonData: Component) = "buttonData = $buttonData"

    private fun canStartAnimationMessage(canStartAnimation: Boolean) =
        "[$moduleId] notifyCanStartAnimation:$canStartAnimation"


    private fun isSecondarySmallFontSizeMessage(param: Boolean?) =
        "[$this]isSecondarySmallFontSize smallFontSize=$param"

    private fun d1LargeImageMessage(param: Boolean?) =
        "[$this]isD1LargeImage largeD1=$param"

}
