package com.oplus.ums.card.configuration.data.po

import com.oplus.ums.card.common.ProductUtils

/**
 * Extension function to convert a [PresetCardConfigPO] item to [RawCardConfigPO].
 *
 * The business package name is looked up in the matching [PresetGroupConfigPO] and mapped
 * in its own variable. The rest of the fields are just dumped into the data class construction.
 */
internal fun PresetCardConfigPO.convertPresetCard(list: List<PresetGroupConfigPO>?): RawCardConfigPO {
    // convert bizName
    val bizName = list?.run {
        val brand = ProductUtils.brand
        /// type of card
        val type = this@convertPresetCard.type
        /// ID of the group to which this card belongs
        val groupId = this@convertPresetCard.groupId
        /// first match `type`
        val cards = this.find {
            it.cardTypes?.any { cardType -> cardType == type } == true
        } ?: this.find {
            it.groupId == groupId  // then match `groupId`
        }
        var matched: String? = null
        /// bundle Name brands are not case-sensitive, the last matching entry wins.
        cards?.bizPkgNames?.let { names ->
            names.forEach { (k, v) ->
                if (k.equals(brand, true)) matched = v
            }
            /// when matching fails or is empty
            if (matched.isNullOrBlank()) {
                matched = names["OPLUS"]
            }
        }
        matched
    } ?: ""

    return RawCardConfigPO(
        groupId, groupTitle, groupIcon, groupOrder, type, name, desc, preview, previewSw480, size,
        orderInGroup, packageName, componentName, category, resizable, minUiEngineVer,
        supportActiveUpdate, minActiveUpdateInterval, updatePriority, maxUpdateFrequency, operatingIcon,
        settingUrl, displayArea, minWidth, minHeight, loadingIcon, loadingBgIcon, reservedFlag,
        defaultSubscribed, protocol, dragonflyType, dragonflySecure, dragonflyService, instantCardUrl,
        instantId, instantUrl, instantAccountBindUrl, instantProviderId, instantProviderName, childModel,
        instantMinEngineVer, priority, serviceId, appVersionLimitOperation, appVersionLimitList,
        appLimit = appLimit,
        bizPkgName = bizName,
    ).apply {
        dataSource = 1
    }
}
