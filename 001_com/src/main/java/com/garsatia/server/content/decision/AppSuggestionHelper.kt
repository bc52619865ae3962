/*
 * Reads a `path` attribute from another installed package's XML resource, adds an `instantCardUrl`
 * to the size-1 card configuration JSON of matching services, adds a load strategy parameter to a
 * URI, and splits a comma-separated pair of numbers. The object holds no state, so each method
 * stands alone. Each one catches its own exceptions and logs them. Instead of throwing, it returns
 * null or an empty string, or leaves the data as it was.
 */
package com.garsatia.server.content.decision

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.XmlResourceParser
import android.net.Uri
import android.util.Xml
import com.garsatia.server.content.recommendlist.ServiceInfo
import app.card.Logger2
import org.json.JSONObject

object AppSuggestionHelper{
    private const val TAG = "SendNewPhoneSceneHelper"

    @SuppressLint("DiscouragedApi")
    fun readAppSuggestionRpkPath(context: Context, pkgName: String, fileName: String): String? {
        try {
            // If no XML resource has this name, `getIdentifier` returns 0 and `getXml(0)` throws.
            // That case, like an unknown package, lands in the catch and yields null.
            val id = context.packageManager.getResourcesForApplication(pkgName).getIdentifier(fileName, "xml", pkgName)
            val openXmlResourceParser = context.packageManager.getResourcesForApplication(pkgName).getXml(id)
            // `use` closes the parser on every exit, including the early return of the path value
            // below.
            return openXmlResourceParser.use { parser ->
                var eventType = parser.next()
                // 遍历到START_TAG
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    // The loop stops at the first start tag, which is the root element. If the
                    // document has none, the loop ends at `END_DOCUMENT`, the name read next is
                    // null, and the tag check fails.
                    if (eventType == XmlResourceParser.START_TAG) {
                        break
                    }
                    eventType = parser.next()
                }
                // 记录为 tagName
                val tagName = parser.name
                // 匹配 tagName为card provider
                if ("card-provider" != tagName) {
                    Logger2.notice(TAG, "parseCardProviderInfo: Meta-data does not start with tag<card-provider> ,nodeName:$tagName")
                    return@use null
                }
                val attrs = Xml.asAttributeSet(parser)
                val attributeCount = attrs.attributeCount
                // Only the root element's attributes are scanned, and child elements are never
                // visited.
                for (it in 0 until attributeCount) {
                    // 遍历所有属性
                    var name = attrs.getAttributeName(it)
                    val attributeValue = attrs.getAttributeValue(it)
                    // 去掉前缀oplus_card_
                    if (name.startsWith("oplus_card_")) {
                        // The checked prefix is 11 characters long, so an attribute named with
                        // that prefix followed by `path` is cut down to `path`.
                        name = name.substring(11)
                    }
                    // 匹配path
                    if (name == "path") {
                        Logger2.info(TAG, "getAppSuggestionRPKPathFromUMS: name:$name, attributeValue: $attributeValue")
                        return attributeValue
                    }
                }
                null
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "getAppSuggestionRPKPathFromUMS: error, exception:${e.message}")
            return null
        }
    }

    /**
     * Every service whose id equals `serviceId` gets its size-1 entry rewritten in place inside
     * its map. A null or empty URL, or a missing or empty size-1 entry, leaves that service
     * unchanged. Bad JSON or a map that refuses writes throws, and the catch only logs it, so
     * services updated before the failure keep their change.
     */
    fun updateServiceCardConfig(instantCardUrl: String?, serviceList: List<ServiceInfo>, serviceId: String?) {
        try {
            serviceList.forEach {
                if(it.serviceId == serviceId){
                    var cardSize = 1
                    it.sizeToCardConfig[cardSize]?.let { cardConfigurationString ->
                        if (cardConfigurationString.isNotEmpty() && instantCardUrl.isNullOrEmpty().not()) {
                            // `put` replaces any existing `instantCardUrl`. For example, `{"a":1}`
                            // with URL u is stored as `{"a":1,"instantCardUrl":"u"}`.
                            val obj = JSONObject(cardConfigurationString)
                            obj.put("instantCardUrl", instantCardUrl)
                            val newValue = obj.toString()
                            (it.sizeToCardConfig as MutableMap<Int, String>)[cardSize] = newValue
                        }
                    }
                    if ("".isNotEmpty()) {
                        cardSize = 2
                        it.sizeToCardConfig[cardSize]?.let { cardConfigurationString ->
                            if (cardConfigurationString.isNotEmpty()) {
                                val obj = JSONObject(cardConfigurationString)
                                obj.put("instantCardUrl", "")
                                val newValue = obj.toString()
                                (it.sizeToCardConfig as MutableMap<Int, String>)[cardSize] = newValue
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            Logger2.verbose(TAG, "hand service config error:${e.message}")
        }
    }

    /**
     * The URI is rebuilt from its scheme, encoded authority, path and query, and the fragment is
     * not carried over. A query `x=1` becomes `x=1&__LOAD_STRATEGY__=1`, and an existing
     * `__LOAD_STRATEGY__` is overwritten where it stood. Any exception gives an empty string, not
     * null.
     */
    fun appendLoadStrategy(input: String): String {
        val modifiedUri = try {
            // 解析输入的URI
            val uri = Uri.parse(input)
            // 获取现有的查询参数
            val existingParams = uri.queryParameterNames.associateWith { uri.getQueryParameter(it) }.toMutableMap()
            // 添加新的查询参数
            existingParams["__LOAD_STRATEGY__"] = "1"
            // 手动构建查询字符串
            val uriBuilder = Uri.Builder()
                .scheme(uri.scheme)
                .encodedAuthority(uri.encodedAuthority)
                .path(uri.path)
            // Only the first value of a repeated parameter survives, because `getQueryParameter`
            // returns the first one.
            existingParams.forEach { (key, value) ->
                uriBuilder.appendQueryParameter(key, value)
            }
            // 返回修改后的URI字符串
            uriBuilder.build().toString()
        } catch (e: Exception) {
            // 处理异常，可能是URI不合法
            Logger2.error(TAG, "Error modifying URI: ${e.message}")
            "" // 返回空
        }
        Logger2.info(TAG, "modifyAPPSuggestionRPKUriStrategy:modifyUri: $modifiedUri")
        return modifiedUri
    }

    /**
     * The first two comma-separated fields are read as a Long and an Int, and any further fields
     * are ignored. So `12345,7` gives (12345, 7), and `1,2,3` gives (1, 2). Fewer than two fields,
     * or a field that is not a plain number, returns null.
     */
    fun parseVersionData(input: String): Pair<Long, Int>? {
        try {
            // 根据逗号进行分割
            val parts = input.split(",")
            if (parts.size >= 2) {
                val date = parts[0].toLong()
                val versionNumber = parts[1].toInt()
                return Pair(date, versionNumber)
            }
            return null
        } catch (e: Throwable) {
            Logger2.error(TAG, "parseVersionData error: ${e.message}")
            return null
        }
    }
}
