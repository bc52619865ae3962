/*
 * Builds and refreshes a trailing win-rate card. buildView inflates WinRateBinding on the first
 * call only and then hands off to buildLayout. buildLayout reads the active TrailingComponent's
 * rates and colors, then binds the G10 container's child text components and colored dots. It also
 * sets collapsed, which getDefaultRootPadding reads, so the padding reflects the most recent
 * layout pass.
 */
package modular.trailing

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import app.card.GallaVel.CardEntrance
import app.card.Logger2
import app.card.TextStyles
import app.card.ViewStyleUtils
import app.card.ViewStyleUtils.parseColor
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.dpToPx
import app.ui.base.setOutline
import app.ui.binding.WinRateBinding
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.DivComponent
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.components.TrailingComponent
import com.oplus.ule.lite.customview.MarqueeEffectTextView
import com.oplus.ule.lite.customview.SimpleMarqueeView
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher

class TrailingWinRateView(context: Context, instanceId: Long, cardEntrance: CardEntrance) :
    ModularBase(context, instanceId, cardEntrance) {

    /**
     * The init block appends the entrance and instance id, so log lines from separate instances
     * can be told apart.
     */
    private var logTag9 = "ModularTrailingWinRate"
    private lateinit var binding: WinRateBinding
    /**
     * Stays true until a layout pass finds at least two rates and two colors, and returns to true
     * whenever a pass finds fewer.
     */
    private var collapsed = true
    /**
     * 12dp is converted to pixels once at construction and used as root padding while expanded.
     */
    private val defaultHeight = 12f.dpToPx(context).toInt()
    /**
     * Holds the last G10 DivComponent seen and is not cleared by later passes that contain no G10.
     */
    private var g10Component: DivComponent? = null

    init {
        logTag9 += ".$cardEntrance$instanceId"
    }

    override fun buildView(
        modulars: List<Component>,
        allModulars: SparseArray<Component>,
    ): View {
        // Later calls reuse the existing views, so only their content and visibility are rebound.
        if (!::binding.isInitialized) {
            binding = WinRateBinding.inflate(LayoutInflater.from(context))
        }
        buildLayout(modulars, allModulars)
        bindRootView(binding.root)
        return binding.root
    }

    override fun buildLayout(
        modulars: List<Component>,
        allModulars: SparseArray<Component>,
    ) {
        Logger2.debug(logTag9) { "[${engine.cardId}] updateView" }
        allComponents = allModulars
        // Expects a non-empty list, because the animation flag is taken from the first component's
        // first-load state.
        canStartAnimation = modulars[0].isFirstLoad

        // The active component must be a TrailingComponent, otherwise this cast throws.
        val curComponent = activeComponent as TrailingComponent
        // With rates [0.6] or colors of size 1, the whole G10 container is hidden and padding
        // collapses before any child is bound.
        if (curComponent.rates.size < 2 || curComponent.colors.size < 2) {
            Logger2.warn(logTag9, "updateView rateValue is error")
            binding.llG10.visibility = View.GONE
            collapsed = true
            return
        }
        collapsed = false
        // Only the G10 level is handled; any other top-level component is just logged.
        for (component in modulars) {
            when(component.level) {
                "G10" -> {
                    g10Component = component as? DivComponent
                    binding.llG10.visibility = View.VISIBLE
                    setOutline(context.resources, binding.llG10, 16F, false)
                    // A bgColor of 0 is treated as unset and replaced by a fixed semi-transparent
                    // fallback color.
                    if (g10Component!!.bgColor != 0) {
                        binding.llG10.setBackgroundColor(g10Component!!.bgColor)
                    } else {
                        binding.llG10.setBackgroundColor(parseColor("#41000000", context))
                    }
                    binding.winRateBar.setData(curComponent)
                    Logger2.debug(logTag9) { "divG10 = $component" }
                    g10Component?.let {
                        // Children are matched by level, and any level other than C36 to C39 is
                        // skipped without a log.
                        for (child in it.children!!) {
                            when(child.level) {
                                "C36" -> {
                                    Logger2.debug(logTag9) { "C36 isVisible: ${child.isVisible}, ${binding.tvC36.width}" }
                                    binding.tvC36.bindTextItem(child, getColor("#E6FFFFFF"))
                                }

                                "C37" -> {
                                    Logger2.debug(logTag9) { "C37 isVisible: ${child.isVisible}, ${binding.tvC37.width}" }
                                    // The C37 dot always takes the first color and has no
                                    // visibility check, unlike C38 and C39.
                                    binding.vPlvDotFirst.applyDotBackground(curComponent.colors[0])
                                    binding.tvC37.bindTextItem(child, getColor("#8AFFFFFF"))
                                }

                                "C38" -> {
                                    Logger2.debug(logTag9) { "C38 isVisible: ${child.isVisible}, ${binding.tvC38.width}" }
                                    // An invisible C38 hides its whole group, dot included.
                                    if (child.isVisible) {
                                        binding.groupC38.visibility = View.VISIBLE
                                        binding.vPlvDotSecond.applyDotBackground(curComponent.colors[1])
                                        binding.tvC38.bindTextItem(child, getColor("#8AFFFFFF"))
                                    } else {
                                        binding.groupC38.visibility = View.GONE
                                    }
                                }

                                "C39" -> {
                                    Logger2.debug(logTag9) { "C39 isVisible: ${child.isVisible}, ${binding.tvC39.width}" }
                                    if (child.isVisible) {
                                        binding.groupC39.visibility = View.VISIBLE
                                        // The third color is used only when exactly three exist.
                                        // With colors [a, b], both the C38 and C39 dots show b,
                                        // and with four colors C39 also falls back to b.
                                        if (curComponent.colors.size == 3) {
                                            binding.vPlvDotThird.applyDotBackground(curComponent.colors[2])
                                        } else {
                                            binding.vPlvDotThird.applyDotBackground(curComponent.colors[1])
                                        }
                                        binding.tvC39.bindTextItem(child, getColor("#8AFFFFFF"))
                                    } else {
                                        binding.groupC39.visibility = View.GONE
                                    }
                                }
                            }
                        }
                    }
                }

                else -> {
                    Logger2.debug(logTag9) { "Undefined level!!! It's:${component.level}." }
                }
            }
        }

    }

    /**
     * 圆形图标背景
     */
    private fun View.applyDotBackground(color: String) {
        GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            cornerRadius = 3f * 2
            setColor(parseColor(color, context))
        }.also { drawable ->
            background = drawable
        }
    }

    private fun FadeViewSwitcher.bindTextItem(
        item: Component,
        shadowColor: Int,
    ) {
        // A non-text component is logged and returned from, leaving this view's visibility as it
        // was.
        val tc = item as? TextComponent ?: run {
            Logger2.warn(logTag9, "Level:${item.level} not text!")
            return
        }
        val textData = ViewStyleUtils.buildTextSpan(tc, tc.type)
        // For example, a value of "" with a null spanString hides the view without calling
        // setTextData.
        if (textData.value.isNullOrEmpty() && textData.spanString.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        setTextData(
            this,
            tc,
            if (TextUtils.equals(item.level, "C36")) TextStyles.PRIMARY else TextStyles.SECONDARY,
            shadowColor,
            mayDelay = { textView ->
                textView.applyMarquee(textData)
            }
        )
    }

    private fun MarqueeEffectTextView.applyMarquee(textData: TextComponent) {
        // The repeat limit is written only when it differs from the current one.
        if (textView is SimpleMarqueeView && (textView as SimpleMarqueeView).getMarqueeRepeatLimit() != textData.marqueeRepeatLimit) {
            (textView as SimpleMarqueeView).setMarqueeRepeatLimit(textData.marqueeRepeatLimit)
        }
        // The selected state is set on every call for a SimpleMarqueeView, even when the limit was
        // unchanged.
        if (textView is SimpleMarqueeView) {
            textView.isSelected = true
        }
    }

    /**
     * Depends on the last buildLayout pass, so querying before any layout returns 0.
     */
    override fun getDefaultRootPadding(): Int =
        if (collapsed) 0 else defaultHeight

    override fun getAlignment(): Alignment =
        Alignment.Trailing

    companion object
}
