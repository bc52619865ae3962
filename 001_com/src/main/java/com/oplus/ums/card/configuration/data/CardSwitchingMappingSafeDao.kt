package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CardSwitchingMappingSafeDao : CardSwitchingMappingDao, KoinComponent {

    private val cardDatabase by inject<CardConfigDatabase>()

    private val dao by lazy { cardDatabase.getCardSwitchingDao() }

    private val mutex by lazy { Mutex(false) }

    override suspend fun insertCardSwitchingMappings(list: List<CardSwitchingMapping>): LongArray {
        CardLogger.debugLazy(TAG) { "insertCardSwitchingMappings $list" }
        // A failure yields an empty array rather than an exception, so callers cannot tell it
        // apart from inserting nothing.
        return safeAction { insertCardSwitchingMappings(list) } ?: longArrayOf()
    }

    override suspend fun getCardSwitchingMappings(): List<CardSwitchingMapping> {
        CardLogger.debugLazy(TAG) { "getCardSwitchingMappings" }
        // On failure an empty list is returned, the same as when no mappings exist.
        return safeAction { getCardSwitchingMappings() } ?: emptyList()
    }

    override suspend fun deleteAndInsertInTransaction(list: List<CardSwitchingMapping>) {
        CardLogger.debugLazy(TAG) { "deleteAndInsertInTransaction $list" }
        safeAction { deleteAndInsertInTransaction(list) }
    }

    // Runs the action under the mutex; on any failure the database error handler is invoked and null returned.
    private suspend inline fun <R> safeAction(block: suspend CardSwitchingMappingDao.() -> R): R? {
        val database = cardDatabase
        return try {
            // Every call runs through one mutex, so inserts, reads and the delete-and-insert never
            // overlap within this instance.
            mutex.withLock { dao.block() }
        } catch (t: Throwable) {
            database.handleDatabaseError(t)
            null
        }
    }

    companion object {
        private const val TAG = "CardSwitchingMappingSafeDao"
    }
}
