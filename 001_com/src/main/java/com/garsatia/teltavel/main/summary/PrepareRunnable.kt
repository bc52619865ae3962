/*
 * Checks that the TextView has text, a layout and fewer than 10 lines, then starts preparing the
 * summary animation on the owner's coroutine scope. Each failed check logs a warning when the
 * logger allows WARN, then returns. Only the line limit also sets the view's alpha to 1, so the
 * text shows without animation.
 */
package com.garsatia.teltavel.main.summary

import android.util.Log
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.log.AppLogger

internal class PrepareRunnable(
    private val textView: TextView,
    private val owner: SummaryAnimator,
    private val animate: Boolean,
    private val callback: () -> Unit,
) : Runnable {
    override fun run() {
        val animate: Boolean = this.animate
        val frameStarter: () -> Unit = callback
        val textView: TextView = this.textView
        val owner: SummaryAnimator = this.owner
        val text: CharSequence? = textView.getText()
        // Empty or null text stops here and leaves the view's alpha untouched.
        if (text == null || text.length == 0) {
            if (AppLogger.printer.shouldPrint(Log.WARN, "SummaryAnimator", "")) {
                AppLogger.warn(
                    "SummaryAnimator",
                    "Text is empty",
                    false,
                    "",
                    false,
                    1,
                    false,
                    null
                )
            }
            return
        }
        if (textView.layout == null) {
            if (AppLogger.printer.shouldPrint(Log.WARN, "SummaryAnimator", "")) {
                AppLogger.warn(
                    "SummaryAnimator",
                    "Layout is null",
                    false,
                    "",
                    false,
                    1,
                    false,
                    null
                )
            }
            return
        }
        val lineCount: Int = textView.layout.lineCount
        if (lineCount >= 10) {
            if (AppLogger.printer.shouldPrint(Log.WARN, "SummaryAnimator", "")) {
                AppLogger.warn(
                    "SummaryAnimator",
                    "line count > LIMIT_LINE_COUNT, skip animation",
                    false,
                    "",
                    false,
                    1,
                    false,
                    null
                )
            }
            textView.alpha = 1f
            return
        }
        // Stores the width of a single sample character on the owner before preparation starts.
        owner.charWidth = textView.paint.measureText("字")
        // Cancels the previous preparation before a new one begins, so a repeated run does not
        // leave two jobs going.
        owner.prepareJob?.cancel()
        // Reading lazyScope.value creates the scope on first use. The line count measured here and
        // the callback are passed on to prepareSummaryAnimation.
        owner.prepareJob = ((owner.lazyScope.value) as CoroutineScope).launch {
            prepareSummaryAnimation(
                owner = owner,
                textView = textView,
                animate = animate,
                lineCount = lineCount,
                callback = frameStarter
            )
        }
    }
}
