/*
 * Holds the shared common database for app configuration and app id records, and chooses which DAO
 * callers get for it. The context, database and DAOs are created lazily on first access, so
 * GlobalConfigHelper.context must already be set before commonDao or localCommonDao is first read;
 * BaseStorageProvider.onCreate sets it when the SDK has not been initialized. commonDao returns
 * the local DAO when GlobalConfigHelper.isMultiProcess is true, and a context-based remote proxy
 * otherwise.
 */
package com.oplus.nearx.track.internal.storage.db

import com.heytap.baselib.database.DatabaseConfig
import com.heytap.baselib.database.DbDowngradeCallback
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDao
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoImpl
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoRemoteProxy
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.ProcessUtil

internal object TrackCommonDbManager {

    /**
     * Evaluated once, when the object is first initialized. The main process and single-process
     * setups share one file name, while a secondary process in multi-process mode gets its own:
     * the base name plus an underscore and the process name.
     */
    internal val commonDbName: String = run {
        val baseName: String = "${GlobalConfigHelper.databaseNamePrefix}track_sqlite_common"
        if (ProcessUtil.isMainProcess()) {
            baseName
        } else {
            if (GlobalConfigHelper.isMultiProcess) {
                "${baseName}_${ProcessUtil.getCurrentProcessName()}"
            } else {
                baseName
            }

        }
    }

    internal val commonContext by lazy {
        GlobalConfigHelper.context
    }

    /**
     * Version 1 schema with the two entity tables. The downgrade callback only writes a warning.
     */
    private val commonDatabase: TapDatabase by lazy {
        val database = TapDatabase(
            commonContext, DatabaseConfig(
                commonDbName,
                1,
                arrayOf(AppConfig::class.java, AppIds::class.java), TrackCommonDbDowngradeCallback()
            )
        )
        LogHelper.logger.w(
            "TrackCommonDbManager",
            "tapDatabase create in threadId=${Thread.currentThread().id}"
        )
        database
    }

    val commonDao: TrackCommonDao by lazy {
        if (GlobalConfigHelper.isMultiProcess) {
            localCommonDao.value
        } else {
            TrackCommonDaoRemoteProxy(commonContext)
        }
    }

    /**
     * The DAO on this process's own database file, which TrackCommonProvider serves to the other
     * processes.
     */
    internal val localCommonDao: Lazy<TrackCommonDao> = lazy { TrackCommonDaoImpl(commonDatabase) }

    private class TrackCommonDbDowngradeCallback : DbDowngradeCallback() {
        override fun onDowngrade(oldVersion: Int, newVersion: Int) {
            LogHelper.logger.w(
                "TrackCommonDbManager",
                "downgrade database from version $oldVersion to $newVersion"
            )
        }
    }
}
