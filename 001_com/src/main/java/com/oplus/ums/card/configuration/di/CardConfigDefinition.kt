/*
 * Acts as one of two things chosen by variant: 0 returns a new CardConfigRepository2 and ignores
 * its arguments. Any other variant takes a single-tap-up listener and the Throwable it raised, and
 * logs them under the CardGestureDetector tag.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.CardConfigRepository2
import com.oplus.shortcuts.news.widget.loading.CardGestureDetector
import app.log.AppLogger

/**
 * variant 为 0 时创建 [CardConfigRepository2], 否则记录单击抬起监听器抛出的异常
 */
class CardConfigDefinition(val variant: Int) : (Any?, Any?) -> Any {
    override fun invoke(first: Any?, second: Any?): Any {
        return when (variant) {
            0 -> CardConfigRepository2()
            else -> {
                val listener = first as CardGestureDetector.SingleTapUpListener
                val exception = second as Throwable
                // Logs only when AppLogger.shouldPrint(5, "CardGestureDetector") is true; the
                // exception is never rethrown, and Unit is returned either way.
                if (AppLogger.shouldPrint(5, "CardGestureDetector")) {
                    val message = exception.message
                    AppLogger.print(
                        "CardGestureDetector",
                        "Error when process single tap up event with $listener, exception is $message",
                        false, "", false, 1, false, null
                    )
                }
                Unit
            }
        }
    }
}
