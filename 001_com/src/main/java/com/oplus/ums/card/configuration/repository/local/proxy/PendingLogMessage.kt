/*
 * Lazy log-message supplier in which kind 0 treats both values as RawCardConfigPO, and any other
 * kind treats them as lists and reports only their sizes.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class PendingLogMessage(
    private val kind: Int,
    private val first: Any,
    private val second: Any,
) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                // These casts throw if the arguments do not match the chosen kind.
                val rawPO = first as RawCardConfigPO
                val modify = second as RawCardConfigPO
                "filterAssistant(fix),reservedFlag=${rawPO.reservedFlag},modify:$modify"
            }

            else -> {
                val cloudCfgs = first as List<*>
                val installedWidgets = second as List<*>
                "onOperationWidgetConfigInfoChanged: cloudOperationWidgetConfigs.size=${cloudCfgs.size}, " +
                        "installedAppWidgetProviderInfoList.size= ${installedWidgets.size}"
            }
        }
    }
}
