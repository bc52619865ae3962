/*
 * Builds one ServiceInfo from the row the cursor is on. Seven required columns go to the
 * constructor, and the other fields are filled afterwards from optional columns. Optional columns
 * are read through the private nullable accessors at the end, so an absent column and an SQL NULL
 * value are handled alike. The card_configs JSON is parsed once into a size-keyed map, which is
 * then split into two maps.
 */
package com.garsatia.server.content.utils

import android.database.Cursor
import com.garsatia.server.content.recommendlist.ServiceInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads one row of the decision providers' result tables (decision_result and
 * scene_decision_result) as the content SDK's [ServiceInfo]. The sizes column holds the card sizes
 * comma-separated, the card_configs column each size's card config and card type ([{size, type, full_card_info}], as the UMS's
 * buildCardConfigJson writes it); a column that the table lacks leaves its field as it is. Written from its callers.
 */
object ServiceInfoParser {

    /**
     * The cursor must already be positioned on a row. If any of the seven required columns is
     * missing, getColumnIndexOrThrow throws IllegalArgumentException and no ServiceInfo is
     * returned.
     */
    fun fromCursor(cursor: Cursor): ServiceInfo {
        val serviceInfo = ServiceInfo(
            cursor.getString(cursor.getColumnIndexOrThrow("serviceId")),
            cursor.getInt(cursor.getColumnIndexOrThrow("cardType")),
            parseSizes(cursor.getString(cursor.getColumnIndexOrThrow("size"))),
            cursor.getFloat(cursor.getColumnIndexOrThrow("score")),
            cursor.getInt(cursor.getColumnIndexOrThrow("support_entry")),
            cursor.getString(cursor.getColumnIndexOrThrow("param")),
            cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))
        )
        serviceInfo.apply {
            // Each numeric field is assigned only when its column exists and is non-null, so
            // otherwise the field keeps its default. For flag columns, only 1 gives true, and any
            // other stored number gives false.
            cursor.int("versionCode")?.let { versionCode = it }
            cursor.int("intentCategory")?.let { intentCategory = it }
            cursor.int("serviceCategory")?.let { serviceCategory = it }
            cursor.int("isParamsSendToSeedling")?.let { paramsSendToSeedling = it }
            cursor.int("cannotFenroLia")?.let { cannotFenroLia = it == 1 }
            cursor.int("forceRebuildSeedling")?.let { forceRebuild = it == 1 }
            cursor.int("seedlingType")?.let { seedlingType = it }
            cursor.int("useTemplate")?.let { useTemplate = it }
            cursor.int("isSupportMultiInstance")?.let { isSupportMultiInstance = it == 1 }
            cursor.long("instanceId")?.let { instanceId = it }
            cursor.long("storeTime")?.let { updateTime = it }
            cursor.long("sceneId")?.let { sceneId = it }
            cursor.int("sceneCardSleeveType")?.let { cardSleeveType = it }
            cursor.long("sceneCreateTime")?.let { sceneCreateTime = it }
            cursor.long("sceneUpdateTime")?.let { sceneUpdateTime = it }
            cursor.int("sceneWeight")?.let { sceneWeight = it }
            cursor.int("sceneStatus")?.let { sceneStatus = it }
            cursor.float("sceneScore")?.let { sceneScore = it }
            cursor.int("sceneShouldFocus")?.let { sceneShouldFocus = it == 1 }
            cursor.int("isSceneFocus")?.let { isSceneFocus = it == 1 }
            cursor.long("focusTime")?.let { focusTime = it }
            cursor.int("expectSceneCnt")?.let { expectSceneCnt = it }
            cursor.int("combinationStrategy")?.let { combinationStrategy = it }
            cursor.int("homeFlag")?.let { homeFlag = it == 1 }
            cursor.int("sceneLevel")?.let { sceneLevel = it }
            cursor.int("forceGuaranteed")?.let { forceGuaranteed = it == 1 }
            // Unlike the numeric fields, the string fields are assigned unconditionally, so a
            // missing column overwrites the field with null.
            subdomain = cursor.string("subDomain")
            cursor.int("channelType")?.let { channelType = it }
            cursor.int("intentPosition")?.let { intentPosition = it }
            hostPackage = cursor.string("hostPackage")
            serviceLevel = cursor.string("serviceLevel")
            // This field gets an empty string rather than null when the column is absent or NULL.
            serviceInstanceId = cursor.string("serviceInstanceId").orEmpty()
            utraceContext = cursor.string("utrace_context")
            policy = cursor.string("policyName")
            seedlingCardOptions = cursor.string("seedlingCardOptions")
            // Example: [{"size":2,"type":5,"full_card_info":"x"}] gives sizeToCardConfig {2="x"}
            // and sizeToCardType {2=5}. Malformed JSON sets both maps to empty, but a NULL or
            // missing column leaves both maps untouched.
            cursor.string("card_configs")?.let { configs ->
                val sizeToConfig = parseCardConfigs(configs)
                // optString yields "" when full_card_info is absent.
                sizeToCardConfig = sizeToConfig.mapValuesTo(mutableMapOf()) { it.value.optString("full_card_info") }
                // optInt yields 0 when type is absent.
                sizeToCardType = sizeToConfig.mapValuesTo(mutableMapOf()) { it.value.optInt("type") }
            }
        }
        return serviceInfo
    }

    /**
     * Blank or non-numeric pieces are dropped: "1, 2,x" gives [1, 2], and null gives an empty
     * list.
     */
    private fun parseSizes(sizes: String?): List<Int> =
        sizes.orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }

    /**
     * An element without a size is keyed 0, and when two elements share a size, the later one
     * wins. Invalid JSON or an element that is not an object makes the whole result empty.
     */
    private fun parseCardConfigs(cardConfigs: String): Map<Int, JSONObject> = runCatching {
        val array = JSONArray(cardConfigs)
        (0 until array.length()).map { array.getJSONObject(it) }.associateBy { it.optInt("size") }
    }.getOrElse { emptyMap() }

    /**
     * getColumnIndex returns -1 for a column the table lacks, and both that case and an SQL NULL
     * value give null here.
     */
    private fun Cursor.index(column: String): Int? =
        getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }

    private fun Cursor.int(column: String): Int? = index(column)?.let { getInt(it) }

    private fun Cursor.float(column: String): Float? = index(column)?.let { getFloat(it) }

    private fun Cursor.long(column: String): Long? = index(column)?.let { getLong(it) }

    private fun Cursor.string(column: String): String? = index(column)?.let { getString(it) }
}
