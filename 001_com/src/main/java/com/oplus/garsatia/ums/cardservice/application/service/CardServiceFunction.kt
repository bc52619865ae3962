package com.oplus.garsatia.ums.cardservice.application.service

import activityresult.ErrorLogger
import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.garsatia.ums.cardservice.valueobject.strategy.CardActionStrategy
import com.oplus.ums.card.configuration.data.po.CardConfigPo
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

// Kind 0: creates a CardActionStrategy for a CardCreator
// Kind 1: logs the message of a package change subscription error
// Kind 2: reads the priority of a CardConfigPo
// Other kinds: maps a RawCardConfigPO to ((type, packageName), componentName)
class CardServiceFunction(@JvmField val kind: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? =
        when (kind) {
            0 -> {
                val creator = p1 as CardCreator
                CardActionStrategy(creator)
            }
            // Kind 1 only logs the error and yields Unit, so it suits an error callback, not a
            // mapping.
            1 -> {
                val e = p1 as Throwable
                ErrorLogger.log("subscribePackageChangeObservable: e = ", e.message, "CacheManagerImpl")
                Unit
            }
            2 -> {
                val config = p1 as CardConfigPo
                config.priority
            }
            else -> {
                val config = p1 as RawCardConfigPO
                val first = Pair(config.type, config.packageName)
                Pair(first, config.componentName)
            }
        }
}
