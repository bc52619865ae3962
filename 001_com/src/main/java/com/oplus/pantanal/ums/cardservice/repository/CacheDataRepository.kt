package com.oplus.pantanal.ums.cardservice.repository

import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataDao
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import org.koin.core.component.KoinComponent

class CacheDataRepository(cacheDataDAO: CacheDataDao) : KoinComponent {
    @JvmField
    val cacheDao: CacheDataDao = cacheDataDAO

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
