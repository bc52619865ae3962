/*
 * Builds one of two log strings only when invoked: kind 0 reports the map's size, and any other
 * kind lists its keys.
 */
package com.oplus.ums.card.configuration.data

// 按 kind 延迟生成对应的日志文本
class LogMessageSupplier(val kind: Int, params: LinkedHashMap<*, *>) :
    Function0<Any?> {
    val params: Map<*, *> = params

    override fun invoke(): Any? {
        return when (kind) {
            0 -> "requestCardSwitchingMappings: header size = ${params.size}"
            else -> "invokeServiceDecision step2: build dpActionDDSetMap: ${params.keys}"
        }
    }
}
