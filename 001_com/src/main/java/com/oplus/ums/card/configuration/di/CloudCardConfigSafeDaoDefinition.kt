/*
 * Variant 0 yields a new CloudCardConfigSafeDao whatever the arguments. Other variants act as an
 * error handler for touch listeners, writing the listener and the exception message into one
 * CardGestureDetector log line.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.data.CloudCardConfigSafeDao
import com.oplus.shortcuts.news.widget.loading.CardGestureDetector
import app.log.AppLogger

/**
 * 卡片配置 Dao 生成方法
 * variant 不为 0 时记录触摸监听器抛出的异常
 */
class CloudCardConfigSafeDaoDefinition(val variant: Int) : (Any?, Any?) -> Any {
    /**
     * A non-zero variant needs a CardGestureDetector.TouchListener and a Throwable; the exception is
     * only logged.
     */
    override fun invoke(first: Any?, second: Any?): Any {
        return when (variant) {
            0 -> CloudCardConfigSafeDao()
            else -> {
                val listener = first as CardGestureDetector.TouchListener
                val exception = second as Throwable
                // The message is built only when shouldPrint(5, ...) allows it, so with logging
                // off the call does nothing beyond the two casts.
                if (AppLogger.shouldPrint(5, "CardGestureDetector")) {
                    // The message may be null, and the string template then prints it as the text
                    // null.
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
