/*
 * Variant 0 builds a QuickAppVersionHelper and calls reset on it before handing it out. Other
 * variants log an error raised by a CardGestureDetector.TouchListener.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.middle.quickapp.QuickAppCardProvider
import com.oplus.ums.card.middle.quickapp.QuickAppVersionHelper
import com.oplus.shortcuts.news.widget.loading.CardGestureDetector
import app.log.AppLogger

/**
 * variant 为 0 时创建未缓存版本信息的 [QuickAppVersionHelper], 否则记录触摸监听器抛出的异常
 */
class QuickAppInfoDefinition(val variant: Int) : (Any?, Any?) -> Any {
    override fun invoke(first: Any?, second: Any?): Any {
        return when (variant) {
            0 -> {
                val helper = QuickAppVersionHelper()
                // Calling reset before the helper is returned means the caller never gets it in
                // its state from before the reset.
                helper.reset()
                helper
            }
            else -> {
                val listener = first as CardGestureDetector.TouchListener
                val exception = second as Throwable
                // This touch-error branch matches CloudCardConfigSafeDaoDefinition: it logs only
                // if shouldPrint(5, ...) is true, swallows the exception and returns Unit.
                if (AppLogger.shouldPrint(5, "CardGestureDetector")) {
                    val message = exception.message
                    AppLogger.print(
                        "CardGestureDetector",
                        "Error when process touch event with $listener, exception is $message",
                        false, "", false, 1, false, null
                    )
                }
                Unit
            }
        }
    }
}
