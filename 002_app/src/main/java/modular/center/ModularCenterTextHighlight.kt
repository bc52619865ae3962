/*
 * Renders a centre-aligned card from a list of components: a picture slot (D1), a primary text
 * (B1), a secondary text (C2) and a row of trailing buttons. buildView inflates the binding once,
 * then buildLayout runs three steps in order. bindChildren sorts the components into fields,
 * initView pushes them into the switchers and hides the empty ones, and updateMargin offsets the
 * text column when a picture is present. Once B1 is bound, a layout-change listener on the content
 * layout refits B1's font size whenever the width, text, line limit or size changes, and then
 * posts a relayout.
 */
package modular.center

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.card.DimenRes
import app.card.Logger2
import app.card.ViewStyleUtils
import app.card.GallaVel
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.dpToPx
import app.ui.base.pxToDp
import app.ui.binding.FadeSwitchTrailingBinding
import app.widget.card.PictureComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.LottieComponent
import com.oplus.ule.lite.components.PictureData
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.MarqueeEffectTextView
import com.oplus.ule.lite.customview.modularview.widget.TrailingButtonsLayout
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher

/**
 * D1,B1,C2中心对齐的按钮弹窗2模盘
 */
class ModularCenterTextHighlight(context: Context, instanceId: Long, entrance: GallaVel.CardEntrance) :
    ModularBase(context, instanceId, entrance) {

    /**
     * init appends the entrance and instance id to this tag, so log lines from different card
     * instances can be told apart.
     */
    private var logTag6 = "ModularCenterTextHighlight"

    private var componentInfo: PictureData? = null
    private var d1PictureComponents: PictureComponent? = null
    private var b1Child: TextComponent? = null
    private var c2Child: TextComponent? = null
    /**
     * lastLines, b1TextSize, layoutWidth and lastText cache what the listener last applied;
     * b1TextSize is kept in dp, and layoutWidth stays 0 until the first layout pass.
     */
    private var lastLines: Int? = null
    private var b1TextSize: Float? = null
    private var layoutWidth = 0
    /**
     * Set by initView and read by updateMargin, so initView must run first.
     */
    private var hasPicture = false
    private lateinit var binding: FadeSwitchTrailingBinding
    private var lastText = ""

    private var layoutChangeListener: View.OnLayoutChangeListener

    init {
        logTag6 += ".$entrance$instanceId"
        // Without the change check below, each setTextSize and requestLayout would fire this
        // listener again and loop.
        layoutChangeListener = View.OnLayoutChangeListener { v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            Logger2.debug(logTag6) {
                "layoutB1C2 addOnLayoutChangeListener = $left $top $right $bottom"
            }
            // 宽度、文本、行数或字号变化时才重新设置字号并重布局
            val newWidth = right - left
            // A rebuild without B1 keeps this listener on the layout, with no B1 to refit.
            if (b1Child == null) return@OnLayoutChangeListener
            // Assumes the primary switcher's current view is a MarqueeEffectTextView; any other
            // view type throws ClassCastException here.
            val fadeSwitcher = binding.primarySwitcher.currentView as MarqueeEffectTextView
            // 这里只处理B1
            val textView = fadeSwitcher.textView ?: return@OnLayoutChangeListener
            // b1TextSize is converted from dp to px before it is compared with textSize, which is
            // in px. A null b1TextSize never equals it, so the first pass always refits.
            if (layoutWidth != newWidth
                || lastText != textView.text.toString()
                || (lastLines == null || lastLines != b1Child!!.maxLines)
                || (b1TextSize?.let { dpToPx(it, context) } != textView.textSize)) {
                // layoutWidth must be stored before resolveB1Lines is called, because that method
                // measures against it.
                layoutWidth = newWidth
                lastText = textView.text.toString()
                lastLines = b1Child!!.maxLines
                // Falls back to 20dp when B1 has no fontSize.
                b1TextSize = b1Child?.run {
                    fontSize?.toFloat() ?: 20f
                } ?: 20f
                // Worked example: fontSize 18 with text wider than the layout gives 14dp. The
                // cached shrunk value then matches the applied size on the next pass, so the refit
                // does not repeat.
                if (resolveB1Lines() == 2) {
                    b1TextSize = b1TextSize!! - 4
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    dpToPx(b1TextSize!!, context))
                Logger2.debug(logTag6) {
                    "set size to $b1TextSize"
                }
                // Posted so the parent relayout runs after the current layout pass finishes rather
                // than from inside the callback.
                v.post {
                    Logger2.debug(logTag6) {
                        "post run parent request layout."
                    }
                    binding.contentLayout.requestLayout()
                }
            }
        }
    }

    private fun bindChildren(children: List<Component>) {
        // Reads the first element, so the children list must not be empty.
        canStartAnimation = children[0].isFirstLoad()
        Logger2.debug(logTag6) {
            " isFirstLoad = $canStartAnimation"
        }
        // Cleared so that a rebuild lacking one of these levels does not keep the previous build's
        // component.
        componentInfo = null
        d1PictureComponents = null
        b1Child = null
        c2Child = null
        // D组件可能有多个，以 isSupport 为 true 的为准
        val d1Components: MutableList<Component> = mutableListOf()
        for (child in children) {
            val id = child.level
            val componentType = child.type
            // Components missing a level or a type are logged and skipped.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(componentType)) {
                Logger2.debugData(logTag6, {
                    "error child ="
                }, child)
                continue
            }
            when (id) {
                "B1" -> {
                    // A B1 or C2 entry whose type is not "text" is ignored, which leaves that slot
                    // null.
                    if (componentType == "text") {
                        b1Child = ViewStyleUtils.buildTextSpan(child, componentType)
                        Logger2.debug(logTag6) {
                            "b1Text =$child"
                        }
                    }
                }
                "C2" -> {
                    if (componentType == "text") {
                        c2Child = ViewStyleUtils.buildTextSpan(child, componentType)
                        Logger2.debug(logTag6) {
                            "c2Text =$child"
                        }
                    }
                }
                "D1" -> {
                    d1Components.add(child)
                    Logger2.debugData(logTag6, {
                        "add d1 child:"
                    }, child)
                }

            }
        }

        // B1 显示为2行时，C2 只显示1行
        if (b1Child != null && b1Child!!.maxLines == 2 && c2Child != null) {
            c2Child!!.maxLines = 1
        }

        // 多D组件，优先选择 isSupport 的
        val effectiveD1 = d1Components.find { it.isShown() }
            ?: d1Components.firstOrNull() // 如果没有 isSupport，则使用第一个
        if (effectiveD1 != null) {
            Logger2.debug(logTag6) { "---> effectiveD1: $effectiveD1" }
            componentInfo = PictureData().setComponent(effectiveD1)
            // With animations enabled the picture is 72 high and 42 to 86 wide; otherwise both
            // size arguments are 42. The radius is 8 for a shown round image or lottie, 0 for a
            // shown origin one, and 21 in every other case.
            if (engine.host.isAnimationEnabled()) {
                d1PictureComponents = PictureComponent(
                    binding.tertiarySwitcher,
                    height = 72.0f,
                    radius = computeD1Margin(effectiveD1),
                    minWidth = 42.0f,
                    maxWidth = 86.0f,
                    isBitmapCircle = isNotRoundOrOrigin(effectiveD1),
                )
            } else {
                d1PictureComponents = PictureComponent(
                    binding.tertiarySwitcher,
                    42.0f,
                    42.0f,
                    computeD1Margin(effectiveD1),
                    isBitmapCircle = isNotRoundOrOrigin(effectiveD1),
                )
            }
        }
        // Registered before bindComponents so the buttons layout can call back while binding.
        binding.trailingButtons.setStuffCallback(object : TrailingButtonsLayout.StuffCallback {

            override fun bindSwitcher(
                switcher: FadeViewSwitcher,
                data: Component?,
                width: Int,
                maxWidth: Int,
                height: Int,
                radius: Int
            ) {
                // Hands the sizes through to bindDComponent; null data leaves the switcher
                // untouched.
                if (data != null) bindDComponent(switcher, width, maxWidth, height, radius, data)
            }

            override fun bindStyledSwitcher(
                textView: FadeViewSwitcher,
                data: Component?,
                insideHeight: Int
            ) {
                // The non-null assertion requires buildTextSpan to return a text component for
                // every styled entry.
                val styledTextComponent = ViewStyleUtils.buildTextSpan(data, data?.type)!!
                setTextData(
                    textView,
                    styledTextComponent,
                    insideHeight,
                    getColor("couiColorLabelPrimary"),
                    true
                )
                {
                    // Button text is kept to one line with a capped width.
                    it.textView.setSingleLine()
                    it.textView.maxWidth = pxToDp(72, context).toInt()
                }
            }

            override fun stuffESwitcherComponent(
                viewSwitcher: CrossFadeViewSwitcher,
                button: Component?,
                isNeedLineBreak: Boolean,
                bStyle: Bundle?,
                tag: String
            ) {
                if (button != null) updateESwitcherComponent(
                    viewSwitcher, button,
                    isNeedLineBreak, bStyle, tag
                )
            }
        })

        // Receives the full, unfiltered children list, including the B1, C2 and D1 entries.
        binding.trailingButtons.bindComponents(children, engine)
    }

    private fun initView() {
        // True only when a shown component was resolved and a PictureComponent was built for it.
        hasPicture = componentInfo?.run {
            shownComponent != null && d1PictureComponents != null
        } ?: false
        // 更新 D1 图片设置
        if (componentInfo == null) binding.tertiarySwitcher.visibility = View.GONE
        componentInfo?.run {
            Logger2.debug(logTag6) { "initView d1PictureComponents width: " + d1PictureComponents!!.height }
            setPictureData(
                this,
                d1PictureComponents!!
            )
        }

        // 更新 B1 文本设置
        if (b1Child == null) binding.primarySwitcher.visibility = View.GONE
        b1Child?.run {
            // On the first build layoutWidth is 0, so the style follows B1's maxLines; later
            // builds use the measured line count.
            val insideHeight: Int = if (resolveB1Lines() == 2) {
                DimenRes.b1TwoLines
            } else {
                DimenRes.b1OneLine
            }
            setTextData(
                binding.primarySwitcher,
                this,
                insideHeight, getColor("couiColorLabelPrimary"),
            )
            // Attached only when B1 exists. Later rebuilds without B1 are covered by the null
            // check inside the listener.
            binding.contentLayout.addOnLayoutChangeListener(layoutChangeListener)
        }
        // 更新 C2 文本设置
        if (c2Child == null) binding.secondarySwitcher.visibility = View.GONE
        c2Child?.let { textComponent ->
            setTextData(
                binding.secondarySwitcher,
                textComponent,
                DimenRes.c2Text, getColor("couiColorSecondNeutral")
            )
            // A value of -1 means no spacing; any other value is converted and applied as C2's top
            // padding.
            lottieWidth?.run {
                if (this != -1) {
                    Logger2.debug(logTag6) {
                        "initView b1c2 space: $this"
                    }
                    binding.secondarySwitcher.setPadding(
                        0,
                        pxToDp(this, context).toInt(),
                        0,
                        0
                    )
                }
            }
        }
    }

    /**
     * 按规格的行宽，判断B1的行数
     * 没有提供规格行宽，则返回maxline
     */
    private fun resolveB1Lines(): Int {
        // Returns 1 with no B1 or with a one-line limit. It returns maxLines before the first
        // layout, and otherwise 1 or 2 depending on whether the text fits on one line.
        val caiComponent = b1Child ?: return 1
        if (caiComponent.maxLines == 1) {
            return 1
        }
        val b1Width = layoutWidth
        if (b1Width == 0) {
            return caiComponent.maxLines
        }
        // An off-screen TextView is used only to measure the text. It is measured at the
        // configured font size, not the shrunk size the listener may have applied.
        val textView = TextView(context, null, DimenRes.b1OneLine)
        textView.text = caiComponent.value
        val textSizeDp: Float =
            caiComponent.fontSize?.toFloat() ?: 20f //中心对齐只能策略2行和1行
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp)
        val length = textView.paint.measureText(textView.text.toString())
        Logger2.debug(logTag6) {
            "resolveB1Lines layout width: $b1Width vs $length"
        }
        // Example: a layout 600px wide and text measuring 720px gives 2.
        if (length <= b1Width) {
            return 1
        }
        return 2
    }

    private fun updateMargin() {
        val contentLayoutParams =
            binding.contentLayout.layoutParams as ViewGroup.MarginLayoutParams
        // The text column is only offset from the picture when hasPicture is true.
        if (!hasPicture) {
            contentLayoutParams.marginStart = 0
        } else {
            contentLayoutParams.marginStart = pxToDp(8, context).toInt()
        }
        // The params are reassigned so the view picks up the changed margin.
        binding.contentLayout.layoutParams = contentLayoutParams
    }

    /**
     * The callback passes width and maxWidth here as iconSize and width. iconSize is used both as
     * the first size and as the minimum width, and width is used as the maximum.
     */
    private fun bindDComponent(
        fadeSwitch: FadeViewSwitcher,
        iconSize: Int,
        width: Int,
        height: Int,
        radius: Int,
        shown: Component
    ) {
        // Only lottie, image and widget entries are drawn; any other type hides the switcher.
        if (shown.type != "lottie"
            && shown.type != "image"
            && shown.type != "widget"
        ) {
            fadeSwitch.visibility = View.GONE
            Logger2.log(logTag6, "D component type not image or lottie or widget!!!")
            return
        }
        val pictureData = PictureData().setComponent(shown)
        val pictureComponent = PictureComponent(
            fadeSwitch,
            iconSize.toFloat(),
            height.toFloat(),
            radius.toFloat(),
            iconSize.toFloat(),
            width.toFloat(),
        )
        setPictureData(
            pictureData!!,
            pictureComponent
        )
    }

    /**
     * The order matters: components are stored, children are parsed, views are bound, then the
     * margin is set from hasPicture.
     */
    override fun buildLayout(component: List<Component>, components: SparseArray<Component>) {
        Logger2.debug(logTag6) {
            "[" + engine.cardId + "] updateView"
        }
        this.allComponents = components
        bindChildren(component)
        initView()
        updateMargin()
    }

    public override fun buildView(
        component: List<Component>,
        components: SparseArray<Component>
    ): View {
        // The binding is inflated once and reused on rebuilds, so the layout listener keeps
        // pointing at the same views.
        if (!this::binding.isInitialized) {
            binding = FadeSwitchTrailingBinding.inflate(LayoutInflater.from(context))
        }
        buildLayout(component, components)
        bindRootView(binding.root)
        return binding.root
    }

    override fun getAlignment(): Alignment {
        // Reports centre alignment for this card style.
        return Alignment.Center
    }

    companion object {
        /**
         * True unless the corner style is ROUND or ORIGIN; the result is passed as isBitmapCircle.
         */
        private fun isNotRoundOrOrigin(shown: Component): Boolean {
            return shown.cornerStyle() != Component.CornerStyle.ROUND && shown.cornerStyle() != Component.CornerStyle.ORIGIN
        }

        /**
         * A component that is not shown, or that is neither an image nor a lottie, always gets 21.
         */
        private fun computeD1Margin(shown: Component): Float {
            if (shown.isShown()) {
                if (shown is ImageComponent || shown is LottieComponent) {
                    if (shown.cornerStyle() == Component.CornerStyle.ROUND) {
                        return 8f
                    }
                    if (shown.cornerStyle() == Component.CornerStyle.ORIGIN) {
                        return 0f
                    }
                }
            }
            return 21f
        }
    }
}
