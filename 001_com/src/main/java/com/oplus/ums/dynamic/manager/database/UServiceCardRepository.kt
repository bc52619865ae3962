package com.oplus.ums.dynamic.manager.database

import android.content.Context
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.dynamic.manager.data.UServiceCardEntity

class UServiceCardRepository(
    val uServiceCardDao: UServiceCardDao
) {

    constructor(context: Context) : this(UServiceCardDatabase.getInstance(context).uServiceCardDao())

    /** How many stored rows belong to the seedling card; null when the table can't be read. */
    fun queryCardCount(seedlingCardId: String): Int? =
        safeUse { uServiceCardDao.getAll().count { it.seedlingCardId == seedlingCardId } }

    /** The stored cards, newest first, at most [limit] of them. */
    fun fetchValidCard(limit: Int): List<UServiceCardEntity> =
        uServiceCardDao.getAll().sortedByDescending { it.launchTime }.take(limit)

    fun <T> safeUse(block: () -> T): T? = Companion.safeUse(block)

    /** Stores the card's row; its row id, or null when the table can't be written. */
    fun insertServiceCard(entity: UServiceCardEntity): Long? = safeUse { uServiceCardDao.insert(entity) }

    /** Deletes the card's rows; how many, or null when the table can't be written. */
    fun deleteCard(seedlingCardId: String): Int? = safeUse { uServiceCardDao.deleteBySeedlingCardId(seedlingCardId) }

    @Suppress("TooGenericExceptionCaught")
    companion object {
        /**
         * Runs the block and turns any Throwable into null after logging, so callers cannot tell a
         * failed call from a block that itself returned null.
         */
        fun <T> safeUse(block: () -> T): T? {
            return try {
                block()
            } catch (ignore: Throwable) {
                LogUtils2.e("UServiceCardRepository", "safeUseUServiceCardDao, has error: " + ignore.message)
                null
            }
        }
    }
}
