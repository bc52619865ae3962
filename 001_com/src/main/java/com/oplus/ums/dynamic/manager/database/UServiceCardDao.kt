/*
 * Room access to the stored-card table u_service_card_info: rows are inserted one at a time,
 * removed per seedling card id, or read all together.
 */
package com.oplus.ums.dynamic.manager.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.oplus.ums.dynamic.manager.data.UServiceCardEntity

@Dao
interface UServiceCardDao {
    /**
     * REPLACE deletes any row that clashes on a unique key before it inserts the new one; the
     * result is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(config: UServiceCardEntity): Long

    @Query("DELETE FROM u_service_card_info WHERE seedling_card_id = :seedlingCardId")
    fun deleteBySeedlingCardId(seedlingCardId: String?): Int

    @Query("SELECT * FROM u_service_card_info")
    fun getAll(): ArrayList<UServiceCardEntity>
}
