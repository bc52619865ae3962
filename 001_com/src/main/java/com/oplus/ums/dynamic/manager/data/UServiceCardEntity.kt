package com.oplus.ums.dynamic.manager.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = UServiceCardEntity.TABLE_NAME)
data class UServiceCardEntity(
    @ColumnInfo(name = SERVICE_ID) val serviceId: String,
    /**
     * 服务卡端的唯一ID
     */
    @ColumnInfo(name = SEEDLING_CARD_ID) val seedlingCardId: String,
    /**
     * 拉起时间戳
     */
    @ColumnInfo(name = LAUNCH_TIME) val launchTime: Long,
) {
    /**
     * Stays 0 until insert, so SQLite assigns the id; getAll fills it in afterwards from the id
     * column.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ROW_ID)
    var rowId: Long = 0

    companion object {
        const val TABLE_NAME = "u_service_card_info"
        const val ROW_ID = "id"
        const val SERVICE_ID = "service_id"
        const val SEEDLING_CARD_ID = "seedling_card_id"
        const val LAUNCH_TIME = "launch_time"
    }
}
