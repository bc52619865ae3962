/*
 * Builds a log message lazily from one stored payload. The caseIndex picks both the type the
 * payload is cast to and the message text. Nothing is cast or formatted until invoke runs, so a
 * logger that never calls the supplier pays no string-building cost. A payload of the wrong type
 * only fails at that point.
 */
package com.oplus.ums.card.configuration.data

import cloud.CloudResponse
import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfig
import java.util.Locale

class CardConfigLogSupplier(private val payload: Any?, private val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> {
            // A payload that is null or is not a Map throws here, when invoke runs rather than
            // when the supplier is built.
            val validCache = payload as Map<*, *>
            "confirmCardSwitching validResult(${validCache.size}) = $validCache"
        }
        1 -> {
            val localCardConfig = payload as CardConfig
            "queryCardConfigs removed for cardMaintain: $localCardConfig"
        }
        2 -> {
            val event = payload as PackageChangeEvent
            "subscribePackageChangeObservable $event"
        }
        3 -> {
            // This is the only case whose cast accepts null. A null Locale returns null instead of
            // a message string.
            val locale = payload as Locale?
            locale?.script
        }
        4 -> {
            val po = payload as RawCardConfigPO
            "filterRawConfigs isCardMaintain abandon:${po.type} of ${po.priority}"
        }
        6 -> {
            val bean = payload as CloudResponse<*>
            "getFromCloud response $bean"
        }
        else -> {
            // Any caseIndex without its own branch ends up here and must carry a StrategyConfig
            // payload.
            val strategyConfig = payload as StrategyConfig
            "update config version: ${strategyConfig.version}, dtStrategyConfig: ${strategyConfig.dtStrategyConfig}"
        }
    }
}
