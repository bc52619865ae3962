package com.oplus.pantanal.ums.cardservice.repository

import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataDao
import logging.LogOutline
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
                LogOutline.logJoined("safeUseCacheDataDAO, has error: ", throwable.message, TAG)
                null
            }
        }
    }

}
