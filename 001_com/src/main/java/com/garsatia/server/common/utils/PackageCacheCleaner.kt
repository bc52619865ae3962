package com.garsatia.server.common.utils

import com.oplus.ums.card.common.proxy.CachedPackageManagerProxy
import com.oplus.ums.card.common.proxy.CardProxyApi
import org.koin.core.context.GlobalContext

/** Drops what the card side caches of a package once it was added, replaced, changed or removed. */
object PackageCacheCleaner {

    @JvmStatic
    fun clean(packageName: String) {
        // The card side's package lookups are Koin's single CardProxyApi, there once Koin started.
        (GlobalContext.getOrNull()?.getOrNull<CardProxyApi>() as? CachedPackageManagerProxy)?.clearCache(packageName)
    }
}
