/*
 * Copies the rows of the legacy operation_widget_cloud_config table into
 * operation_widget_cloud_config_v2 when Room first creates the new database, then empties the
 * legacy table. The file check decides whether there is anything to copy. Every error is logged
 * and swallowed, so a failed copy never stops the new database from being created.
 */
package com.oplus.ums.card.configuration.widget.data

import com.oplus.ums.card.common.log.CardLogger
import java.io.File
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

class OldDataMigrationCallback : RoomDatabase.Callback() {
    /**
     * Room calls onCreate only once, when the database file is first created, so the copy never
     * runs again on later opens.
     */
    override fun onCreate(db: SupportSQLiteDatabase) {
        try {
            val widgetConfigDataBaseHelper = WidgetConfigDataBaseHelper()
            val exists: Boolean = try {
                val file = File(widgetConfigDataBaseHelper.databasePath)
                file.exists()
            } catch (e: Throwable) {
                CardLogger.errorWithThrowable(TAG, "get file error:", e)
                false
            }
            if (exists) {
                val oldData = widgetConfigDataBaseHelper.getOldData()
                for (item in oldData) {
                    // With CONFLICT_REPLACE a duplicate key
                    // replaces the row instead of stopping the copy.
                    db.insert("operation_widget_cloud_config_v2", SQLiteDatabase.CONFLICT_REPLACE, item)
                }
                // This runs only after every insert has returned, because an insert failure jumps
                // to the outer catch and leaves the legacy rows in place.
                widgetConfigDataBaseHelper.database.execSQL("DELETE FROM operation_widget_cloud_config")
            } else {
                CardLogger.debug(TAG, "not exist old data")
            }
        } catch (e: Throwable) {
            CardLogger.errorWithThrowable(TAG, "error: ", e)
        }
    }

    companion object {
        private const val TAG = "WidgetConfigDataBaseHelper"
    }

}
