/*
 * Declares the Room database that serves FenroLiaDao and keeps one shared instance in the
 * companion. DatabaseProvider.getInstance builds that instance lazily under a lock, and every
 * later call returns the same object. The build goes through DbChecker.openDbWithRecovery under
 * the database name. Callers then reach the tables through dao().
 */
package com.garsatia.server.servicedecision.lifeCycleManager.db

import android.app.Application
import androidx.room.Room
import androidx.room.RoomDatabase
import com.garsatia.server.common.utils.ApplicationUtil
import com.garsatia.server.repository.util.DbChecker
import fenrolia.dao.FenroLiaDao
import fenrolia.dao.SafeFenroLiaDao
import java.util.concurrent.TimeUnit

abstract class ServiceDecisionDatabase : RoomDatabase() {

    abstract fun dao(): FenroLiaDao
    /**
     * Held per database object and not set anywhere in this file.
     */
    @JvmField
    var helper: SafeFenroLiaDao? = null

    companion object {
        @Volatile
        @JvmField
        var instance: ServiceDecisionDatabase? = null
        @JvmField
        val factory: DatabaseProvider = DatabaseProvider()
    }

    class DatabaseProvider {
        fun getInstance(ctx: Application): ServiceDecisionDatabase {
            // The first check skips the lock once the database exists. The second check, inside
            // the lock, stops two threads that both saw null from each building a database. The
            // @Volatile field makes the finished instance visible to threads that never take the
            // lock.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        val builder = Room.databaseBuilder(
                            ctx,
                            ServiceDecisionDatabase::class.java,
                            "service_decision_db"
                        )
                        // The same builder setup as the other databases: auto-close after idle seconds
                        // always, main-thread queries only in release builds.
                        builder.setAutoCloseTimeout(10, TimeUnit.SECONDS)
                        if (ApplicationUtil.isReleaseBuild(ctx)) {
                            builder.allowMainThreadQueries()
                        }
                        instance = DbChecker.openDbWithRecovery(
                            ctx,
                            "service_decision_db",
                        ) { builder.build() }
                    }
                }
            }

            // Relies on the locked block above having assigned instance on the first call.
            return instance!!
        }
    }
}
