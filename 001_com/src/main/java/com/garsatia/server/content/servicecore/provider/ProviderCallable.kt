/*
 * No-argument function whose behaviour depends on kind: 0 calls
 * CloudSettingProvider.logBrandIconByServiceIds, casting payload and extra to string lists, and
 * other kinds build a StrategyRiding log message.
 */
package com.garsatia.server.content.servicecore.provider

class ProviderCallable(
    private val payload: Any, private val serviceId: String,
    private val kind: Int, private val extra: Any
) : () -> Any? {
    override operator fun invoke(): Any? {
        return when (kind) {
            0 -> CloudSettingProvider.logBrandIconByServiceIds(
                serviceId, payload as List<String>, extra as List<String>
            )
            else -> "end StrategyRiding execute serviceId:$serviceId, habitType:$payload, result: $extra"
        }
    }
}
