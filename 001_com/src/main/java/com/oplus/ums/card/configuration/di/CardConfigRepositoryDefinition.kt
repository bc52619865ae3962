/*
 * With variant 0 it returns a new CardConfigRepository. With any other variant it expects a
 * CardGestureDetector.LongPressListener and the Throwable it threw, and only logs them.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.local.CardConfigRepository
import com.oplus.shortcuts.news.widget.loading.CardGestureDetector
import app.log.AppLogger

/**
 * variant 为 0 时创建 [CardConfigRepository], 否则记录长按监听器抛出的异常
 */
class CardConfigRepositoryDefinition(val variant: Int) : (Any?, Any?) -> Any {
    override fun invoke(first: Any?, second: Any?): Any {
        return when (variant) {
            0 -> CardConfigRepository()
            else -> {
                // Wrong argument types throw ClassCastException here, before anything is logged.
                val listener = first as CardGestureDetector.LongPressListener
                val exception = second as Throwable
                // Printing depends on AppLogger.shouldPrint(5, ...); in both cases the exception
                // is swallowed and Unit is returned.
                if (AppLogger.shouldPrint(5, "CardGestureDetector")) {
                    val message = exception.message
                    AppLogger.print(
                        "CardGestureDetector",
                        "Error when process long press event with $listener, exception is $message",
                        false, "", false, 1, false, null
                    )
                }
                Unit
            }
        }
    }
}
