/*
 * Supplies Room's insertion adapter for operation_widget_cloud_config_v2. createQuery gives an
 * INSERT OR REPLACE statement with one placeholder per column, and bind fills those placeholders
 * from an OperationWidgetConfigPO. Room compiles the query once and calls bind for each entity
 * before executing it, so the index order in bind must stay aligned with the column list in the
 * query.
 */
package com.oplus.ums.card.configuration.widget.data

import com.oplus.ums.card.configuration.data.convert.CardMaintainVoConverter
import android.annotation.SuppressLint
import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement

@SuppressLint("RestrictedApi")
class OperationWidgetConfigInsertAdapter(
    val dao: OperationWidgetConfigDaoImpl,
    database: OperationWidgetConfigDatabase,
) : EntityInsertionAdapter<OperationWidgetConfigPO>(database) {
    /**
     * Indexes are 1-based and follow the column order in createQuery; for example, index 5 is
     * `type` and index 36 is `cardMaintain`. Int fields widen to Long because SQLite binds
     * integers as 64-bit values.
     */
    override fun bind(statement: SupportSQLiteStatement, entity: OperationWidgetConfigPO) {
        statement.bindLong(1, entity.groupId.toLong())
        statement.bindString(2, entity.groupTitle)
        statement.bindString(3, entity.groupIcon)
        statement.bindLong(4, entity.groupOrder.toLong())
        statement.bindLong(5, entity.type.toLong())
        statement.bindString(6, entity.name)
        statement.bindString(7, entity.desc)
        statement.bindString(8, entity.preview)
        statement.bindString(9, entity.previewSw480)
        statement.bindLong(10, entity.size.toLong())
        statement.bindLong(11, entity.orderInGroup.toLong())
        statement.bindString(12, entity.packageName)
        statement.bindString(13, entity.componentName)
        statement.bindLong(14, entity.category.toLong())
        // The Boolean is written as 1 or 0, which the DAO reads back with a non-zero test.
        statement.bindLong(15, (if (entity.resizable) 1 else 0).toLong())
        statement.bindLong(16, entity.operatingIcon.toLong())
        statement.bindLong(17, entity.displayArea.toLong())
        statement.bindLong(18, entity.minWidth.toLong())
        statement.bindLong(19, entity.minHeight.toLong())
        statement.bindString(20, entity.loadingIcon)
        statement.bindString(21, entity.loadingBgIcon)
        statement.bindLong(22, entity.reservedFlag.toLong())
        statement.bindLong(23, entity.defaultSubscribed.toLong())
        statement.bindLong(24, entity.protocol.toLong())
        statement.bindString(25, entity.serviceId)
        statement.bindString(26, entity.skeletonPicPath)
        statement.bindString(27, entity.skeletonDarkPicPath)
        statement.bindString(28, entity.loadFailPicPath)
        statement.bindString(29, entity.loadFailDp)
        statement.bindLong(30, entity.showTitle.toLong())
        statement.bindString(31, entity.extras)
        statement.bindLong(32, entity.cardCfgType.toLong())
        statement.bindString(33, entity.preShowPkgName)
        statement.bindString(34, entity.preShowPkgMinVersion)
        statement.bindLong(35, entity.priority.toLong())
        // cardMaintain is stored as JSON text produced by the converter. The DAO turns it back
        // into an object with fromJson.
        statement.bindString(
            36,
            CardMaintainVoConverter.toJson(entity.cardMaintain)
        )
    }

    /**
     * With OR REPLACE, when a new row conflicts with a unique or primary key, SQLite deletes the
     * old row and inserts the new one. Re-inserting the same key therefore overwrites the row
     * instead of failing.
     */
    override fun createQuery(): String {
        return "INSERT OR REPLACE INTO `operation_widget_cloud_config_v2` (`groupId`,`groupTitle`,`groupIcon`,`groupOrder`,`type`,`name`,`desc`,`preview`,`previewSw480`,`size`,`orderInGroup`,`packageName`,`componentName`,`category`,`resizable`,`operatingIcon`,`displayArea`,`minWidth`,`minHeight`,`loadingIcon`,`loadingBgIcon`,`reservedFlag`,`defaultSubscribed`,`protocol`,`serviceId`,`skeletonPicPath`,`skeletonDarkPicPath`,`loadFailPicPath`,`loadFailDp`,`showTitle`,`extras`,`cardCfgType`,`preShowPkgName`,`preShowPkgMinVersion`,`priority`,`cardMaintain`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    }
}
