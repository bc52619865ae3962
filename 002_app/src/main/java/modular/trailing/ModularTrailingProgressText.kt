/*
 * Builds and refreshes a trailing card with a scrolling header text (level C25), a monospaced
 * footer text (level B4), and either a dotted divider or a time-based progress bar. buildView
 * inflates the binding on its first call and then calls buildLayout, which binds each child
 * component to its text view by level. buildLayout then shows either the divider or the progress
 * bar, and changes container visibilities only when they differ from before. viewBinding is
 * lateinit and is set only in buildView, so buildLayout must not run before buildView.
 */
package modular.trailing

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.card.Logger2
import app.card.GallaVel
import app.card.ViewStyleUtils
import app.ui.base.Alignment
import app.ui.base.ModularBase
import app.ui.base.pxToDp
import app.ui.binding.CometProgressBinding
import com.oplus.ule.lite.components.Component as BaseComponent
import com.oplus.ule.lite.components.SpanComponent
import com.oplus.ule.lite.components.TextComponent
import com.oplus.ule.lite.components.TrailingComponent
import com.oplus.ule.lite.customview.MonoSpacedTextView
import com.oplus.ule.lite.customview.SimpleMarqueeView
import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class ModularTrailingProgressText(
    context: Context,
    id: Long,
    entrance: GallaVel.CardEntrance
) : ModularBase(context, id, entrance) {
    /**
     * Set from a posted callback after inflation, so it stays 0 until the content layout has had a
     * layout pass.
     */
    private var contentWidth: Int = 0
    /**
     * Last divider state and color that were applied; null means the divider has never been
     * styled, so the first update always styles it.
     */
    private var dividerAttr: DividerAttr? = null
    private lateinit var viewBinding: CometProgressBinding
    /**
     * alarmTime strings are parsed with this minute-precision pattern in the default locale.
     */
    private var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    private var logTag10 = "ModularTrailingProgressText"

    init {
        // Appends the entrance and id so each card instance logs under its own tag;
        // describeVisibility reads this tag too.
        logTag10 = "$logTag10.${entrance}${id}"
    }

    private fun updateDivider(trailing: TrailingComponent) {
        // Only restyle the divider when its shown state or color changed
        if (dividerAttr?.differsFrom(trailing.divider, trailing.dividerColor) != false) {
            dividerAttr = DividerAttr(trailing.divider, trailing.dividerColor)
            val dotLine = viewBinding.dotLine
            dotLine.visibility = if (trailing.divider) View.VISIBLE else View.GONE
            Logger2.debug(logTag10) { "divider: ${trailing.divider}, ${trailing.dividerColor}" }
            // Right after the assignment above, this is the same as checking trailing.divider.
            if (viewBinding.dotLine.visibility == View.VISIBLE) {
                viewBinding.dotLine.setLineAttrs(
                    4.0f,
                    trailing.dividerColor,
                    engine.isNightMode
                )
            }
        }
    }

    private fun updateTextWidth(b4TextView: MonoSpacedTextView, value: String) {
        val textPaint = b4TextView.paint
        // The measured monospace width is truncated to whole pixels by toInt.
        val textWidth = b4TextView.measureMonoText(textPaint, value).toInt()
        val layoutParams = b4TextView.getLayoutParams()
        // Assigning layoutParams requests a new layout, so it is done only when the width really
        // changes.
        if (layoutParams.width != textWidth) {
            layoutParams.width = textWidth
            Logger2.debug(logTag10) { "updateB4LayoutParams value: $value, len: $textWidth" }
            b4TextView.layoutParams = layoutParams
        }
    }

    @Throws(ParseException::class)
    private fun updateProgressBar(trailing: TrailingComponent) {
        // Stays at 100 when the alarm time does not parse, the duration is not positive, or the
        // alarm time has already passed.
        var progress = 100.0f
        // A string that does not match "yyyy-MM-dd HH:mm" parses to null, which leaves progress
        // at 100.
        val time = dateFormat.parse(trailing.alarmTime, ParsePosition(0))
        if (time != null && trailing.alarmDuration > 0) {
            val currentTimeMillis = System.currentTimeMillis()
            // Milliseconds left until the alarm; a negative value means it is already past.
            val expectTime = time.time - currentTimeMillis
            if (expectTime >= 0L) {
                // Share of the alarm duration that has already elapsed
                val totalDuration = trailing.alarmDuration * 1000
                progress = (totalDuration - expectTime) * 100f / totalDuration
            }
        }
        Logger2.trace(logTag10, { "updateProgressBarView: ${trailing.alarmDuration}, ${trailing.alarmTime}, progress=$progress" }, "ModularTrailingProgressText")
        viewBinding.cometProgress.setProgress(progress)
    }

    protected override fun getDefaultPadding(): IntArray {
        // The same converted value is used for the first and third entries, and the other two are
        // zero.
        val horizontalPadding = pxToDp(16, context).toInt()
        return intArrayOf(
            horizontalPadding,
            0,
            horizontalPadding,
            0
        )
    }

    @Throws(ParseException::class)
    override fun buildView(
        component: List<BaseComponent>,
        components: SparseArray<BaseComponent>
    ): View {
        // Views are inflated once; later calls reuse them and only rebind the data.
        if (!this::viewBinding.isInitialized) {
            viewBinding = CometProgressBinding.inflate(LayoutInflater.from(context))
            // Posting defers the read until after layout, when the width is measured.
            viewBinding.contentLayout.post {
                contentWidth = viewBinding.contentLayout.width
                Logger2.debug(logTag10) { "contentWidth: $contentWidth, rootWidth: ${viewBinding.root.width}" }
            }
            viewBinding.cometProgress.bindEngine(engine)
        }
        buildLayout(component, components)
        bindRootView(viewBinding.root)
        return viewBinding.root
    }

    protected override fun getDefaultRootPadding(): Int {
        return pxToDp(4, context).toInt()
    }

    override fun getAlignment(): Alignment {
        return Alignment.Trailing
    }

    @Throws(ParseException::class)
    override fun buildLayout(
        component: List<BaseComponent>,
        components: SparseArray<BaseComponent>
    ) {
        // Only TextComponent children can be bound; any other child is logged and left unbound.
        fun bindTextView(trailing: TrailingComponent, view: TextView, child: BaseComponent, color: Int) {
            val textComponent = child as? TextComponent
            if (textComponent == null) {
                Logger2.warn(logTag10, "Level:${child.getLevel()} not text!")
                return
            }
            // Only the monospaced B4 view gets the divider, alarm and countdown handling; every
            // other view is styled straight from its component.
            val styledComponent = if (view === viewBinding.monoText) {
                if (trailing.divider) {
                    Logger2.debug(logTag10) { "trailing.divider is true" }
                    if (view is MonoSpacedTextView) {
                        // With child spans the text is styled from them; otherwise the whole value
                        // is wrapped in one span, and its color falls back to the theme
                        // label-on-color when the text color is 0.
                        if (textComponent.getChildren().size > 0) {
                            ViewStyleUtils.buildTextSpan(textComponent, textComponent.type)
                        } else {
                            Logger2.debug(logTag10) { "build span with value!" }
                            val spanList = ArrayList<SpanComponent>()
                            val span = SpanComponent(-1, "span", true)
                            span.setValue(textComponent.getValue())
                            span.setColor(
                                if (textComponent.getTextColor() != 0) {
                                    textComponent.getTextColor()
                                } else {
                                    ViewStyleUtils.parseColorWithContext(
                                        "couiColorLabelOnColor",
                                        engine.context,
                                        engine.isNightMode
                                    )
                                }
                            )
                            spanList.add(span)
                            textComponent.setSpans(spanList)
                        }
                        view.setTextContent(textComponent.getValue(), textComponent.spans)
                        updateTextWidth(view, textComponent.getValue())
                    }
                } else if (TextUtils.isEmpty(textComponent.getAlarmTime())) {
                    Logger2.warn(logTag10, "B4 is missing alarmTime?")
                    textComponent.setValue("--:--")
                } else {
                    // Countdown text wins over the raw alarm time whenever it is present.
                    val displayText = if (textComponent.getCountDownTimeText() == null) {
                        textComponent.getAlarmTime()
                    } else {
                        textComponent.getCountDownTimeText()
                    }
                    Logger2.debug(logTag10) { "B4 value: $displayText" }
                    if (view is MonoSpacedTextView) {
                        // Text content is set only when spans exist, but the width is recomputed
                        // in both cases.
                        if (textComponent.spans != null) {
                            view.setTextContent(displayText!!, textComponent.spans)
                        }
                        updateTextWidth(view, displayText.toString())
                    }
                }
                // Every B4 branch is styled after the edits above, so the placeholder value or the
                // new span list is part of the result.
                ViewStyleUtils.buildTextSpan(textComponent, textComponent.type)
            } else {
                ViewStyleUtils.buildTextSpan(textComponent, textComponent.type)
            }
            // Throws if buildTextSpan returned null.
            val styled = styledComponent!!
            setTextData(view, styled, color, false)
            // The repeat limit is copied only when it changed, so a running marquee is left as it
            // is.
            if (view is SimpleMarqueeView) {
                if (view.marqueeRepeatLimit != styled.marqueeRepeatLimit) {
                    view.marqueeRepeatLimit = styled.marqueeRepeatLimit
                }
            }
        }

        Logger2.debug(logTag10) { "[${engine.cardId}] updateView" }
        // Prior visibilities are captured before any binding so that the containers below are
        // toggled only on transitions.
        val originTrailing = viewBinding.marquee.visibility == View.VISIBLE
        val originTrailingEnd = viewBinding.monoText.visibility == View.VISIBLE
        var tvC25RequiredVisible = false
        var tvB4RequiredVisible = false
        allComponents = components
        // Reads the first child, so an empty list throws IndexOutOfBoundsException.
        canStartAnimation = component[0].isFirstLoad()
        // Throws ClassCastException if the active component is not a TrailingComponent.
        val trailing = activeComponent as TrailingComponent
        // If a level appears twice, the later child overwrites the visibility flag and rebinds the
        // same view.
        for (child in component) {
            when (child.getLevel()) {
                "C25" -> {
                    Logger2.trace(logTag10, { "C25 isVisible: ${child.isVisible()}, ${viewBinding.marquee.width}" }, "ModularTrailingProgressText")
                    tvC25RequiredVisible = child.isVisible()
                    bindTextView(
                        trailing,
                        viewBinding.marquee,
                        child,
                        getColor("couiColorLabelSecondary")
                    )
                }

                "B4" -> {
                    Logger2.trace(logTag10, { "B4 isVisible: ${child.isVisible()}, width:${viewBinding.monoText.width}, height:${viewBinding.monoText.height}" }, "ModularTrailingProgressText")
                    tvB4RequiredVisible = child.isVisible()
                    // The size is reset to 26 dip on every pass before the B4 text is bound and
                    // its width is measured.
                    viewBinding.monoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26f)
                    bindTextView(
                        trailing,
                        viewBinding.monoText,
                        child,
                        getColor("couiColorLabelOnColor")
                    )
                }

                else -> {
                    Logger2.debug(logTag10) { "Undefined level!!! It's:${child.getLevel()}." }
                }
            }
        }
        // Divider and progress bar are mutually exclusive; only the one that is shown gets
        // updated.
        if (trailing.divider) {
            viewBinding.dotLine.visibility = View.VISIBLE
            viewBinding.cometProgress.visibility = View.GONE
            // The dividerAttr cache skips restyling when neither the shown state nor the color has
            // changed.
            updateDivider(trailing)
        } else {
            viewBinding.dotLine.visibility = View.GONE
            viewBinding.cometProgress.visibility = View.VISIBLE
            updateProgressBar(trailing)
        }
        // The content container stays visible while at least one of the two text slots is needed.
        val tvVisible = tvC25RequiredVisible || tvB4RequiredVisible
        Logger2.trace(logTag10, { "content: ${viewBinding.contentLayout.visibility == View.VISIBLE}->$tvVisible, C25:$originTrailing->$tvC25RequiredVisible, B4:$originTrailingEnd->$tvB4RequiredVisible" }, "ModularTrailingProgressText")
        // == and != have equal precedence and group left to right, so this compares the current
        // visible state with tvVisible.
        if (viewBinding.contentLayout.visibility == View.VISIBLE != tvVisible) {
            viewBinding.contentLayout.visibility = if (tvVisible) View.VISIBLE else View.GONE
        }
        // Compares the marquee's earlier visibility with the new need, then sets the header
        // container to match.
        if (originTrailing != tvC25RequiredVisible) {
            viewBinding.headerLayout.visibility = if (tvC25RequiredVisible) View.VISIBLE else View.GONE
        }
        if (originTrailingEnd != tvB4RequiredVisible) {
            viewBinding.footerLayout.visibility = if (tvB4RequiredVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The BooleanRef arguments are read through element when the string is built, so the text
     * shows their values at that moment; the companion can read the owner's private logTag10.
     */
    companion object {
        /** The log line of the trailing's part visibilities that DeferredInvoker builds later. */
        @JvmStatic
        fun describeVisibility(
            owner: ModularTrailingProgressText,
            showLeft: Boolean,
            showCenter: Boolean,
            rightVisible: kotlin.jvm.internal.Ref.BooleanRef,
            rightAsText: Boolean,
            rightTextCanBind: kotlin.jvm.internal.Ref.BooleanRef
        ): String = "${owner.logTag10} visibility: left=$showLeft, center=$showCenter, " +
            "right=${rightVisible.element}, rightAsText=$rightAsText, rightTextCanBind=${rightTextCanBind.element}"
    }

    /**
     * The nullable color is compared with !=, so two null colors count as equal and do not trigger
     * a restyle.
     */
    data class DividerAttr(private val shown: Boolean, private val color: Int?) {
        fun differsFrom(shown: Boolean, color: Int?) = shown != this.shown || color != this.color
    }
}
