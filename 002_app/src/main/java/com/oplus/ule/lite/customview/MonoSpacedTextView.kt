/*
 * A text view that, when its text holds only digits, ':' and '.' and spans have been supplied,
 * draws each span one character at a time in the span's colour, giving every digit the width of
 * the widest digit so numbers keep a fixed width. Text with other characters, or an empty span
 * list, falls back to normal TextView drawing. Its own textPaint holds font, size and metrics.
 * Init and setTextSize(unit, size) derive textHeight and yOffset from it, onMeasure sizes the view
 * from it, and onDraw uses yOffset as the baseline. setTextContent must be used to set text,
 * because onMeasure and onDraw read the private text and spans fields it fills.
 */
package com.oplus.ule.lite.customview

import android.content.Context
import android.content.res.OplusBaseConfiguration
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.card.Logger2
import app.card.ViewStyleUtils
import app.ui.base.dpToPx
import com.oplus.ule.lite.components.SpanComponent
import com.oplus.util.OplusTypeCastingHelper
import kotlin.math.ceil
import kotlin.math.max

/**
 * description: 横向垂直居中，数字等宽的TextView
 */
class MonoSpacedTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    //  当前字体大小
    private var textSize = 26.0f
    // 默认字体大小
    private val baseTextSize = 26f.dpToPx(context)
    // 原始文本
    private var text: CharSequence = ""
    // 文本对应的span
    private var spans = emptyList<SpanComponent>()
    /**
     * Separate from TextView's own paint; only the custom drawing and onMeasure use it.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    // 添加模糊掩码Filter
    private val blurMaskFilter = BlurMaskFilter(0.1f, BlurMaskFilter.Blur.NORMAL)
    // 字体的粗细
    private var fontWeight = -1
    // 文本绘制高度
    private var textHeight: Int = 0
    // 文本垂直方向的偏移量
    private var yOffset: Float = 0f

    init {
        // 初始化字体信息
        initTypeface()
        textPaint.textSize = baseTextSize
        textPaint.textAlign = Paint.Align.CENTER
        // 设置模糊掩码Filter
        textPaint.maskFilter = blurMaskFilter
        // 记录文本的实际高度
        val textFontMetrics: Paint.FontMetrics = textPaint.fontMetrics
        // 文本高度
        val padding = (textFontMetrics.bottom - textFontMetrics.top).toInt()
        // 计算文本垂直方向的偏移量 yOffset
        val baselineY = padding / 2 - textFontMetrics.bottom
        // Example metrics top -30, bottom 8, ascent -28, descent 7: padding 38, baselineY 19 - 8 =
        // 11, yOffset 11 + 17.5 = 28.5.
        yOffset = baselineY + (textFontMetrics.descent - textFontMetrics.ascent) / 2
        textHeight = (textFontMetrics.bottom - textFontMetrics.top).toInt()
        Logger2.log(TAG) { "init, textHeight=$textHeight, yOffset=$yOffset" }
    }

    /**
     * TextView's one-argument setTextSize forwards to setTextSize(COMPLEX_UNIT_SP, size), which
     * this class overrides, so textPaint is updated there as well.
     */
    override fun setTextSize(size: Float) {
        textSize = size
        super.setTextSize(size)
    }

    override fun setTextSize(unit: Int, size: Float) {
        // DIP and SP sizes both go through dpToPx; any other unit is used as given.
        textPaint.textSize = when (unit) {
            TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_SP -> size.dpToPx(context)
            else -> size
        }
        val textFontMetrics: Paint.FontMetrics = textPaint.fontMetrics
        // 文本高度
        val padding = (textFontMetrics.bottom - textFontMetrics.top).toInt()
        val baselineY = padding / 2 - textFontMetrics.bottom
        textHeight = (textFontMetrics.bottom - textFontMetrics.top).toInt()
        yOffset = baselineY + (textFontMetrics.descent - textFontMetrics.ascent) / 2
        // Metrics are recomputed with the same formula as init so yOffset and textHeight match the
        // new size.
        invalidate()
        super.setTextSize(unit, size)
    }

    /**
     * 画出span里的单个字符
     * @param xPosition Float 开始点
     * @param colorValue Int 颜色
     * @param place String 要绘制的字符
     * @param canvas Canvas
     * @param yOffset Float 偏移量
     * @return Float 绘制宽度
     */
    private fun drawSegment(
        xPosition: Float, colorValue: Int, place: String, canvas: Canvas, yOffset: Float,
    ): Float {
        textPaint.color = colorValue
        // With Align.CENTER, drawing at xPosition + width/2 centres each character in its cell, so
        // a narrow digit such as 1 sits in the middle of a widest-digit slot.
        var width = if (isDigitText(place)) maxDigitWidth(textPaint) else textPaint.measureText(place)
        // 逐个字符绘制，数字统一使用最宽数字的宽度
        canvas.drawText(place, xPosition + width / 2, yOffset, textPaint)
        return width
    }

    /**
     * 画出每一条span
     * @param startPoint Float
     * @param spanColor Int
     * @param span String
     * @param canvas Canvas
     * @param yOffset Float
     * @return Float
     */
    private fun drawSpan(startPoint: Float, spanColor: Int, span: String, canvas: Canvas, yOffset: Float): Float {
        var offset = 0f
        for (i in span.indices) {
            // Each character starts where the previous cell ended; the summed width is returned so
            // the next span continues from there.
            offset += drawSegment(offset + startPoint, spanColor, span[i].toString(), canvas, yOffset)
        }
        return offset
    }

    /**
     * 找出当前字号下最宽数字
     */
    private fun widestDigit(paint: Paint): String {
        // Strict > keeps the lowest digit among equal widths; "0" is returned if every width is 0.
        var maxWidth = 0f
        var number = 0
        for (i in 0..9) {
            // 测量每个数字
            val cacheWidth = paint.measureText(i.toString())
            if (cacheWidth > maxWidth) {
                maxWidth = cacheWidth
                number = i
            }
        }
        return number.toString()
    }

    /**
     * 找到最宽数字的数值
     */
    private fun maxDigitWidth(paint: Paint): Float {
        var maxWidth = 0f
        for (i in 0..9) {
            // Recomputed on each digit drawn, from the paint's current size and typeface.
            maxWidth = max(maxWidth, paint.measureText(i.toString()))
        }
        return maxWidth
    }

    /**
     * 文本是否为单个数字0~9
     * @param text String
     * @return Boolean
     */
    private fun isDigitText(text: String): Boolean = digits.contains(text)

    /**
     * 文本是否仅由数字、':'和'.'组成
     */
    private fun isNumericText(): Boolean {
        // Empty text yields true, so it takes the span path when spans exist.
        var result = true
        for (i in 0 until text.length) {
            val char = text[i]
            if (!isDigitText(char.toString()) && char != ':' && char != '.') {
                result = false
            }
        }
        return result
    }

    /**
     * 初始化设置字体信息
     * 字重由系统字体配置的mFontVariationSettings解析
     */
    private fun initTypeface() {
        val configuration = OplusTypeCastingHelper.typeCasting(OplusBaseConfiguration::class.java, context.resources.configuration)
        val fontVariationSettings = configuration.mOplusExtraConfiguration.mFontVariationSettings
        // Bits 12 to 15 are extracted: 0x5300 masks to 0x5000 and shifts to 5.
        fontWeight = (fontVariationSettings and 0xf000) shr 12
        textPaint.typeface = Typeface.create("sans-serif-semibold", Typeface.NORMAL)
        if (ViewStyleUtils.isDefaultFont(context)) { // 默认字体时启用ss01字体特性
            textPaint.fontFeatureSettings = "ss01"
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The custom path needs both all-numeric text and a non-empty span list.
        if (!isNumericText()) {
            super.onDraw(canvas)
        } else {
            if (spans.isEmpty()) {
                super.onDraw(canvas)
            } else {
                var startX = 0f
                for (spanComponent in spans) {
                    val span = spanComponent.displayValue
                    val spanColor = spanComponent.color
                    Logger2.log(TAG) { "onDraw, span: $span, color: $spanColor" }
                    // Each span's displayValue must be non-null, or the !! throws.
                    startX += drawSpan(startX, spanColor, span!!, canvas, yOffset)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 宽度按等宽数字测量，高度使用文本高度
        var realWidth = ceil(measureMonoText(textPaint, text.toString())).toInt()
        if (fontWeight == 5 && text.contains(".")) realWidth += 5
        Logger2.log(TAG) { "onMeasure: $text [$realWidth, $textHeight]" }
        // Height is always textHeight, regardless of the height spec and padding.
        setMeasuredDimension(realWidth, textHeight)
    }

    fun measureMonoText(paint: Paint, textString: String): Float {
        // Example: "12:05" is measured as four copies of the widest digit with ':' kept; any other
        // character, such as a letter, makes the original string be measured instead.
        val widestDigit = widestDigit(paint)
        val sb = StringBuilder()
        for (i in textString.indices) {
            val char = textString[i]
            val ch = char.toString()
            val result = ViewStyleUtils.isNonNegativeInteger(ch)
            if (result) {  // 将数字替换为最宽的数字
                sb.append(widestDigit)
            } else if (char == ':' || char == '.') {  // 冒号和点不参与等宽，直接添加
                sb.append(char)
            } else { // 含其他字符时按原生方式测量
                return paint.measureText(textString)
            }
        }
        return paint.measureText(sb.toString())
    }

    /**
     * 设置文本内容及其span，文本变化时才调用setText
     */
    fun setTextContent(text: CharSequence, spans: List<SpanComponent>) {
        Logger2.log(TAG) { "setTextContent: $text, spans.size: ${spans.size}" }
        // super.setText runs only when the text differs, so the same text is not set twice.
        if (this.text != text) {
            super.setText(text, TextView.BufferType.SPANNABLE)
            this.text = text
        }
        // span单独保存，文本未变化时也会更新
        this.spans = spans
    }

    companion object {
        // 0~9数字
        private val digits = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")
        private const val TAG = "MonoSpacedTextView"
    }
}
