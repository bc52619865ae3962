/*
 * Lays out a row of three children: a B1 text column at index 0, a C26-D7 center block at index 1
 * and a B2 text column at index 2. After LinearLayout measures the row, onMeasure works out the
 * space left for the center from the row width, the width reserved for the side columns and the
 * margins. It picks a final center width that is never below 40 dp and is capped by that space and
 * by 72 dp, then re-measures the center at exactly that width. The leftover width is split evenly
 * between the two columns, whose heights are predicted by laying out each column's three texts.
 * The setters supply views, components and width inputs that are read on the next measure; if they
 * are missing, predicted heights are 0 and widths use their defaults.
 */
package com.oplus.ule.lite.customview.modularview.widget

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import app.card.Logger2
import card.R
import app.card.ViewStyleUtils
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.customview.MarqueeEffectTextView
import com.oplus.ule.lite.customview.switcher.CrossFadeViewSwitcher
import kotlin.math.ceil
import app.ui.base.dpToPx

/**
 * <p>
 * 多维镜业务中间布局
 * </p>
 *
 */
class MultiMirrorCenterLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Pixel width of the C26 text plus its spacing before D7, set by updateC26TextWidth; 0 when
     * the reported text width is exactly 0.
     */
    private var c26TextWidth: Float = 0f
    /**
     * Width reserved for each side column, used as pixels with no dp conversion, so callers must
     * pass px.
     */
    private var centerTextMaxWidth: Float = 0f
    /**
     * D7 width in dp; it goes through dpToPx when the desired center width is built.
     */
    private var d7Width: Float = 0f
    /**
     * Row width in px left for the center after removing two side columns and both margins; caps
     * the final center width when it is 72 dp or less.
     */
    private var centerRemainingWidth: Float = 0f
    /**
     * Desired center width in px, made of C26 text, D7 width, padding and a fixed 18 dp;
     * adjustC26D7Width also compares it against 40 dp to choose between wrapping and a weighted
     * fill.
     */
    private var c26D7LayoutWidth: Float = 0f
    /**
     * Last measured row width in px; 0 until the first onMeasure.
     */
    private var layoutWidth = 0f
    /**
     * Margin in dp on each side of the center block; it is always counted twice when widths are
     * computed.
     */
    private var c26D7HorizontalMargin: Float = 8f
    /**
     * Extra center padding in dp, added to the desired center width.
     */
    private var c26D7Padding: Float = 0f

    // C26-D7 测量后的最终子 View 宽度（px）
    private var c26D7FinalWidth: Int = 0

    // B1 column
    private var b1View: CrossFadeViewSwitcher? = null
    /**
     * A null or hidden component makes its switcher add 0 to the column height.
     */
    private var b1Component: TextComponent? = null
    private var c29View: CrossFadeViewSwitcher? = null
    private var c29Component: TextComponent? = null
    private var c31View: CrossFadeViewSwitcher? = null
    private var c31Component: TextComponent? = null

    // B2 column
    private var b2View: CrossFadeViewSwitcher? = null
    private var b2Component: TextComponent? = null
    private var c30View: CrossFadeViewSwitcher? = null
    private var c30Component: TextComponent? = null
    private var c32View: CrossFadeViewSwitcher? = null
    private var c32Component: TextComponent? = null

    /**
     * Registers the three switchers and components whose text heights are summed for the B1
     * column. Without this call the prediction is 0, and the column keeps the height from
     * super.onMeasure.
     */
    fun setB1Views(
        b1View: CrossFadeViewSwitcher, b1Comp: TextComponent?,
        c29View: CrossFadeViewSwitcher, c29Comp: TextComponent?,
        c31View: CrossFadeViewSwitcher, c31Comp: TextComponent?,
    ) {
        this.b1View = b1View
        b1Component = b1Comp
        this.c29View = c29View
        c29Component = c29Comp
        this.c31View = c31View
        c31Component = c31Comp
    }

    /**
     * Same as setB1Views, for the C30, B2 and C32 texts that make up the B2 column.
     */
    fun setB2Views(
        b2View: CrossFadeViewSwitcher, b2Comp: TextComponent?,
        c30View: CrossFadeViewSwitcher, c30Comp: TextComponent?,
        c32View: CrossFadeViewSwitcher, c32Comp: TextComponent?,
    ) {
        this.b2View = b2View
        b2Component = b2Comp
        this.c30View = c30View
        c30Component = c30Comp
        this.c32View = c32View
        c32Component = c32Comp
    }

    /**
     * Records the C26 width plus a spacing to D7 that grows with the text length. Example: a
     * 7-character text falls in 7..9 and gets 4 dp, so a 60 px width becomes 60 plus dpToPx(4).
     * Texts of 1 to 4 characters reach the else branch and get 2 dp, the same as empty text.
     */
    fun updateC26TextWidth(width: Float, c26textComponent: TextComponent?) {
        // C26 与 D7 之间的间距随 C26 文本长度增加
        val content = c26textComponent?.value
        val c26ToD7Size = when {
            content == null || TextUtils.isEmpty(content) -> C26_TO_D7_SIZE_1
            content.length in 5..6 -> C26_TO_D7_SIZE_2
            content.length in 7..9 -> C26_TO_D7_SIZE_3
            content.length >= 10 -> C26_TO_D7_SIZE_4
            else -> C26_TO_D7_SIZE_1
        }
        // An exact 0 width adds no spacing, so an absent C26 takes no room at all.
        c26TextWidth = if (0f.equals(width)) 0f else dpToPx(c26ToD7Size, context) + width
    }

    /**
     * Returns 0 before the first measure pass.
     */
    fun getLayoutWidth(): Float {
        return layoutWidth
    }

    /**
     * Order matters: super.onMeasure supplies measuredWidth and each child's first measured
     * height, which the exact re-measures below reuse as a height or a lower bound.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateLayoutWidths(measuredWidth)

        // Relies on exactly this child order; with fewer than three children getChildAt returns
        // null and the measure calls below fail.
        val b1View = getChildAt(0)
        val c26D7View = getChildAt(1)
        val b2View = getChildAt(2)

        // 以最终宽度和当前测量高度重新测量中间区
        c26D7View.measure(
            MeasureSpec.makeMeasureSpec(c26D7FinalWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(c26D7View.measuredHeight, MeasureSpec.EXACTLY)
        )

        // Each column gets half of what the center and its two margins leave. Example at 3 px per
        // dp: a 1080 px row, a 192 px center and 8 dp margins give (1080 - 192 - 48) / 2 = 420 px.
        val itemMaxWidth =
            (layoutWidth - c26D7FinalWidth - dpToPx(2 * c26D7HorizontalMargin, context)) / 2
        Logger2.debug(
            "MultiMirrorCenterLayout",
            {
                "c26D7FinalWidth: $c26D7FinalWidth, c26D7FinalHeight: ${c26D7View.measuredHeight}, " +
                    "bItemWidth: $itemMaxWidth, b1Height: ${b1View.measuredHeight}, b2Height: ${b2View.measuredHeight}"
            },
            TAG
        )

        // Predictions are made at itemMaxWidth and are 0 when that width is not positive. Taking
        // maxOf with the first measurement means a prediction can only make a column taller, never
        // shorter.
        val b1TotalHeight = calculateB1ColumnHeight(itemMaxWidth)
        val b2TotalHeight = calculateB2ColumnHeight(itemMaxWidth)

        // 用预测高度重新测量 B1/B2
        b1View.measure(
            MeasureSpec.makeMeasureSpec(itemMaxWidth.toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(
                maxOf(b1View.measuredHeight, b1TotalHeight), MeasureSpec.EXACTLY
            )
        )
        b2View.measure(
            MeasureSpec.makeMeasureSpec(itemMaxWidth.toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(
                maxOf(b2View.measuredHeight, b2TotalHeight), MeasureSpec.EXACTLY
            )
        )

        // Runs after the center has already been measured, so its layout param change takes effect
        // on a later layout pass, not in this measure.
        adjustC26D7Width(c26D7View)
    }

    /**
     * Computes, in px, the space left for the center and the center's desired width, then picks
     * the final width. Example at 3 px per dp: 1080 - 2 × 420 - 48 = 192 px remaining.
     */
    private fun updateLayoutWidths(width: Int) {
        this.layoutWidth = width.toFloat()
        centerRemainingWidth =
            layoutWidth - 2 * centerTextMaxWidth - dpToPx(
                (2 * c26D7HorizontalMargin), context
            )
        // c26TextWidth is already in px; only d7Width needs converting here.
        val textWidth = c26TextWidth + dpToPx(d7Width, context)
        c26D7LayoutWidth = textWidth + dpToPx(c26D7Padding, context) + dpToPx(18f, context)
        Logger2.debug(
            "MultiMirrorCenterLayout",
            {
                "centerLayoutWidth: $layoutWidth, centerTextMaxWidth: $centerTextMaxWidth, " +
                    "remainingWidth: $centerRemainingWidth, C26TextWidth: $c26TextWidth, d7Width: $d7Width, " +
                    "c26D7LayoutWidth: $c26D7LayoutWidth, c26D7HorizontalMargin: $c26D7HorizontalMargin, " +
                    "c26D7Padding: $c26D7Padding"
            },
            TAG
        )
        // Must come after the assignments above, because it reads both centerRemainingWidth and
        // c26D7LayoutWidth.
        applyRemainingWidth()
    }

    /**
     * 将测量后应确定的最终宽度写入类成员，供后续所有测量步骤统一使用。
     */
    private fun setFinalWidth(size: Int) {
        c26D7FinalWidth = size
        Logger2.debug(
            TAG,
            { "final width ${ViewStyleUtils.pxToDp(context, size.toFloat())} dp" },
            TAG
        )
    }

    /**
     * Clamps the desired center width into [lowerBound, upperBound]. Example: with bounds 120 and
     * 192, a desired 230 gives 192 and a desired 150.7 gives 150 after toInt truncation.
     */
    private fun clampD7Width(lowerBound: Int, upperBound: Int) {
        if (c26D7LayoutWidth <= lowerBound) {
            Logger2.debug("MultiMirrorCenterLayout", { "c26D7LayoutWidth <= minWidth" }, TAG)
            setFinalWidth(lowerBound)
        }
        if (c26D7LayoutWidth >= upperBound) {
            Logger2.debug("MultiMirrorCenterLayout", { "c26D7LayoutWidth >= maxWidth" }, TAG)
            setFinalWidth(upperBound)
        }
        // c26D7LayoutWidth 在下限和上限之间时，使用 c26D7LayoutWidth
        if (c26D7LayoutWidth > lowerBound && c26D7LayoutWidth < upperBound) {
            Logger2.debug(
                "MultiMirrorCenterLayout",
                { "c26D7LayoutWidth > minWidth && c26D7LayoutWidth < maxWidth" },
                TAG
            )
            setFinalWidth(c26D7LayoutWidth.toInt())
        }
    }

    /**
     * Picks the final center width from the remaining space. At 40 dp or less it is exactly 40 dp,
     * even if less space remains. Up to 72 dp the desired width is clamped to [40 dp, remaining],
     * and above that to [40 dp, 72 dp]. Example at 3 px per dp, with 192 px remaining and 230 px
     * desired: 192 lies in (120, 216], so the final width is 192.
     */
    private fun applyRemainingWidth() {
        val D7_MAX_WIDTH_DP = 72
        // Both bounds are truncated to whole pixels before they are compared with the float
        // widths.
        val D7_MAX_WIDTH_PX = dpToPx(D7_MAX_WIDTH_DP.toFloat(), context).toInt()
        val C26D7_LAYOUT_MIN_WIDTH_PX = dpToPx(C26D7_LAYOUT_MIN_WIDTH, context).toInt()

        // centerRemainingWidth 小于或等于下限时，直接使用该下限宽度
        if (centerRemainingWidth <= C26D7_LAYOUT_MIN_WIDTH_PX) {
            Logger2.debug("MultiMirrorCenterLayout", { "centerRemainingWidth <= c26LayoutMinWidth" }, TAG)
            setFinalWidth(C26D7_LAYOUT_MIN_WIDTH_PX)
        }
        // centerRemainingWidth 在最小值和最大值之间时，以 centerRemainingWidth 为上限约束
        if (centerRemainingWidth > C26D7_LAYOUT_MIN_WIDTH_PX && centerRemainingWidth <= D7_MAX_WIDTH_PX) {
            Logger2.debug(
                "MultiMirrorCenterLayout",
                {
                    "centerRemainingWidth > c26LayoutMinWidth && centerRemainingWidth <= c26LayoutMaxWidth, " +
                        "c26D7Width: $c26D7LayoutWidth"
                },
                TAG
            )
            clampD7Width(C26D7_LAYOUT_MIN_WIDTH_PX, centerRemainingWidth.toInt())
        }
        // centerRemainingWidth 大于上限时，以该上限宽度为上限约束
        if (centerRemainingWidth > D7_MAX_WIDTH_PX) {
            Logger2.debug("MultiMirrorCenterLayout", { "centerRemainingWidth > c26LayoutMaxWidth" }, TAG)
            clampD7Width(C26D7_LAYOUT_MIN_WIDTH_PX, D7_MAX_WIDTH_PX)
        }
    }

    /**
     * Switches the inner c26_d7_layout between wrap-content and a weighted fill, based on the
     * desired width rather than the final one; returns without change when that view is not found.
     */
    private fun adjustC26D7Width(c26D7View: View) {
        val c26D7LayoutView = c26D7View.findViewById<LinearLayout>(R.id.c26_d7_layout)
        if (c26D7LayoutView == null) {
            return
        }
        // The inner view's params must be LinearLayout.LayoutParams; any other type makes this
        // cast throw.
        val originalLayoutParams = c26D7LayoutView.layoutParams as LayoutParams
        Logger2.debug(
            "MultiMirrorCenterLayout",
            {
                "c26D7LayoutWidth: $c26D7LayoutWidth, C26D7_LAYOUT_MIN_WIDTH: " +
                    "${dpToPx(C26D7_LAYOUT_MIN_WIDTH, context)}"
            },
            TAG
        )
        if (c26D7LayoutWidth <= dpToPx(C26D7_LAYOUT_MIN_WIDTH, context)) {
            // c26D7LayoutWidth 小于或等于下限时，宽度自适应内容
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
                // Apart from gravity, the new params keep only marginStart from the old ones; the
                // other margins and any weight are dropped.
                marginStart = originalLayoutParams.marginStart
            }
            c26D7LayoutView.layoutParams = layoutParams
        } else {
            // c26D7LayoutWidth 大于下限时，C26D7 占满剩余宽度
            val layoutParams = originalLayoutParams.apply {
                // Changes the existing params in place; width 0 with weight 1 lets the view take
                // the leftover space of a horizontal LinearLayout parent.
                width = 0
                weight = 1f
            }
            // Setting the params again makes the view request a new layout, which is what applies
            // the in-place change.
            c26D7LayoutView.layoutParams = layoutParams
        }
    }

    /**
     * Sums the predicted text heights of the C29, B1 and C31 switchers; gaps or padding between
     * them are not counted.
     */
    private fun calculateB1ColumnHeight(widthPx: Float): Int {
        // Happens when the center plus margins fill the whole row; returning 0 leaves the column
        // at its first measured height.
        if (widthPx <= 0) {
            Logger2.warn("MultiMirrorCenterLayout") { "calculateB1ColumnHeight width is abnormal " }
            return 0
        }
        val c29Height = calculateSwitcherHeight(c29View, c29Component, widthPx)
        val b1Height = calculateSwitcherHeight(b1View, b1Component, widthPx)
        val c31Height = calculateSwitcherHeight(c31View, c31Component, widthPx)
        val totalHeight = c29Height + b1Height + c31Height
        Logger2.debug(
            "MultiMirrorCenterLayout",
            {
                "calculateB1ColumnHeight:c29Height = $c29Height, b1Height = $b1Height, " +
                    "c31Height = $c31Height, b1ColumnHeight = $totalHeight"
            }, TAG
        )
        return totalHeight
    }

    /**
     * Same as the B1 calculation, for the C30, B2 and C32 switchers.
     */
    private fun calculateB2ColumnHeight(widthPx: Float): Int {
        if (widthPx <= 0) {
            Logger2.warn("MultiMirrorCenterLayout") { "calculateB2ColumnHeight width is abnormal " }
            return 0
        }
        val c30Height = calculateSwitcherHeight(c30View, c30Component, widthPx)
        val b2Height = calculateSwitcherHeight(b2View, b2Component, widthPx)
        val c32Height = calculateSwitcherHeight(c32View, c32Component, widthPx)
        val totalHeight = c30Height + b2Height + c32Height
        Logger2.debug(
            "MultiMirrorCenterLayout",
            {
                "calculateB2ColumnHeight:c30Height = $c30Height, b2Height = $b2Height, " +
                    "c32Height = $c32Height, b2ColumnHeight = $totalHeight"
            }, TAG
        )
        return totalHeight
    }

    /**
     * 计算给定 TextComponent 在 CrossFadeViewSwitcher 中显示所需的像素高度。
     * 单行文本直接从字体度量计算，避免创建 StaticLayout 实例。
     */
    private fun calculateSwitcherHeight(
        switcher: CrossFadeViewSwitcher?,
        component: TextComponent?,
        widthPx: Float
    ): Int {
        // Each missing piece yields a height of 0, so a switcher with nothing to show adds nothing
        // to its column.
        if (switcher == null) {
            Logger2.debug("MultiMirrorCenterLayout", { "calculateHeight textViewSwitcher is null" }, TAG)
            return 0
        }
        if (component == null || !component.isShown) {
            Logger2.debug("MultiMirrorCenterLayout", { "calculateTextHeight component is null or not shown" }, TAG)
            return 0
        }
        val currentView = switcher.currentView
        if (currentView == null) {
            Logger2.error(TAG, "textViewSwitcher.currentView == null")
            return 0
        }
        // The switcher's current child must be a MarqueeEffectTextView; any other view type throws
        // here.
        val textView = (currentView as MarqueeEffectTextView).textView
        if (textView == null) {
            Logger2.error(TAG, "calculateTextHeight textView is null (initView not called yet)")
            return 0
        }
        // Text wraps inside the switcher's horizontal padding.
        val availableWidth = widthPx - switcher.paddingLeft - switcher.paddingRight
        val textContent = component.value.toString()
        val textPaint = textView.paint
        var finalHeight: Int

        // fontSize is in dp; when it is null, the text view's existing size is kept. The size is
        // written into the text view's own paint, so it also changes how that view draws.
        val textSize = component.fontSize?.let { dpToPx(it.toFloat(), context) } ?: 0f
        if (textSize != 0f) textPaint.textSize = textSize
        if (1 == component.maxLines) {
            // 单行文本：直接从字体度量计算高度
            val fm = textPaint.fontMetrics
            // ascent is negative, so descent - ascent is the full line height. For example, ascent
            // -28.3 and descent 7.4 give 35.7, rounded up to 36. This path ignores font padding
            // and line spacing.
            finalHeight = Math.round(ceil((fm.descent - fm.ascent).toDouble()).toFloat())
            Logger2.debug(
                "MultiMirrorCenterLayout",
                {
                    "calculateTextHeight:width = $availableWidth, singleLine height = $finalHeight, " +
                        "text = $textContent, level = ${component?.level}, lines = ${textView.maxLines}"
                }, TAG
            )
        } else {
            // 多行/省略文本：构建 StaticLayout
            val builder = StaticLayout.Builder.obtain(
                textContent, 0, textContent.length, textPaint, Math.round(availableWidth)
            )
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setLineSpacing(textView.lineSpacingExtra, textView.lineSpacingMultiplier)
                .setIncludePad(textView.includeFontPadding)
                .setBreakStrategy(textView.breakStrategy)
                .setHyphenationFrequency(textView.hyphenationFrequency)
                .setMaxLines(textView.maxLines)
                .setJustificationMode(textView.justificationMode)

            // Uses the alignment of the view's current layout if it has one, and normal alignment
            // otherwise.
            if (textView.layout != null) {
                builder.setAlignment(textView.layout.alignment)
            } else {
                builder.setAlignment(Layout.Alignment.ALIGN_NORMAL)
            }

            // Ellipsizing is set only when the view has an ellipsize mode and no key listener, and
            // it uses the same width as the wrap width.
            if (textView.ellipsize != null && textView.keyListener == null) {
                builder.setEllipsize(textView.ellipsize)
                    .setEllipsizedWidth(Math.round(availableWidth))
            }
            val staticLayout = builder.build()
            // The height covers at most the view's maxLines lines, with the spacing and font
            // padding set above.
            finalHeight = staticLayout.height
            Logger2.debug(
                "MultiMirrorCenterLayout",
                {
                    "calculateTextHeight:width = $availableWidth, height = $finalHeight, " +
                        "text = $textContent, level = ${component?.level}"
                }, TAG
            )
        }
        return finalHeight
    }

    /**
     * Read on the next measure; none of these setters request a layout themselves.
     */
    fun setB1B2TextItemMaxWidth(width: Float) {
        centerTextMaxWidth = width
    }

    fun setC26D7HorizontalMargin(margin: Float) {
        // Zero or negative margins fall back to the 8 dp default.
        c26D7HorizontalMargin = if (margin <= 0) 8f else margin
    }


    /**
     * Value in dp, converted during measure.
     */
    fun setC26D7Padding(padding: Float) {
        c26D7Padding = padding
    }

    /**
     * Value in dp, converted during measure.
     */
    fun setD7Width(d7Width: Float) {
        this.d7Width = d7Width
    }

    companion object {
        private const val TAG = "MultiMirrorCenterLayout"
        /**
         * Spacing in dp between C26 and D7, chosen by text length in updateC26TextWidth.
         */
        private const val C26_TO_D7_SIZE_1 = 2f
        private const val C26_TO_D7_SIZE_2 = 3f
        private const val C26_TO_D7_SIZE_3 = 4f
        private const val C26_TO_D7_SIZE_4 = 5f
        /**
         * Minimum center width in dp; it is also the threshold between wrapping and a weighted
         * fill in adjustC26D7Width.
         */
        private const val C26D7_LAYOUT_MIN_WIDTH = 40f

    }
}
