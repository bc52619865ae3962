/*
 * Hand-written Room statements for u_service_card_info: an insertion adapter that binds one
 * UServiceCardEntity, and two shared delete statements, one for a single seedling card and one for
 * every row.
 */
package com.oplus.ums.dynamic.manager.database

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import com.oplus.ums.dynamic.manager.data.UServiceCardEntity

/** Insert of one card row; a row id of 0 lets SQLite assign the next id. */
class UServiceCardEntityInsertionAdapter(database: RoomDatabase) : EntityInsertionAdapter<UServiceCardEntity>(database) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `u_service_card_info` (`service_id`,`seedling_card_id`,`launch_time`,`id`) VALUES (?,?,?,nullif(?, 0))"

    /**
     * The indices follow the column list of the query: 1 service_id, 2 seedling_card_id, 3
     * launch_time, 4 id.
     */
    override fun bind(statement: SupportSQLiteStatement, entity: UServiceCardEntity) {
        statement.bindString(1, entity.serviceId)
        statement.bindString(2, entity.seedlingCardId)
        statement.bindLong(3, entity.launchTime)
        statement.bindLong(4, entity.rowId)
    }
}

/**
 * The caller binds the seedling card id to the one placeholder; SharedSQLiteStatement reuses one
 * compiled statement across calls.
 */
class DeleteBySeedlingCardIdStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = "DELETE FROM u_service_card_info WHERE seedling_card_id = ?"
}

class ClearAllStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = "DELETE FROM u_service_card_info"
}
