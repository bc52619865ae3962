package com.oplus.pantanal.ums.cardservice.repository

import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataDao
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataEntity
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import org.koin.core.component.KoinComponent

class CacheDataRepository(cacheDataDAO: CacheDataDao) : KoinComponent {
    @JvmField
    val cacheDao: CacheDataDao = cacheDataDAO

    /** Writes the cached UI data of the given cards; a row of the same card is replaced. */
    fun insertAllCacheData(entities: List<CacheDataEntity>) {
        safeUseCacheDataDao { cacheDao.insertEntities(entities) }
    }

    /** Deletes the cached UI data of the given cards (matched by index, type and host). */
    fun deleteCacheData(entities: List<CacheDataEntity>) {
        safeUseCacheDataDao { cacheDao.deleteEntities(entities) }
    }

    companion object {
        private const val TAG = "CacheDataRepository"

        @JvmStatic
        @Suppress("TooGenericExceptionCaught")
        fun <T> safeUseCacheDataDao(task: () -> T): T? {
            return try {
                task.invoke()
            } catch (throwable: Throwable) {
                DebugLog.e(TAG, "safeUseCacheDataDAO, has error: " + throwable.message)
                null
            }
        }
    }

}
