/*
 * Wraps the Room DAO so that failures inside a call do not reach the caller: each method logs,
 * forwards to the real DAO and, on any Throwable, passes it to handleDatabaseError on the database
 * and returns an empty list, 0 or an empty array instead.
 */
package com.oplus.ums.card.configuration.widget.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.handleDatabaseError
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.LazyThreadSafetyMode
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OperationWidgetConfigSafeDao : OperationWidgetConfigDao, KoinComponent {

    /**
     * Resolved from Koin on first access; the dao below is taken from this same instance.
     */
    internal val database by inject<OperationWidgetConfigDatabase>()

    /**
     * SYNCHRONIZED makes concurrent first callers share one DAO from the injected database.
     */
    private val dao: OperationWidgetConfigDao by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        database.getOperationWidgetConfigDao()
    }

    override fun getOperationWidgetConfigs(): List<OperationWidgetConfigPO> {
        // The database is read before runCatching, so a failure to resolve it is thrown to the
        // caller rather than handled.
        val db = database
        return runCatching {
            CardLogger.debug(
                "OperationWidgetConfigSafeDao", "getOperationWidgetCloudConfigs"
            )
            // A thrown error and an empty table both give an empty list.
            dao.getOperationWidgetConfigs()
        }.onFailure { db.handleDatabaseError(it) }
            .getOrNull() ?: listOf()
    }


    override fun deleteAllOperationWidgetConfigs(): Int {
        val db = database
        return runCatching {
            CardLogger.debug(
                "OperationWidgetConfigSafeDao", "deleteAllOperationWidgetCloudConfig"
            )
            // On failure 0 is returned, the same as when no rows were deleted.
            dao.deleteAllOperationWidgetConfigs()
        }.onFailure { db.handleDatabaseError(it) }
            .getOrNull() ?: 0
    }

    /**
     * Delete and insert run in one transaction, so a failed insert keeps the previous rows.
     */
    override fun replaceOperationWidgetConfigs(cloudConfigs: CopyOnWriteArrayList<OperationWidgetConfigPO>): LongArray {
        val db = database
        return runCatching {
            CardLogger.debug(
                "OperationWidgetConfigSafeDao", "replaceOperationWidgetConfigs"
            )
            // On failure an empty array is returned, with no row ids.
            dao.replaceOperationWidgetConfigs(cloudConfigs)
        }.onFailure { db.handleDatabaseError(it) }
            .getOrNull() ?: longArrayOf()
    }

    override fun insertOperationWidgetConfigs(cloudConfigs: CopyOnWriteArrayList<OperationWidgetConfigPO>): LongArray {
        val db = database
        return runCatching {
            CardLogger.debug(
                "OperationWidgetConfigSafeDao", "insertOperationWidgetConfigEntities"
            )
            // On failure an empty array is returned, with no row ids.
            dao.insertOperationWidgetConfigs(cloudConfigs)
        }.onFailure { db.handleDatabaseError(it) }
            .getOrNull() ?: longArrayOf()
    }
}
