/*
 * Shares measured state between two phases. prepareSummaryAnimation writes the graphemes and the
 * widest-line width into the animator; progress, updateRuns and drawSummary then read them on
 * every frame. Calls go in order: attachView, then setSummaryConfig, whose span colour is read
 * while measuring, then animateTo, then start. While running, drawSummary paints the graphemes
 * over the view's transparent text. When the animator ends or is cancelled, the saved colours are
 * restored.
 */
package com.garsatia.teltavel.main.summary

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.pageconfig.SummaryConfig
import java.text.BreakIterator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * The per-letter summary animation an AnimatorTextView delegates to. animateTo measures the
 * view's lines into graphemes; start then hides the view's own text and reveals the graphemes
 * line after line (each grows and unblurs in turn, a line starting half a line's time after the
 * one before), handing the reveal's edge to the background listener.
 */
class SummaryAnimator : SummaryView {
    @JvmField var view: TextView? = null
    @JvmField var startTime: Long = 0L
    @JvmField var running: Boolean = false
    @JvmField val endCallbacks: Lazy<ArrayList<() -> Unit>> = lazy { ArrayList() }
    val lazyScope: Lazy<CoroutineScope> = lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
    var prepareJob: Job? = null
    var charWidth: Float = 0f
    /**
     * Each new list gets the current click callback, so this and setSpanClickCallback may come in
     * either order.
     */
    internal var lines: List<AnimatedTextSpan> = emptyList()
        set(value) {
            field = value
            value.forEach { it.listener = spanClickCallback }
        }
    internal var maxLineWidth: Float = 0f
    val targetView: View? get() = view
    /**
     * Setting it recomputes every grapheme and the background edge, from 0 (start of the reveal)
     * to 1 (its end).
     */
    var progress: Float = 0f
        set(value) {
            field = value
            updateRuns(value)
        }

    private var animator: ValueAnimator? = null
    private var backgroundListener: BackgroundListener? = null
    private var spanClickCallback: AnimatedTextSpan.AttributeCallback? = null
    internal var summaryConfig: SummaryConfig? = null
    private var textColors: ColorStateList? = null

    fun attachView(view: TextView) {
        this.view = view
    }

    /** The whole reveal: the last line starts (n-1) delays in and its last grapheme takes two durations. */
    private fun totalDuration(): Long =
        lines.lastOrNull()?.state?.let { (lines.size - 1) * it.delay + 2 * it.duration } ?: 0L

    private fun updateRuns(fraction: Float) {
        val elapsed = fraction * totalDuration()
        for ((index, span) in lines.withIndex()) {
            val state = span.state
            // At least 1, so an empty line divides by nothing smaller.
            val step = state.duration.toFloat() / state.graphemeCount.coerceAtLeast(1)
            for ((k, run) in state.runs.withIndex()) {
                val begin = index * state.delay + k * step
                val f = ((elapsed - begin) / state.duration).coerceIn(0f, 1f)
                run.state.positionX = f
                run.state.positionY = f
                run.state.visible = f >= 1f
            }
        }
        // The edge moves linearly across the widest line; at 0.5 of a 400 px line it sits at 200.
        backgroundListener?.onBackgroundChanged(fraction * maxLineWidth)
    }

    override fun drawSummary(canvas: Canvas) {
        val textView = view ?: return
        val layout = textView.layout ?: return
        // Outside a run, or with nothing measured, the view's own text shows instead.
        if (!running || lines.isEmpty()) return
        // A copy, so the view's paint keeps its colour. The colour used is the one start saved
        // before hiding the text.
        val paint = Paint(textView.paint)
        paint.color = textColors?.defaultColor ?: Color.BLACK
        val save = canvas.save()
        canvas.translate(textView.totalPaddingLeft.toFloat(), textView.totalPaddingTop.toFloat())
        for ((i, span) in lines.withIndex()) {
            val text = span.state.displayText
            span.draw(
                canvas, text, 0, text.length, layout.getLineLeft(i), layout.getLineTop(i),
                layout.getLineBaseline(i), layout.getLineBottom(i), paint
            )
        }
        canvas.restoreToCount(save)
    }

    override fun getMaxLineWidth(): Float = maxLineWidth

    override fun onAttachedToWindow() {
    }

    override fun onDetachedFromWindow() {
        prepareJob?.cancel()
        stop()
    }

    override fun setBackgroundListener(backgroundListener: BackgroundListener?) {
        this.backgroundListener = backgroundListener
    }

    override fun setSpanClickCallback(attributeCallback: AnimatedTextSpan.AttributeCallback?) {
        spanClickCallback = attributeCallback
        lines.forEach { it.listener = attributeCallback }
    }

    override fun setSummaryConfig(summaryConfig: SummaryConfig?) {
        this.summaryConfig = summaryConfig
        // Only a solid colour is applied; otherwise the view keeps its colour.
        summaryConfig?.txtColor?.solidColor?.let { view?.setTextColor(it) }
    }

    override fun isRunning(): Boolean = running

    override fun show(action: () -> Unit) {
        endCallbacks.value.add(action)
    }

    override fun hide(action: () -> Unit) {
        // The end callbacks are being run while the animation ends, so a callback that removes
        // itself is taken out once they are done.
        if (running) view?.post { endCallbacks.value.remove(action) } else endCallbacks.value.remove(action)
    }

    override fun animateTo(visible: Boolean, onEnd: () -> Unit) {
        val textView = view ?: return
        // The preparation runs later from the view's queue, not within this call. With no attached
        // view, nothing is posted.
        textView.post(PrepareRunnable(textView, this, visible, onEnd))
    }

    override fun start() {
        val textView = view ?: return
        // Cancelling the old animator first fires its end listener, which restores the real
        // colours before they are saved again. This way a restart never saves the transparent
        // colour.
        animator.stop()
        textColors = textView.textColors
        // With no lines the text stays visible, and the zero-length animator ends at once.
        if (lines.isNotEmpty()) textView.setTextColor(Color.TRANSPARENT)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = totalDuration()
            addUpdateListener(AnimatorUpdater(this@SummaryAnimator))
            addListener(AnimStartTimeListener(this@SummaryAnimator))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    textColors?.let { textView.setTextColor(it) }
                }
            })
            addListener(SummaryAnimatorListener(this@SummaryAnimator))
            start()
        }
    }

    override fun stop() {
        animator.stop()
    }
}

/**
 * Measures the text view's lines into their graphemes and styles and hands them to the owner;
 * without animation only the widest line is kept. The callback runs once the owner holds them.
 */
internal fun prepareSummaryAnimation(
    owner: SummaryAnimator,
    textView: TextView,
    animate: Boolean,
    lineCount: Int,
    callback: () -> Unit,
) {
    // Without a layout it returns at once and the callback never runs.
    val layout = textView.layout ?: return
    val text = textView.text
    val styles = ArrayList<StyleSegment>()
    // When set, the config's span colour replaces every span's own colour.
    val spanColor = owner.summaryConfig?.spanColor?.solidColor
    if (text is Spanned) {
        for (span in text.getSpans(0, text.length, ForegroundColorSpan::class.java)) {
            styles.add(StyleSegment(text.getSpanStart(span), text.getSpanEnd(span), spanColor ?: span.foregroundColor))
        }
    }
    var maxWidth = 0f
    val lines = ArrayList<AnimatedTextSpan>()
    // lineCount must not exceed the layout's line count. The widest width counts all these lines
    // even without animation.
    for (i in 0 until lineCount) {
        maxWidth = maxOf(maxWidth, layout.getLineWidth(i))
        if (!animate) continue
        val start = layout.getLineStart(i)
        // The trailing newline is dropped so it forms no grapheme.
        val lineText = text.subSequence(start, layout.getLineEnd(i)).toString().trimEnd('\n')
        val runs = ArrayList<GlyphRun>()
        // Character breaks keep a grapheme whole; a letter with a combining accent is one run of
        // two chars.
        val iterator = BreakIterator.getCharacterInstance()
        iterator.setText(lineText)
        var from = iterator.first()
        var to = iterator.next()
        while (to != BreakIterator.DONE) {
            val x = layout.getPrimaryHorizontal(start + from)
            runs.add(GlyphRun(start + from, start + to, x, textView.paint.measureText(lineText, from, to)))
            from = to
            to = iterator.next()
        }
        val height = (layout.getLineBottom(i) - layout.getLineTop(i)).toFloat()
        val state = LineState(TextLine(start, height), lineText, layout.getLineWidth(i), runs.size)
        state.runs.addAll(runs)
        state.styles.addAll(styles)
        lines.add(AnimatedTextSpan(state))
    }
    owner.maxLineWidth = maxWidth
    owner.lines = lines
    // Runs last, so the owner already holds the lines and the width.
    callback()
}
