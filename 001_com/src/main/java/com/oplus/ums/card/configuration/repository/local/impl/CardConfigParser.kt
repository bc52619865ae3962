/*
 * Maps one key/value attribute pair from a card's configuration onto an
 * AppLocalCardConfig.Builder, so a caller feeds pairs one at a time and builds the config
 * afterwards. Integer attributes go through parseIntOrDefault with a per-key first argument,
 * booleans through toBoolean, and the other keys are copied as text.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.parseIntOrDefault
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig

class CardConfigParser {

    companion object {
        /**
         * Unknown keys fall through the when and leave the builder unchanged. The CompVersion icon
         * keys and previewImageNew always overwrite, while their plain counterparts only fill an
         * empty field, so the newer key wins in either order: previewImageNew "b" then
         * previewImage "a" keeps "b", and the reverse order also ends with "b".
         */
        fun parseAttribute(key: String, value: String, config: AppLocalCardConfig.Builder) {
            // resizeable only ever sets true and needs exactly "true", whereas the toBoolean keys
            // also accept other casing such as "TRUE" and write false for anything else.
            when (key) {
                "name" -> config.name = value
                "settingUrl" -> config.settingUrl = value
                "size" -> config.size(parseIntOrDefault(-1, value))
                "groupTitle" -> config.groupTitle = value
                "groupImage" -> config.groupIcon = value
                "previewImage" -> if (config.preview == "") config.preview = value
                "previewImageNew" -> config.preview = value
                "size_v2" -> config.defaultSize = parseIntOrDefault(-1, value)
                "cardLoadingBgIcon" -> if (config.loadingBgIcon == "") config.loadingBgIcon = value
                "cardLoadingIcon" -> if (config.loadingIcon == "") config.loadingIcon = value
                "cardLoadingBgIconCompVersion" -> config.loadingBgIcon = value
                "cardLoadingIconCompVersion" -> config.loadingIcon = value
                "priority" -> config.priority = parseIntOrDefault(10, value)
                "desc" -> config.desc = value
                "cardMinWidth" -> config.minWidth = parseIntOrDefault(0, value)
                "cardMinHeight" -> config.minHeight = parseIntOrDefault(0, value)
                "minUiEngineVer" -> config.minUiEngineVer = parseIntOrDefault(0, value)
                "minColorOSVer" -> config.minColorOSVer = parseIntOrDefault(0, value)
                "show_when_locked" -> config.showWhenLocked = value.toBoolean()
                "is_dark_style" -> config.isDarkStyle = value.toBoolean()
                "displayArea" -> config.displayArea = parseIntOrDefault(0, value)
                "confidential" -> config.confidential = value.toBoolean()
                "miniapp_icon" -> config.miniAppIcon = value
                "resizeable" -> if (value == "true") config.resizable = true
                "type" -> config.type = parseIntOrDefault(-1, value)
                "replaced_by_miniapp" -> config.replacedByMiniApp = value.toBoolean()
                "protocol" -> config.protocol = parseIntOrDefault(1, value)
                "dependentPackage" -> config.dependentPackage = value
                "dragonfly_secure" -> config.dragonflySecure = value.toBoolean()
                "dragonfly_category" -> config.dragonflyType = parseIntOrDefault(0, value)
            }
        }
    }
}
