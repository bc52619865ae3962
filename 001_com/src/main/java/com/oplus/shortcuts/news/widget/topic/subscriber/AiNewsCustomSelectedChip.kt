/*
 * Draws a two-state chip: a FrameLayout wrapping one centered text view whose background, font
 * weight, text color and horizontal text gradient all follow the selected flag. Colors, optional
 * background drawables and a corner radius are read once from styled attributes in init.
 * refreshAppearance then rebuilds every visual from those fields and ends by calling
 * updateTextGradient, which can only build a shader once the text view has a width. setText,
 * setTextSize and onSizeChanged always end in refreshAppearance, and setSelected and
 * setSelectedState do so when the state actually changes.
 */
package com.oplus.shortcuts.news.widget.topic.subscriber

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.news.widget.FeedbackLongClickListener
import com.oplus.shortcuts.news.widget.FeedbackTouchListener
import com.oplus.shortcuts.news.widget.NewsWidgetAttrIds
import animation.FeedbackUtils
import indicator.setIndicatorState

class AiNewsCustomSelectedChip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs, 0) {
    /**
     * Typefaces are built on first use and then reused: weight 600 for selected text and 500 for
     * normal text, with italic off.
     */
    private val selectedTypefaceLazy = lazy {
        val baseTypeface = Typeface.create("sans-serif-semibold", Typeface.NORMAL)
        Typeface.create(baseTypeface, 600, false)
    }
    private val normalTypefaceLazy = lazy {
        val baseTypeface = Typeface.create("sans-serif", Typeface.NORMAL)
        Typeface.create(baseTypeface, 500, false)
    }
    private val selectedTypeface get() = selectedTypefaceLazy.value
    private val normalTypeface get() = normalTypefaceLazy.value
    /**
     * It is built with the chip's own attrs, so text attributes set on the chip are also read by
     * this inner view, which is the frame's only child.
     */
    val textView: TextView = AppCompatTextView(context, attrs, 0)
    private var gradientStartColor = 0
    private var gradientMiddleColor = 0
    private var gradientEndColor = 0
    private var normalTextColor = 0
    /**
     * A non-null drawable here wins over the matching color field, which is read only when no
     * drawable resource is given and otherwise stays 0.
     */
    private var selectedBackground: Drawable? = null
    private var normalBackground: Drawable? = null
    private var selectedBackgroundColor = 0
    private var normalBackgroundColor = 0
    /**
     * At 0, the default, the generated fallback background keeps square corners.
     */
    private var cornerRadius = 0f

    /**
     * This backs isSelected and starts false, so init draws the unselected look.
     */
    @JvmField
    internal var selected = false

    init {
        textView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        textView.gravity = Gravity.CENTER
        addView(textView)
        textView.viewTreeObserver.addOnGlobalLayoutListener(ChipLayoutListener(this))

        // Each value is fetched by index into the shared attribute array with a color resource as
        // fallback, and the array is recycled in finally even if a read throws.
        val array = context.obtainStyledAttributes(
            attrs, NewsWidgetAttrIds.primaryAttrIds, 0, 0
        )
        try {
            gradientStartColor = array.getColor(
                5, ContextCompat.getColor(context, R.color.ai_news_chip_gradient_start)
            )
            gradientMiddleColor =
                array.getColor(4, ContextCompat.getColor(context, R.color.ai_news_chip_gradient_middle))
            gradientEndColor = array.getColor(
                3, ContextCompat.getColor(context, R.color.ai_news_chip_gradient_end)
            )
            normalTextColor = array.getColor(
                8, ContextCompat.getColor(context, android.R.color.black)
            )

            // A resource id of 0 means no drawable was given, so the fallback color is read
            // instead.
            val selectedBgResId = array.getResourceId(1, 0)
            selectedBackground = if (selectedBgResId != 0) {
                ContextCompat.getDrawable(context, selectedBgResId)
            } else {
                selectedBackgroundColor = array.getColor(
                    2,
                    ContextCompat.getColor(
                        context,
                        R.color.ai_news_chip_select_background_color
                    )
                )
                null
            }

            val normalBgResId = array.getResourceId(6, 0)
            normalBackground = if (normalBgResId != 0) {
                ContextCompat.getDrawable(context, normalBgResId)
            } else {
                normalBackgroundColor = array.getColor(
                    7,
                    ContextCompat.getColor(
                        context,
                        R.color.ai_news_chip_unselect_background_color
                    )
                )
                null
            }

            cornerRadius =
                array.getDimension(0, 0f)
        } finally {
            array.recycle()
        }
        refreshAppearance()
    }

    fun refreshAppearance() {
        // mutate() stops this chip's changes from affecting other users of the same drawable.
        // Without a configured drawable, each call builds a fresh GradientDrawable from the color
        // and radius.
        val bg = if (selected) {
            selectedBackground?.mutate() ?: GradientDrawable().apply {
                setColor(selectedBackgroundColor)
                if (cornerRadius > 0f) setCornerRadius(cornerRadius)
            }
        } else {
            normalBackground?.mutate() ?: GradientDrawable().apply {
                setColor(normalBackgroundColor)
                if (cornerRadius > 0f) setCornerRadius(cornerRadius)
            }
        }
        // Before the first layout, width and height are 0, so setting the bounds is left to
        // onSizeChanged.
        if (width > 0 && height > 0) {
            bg.setBounds(0, 0, width, height)
        }
        background = bg
        if (selected) {
            textView.typeface = selectedTypeface
        } else {
            textView.typeface = normalTypeface
        }
        updateTextGradient()
        // While selected, this plain color shows only when updateTextGradient leaves no shader,
        // for example with empty text or zero width.
        if (!selected) {
            textView.setTextColor(normalTextColor)
            (this).setIndicatorState(0, 0, 0, 0)
        } else {
            textView.setTextColor(gradientStartColor)
            (this).setIndicatorState(1, 0, 0, 0)
        }
        // Each refresh replaces the previous long-click and touch listeners with new ones that
        // share one fresh FeedbackUtils.
        val feedbackUtils = FeedbackUtils(this)
        setOnLongClickListener(FeedbackLongClickListener(feedbackUtils))
        setOnTouchListener(FeedbackTouchListener(feedbackUtils))
        invalidate()
    }

    fun updateTextGradient() {
        // The gradient needs a measured text view. When unselected or before layout, any old
        // shader is cleared so a stale gradient does not linger.
        if (selected && textView.width > 0) {
            val paint = textView.paint
            val text = textView.text?.toString().orEmpty()
            if (text.isEmpty() || textView.width <= 0) {
                paint.shader = null
                textView.invalidate()
                return
            }

            // The copied paint is set to the selected typeface so the measured width matches the
            // semibold glyphs, without touching the text view's own paint.
            val selectedPaint = Paint(textView.paint)
            selectedPaint.typeface = selectedTypeface
            selectedPaint.textSize = textView.textSize

            val textWidth = selectedPaint.measureText(text)
            if (textWidth <= 0f) {
                paint.shader = null
                textView.invalidate()
                return
            }

            val layout = textView.layout
            // For example, with lineLeft = 40 and a textWidth of 60, the gradient runs from x = 40
            // to x = 100, starting at the line start.
            val shader = if (layout != null && layout.lineCount > 0) {
                val lineLeft = layout.getPrimaryHorizontal(0)
                val llStart = lineLeft
                val llEnd = lineLeft + textWidth
                // The stops at 0, 0.5 and 1 put the middle color at the center of the text, and
                // CLAMP holds the end colors beyond either end.
                LinearGradient(
                    llStart,
                    0f,
                    llEnd,
                    0f,
                    intArrayOf(gradientStartColor, gradientMiddleColor, gradientEndColor),
                    floatArrayOf(0.0f, 0.5f, 1.0f),
                    Shader.TileMode.CLAMP,
                )
            } else {
                // Without a layout, the text is taken as centered in the padded area. Width 200,
                // paddings 10 and 10 and textWidth 60 give 10 + (200 - 20 - 60) / 2 = 70, so the
                // gradient spans 70 to 130.
                val textLeft = textView.paddingLeft + (textView.width - textView.paddingLeft - textView.paddingRight - textWidth) / 2f
                LinearGradient(
                    textLeft,
                    0f,
                    textLeft + textWidth,
                    0f,
                    intArrayOf(gradientStartColor, gradientMiddleColor, gradientEndColor),
                    floatArrayOf(0.0f, 0.5f, 1.0f),
                    Shader.TileMode.CLAMP,
                )
            }
            paint.shader = shader
            textView.invalidate()
        } else {
            textView.paint.shader = null
            textView.invalidate()
        }
    }

    /**
     * Refreshing after a text change recomputes the gradient for the new text width.
     */
    fun setText(text: CharSequence?) {
        textView.text = text
        refreshAppearance()
    }

    fun setTextSize(textSize: Float) {
        textView.textSize = textSize
        refreshAppearance()
    }

    fun getText(): CharSequence? = textView.text

    fun getTextSize(): Float = textView.textSize

    override fun isSelected(): Boolean = selected

    /**
     * The chip's own flag is updated first, and isSelected reads that flag rather than the View's.
     */
    override fun setSelected(selected: Boolean) {
        setSelectedState(selected)
        super.setSelected(selected)
    }

    fun setSelectedState(selected: Boolean) {
        // Repeating the current value is a no-op, so nothing is rebuilt.
        if (this.selected == selected) return
        this.selected = selected
        refreshAppearance()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Zero-sized changes are ignored. Otherwise the background is resized and the gradient is
        // recomputed for the new width.
        if (w > 0 && h > 0) {
            background?.setBounds(0, 0, w, h)
            refreshAppearance()
        }
    }
}
