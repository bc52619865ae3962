/*
 * Suspending callback for each new debuggable flag: it logs the change lazily, then has
 * CardConfigLogger schedule its logger task.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.log.CardLogger

/**
 * 处理调试模式变化的 lambda 函数。
 * 
 * 当调试模式发生变化时，此函数会被调用。
 */
internal class CardConfigurationManagerSubscribeLoggerDebuggableChangeClosure : suspend (Boolean) -> Unit {

    /**
     * @param debuggable 新的调试模式状态
     */
    override suspend fun invoke(debuggable: Boolean) {
        // 记录调试模式变化日志
        CardLogger.debugLazy("CardConfigurationManager", DebuggableChangeLog(debuggable))
        // Runs on every change, whether the flag turned true or false.
        CardConfigLogger.scheduleLoggerTask(1)
    }
}
