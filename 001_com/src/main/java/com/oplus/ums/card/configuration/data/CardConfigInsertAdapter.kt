/*
 * Writes CardConfigPo rows into the CardConfig table through Room's EntityInsertionAdapter,
 * replacing any row that clashes on a unique key. createQuery supplies a single insert statement
 * with 53 positional placeholders, and bind fills them from one entity, so the column list and the
 * bind indices must stay in step. Booleans are stored as 1 or 0, numeric fields as 64-bit
 * integers, and the cardMaintain object as JSON text.
 */
package com.oplus.ums.card.configuration.data

import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import com.oplus.ums.card.configuration.data.convert.CardMaintainVoConverter
import com.oplus.ums.card.configuration.data.po.CardConfigPo

/**
 * Room compiles the createQuery text into a statement, calls bind once for each entity it inserts,
 * and then executes it.
 */
class OapsConfigInsertAdapter(val dao: CardConfigDao?, database: CardConfigDatabase) :
    EntityInsertionAdapter<CardConfigPo>(database) {

    override fun createQuery(): String {
        // With OR REPLACE, a new row whose key matches an existing one deletes the old row and
        // inserts the new one, so a repeated insert acts as an update. Adding a column means
        // adding a name here, one more "?" and a bind call with the next index.
        return "INSERT OR REPLACE INTO `CardConfig` (`groupId`,`groupTitle`,`groupIcon`,`groupOrder`,`type`,`name`,`desc`,`preview`,`previewSw480`,`size`,`orderInGroup`,`packageName`,`componentName`,`category`,`resizable`,`minUiEngineVer`,`supportActiveUpdate`,`minActiveUpdateInterval`,`updatePriority`,`maxUpdateFrequency`,`operatingIcon`,`settingUrl`,`displayArea`,`minWidth`,`minHeight`,`loadingIcon`,`loadingBgIcon`,`reservedFlag`,`defaultSubscribed`,`childModel`,`protocol`,`serviceId`,`dragonflyType`,`dragonflySecure`,`dragonflyService`,`skeletonPicPath`,`skeletonDarkPicPath`,`loadFailPicPath`,`loadFailDp`,`showTitle`,`miniAppIcon`,`isDarkStyle`,`showWhenLocked`,`instantCardUrl`,`identification`,`cardMaintain`,`darkPreview`,`materialPreview`,`materialDarkPreview`,`distributeType`,`bizPkgName`,`extras`,`priority`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    }

    /**
     * SQLite parameter indices start at 1, and each index is the position of its column in
     * createQuery: index 1 is groupId and index 53 is priority. Text columns use bindString, whose
     * Kotlin parameter is a non-null String.
     */
    override fun bind(statement: SupportSQLiteStatement, entity: CardConfigPo) {
        // bindLong is the only integer binder, so Int fields are widened to Long with no loss.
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
        // The boolean becomes an integer: resizable = true binds 1 and false binds 0. The other
        // boolean columns at indices 17, 34, 42 and 43 follow the same rule.
        statement.bindLong(15, (if (entity.resizable) 1 else 0).toLong())
        statement.bindLong(16, entity.minUiEngineVer.toLong())
        statement.bindLong(17, (if (entity.supportActiveUpdate) 1 else 0).toLong())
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
        statement.bindLong(34, (if (entity.dragonflySecure) 1 else 0).toLong())
        statement.bindString(35, entity.dragonflyService)
        statement.bindString(36, entity.skeletonPicPath)
        statement.bindString(37, entity.skeletonDarkPicPath)
        statement.bindString(38, entity.loadFailPicPath)
        statement.bindString(39, entity.loadFailDp)
        statement.bindLong(40, entity.showTitle.toLong())
        statement.bindString(41, entity.miniAppIcon)
        statement.bindLong(42, (if (entity.isDarkStyle) 1 else 0).toLong())
        statement.bindLong(43, (if (entity.showWhenLocked) 1 else 0).toLong())
        statement.bindString(44, entity.instantCardUrl)
        statement.bindString(45, entity.identification)
        // cardMaintain is not a type SQLite can hold directly, so CardMaintainVoConverter turns it
        // into a JSON string first. Reading the column back means parsing that string again.
        statement.bindString(46, CardMaintainVoConverter.toJson(entity.cardMaintain))
        statement.bindString(47, entity.darkPreview)
        statement.bindString(48, entity.materialPreview)
        statement.bindString(49, entity.materialDarkPreview)
        statement.bindString(50, entity.distributeType)
        statement.bindString(51, entity.bizPkgName)
        statement.bindString(52, entity.extras)
        // Index 53 is the last placeholder, so the number of bind calls equals the number of "?"
        // in the query.
        statement.bindLong(53, entity.priority.toLong())
    }
}
