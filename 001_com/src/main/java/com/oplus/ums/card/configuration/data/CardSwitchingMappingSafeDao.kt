/*
 * Serializes every card-switching mapping operation behind one per-instance mutex and delegates it
 * to the DAO from the injected database. All five public methods go through safeAction, so a
 * failure reaches the caller as an empty array, an empty list or a silent return instead of an
 * exception.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CardSwitchingMappingSafeDao : CardSwitchingMappingDao, KoinComponent {

    private val cardDatabase by inject<CardConfigDatabase>()

    /**
     * Resolved on first use, which also triggers the injected database lookup.
     */
    private val dao by lazy { cardDatabase.getCardSwitchingDao() }

    private val mutex by lazy { Mutex(false) }

    override suspend fun insertAll(data: List<CardSwitchingMapping>): LongArray {
        CardLogger.debugLazy(TAG) { "insertCardSwitchingMappings $data" }
        // The block's receiver is the wrapped dao, so this insertAll calls the database DAO rather
        // than recursing into this method.
        return safeAction { insertAll(data) } ?: longArrayOf()
    }

    override suspend fun deleteAll(data: List<CardSwitchingMapping>) {
        safeAction { deleteAll(data) }
    }

    override suspend fun getAll(): List<CardSwitchingMapping> {
        CardLogger.debugLazy(TAG) { "getCardSwitchingMappings" }
        return safeAction { getAll() } ?: emptyList()
    }

    override suspend fun deleteAllMappings() {
        safeAction { deleteAllMappings() }
    }

    override suspend fun deleteAndInsertInTransaction(data: List<CardSwitchingMapping>) {
        CardLogger.debugLazy(TAG) { "deleteAndInsertInTransaction $data" }
        safeAction { deleteAndInsertInTransaction(data) }
    }

    // Runs the action under the mutex; on any failure other than cancellation the database error handler is invoked and null returned.
    private suspend inline fun <R> safeAction(block: suspend CardSwitchingMappingDao.() -> R): R? {
        val database = cardDatabase
        return try {
            mutex.withLock { dao.block() }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being reported to the
            // database error handler.
            throw e
        } catch (t: Throwable) {
            database.handleDatabaseError(t)
            null
        }
    }

    companion object {
        private const val TAG = "CardSwitchingMappingSafeDao"
    }
}
