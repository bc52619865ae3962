package app.fileutil

import app.service.entity.CardInfo2
import app.service.entity.Group
import org.json.JSONObject

/** Reads a package's config files (config.json, card-config.json). */
object JsonUtils2 {
    /**
     * The top-level members of a JSON object as text, nested objects and arrays as their JSON;
     * empty when the text is no JSON object.
     */
    @JvmStatic
    fun parse(json: String): Map<String, String> = runCatching {
        val obj = JSONObject(json)
        obj.keys().asSequence().associateWith { obj.get(it).toString() }
    }.getOrDefault(emptyMap())

    /**
     * The cards of a upk's card-config.json, one a supported size: the card's texts and images
     * (resource names that the deploy later reads from the upk), its group and host component.
     */
    @JvmStatic
    fun parseCardInfos(
        types: Set<Int>,
        serviceId: String,
        supportEntry: Int,
        hostObj: JSONObject?,
        cardObj: JSONObject,
        notificationObj: JSONObject?
    ): ArrayList<CardInfo2> {
        val groupObj = cardObj.optJSONObject("group")
        return types.mapTo(ArrayList()) { size ->
            val sizeObj = cardObj.optJSONObject(size.toString()) ?: cardObj
            fun text(key: String): String? = sizeObj.optString(key, cardObj.optString(key)).ifEmpty { null }
            CardInfo2(
                serviceId, size, text("name"), text("preview"), text("darkPreview"), text("desc"),
                cardObj.optInt("order"), hostObj?.optString("packageName")?.ifEmpty { null },
                hostObj?.optString("component")?.ifEmpty { null }, cardObj.optInt("category"),
                notificationObj?.optInt("displayArea", supportEntry) ?: supportEntry,
                text("loadingIcon"), text("loadingBgIcon"), cardObj.optInt("defaultSubscribed"),
                cardObj.optInt("canSubscribed", 1), cardObj.optLong("minHostVersion"), 0L, text("loadFailImage"),
                text("loadFailDp"), text("skeletonDarkImage"), text("skeletonImage"), text("settingUrl"),
                text("settingUrlFluid"),
                groupObj?.let {
                    Group(it.optInt("order"), it.optString("title").ifEmpty { null }, it.optString("icon").ifEmpty { null },
                        if (it.has("id")) it.optInt("id") else null)
                }
            )
        }
    }
}
