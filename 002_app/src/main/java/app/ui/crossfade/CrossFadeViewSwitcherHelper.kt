/*
 * Binds card picture, text and button data into FadeViewSwitcher containers, and for each update
 * decides whether to write into the switcher's current child directly or into its next child and
 * cross-fade. Each bind first asks CompareHelper.isAlreadyShown whether the data matches the tags
 * stored on the view. It finishes by storing describe, brief or background tags, so that an
 * identical later bind is skipped. The shared state is isFirstLoad, which only the caller changes
 * through setFirstLoad; while it is true, binds hide the switcher first and then show the data
 * without a transition. isAnimationAllowed is read from the host's always-on-display flag on each
 * access, and when it is true the next-view and fade paths are bypassed.
 */
package app.ui.crossfade

import app.card.IdRes

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.animation.CardAnimHelper as AnimationController
import app.card.CardEngine
import app.card.ColorRes
import app.card.DrawableRes
import app.card.Logger2
import app.card.ViewStyleUtils
import app.display.CompareHelper
import app.display.ViewDataUtils as ImageUtils
import app.display.TextDataUtils
import app.widget.card.PictureComponent
import app.widget.card.PictureView
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.LottieComponent
import com.oplus.ule.lite.components.PictureData
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.components.WidgetComponent
import com.oplus.ule.lite.customview.ButtonView
import com.oplus.ule.lite.customview.MarqueeEffectTextView
import com.oplus.ule.lite.customview.SimpleMarqueeView
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher

/**
 * 控制FadeViewSwitcher中布局可见性相关类
 */
class CrossFadeViewSwitcherHelper(
    private val context: Context,
    private val engine: CardEngine,
    val instanceId: Long,
    private val commonRefreshAnimation: AnimationController
) {
    /**
     * Starts as the class name; init appends instanceId, so each helper instance logs under its
     * own tag.
     */
    private var logTag = "CrossFadeViewSwitcherHelper"
    /**
     * Starts true and is only changed by setFirstLoad; no bind method resets it, so the caller
     * must clear it after the first round of binds.
     */
    private var isFirstLoad = true

    init {
        // Runs after the property initializers, so the base string is already set; for example,
        // instanceId 7 gives "CrossFadeViewSwitcherHelper7".
        logTag = "$logTag$instanceId"
    }

    /**
     * Evaluated on every read, so each check sees the host's flag at that moment; a value of true
     * forces the current-view, no-transition paths in all three binders.
     */
    private val isAnimationAllowed: Boolean
        get() = engine.host.isAlwaysOnDisplay

    /**
     * Same as bindPictureInfoWithLimit with a null limitHeight.
     */
    fun bindPictureInfo(pictureInfo: PictureData, pictureComponent: PictureComponent, isRefresh: Boolean) {
        bindPictureInfoWithLimit(pictureInfo, pictureComponent, isRefresh, null)
    }

    fun bindPictureInfoWithLimit(
        pictureInfo: PictureData,
        pictureComponent: PictureComponent,
        isRefresh: Boolean,
        limitHeight: Int?
    ) {
        // The component may be null; after the first load, a null component still goes through the
        // rebind path below.
        val component: Component? = pictureInfo.shownComponent
        // On first load the layout is hidden before any decision, so it only becomes visible when
        // a later step shows it; with nothing to show, it stays GONE and no tag is written.
        if (isFirstLoad) {
            pictureComponent.layout.visibility = View.GONE
            if (component == null) {
                return
            }
        }
        // When CompareHelper reports isAlreadyShown, the binding ends here. This step only reveals
        // a layout that the first-load step hid, and it rebinds nothing.
        if (CompareHelper.isAlreadyShown(pictureComponent.layout, component)) {
            val viewVisibility = pictureComponent.layout.visibility
            if (viewVisibility == View.GONE) {
                pictureComponent.layout.visibility = View.VISIBLE
            }
            return
        }
        // Data that has a display animation or a non-empty rotate value goes entirely to the
        // rotate view; this path returns before the layout's describe tag is written.
        if (pictureInfo.shownImage?.displayAnimation != null || !pictureInfo.shownImage?.rotate.isNullOrEmpty()) {
            // 1.有旋转动画 2.有旋转方向配置
            bindPictureView(pictureInfo, pictureComponent)
            return
        }
        // On the plain path any rotation is stopped and the rotate view is hidden, so only the
        // layout shows the picture.
        pictureComponent.rotateView?.cancelAnimations()
        pictureComponent.rotateView?.visibility = View.GONE
        val description = component?.contentDescription
        // The layout takes accessibility focus only when the description has visible text; the
        // description itself is copied even when it is blank.
        pictureComponent.layout.isFocusable = !description.isNullOrBlank()
        pictureComponent.layout.contentDescription = component?.contentDescription
        // Running transitions are cancelled before the rebind, so that an earlier fade cannot
        // finish over the new content.
        pictureComponent.layout.cancelAnimations()
        // The factory passed to bindRefresh builds a non-focusable PictureView that fills the
        // switcher, bound to the same engine, instance and refresh animation.
        pictureComponent.layout.bindRefresh(commonRefreshAnimation) {
            val pictureView = PictureView(context)
            pictureView.isFocusable = false
            pictureView.bindEngine(engine, instanceId, commonRefreshAnimation, null)
            pictureView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            pictureView
        }
        val currentView = pictureComponent.layout.currentView
        // True only when the current child is already showing a widget, the new data is also a
        // widget, and the layout is visible; in that case the widget is updated in its current
        // view.
        val isWidgetUpdate = (
            currentView is PictureView &&
                currentView.currentType == PictureView.PictureType.WIDGET &&
                component is WidgetComponent &&
                pictureComponent.layout.visibility == View.VISIBLE
            )
        Logger2.debug(logTag) { "setPictureData isWidgetUpdate: $isWidgetUpdate, layout visibility:" +
            "${pictureComponent.layout.visibility}, isFirstLoad:$isFirstLoad" }
        val targetView: View
        // Example: on a second refresh on a normal display with a new image in a visible layout,
        // every term holds, so the image is written into nextView; on first load, on a widget
        // update, or on always-on display the current view is reused.
        val needUnMountView = !isFirstLoad && !isWidgetUpdate && component != null &&
            pictureComponent.layout.visibility != View.GONE &&
            !isAnimationAllowed
        if (needUnMountView) {
            Logger2.debug(logTag) { "setPictureData nextView" }
            targetView = pictureComponent.layout.nextView
        } else {
            Logger2.debug(logTag) { "setPictureData currentView" }
            targetView = pictureComponent.layout.currentView
        }
        // If the chosen child is not a PictureView, the method ends without updating the describe
        // tag, so the next call compares against the old data again.
        if (targetView !is PictureView) {
            return
        }
        // The refresh flag passed here is true only for a non-first, non-widget refresh requested
        // by the caller while the display is not always-on.
        targetView.showPicture(
            pictureInfo,
            pictureComponent,
            !isFirstLoad && !isWidgetUpdate && isRefresh && !isAnimationAllowed,
            isFirstLoad,
            needUnMountView
        )
        // The describe tag is stored after binding so the next isAlreadyShown comparison can see
        // what is now shown. A null component stores an empty string.
        CompareHelper.setStringTag(pictureComponent.layout, IdRes.describeTag, component?.describe() ?: "")
    }

    /**
     * 绑定文字信息
     *
     * @param fadeViewSwitcher fadeViewSwitcher
     * @param textComponent 文字组件
     * @param styleRes 文字样式
     * @param textColor 文字颜色，0 不改颜色
     */
    fun bindText(fadeViewSwitcher: FadeViewSwitcher, textComponent: TextComponent?, styleRes: Int, textColor: Int) {
        // Text bind with no play control, with the refresh factory installed, and with no creation
        // callback.
        bindTextInternal(
            fadeViewSwitcher, textComponent, styleRes, textColor, false, true, null)
    }

    /**
     * 绑定文字信息
     *
     * @param fadeViewSwitcher fadeViewSwitcher
     * @param textComponent 文字组件
     * @param styleRes 文字样式
     * @param textColor 文字颜色，0 不改颜色
     */
    fun bindTextWithCallback(
        fadeViewSwitcher: FadeViewSwitcher,
        textComponent: TextComponent?,
        styleRes: Int,
        textColor: Int,
        playControlEnable: Boolean,
        onViewCreated: ((MarqueeEffectTextView) -> Unit)?
    ) {
        // Same as bindText, but passes playControlEnable on to the transition and calls
        // onViewCreated on the chosen text view.
        bindTextInternal(
            fadeViewSwitcher, textComponent, styleRes, textColor, playControlEnable, true,
            onViewCreated)
    }

    /**
     * 绑定文字信息
     *
     * @param fadeViewSwitcher fadeViewSwitcher
     * @param textComponent 文字组件
     * @param styleRes 文字样式
     * @param textColor 文字颜色，0 不改颜色
     * @param needRefresh 是否需要绑定动画
     * @param onViewCreated 文本View创建回调
     */
    fun bindTextInternal(
        fadeViewSwitcher: FadeViewSwitcher,
        textComponent: TextComponent?,
        styleRes: Int,
        textColor: Int,
        playControlEnable: Boolean,
        needRefresh: Boolean,
        onViewCreated: ((MarqueeEffectTextView) -> Unit)?
    ) {
        // A null component hides the switcher and writes no tags, so any old tags stay on the
        // view.
        if (textComponent == null) {
            fadeViewSwitcher.visibility = View.GONE
            return
        }
        if (isFirstLoad) {
            fadeViewSwitcher.visibility = View.GONE
        }
        Logger2.debugWithSource(
            logTag,
            { "[${textComponent.level}] setTextData: fadeViewSwitcher visibility: " +
                "${fadeViewSwitcher.visibility},isFirstLoad:$isFirstLoad。" },
            "CrossFadeViewSwitcherHelper"
        )
        // This check comes before cancelAnimations, so a transition that is still running for the
        // same data is left to finish.
        if (CompareHelper.isAlreadyShown(fadeViewSwitcher, textComponent)) {
            return
        }
        Logger2.debugWithSource(logTag,
            { "[${textComponent.level}] setTextData: fadeViewSwitcher visibility: ${fadeViewSwitcher.visibility}" },
            "CrossFadeViewSwitcherHelper")
        fadeViewSwitcher.cancelAnimations()
        // The component is synced with the host before isShown is read, so visibility follows the
        // host's current state.
        TextComponent.syncComponentState(engine.host, textComponent)
        if (!textComponent.isShown) { // 该文本不可展示
            Logger2.debugWithSource(logTag, { "[${textComponent.level}] gone." }, "CrossFadeViewSwitcherHelper")
            // The text is hidden at once on first load, when the switcher is already gone, or on
            // always-on display; otherwise the current text view is animated out with the
            // component's transform effect.
            if (isFirstLoad || fadeViewSwitcher.visibility == View.GONE || isAnimationAllowed) {
                fadeViewSwitcher.visibility = View.GONE
                bindTextTags(fadeViewSwitcher, textComponent)
                return
            }

            // Despite its name, this is the current child, because the text being hidden is the
            // one on screen.
            val nextView = fadeViewSwitcher.currentView
            if (nextView is MarqueeEffectTextView) {
                // With no inner text view, the method returns without animating and without
                // writing tags.
                val textNext2 = nextView.textView ?: return
                val trans = textComponent.transformEffect
                applyTransform(textNext2, fadeViewSwitcher, textComponent, View.GONE, trans, false) {}
            }
            return
        }
        // With needRefresh false, no child factory is given, so the switcher must already hold
        // MarqueeEffectTextView children or the type check below returns.
        if (needRefresh) {
            fadeViewSwitcher.bindRefresh(commonRefreshAnimation) { MarqueeEffectTextView(context) }
        } else {
            // 不走bindRefresh，仅缓存commonRefreshAnimation
            fadeViewSwitcher.setCommonRefreshAnimation(commonRefreshAnimation)
        }
        fadeViewSwitcher.isFocusable = true
        if (!TextUtils.isEmpty(textComponent.contentDescription)) {
            fadeViewSwitcher.contentDescription = textComponent.contentDescription
        }

        // This is an exclusive-or of isFirstLoad and play == "load". For example, a first load
        // with play "x" gives true, and a refresh with play "load" gives true; in both cases the
        // text is shown directly without a fade.
        val loadNew = isFirstLoad && !TextUtils.equals(textComponent.play, "load") ||
            !isFirstLoad && TextUtils.equals(textComponent.play, "load")
        val isTransFade = textComponent.transformEffect == "fade"
        val isTextChanged = CompareHelper.isTextChanged(fadeViewSwitcher, textComponent)
        Logger2.debug(logTag) {
            "setTextData[${textComponent.value}] $loadNew $isTransFade $isTextChanged ${fadeViewSwitcher.visibility}"
        }
        // All five conditions must hold. On first load the switcher was set to GONE above, so a
        // fade can only happen on a later refresh of visible, changed text while the host can
        // animate.
        val needFadeAnim = !loadNew && isTransFade &&
            fadeViewSwitcher.visibility != View.GONE &&
            isTextChanged &&
            engine.host.canStartAnimation
        // A fade writes into the hidden next child and then switches to it; every other case
        // overwrites the current child.
        var nextView = if (!needFadeAnim) {
            Logger2.debug(logTag) { "setTextData choose currentView" }
            fadeViewSwitcher.currentView
        } else {
            Logger2.debug(logTag) { "setTextData choose nextView" }
            fadeViewSwitcher.nextView
        }
        if (nextView !is MarqueeEffectTextView) {
            return
        }

        // The style is bound and font padding copied from the switcher before onViewCreated, and
        // applyTextStyle runs after it, so the callback sees a styled view before the component's
        // text style is applied.
        nextView.bindStyle(textComponent, styleRes, instanceId)
        Logger2.debug(logTag) {
            "level:${textComponent.level}, textIncludePadding: ${fadeViewSwitcher.textIncludePadding}"
        }
        nextView.setTextIncludeFontPadding(fadeViewSwitcher.textIncludePadding)
        onViewCreated?.invoke(nextView)
        nextView.applyTextStyle(textComponent, textColor)
        val textView = nextView.textView
        // For a fade into a SimpleMarqueeView the selected state is held off here, and it is set
        // after the view is shown or when the fade ends.
        val isFocusedTemp: Boolean = if (isTransFade &&
            textView is SimpleMarqueeView) {
            false
        } else {
            engine.host.canStartAnimation
        }
        Logger2.debugWithSource(
            logTag,
            { "[${textComponent.level}] [0] isFocusedTemp:$isFocusedTemp,canStartAnimation:" +
                engine.host.canStartAnimation },
            "CrossFadeViewSwitcherHelper"
        )
        TextDataUtils.setSelectedState(
            textView,
            textComponent,
            isFocusedTemp && !isAnimationAllowed)
        val isCharSequenceEmpty = TextUtils.isEmpty(textComponent.charSequence)
        // A non-empty charSequence wins over value; if both are missing, the text is the empty
        // string.
        val fullText = when {
            !isCharSequenceEmpty -> textComponent.charSequence ?: ""
            else -> textComponent.value ?: ""
        }

        val elabText = fullText.trim()
        // For "slide" the text is not written here; it is written only in the immediate-show
        // branch below.
        if (textComponent.transformEffect != "slide") {
            textView.text = elabText
        }

        // The component's color is applied only when the plain value is used and the color is not
        // 0.
        if (isCharSequenceEmpty && textComponent.textColor != 0) {
            textView.setTextColor(textComponent.textColor)
        }
        // Captured before the transition starts, so the later branch and the log use the value
        // from this moment.
        val canStartAnimation = engine.host.canStartAnimation
        Logger2.debugWithSource(
            logTag,
            { "[${textComponent.level}] [1] isFocused:$canStartAnimation,canStartAnimation:" +
                engine.host.canStartAnimation },
            "CrossFadeViewSwitcherHelper"
        )
        // Because of short-circuiting, tryShowNextMarquee runs only when a fade was planned, and
        // when it returns true it has already called showNext. Example: on a "common" card,
        // "12:30" becoming "12:31" changes only digits, so the switcher flips to the prepared
        // child and is shown without a fade.
        if (loadNew || (needFadeAnim && tryShowNextMarquee(fadeViewSwitcher, textComponent)) || !isTextChanged ||
            !engine.host.canStartAnimation
        ) {
            showCurrentView(fadeViewSwitcher, textComponent)
            if (isTransFade && canStartAnimation) {
                Logger2.debugWithSource(
                    logTag, { "[${textComponent.level}] [2] isFadeOutIn:true,isFocused:true." },
                    "CrossFadeViewSwitcherHelper")
                TextDataUtils.setSelectedState(textView, textComponent, !isAnimationAllowed)
            }
            // For "slide", or when the host cannot animate, the trimmed text is written to the
            // current view now.
            if (textComponent.transformEffect == "slide" ||
                !engine.host.canStartAnimation) {
                textView.text = elabText
            }
            bindTextTags(fadeViewSwitcher, textComponent)
            return
        }

        // Any remaining case runs the component's transform effect; the end callback sets the
        // selected state from canStartAnimation as it is when the animation ends.
        applyTransform(textView, fadeViewSwitcher, textComponent, View.VISIBLE, textComponent.transformEffect,
            playControlEnable) {
            Logger2.debugWithSource(
                logTag,
                { "[${textComponent.level}] [3] isFocused:$canStartAnimation,canStartAnimation:" +
                    engine.host.canStartAnimation + "." },
                "CrossFadeViewSwitcherHelper"
            )
            TextDataUtils.setSelectedState(
                textView, textComponent, engine.host.canStartAnimation)
        }
    }

    /**
     * Returns true only for a visible switcher on a "common" card when ViewStyleUtils reports that
     * only digits differ between the shown text and the new charSequence; in that case it calls
     * showNext itself.
     */
    private fun tryShowNextMarquee(fadeViewSwitcher: FadeViewSwitcher, textComponent: TextComponent): Boolean {

        val element = engine.cardData.cardType
        if (TextUtils.equals(element, "common") && fadeViewSwitcher.visibility == View.VISIBLE) {
            val textView =  when (val currentView = fadeViewSwitcher.currentView) {
                is MarqueeEffectTextView -> currentView
                else -> null
            }
            // When the current child is not a MarqueeEffectTextView, the safe call yields null and
            // toString turns it into the string "null".
            val currentStr = textView?.textView?.text.toString()
            val element = textComponent.charSequence?.toString()
            if (ViewStyleUtils.isOnlyDigitsChanged(currentStr, element)) {
                fadeViewSwitcher.showNext()
                return true
            }
        }

        return false
    }

    /**
     * Applies the transition for showing (VISIBLE) or hiding (GONE). "fade" uses animateSwitch;
     * any other effect shows the view directly and runs doAnimationFromType; any other effect used
     * for hiding either hides at once for "none" or fades out. Widget components skip all of this.
     */
    private fun applyTransform(
        view: View,
        fadeViewSwitcher: FadeViewSwitcher,
        component: Component,
        curVisibility: Int,
        trans: String,
        needRefresh: Boolean,
        animationEndProcess: () -> Unit
    ) {
        Logger2.debug(logTag) { "setAnimation $curVisibility $trans" }
        val isFadeAnim = trans == "fade"
        // Widget components get no visibility change here at all, and only their tags are written.
        if (component !is WidgetComponent) {
            if (isFadeAnim) {
                fadeViewSwitcher.animateSwitch(curVisibility == View.VISIBLE, needRefresh) {
                    animationEndProcess.invoke()
                }
            } else if (curVisibility == View.VISIBLE) {
                showCurrentView(fadeViewSwitcher, component)
                commonRefreshAnimation.doAnimationFromType(view, engine,
                    curVisibility, trans, component)
            } else {
                if (trans == "none") {
                    fadeViewSwitcher.visibility = View.GONE
                } else {
                    fadeViewSwitcher.animateSwitch(false) {}
                }
            }
        }
        // Tags are written at once rather than when the animation ends, so a rebind during the
        // transition compares against the new data.
        bindTextTags(fadeViewSwitcher, component)
    }

    /**
     * Shows rotating image data in the rotate view and hides the main layout. This is skipped when
     * the image's describe tag on the rotate view already matches.
     */
    private fun bindPictureView(pictureInfo: PictureData, pictureComponent: PictureComponent) {
        val imageData = pictureInfo.shownImage ?: return
        // When CompareHelper reports isAlreadyShown for the rotate view, the rotate view is left as
        // it is.
        if (CompareHelper.isAlreadyShown(pictureComponent.rotateView, imageData)) {
            return
        }
        // The layout's transitions are cancelled and the layout is hidden, so only the rotate view
        // is visible.
        pictureComponent.layout.cancelAnimations()
        pictureComponent.layout.visibility = View.GONE
        pictureComponent.rotateView?.visibility = View.VISIBLE
        pictureComponent.rotateView?.isFocusable = !imageData.contentDescription.isNullOrBlank()
        pictureComponent.rotateView?.contentDescription = imageData.contentDescription
        // Shake angles are set only when a display animation exists; the rotation direction and
        // the pre-animation flag are always passed on.
        imageData.displayAnimation?.let {
            pictureComponent.rotateView?.setShakeAngles(
                it.startAngle.toDouble(),
                it.maxAngle.toDouble(),
                it.direction
            )
        }
        pictureComponent.rotateView?.setRotationDirection(imageData.rotate)
        pictureComponent.rotateView?.setSupportPreAnimation(imageData.isVisible)
        // The component's width and height are converted from dp to pixels before the image is
        // loaded into the rotate view.
        ImageUtils.setImageByDataOpt(
            context,
            engine,
            pictureComponent.rotateView,
            imageData,
            false,
            ViewStyleUtils.dpToPxFloat(context, pictureComponent.width),
            ViewStyleUtils.dpToPxFloat(context, pictureComponent.height)
        )
        // The tag is stored on the rotate view, not on the layout, so the layout's own describe
        // tag keeps its earlier value.
        CompareHelper.setStringTag(pictureComponent.rotateView, IdRes.describeTag, imageData.describe() ?: "")
    }

    /**
     * Changes the first-load mode that all later binds read.
     */
    fun setFirstLoad(firstLoad: Boolean) {
        isFirstLoad = firstLoad
    }

    /**
     * Shows both the switcher and its current child. Alpha is reset to 1, except on always-on
     * display for a button whose aodModeStyle is ALPHA20, whose alpha is left unchanged.
     */
    private fun showCurrentView(fadeViewSwitcher: FadeViewSwitcher, component: Component?) {
        fadeViewSwitcher.visibility = View.VISIBLE
        fadeViewSwitcher.currentView.visibility = View.VISIBLE
        if (!isAnimationAllowed ||
            (component as? ButtonComponent)?.aodModeStyle != ButtonComponent.ButtonStyle.ALPHA20
        ) {
            fadeViewSwitcher.currentView.alpha = 1f
        }
    }

    /**
     * Builds a PictureComponent with size and maximum size; the other fields take the
     * PictureComponent defaults.
     */
    fun createPictureComponent(
        layout: FadeViewSwitcher,
        width: Float,
        height: Float,
        maxWidth: Float,
        maxHeight: Float
    ): PictureComponent {
        return PictureComponent(
            layout = layout,
            width = width,
            height = height,
            maxWidth = maxWidth,
            maxHeight = maxHeight
        )
    }

    /**
     * Builds a PictureComponent with corner radius, size, scale type and the circle flag.
     */
    fun createScaledComponent(
        layout: FadeViewSwitcher,
        radius: Float,
        width: Float,
        height: Float,
        scaleType: ImageView.ScaleType,
        isCircle: Boolean
    ): PictureComponent {
        return PictureComponent(
            layout = layout,
            radius = radius,
            width = width,
            height = height,
            scaleType = scaleType,
            isBitmapCircle = isCircle
        )
    }

    /**
     * Same as createScaledComponent, but keeps PictureComponent's default scale type.
     */
    fun createFixedComponent(
        layout: FadeViewSwitcher,
        radius: Float,
        width: Float,
        height: Float,
        isCircle: Boolean
    ): PictureComponent {
        return PictureComponent(
            layout = layout,
            radius = radius,
            width = width,
            height = height,
            isBitmapCircle = isCircle
        )
    }

    /**
     * Passes animation permission to the current PictureView through a new PictureData. When both
     * components are given, the widget is set second. The method returns early if there is no
     * switcher or if its current child is not a PictureView.
     */
    fun updateWidgetView(
        fadeViewSwitcher: FadeViewSwitcher?,
        lottieComponent: LottieComponent?,
        widgetComponent: WidgetComponent?,
        isWidget: Boolean
    ) {
        val pictureView = when (val currentView = fadeViewSwitcher?.currentView) {
            is PictureView -> currentView
            else -> null
        } ?: return

        val pictureData = PictureData()
        if (lottieComponent != null) {
            pictureData.setComponent(lottieComponent)
        }
        if (widgetComponent != null) {
            pictureData.setComponent(widgetComponent)
        }
        pictureView.notifyCanStartAnimation(pictureData, isWidget)
    }

    /**
     * Returns the inner text view of the current child, or null when there is no switcher or the
     * child is not a MarqueeEffectTextView.
     */
    fun getTextView(fadeViewSwitcher: FadeViewSwitcher?): TextView? {
        if (fadeViewSwitcher?.currentView == null) {
            return null
        }
        val currentView = fadeViewSwitcher.currentView
        if (currentView is MarqueeEffectTextView) {
            return when (val textView = currentView as? MarqueeEffectTextView) {
                null -> null
                else -> textView.textView
            }
        }
        return null
    }

    /**
     * Returns the current child when it is a ButtonView, otherwise null.
     */
    fun getButtonView(fadeViewSwitcher: FadeViewSwitcher?): ButtonView? {
        if (fadeViewSwitcher?.currentView == null) {
            return null
        }
        return when (val buttonView = fadeViewSwitcher.currentView) {
            is ButtonView -> buttonView
            else -> null
        }
    }

    /**
     * Binds a button with the enter factory and with no size limits or callback.
     */
    fun bindButton(fadeViewSwitcher: FadeViewSwitcher, buttonComponent: ButtonComponent?) {
        bindButtonWithSizeLimits(fadeViewSwitcher, buttonComponent, true, null, null, null)
    }

    fun bindButtonWithSizes(
        fadeViewSwitcher: FadeViewSwitcher,
        buttonComponent: ButtonComponent?,
        // 是否需要enterAnimation
        enterAnim: Boolean = true,
        circleWidth: Int? = null,
        circleHeight: Int? = null,
        capsuleWidthMin: Int? = null,
        capsuleWidthMax: Int? = null,
        iconLength: Float? = null,
        capsuleFontSize: Float? = null,
        startDistance: Float? = null,
        endDistance: Float? = null,
        onViewCreated: ((ButtonView) -> Unit)? = null
    ) {
        // A null component hides the switcher and leaves its tags unchanged.
        if (buttonComponent == null) {
            fadeViewSwitcher.visibility = View.GONE
            return
        }
        if (isFirstLoad) {
            fadeViewSwitcher.visibility = View.GONE
        }
        // The accessibility fields are set on both views before the isAlreadyShown check, so they
        // are always updated, even when the binding returns early.
        val currentView = fadeViewSwitcher.currentView
        currentView?.contentDescription = buttonComponent.contentDescription
        currentView?.isFocusable = !buttonComponent.contentDescription.isNullOrEmpty()
        val nextView = fadeViewSwitcher.nextView
        nextView?.contentDescription = buttonComponent.contentDescription
        nextView?.isFocusable = !buttonComponent.contentDescription.isNullOrEmpty()
        if (CompareHelper.isAlreadyShown(fadeViewSwitcher, buttonComponent)) {
            return
        }
        // Runs only for data that changed, so an identical bind leaves a running animation alone.
        fadeViewSwitcher.cancelAnimations()
        if (buttonComponent.isShown) {
            // Without enterAnim, no factory is installed, so the switcher must already hold
            // ButtonView children or the method returns at the type check.
            if (enterAnim) {
                fadeViewSwitcher.bindRefresh(commonRefreshAnimation) {
                    val view = ButtonView(context)
                    // The fixed circle size is used only for "circle" buttons when both dimensions
                    // are given; every other button fills the switcher.
                    view.layoutParams = when {
                        buttonComponent.buttonType == "circle" &&
                            circleWidth != null && circleHeight != null -> {
                            FrameLayout.LayoutParams(circleWidth, circleHeight)
                        }

                        else -> {
                            FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                        }
                    }
                    view
                }
            } else {
                fadeViewSwitcher.setCommonRefreshAnimation(commonRefreshAnimation)
            }

            // This reduces to "not reusable", since canReuseButton already requires !isFirstLoad.
            // For example, a visible toggle whose current view reports shouldAnimateToggle gives
            // needAnim false, so the current button is updated in place.
            val needAnim = !(
                !isFirstLoad &&
                canReuseButton(fadeViewSwitcher, buttonComponent)
                )
            val isTextChanged = CompareHelper.isTextChanged(fadeViewSwitcher, buttonComponent)
            // Only a changed, animated, visible, non-first-load bind off the always-on display
            // writes into the hidden next child.
            val nextView = if (isFirstLoad || !needAnim || !isTextChanged ||
                fadeViewSwitcher.visibility == View.GONE || isAnimationAllowed) {
                fadeViewSwitcher.currentView
            } else {
                fadeViewSwitcher.nextView
            }
            if (nextView !is ButtonView) {
                return
            }

            onViewCreated?.invoke(nextView)
            nextView.setButtonCommonAnim(commonRefreshAnimation)
            nextView.setEngineInstance(engine)
            // Text padding defaults to 12dp at each end when no distance is given.
            nextView.setTextPaddingStart(ViewStyleUtils.dpToPx(context, startDistance ?: 12f))
            nextView.setTextPaddingEnd(ViewStyleUtils.dpToPx(context, endDistance ?: 12f))
            if (iconLength != null) {
                nextView.setIconWidth(ViewStyleUtils.dpToPx(context, iconLength))
                nextView.setIconHeight(ViewStyleUtils.dpToPx(context, iconLength))
            }
            // Circle buttons also get a colored background drawn on the switcher itself; other
            // buttons take the list form of the data.
            if (buttonComponent.buttonType == "circle") {
                nextView.setButtonData(buttonComponent, fadeViewSwitcher)
                applyBackground(buttonComponent.bgColor, fadeViewSwitcher, circleWidth)
            } else {
                nextView.setButtonDataList(buttonComponent)
            }

            if (capsuleWidthMin != null) {
                nextView.setCapsuleTextMinWidth(capsuleWidthMin)
            }
            if (capsuleWidthMax != null) {
                nextView.setCapsuleTextMaxWidth(capsuleWidthMax)
            }
            if (capsuleFontSize != null) {
                nextView.setCapsuleTextSize(capsuleFontSize)
            }
            // The button's always-on style is applied by setButtonData, through its OverLayHelper.
            // An animated button starts unselected and is selected after it is shown or after the
            // fade ends, and only if the host can animate at that point.
            if (needAnim) {
                nextView.setSelectedState(false, buttonComponent)
            } else {
                nextView.setSelectedState(engine.host.canStartAnimation, buttonComponent)
            }
            // Stores the background color as a tag, written as "0" when the button is hidden.
            CompareHelper.setStringTag(fadeViewSwitcher, IdRes.bgColorTag, buttonComponent.bgColor.toString())
            val isFocused = engine.host.canStartAnimation
            // These are the same conditions that chose the current child above, so the data just
            // written is shown without a fade; an animated button that the host can animate is
            // then selected.
            if (isFirstLoad || !needAnim || !isTextChanged || isAnimationAllowed) {
                showCurrentView(fadeViewSwitcher, buttonComponent)
                if (needAnim && isFocused) {
                    nextView.setSelectedState(true, buttonComponent)
                }
                bindTextTags(fadeViewSwitcher, buttonComponent)
                return
            }
            // Otherwise the next child fades in, and it is selected at the end only if the host
            // could animate when the fade started.
            applyTransform(
                nextView,
                fadeViewSwitcher,
                buttonComponent,
                View.VISIBLE,
                "fade",
                false
            ) {
                if (isFocused) {
                    nextView.setSelectedState(true, buttonComponent)
                }
            }
        } else {
            CompareHelper.setStringTag(fadeViewSwitcher, IdRes.bgColorTag, "0")
            // A hidden button fades out only when it was on screen after the first load and not on
            // always-on display; otherwise it is hidden at once and its tags are written directly.
            if (!isFirstLoad && fadeViewSwitcher.visibility != View.GONE && !isAnimationAllowed) {
                applyTransform(
                    fadeViewSwitcher.currentView,
                    fadeViewSwitcher,
                    buttonComponent,
                    View.GONE,
                    "fade",
                    false
                ) {
                    // do nothing
                }
            } else {
                fadeViewSwitcher.visibility = View.GONE
                bindTextTags(fadeViewSwitcher, buttonComponent)
            }
        }
    }

    /**
     * Same as bindButtonWithSizes, with no icon size, font size or padding overrides, so the
     * padding falls back to 12dp.
     */
    fun bindButtonWithSizeLimits(
        fadeViewSwitcher: FadeViewSwitcher,
        buttonComponent: ButtonComponent?,
        // 是否需要enterAnimation
        enterAnim: Boolean = true,
        circleWidth: Int? = null,
        circleHeight: Int? = null,
        capsuleWidthMin: Int? = null,
        capsuleWidthMax: Int? = null,
        onViewCreated: ((ButtonView) -> Unit)? = null
    ) {
        bindButtonWithSizes(
            fadeViewSwitcher,
            buttonComponent,
            enterAnim,
            circleWidth,
            circleHeight,
            capsuleWidthMin,
            capsuleWidthMax,
            null,
            null,
            null,
            null,
            onViewCreated
        )
    }

    /**
     * True when the button is visible and shown after the first load, and its current ButtonView
     * reports that the change should be animated as a toggle.
     */
    private fun canReuseButton(fadeViewSwitcher: FadeViewSwitcher, buttonComponent: ButtonComponent): Boolean {
        return !isFirstLoad && fadeViewSwitcher.visibility == View.VISIBLE && buttonComponent.isShown &&
            (fadeViewSwitcher.currentView as? ButtonView)?.shouldAnimateToggle(buttonComponent) == true
    }

    // 设置色块背景
    private fun applyBackground(bgColor: Int, viewSwitcher: FadeViewSwitcher, circleWidth: Int?) {
        // Used as the circle width when neither the argument nor the switcher's layout width is
        // positive.
        val circleWidthDp = 42f
        val circleWidthPx = ViewStyleUtils.dpToPx(context, circleWidthDp)
        // Priority goes from a positive circleWidth, to a positive layout width, to 42dp. For
        // example, with a null circleWidth and a layout width of 120, the circle is 120 pixels
        // wide.
        val circleMeasureWidth = when {
            circleWidth != null && circleWidth > 0 -> {
                circleWidth
            }
            viewSwitcher.layoutParams.width > 0 -> {
                viewSwitcher.layoutParams.width
            }
            else -> {
                circleWidthPx
            }
        }

        val defaultColor = when {
            engine.isNightMode -> {
                ContextCompat.getColor(context, ColorRes.circleBgNight)
            }
            else -> {
                ContextCompat.getColor(context, ColorRes.circleBgDay)
            }
        }
        // initialBgColor is seeded only while the switcher has no background; a 0 bgColor falls
        // back to the day or night default color.
        if (viewSwitcher.background == null) {
            viewSwitcher.initialBgColor = when {
                bgColor != 0 -> {
                    bgColor
                }
                else -> {
                    defaultColor
                }
            }
        }
        // A "media" card with no color gets a day or night drawable, and initialBgColor is not
        // touched.
        if (bgColor == 0 && TextUtils.equals(engine.cardData.cardType, "media")) {
            val bgImageId = when {
                engine.isNightMode -> {
                   DrawableRes.mediaBgNight
                }
                else -> {
                   DrawableRes.mediaBgDay
                }
            }
            viewSwitcher.background = ContextCompat.getDrawable(context, bgImageId)
        } else {
            Logger2.debugWithSource(logTag, { "setViewSwitcherBackground: ${viewSwitcher.background}, " +
                "viewSwitcher.initialBgColor:${viewSwitcher.initialBgColor}, " +
                "bgColor:$bgColor" },
                "CrossFadeViewSwitcherHelper"
            )
            // The first time, a circle drawable is created from initialBgColor at the measured
            // width.
            if (viewSwitcher.background == null) {
                viewSwitcher.background = ButtonView.createCircleDrawable(
                    viewSwitcher.initialBgColor, circleMeasureWidth
                )
            } else {
                // Later, only a non-zero color that differs from the recorded one starts the color
                // animation, and the new color is then recorded; a bgColor of 0 keeps the current
                // background.
                if (bgColor != 0 && bgColor != viewSwitcher.initialBgColor) {
                    // 设置背景色渐变动画
                    commonRefreshAnimation.triggerButtonSvgColorAnimWithTint(
                        viewSwitcher,
                        viewSwitcher.initialBgColor,
                        bgColor,
                        circleMeasureWidth
                    )
                    viewSwitcher.initialBgColor = bgColor
                }
            }
        }
    }

    /**
     * Writes both the describe and brief tags that the isAlreadyShown and isTextChanged checks
     * read; a null component stores empty strings.
     */
    private fun bindTextTags(textNext: View, component: Component?) {
        CompareHelper.setStringTag(textNext, IdRes.describeTag, component?.describe() ?: "")
        CompareHelper.setStringTag(textNext, IdRes.briefTag, component?.describeBrief() ?: "")
    }

    companion object
}
