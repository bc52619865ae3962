/*
 * Defers building a log string until it is invoked; it implements Function0, so it can be passed
 * wherever a no-argument lambda is expected.
 */
package com.oplus.ums.card.middle.request.support

/**
 * 日志文本的延迟提供者：[kind] 为 0 时直接返回 [message]，否则返回获取配置的日志文本
 */
class LogMessageSupplier(val message: String, val kind: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            0 -> message
            else -> "get dp config with $message"
        }
    }
}
