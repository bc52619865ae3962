/*
 * Builds a trailing-aligned card body from a list of level-tagged components and rebinds it on
 * every refresh. buildView inflates a MarqueeBinding once and calls buildLayout, so the binding
 * must exist before buildLayout reads it. buildLayout sends each component to a text view or the
 * capsule button by its level, then picks one of two modes. If C25, B4 or E16 is visible, the body
 * row is shown, its two frames are weighted and the panels are hidden. Otherwise the paired header
 * and footer texts are shown. The cached font, weight and divider fields persist between calls so
 * that sizes and layout params are rewritten only when their inputs change.
 */
package modular.trailing

import android.content.Context
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.pxToDp
import com.oplus.ule.lite.components.ButtonComponent
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.components.TrailingComponent
import com.oplus.ule.lite.customview.SimpleMarqueeView
import app.card.Logger2 as Logger
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.ui.binding.MarqueeBinding

class TrailingMultiTexts(context: Context, id: Long, entrance: GallaVel.CardEntrance) :
    ModularBase(context, id, entrance) {

    private var logTag11 = "ModularTrailingMultiTexts"
    /**
     * Holds the divider shown, color and thickness last applied. It starts null, so the first
     * updateDivider call always applies the divider.
     */
    private var lastDivider: DividerAttr? = null

    private lateinit var binding: MarqueeBinding
    /**
     * True while B4 uses the 26dp size. Font size is only rewritten when this flag and the
     * requested size disagree.
     */
    private var smallFontApplied = false

    // 用于追踪 layoutWeight 是否发生变化。初始值设为不可能出现的值-1。
    private var lastLayoutWeight: Float = -1f

    /**
     * Set only after the C25 plus B4 branch writes both frame weights. Every other layout branch
     * clears it, so the next C25 plus B4 pass writes the weights again even if the weight value is
     * unchanged.
     */
    private var weightsInitialized = false

    init {
        // The tag gets the entrance and id appended, so log lines from several instances of this
        // module can be told apart.
        logTag11 = "ModularTrailingMultiTexts.$entrance$id"
    }

    /**
     * Reads binding right away, so it needs buildView to have inflated it first. The component
     * list must not be empty because component[0] decides canStartAnimation.
     */
    override fun buildLayout(component: List<Component>, components: SparseArray<Component>) {
        Logger.debug(logTag11) { "[${engine.cardData.cardName}] updateView" }

        // These flags are captured before any component is bound. The body section below compares
        // them with the new values and writes a visibility only when it changes.
        val isOldC25Visible = binding.marqueeSeven.visibility == View.VISIBLE
        val isOldB4Visible = binding.marqueeEight.visibility == View.VISIBLE
        val isOldE16Visible = binding.switcher.visibility == View.VISIBLE
        val isOldRightContainerVisible = isOldB4Visible || isOldE16Visible

        var isC25Visible = false
        var isB4Visible = false
        var isE16Visible = false

        allComponents = components
        canStartAnimation = component[0].isFirstLoad()
        for (i in component.indices) {
            val sub: Component = component[i]
            when (sub.level) {
                "C14" -> {
                    Logger.debug(logTag11) { "C14 isVisible: ${sub.isVisible()}" }
                    // This branch and the C15 to C19 branches only ever switch views on. A hidden
                    // component leaves the current visibility unchanged here, and the pairing step
                    // further down turns unmatched texts off.
                    if (sub.isVisible()) {
                        binding.headerLayout.visibility = View.VISIBLE
                        binding.marqueeOne.visibility = View.VISIBLE
                    }
                    bindTextComponent(binding.marqueeOne, sub, getColor("couiColorSecondNeutral"))
                }

                "C15" -> {
                    Logger.debug(logTag11) { "C15 isVisible: ${sub.isVisible()}" }
                    if (sub.isVisible()) {
                        binding.footerLayout.visibility = View.VISIBLE
                        binding.marqueeTwo.visibility = View.VISIBLE
                    }
                    bindTextComponent(binding.marqueeTwo, sub, getColor("couiColorPrimaryNeutral"))
                }

                "C16" -> {
                    Logger.debug(logTag11) { "C16 isVisible: ${sub.isVisible()}" }
                    if (sub.isVisible()) {
                        binding.headerLayout.visibility = View.VISIBLE
                        binding.marqueeThree.visibility = View.VISIBLE
                    }
                    bindTextComponent(binding.marqueeThree, sub, getColor("couiColorSecondNeutral"))
                }

                "C17" -> {
                    Logger.debug(logTag11) { "C17 isVisible: ${sub.isVisible()}" }
                    if (sub.isVisible()) {
                        binding.footerLayout.visibility = View.VISIBLE
                        binding.marqueeFour.visibility = View.VISIBLE
                    }
                    bindTextComponent(binding.marqueeFour, sub, getColor("couiColorPrimaryNeutral"))
                }

                "C18" -> {
                    Logger.debug(logTag11) { "C18 isVisible: ${sub.isVisible()}" }
                    if (sub.isVisible()) {
                        binding.marqueeFive.visibility = View.VISIBLE
                    }
                    bindTextComponent(binding.marqueeFive, sub, getColor("couiColorSecondNeutral"))
                }

                "C19" -> {
                    Logger.debug(logTag11) { "C19 isVisible: ${sub.isVisible()}" }
                    if (sub.isVisible()) {
                        binding.marqueeSix.visibility = View.VISIBLE
                    }
                    bindTextComponent(binding.marqueeSix, sub, getColor("couiColorPrimaryNeutral"))
                }

                "E16" -> {
                    isE16Visible = sub.isVisible()
                    val item = sub as ButtonComponent

                    // The capsule text width is limited to at most 84dp. The minimum is 46dp when
                    // no icon resource is given and 0 when there is one, so an icon-less E16 gets
                    // the range 46dp to 84dp.
                    val capsuleTextWidthMax: Int = ViewStyleUtils.dpToPx(context, 84F)
                    val capsuleTextWidthMin: Int = if (item.displayIconRes.isNullOrEmpty()) {// icon_res未下发，则约束最小宽度
                        ViewStyleUtils.dpToPx(context, 46F)
                    } else {
                        0 // 如果E16有icon，则不限制最小宽度
                    }
                    Logger.debug(logTag11) { "E16[${item.displayIconRes}], isVisible: ${item.isVisible()}, ${binding.switcher.width} capsuleTextWidthRange: $capsuleTextWidthMin ~ $capsuleTextWidthMax" }
                    setButtonData(
                        binding.switcher, item, capsuleWidthMin = capsuleTextWidthMin, capsuleWidthMax = capsuleTextWidthMax,
                    )
                }

                "C25" -> {
                    Logger.debug(logTag11) { "C25 isVisible: ${sub.isVisible()}, ${binding.marqueeSeven.width}" }
                    isC25Visible = sub.isVisible()
                    bindTextComponent(binding.marqueeSeven, sub, getColor("couiColorLabelSecondary"))
                }

                "B4" -> {
                    Logger.debug(logTag11) { "B4 isVisible: ${sub.isVisible()}, width:${binding.marqueeEight.width}" }
                    isB4Visible = sub.isVisible()
                    // Font switching only happens for a text component with no explicit fontSize.
                    // An explicit size is left for bindTextComponent to apply.
                    if (sub is TextComponent && sub.fontSize == null) {
                        val smallFontSize = isSmallFontSize()

                        // This is computed before the next block changes smallFontApplied, so only
                        // one of the two blocks can run. Example: flag true and small size now
                        // false makes this true, the first block is skipped, and the second block
                        // restores 28dp and clears the flag.
                        val needClearMaxWdithAndFontSizeChange = smallFontApplied && !smallFontSize
                        if (!smallFontApplied && smallFontSize) {
                            smallFontApplied = true
                            Logger.debug(logTag11) { "B4 changes to small text size!" }
                            binding.marqueeEight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26F)
                        }
                        if (needClearMaxWdithAndFontSizeChange) {
                            Logger.debug(logTag11) { "B4 changes to default text size!" }
                            smallFontApplied = false
                            binding.marqueeEight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28F)
                        }
                    }

                    bindTextComponent(binding.marqueeEight, sub, getColor("couiColorLabelOnColor"))
                }

                else -> Logger.debug(logTag11) { "Undefined level!!! It's:${sub.level}." }
            }
        }

        // 处理Divider
        updateDivider()
        // The right-hand frame holds B4 or E16. The body row as a whole is needed when that frame
        // or C25 has anything to show.
        val layout2Elements = isB4Visible || isE16Visible
        val layout3Elements = isC25Visible || layout2Elements

        Logger.debug(logTag11) { "layout2Elements: ${binding.bodyLayout.visibility == View.VISIBLE}->$layout3Elements, C25:$isOldC25Visible->$isC25Visible, " +
                "rightContainer:$isOldRightContainerVisible->$layout2Elements, B4:$isOldB4Visible->$isB4Visible, E16:$isOldE16Visible->$isE16Visible" }
        // bodyLayout's visibility is only written when it differs from the wanted state.
        if ((binding.bodyLayout.visibility == View.VISIBLE) != layout3Elements) {
            binding.bodyLayout.visibility = if (layout3Elements) View.VISIBLE else View.GONE
        }

        if (layout3Elements) {
            // 如果E16可见，则不展示B4
            if (isE16Visible) {
                // E16 takes the right-hand slot over B4, so the B4 view is hidden even though its
                // text was bound above.
                isB4Visible = false
                if(binding.marqueeEight.visibility == View.VISIBLE) {
                    binding.marqueeEight.visibility = View.GONE
                }
            }

            // Each side is compared with its snapshot from before the loop, and the view is only
            // touched on a change. Example: if C25 was visible and is still visible, nothing is
            // written.
            if (isOldC25Visible != isC25Visible) {
                binding.marqueeSeven.visibility = if (isC25Visible) View.VISIBLE else View.GONE
            }
            if (isOldRightContainerVisible != layout2Elements) {
                binding.frameTwo.visibility = if (layout2Elements) View.VISIBLE else View.GONE
            }

            // 处理布局权重
            if (isE16Visible) {
                // 当E16可见时，frameOne占满剩余空间，rightContainer占据其所需要的空间
                weightsInitialized = false
                // With E16 shown, frameOne gets weight 1 and width 0 so it fills the space that
                // the wrap-content frameTwo leaves.
                val paramsOne = binding.frameOne.layoutParams as LinearLayout.LayoutParams
                paramsOne.weight = 1f
                paramsOne.width = 0
                binding.frameOne.layoutParams = paramsOne

                val paramsTwo = binding.frameTwo.layoutParams as LinearLayout.LayoutParams
                paramsTwo.weight = 0f
                paramsTwo.width = LinearLayout.LayoutParams.WRAP_CONTENT
                binding.frameTwo.layoutParams = paramsTwo
            } else {
                if (isB4Visible) {
                    // 当B4可见时，按权重设置
                    var layoutWeightOne = readLayoutWeight()
                    var layoutWeightTwo: Float
                    // Example: a weight of 0.7 splits the frames 0.7 to 0.3. A value of 1.5, or
                    // the -1 returned for a non-trailing component, falls back to 0.5 to 0.5.
                    if (layoutWeightOne < 0.0f || layoutWeightOne > 1.0f) {// 权重不在0~1之间时，两个控件1:1
                        layoutWeightOne = 0.5f
                        layoutWeightTwo = 0.5f
                    } else {
                        layoutWeightTwo = 1 - layoutWeightOne
                    }
                    // The stored value is always within 0 to 1 after the check above, so the
                    // initial -1 makes the first B4 pass count as a change.
                    val isWeightChanged = layoutWeightOne != lastLayoutWeight
                    lastLayoutWeight = layoutWeightOne

                    val paramsOne = binding.frameOne.layoutParams as LinearLayout.LayoutParams
                    val paramsTwo = binding.frameTwo.layoutParams as LinearLayout.LayoutParams

                    // Skipping the reassignment means no new layout params are set on the frames
                    // when neither the weight nor the initialized state has changed.
                    var applyParams = true
                    if (isC25Visible) {
                        // 第一次强制设置权重，或者权重发生变化时，重新设置
                        if (!weightsInitialized || isWeightChanged) {
                            paramsOne.weight = layoutWeightOne
                            paramsOne.width = 0
                            paramsTwo.weight = layoutWeightTwo
                            paramsTwo.width = 0
                            weightsInitialized = true
                        } else {
                            // weightsInitialized 为 true 且 isWeightChanged 为 false，无需改变布局参数
                            applyParams = false
                        }
                    } else {
                        // C25 不可见时，即使权重没变化，也需要重置它们
                        weightsInitialized = false
                        // With C25 hidden, frameOne wraps its content and frameTwo gets weight 1
                        // and width 0 to take the rest of the row.
                        paramsOne.weight = 0f
                        paramsOne.width = LinearLayout.LayoutParams.WRAP_CONTENT
                        paramsTwo.weight = 1f
                        paramsTwo.width = 0
                    }

                    if (applyParams) {
                        binding.frameOne.layoutParams = paramsOne
                        binding.frameTwo.layoutParams = paramsTwo
                    }
                } else {
                    // Neither B4 nor E16 is shown, so frameOne fills the row and frameTwo wraps
                    // its content.
                    weightsInitialized = false
                    val paramsOne = binding.frameOne.layoutParams as LinearLayout.LayoutParams
                    paramsOne.weight = 1f
                    paramsOne.width = 0
                    binding.frameOne.layoutParams = paramsOne

                    val paramsTwo = binding.frameTwo.layoutParams as LinearLayout.LayoutParams
                    paramsTwo.weight = 0f
                    paramsTwo.width = LinearLayout.LayoutParams.WRAP_CONTENT
                    binding.frameTwo.layoutParams = paramsTwo
                }
            }

            // 隐藏layoutR1和layoutR2
            binding.panelOne.visibility = View.GONE
            binding.panelTwo.visibility = View.GONE
            return
        }

        // 不可见时先展示
        binding.panelOne.visibility = View.VISIBLE
        binding.panelTwo.visibility = View.VISIBLE
        Logger.debug(logTag11) { "item visible, C14 : ${binding.marqueeOne.visibility == View.VISIBLE}, C15 : ${binding.marqueeTwo.visibility == View.VISIBLE}, C16 : ${binding.marqueeThree.visibility == View.VISIBLE}, C17 : ${binding.marqueeFour.visibility == View.VISIBLE}, C18 : ${binding.marqueeFive.visibility == View.VISIBLE}, C19 : ${binding.marqueeSix.visibility == View.VISIBLE}" }
        // 成对的文本其中一个不可见，则两个都不可见
        if (binding.marqueeOne.visibility == View.VISIBLE
            && binding.marqueeTwo.visibility == View.VISIBLE
        ) {
            binding.marqueeOne.visibility = View.VISIBLE
            binding.marqueeTwo.visibility = View.VISIBLE
        } else {
            binding.marqueeOne.visibility = View.GONE
            binding.marqueeTwo.visibility = View.GONE
        }
        if (binding.marqueeThree.visibility == View.VISIBLE
            && binding.marqueeFour.visibility == View.VISIBLE
        ) {
            binding.marqueeThree.visibility = View.VISIBLE
            binding.marqueeFour.visibility = View.VISIBLE
        } else {
            binding.marqueeThree.visibility = View.GONE
            binding.marqueeFour.visibility = View.GONE
        }
        if (binding.marqueeFive.visibility == View.VISIBLE
            && binding.marqueeSix.visibility == View.VISIBLE
        ) {
            binding.marqueeFive.visibility = View.VISIBLE
            binding.marqueeSix.visibility = View.VISIBLE
        } else {
            binding.marqueeFive.visibility = View.GONE
            binding.marqueeSix.visibility = View.GONE
        }
        // Header visibility depends only on C14 and C16 after pairing. Footer visibility depends
        // only on C15 and C17.
        binding.headerLayout.visibility =
            if (binding.marqueeOne.visibility == View.GONE
                && binding.marqueeThree.visibility == View.GONE
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }
        // The panel checks also include C18 and C19. A panel hides only when all three of its
        // texts are gone, so panelOne can stay visible for the C18 and C19 pair alone.
        val upperGone = binding.marqueeOne.visibility == View.GONE
                && binding.marqueeThree.visibility == View.GONE
                && binding.marqueeFive.visibility == View.GONE
        val lowerGone = binding.marqueeTwo.visibility == View.GONE
                && binding.marqueeFour.visibility == View.GONE
                && binding.marqueeSix.visibility == View.GONE
        binding.footerLayout.visibility =
            if (binding.marqueeTwo.visibility == View.GONE
                && binding.marqueeFour.visibility == View.GONE
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }
        binding.panelOne.visibility = if (upperGone) View.GONE else View.VISIBLE
        binding.panelTwo.visibility = if (lowerGone) View.GONE else View.VISIBLE

        // 按可见文本数设置权重
        if (binding.headerLayout.visibility == View.VISIBLE) {
            // The weight equals the number of visible header texts. It is 2 when C14 and C16 are
            // both shown and 1 when only one is. It is never 0 because this block runs only when
            // one of them is visible.
            var marqueeSubSize = if (binding.marqueeOne.visibility == View.VISIBLE) 1 else 0
            marqueeSubSize += if (binding.marqueeThree.visibility == View.VISIBLE) 1 else 0
            val layoutParams:ConstraintLayout.LayoutParams = binding.headerLayout.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.horizontalWeight = marqueeSubSize.toFloat()
            binding.headerLayout.layoutParams = layoutParams
        }
        if (binding.footerLayout.visibility == View.VISIBLE) {
            var marqueeSubSize = if (binding.marqueeTwo.visibility == View.VISIBLE) 1 else 0
            marqueeSubSize += if (binding.marqueeFour.visibility == View.VISIBLE) 1 else 0
            val layoutParams:ConstraintLayout.LayoutParams = binding.footerLayout.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.horizontalWeight = marqueeSubSize.toFloat()
            binding.footerLayout.layoutParams = layoutParams
        }
    }

    /**
     * The binding is inflated only on the first call, and later calls rebind the same view tree.
     * buildLayout runs before bindRootView is given the root.
     */
    override fun buildView(
        component: List<Component>,
        components: SparseArray<Component>
    ): View {
        if (!::binding.isInitialized) {
            binding = MarqueeBinding.inflate(LayoutInflater.from(context))
        }

        buildLayout(component, components)
        bindRootView(binding.root)

        return binding.root
    }

    override fun getDefaultRootPadding(): Int {
        // Root padding is 12 through pxToDp when a divider is shown and 16 otherwise.
        // activeComponent must be a TrailingComponent, or the cast throws.
        return if ((activeComponent as TrailingComponent).divider) pxToDp(12, context).toInt()
        else pxToDp(16, context).toInt()
    }

    override fun getAlignment(): Alignment {
        return Alignment.Trailing
    }

    /**
     * Returns false when activeComponent is not a TrailingComponent, which keeps B4 at its default
     * size.
     */
    private fun isSmallFontSize(): Boolean {
        val trailing = activeComponent
        if (trailing is TrailingComponent) {
            val smallFontSize = trailing.rightTextSmallFontSize
            Logger.debug(logTag11) { "[$this]b4TextSmallFontSize smallFontSize=$smallFontSize" }
            return smallFontSize
        }
        return false
    }

    /**
     * Returns -1 when activeComponent is not trailing, which the caller turns into an even split.
     * On a trailing component, a null layoutWeight makes the !! throw.
     */
    private fun readLayoutWeight(): Float {
        val trailing = activeComponent
        if (trailing is TrailingComponent) {
            val layoutWeight = trailing.layoutWeight
            Logger.debug(logTag11) { "[$this]getC25AndB4LayoutWeight layoutWeight=$layoutWeight" }
            return layoutWeight!!
        }
        return -1f
    }

    private fun updateDivider() {
        val trailingComp = activeComponent as TrailingComponent
        // The safe call returns null when nothing is cached yet, and null != false is true. So the
        // divider is applied on the first call and afterwards only when shown, color or thickness
        // differs.
        if (lastDivider?.isChangedFrom(trailingComp.divider, trailingComp.dividerColor, trailingComp.dividerThickness) != false) {
            lastDivider = DividerAttr(trailingComp.divider, trailingComp.dividerColor, trailingComp.dividerThickness)
            binding.dotLine.visibility = if (trailingComp.divider) View.VISIBLE else View.GONE

            Logger.debug(logTag11) { "divider: ${trailingComp.divider}, ${trailingComp.dividerThickness}, ${trailingComp.dividerColor}" }
            if (binding.dotLine.visibility == View.VISIBLE) {
                // Line attributes are set only when the divider is visible. They use the night
                // mode flag so the line matches the current theme.
                binding.dotLine.setLineAttrs(trailingComp.dividerThickness.toFloat(), trailingComp.dividerColor, engine.isNightMode)
            }
        }
    }

    /**
     * A component that is not a TextComponent is logged and skipped, leaving the view as it was.
     * For text, buildTextSpan's result must be non-null or the !! throws.
     */
    private fun bindTextComponent(view:TextView, component: Component, colorResId: Int) {
        val textComponent = component as? TextComponent
        if (textComponent == null) {
            Logger.warn(logTag11, "Level:${component.level} not text!")
            return
        }

        val updateData = ViewStyleUtils.buildTextSpan(textComponent, textComponent.type)!!
        setTextData(view, updateData, colorResId, false)
        if (view is SimpleMarqueeView) {
            // The marquee repeat limit is only assigned when it differs from the value the view
            // already has.
            if (view.marqueeRepeatLimit != updateData.marqueeRepeatLimit) {
                view.marqueeRepeatLimit = updateData.marqueeRepeatLimit
            }
        }
    }

    /**
     * This is the snapshot that updateDivider compares against on each call. isChangedFrom is true
     * if any one of the three fields differs.
     */
    private data class DividerAttr(val shown: Boolean, val color: Int?, val thickness: Int) {
        fun isChangedFrom(shown: Boolean, color: Int?, thickness: Int): Boolean {
            return this.shown != shown || this.color != color || this.thickness != thickness
        }
    }

    companion object
}
