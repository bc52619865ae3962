package com.oplus.ums.dynamic.utils

import android.content.Context
import com.oplus.ums.dynamic.manager.database.UServiceCardRepository

class SeedlingCardStore private constructor(context: Context) {
    /**
     * Holds the application context so the singleton does not keep an Activity alive.
     */
    private val contextLazy = lazy { context.applicationContext }
    internal val databaseLazy = lazy { UServiceCardRepository(contextLazy.value) }

    /** The stored cards of the running services. */
    val data: UServiceCardRepository
        get() = databaseLazy.value

    /** Drops the stored row of the card; the count of rows deleted, 0 when the table can't be written. */
    fun deleteCardBySeedlingCardId(seedlingCardId: String): Int = data.deleteCard(seedlingCardId) ?: 0

    fun deleteCard(seedlingCardId: String): Int = deleteCardBySeedlingCardId(seedlingCardId)

    fun queryCardCount(seedlingCardId: String): Int {
        val databaseExecution = databaseLazy.value
        // A null count from the repository is reported as 0.
        return databaseExecution.queryCardCount(seedlingCardId) ?: 0
    }

    companion object {
        @Volatile
        private var instance: SeedlingCardStore? = null

        fun getInstance(context: Context): SeedlingCardStore {
            // Double-checked locking; the Volatile field makes the published instance visible to
            // other threads.
            return instance ?: synchronized(this) {
                instance ?: SeedlingCardStore(context).also { instance = it }
            }
        }
    }
}
