/*
 * A Runnable that stores one card's UI bytes as a cache row through the repository on
 * CacheManagerImpl, keyed by the card's index, type and host id.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData

class CardCacheWriteTask(
    private val cardIdentify: CardIdentify,
    private val uiData: UIData,
    private val cacheManager: CacheManagerImpl
) : Runnable {
    override fun run() {
        val entityList = arrayListOf(
            CacheDataEntity(
                cardIndex = cardIdentify.cardIndex,
                cardType = cardIdentify.cardType,
                hostId = cardIdentify.hostId,
                uiData = uiData.uiData
            )
        )
        // The repository call takes a list, so a single-entry list is passed. What happens to an
        // existing row with the same key depends on that insert's conflict strategy.
        cacheManager.cardRepository.value.insertAllCacheData(entityList)
    }
}
