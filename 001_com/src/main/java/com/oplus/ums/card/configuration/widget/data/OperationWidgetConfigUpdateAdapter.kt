/*
 * Supplies Room's update adapter for operation_widget_cloud_config_v2. createQuery is an UPDATE OR
 * ABORT that sets every column and picks rows by `type`. bind fills the 36 SET placeholders in
 * column order, then binds a 37th value for the WHERE clause. The SET order must stay aligned with
 * bind, which uses the same order as the insert adapter.
 */
package com.oplus.ums.card.configuration.widget.data

import com.oplus.ums.card.configuration.data.convert.CardMaintainVoConverter
import android.annotation.SuppressLint
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.sqlite.db.SupportSQLiteStatement

@SuppressLint("RestrictedApi")
class OperationWidgetConfigUpdateAdapter(
    val dao: OperationWidgetConfigDaoImpl,
    database: OperationWidgetConfigDatabase,
) : EntityDeletionOrUpdateAdapter<OperationWidgetConfigPO>(database) {
    /**
     * Indexes 1 to 36 match the SET list in createQuery one to one.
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
        // The Boolean is written as 1 or 0, the same encoding the insert adapter uses.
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
        statement.bindString(
            36,
            CardMaintainVoConverter.toJson(entity.cardMaintain)
        )
        // This binds the WHERE value, which is the entity's type again. For example, an entity
        // with type 7 binds 7 at both index 5 and index 37. That rewrites every row whose type is
        // 7, and type itself stays 7.
        statement.bindLong(37, entity.type.toLong())
    }

    /**
     * With OR ABORT, a constraint failure stops only this statement and undoes its changes, while
     * any surrounding transaction stays open. Because rows are matched by type, one call can
     * change several rows or none.
     */
    override fun createQuery(): String {
        return "UPDATE OR ABORT `operation_widget_cloud_config_v2` SET `groupId` = ?," +
                "`groupTitle` = ?,`groupIcon` = ?,`groupOrder` = ?,`type` = ?," +
                "`name` = ?,`desc` = ?,`preview` = ?,`previewSw480` = ?,`size` = ?," +
                "`orderInGroup` = ?,`packageName` = ?,`componentName` = ?,`category` = ?," +
                "`resizable` = ?,`operatingIcon` = ?,`displayArea` = ?,`minWidth` = ?," +
                "`minHeight` = ?,`loadingIcon` = ?,`loadingBgIcon` = ?,`reservedFlag` = ?," +
                "`defaultSubscribed` = ?,`protocol` = ?,`serviceId` = ?,`skeletonPicPath` = ?," +
                "`skeletonDarkPicPath` = ?,`loadFailPicPath` = ?,`loadFailDp` = ?,`showTitle` = ?," +
                "`extras` = ?,`cardCfgType` = ?,`preShowPkgName` = ?,`preShowPkgMinVersion` = ?," +
                "`priority` = ?,`cardMaintain` = ?" +
                " WHERE `type` = ?"
    }
}
