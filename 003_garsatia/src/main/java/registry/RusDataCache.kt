/*
 * Applies a pushed XML configuration to shared preferences and reads per-level stack limits back
 * from them. parseConfig passes the string to parseXmlString, which walks the start tags, checks
 * the card-group version and hands each tag to parseNode, which writes one preference per known
 * element. getMaxStackQuantity reads the stored level-limit JSON text and decodes it with
 * parseLevelMaxStack on every call. The object has no fields of its own; all state lives in
 * SharedPrefsUtil's lazy instance.
 */
package registry

import android.content.Context
import app.groupcard.broadcast.SharedPrefsUtil
import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import config.RusConfigCache
import java.io.StringReader

object RusDataCache : RusConfigCache {

    private const val TAG = "RusDataCache"

    override val configName: String
        get() = "app_ums_card_group"

    override fun initialize() {
        LogHelper.info(GCPLog, TAG, "init.")
    }

    /**
     * Decodes JSON whose keys are level numbers as text and whose values are integers, so
     * {"1":3,"2":5} becomes {1=3, 2=5}. A non-numeric key or a non-integer value such as 3.5
     * throws and is logged, and the entries read before it are returned, so the result may be
     * partial or empty but is never null.
     */
    private fun parseLevelMaxStack(levelMaxStackString: String): Map<Int, Int> {
        val map: MutableMap<Int, Int> = mutableMapOf()
        try {
            val json = JSONObject(levelMaxStackString)
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = json.get(key)
                map[key.toInt()] = value as Int
            }
            LogHelper.info(GCPLog, TAG, "levelMaxMapStringToMap : map = $map")
        } catch (e: Throwable) {
            LogHelper.info(GCPLog, TAG, "levelMaxMapStringToMap : error = ${e.message}")
        }
        return map
    }

    /**
     * Copies whichever of the four version attributes are present into preferences under
     * camel-case keys, and leaves absent ones untouched. The stored cardGroupConfigVersion is what
     * parseXmlString compares the next document against.
     */
    private fun parseCardGroupVersion(parser: XmlPullParser) {
        try {
            val colorosVersion: String? = parser.getAttributeValue(null, "coloros-version")
            val androidVersion: String? = parser.getAttributeValue(null, "android-version")
            val cardGroupPluginVersion: String? =
                parser.getAttributeValue(null, "card-group-plugin-version")
            val cardGroupConfigVersion: String? =
                parser.getAttributeValue(null, "card-group-config-version")

            val map = mutableMapOf<String, String>()
            colorosVersion?.let { map["colorosVersion"] = it }
            androidVersion?.let { map["androidVersion"] = it }
            cardGroupPluginVersion?.let { map["cardGroupPluginVersion"] = it }
            cardGroupConfigVersion?.let { map["cardGroupConfigVersion"] = it }
            SharedPrefsUtil.getLazyInstance().putAll(map)
        } catch (e: Throwable) {
            LogHelper.error(GCPLog, TAG, "parseOuterLargeLabel" + e.message)
        }
    }

    /**
     * Any failure, such as element text that is not an integer, is logged and ends the walk.
     * Preferences written by earlier tags stay written.
     */
    private fun parseXmlString(xmlValue: String) {
        LogHelper.info(GCPLog, TAG, "parseXmlString: xmlValue = $xmlValue")
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(xmlValue))
            var eventType = parser.next()
            while (eventType != XmlPullParser.END_DOCUMENT) {
                val elementName = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if ("card-group" == elementName) {
                            // Only a config newer than the stored one is applied
                            val cardGroupConfigVersion = parser.getAttributeValue(null, "card-group-config-version")
                            // A card-group tag without a config version also returns, so nothing
                            // in that document is applied.
                            if (null != cardGroupConfigVersion) {
                                // Versions compare as floats, with "0" as the fallback when none
                                // is stored. With "2.0" stored, "2.5" passes, while "2" (2.0) is
                                // rejected and the whole document is skipped.
                                val newVersion: Float = cardGroupConfigVersion.toFloat()
                                val sharedPrefs = SharedPrefsUtil.getLazyInstance()
                                val curVersion = sharedPrefs.getStringOrDefault("cardGroupConfigVersion", "0")?.toFloat()
                                if (curVersion != null && newVersion <= curVersion) {
                                    LogHelper.info(GCPLog, TAG, "fail , CARD_GROUP_CONFIG_VERSION the version is invalid!")
                                    return
                                }
                            } else {
                                return
                            }
                        }
                        // Reached for every start tag, the accepted card-group tag included, so
                        // its versions are stored before its child tags are read.
                        parseNode(elementName, parser)
                    }
                    XmlPullParser.END_TAG -> if ("card-group" == elementName) {
                        LogHelper.info(GCPLog, TAG, "success , parseXmlString end!")
                    }
                    else -> {
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Throwable) {
            LogHelper.error(GCPLog, TAG, "parseXmlString error: " + e.message)
        }
    }

    /**
     * Tags with other names are ignored. The numeric settings read the element text with nextText
     * and toInt.
     */
    private fun parseNode(name: String, parser: XmlPullParser) {
        when (name) {
            "card-group" -> parseCardGroupVersion(parser)
            "max-total-focus-num" -> SharedPrefsUtil.getLazyInstance().setMaxFocus(parser.nextText().toInt())
            "max-default-focus-num" -> SharedPrefsUtil.getLazyInstance().setMaxDefaultFocus(parser.nextText().toInt())
            "max-scene" -> SharedPrefsUtil.getLazyInstance().setMaxScene(parser.nextText().toInt())
            "max-default-scene" -> SharedPrefsUtil.getLazyInstance().setMaxDefaultScene(parser.nextText().toInt())
            "level-max-stack-quantity" -> SharedPrefsUtil.getLazyInstance().setLevelMaxStackQuantity(parser.nextText())
        }
    }

    override fun parseConfig(context: Context, configString: String) {
        parseXmlString(configString)
    }

    /**
     * 获取叠加推荐，每个级别的上限值
     */
    fun getMaxStackQuantity(configName: String): Int? {
        // The argument is a level as text. With {"1":3,"2":5} stored, "2" gives 5. A missing
        // level, an empty or absent stored string, or non-numeric input gives null.
        return try {
            val levelInt = configName.toInt()
            val levelMaxMapString: String? =
                SharedPrefsUtil.getLazyInstance().getString("levelMaxStackQuantity")
            if (levelMaxMapString.isNullOrEmpty()) {
                null
            } else {
                parseLevelMaxStack(levelMaxMapString)[levelInt]
            }
        } catch (e: Throwable) {
            LogHelper.error(GCPLog, TAG, "getConfig error, " + e.message)
            null
        }
    }
}
