/*
 * One function object, with kind choosing among three jobs on its single argument. Kind 0 turns an
 * AppLocalCardConfig into a nested pair, ((type, packageName), componentName). Kind 1 logs a
 * Throwable's message as an AppWidgetProviderInfoRepository error and returns Unit. Any other kind
 * renders a Pair as left=right.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.log.CardLogger

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import kotlin.Pair

class EntityPairCallback(
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            (p1 as AppLocalCardConfig).let { config ->
                config.type
                    .let { type ->
                        config.packageName
                            .let { pkg ->
                                config.componentName
                                    .let { activity ->
                                        Pair(Pair(type, pkg), activity)
                                    }
                            }
                    }
            }
        }
        1 -> {
            CardLogger.error("AppWidgetProviderInfoRepository", "getPackageAccessStateChangeObservable: e = " + (p1 as Throwable).message)
            Unit
        }
        else -> {
            (p1 as Pair<*, *>).let { pair ->
                val left = pair.first
                // For example, Pair("a", 1) renders as a=1, and a null half prints as null.
                val right = pair.second
                "$left=$right"
            }
        }
    }
}
