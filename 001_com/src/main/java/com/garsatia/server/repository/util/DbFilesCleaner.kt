/*
 * Deletes six of the app's SQLite database files, each with its -shm and -wal companions, and
 * stops running once a run succeeds. clean() returns at once and does the work in a GlobalScope
 * coroutine. The coroutine reads a saved boolean flag and does nothing if the flag is true.
 * Otherwise it deletes the databases in parallel and saves whether every deletion reported
 * success, so a failed run repeats on the next call.
 */
package com.garsatia.server.repository.util

import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.SharedPrefsUtils
import executor.ExecutorProvider
import fileutils.FileDeleteUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class DbFilesCleaner {

    /**
     * The caller only starts the coroutine and gets no result. The application context is read
     * here, on the calling thread, and the coroutine uses it for the path lookups.
     */
    fun clean() {
        val context = AppContextHolder.instance.getApplication()

        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            // A missing or null stored value counts as false, so the first call always goes on to
            // delete.
            val cleanStatus = SharedPrefsUtils.getValue(
                AppContextHolder

                    .instance.getApplication(), CLEANER_STATUS, false
            ) as Boolean? ?: false

            LogUtils2.info(TAG, "start cleaning ,current cleaner_status: $cleanStatus")
            // True means an earlier run removed every file, so nothing is deleted again.
            if (cleanStatus) {
                return@launch
            }

            // getDatabasePath resolves each name in the app's database directory, using the
            // companion constants exactly as written.
            val pathDiscoveryDb = context.getDatabasePath(DISCOVERY_CACHE_DB_NAME).absolutePath
            val pathSubDomainDb = context.getDatabasePath(SUB_DOMAIN_CACHE_DB_NAME).absolutePath
            val pathDecisionDb = context.getDatabasePath(UMS_DECISION_DB_NAME).absolutePath
            val pathRepositoryDb =
                context.getDatabasePath(UMS_LOCAL_REPOSITORY_DB_NAME).absolutePath
            val pathPmsDb = context.getDatabasePath(UMS_PMS_DB_NAME).absolutePath
            val pathRepositoryDbNew= context.getDatabasePath(UMS_INSTRUCTION_DB_NAME).absolutePath


            LogUtils2.info(TAG, "clean db files paths :$pathDiscoveryDb;$pathSubDomainDb;$pathDecisionDb;$pathRepositoryDb;$pathPmsDb")

            // Each database is removed together with its -shm and -wal side files.
            val result = awaitAll(
                async { FileDeleteUtils.deleteFile(pathDiscoveryDb) && FileDeleteUtils.deleteFile("$pathDiscoveryDb-shm") && FileDeleteUtils.deleteFile("$pathDiscoveryDb-wal")},
                async { FileDeleteUtils.deleteFile(pathSubDomainDb) && FileDeleteUtils.deleteFile("$pathSubDomainDb-shm") &&FileDeleteUtils.deleteFile("$pathSubDomainDb-wal")},
                async { FileDeleteUtils.deleteFile(pathDecisionDb) && FileDeleteUtils.deleteFile("$pathDecisionDb-shm") &&FileDeleteUtils.deleteFile("$pathDecisionDb-wal")},
                async { FileDeleteUtils.deleteFile(pathRepositoryDb) && FileDeleteUtils.deleteFile("$pathRepositoryDb-shm") &&FileDeleteUtils.deleteFile("$pathRepositoryDb-wal")},
                async { FileDeleteUtils.deleteFile(pathPmsDb) && FileDeleteUtils.deleteFile("$pathPmsDb-shm") &&FileDeleteUtils.deleteFile("$pathPmsDb-wal")},
                async { FileDeleteUtils.deleteFile(pathRepositoryDbNew) && FileDeleteUtils.deleteFile("$pathRepositoryDbNew-shm") &&FileDeleteUtils.deleteFile("$pathRepositoryDbNew-wal")}
            )

            // result has one boolean per async block, in argument order. Inside each block &&
            // stops at the first false, so if the main file fails, its -shm and -wal files are not
            // tried.
            LogUtils2.info(TAG, "$DISCOVERY_CACHE_DB_NAME.db，$SUB_DOMAIN_CACHE_DB_NAME， $UMS_DECISION_DB_NAME clean result are:$result")

            // Example: [true, true, false, true, true, true] gives false, which is saved and makes
            // the next clean() call try all six again.
            val finalCleanResult = !result.contains(false)
            LogUtils2.info(TAG, "Cleaning completed: $finalCleanResult")

            // The flag is written last, so a crash before this point keeps the old value and
            // cleaning repeats.
            SharedPrefsUtils.putValue(
                AppContextHolder

                    .instance.getApplication(), CLEANER_STATUS, finalCleanResult
            )
        }
    }

    companion object {
        private const val TAG = "DbFilesCleaner"
        /**
         * Preference key for the success flag. Removing it makes cleaning run again.
         */
        private const val CLEANER_STATUS = "db_files_cleaner_status"

        private const val DISCOVERY_CACHE_DB_NAME = "discovery_cache"
        private const val SUB_DOMAIN_CACHE_DB_NAME = "subDomain_cache.db"
        private const val UMS_DECISION_DB_NAME = "ums_decision.db"
        private const val UMS_LOCAL_REPOSITORY_DB_NAME = "ums_local_repository.db"
        private const val UMS_PMS_DB_NAME = "ums_pms.db"
        private const val UMS_INSTRUCTION_DB_NAME = "ums_local_repository_new.db"
    }
}
