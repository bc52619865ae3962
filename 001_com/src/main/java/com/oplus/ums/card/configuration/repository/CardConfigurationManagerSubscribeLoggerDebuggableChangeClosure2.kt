package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.log.CardLogger

import kotlinx.coroutines.flow.FlowCollector

/**
 * 处理日志调试变化错误的 lambda 函数。
 * 
 * 当订阅日志调试变化事件时发生错误，此函数会被调用。
 */
internal class CardConfigurationManagerSubscribeLoggerDebuggableChangeClosure2 :
    suspend (FlowCollector<Boolean>, Throwable) -> Unit {

    /**
     * @param collector FlowCollector 实例
     * @param e 发生的异常
     */
    override suspend fun invoke(collector: FlowCollector<Boolean>, e: Throwable) {
        // 记录订阅日志调试变化错误
        CardLogger.error("CardConfigurationManager", "subscribeLoggerDebuggableChange error: " + e)
    }
}
