package com.oplus.ums.card.common.proxy

import com.oplus.ums.card.common.observer.CardChangeListener
import com.oplus.ums.card.common.observer.PackageChangeEvent

/**
 * Package listener of [CachedPackageManagerProxy]: a changed package is dropped from its caches, so
 * the next lookup reads the package manager again.
 */
class CardIdUtils(private val proxy: CachedPackageManagerProxy) : CardChangeListener {
    override fun onCardChanged(change: PackageChangeEvent) {
        proxy.clearCache(change.packageName)
    }
}
