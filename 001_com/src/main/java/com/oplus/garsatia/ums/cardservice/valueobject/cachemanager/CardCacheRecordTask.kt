/*
 * A Runnable that removes the cached row for one card through the repository on CacheManagerImpl.
 * Only the three key fields identify the row; uiData is left at its empty default.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify

class CardCacheRecordTask(
    private val cardIdentify: CardIdentify,
    private val cacheManager: CacheManagerImpl
) : Runnable {
    override fun run() {
        val entityList = arrayListOf(
            CacheDataEntity(
                cardIndex = cardIdentify.cardIndex,
                cardType = cardIdentify.cardType,
                hostId = cardIdentify.hostId
            )
        )
        cacheManager.cardRepository.value.deleteCacheData(entityList)
    }
}
