/*
 * Binds a text component onto a marquee text view, and chooses a span-aware build with a custom
 * touch handler only when some span carries a click action. The handler saves the down position
 * and marks the gesture as moved once the pointer passes the system touch slop. On release it maps
 * the point to a character offset and fires the first clickable span there. The slop is read
 * lazily from the engine's context once per loader and shared by every listener it creates.
 */
package app.image.loader

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import app.card.Logger2
import app.card.CardEngine
import app.card.ViewStyleUtils
import app.display.TextDataUtils
import app.text.StringUtils
import com.oplus.ule.lite.components.SpanComponent
import com.oplus.ule.lite.components.TextComponent as TextData
import com.oplus.ule.lite.customview.MarqueeEffectTextView
import kotlin.math.abs

/**
 * startDelay is passed to bindStyle on every bind.
 */
class TextLoader(
    private val engine: CardEngine,
    private val entrance: String,
    private val startDelay: Long
) {
    companion object {
        /**
         * These route through a loader instance so the nested listener, which holds no outer
         * reference, can read the loader's private tag and slop.
         */
        private fun getLogTag(loader: TextLoader) = loader.buildLogTag()

        private fun getTouchSlop(loader: TextLoader) = loader.readTouchSlop()

        private fun computeTouchSlop(loader: TextLoader): Int {
            return ViewConfiguration.get(loader.engine.context).scaledTouchSlop
        }
    }

    private fun buildLogTag(): String {
        return "TextLoader-:${engine.host.instanceId}"
    }

    private fun readTouchSlop(): Int {
        return touchSlop
    }

    /**
     * Computed on the first move event and then cached for this loader.
     */
    private val touchSlop by lazy {
        computeTouchSlop(this)
    }

    fun bindText(
        marqueeTextView: MarqueeEffectTextView,
        text: TextData,
        styleRes: Int,
        fontPadding: Boolean,
        textColor: Int,
        textAlignment: Int?
    ) {
        marqueeTextView.bindStyle(text, styleRes, startDelay)
        marqueeTextView.setTextIncludeFontPadding(fontPadding)
        // 设置字体
        marqueeTextView.applyTextStyle(text, textColor)
        val view = marqueeTextView.textView
        // 设置文字对齐方式
        textAlignment?.let {
            view.gravity = textAlignment
        }
        //自定义跑马灯控件超链接跳转
        view.highlightColor = Color.TRANSPARENT
        // False when spans is null or when no span has a non-empty clickActionKey.
        val hasSpan = text.spans?.any { component ->
            component is SpanComponent &&
                    !component.clickActionKey.isNullOrEmpty()
        } ?: false
        val textData = if (hasSpan) {
            // Clickable spans need the formatted build and the touch handler; the plain build
            // takes no engine.
            view.textDirection = View.TEXT_DIRECTION_FIRST_STRONG
            view.setOnTouchListener(SpanTouchListener(view, this))
            ViewStyleUtils.buildTextSpan(engine, text, text.type)
        } else {
            // Clearing the listener stops a view that was once bound with clickable spans from
            // still catching touches.
            view.setOnTouchListener(null)
            ViewStyleUtils.buildTextSpan(text, text.type)
        }
        // A formatted sequence wins; the colour in textData is used only for plain value text, and
        // a transparent colour keeps the current one.
        if (!textData.charSequence.isNullOrEmpty()) {
            view.text = StringUtils.normalize(textData.charSequence!!)
        } else {
            view.text = StringUtils.normalize(textData.value ?: "")
            if (textData.textColor != Color.TRANSPARENT) {
                view.setTextColor(textData.textColor)
            }
        }
        TextDataUtils.setSelectedState(view, textData, engine.host.canStartAnimation)
    }

    //span超链接跳转
    private class SpanTouchListener(
        private val textView: TextView, private val loader: TextLoader
    ) : View.OnTouchListener {
        private var downX = 0f
        private var downY = 0f
        private var isMoved = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // A null event falls to the else branch and is not consumed.
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    val text = textView.text
                    Logger2.log(getLogTag(loader)) {
                        "onTouch ACTION_DOWN: $text, ${text is Spanned}"
                    }
                    // Returning true on down is what lets this listener get the later move and up
                    // events for the gesture.
                    if (text is Spanned) {
                        downX = event!!.x
                        downY = event.y
                        isMoved = false
                        return true
                    }
                    return false
                }

                MotionEvent.ACTION_UP -> {
                    val text = textView.text
                    Logger2.log(getLogTag(loader)) { "onTouch ACTION_UP: $text, ${text is Spanned}" }
                    if (text is Spanned && !isMoved) {
                        // This converts view coordinates to layout coordinates: with x 50, start
                        // padding 10 and scrollX 0, the layout x is 40.
                        val x = event!!.x - textView.totalPaddingStart + textView.scrollX
                        val y = event.y - textView.totalPaddingTop + textView.scrollY
                        val line = textView.layout.getLineForVertical(y.toInt())
                        val offset = textView.layout.getOffsetForHorizontal(line, x)
                        // The range offset to offset+1 picks only spans that cover the touched
                        // character.
                        val spans = text.getSpans(
                            offset,
                            offset + 1,
                            ClickableSpan::class.java
                        )
                        if (!spans.isNullOrEmpty()) {
                            Logger2.log(getLogTag(loader)) { "onTouch ACTION_UP: onClick" }
                            spans[0].onClick(textView)
                            return true
                        }
                    }
                    return false
                }

                MotionEvent.ACTION_MOVE -> {
                    val deltaX = abs(downX - event!!.x)
                    val deltaY = abs(downY - event.y)
                    // With a slop of 8 px, a 9 px drift sets isMoved, so the later up fires no
                    // click; both paths leave the event unconsumed.
                    if (deltaX > loader.touchSlop || deltaY >getTouchSlop(loader)) {
                        isMoved = true
                        return false
                    }
                    return false
                }

                else -> {
                    return false
                }
            }
        }
    }

}
