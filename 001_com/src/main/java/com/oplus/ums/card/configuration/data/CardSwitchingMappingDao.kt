/*
 * Room data-access interface for CardSwitchingMapping rows, with bulk insert, bulk delete,
 * read-all and a transactional full replacement. Every method is a suspend function.
 */
package com.oplus.ums.card.configuration.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping

/**
 * 卡片切换映射数据访问对象
 */
@Dao
interface CardSwitchingMappingDao {

    /**
     * Returns one row id per inserted item, in list order.
     */
    @Insert
    suspend fun insertAll(data: List<CardSwitchingMapping>): LongArray

    @Delete
    suspend fun deleteAll(data: List<CardSwitchingMapping>)

    @Query("SELECT * FROM CardSwitchingMapping")
    suspend fun getAll(): List<CardSwitchingMapping>

    /**
     * 删除所有并更新映射，删除和插入为原子化操作
     */
    @Transaction
    suspend fun deleteAndInsertInTransaction(data: List<CardSwitchingMapping>) {
        /**
         * 先删除全部，不论是否过期
         */
        deleteAllMappings()
        // Runs only after the table is emptied. If it throws, the transaction also undoes the
        // delete, so the old mappings survive.
        insertAll(data)
    }

    @Query("DELETE FROM CardSwitchingMapping")
    suspend fun deleteAllMappings()
}
