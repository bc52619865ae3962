/*
 * Owns one database per app id and hands out DAOs for tracked events and balance counts stored in
 * it. Construction opens the database at once, with write-ahead logging turned off, and resolves
 * its file path; the DAOs are built lazily. getTrackDao and getBalanceDao pick the implementation
 * by GlobalConfigHelper.isMultiProcess: direct database access when it is true, and the
 * context-based provider DAO when it is false. track and balance always return DAOs on this
 * process's own file.
 */
package com.oplus.nearx.track.internal.storage.db

import com.heytap.baselib.database.DatabaseConfig
import com.heytap.baselib.database.DbDowngradeCallback
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoImpl
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoProviderImpl
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDaoImpl
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDaoProviderImpl
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.ProcessUtil
import java.io.File

class TrackDbManager(private val appId: Long) {

    /**
     * Read once per instance, so a later change to GlobalConfigHelper.isMultiProcess does not
     * affect a manager that already exists.
     */
    private val isMultiProcess = GlobalConfigHelper.isMultiProcess

    /**
     * Although it is lazy, this is forced during construction by the database initializer below.
     * The main process, or single-process mode, gives "<prefix>track_sqlite_<appId>", for example
     * ending in "_20001". A secondary process in multi-process mode inserts its process name
     * before the app id.
     */
    private val dbName: String by lazy {
        LogHelper.logger.w("TrackDbManager", "dbName: ${ProcessUtil.isMainProcess()}, $isMultiProcess")
        if (ProcessUtil.isMainProcess() || !isMultiProcess) {
            "${dbNamePrefix}_${appId}"
        } else {
            "${dbNamePrefix}_${ProcessUtil.getCurrentProcessName()}_${appId}"
        }
    }

    /**
     * Schema version 5, covering the eight entity classes listed in the companion. entityClasses
     * is already set here because the companion is initialized before any instance.
     */
    private val database: TapDatabase =
        TapDatabase(
            GlobalConfigHelper.context, DatabaseConfig(
                dbName,
                5,
                entityClasses, TrackDbDowngradeCallback()
            )
        ).apply {
            LogHelper.logger.w("TrackDbManager", "tapDatabase create in threadId=${Thread.currentThread().id}")
            openHelper.setWriteAheadLoggingEnabled(false)
        }
    private val databaseFile: File


    init {
        // This runs after database is built, because property initializers and init blocks execute
        // in declaration order. The resulting path is handed to TrackEventDaoImpl.
        databaseFile = GlobalConfigHelper.context.getDatabasePath(dbName)
    }

    private inner class TrackDbDowngradeCallback : DbDowngradeCallback() {
        override fun onDowngrade(oldVersion: Int, newVersion: Int) {
            LogHelper.logger.w(
                "TrackDbManager",
                "downgrade database from version $oldVersion to $newVersion"
            )
        }
    }

    /**
     * dao
     */
    private val trackDataDao: TrackEventDao by lazy<TrackEventDao> {
        LogHelper.logger.w("TrackDbManager", "appId=$appId,  trackDataDao isMainProcess=${ProcessUtil.isMainProcess()}")
        if (isMultiProcess) {
            TrackEventDaoImpl(appId, database, databaseFile)
        } else {
            TrackEventDaoProviderImpl(GlobalConfigHelper.context, appId)
        }
    }

    /**
     * Follows the same split as trackDataDao: this process's own database in multi-process mode,
     * else the provider-backed DAO.
     */
    private val balanceDataDao: BalanceEventDao by lazy<BalanceEventDao> {
        LogHelper.logger.w("TrackDbManager", "appId=$appId, balanceDataDao isMainProcess=${ProcessUtil.isMainProcess()}")
        if (isMultiProcess) {
            BalanceEventDaoImpl(appId, database)
        } else {
            BalanceEventDaoProviderImpl(GlobalConfigHelper.context, appId)
        }
    }

    fun getTrackDao(): TrackEventDao = trackDataDao

    fun getBalanceDao(): BalanceEventDao = balanceDataDao

    /** the app id's events in this process's own database, which TrackEventProvider serves */
    private val trackLocalDao: TrackEventDao by lazy { TrackEventDaoImpl(appId, database, databaseFile) }

    /**
     * This is a separate instance from the DAO behind getTrackDao, even in multi-process mode,
     * where both are TrackEventDaoImpl objects over the same database and file.
     */
    fun track(): TrackEventDao = trackLocalDao

    /** the app id's balance counts in this process's own database, which BalanceEventProvider serves */
    private val balanceLocalDao: BalanceEventDao by lazy { BalanceEventDaoImpl(appId, database) }

    /**
     * Always the direct-database DAO, whatever isMultiProcess says.
     */
    fun balance(): BalanceEventDao = balanceLocalDao

    companion object {
        private val dbNamePrefix: String = "${GlobalConfigHelper.databaseNamePrefix}track_sqlite"
        private val entityClasses = arrayOf(
            TrackEventAllNet::class.java,
            TrackEventWifi::class.java,
            TrackEventRealTime::class.java,
            TrackEventHashWifi::class.java,
            TrackEventHashAllNet::class.java,
            BalanceCompleteness::class.java,
            BalanceRealtimeCompleteness::class.java,
            BalanceHashCompleteness::class.java
        )
    }
}
