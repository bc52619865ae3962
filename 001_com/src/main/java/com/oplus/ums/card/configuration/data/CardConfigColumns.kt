/*
 * Builds cursor rows from card configs. COLUMNS holds the column names, and row builds one
 * config's values in the same positions, so the i-th value always sits under the i-th name.
 * Nothing is read back here, so a slip in the order shows up only as wrong data under a column.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.configuration.CardConfig

/**
 * The columns of the card config cursor that the configuration provider's query answers, one row
 * per card config; the column names are the config's field names.
 */
object CardConfigColumns {
    /**
     * There are 48 names, and their order is the contract with row. A column added, removed or
     * moved here must be changed at the same place in row's array.
     */
    @JvmField
    val COLUMNS: Array<String> = arrayOf(
        "groupId", "groupTitle", "groupIcon", "groupOrder", "type", "name", "desc", "preview",
        "previewSw480", "size", "orderInGroup", "packageName", "componentName", "category", "resizable",
        "supportActiveUpdate", "minActiveUpdateInterval", "updatePriority", "maxUpdateFrequency",
        "operatingIcon", "settingUrl", "displayArea", "minWidth", "minHeight", "loadingIcon", "loadingBgIcon",
        "reservedFlag", "defaultSubscribed", "protocol", "serviceId", "dragonflyType", "dragonflySecure",
        "dragonflyService", "skeletonPicPath", "skeletonDarkPicPath", "loadFailPicPath", "loadFailDp",
        "showTitle", "miniAppIcon", "isDarkStyle", "showWhenLocked", "instantCardUrl", "isSuperChannel",
        "identification", "materialPreview", "distributeType", "bizPkgName", "extras",
    )

    /** The row of [config], in [COLUMNS] order; booleans are written as 1 and 0. */
    @JvmStatic
    fun row(config: CardConfig): Array<Any?> = with(config) {
        // Values are matched to names by position alone, since arrayOf keeps order. For example,
        // the 15th value, resizable.toInt(), lands under the 15th name, "resizable", and the 48th
        // value, extras, lands under "extras".
        arrayOf(
            groupId, groupTitle, groupIcon, groupOrder, type, name, desc, preview, previewSw480, size,
            orderInGroup, packageName, componentName, category, resizable.toInt(), supportActiveUpdate.toInt(),
            minActiveUpdateInterval, updatePriority, maxUpdateFrequency, operatingIcon, settingUrl, displayArea,
            minWidth, minHeight, loadingIcon, loadingBgIcon, reservedFlag, defaultSubscribed, protocol, serviceId,
            dragonflyType, dragonflySecure.toInt(), dragonflyService, skeletonPicPath, skeletonDarkPicPath,
            loadFailPicPath, loadFailDp, showTitle, miniAppIcon, isDarkStyle.toInt(), showWhenLocked.toInt(),
            instantCardUrl, isSuperChannel.toInt(), identification, materialPreview, distributeType, bizPkgName,
            extras,
        )
    }

    /**
     * Writes true as 1 and false as 0. Being private to this object, it is the toInt that row's
     * calls on Boolean fields resolve to.
     */
    private fun Boolean.toInt(): Int = if (this) 1 else 0
}
