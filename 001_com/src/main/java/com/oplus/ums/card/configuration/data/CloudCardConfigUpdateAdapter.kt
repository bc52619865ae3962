/*
 * Writes a changed RawCardConfigPO back into the CloudCardConfig table through Room's update
 * adapter. Room calls createQuery to prepare the statement and then bind for each entity before
 * executing it, so the placeholder order in the SQL and the indices in bind must stay in step.
 * Every listed column is overwritten from the entity, and three nested values are stored as JSON
 * text. The update touches the rows whose type and priority match the entity's own values.
 */
package com.oplus.ums.card.configuration.data

import androidx.room.EntityDeletionOrUpdateAdapter
import com.oplus.ums.card.configuration.data.convert.CardMaintainVoConverter
import com.oplus.ums.card.configuration.data.entity.AppLimitVO
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.vo.CardMaintainVo
import com.oplus.ums.card.middle.utils.JsonUtils
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Room adapter for RawCardConfigPO updates; the database passed in goes to the base class, which
 * compiles the statement from createQuery and reuses it across calls.
 */
class CloudCardConfigUpdateAdapter(
    val converters: CardConfigDaoImpl2,
    database: CardConfigDatabase
) : EntityDeletionOrUpdateAdapter<RawCardConfigPO>(database) {
    /**
     * The SET list has 65 placeholders and the WHERE clause two more, 67 in all, matching the
     * indices 1 to 67 used in bind. UPDATE OR ABORT makes a constraint violation undo this
     * statement's changes and raise an error. Adding or reordering a column means editing this
     * string and bind together.
     */
    override fun createQuery(): String =
        "UPDATE OR ABORT `CloudCardConfig` SET `groupId` = ?,`groupTitle` = ?,`groupIcon` = ?,`groupOrder` = ?,`type` = ?,`name` = ?,`desc` = ?,`preview` = ?,`previewSw480` = ?,`size` = ?,`orderInGroup` = ?,`packageName` = ?,`componentName` = ?,`category` = ?,`resizable` = ?,`minUiEngineVer` = ?,`supportActiveUpdate` = ?,`minActiveUpdateInterval` = ?,`updatePriority` = ?,`maxUpdateFrequency` = ?,`operatingIcon` = ?,`settingUrl` = ?,`displayArea` = ?,`minWidth` = ?,`minHeight` = ?,`loadingIcon` = ?,`loadingBgIcon` = ?,`reservedFlag` = ?,`defaultSubscribed` = ?,`protocol` = ?,`dragonflyType` = ?,`dragonflySecure` = ?,`dragonflyService` = ?,`instantCardUrl` = ?,`instantId` = ?,`instantUrl` = ?,`instantAccountBindUrl` = ?,`instantProviderId` = ?,`instantProviderName` = ?,`childModel` = ?,`instantMinEngineVer` = ?,`priority` = ?,`serviceId` = ?,`appVersionLimitOperation` = ?,`appVersionLimitList` = ?,`skeletonPicPath` = ?,`skeletonDarkPicPath` = ?,`loadFailPicPath` = ?,`loadFailDp` = ?,`showTitle` = ?,`miniAppIcon` = ?,`isDarkStyle` = ?,`showWhenLocked` = ?,`identification` = ?,`appLimit` = ?,`cardMaintain` = ?,`darkPreview` = ?,`materialPreview` = ?,`materialDarkPreview` = ?,`distributeType` = ?,`bizPkgName` = ?,`extras` = ?,`cardCfgType` = ?,`preShowPkgName` = ?,`preShowPkgMinVersion` = ? WHERE `type` = ? AND `priority` = ?"

    /**
     * Fills the placeholders in SQL order, starting at index 1. If no row has the entity's type
     * and priority, the update changes nothing; if several rows share that pair, all of them
     * receive the same values.
     */
    override fun bind(statement: SupportSQLiteStatement, entity: RawCardConfigPO) {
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
        // SQLite has no boolean type, so this flag and the other flag columns below are stored as
        // 1 for true and 0 for false.
        statement.bindLong(15, if ((entity.resizable)) 1L else 0L)
        statement.bindLong(16, entity.minUiEngineVer.toLong())
        statement.bindLong(17, if ((entity.supportActiveUpdate)) 1L else 0L)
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
        statement.bindLong(30, entity.protocol.toLong())
        statement.bindLong(31, entity.dragonflyType.toLong())
        statement.bindLong(32, if ((entity.dragonflySecure)) 1L else 0L)
        statement.bindString(33, entity.dragonflyService)
        statement.bindString(34, entity.instantCardUrl)
        statement.bindLong(35, entity.instantId.toLong())
        statement.bindString(36, entity.instantUrl)
        statement.bindString(37, entity.instantAccountBindUrl)
        statement.bindLong(38, entity.instantProviderId.toLong())
        statement.bindString(39, entity.instantProviderName)
        statement.bindLong(40, entity.childModel.toLong())
        statement.bindLong(41, entity.instantMinEngineVer.toLong())
        statement.bindLong(42, entity.priority.toLong())
        statement.bindString(43, entity.serviceId)
        statement.bindLong(44, entity.appVersionLimitOperation.toLong())
        // The version limit list is stored as JSON text; when JsonUtils.listToJson yields null, an
        // empty string is written instead of SQL NULL, so a missing list arrives in the column as
        // an empty string.
        val _tmp: List<String>? = entity.appVersionLimitList
        val _tmp_1: String? = JsonUtils.listToJson(_tmp)
        statement.bindString(45, _tmp_1 ?: "")
        statement.bindString(46, entity.skeletonPicPath)
        statement.bindString(47, entity.skeletonDarkPicPath)
        statement.bindString(48, entity.loadFailPicPath)
        statement.bindString(49, entity.loadFailDp)
        statement.bindLong(50, entity.showTitle.toLong())
        statement.bindString(51, entity.miniAppIcon)
        statement.bindLong(52, if ((entity.isDarkStyle)) 1L else 0L)
        statement.bindLong(53, if ((entity.showWhenLocked)) 1L else 0L)
        statement.bindString(54, entity.identification)
        val _tmp_2: AppLimitVO? = entity.appLimit
        // A null appLimit skips serialization entirely and, like the list above, is stored as an
        // empty string.
        val _tmp_3: String? = if (_tmp_2 != null) JsonUtils.toJsonString(_tmp_2) else null
        statement.bindString(55, _tmp_3 ?: "")
        val _tmp_4: CardMaintainVo? = entity.cardMaintain
        // The card maintain value goes to CardMaintainVoConverter even when it is null, and the
        // converter's result is bound as is, so how a missing value is stored depends on that
        // converter.
        val _tmp_5 = CardMaintainVoConverter.toJson(_tmp_4)
        statement.bindString(56, _tmp_5)
        statement.bindString(57, entity.darkPreview)
        statement.bindString(58, entity.materialPreview)
        statement.bindString(59, entity.materialDarkPreview)
        statement.bindString(60, entity.distributeType)
        statement.bindString(61, entity.bizPkgName)
        statement.bindString(62, entity.extras)
        statement.bindLong(63, entity.cardCfgType.toLong())
        statement.bindString(64, entity.preShowPkgName)
        statement.bindString(65, entity.preShowPkgMinVersion)
        // Indices 66 and 67 fill the WHERE clause, so type is both written at index 5 and used to
        // find the row. For an entity with type 3 and priority 1, the statement updates the rows
        // where type = 3 AND priority = 1 and leaves type at 3.
        statement.bindLong(66, entity.type.toLong())
        statement.bindLong(67, entity.priority.toLong())
    }
}
