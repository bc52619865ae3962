package com.garsatia.server.repository.util

import com.garsatia.server.repository.db.service_govern_db.dao.SafeOcsCacheDao

/** The app's shared DAOs: the OCS cache over the local repository database. */
object UmsDataBase {
    internal val cacheDataDao: SafeOcsCacheDao by lazy { SafeOcsCacheDao() }
}
