/*
 * Builds and refreshes a centre-aligned card module by sorting a list of level-tagged components
 * into rows of an inflated binding: a B1/C1 header, a D1 picture or split line, Row2 (C2 with
 * G1/G2 groups), Row3 (C3 with G3/G4 groups) and a trailing-buttons strip. buildView inflates the
 * binding once, and every later call runs buildLayout, which fills the rows in a fixed order so
 * that later steps can override visibility set by earlier ones. showD1Component records the last
 * picture data and its config, and window-visibility callbacks use that record to reload a D1
 * marked for reload. The immersive flag, chosen font sizes and the hidden state persist across
 * rebuilds. These fields let each update apply only the changes between one build and the next.
 */
package modular.center

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.drawable.AnimatedImageDrawable
import android.os.Bundle
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.animation.interpolator.DecelerateInterpolator2
import app.card.WindowVisibilityListener
import app.card.Logger2
import app.card.R
import app.card.TextStyles
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.display.CompareHelper
import app.display.ViewDataUtils as ImageUtils
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.pxToDp
import app.ui.base.setOutline
import app.ui.binding.MarqueeBannerBinding
import app.widget.card.PictureComponent
import app.widget.card.PictureView
import com.oplus.ule.lite.components.CenterComponent
import com.oplus.ule.lite.components.CircleImageView
import com.oplus.ule.lite.components.Component
import com.oplus.ule.lite.components.DivComponent
import com.oplus.ule.lite.components.ImageComponent
import com.oplus.ule.lite.components.LottieComponent
import com.oplus.ule.lite.components.PictureData
import com.oplus.ule.lite.customview.modularview.widget.TrailingButtonsLayout
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher
import com.oplus.ule.lite.customview.switcher.FadeViewSwitcher

/**
 * Registers itself with the host as a window-visibility listener on first build, so it must live
 * as long as that registration.
 */
class ModularCenterCommon(context: Context, moduleId: Long, entrance: GallaVel.CardEntrance) : ModularBase(context,
    moduleId,
    entrance
), WindowVisibilityListener
{
    // Tag for every log line here, combining the entrance and module id so several instances can
    // be told apart.
    var logTag = "ModularCenterCommon.${entrance}${moduleId}"
    // Inflated once, on the first buildView call. Every method that touches views after
    // onAnimationStateChanged assumes it is initialised.
    private lateinit var binding: MarqueeBannerBinding
    // Recorded from the visibility of the C1 node on each build; no method here reads it back.
    private var c1Shown = false

    // Row2 中 C2 的字号
    private var row2SmallFont = false
    
    // Row3 中 C3 的字号
    private var row3SmallFont = false

    // D1 配置
    private var currentD1: PictureData? = null
    // The PictureComponent built with currentD1 in the most recent showD1Component call.
    // reloadD1IfNeeded reads its reload flag to decide whether a visibility change re-sets the
    // picture.
    private var currentD1Config: PictureComponent? = null
    // Set when a visibility event arrives that cannot reload yet. Cleared once a visible event
    // performs the reload.
    private var reloadPending = false

    // Margin applied to the C2/C3 text when a group sits beside it. It is computed once from
    // pxToDp(4, context) and compared before reassigning, so layout params are only set again on a
    // real change.
    private val smallMarginPx = pxToDp(4, context).toInt()
    // Kept as the raw result of pxToDp(16, context). It sizes lottie slots in Row2 and is the
    // fallback root padding.
    private val lottieWidthPx = pxToDp(16, context)

    // Last computed immersive state. buildLayout compares it with the new value so the layout
    // transition is only swapped when the state flips.
    private var immersive = false
    // Hidden state stored even before the binding exists, so buildView can apply it right after
    // inflating.
    private var isHidden = false

    // The colour of the split line that stands in place of D1; none when the node sets none.
    private val minWidthBg: Int?
        get() = (activeComponent as? CenterComponent)?.d1SplitLineColor?.takeIf { it != 0 }
    // The B5/B6 shadow values read 0 when the active component is not a CenterComponent.
    // applyLevel treats 0 as no shadow.
    private val b5ShadowColor: Int get() = (activeComponent as? CenterComponent)?.b5ShadowColor ?: 0
    private val b5ShadowRadius: Int get() = (activeComponent as? CenterComponent)?.b5ShadowRadius ?: 0
    private val b6ShadowColor: Int get() = (activeComponent as? CenterComponent)?.b6ShadowColor ?: 0
    private val b6ShadowRadius: Int get() = (activeComponent as? CenterComponent)?.b6ShadowRadius ?: 0
    // Lazy, so the same listener instance is both added to and removed from a LayoutTransition.
    private val transitionListenerHolder by lazy {
        LayoutTransitionLogger(this)
    }

    override fun getAlignment() = Alignment.Center

    // Uses endIconSize converted through pxToDp when it is set, otherwise lottieWidthPx. The
    // result is truncated to Int.
    protected override fun getDefaultRootPadding() = (endIconSize?.let {
        pxToDp(it, context)
    } ?: lottieWidthPx).toInt()

    override fun buildView(
        component: List<Component>,
        components: SparseArray<Component>
    ): View {
        // Only the first call inflates, registers the visibility listener and replays the stored
        // hidden state. Later calls reuse the same views, so the listener is never added twice.
        if (!::binding.isInitialized) {
            binding = MarqueeBannerBinding.inflate(LayoutInflater.from(context))
            engine.host.addWindowVisibilityListener(this)
            onAnimationStateChanged(isHidden)
        }
        // The root is bound and returned after the layout is filled, so callers always get a
        // populated view.
        buildLayout(component, components)
        bindRootView(binding.root)
        return binding.root
    }

    override fun buildLayout(
        component: List<Component>,
        components: SparseArray<Component>
    ) {
        Logger2.debug(logTag) {
            "[${engine.host.cardInfo.cardEntrance}] updateView, isFirst:${component[0].isFirstLoad}"
        }
        // Stored before hasHighlightFlag reads it.
        allComponents = components
        // Immersive only applies to the notification entrance, and only when the first
        // CenterComponent in the map has its switching flag set.
        val immersiveNow = (engine.host.cardInfo.cardEntrance == GallaVel.CardEntrance.Notification
            && hasHighlightFlag(allComponents))
        if (immersiveNow != immersive) {
            immersive = immersiveNow
            // Called with the inverse of the new state. Passing true removes the root's
            // LayoutTransition, and passing false installs an animated one.
            setLayoutTransitionEnabled(!immersiveNow)
        }
        // Reads component[0], so the list must not be empty. Only a first load allows animation to
        // start.
        canStartAnimation = component[0].isFirstLoad
        val firstD = mutableListOf<Component>()
        val listE = mutableListOf<Component>()
        var orderedC1: Component? = null
        
        // 遍历组件
        for (it in component) {
            // Text for B1 and C1 is set directly. D1 and E3 nodes are gathered for later steps.
            // Other levels are handled by the row methods, which rescan the same list.
            when (it.level) {
                "B1" -> {
                    val textB1 = ViewStyleUtils.buildTextSpan(it, it.type)
                    // The span must be non-null; the !! throws otherwise.
                    setTextData(binding.switcherB, textB1!!, TextStyles.B1, getColor("couiColorLabelPrimary"))
                }
                "C1" -> {
                    val textC1 = ViewStyleUtils.buildTextSpan(it, it.type)
                    setTextData(binding.switcherC, textC1!!, TextStyles.C1, getColor("couiColorSecondNeutral"))
                    c1Shown = it.isVisible
                    orderedC1 = it
                }
                "D1" -> firstD.add(it)
                "E3" -> listE.add(it)
            }
        }
        // The C1 switcher is hidden only when no C1 node exists at all. A present but invisible C1
        // is left to setTextData.
        if (orderedC1 == null) {
            binding.switcherC.visibility = View.GONE
        }

        // D1 components update
        val lineColor = minWidthBg
        val hasD1: Boolean
        // A non-zero split-line colour replaces D1 entirely: the header picture is hidden and the
        // line shown. Otherwise the line is hidden and D1 decides hasD1.
        if (lineColor != null) {
            binding.headerSwitcher.visibility = View.GONE
            showSplitLine()
            hasD1 = false
        } else {
            binding.iconImage.visibility = View.GONE
            hasD1 = updateD1Content(firstD)
        }
        // The bottom row gets pxToDp(8) start padding whenever something occupies the D1 slot,
        // either a shown D1 or the split line. Otherwise it gets no padding.
        if (!hasD1 && lineColor == null) {
            binding.bottomRow.setPaddingRelative(0, 0, 0, 0)
        } else {
            binding.bottomRow.setPaddingRelative(pxToDp(8, context).toInt(), 0, 0, 0)
        }
        // Row2, Row3 and the buttons run after D1, and the E3 check after them. Its header
        // visibility change therefore overrides what updateD1Content set.
        updateRow2Layout(component)
        updateRow3Layout(component)
        setupButtonsLayout(component)

        // E3 components update
        val e3Component = listE.firstOrNull { it.isVisible }
        // Only the first visible E3 counts. Any visible E3 hides the header picture. With no E3,
        // the header is shown only when updateD1Content returned true, and otherwise it keeps what
        // that method set.
        if (e3Component != null) {
            binding.headerSwitcher.visibility = View.GONE
        } else if (hasD1) {
            binding.headerSwitcher.visibility = View.VISIBLE
        }
        
        // 分隔线 margin
        if (binding.iconImage.visibility == View.VISIBLE) {
            // Top and bottom margins of the split line are always set to the same value.
            val lp = binding.iconImage.layoutParams as ViewGroup.MarginLayoutParams
            val dp = (if (binding.centerChildLayout2.visibility == View.VISIBLE) {
                pxToDp(0, context)
            } else {
                pxToDp(0, context)
            }).toInt()
            lp.topMargin = dp
            lp.bottomMargin = dp
        }
    }

    private fun setupButtonsLayout(component: List<Component>) {
        // A new callback object is installed on every build, before dHeight and bindComponents, so
        // any callbacks made while binding reach this instance.
        binding.trailingButtons.setStuffCallback(object : TrailingButtonsLayout.StuffCallback {
            override fun bindSwitcher(
                switcher: FadeViewSwitcher,
                data: Component?,
                width: Int,
                height: Int,
                radius: Int,
                cornerRadius: Int
            ) {
                // Null data returns without touching the switcher. Because this goes through
                // showD1Component, it also replaces currentD1 and currentD1Config.
                showD1Component(switcher, width, height, radius, cornerRadius, data ?: return, true)
            }

            override fun bindStyledSwitcher(
                textView: FadeViewSwitcher,
                data: Component?,
                style: Int
            ) {
                // Null data leaves the switcher unchanged.
                if (data == null) return
                val text = ViewStyleUtils.buildTextSpan(data, data.type)
                setTextData(
                    textView,
                    text!!,
                    style,
                    getColor("couiColorLabelPrimary"),
                    true
                ) {
                    // 设置跑马灯样式
                    it.textView.setSingleLine()
                    // Marquee text is limited to one line and a max width of pxToDp(72).
                    it.textView.maxWidth = pxToDp(72, context).toInt()
                }
            }

            override fun stuffESwitcherComponent(
                switcher: CrossFadeViewSwitcher,
                data: Component?,
                animation: Boolean,
                payload: Bundle?,
                source: String
            ) {
                // Null data returns early, leaving the E switcher as it was.
                updateESwitcherComponent(switcher, data ?: return, animation, payload, source)
            }

            override fun applyLevel(view: View, level: String) {
                // A shadow is applied only to TextViews at levels B5 or B6, and only when the
                // colour is non-zero and the radius is positive. Other views, or a zero setting,
                // leave any existing shadow unchanged.
                if (level == "B5" && view is TextView) {
                    if (b5ShadowColor != 0 && b5ShadowRadius > 0) {
                        view.setShadowLayer(
                            b5ShadowRadius.toFloat(), 0f, 0f, b5ShadowColor
                        )
                    }
                } else if (level == "B6" && view is TextView) {
                    if (b6ShadowColor != 0 && b6ShadowRadius > 0) {
                        view.setShadowLayer(
                            b6ShadowRadius.toFloat(), 0f, 0f, b6ShadowColor
                        )
                    }
                }
            }
        })
        // Forwards the base-class value iconTint as the buttons' dHeight.
        binding.trailingButtons.dHeight = iconTint
        binding.trailingButtons.bindComponents(component)
    }

    // Returns true only when a visible D1 was actually shown. Showing the fallback first item
    // still returns false, so buildLayout then gives no bottom padding and does not force the
    // header visible.
    private fun updateD1Content(data: List<Component>): Boolean {
        // D1 acts as switcher
        if (data.isEmpty()) {
            // No D1 nodes at all: the header is hidden.
            binding.headerSwitcher.visibility = View.GONE
            return false
        }
        // Only the first visible D1 is used. Later ones are ignored.
        val d1 = data.firstOrNull { it.isVisible }
        val lottie = isD1LargeImage
        // tintColor overrides the default. Example: with no tintColor, a non-large image gives dp
        // 42 and height 42, while a large one gives dp 72 and height 86. Any tintColor other than
        // 42 also gives height 86.
        val dp = tintColor ?: if (lottie) 72 else 42
        val height = if (dp == 42) 42 else 86
        Logger2.debug(logTag) {
            "updateD1View, $d1, immersiveSwitching: $immersive, immersiveShown: ${d1?.isShown}"
        }
        if (d1 == null) {
            // No visible D1: outside immersive mode the first node is still shown with animation.
            // In immersive mode the header is hidden.
            if (!immersive && data.isNotEmpty()) {
                showD1Component(
                    binding.headerSwitcher,
                    42,
                    height,
                    dp,
                    computeCornerRadius(data[0], dp),
                    data[0],
                    true
                )
            } else {
                binding.headerSwitcher.visibility = View.GONE
            }
            return false
        } else {
            // In immersive mode a D1 that reports not shown is hidden. Otherwise it is shown,
            // animating only outside immersive mode.
            if (immersive && !d1.isShown) {
                binding.headerSwitcher.visibility = View.GONE
                return false
            } else {
                // Width is always 42. viewHeight is the derived height, and the corner radius is
                // computed from dp.
                showD1Component(
                    binding.headerSwitcher,
                    42,
                    height,
                    dp,
                    computeCornerRadius(d1, dp),
                    d1,
                    !immersive
                )
                return true
            }
        }
    }

    // Rebuilds the second row from C2 plus the optional side groups G1 (C4/D2) and G2 (C5/D3). The
    // whole row is hidden when C2 is missing or invisible.
    private fun updateRow2Layout(component: List<Component>) {
        val listD2 = mutableListOf<Component>()
        val listD3 = mutableListOf<Component>()
        var c2: Component? = null
        var c5: Component? = null
        var c4: Component? = null
        var g1: DivComponent? = null
        var g2: DivComponent? = null
        
        // 解析 Row2 组件
        for (it in component) {
            // If several nodes share a C level, the last one wins. D nodes are all collected and
            // the first visible one is used.
            when (it.level) {
                "C2" -> c2 = it
                "G1" -> {
                    // A G1 node that is not a DivComponent is skipped, leaving g1 from any earlier
                    // match.
                    val div = it as? DivComponent ?: continue
                    for (c in div.children) {
                        when (c.level) {
                            "C4" -> c4 = c
                            "D2" -> listD2.add(c)
                        }
                    }
                    g1 = div
                }
                "G2" -> {
                    val div = it as? DivComponent ?: continue
                    for (c in div.children) {
                        when (c.level) {
                            "C5" -> c5 = c
                            "D3" -> listD3.add(c)
                        }
                    }
                    g2 = div
                }
            }
        }
        val c2Component = c2
        // Everything below, including both groups, depends on C2 being present and visible.
        if (c2Component != null && c2Component.isVisible) {
            binding.centerChildLayout1.visibility = View.VISIBLE
            val textc2 = ViewStyleUtils.buildTextSpan(c2Component, c2Component.type)
            
            // C2字号
            if (textc2.fontSize == null) {
                val smallerFont = isSecondarySmallFontSize
                val convertToDefault = row2SmallFont && !smallerFont
                val convertToSmall = !row2SmallFont && smallerFont
                if (convertToSmall) {
                    Logger2.debug(logTag) { "C2 text changed to small font size" }
                    row2SmallFont = true
                    textc2.fontSize = 12
                    // Small font uses top padding pxToDp(10), and the default font uses pxToDp(2).
                    binding.centerChildLayout1.setPadding(
                        0, pxToDp(10, context).toInt(), 0, 0
                    )
                }
                if (convertToDefault) {
                    Logger2.debug(logTag) { "C2 text changed to default font size" }
                    row2SmallFont = false
                    textc2.fontSize = 14
                    binding.centerChildLayout1.setPadding(
                        0, pxToDp(2, context).toInt(), 0, 0
                    )
                }
            }
            setTextData(binding.switcherD, textc2!!, TextStyles.C2, getColor("couiColorSecondNeutral"))
            
            // C2上方间距
            val lottieWidth = lottieWidth
            // A set lottieWidth other than -1 overrides the padding from the font switch, because
            // this setPadding runs later. Example: lottieWidth 6 gives top padding pxToDp(6,
            // context).
            if (lottieWidth != null && lottieWidth != -1) {
                Logger2.debug(logTag) { "updateRow2Layout b1c2 space: $lottieWidth" }
                binding.centerChildLayout1.setPadding(
                    0, pxToDp(lottieWidth, context).toInt(), 0, 0
                )
            }
            
            val g1Component = g1
            // Group 1 处理
            if (g1Component != null && g1Component.isVisible) {
                // G1 is shown with its background, and its D2 slot is chosen by whether C4 is
                // visible.
                binding.contentLayout.visibility = View.VISIBLE
                // G1 背景
                bindBackground(g1Component, binding.avatarImage)
                
                // D2 显示
                val d2Component = listD2.firstOrNull { it.isVisible }
                if (d2Component != null) {
                    // With C4 visible, D2 goes into the small slot at 12 wide, size 12, corner 2,
                    // beside the action row. Without C4 it goes into the layered slot with wrap
                    // width, offsets 10 and 36, size 16, corner 4.
                    if (c4 != null && c4.isVisible) {
                        binding.slotFrame1.visibility = View.VISIBLE
                        binding.slotFrame2.visibility = View.GONE
                        binding.actionRow1.visibility = View.VISIBLE
                        layoutD1Component(binding.slotFrame1, d2Component, 12, 0, 0, 12, 2)
                    } else {
                        binding.slotFrame1.visibility = View.GONE
                        binding.slotFrame2.visibility = View.VISIBLE
                        binding.actionRow1.visibility = View.GONE
                        // 没有C4时，层叠布局的大小
                        if (d2Component.type == "lottie") {
                            val lp2 = binding.slotFrame2.layoutParams
                            lp2.width = lottieWidthPx.toInt()
                            binding.slotFrame2.layoutParams = lp2
                        } else {
                            val lp2 = binding.slotFrame2.layoutParams
                            lp2.width = ViewGroup.LayoutParams.WRAP_CONTENT
                            binding.slotFrame2.layoutParams = lp2
                        }
                        layoutD1Component(binding.slotFrame2, d2Component, -2, 10, 36, 16, 4)
                    }
                } else {
                    binding.slotFrame1.visibility = View.GONE
                    binding.slotFrame2.visibility = View.GONE
                }
                
                // C4 跑马灯
                if (c4 != null && c4.isVisible) {
                    binding.marqueeTop.visibility = View.VISIBLE
                    val textc4 = ViewStyleUtils.buildTextSpan(c4, c4.type)
                    setTextData(
                        binding.marqueeTop,
                        textc4!!,
                        getColor("couiColorOnPrimary"),
                        false
                    )
                } else {
                    binding.marqueeTop.visibility = View.GONE
                }
                // switcherD gets a start margin only while G1 is shown. The params are reassigned
                // only when the value differs.
                val lp3 = binding.switcherD.layoutParams as LinearLayout.LayoutParams
                if (lp3.marginStart != smallMarginPx) {
                    lp3.marginStart = smallMarginPx
                    binding.switcherD.layoutParams = lp3
                }
            } else {
                // Without G1 the start margin is reset to 0 and the group hidden, so stale margins
                // do not remain from an earlier build.
                val lp3 = binding.switcherD.layoutParams as LinearLayout.LayoutParams
                if (lp3.marginStart != 0) {
                    lp3.marginStart = 0
                    binding.switcherD.layoutParams = lp3
                }
                binding.contentLayout.visibility = View.GONE
            }
            
            val g2Component = g2
            // Group 2 处理
            if (g2Component != null && g2Component.isVisible) {
                // G2 mirrors G1 on the other side, using D3, C5 and switcherD's end margin.
                binding.itemLayout1.visibility = View.VISIBLE
                // G2 背景
                bindBackground(g2Component, binding.itemImage1)
                // D3 显示
                val d3Component = listD3.firstOrNull { it.isVisible }
                if (d3Component != null) {
                    // Same slot choice as D2: the small slot when C5 is visible, the layered slot
                    // otherwise.
                    if (c5 != null && c5.isVisible) {
                        binding.slotFrame3.visibility = View.VISIBLE
                        binding.slotFrame4.visibility = View.GONE
                        binding.actionRow2.visibility = View.VISIBLE
                        layoutD1Component(binding.slotFrame3, d3Component, 12, 0, 0, 12, 2)
                    } else {
                        binding.slotFrame3.visibility = View.GONE
                        binding.slotFrame4.visibility = View.VISIBLE
                        binding.actionRow2.visibility = View.GONE
                        // 没有C5时，层叠布局的大小
                        if (d3Component.type == "lottie") {
                            val lp2 = binding.slotFrame4.layoutParams
                            lp2.width = lottieWidthPx.toInt()
                            binding.slotFrame4.layoutParams = lp2
                        } else {
                            val lp2 = binding.slotFrame4.layoutParams
                            lp2.width = ViewGroup.LayoutParams.WRAP_CONTENT
                            binding.slotFrame4.layoutParams = lp2
                        }
                        layoutD1Component(binding.slotFrame4, d3Component, -2, 10, 36, 16, 4)
                    }
                } else {
                    binding.slotFrame3.visibility = View.GONE
                    binding.slotFrame4.visibility = View.GONE
                }
                
                // C5 跑马灯
                if (c5 != null && c5.isVisible) {
                    binding.marquee2.visibility = View.VISIBLE
                    val textc5 = ViewStyleUtils.buildTextSpan(c5, c5.type)
                    setTextData(
                        binding.marquee2,
                        textc5!!,
                        getColor("couiColorOnPrimary"),
                        false
                    )
                } else {
                    binding.marquee2.visibility = View.GONE
                }
                // The end margin follows G2 in the same way the start margin follows G1.
                val lp3 = binding.switcherD.layoutParams as LinearLayout.LayoutParams
                if (lp3.marginEnd != smallMarginPx) {
                    lp3.marginEnd = smallMarginPx
                    binding.switcherD.layoutParams = lp3
                }
            } else {
                binding.itemLayout1.visibility = View.GONE
                val lp3 = binding.switcherD.layoutParams as LinearLayout.LayoutParams
                if (lp3.marginEnd != 0) {
                    lp3.marginEnd = 0
                    binding.switcherD.layoutParams = lp3
                }
            }
        } else {
            binding.centerChildLayout1.visibility = View.GONE
        }
    }

    // Rebuilds the third row from C3 and groups G3 (C6/D4) and G4 (C7/D5), following the same
    // rules as Row2. C3 sizes its text view directly instead of its span.
    private fun updateRow3Layout(component: List<Component>) {
        val listD4 = mutableListOf<Component>()
        val listD5 = mutableListOf<Component>()
        var c3: Component? = null
        var c7: Component? = null
        var c6: Component? = null
        var g3: DivComponent? = null
        var g4: DivComponent? = null
        
        // 解析 Row3 组件
        for (it in component) {
            // The last node at each C level wins. D4 and D5 nodes are collected and the first
            // visible one is used.
            when (it.level) {
                "C3" -> c3 = it
                "G3" -> {
                    val div = it as? DivComponent ?: continue
                    for (c in div.children) {
                        when (c.level) {
                            "C6" -> c6 = c
                            "D4" -> listD4.add(c)
                        }
                    }
                    g3 = div
                }
                "G4" -> {
                    val div = it as? DivComponent ?: continue
                    for (c in div.children) {
                        when (c.level) {
                            "C7" -> c7 = c
                            "D5" -> listD5.add(c)
                        }
                    }
                    g4 = div
                }
            }
        }
        val c3Component = c3
        // The row and both groups depend on C3 being present and visible.
        if (c3Component != null && c3Component.isVisible) {
            binding.centerChildLayout2.visibility = View.VISIBLE
            val textc3 = ViewStyleUtils.buildTextSpan(c3Component, c3Component.type)
            setTextData(
                binding.marquee5,
                textc3!!,
                getColor("couiColorSecondNeutral"),
                false
            )
            
            // C3字号
            if (textc3.fontSize == null) {
                val smallerFont = isSecondarySmallFontSize
                val convertToDefault = row3SmallFont && !smallerFont
                val convertToSmall = !row3SmallFont && smallerFont
                if (convertToSmall) {
                    Logger2.debug(logTag) { "C3 text changed to small font size" }
                    row3SmallFont = true
                    binding.marquee5.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP, 12f
                    )
                }
                if (convertToDefault) {
                    Logger2.debug(logTag) { "C3 text changed to default font size" }
                    row3SmallFont = false
                    binding.marquee5.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP, 14f
                    )
                }
            }
            // C3上方间距
            val startIconSize = startIconSize
            // A set startIconSize other than -1 becomes the row's top padding.
            if (startIconSize != null && startIconSize != -1) {
                Logger2.debug(logTag) { "updateRow2Layout C2C3 space: $startIconSize" }
                binding.centerChildLayout2.setPadding(
                    0, pxToDp(startIconSize, context).toInt(), 0, 0
                )
            }
            
            val g3Component = g3
            // Group 3 处理
            if (g3Component != null && g3Component.isVisible) {
                binding.itemLayout2.visibility = View.VISIBLE
                // G3 背景
                bindBackground(g3Component, binding.itemImage2)
                // D4 显示
                val d4Component = listD4.firstOrNull { it.isVisible }
                if (d4Component != null) {
                    // D4 slot choice mirrors Row2. Unlike Row2, slotFrame6's width is not adjusted
                    // for lottie content.
                    if (c6 != null && c6.isVisible) {
                        binding.slotFrame5.visibility = View.VISIBLE
                        binding.slotFrame6.visibility = View.GONE
                        binding.actionRow3.visibility = View.VISIBLE
                        layoutD1Component(
                            binding.slotFrame5, d4Component, 12, 0, 0, 12, 2
                        )
                    } else {
                        binding.slotFrame5.visibility = View.GONE
                        binding.slotFrame6.visibility = View.VISIBLE
                        binding.actionRow3.visibility = View.GONE
                        layoutD1Component(
                            binding.slotFrame6, d4Component, -2, 10, 36, 16, 4
                        )
                    }
                } else {
                    binding.slotFrame5.visibility = View.GONE
                    binding.slotFrame6.visibility = View.GONE
                }
                
                // C6 跑马灯
                if (c6 != null && c6.isVisible) {
                    binding.marquee3.visibility = View.VISIBLE
                    val textc6 = ViewStyleUtils.buildTextSpan(c6, c6.type)
                    setTextData(
                        binding.marquee3,
                        textc6!!,
                        getColor("couiColorOnPrimary"),
                        false
                    )
                } else {
                    binding.marquee3.visibility = View.GONE
                }
                // marquee5 gets a start margin only while G3 is shown, and the margin is reset to
                // 0 otherwise.
                val lp3 = binding.marquee5.layoutParams as LinearLayout.LayoutParams
                if (lp3.marginStart != smallMarginPx) {
                    lp3.marginStart = smallMarginPx
                    binding.marquee5.layoutParams = lp3
                }
            } else {
                val lp3 = binding.marquee5.layoutParams as LinearLayout.LayoutParams
                if (lp3.marginStart != 0) {
                    lp3.marginStart = 0
                    binding.marquee5.layoutParams = lp3
                }
                binding.itemLayout2.visibility = View.GONE
            }
            
            val g4Component = g4
            // Group 4 处理
            if (g4Component != null && g4Component.isVisible) {
                binding.itemLayout3.visibility = View.VISIBLE
                // G4 背景
                bindBackground(g4Component, binding.itemImage3)
                // D5 显示
                val d5Component = listD5.firstOrNull { it.isVisible }
                if (d5Component != null) {
                    // D5 slot choice mirrors Row2, again without adjusting slotFrame8's width.
                    if (c7 != null && c7.isVisible) {
                        binding.slotFrame7.visibility = View.VISIBLE
                        binding.slotFrame8.visibility = View.GONE
                        binding.actionRow4.visibility = View.VISIBLE
                        layoutD1Component(
                            binding.slotFrame7, d5Component, 12, 0, 0, 12, 2
                        )
                    } else {
                        binding.slotFrame7.visibility = View.GONE
                        binding.slotFrame8.visibility = View.VISIBLE
                        binding.actionRow4.visibility = View.GONE
                        layoutD1Component(binding.slotFrame8, d5Component, -2, 10, 36, 16, 4)
                    }
                } else {
                    binding.slotFrame7.visibility = View.GONE
                    binding.slotFrame8.visibility = View.GONE
                }
                
                // C7 跑马灯
                if (c7 != null && c7.isVisible) {
                    binding.marquee4.visibility = View.VISIBLE
                    val textc7 = ViewStyleUtils.buildTextSpan(c7, c7.type)
                    setTextData(
                        binding.marquee4,
                        textc7!!,
                        getColor("couiColorOnPrimary"),
                        false
                    )
                } else {
                    binding.marquee4.visibility = View.GONE
                }
                // The end margin of marquee5 follows G4.
                val lp3 = binding.marquee5.layoutParams as LinearLayout.LayoutParams
                if (lp3.marginEnd != smallMarginPx) {
                    lp3.marginEnd = smallMarginPx
                    binding.marquee5.layoutParams = lp3
                }
            } else {
                binding.itemLayout3.visibility = View.GONE
                val lp3 = binding.marquee5.layoutParams as LinearLayout.LayoutParams
                if (lp3.marginEnd != 0) {
                    lp3.marginEnd = 0
                    binding.marquee5.layoutParams = lp3
                }
            }
        } else {
            binding.centerChildLayout2.visibility = View.GONE
        }
    }

    // 把 D 组件放进容器；widget 直接按尺寸布局，其余按宽度、偏移和尺寸换算后布局
    private fun layoutD1Component(
        layout: FrameLayout,
        data: Component,
        width: Int = -2,
        offsetStart: Int = 0,
        offsetTop: Int = 0,
        size: Int,
        corner: Int
    ) {
        // Widgets use size for width, height and widget pixel size, and ignore width and offsets.
        if (data.type == "widget") {
            val sizeF = size.toFloat()
            loadDComponent(
                layout,
                data,
                size,
                height = size,
                widgetWidth = ViewStyleUtils.dpToPx(context, sizeF),
                widgetHeight = ViewStyleUtils.dpToPx(context, sizeF),
                cornerRadius = ViewStyleUtils.dpToPx(context, corner.toFloat()).toFloat()
            )
        } else {
            // A WRAP_CONTENT width is passed through unconverted, because converting it as dp
            // would turn it into a bogus pixel size.
            val widthPx = if (width != ViewGroup.LayoutParams.WRAP_CONTENT) ViewStyleUtils.dpToPx(context, width.toFloat()) else ViewGroup.LayoutParams.WRAP_CONTENT
            // Offsets, size and corner are all converted with dpToPx. Example: size 16 becomes
            // dpToPx(context, 16f).
            val sizePx = ViewStyleUtils.dpToPx(context, size.toFloat())
            loadDComponent(
                layout,
                data,
                widthPx,
                ViewStyleUtils.dpToPx(context, offsetStart.toFloat()).toFloat(),
                ViewStyleUtils.dpToPx(context, offsetTop.toFloat()).toFloat(),
                sizePx,
                cornerRadius = ViewStyleUtils.dpToPx(context, corner.toFloat()).toFloat()
            )
        }
    }

    // 已绑定同一组件时跳过，否则依次尝试图片、Drawable、颜色作为背景
    private fun bindBackground(div: DivComponent, view: ImageView) {
        // The tag caches the last bound div id, so a div whose id is unchanged is not re-bound
        // even if its background fields differ. The tag is set before binding, so a div with no
        // background stays hidden on later calls too.
        if (view.tag == div.id) {
            return
        }
        view.tag = div.id
        view.visibility = View.VISIBLE
        val backgroundUrl = div.bgImage
        // Priority is image URL, then gradient drawable, then a non-zero colour. With none of
        // these the view is hidden.
        if (!backgroundUrl.isNullOrEmpty()) {
            ImageUtils.setBackgroundImage(context, engine, view, div)
        } else if (div.bgGradientDrawable != null) {
            view.background = div.bgGradientDrawable
        } else if (div.bgColor != 0) {
            view.setBackgroundColor(div.bgColor)
        } else {
            view.visibility = View.GONE
        }
    }

    // Visible image or lottie nodes follow their corner style: ROUND gives 8, ORIGIN gives 0, and
    // others give half the height. Every other node gets half the height. Example: originHeight 42
    // gives 21.
    private fun computeCornerRadius(d1: Component, originHeight: Int) =
        if (d1.isVisible && (d1 is ImageComponent || d1 is LottieComponent)) {
            when (d1.cornerStyle()) {
                Component.CornerStyle.ROUND -> 8
                Component.CornerStyle.ORIGIN -> 0
                else -> originHeight / 2
            }
        } else {
            originHeight / 2
        }

    // Always returns the same lazy instance.
    private fun getTransitionListener() = transitionListenerHolder

    // 取第一个 CenterComponent 的沉浸切换标记
    private fun hasHighlightFlag(holder: SparseArray<Component>): Boolean {
        // SparseArray index order follows ascending keys, so the CenterComponent with the lowest
        // key decides. With none, the result is false.
        for (i in 0 until holder.size()) {
            val displayable = holder.valueAt(i)
            if (displayable is CenterComponent) {
                return displayable.immersiveSwitching
            }
        }
        return false
    }

    private fun setLayoutTransitionEnabled(enabled: Boolean) {
        // true clears the root's transition after detaching the shared listener, and false
        // installs a new one.
        if (enabled) {
            binding.root.layoutTransition.removeTransitionListener(getTransitionListener())
            binding.root.layoutTransition = null
        } else {
            binding.root.layoutTransition = LayoutTransition().apply {
                // Indices 0 to 4 cover every LayoutTransition type, so all change kinds get the
                // same interpolator and a 200 ms duration.
                for (i in 0..4) {
                    setInterpolator(i, DecelerateInterpolator2())
                    setDuration(i, 200L)
                }
                addTransitionListener(getTransitionListener())
            }
        }
    }

    override fun onWindowVisibilityChanged(code: Int) {
        Logger2.debug(logTag) { "onWindowVisibilityChanged: $code" }
        // Any code other than View.VISIBLE counts as not visible.
        val visible = code == View.VISIBLE
        reloadD1IfNeeded(visible)
    }

    private fun reloadD1IfNeeded(visible: Boolean) {
        val d1Component = currentD1Config
        Logger2.debug(logTag) { "reloadD1ResourceIfNeeded, reload=${d1Component?.reload}" }
        // Does nothing without a recorded config or when its reload flag is off.
        d1Component?.let {
            if (!it.reload) {
                return
            }
            // Reloads only on a visible event after an earlier event left reloadPending set.
            // Example: hidden sets pending, then visible clears the old content and re-sets the
            // stored data without animation. A visible event with nothing pending only sets
            // pending.
            if (visible && reloadPending) {
                currentD1?.let { data ->
                    clearCurrentD1Content()
                    setPictureData(data, it, false)
                }
                reloadPending = false
            } else {
                reloadPending = true
            }
        }
    }

    private fun clearCurrentD1Content() {
        // The header content may be wrapped in a PictureView, so the inner view is checked
        // instead.
        var currentView = binding.headerSwitcher.currentView
        currentView = (if ((currentView is PictureView)) {
            currentView.currentView // subView
        } else {
            // otherView
            currentView
        })
        // Only a CircleImageView holding an AnimatedImageDrawable is cleared. It is stopped first
        // if running, then its drawable and the header's d1 source tag are reset. Other content is
        // left in place.
        if (currentView is CircleImageView) {
            val drawable = currentView.drawable
            if (drawable is AnimatedImageDrawable) {
                if (drawable.isRunning) {
                    Logger2.debug(logTag) { "[d1] stop animation for d1 is already running" }
                    drawable.stop()
                }
                Logger2.debug(logTag) { "clearCurrentContentAndTag: currentView=$currentView" }
                currentView.setImageDrawable(null)
                CompareHelper.setStringTag(binding.headerSwitcher, R.id.d1_source_tag, "")
            }
        }
    }

    // 判断组件是否需要在可见时重新加载
    private fun shouldReloadOnVisible(data: Component?): Boolean {
        Logger2.debug(logTag) { "reloadWhenEachVisible, reload=${data?.isReload}" }
        // True only for a visible image or lottie node whose isReload is set.
        return if (data != null && data.isVisible
            && (data is ImageComponent || data is LottieComponent)
            && data.isReload
        ) {
            true
        } else {
            false
        }
    }

    private fun showD1Component(
        switcher: FadeViewSwitcher,
        width: Int,
        viewHeight: Int,
        height: Int,
        cornerRadius: Int,
        data: Component,
        animation: Boolean,
    ) {
        // Types other than lottie, image and widget hide the switcher and log a warning, leaving
        // the recorded D1 unchanged.
        if (data.type !="lottie" && (data.type !="image") && (data.type !="widget")) {
            switcher.visibility = View.GONE
            Logger2.warning(logTag, "D component type not image or lottie or widget!!!")
            return
        }
        val pictureData = PictureData().setComponent(data)
        // width is passed to PictureComponent in both its second and fifth positions.
        val corners = width.toFloat()
        val pictureComponent = PictureComponent(
            switcher,
            corners,
            height.toFloat(),
            cornerRadius.toFloat(),
            corners,
            viewHeight.toFloat(),
            reload = shouldReloadOnVisible(data)
        )
        // The record is updated after setting data, whichever switcher was used, so it always
        // describes the most recent call. clearCurrentD1Content, however, always clears the header
        // switcher.
        setPictureData(pictureData!!, pictureComponent, animation)
        currentD1 = pictureData
        currentD1Config = pictureComponent
    }

    private fun showSplitLine() {
        // The colour is reapplied only when set. The outline is applied on every call.
        binding.iconImage.visibility = View.VISIBLE
        minWidthBg?.let {
            binding.iconImage.setBackgroundColor(it)
        }
        setOutline(context.resources, binding.iconImage, 1.5f)
    }

    override fun onAnimationStateChanged(hidden: Boolean) {
        // The state is stored first, so a call before inflation still takes effect when buildView
        // replays it.
        isHidden = hidden
        Logger2.debug(logTag) { "updateLockImmersiveEnabled:$hidden" }
        if (!::binding.isInitialized) {
            return
        }
        // Click handling changes only when an engine is attached. Otherwise the previous listener
        // is kept.
        val enabled = hasEngine
        if (enabled) {
            // When hidden, a tap on the header picture sends extension click 201 to the host. When
            // not hidden, the listener is removed and the view made non-clickable.
            if (hidden) {
                binding.headerSwitcher.isClickable = true
                binding.headerSwitcher.setOnClickListener {
                    Logger2.debug(logTag) { "root click => onExtensionClick(201)" }
                    engine.host.onExtensionClick(201)
                }
            } else {
                binding.headerSwitcher.setOnClickListener(null)
                binding.headerSwitcher.isClickable = false
            }
        }
    }

    companion object

}
