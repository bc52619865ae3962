package com.oplus.ums.card.configuration.repository

import com.oplus.ums.card.common.log.CardLogger

import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping

/**
 * Function shared by several callers; [kind] selects what is done with the argument.
 */
class CardSwitchingMappingFunction(val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val mapping = value as CardSwitchingMapping
                "notifyDataChange: $mapping"
            }
            else -> {
                // The other kind logs the error message as a side effect and returns Unit.
                CardLogger.error("StaticCardProviderProxy", "getPackageAccessStateChangeObservable: e = " + (value as Throwable).message)
                Unit
            }
        }
    }
}
