package com.oplus.ums.card.configuration.data

import androidx.room.h_2
import com.oplus.ums.card.configuration.data.po.CardConfigPo
import q3.g_2

/**
 * Update adapter for CardConfig rows. The row is matched by type, name and packageName, and every
 * other listed column is overwritten.
 */
class DeferredActionCallback(
    @JvmField val cardConfigDao: CardConfigTableDaoImpl,
    database: CardConfigDatabase
) : h_2<CardConfigPo>(database) {

    /**
     * Holds 56 placeholders: 53 in SET, then 3 in WHERE. The indices used below must follow this
     * exact order, so adding a column shifts every later index, including the WHERE ones.
     */
    override fun b(): String {
        return "UPDATE OR ABORT `CardConfig` SET `groupId` = ?,`groupTitle` = ?,`groupIcon` = ?,`groupOrder` = ?,`type` = ?,`name` = ?,`desc` = ?,`preview` = ?,`previewSw480` = ?,`size` = ?,`orderInGroup` = ?,`packageName` = ?,`componentName` = ?,`category` = ?,`resizable` = ?,`minUiEngineVer` = ?,`supportActiveUpdate` = ?,`minActiveUpdateInterval` = ?,`updatePriority` = ?,`maxUpdateFrequency` = ?,`operatingIcon` = ?,`settingUrl` = ?,`displayArea` = ?,`minWidth` = ?,`minHeight` = ?,`loadingIcon` = ?,`loadingBgIcon` = ?,`reservedFlag` = ?,`defaultSubscribed` = ?,`childModel` = ?,`protocol` = ?,`serviceId` = ?,`dragonflyType` = ?,`dragonflySecure` = ?,`dragonflyService` = ?,`skeletonPicPath` = ?,`skeletonDarkPicPath` = ?,`loadFailPicPath` = ?,`loadFailDp` = ?,`showTitle` = ?,`miniAppIcon` = ?,`isDarkStyle` = ?,`showWhenLocked` = ?,`instantCardUrl` = ?,`identification` = ?,`cardMaintain` = ?,`darkPreview` = ?,`materialPreview` = ?,`materialDarkPreview` = ?,`distributeType` = ?,`bizPkgName` = ?,`extras` = ?,`priority` = ? WHERE `type` = ? AND `name` = ? AND `packageName` = ?"
    }

    override fun d(statement: g_2, entity: CardConfigPo) {
        statement.d0(1, entity.groupId.toLong())
        statement.W(2, entity.groupTitle)
        statement.W(3, entity.groupIcon)
        statement.d0(4, entity.groupOrder.toLong())
        // type, name and packageName are read once and reused at 54 to 56. SET and WHERE therefore
        // get the same values, and this update never changes the key columns.
        val type = entity.type.toLong()
        statement.d0(5, type)
        val name = entity.name
        statement.W(6, name)
        statement.W(7, entity.desc)
        statement.W(8, entity.preview)
        statement.W(9, entity.previewSw480)
        statement.d0(10, entity.size.toLong())
        statement.d0(11, entity.orderInGroup.toLong())
        val packageName = entity.packageName
        statement.W(12, packageName)
        statement.W(13, entity.componentName)
        statement.d0(14, entity.category.toLong())
        // Booleans are written as 1 or 0.
        statement.d0(15, if (entity.resizable) 1L else 0L)
        statement.d0(16, entity.minUiEngineVer.toLong())
        statement.d0(17, if (entity.supportActiveUpdate) 1L else 0L)
        statement.d0(18, entity.minActiveUpdateInterval.toLong())
        statement.d0(19, entity.updatePriority.toLong())
        statement.d0(20, entity.maxUpdateFrequency.toLong())
        statement.d0(21, entity.operatingIcon.toLong())
        statement.W(22, entity.settingUrl)
        statement.d0(23, entity.displayArea.toLong())
        statement.d0(24, entity.minWidth.toLong())
        statement.d0(25, entity.minHeight.toLong())
        statement.W(26, entity.loadingIcon)
        statement.W(27, entity.loadingBgIcon)
        statement.d0(28, entity.reservedFlag.toLong())
        statement.d0(29, entity.defaultSubscribed.toLong())
        statement.d0(30, entity.childModel.toLong())
        statement.d0(31, entity.protocol.toLong())
        statement.W(32, entity.serviceId)
        statement.d0(33, entity.dragonflyType.toLong())
        statement.d0(34, if (entity.dragonflySecure) 1L else 0L)
        statement.W(35, entity.dragonflyService)
        statement.W(36, entity.skeletonPicPath)
        statement.W(37, entity.skeletonDarkPicPath)
        statement.W(38, entity.loadFailPicPath)
        statement.W(39, entity.loadFailDp)
        statement.d0(40, entity.showTitle.toLong())
        statement.W(41, entity.miniAppIcon)
        statement.d0(42, if (entity.isDarkStyle) 1L else 0L)
        statement.d0(43, if (entity.showWhenLocked) 1L else 0L)
        statement.W(44, entity.instantCardUrl)
        statement.W(45, entity.identification)
        // cardMaintain is stored through the dao's converter, not as it is held on the entity.
        statement.W(46, cardConfigDao.cardMaintainVoConverter.fromCardMaintain(entity.cardMaintain))
        statement.W(47, entity.darkPreview)
        statement.W(48, entity.materialPreview)
        statement.W(49, entity.materialDarkPreview)
        statement.W(50, entity.distributeType)
        statement.W(51, entity.bizPkgName)
        statement.W(52, entity.extras)
        statement.d0(53, entity.priority.toLong())
        // Values for the WHERE clause
        statement.d0(54, type)
        statement.W(55, name)
        statement.W(56, packageName)
    }
}
