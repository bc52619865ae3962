/*
 * Writes one RawCardConfigPO as a row of the CloudCardConfig table through Room's insertion
 * adapter. Room takes the SQL from createQuery to prepare the statement, then calls bind for each
 * entity to fill the positional parameters before the statement runs. The column list in
 * createQuery and the sequence of bind calls form one contract: the Nth listed column receives the
 * Nth bound value, so the two must always be edited together. Booleans become 1 or 0, and the
 * version-limit list, the app limit and the maintenance data are converted to JSON text before
 * binding.
 */
package com.oplus.ums.card.configuration.data

import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import com.oplus.ums.card.configuration.data.convert.CardMaintainVoConverter
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.middle.utils.JsonUtils

/**
 * 将 RawCardConfigPO 以 INSERT OR REPLACE 写入 CloudCardConfig 表的插入适配器
 */
class RawCardConfigInsertAdapter(
    val converters: CardConfigDaoImpl2,
    database: CardConfigDatabase,
) : EntityInsertionAdapter<RawCardConfigPO>(database) {

    /**
     * When a new row conflicts with an existing one on a primary or unique key, SQLite deletes the
     * old row and inserts the new values instead of failing. Adding or renaming a column here
     * needs a matching placeholder in VALUES and a bind call at the same position.
     */
    override fun createQuery(): String {
        return "INSERT OR REPLACE INTO `CloudCardConfig` (" +
            "`groupId`," +
            "`groupTitle`," +
            "`groupIcon`," +
            "`groupOrder`," +
            "`type`," +
            "`name`," +
            "`desc`," +
            "`preview`," +
            "`previewSw480`," +
            "`size`," +
            "`orderInGroup`," +
            "`packageName`," +
            "`componentName`," +
            "`category`," +
            "`resizable`," +
            "`minUiEngineVer`," +
            "`supportActiveUpdate`," +
            "`minActiveUpdateInterval`," +
            "`updatePriority`," +
            "`maxUpdateFrequency`," +
            "`operatingIcon`," +
            "`settingUrl`," +
            "`displayArea`," +
            "`minWidth`," +
            "`minHeight`," +
            "`loadingIcon`," +
            "`loadingBgIcon`," +
            "`reservedFlag`," +
            "`defaultSubscribed`," +
            "`protocol`," +
            "`dragonflyType`," +
            "`dragonflySecure`," +
            "`dragonflyService`," +
            "`instantCardUrl`," +
            "`instantId`," +
            "`instantUrl`," +
            "`instantAccountBindUrl`," +
            "`instantProviderId`," +
            "`instantProviderName`," +
            "`childModel`," +
            "`instantMinEngineVer`," +
            "`priority`," +
            "`serviceId`," +
            "`appVersionLimitOperation`," +
            "`appVersionLimitList`," +
            "`skeletonPicPath`," +
            "`skeletonDarkPicPath`," +
            "`loadFailPicPath`," +
            "`loadFailDp`," +
            "`showTitle`," +
            "`miniAppIcon`," +
            "`isDarkStyle`," +
            "`showWhenLocked`," +
            "`identification`," +
            "`appLimit`," +
            "`cardMaintain`," +
            "`darkPreview`," +
            "`materialPreview`," +
            "`materialDarkPreview`," +
            "`distributeType`," +
            "`bizPkgName`," +
            "`extras`," +
            "`cardCfgType`," +
            "`preShowPkgName`," +
            "`preShowPkgMinVersion`" +
            ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    }

    /**
     * Fills all 65 parameters in the exact column order of createQuery. Properties are read from
     * value through apply, so each bare name below is a field of the entity.
     */
    override fun bind(statement: SupportSQLiteStatement, `value`: RawCardConfigPO) {
        value.apply {
            // SQLite parameters are 1-based, and each post-increment binds at the current index
            // before advancing it; for example, groupId goes to 1 and groupTitle goes to 2.
            var argIndex = 1
            // Int fields are widened to Long because the statement binds integer values only
            // through bindLong.
            statement.bindLong(argIndex++, groupId.toLong())
            statement.bindString(argIndex++, groupTitle)
            statement.bindString(argIndex++, groupIcon)
            statement.bindLong(argIndex++, groupOrder.toLong())
            statement.bindLong(argIndex++, type.toLong())
            statement.bindString(argIndex++, name)
            statement.bindString(argIndex++, desc)
            statement.bindString(argIndex++, preview)
            statement.bindString(argIndex++, previewSw480)
            statement.bindLong(argIndex++, size.toLong())
            statement.bindLong(argIndex++, orderInGroup.toLong())
            statement.bindString(argIndex++, packageName)
            statement.bindString(argIndex++, componentName)
            statement.bindLong(argIndex++, category.toLong())
            // Boolean fields are stored as integers, 1 for true and 0 for false, so code that
            // reads this table must compare against those values.
            statement.bindLong(argIndex++, if (resizable) 1L else 0L)
            statement.bindLong(argIndex++, minUiEngineVer.toLong())
            statement.bindLong(argIndex++, if (supportActiveUpdate) 1L else 0L)
            statement.bindLong(argIndex++, minActiveUpdateInterval.toLong())
            statement.bindLong(argIndex++, updatePriority.toLong())
            statement.bindLong(argIndex++, maxUpdateFrequency.toLong())
            statement.bindLong(argIndex++, operatingIcon.toLong())
            statement.bindString(argIndex++, settingUrl)
            statement.bindLong(argIndex++, displayArea.toLong())
            statement.bindLong(argIndex++, minWidth.toLong())
            statement.bindLong(argIndex++, minHeight.toLong())
            statement.bindString(argIndex++, loadingIcon)
            statement.bindString(argIndex++, loadingBgIcon)
            statement.bindLong(argIndex++, reservedFlag.toLong())
            statement.bindLong(argIndex++, defaultSubscribed.toLong())
            statement.bindLong(argIndex++, protocol.toLong())
            statement.bindLong(argIndex++, dragonflyType.toLong())
            statement.bindLong(argIndex++, if (dragonflySecure) 1L else 0L)
            statement.bindString(argIndex++, dragonflyService)
            statement.bindString(argIndex++, instantCardUrl)
            statement.bindLong(argIndex++, instantId.toLong())
            statement.bindString(argIndex++, instantUrl)
            statement.bindString(argIndex++, instantAccountBindUrl)
            statement.bindLong(argIndex++, instantProviderId.toLong())
            statement.bindString(argIndex++, instantProviderName)
            statement.bindLong(argIndex++, childModel.toLong())
            statement.bindLong(argIndex++, instantMinEngineVer.toLong())
            statement.bindLong(argIndex++, priority.toLong())
            statement.bindString(argIndex++, serviceId)
            statement.bindLong(argIndex++, appVersionLimitOperation.toLong())
            // The list is stored as JSON text. When the serializer returns null, the column gets
            // an empty string, so the bindString call never receives a null.
            statement.bindString(argIndex++, JsonUtils.listToJson(appVersionLimitList) ?: "")
            statement.bindString(argIndex++, skeletonPicPath)
            statement.bindString(argIndex++, skeletonDarkPicPath)
            statement.bindString(argIndex++, loadFailPicPath)
            statement.bindString(argIndex++, loadFailDp)
            statement.bindLong(argIndex++, showTitle.toLong())
            statement.bindString(argIndex++, miniAppIcon)
            statement.bindLong(argIndex++, if (isDarkStyle) 1L else 0L)
            statement.bindLong(argIndex++, if (showWhenLocked) 1L else 0L)
            statement.bindString(argIndex++, identification)
            // appLimit follows the same rule: it is serialized with toJson3, and a null result
            // falls back to an empty string.
            statement.bindString(argIndex++, JsonUtils.toJson3(appLimit) ?: "")
            // The maintenance data is serialized by CardMaintainVoConverter, and its result is
            // bound as returned, with no empty-string fallback.
            statement.bindString(argIndex++, CardMaintainVoConverter.toJson(cardMaintain))
            statement.bindString(argIndex++, darkPreview)
            statement.bindString(argIndex++, materialPreview)
            statement.bindString(argIndex++, materialDarkPreview)
            statement.bindString(argIndex++, distributeType)
            statement.bindString(argIndex++, bizPkgName)
            statement.bindString(argIndex++, extras)
            statement.bindLong(argIndex++, cardCfgType.toLong())
            statement.bindString(argIndex++, preShowPkgName)
            // This is the last parameter, index 65, so the index is not incremented because
            // nothing follows it. A new trailing column must add the increment back here.
            statement.bindString(argIndex, preShowPkgMinVersion)
        }
    }
}
