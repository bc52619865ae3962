/*
 * Runs one of two callbacks chosen by caseIndex. Case 0 logs the size of a changed operation
 * widget config list and calls notifyChange on the captured proxy with "WidgetConfigChange". Any
 * other index adds an extras column to the operation widget cloud config table on the captured
 * database.
 */
package com.oplus.ums.card.configuration.proxy

import com.oplus.ums.card.common.log.CardLogger
import androidx.sqlite.db.SupportSQLiteDatabase

class ProxyCallbackHandler(val captured: Any, val caseIndex: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                    val receiver = captured as OperationWidgetConfigProviderProxy
                    val list = p1 as List<*>
                    // The list must be a List, but only its size is logged.
                    CardLogger.infoChunked("OperationWidgetConfigProviderProxy", "subscribeOperationWidgetConfigChanged, size:${list.size}", false)
                    receiver.notifyChange("WidgetConfigChange")
                    Unit
            }
            else -> {
                    val receiver = captured as SupportSQLiteDatabase
                    val db = p1 as SupportSQLiteDatabase
                    // A NOT NULL column added to a table that already has rows needs the
                    // empty-string default so those rows get a value. Running the statement again
                    // fails because the column already exists.
                    receiver.execSQL("ALTER TABLE operation_widget_cloud_config_v2 ADD COLUMN extras TEXT NOT NULL DEFAULT ''")
                    Unit
            }
        }
    }
}
