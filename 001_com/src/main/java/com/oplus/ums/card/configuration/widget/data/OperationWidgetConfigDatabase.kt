/*
 * Abstract Room database whose only member supplies the operation widget configuration DAO.
 */
package com.oplus.ums.card.configuration.widget.data

import androidx.room.RoomDatabase

/**
 * desc   : 运营卡片云端配置数据库
 */
abstract class OperationWidgetConfigDatabase : RoomDatabase() {

    abstract fun getOperationWidgetConfigDao(): OperationWidgetConfigDao
}
