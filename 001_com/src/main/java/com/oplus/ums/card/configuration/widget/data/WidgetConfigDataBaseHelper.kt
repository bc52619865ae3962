/*
 * Opens the legacy operation-widget.db file directly with the platform SQLiteDatabase and reads
 * every row of its operation_widget_cloud_config table as ContentValues for copying into the new
 * table. The Context comes from Koin and is needed to build databasePath. The connection opens
 * lazily on first access to database, so a caller can first check that the file exists. getOldData
 * and the migration's DELETE both use that one connection.
 */
package com.oplus.ums.card.configuration.widget.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.oplus.ums.card.common.log.CardLogger
import java.io.File
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class WidgetConfigDataBaseHelper : KoinComponent {
    /**
     * inject resolves lazily, but databasePath reads the context while the object is being built.
     * Constructing this helper therefore needs Koin to already provide a Context.
     */
    private val context: Context by inject()

    /**
     * The path is built from the package name. For example, a package com.example.app gives
     * data/data/com.example.app/databases/operation-widget.db.
     */
    val databasePath =
        "data${File.separator}data${File.separator}${context.packageName}${File.separator}databases${File.separator}operation-widget.db"

    /**
     * The database is opened read-write without the create flag, so a missing file makes
     * openDatabase throw rather than create an empty database. Nothing in this class closes the
     * connection.
     */
    val database: SQLiteDatabase by lazy {
        SQLiteDatabase.openDatabase(
            databasePath,
            null,
            SQLiteDatabase.OPEN_READWRITE
        )
    }

    /**
     * Returns one ContentValues per legacy row, or an empty list when the table has no rows. If
     * the table does not exist, rawQuery throws to the caller.
     */
    fun getOldData(): ArrayList<ContentValues> {
        val values: ArrayList<ContentValues> = ArrayList<ContentValues>()
        val cursor = database.rawQuery("SELECT * FROM operation_widget_cloud_config", null)
        try {
            // moveToFirst both tests for rows and positions the cursor on the first one. Column
            // indexes are looked up only when at least one row exists.
            if (cursor.moveToFirst()) {
                // 直接使用字段名获取列索引
                val groupIdIndex = cursor.getColumnIndexOrThrow("groupId")
                val groupTitleIndex = cursor.getColumnIndexOrThrow("groupTitle")
                val groupIconIndex = cursor.getColumnIndexOrThrow("groupIcon")
                val groupOrderIndex = cursor.getColumnIndexOrThrow("groupOrder")
                val typeIndex = cursor.getColumnIndexOrThrow("type")
                val nameIndex = cursor.getColumnIndexOrThrow("name")
                val descIndex = cursor.getColumnIndexOrThrow("desc")
                val previewIndex = cursor.getColumnIndexOrThrow("preview")
                val previewSw480Index = cursor.getColumnIndexOrThrow("previewSw480")
                val sizeIndex = cursor.getColumnIndexOrThrow("size")
                val orderInGroupIndex = cursor.getColumnIndexOrThrow("orderInGroup")
                val packageNameIndex = cursor.getColumnIndexOrThrow("packageName")
                val componentNameIndex = cursor.getColumnIndexOrThrow("componentName")
                val categoryIndex = cursor.getColumnIndexOrThrow("category")
                val resizableIndex = cursor.getColumnIndexOrThrow("resizable")
                val operatingIconIndex = cursor.getColumnIndexOrThrow("operatingIcon")
                val displayAreaIndex = cursor.getColumnIndexOrThrow("displayArea")
                val minWidthIndex = cursor.getColumnIndexOrThrow("minWidth")
                val minHeightIndex = cursor.getColumnIndexOrThrow("minHeight")
                val loadingIconIndex = cursor.getColumnIndexOrThrow("loadingIcon")
                val loadingBgIconIndex = cursor.getColumnIndexOrThrow("loadingBgIcon")
                val reservedFlagIndex = cursor.getColumnIndexOrThrow("reservedFlag")
                val defaultSubscribedIndex = cursor.getColumnIndexOrThrow("defaultSubscribed")
                val protocolIndex = cursor.getColumnIndexOrThrow("protocol")
                val serviceIdIndex = cursor.getColumnIndex("serviceId")

                // This is a do-while because the cursor already sits on the first row after
                // moveToFirst.
                do {
                    // Only the legacy columns are passed here. Every other OperationWidgetConfigPO
                    // field keeps its constructor default.
                    val configPO = OperationWidgetConfigPO(
                        groupId = cursor.getInt(groupIdIndex),
                        groupTitle = cursor.getStringOrEmpty(groupTitleIndex),
                        groupIcon = cursor.getStringOrEmpty(groupIconIndex),
                        groupOrder = cursor.getInt(groupOrderIndex),
                        type = cursor.getInt(typeIndex),
                        name = cursor.getStringOrEmpty(nameIndex),
                        desc = cursor.getStringOrEmpty(descIndex),
                        preview = cursor.getStringOrEmpty(previewIndex),
                        previewSw480 = cursor.getStringOrEmpty(previewSw480Index),
                        size = cursor.getInt(sizeIndex),
                        orderInGroup = cursor.getInt(orderInGroupIndex),
                        packageName = cursor.getStringOrEmpty(packageNameIndex),
                        componentName = cursor.getStringOrEmpty(componentNameIndex),
                        category = cursor.getInt(categoryIndex),
                        resizable = cursor.getInt(resizableIndex) != 0,
                        operatingIcon = cursor.getInt(operatingIconIndex),
                        displayArea = cursor.getInt(displayAreaIndex),
                        minWidth = cursor.getInt(minWidthIndex),
                        minHeight = cursor.getInt(minHeightIndex),
                        loadingIcon = cursor.getStringOrEmpty(loadingIconIndex),
                        loadingBgIcon = cursor.getStringOrEmpty(loadingBgIconIndex),
                        reservedFlag = cursor.getInt(reservedFlagIndex),
                        defaultSubscribed = cursor.getInt(defaultSubscribedIndex),
                        protocol = cursor.getInt(protocolIndex),
                        serviceId = if (serviceIdIndex >= 0 && !cursor.isNull(serviceIdIndex)) cursor.getString(serviceIdIndex) else "",
                    )
                    // Each PO is converted to ContentValues, which the migration callback inserts
                    // into the v2 table.
                    values.add(configPO.toContentValues())
                } while (cursor.moveToNext())
            } else {
                // This branch runs when the table exists but has no rows.
                CardLogger.warn(TAG, "cursor: $cursor")
            }
        } finally {
            // The cursor is closed even if a column lookup or row conversion throws.
            cursor.close()
        }
        CardLogger.debug(TAG, "getOldData size: " + values.size)
        return values
    }

    companion object {
        private const val TAG = "WidgetConfigDataBaseHelper"

        // 辅助扩展函数，处理字符串字段，避免 NPE
        private fun Cursor.getStringOrEmpty(columnIndex: Int): String {
            // A NULL column becomes an empty string. For example, a row with a NULL groupTitle
            // migrates with an empty title.
            return if (isNull(columnIndex)) "" else getString(columnIndex)
        }
    }
}
