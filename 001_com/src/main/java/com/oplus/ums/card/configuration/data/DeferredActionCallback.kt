/*
 * Updates an existing CardConfig row from a CardConfigPo, acting as a Room update adapter on the
 * given database. createQuery supplies one UPDATE statement that sets 53 columns and finds the row
 * by type, name and packageName. bind fills all 56 placeholders from one entity, in the same
 * order. Room's adapter compiles that query, calls bind for each entity and executes it, counting
 * the rows changed.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.configuration.data.convert.CardMaintainVoConverter
import com.oplus.ums.card.configuration.data.po.CardConfigPo
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.EntityDeletionOrUpdateAdapter

class DeferredActionCallback(
    @JvmField val cardConfigDao: CardConfigDao2,
    database: CardConfigDatabase
) : EntityDeletionOrUpdateAdapter<CardConfigPo>(database) {

    /**
     * UPDATE OR ABORT stops this statement and undoes its change on a constraint violation, while
     * earlier statements in any open transaction stay in place. The column order fixes the bind
     * indexes: groupId is 1, priority is 53, and the WHERE keys are 54 to 56.
     */
    override fun createQuery(): String {
        return "UPDATE OR ABORT `CardConfig` SET `groupId` = ?,`groupTitle` = ?,`groupIcon` = ?,`groupOrder` = ?,`type` = ?,`name` = ?,`desc` = ?,`preview` = ?,`previewSw480` = ?,`size` = ?,`orderInGroup` = ?,`packageName` = ?,`componentName` = ?,`category` = ?,`resizable` = ?,`minUiEngineVer` = ?,`supportActiveUpdate` = ?,`minActiveUpdateInterval` = ?,`updatePriority` = ?,`maxUpdateFrequency` = ?,`operatingIcon` = ?,`settingUrl` = ?,`displayArea` = ?,`minWidth` = ?,`minHeight` = ?,`loadingIcon` = ?,`loadingBgIcon` = ?,`reservedFlag` = ?,`defaultSubscribed` = ?,`childModel` = ?,`protocol` = ?,`serviceId` = ?,`dragonflyType` = ?,`dragonflySecure` = ?,`dragonflyService` = ?,`skeletonPicPath` = ?,`skeletonDarkPicPath` = ?,`loadFailPicPath` = ?,`loadFailDp` = ?,`showTitle` = ?,`miniAppIcon` = ?,`isDarkStyle` = ?,`showWhenLocked` = ?,`instantCardUrl` = ?,`identification` = ?,`cardMaintain` = ?,`darkPreview` = ?,`materialPreview` = ?,`materialDarkPreview` = ?,`distributeType` = ?,`bizPkgName` = ?,`extras` = ?,`priority` = ? WHERE `type` = ? AND `name` = ? AND `packageName` = ?"
    }

    /**
     * Binds every value by position, so adding or moving a column in the query means shifting the
     * indexes below to match. Booleans are written as 1 or 0, and Int fields are widened to Long.
     */
    override fun bind(statement: SupportSQLiteStatement, entity: CardConfigPo) {
        statement.bindLong(1, entity.groupId.toLong())
        statement.bindString(2, entity.groupTitle)
        statement.bindString(3, entity.groupIcon)
        statement.bindLong(4, entity.groupOrder.toLong())
        // type, name and packageName are read once into locals because each is bound twice, first
        // in the SET list and again as a WHERE key. As a result, the update never changes those
        // three columns and only finds a row whose keys already equal the entity's.
        val type = entity.type.toLong()
        statement.bindLong(5, type)
        val name = entity.name
        statement.bindString(6, name)
        statement.bindString(7, entity.desc)
        statement.bindString(8, entity.preview)
        statement.bindString(9, entity.previewSw480)
        statement.bindLong(10, entity.size.toLong())
        statement.bindLong(11, entity.orderInGroup.toLong())
        val packageName = entity.packageName
        statement.bindString(12, packageName)
        statement.bindString(13, entity.componentName)
        statement.bindLong(14, entity.category.toLong())
        statement.bindLong(15, if (entity.resizable) 1L else 0L)
        statement.bindLong(16, entity.minUiEngineVer.toLong())
        statement.bindLong(17, if (entity.supportActiveUpdate) 1L else 0L)
        statement.bindLong(18, entity.minActiveUpdateInterval.toLong())
        statement.bindLong(19, entity.updatePriority.toLong())
        statement.bindLong(20, entity.maxUpdateFrequency.toLong())
        statement.bindLong(21, entity.operatingIcon.toLong())
        statement.bindString(22, entity.settingUrl)
        statement.bindLong(23, entity.displayArea.toLong())
        statement.bindLong(24, entity.minWidth.toLong())
        statement.bindLong(25, entity.minHeight.toLong())
        statement.bindString(26, entity.loadingIcon)
        statement.bindString(27, entity.loadingBgIcon)
        statement.bindLong(28, entity.reservedFlag.toLong())
        statement.bindLong(29, entity.defaultSubscribed.toLong())
        statement.bindLong(30, entity.childModel.toLong())
        statement.bindLong(31, entity.protocol.toLong())
        statement.bindString(32, entity.serviceId)
        statement.bindLong(33, entity.dragonflyType.toLong())
        statement.bindLong(34, if (entity.dragonflySecure) 1L else 0L)
        statement.bindString(35, entity.dragonflyService)
        statement.bindString(36, entity.skeletonPicPath)
        statement.bindString(37, entity.skeletonDarkPicPath)
        statement.bindString(38, entity.loadFailPicPath)
        statement.bindString(39, entity.loadFailDp)
        statement.bindLong(40, entity.showTitle.toLong())
        statement.bindString(41, entity.miniAppIcon)
        statement.bindLong(42, if (entity.isDarkStyle) 1L else 0L)
        statement.bindLong(43, if (entity.showWhenLocked) 1L else 0L)
        statement.bindString(44, entity.instantCardUrl)
        statement.bindString(45, entity.identification)
        // cardMaintain is stored through its converter, not as it is held on the entity.
        statement.bindString(46, CardMaintainVoConverter.toJson(entity.cardMaintain))
        statement.bindString(47, entity.darkPreview)
        statement.bindString(48, entity.materialPreview)
        statement.bindString(49, entity.materialDarkPreview)
        statement.bindString(50, entity.distributeType)
        statement.bindString(51, entity.bizPkgName)
        statement.bindString(52, entity.extras)
        statement.bindLong(53, entity.priority.toLong())
        // Values for the WHERE clause
        statement.bindLong(54, type)
        statement.bindString(55, name)
        statement.bindString(56, packageName)
    }
}
