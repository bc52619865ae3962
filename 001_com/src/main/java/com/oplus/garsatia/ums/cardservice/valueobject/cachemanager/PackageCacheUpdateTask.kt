/*
 * A Runnable that records a card's UI bytes in the in-memory state of CacheManagerImpl. In order,
 * it stores the bytes by card, adds the card to its package's card set, updates the version record
 * for that package, and then calls the optional completion callback. It mutates maps owned by
 * CacheManagerImpl directly.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData

class PackageCacheUpdateTask(
    private val cacheManager: CacheManagerImpl,
    private val cardIdentify: CardIdentify,
    private val uiData: UIData,
    private val pkg: String,
    private val onComplete: (() -> Unit)?
) : Runnable {
    override fun run() {
        // 1.更新数据内存缓存map
        cacheManager.dataCache[cardIdentify] = uiData.uiData
        // 2.更新包名和卡片对应关系内存缓存map
        cacheManager.packageCardIndex.getOrPut(pkg) { mutableSetOf() }.also {
            // getOrPut creates an empty set the first time a package is seen, and adding a card
            // already in the set leaves it unchanged.
            it.add(cardIdentify)
        }
        // 3.更新该包名的版本号信息
        cacheManager.cacheCheckerLazy.value.apply {
            // The context is read only at this point and is passed with the card and package to
            // the version check.
            val context = cacheManager.context.value
            setVersionWhenNoCache(context, cardIdentify, pkg)
        }
        // 4.回调结束
        onComplete?.invoke()
    }
}
