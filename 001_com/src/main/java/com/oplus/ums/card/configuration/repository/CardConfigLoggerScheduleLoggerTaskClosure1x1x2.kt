/*
 * A suspending function object that waits 30 seconds and then logs card configuration info,
 * passing on the from value given at construction.
 */
package com.oplus.ums.card.configuration.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 延迟30秒后打印卡片配置信息
 */
internal class CardConfigLoggerScheduleLoggerTaskClosure1x1x2(
    private val from: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(30000L)
        CardConfigLogger.logCardConfigInfo(from)
    }
}
