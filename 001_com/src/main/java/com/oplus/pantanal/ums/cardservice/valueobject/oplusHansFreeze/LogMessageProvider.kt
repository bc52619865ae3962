package com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze

import com.garsatia.server.content.discover.utils.DiscoveryCacheManager

/** Lazy log message; variant 5 names the discovery intent config that a data config change applied. */
class LogMessageProvider(private val variant: Int) : () -> Any? {
    override fun invoke(): Any? = "intentConfig($variant): ${DiscoveryCacheManager.intentConfig}"
}
