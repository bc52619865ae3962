package com.garsatia.server.repository.util

import com.garsatia.server.repository.db.service_govern_db.dao.CacheDataDaoImpl

/** The app's shared DAOs: the OCS cache over the local repository database. */
object UmsDataBase {
    internal val cacheDataDao: CacheDataDaoImpl by lazy { CacheDataDaoImpl() }
}
