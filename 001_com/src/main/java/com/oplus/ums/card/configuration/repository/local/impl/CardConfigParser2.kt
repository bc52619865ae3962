/*
 * Turns a quick-app card provider's XML meta-data into an RpkLocalCardConfig.
 * applyRpkCardProviderInfo opens the meta-data parser and skips ahead to the first start tag,
 * which must be card-provider. It then fills a builder's identity and version data from the
 * CardProxy and hands each attribute of that tag to the companion's applyConfigField, which sets
 * the matching builder field. The use block closes the parser on every return path, including the
 * early null return.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.util.Xml
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.parseIntOrDefault
import com.oplus.ums.card.common.proxy.CardProxy
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import org.koin.core.component.KoinComponent
import org.xmlpull.v1.XmlPullParser

class CardConfigParser2 : KoinComponent {

    /**
     * Reads the `<card-provider>` meta-data [metaKey] of a quick-app card provider into a config;
     * null when the meta-data is missing or does not start with that tag.
     */
    fun applyRpkCardProviderInfo(
        cardProxy: CardProxy,
        componentName: String,
        providerInfo: ProviderInfo,
        metaKey: String,
        packageManager: PackageManager
    ): RpkLocalCardConfig? {
        // A missing meta-data entry yields no parser, so the method returns null without logging.
        val parser = providerInfo.loadXmlMetaData(packageManager, metaKey) ?: return null
        parser.use {
            // Skips the XML declaration, comments and whitespace. If there is no start tag, the
            // loop stops at END_DOCUMENT, where name is null, and the check below rejects it.
            var next = parser.next()
            while (next != XmlPullParser.END_DOCUMENT && next != XmlPullParser.START_TAG) {
                next = parser.next()
            }
            if ("card-provider" != parser.name) {
                CardLogger.debugLazy("RpkCardConfigParser") {
                    "applyRpkCardProviderInfo: meta-data does not start with tag<card-provider> for $componentName"
                }
                return null
            }
            // Package, component, version and update time come only from the proxy and the
            // arguments, because no attribute key maps onto these fields.
            val builder = RpkLocalCardConfig.Builder()
            builder.packageName = cardProxy.packageName
            builder.componentName = componentName
            builder.versionCode = cardProxy.versionCode
            builder.versionName = cardProxy.versionName
            builder.updateTime = cardProxy.lastUpdateTime
            // The attribute set reads from the parser's current position, so it holds only the
            // card-provider tag's own attributes, not those of child tags.
            val attributes = Xml.asAttributeSet(parser)
            for (i in 0 until attributes.attributeCount) {
                val value = attributes.getAttributeValue(i) ?: continue
                // Only a leading "oplus_card_" is stripped, so "oplus_card_type" and "type" reach
                // the same branch; if both are present, the later attribute overwrites the earlier
                // one.
                applyConfigField(attributes.getAttributeName(i).removePrefix("oplus_card_"), value, builder)
            }
            return builder.build()
        }
    }

    companion object {

        /**
         * Sets at most one builder field per call and ignores unknown keys without any log.
         */
        fun applyConfigField(key: String, value: String, builder: RpkLocalCardConfig.Builder) {
            // Integer keys pass a default to parseIntOrDefault: -1 for type, size and size_v2, 10
            // for priority, and 0 for the rest. "version" becomes 0 when toLongOrNull fails, e.g.
            // on "1.2". "resizeable" and "supportActiveUpdate" can only set true, on a
            // case-insensitive "true", while "confidential" uses toBoolean and so can also set
            // false. "size" fills sizeFallback and "size_v2" fills size.
            when (key) {
                "name" -> builder.name = value
                "type" -> builder.type = parseIntOrDefault(-1, value)
                "version" -> builder.instantVersion = value.toLongOrNull() ?: 0
                "size" -> builder.sizeFallback = parseIntOrDefault(-1, value)
                "resizeable" -> if (value.equals(true.toString(), ignoreCase = true)) builder.resizable = true
                "desc" -> builder.desc = value
                "settingUrl" -> builder.settingUrl = value
                "minEngineVersion" -> builder.instantMinEngineVer = parseIntOrDefault(0, value)
                "loadStrategy" -> builder.instantLoadStrategy = parseIntOrDefault(0, value)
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
                "size_v2" -> builder.size = parseIntOrDefault(-1, value)
                "childModel" -> builder.childModel = parseIntOrDefault(0, value)
                "defaultSubscribed" -> builder.defaultSubscribed = parseIntOrDefault(0, value)
            }
        }
    }
}
