package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.common.parseIntOrDefault
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import org.koin.core.component.KoinComponent

class CardConfigParser2 : KoinComponent {

    companion object {

        /**
         * Keys not listed are ignored and leave the builder untouched.
         */
        fun applyConfigField(key: String, value: String, builder: RpkLocalCardConfig.Builder) {
            // Numeric fields fall back to a fixed default when parsing fails: -1 for type, size
            // and size_v2, 10 for priority, 0 for version and the others. So "priority" = "abc"
            // gives 10.
            when (key) {
                "name" -> builder.name = value
                "type" -> builder.type = parseIntOrDefault(-1, value)
                "version" -> builder.version = value.toLongOrNull() ?: 0
                "size" -> builder.size = parseIntOrDefault(-1, value)
                "resizeable" -> if (value.equals(true.toString(), ignoreCase = true)) builder.resizeable = true
                "desc" -> builder.desc = value
                "settingUrl" -> builder.settingUrl = value
                "minEngineVersion" -> builder.minEngineVersion = parseIntOrDefault(0, value)
                "loadStrategy" -> builder.loadStrategy = parseIntOrDefault(0, value)
                "previewImage" -> builder.preview = value
                "priority" -> builder.priority = parseIntOrDefault(10, value)
                "minColorOSVer" -> builder.minColorOSVer = parseIntOrDefault(0, value)
                "displayArea" -> builder.displayArea = parseIntOrDefault(0, value)
                "cardLoadingIcon" -> builder.loadingIcon = value
                "cardLoadingBgIcon" -> builder.loadingBgIcon = value
                "serviceId" -> builder.serviceId = value
                "protocol" -> builder.protocol = parseIntOrDefault(0, value)
                "path" -> builder.path = value
                "confidential" -> builder.confidential = value.toBoolean()
                "orderInGroup" -> builder.orderInGroup = parseIntOrDefault(0, value)
                "groupId" -> builder.groupId = value
                "groupTitle" -> builder.groupTitle = value
                "groupOrder" -> builder.groupOrder = parseIntOrDefault(0, value)
                "groupImage" -> builder.groupIcon = value
                "supportActiveUpdate" -> if (value.equals(true.toString(), ignoreCase = true)) builder.supportActiveUpdate = true
                "minActiveUpdateInterval" -> builder.minActiveUpdateInterval = parseIntOrDefault(0, value)
                "dependentPackage" -> builder.dependentPackage = value
                "materialPreviewImage" -> builder.materialPreview = value
                "distributeType" -> builder.distributeType = value
                "reservedFlag" -> builder.reservedFlag = parseIntOrDefault(0, value)
                "size_v2" -> builder.sizeV2 = parseIntOrDefault(-1, value)
                "childModel" -> builder.childModel = parseIntOrDefault(0, value)
                "defaultSubscribed" -> builder.defaultSubscribed = parseIntOrDefault(0, value)
            }
        }
    }
}
