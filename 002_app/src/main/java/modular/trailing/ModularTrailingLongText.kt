/*
 * Renders a trailing-area text inside a rounded, coloured container. buildView inflates the
 * binding once and calls buildLayout on every update. buildLayout styles the container from each
 * G7 component, then feeds every C15 child into bindTextLevel. bindTextLevel hands the resulting
 * marquee view to applyMarqueeStyle. bindTextLevel records whether any text was shown in
 * contentEmpty, and getDefaultRootPadding reads that flag to pick the root padding.
 */
package modular.trailing

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.card.Logger2 as Logger
import app.card.TextStyles
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.setOutline
import app.ui.binding.LinearSwitcherBinding
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.DivComponent
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.MarqueeEffectTextView
import com.oplus.ule.lite.customview.SimpleMarqueeView
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher

/**
 * 短态 C2：带key_trailing容器，容器中是文本或者是图标，当前处理文本的情况。
 */
class ModularTrailingLongText(
    context: Context,
    instanceId: Long,
    entrance: GallaVel.CardEntrance
) : ModularBase(context, instanceId, entrance) {

    /** 日志 tag. */
    private var logTag = "ModularTrailingLongText"

    /** 短态布局绑定. */
    private lateinit var binding: LinearSwitcherBinding

    /** G7 的 DivComponent. */
    private var trailingComponent: DivComponent? = null
    init {
        // Suffixing the tag with entrance and instanceId keeps log lines from separate card
        // instances apart.
        logTag += ".$entrance$instanceId"
    }
    /** Margin. */
    private val marginPx = ViewStyleUtils.dpToPx(context, DEFAULT_MARGIN_VALUE.toFloat())
    /**
     * The switcher is hidden, and contentEmpty set, only when both the plain value and the span
     * string built from the component are empty. A component that is not a TextComponent is logged
     * and left alone, so contentEmpty keeps its previous value.
     */
    private fun bindTextLevel(textView: FadeViewSwitcher, trailing: Component, textColor: Int) {
        val textComponent = (trailing as? TextComponent)
            ?: run {
                Logger.error(logTag, "Level:${trailing.level} not text!")
                return
            }
        // The returned styled component, not the raw input, is what later reaches
        // applyMarqueeStyle, so its marqueeRepeatLimit is the one applied.
        val styleValue = ViewStyleUtils.buildTextSpan(textComponent, textComponent.type)
        if (styleValue.value.isNullOrEmpty() && styleValue.spanString.isNullOrEmpty()) {
            textView.visibility = View.GONE
            contentEmpty = true
            return
        }
        contentEmpty = false
        setTextData(
            textView,
            textComponent,
            TextStyles.TRAILING_TEXT,
            textColor
        ) {
            // Runs once setTextData has the marquee view, so layout, gravity and repeat limit are
            // applied after the text style.
            applyMarqueeStyle(styleValue, it)
        }
    }

    /**
     * 应用marquee相关的布局和style.
     *
     * @param textComponent text组件.
     * @param textView text view.
     */
    private fun applyMarqueeStyle(textComponent: TextComponent, textView: MarqueeEffectTextView) {
        // Stretching the inner text view across the frame is what lets horizontal gravity below
        // take visible effect.
        val layoutParams = textView.textView?.layoutParams
        if (layoutParams is FrameLayout.LayoutParams) {
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        }
        when {
            // Gravity comes from the G7 container, not the text component. "start" and "end" pin
            // the text to a side, and any other value, including null, centres it; this relies on
            // buildLayout assigning trailingComponent before binding children.
            TextUtils.equals(trailingComponent!!.textGravity, "start") ->
                textView.textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL

            TextUtils.equals(trailingComponent!!.textGravity, "end") ->
                textView.textView.gravity = Gravity.END or Gravity.CENTER_VERTICAL

            else -> textView.textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        }
        // A 44 dp floor keeps the text row from collapsing when the text is short.
        textView.textView.minimumHeight = ViewStyleUtils.dpToPx(
            context,
            TEXT_BIND_CONTENT_HEIGHT.toFloat()
        )
        // The repeat limit is written only when it differs from the current one, avoiding a
        // redundant update on each rebind.
        if (textView.textView is SimpleMarqueeView &&
            (textView.textView as SimpleMarqueeView).getMarqueeRepeatLimit()
            != textComponent.marqueeRepeatLimit
        ) {
            (textView.textView as SimpleMarqueeView).marqueeRepeatLimit = textComponent.marqueeRepeatLimit
        }
        // The view is always left selected, so the marquee state is not tied to lock or animation
        // changes here.
        if (textView.textView is SimpleMarqueeView) {
            (textView.textView as SimpleMarqueeView).isSelected = true
        }
    }

    /** 用于控制根布局的padding，若内容为空则padding=0，否则padding=marginPx. */
    private var contentEmpty = true

    /**
     * Requires a non-empty list, because component[0] throws on an empty one. Levels other than G7
     * are only logged.
     */
    override fun buildLayout(component: List<Component>, componentSet: SparseArray<Component>) {
        Logger.debug(logTag) { describeUpdateView() }
        // 同步最新的 components 引用
        allComponents = componentSet
        canStartAnimation = component[0].isFirstLoad

        for (divComponent in component) {
            // For G7, any nonzero bgColor is used as is, while 0 means unset and falls back to
            // DEFAULT_B2_COLOR_HEX.
            if (divComponent.level == "G7") {
                trailingComponent = divComponent as? DivComponent
                setOutline(
                    context.resources,
                    binding.content,
                    DEFAULT_RADIUS_DP,
                    false
                )
                if (trailingComponent!!.bgColor != 0) {
                    binding.content.setBackgroundColor(trailingComponent!!.bgColor)
                } else {
                    binding.content.setBackgroundColor(
                        ViewStyleUtils.parseColor(
                            DEFAULT_B2_COLOR_HEX,
                            context
                        )
                    )
                }
                Logger.debug(logTag) { describeG7(divComponent) }
                trailingComponent?.let { trailing ->
                    for (contentComponent in trailing.children!!) {
                        // Only C15 children are bound; each one rebinds the same switcher, so with
                        // several C15 entries the last one's text remains.
                        if (contentComponent.level == "C15") {
                            Logger.debug(logTag) { describeC15(contentComponent) }
                            bindTextLevel(
                                binding.switcher,
                                contentComponent,
                                getColor(DEFAULT_C0_COLOR_HEX)
                            )
                        }
                    }
                }
            } else {
                Logger.debug(logTag) { describeUndefinedLevel(divComponent) }
            }
        }
    }

    override fun buildView(component: List<Component>, componentSet: SparseArray<Component>): View {
        // The binding is created on the first call only; later calls reuse the same views and only
        // rebind data.
        if (!::binding.isInitialized) {
            binding = LinearSwitcherBinding.inflate(LayoutInflater.from(context))
        }
        buildLayout(component, componentSet)
        bindRootView(binding.root)
        return binding.root
    }

    /**
     * 获取默认的根布局padding值.
     *
     * @return padding值.
     */
    override fun getDefaultRootPadding() = if (contentEmpty) 0 else marginPx

    override fun getAlignment() = Alignment.Trailing

    private fun describeUndefinedLevel(component: Component) = "Undefined level!!! It's:${component.level}."

    private fun describeC15(contentComponent: Component) = "C15 isVisible: " +
        "${contentComponent.isVisible}, ${binding.switcher.width}"

    private fun describeG7(divComponent: Component) = "divG7 = $divComponent"

    private fun describeUpdateView() = "[${engine.cardId}] updateView"

    companion object {
        /** 文本绑定容器的高度. */
        const val TEXT_BIND_CONTENT_HEIGHT = 44L

        /** 默认圆角值(dp). */
        const val DEFAULT_RADIUS_DP = 16f

        /** 默认 B2 颜色. 卡片背景色. */
        const val DEFAULT_B2_COLOR_HEX = "#41000000"

        /** 默认容器边距(dp). */
        const val DEFAULT_MARGIN_VALUE = 12

        /** 默认 C0 颜色. */
        const val DEFAULT_C0_COLOR_HEX = "#E6FFFFFF"
    }
}
