/*
 * Keeps the ids of services that may be preloaded, taken from a config XML string or, when that
 * string is empty, from a bundled asset, and stores them in shared preferences as one comma-joined
 * string. parseConfig picks the source. Both sources go through one pull-parser loop that collects
 * serviceid texts, and only after a full pass does it replace the list and save it. initialize
 * restores the saved string. A second list, set by addIdbServices, is checked by isPreloadService
 * only while GCPLog.isDebugOrOapm is true for the app context.
 */
package registry

import android.content.Context
import com.oplus.groupcard.plugin.utils.GCPLog
import config.RusConfigCache
import java.io.StringReader
import java.util.concurrent.CopyOnWriteArrayList
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import garsatia.app.groupcard.CardGroupSdk
import app.groupcard.broadcast.SharedPrefsUtil

object PreloadServicesCache: RusConfigCache {
    /**
     * Replaced as a whole after each successful parse. CopyOnWriteArrayList lets readers iterate a
     * snapshot while it is cleared and refilled.
     */
    private val preloadServiceIds: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()
    /**
     * Debug-only ids. They are only ever filled on debug or OAPM builds.
     */
    private val idbServiceIds: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()

    /**
     * Appends without clearing or removing duplicates, so callers clear first. parseServices does
     * this.
     */
    private fun addServices(serviceIds: List<String>) {
        GCPLog.info("RusPreloadServicesCache", "addServices, $serviceIds")
        preloadServiceIds.addAll(serviceIds)
    }

    /**
     * Clears only the preload list. The debug ids set by addIdbServices are kept.
     */
    fun clearServices() {
        preloadServiceIds.clear()
    }

    /** Whether any service id is known for preloading. */
    fun hasServices(): Boolean = preloadServiceIds.any { it.isNotEmpty() }

    /**
     * Any failure to open or read the asset is logged and swallowed, so the current list stays as
     * it was.
     */
    private fun parseLocalServices(context: Context) {
        try {
            GCPLog.info("RusPreloadServicesCache", "parse local preload services")
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            // The asset stream is wrapped in use, as in the remove-services cache.
            val stream = context.assets.open("apps_ums_group_card_preload_services.xml")
            // use closes the asset stream once parsing finishes, even if it throws.
            stream.use {
                parser.setInput(it, null)
                parseServices(parser)
            }
        } catch (e: Throwable) {
            GCPLog.error("RusPreloadServicesCache", "parse local error: $e")
        }
    }

    private fun parseServices(parser: XmlPullParser) {
        try {
            // The first next() moves past START_DOCUMENT into the content.
            var eventType = parser.next()
            var name: String? = null
            val ids: MutableList<String> = mutableListOf()
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // name is null for text events and only meaningful on tags.
                name = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        GCPLog.info("RusPreloadServicesCache", "parse start: $name")
                        if (name == "serviceid") {
                            // nextText returns the element's text and leaves the parser on its
                            // END_TAG.
                            val id: String? = parser.nextText()
                            GCPLog.info("RusPreloadServicesCache", "got service id: $id")
                            if (id.isNullOrEmpty()) {
                                // An empty service id stops parsing and leaves the cache untouched
                                return
                            }
                            ids.add(id)
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        GCPLog.info("RusPreloadServicesCache", "parse end: $name")
                        if ("serviceid" == name) {
                            GCPLog.info("RusPreloadServicesCache", "parse service id end!")
                        }
                    }
                    else -> {}
                }
                eventType = parser.next()
            }
            // The list is cleared only after the whole document parsed without error. For example,
            // serviceid elements "a" and "b" give the list [a, b] and the saved string "a,b".
            clearServices()
            addServices(ids)
            saveServices()
        } catch (e: Throwable) {
            GCPLog.error("RusPreloadServicesCache", "parse error: $e")
        }
    }

    /**
     * Logs the full XML before parsing. Errors are logged and leave the list unchanged.
     */
    private fun parseServiceXmlString(value: String) {
        GCPLog.info(
            "RusPreloadServicesCache",
            "parsePreloadServiceXmlString: xmlValue = $value"
        )
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(value))
            parseServices(parser)
        } catch (e: Throwable) {
            GCPLog.error("RusPreloadServicesCache", "parse error: $e")
        }
    }

    /**
     * The list round-trips through initialize only if no id contains a comma.
     */
    private fun saveServices() {
        SharedPrefsUtil.getLazyInstance().setPreloadServices(preloadServiceIds.joinToString(","))
    }

    /**
     * Same base name as the bundled asset read by parseLocalServices.
     */
    override val configName: String
        get() = "apps_ums_group_card_preload_services"

    override fun initialize() {
        // With the default "", split yields [""], so the list holds one empty entry. That is why
        // hasServices ignores empty ids.
        val savedServices: String? = SharedPrefsUtil.getLazyInstance().getStringOrDefault("preloadServices", "")
        if (null != savedServices) {
            preloadServiceIds.clear()
            val serviceIds: List<String> = savedServices.split(",")
            serviceIds.forEach {
                preloadServiceIds.add(it)
            }
            GCPLog.info("RusPreloadServicesCache", "init, $preloadServiceIds")
        }
    }

    /**
     * An empty config string falls back to the asset file.
     */
    override fun parseConfig(context: Context, configString: String) {
        if (configString.isNotEmpty()) {
            parseServiceXmlString(configString)
        } else {
            parseLocalServices(context)
        }
    }

    /**
     * The list is always cleared first. On release builds, or if the build check throws, it stays
     * empty.
     */
    fun addIdbServices(serviceIds: List<String>) {
        GCPLog.info("RusPreloadServicesCache", "addIdbServices, $serviceIds")
        idbServiceIds.clear()
        try {
            if (GCPLog.isDebugOrOapm(CardGroupSdk.getAppContext())) {
                idbServiceIds.addAll(serviceIds)
            } else {
                GCPLog.debug("RusPreloadServicesCache", "addIdbServices, release")
            }
        } catch (e: Throwable) {
            GCPLog.error("RusPreloadServicesCache", "addIdbServices error:" + e.message)
        }
    }

    /**
     * The result is true if the id is in the preload list, or if it is in the debug list on a
     * debug or OAPM build.
     */
    fun isPreloadService(serviceId: String): Boolean {
        // Debug-only ids count only on debug or OAPM builds
        val isDebugService: Boolean = try {
            GCPLog.isDebugOrOapm(CardGroupSdk.getAppContext()) && idbServiceIds.contains(
                serviceId
            )
        } catch (e: Throwable) {
            // A copy of the preload list used only for the error log.
            val serviceIds = preloadServiceIds.map { it }
            GCPLog.error(
                "RusPreloadServicesCache",
                "isDebugOrOapm error:" + e.message + ", serviceIds:" + serviceIds
            )
            false
        }
        return preloadServiceIds.contains(serviceId) || isDebugService
    }
}
