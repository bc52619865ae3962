/*
 * Tracks the ids of services to remove. They are split into a top-scene group and a bottom-scene
 * group, and removeServiceIds holds the current combination, stored comma-joined in shared
 * preferences. parseConfig parses either the config string or the bundled asset. On success it
 * clears all three lists, installs the parsed ids as the top-scene group and saves them.
 * setSceneServices replaces one group while keeping the other, but it does not save. initialize
 * restores only the combined list, not the two groups.
 */
package registry

import android.content.Context
import com.oplus.groupcard.plugin.utils.GCPLog
import config.RusConfigCache
import java.io.StringReader
import java.util.concurrent.CopyOnWriteArrayList
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import app.groupcard.broadcast.SharedPrefsUtil

object RemoveServicesCache: RusConfigCache {
    private val removeServiceIds: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()
    private val topSceneServices: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()
    private val bottomSceneServices: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()
    /**
     * Only stored here, through setSceneType. Nothing in this object reads it.
     */
    var sceneType: Int = 0
        private set

    /**
     * Empties both scene groups and the combined list.
     */
    fun clearServices() {
        topSceneServices.clear()
        bottomSceneServices.clear()
        removeServiceIds.clear()
    }

    private fun parseLocalServices(context: Context) {
        try {
            GCPLog.info("RusRemoveServicesCache", "parse local remove services")
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            // use closes the asset stream after parsing. Errors are logged and leave the lists
            // unchanged.
            context.assets.open("apps_ums_group_card_remove_services.xml").use {
                parser.setInput(it, null)
                parseServices(parser)
            }
        } catch (e: Throwable) {
            GCPLog.error("RusRemoveServicesCache", "parse local error: $e")
        }
    }

    private fun parseServices(parser: XmlPullParser) {
        try {
            var name: String? = null
            var eventType = parser.next()
            val ids: MutableList<String> = mutableListOf()
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = parser.name
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        GCPLog.info("RusRemoveServicesCache", "parse start: $name")
                        if (name == "serviceid") {
                            val id: String? = parser.nextText()
                            GCPLog.info("RusRemoveServicesCache", "got service id: $id")
                            if (id.isNullOrEmpty()) {
                                // An empty service id stops parsing and leaves the cache untouched
                                return
                            }
                            ids.add(id)
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        GCPLog.info("RusRemoveServicesCache", "parse end: $name")
                        if ("serviceid" == name) {
                            GCPLog.info("RusRemoveServicesCache", "parse service id end!")
                        }
                    }
                    else -> {}
                }
                eventType = parser.next()
            }
            // Because the bottom group is cleared too, after a reparse the combined list holds
            // only the newly parsed ids.
            clearServices()
            // The default flag installs the parsed ids as the top-scene group.
            setSceneServices(ids)
            saveServices()
        } catch (e: Throwable) {
            GCPLog.error("RusRemoveServicesCache", "parse error: $e")
        }
    }

    private fun parseServiceXmlString(value: String) {
        GCPLog.info(
            "RusRemoveServicesCache",
            "parseRemoveServiceXmlString: xmlValue = $value"
        )
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(value))
            parseServices(parser)
        } catch (e: Throwable) {
            GCPLog.error("RusRemoveServicesCache", "parse error: $e")
        }
    }

    override val configName: String
        get() = "apps_ums_group_card_remove_services"

    /**
     * After a restart both groups are empty. The first setSceneServices call then rebuilds
     * removeServiceIds from the new ids alone and drops the restored ones.
     */
    override fun initialize() {
        val savedServices: String? = SharedPrefsUtil.getLazyInstance().getStringOrDefault("removeServices", "")
        if (null != savedServices) {
            removeServiceIds.clear()
            val serviceIds: List<String> = savedServices.split(",")
            serviceIds.forEach {
                removeServiceIds.add(it)
            }
        }
    }

    override fun parseConfig(context: Context, configString: String) {
        if (configString.isNotEmpty()) {
            parseServiceXmlString(configString)
        } else {
            parseLocalServices(context)
        }
    }

    /**
     * For example, with top = [a] and bottom = [b], calling with ([c], true) gives bottom = [c]
     * and removeServiceIds = [a, c]. Duplicates across groups are kept.
     */
    fun setSceneServices(ids: List<String>, isBottomSceneService: Boolean = false) {
        removeServiceIds.clear()
        if (isBottomSceneService) {
            removeServiceIds.addAll(topSceneServices)
            bottomSceneServices.clear()
            bottomSceneServices.addAll(ids)
        } else {
            removeServiceIds.addAll(bottomSceneServices)
            topSceneServices.clear()
            topSceneServices.addAll(ids)
        }
        removeServiceIds.addAll(ids)

        // Copies used only for the debug log.
        val printIds = ids.map { it }
        val serviceIds = removeServiceIds.map { it }
        GCPLog.debug(
            "RusRemoveServicesCache",
            "isBottomSceneService:$isBottomSceneService, ids:$printIds, serviceIds:$serviceIds"
        )
    }

    fun setSceneType(type: Int) {
        sceneType = type
    }

    /**
     * Callers of setSceneServices must call this to persist the change, since only parseServices
     * calls it here.
     */
    fun saveServices() {
        SharedPrefsUtil.getLazyInstance().setRemoveServices(removeServiceIds.joinToString(","))
    }
}
