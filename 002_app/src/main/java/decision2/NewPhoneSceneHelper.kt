/*
 * Builds the list of guaranteed "new phone scene" service cards from a bundled JSON asset and
 * adapts it to the device. obtainNewPhoneSceneDecisionData loads the list, looks up a card path in
 * another package's card-provider XML, rewrites that path with a load-strategy query parameter and
 * stores it in the matching card's size config JSON, or removes the card when no path is found.
 * Export builds with the clock card enabled do the same for the brand's clock card. Other builds
 * keep either the OS version intro card or the weather card, based on a stored OS version, system
 * properties and the SDK level. All ServiceInfo objects are changed in place, and
 * isNeedSendOsVersionCard writes the stored OS version as a side effect, so the order of these
 * checks matters.
 */
package decision2

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Xml
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.CalendarDataCollector
import com.garsatia.server.content.utils.ContentPrefs
import com.garsatia.server.content.utils.DebugLogUtils
import com.garsatia.server.content.utils.ServiceInfoParser
import com.garsatia.server.content.utils.TraceLogger
import com.garsatia.server.content.utils.UpkUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import app.card.Logger2
import org.json.JSONObject
import p9.l_2

object NewPhoneSceneHelper {

    private const val TAG = "SendNewPhoneSceneHelper"

    /**
     * These IDs are matched against ServiceInfo.serviceId of entries loaded from the asset JSON,
     * and they decide which entries get their config rewritten, their options set, or are removed.
     */
    private const val SERVICE_ID_APP_SUGGESTION = "53687709702"

    private const val SERVICE_ID_WEATHER_TWO_TWO = "53687106002"

    private const val SERVICE_ID_CLOCK_TWO_TWO = "53687850802"

    private const val SERVICE_ID_CLOCK_TWO_FOUR = "53687848002"

    private const val SERVICE_ID_OS_VERSION = "53687756602"

    /**
     * XML resource names passed as fileName to findCardProviderPath.
     */
    private const val PATH_APP_SUGGESTION_WIDGET = "card_app_suggestion"

    private const val PATH_CLOCK_EXPORT_FOUR = "clock_export_quick_card_four_suggestion"

    /**
     * Preference key for the last OS version recorded by isNeedSendOsVersionCard;
     * hasBeenUpdateColorOs compares the current version against it.
     */
    private object KeyAlias {
        const val COLOR_OS_VERSION = "COLOR_OS_VERSION"
    }

    private object PackageName {
        /**
         * RPK_INDEX is the default pageId given to the weather card; UMS is the package whose
         * resources hold the app suggestion card-provider XML.
         */
        const val RPK_INDEX = "pages/index"
        const val UMS = "com.oplus.garsatia.ums"
    }

    /**
     * Loads the XML resource fileName from the installed package pkgName and reads the attributes
     * of its root element. It returns the value of the first attribute named path, with or without
     * the oplus_card_ prefix, and null when the package or resource is missing, the root is not
     * card-provider, there are no attributes, or no such attribute exists. The clock card lookups
     * also use it, although its log messages mention the app suggestion path.
     */
    fun findCardProviderPath(
        context: Context,
        pkgName: String,
        fileName: String
    ): String? {
        return try {
            val xmlPullParser = try {
                val res = context.packageManager.getResourcesForApplication(pkgName)
                // When the resource is missing, getIdentifier gives 0 and getXml then throws
                // Resources.NotFoundException, which the inner catch turns into null.
                val id = res.getIdentifier(fileName, "xml", pkgName)
                context.packageManager.getResourcesForApplication(pkgName).getXml(id)
            } catch (e: Exception) {
                Logger2.error(TAG, "getAppSuggestionRPKPathFromUMS: error, exception:" + e.message)
                return null
            }
            // use closes the parser on every exit, including the return@use null paths.
            xmlPullParser.use { parser ->
                // Advance to the first start tag or the end of the document
                while (xmlPullParser.next().let { eventType -> eventType != 1 && eventType != 2 }) {
                }
                // If the loop stopped at the end of the document, name is null, and assigning it
                // to a non-null String throws. The outer catch then returns null.
                val xmlName: String = xmlPullParser.name
                if ("card-provider" != xmlName) {
                    Logger2.warn(TAG, "parseCardProviderInfo: Meta-data does not start with tag<card-provider> ,nodeName:$xmlName")
                    return@use null
                }
                val asAttributeSet: AttributeSet = Xml.asAttributeSet(xmlPullParser)
                val count = asAttributeSet.attributeCount
                if (count <= 0) {
                    return@use null
                }
                // Only the first matching attribute counts; later attributes are never read. A
                // card-provider root holding only unrelated attributes yields null.
                for (i in 0 until count) {
                    val attributeName: String = asAttributeSet.getAttributeName(i)
                    var name = attributeName
                    val attributeValue: String? = asAttributeSet.getAttributeValue(i)
                    if (l_2.t(attributeName, "oplus_card_", false)) {
                        name = attributeName.substring("oplus_card_".length)
                    }
                    if ("path" == name) {
                        Logger2.info(TAG, "getAppSuggestionRPKPathFromUMS: name:$name, attributeValue: $attributeValue")
                        return@use attributeValue
                    }
                }
                return@use null
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "getAppSuggestionRPKPathFromUMS: error, exception:" + e.message)
            return null
        }
    }

    /**
     * Returns true when no version is stored (0 or null) or the current OS version is higher than
     * the stored one. For example, stored 13 and current 14 gives true, while stored 14 and
     * current 14 gives false. Any failure, such as a stored value that is not an Int and fails the
     * cast, gives false.
     */
    private fun hasBeenUpdateColorOs(context: Context): Boolean {
        return try {
            val spColorOSVersion = ContentPrefs.get(context, KeyAlias.COLOR_OS_VERSION, 0) as Int?
            if (spColorOSVersion == 0 || spColorOSVersion == null) {
                Logger2.debug(TAG, "hasBeenUpdateColorOS: spColorOSVersion is default value or null")
                true
            } else {
                UpkUtils.getOsVersion() > spColorOSVersion
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "hasBeenUpdateColorOS: error retrieving OS version")
            false
        }
    }

    /**
     * Updates every entry whose serviceId matches, so duplicates are all changed. Key 1 of
     * sizeToCardConfig gets instantCardUrl=path and key 2 gets
     * instantCardUrl=messageTimeToCardOptions, each only when both the existing JSON and the new
     * value are non-empty. A failed cast or bad JSON stops the loop, but entries already rewritten
     * keep their changes, and the error is only logged.
     */
    private fun applyServiceConfig(
        path: String?,
        messageTimeToCardOptions: String?,
        list: MutableList<ServiceInfo>,
        serviceId: String
    ) {
        runCatching {
            for (serviceInfo in list) {
                if (serviceInfo.serviceId == serviceId) {
                    val configForSize2 = serviceInfo.sizeToCardConfig[1]
                    if (!configForSize2.isNullOrEmpty() && !path.isNullOrEmpty()) {
                        (serviceInfo.sizeToCardConfig as MutableMap<Int, String>)[1] = addInstantCardUrl(configForSize2, path)
                    }
                    if (!messageTimeToCardOptions.isNullOrEmpty()) {
                        val configForSize4 = serviceInfo.sizeToCardConfig[2]
                        if (!configForSize4.isNullOrEmpty()) {
                            (serviceInfo.sizeToCardConfig as MutableMap<Int, String>)[2] = addInstantCardUrl(configForSize4, messageTimeToCardOptions)
                        }
                    }
                }
            }
        }.onFailure { e ->
            Logger2.debug(TAG, "hand service config error:" + e.message)
        }
    }

    @JvmStatic
    fun obtainNewPhoneSceneDecisionData(context: Context): List<ServiceInfo> {
        Logger2.info(TAG, "obtainNewPhoneSceneDecisionData: ---->")
        // Pads get no scene cards at all.
        if (TraceLogger.isPad()) {
            Logger2.error(TAG, "obtainNewPhoneSceneDecisionData: device is pad")
            return emptyList()
        }
        val localGuaranteedSceneResultList = loadLocalGuaranteedServiceInfoList(context)
        DebugLogUtils.logList(TAG, "SendNewPhoneSceneHelper", "localGuaranteedSceneResultList", localGuaranteedSceneResultList)
        // An empty list here means the asset was missing or could not be parsed, because
        // loadLocalGuaranteedServiceInfoList swallows those errors.
        return if (localGuaranteedSceneResultList.isEmpty()) {
            Logger2.error(TAG, "obtainNewPhoneSceneDecisionData: localGuaranteedSceneResultList is empty")
            emptyList()
        } else {
            try {
                val appSuggestionRPKPathFromUMS = findCardProviderPath(context, PackageName.UMS, PATH_APP_SUGGESTION_WIDGET)
                val appSuggestionRPKURLModifyStrategy2to2 = modifyAppSuggestionUriStrategy(appSuggestionRPKPathFromUMS)
                Logger2.info(TAG, "obtainNewPhoneSceneDecisionData: appSuggestionRPKPathFromUMS 2x2:" + appSuggestionRPKPathFromUMS + ", appSuggestionRPKURLModifyStrategy: " + appSuggestionRPKURLModifyStrategy2to2)
                // The card is removed only when the path is missing and the rewritten URL is
                // empty. A null path from a failed lookup makes Uri.parse throw inside
                // modifyAppSuggestionUriStrategy, so both are empty.
                if ((appSuggestionRPKPathFromUMS.isNullOrEmpty()) && appSuggestionRPKURLModifyStrategy2to2.isEmpty()) {
                    localGuaranteedSceneResultList.removeIf { isAppSuggestionCardFallback(it) }
                } else {
                    applyServiceConfig(appSuggestionRPKURLModifyStrategy2to2, "", localGuaranteedSceneResultList, SERVICE_ID_APP_SUGGESTION)
                }
            } catch (e: Exception) {
                // Any failure in the lookup or rewrite removes the app suggestion card instead of
                // leaving it with its asset config.
                Logger2.error(TAG, "obtainNewPhoneSceneDecisionData: exception: " + e.message + ", remove app_suggestion card")
                localGuaranteedSceneResultList.removeIf { isAppSuggestionCard(it) }
            }

            // Export builds take the clock card path from the brand's clock app
            val clockCardAction = UpkUtils.isClockCardEnabled() && StaticSdk.isExport
            val localGuaranteedListFilterByDeviceStatus = if (clockCardAction) {
                // The variable named language holds the lower-cased device brand.
                val language = UpkUtils.Device.getBrand().lowercase(Locale.ROOT)
                val isOppo = l_2.y(language, "oppo", false)
                // The l_2.y result against oppo decides both the service ID and which clock
                // package and XML resource are searched.
                val weatherServiceId = if (isOppo) SERVICE_ID_CLOCK_TWO_FOUR else SERVICE_ID_CLOCK_TWO_TWO

                try {
                    val pathTwoToTwoInfo = if (isOppo) {
                        findCardProviderPath(context, "com.coloros.alarmclock", PATH_CLOCK_EXPORT_FOUR)
                    } else {
                        findCardProviderPath(context, "com.oneplus.deskclock", "quick_card_three_suggestion_widget")
                    }
                    val strategyTwoToTwoInfo = modifyAppSuggestionUriStrategy(pathTwoToTwoInfo)
                    val strategyTwoToFourInfo = ""
                    Logger2.debug(TAG, "pathTwoToTwoInfo:$pathTwoToTwoInfo,strategyTwoToTwoInfo:$strategyTwoToTwoInfo,strategyTwoToFourInfo:$strategyTwoToFourInfo")
                    // The clock card keeps its asset config, with an instantCardUrl added, when a
                    // path was found. Otherwise it is removed, and it is also removed when the
                    // lookup throws.
                    if (!(pathTwoToTwoInfo.isNullOrEmpty()) || strategyTwoToTwoInfo.isNotEmpty()) {
                        applyServiceConfig(strategyTwoToTwoInfo, strategyTwoToFourInfo, localGuaranteedSceneResultList, weatherServiceId)
                    } else {
                        localGuaranteedSceneResultList.removeIf { isWeatherServiceMatch(weatherServiceId, it) }
                    }
                    // Both branches return the same mutable list, so export builds with the clock
                    // card enabled skip the OS version or weather card choice.
                    localGuaranteedSceneResultList
                } catch (e: Exception) {
                    localGuaranteedSceneResultList.removeIf { isWeatherServiceMatchFallback(weatherServiceId, it) }
                    localGuaranteedSceneResultList
                }
            } else {
                filterCardsByDeviceStatus(context, localGuaranteedSceneResultList)
            }

            // All entries share one timestamp for creation, update and timeStamp.
            val currentTime = System.currentTimeMillis()
            for (info in localGuaranteedListFilterByDeviceStatus) {
                info.sceneCreateTime = currentTime
                info.sceneUpdateTime = currentTime
                info.timeStamp = currentTime
            }
            DebugLogUtils.logList(TAG, "sendNewPhoneSceneDecisionData", "localGuaranteedListFilterByDeviceStatus", localGuaranteedListFilterByDeviceStatus)
            localGuaranteedListFilterByDeviceStatus
        }
    }

    private fun isAppSuggestionCard(it: ServiceInfo): Boolean {
        return it.serviceId == SERVICE_ID_APP_SUGGESTION
    }

    private fun isAppSuggestionCardFallback(it: ServiceInfo): Boolean {
        return it.serviceId == SERVICE_ID_APP_SUGGESTION
    }

    private fun isWeatherServiceMatch(weatherServiceId: String, it: ServiceInfo): Boolean {
        return it.serviceId == weatherServiceId
    }

    private fun isWeatherServiceMatchFallback(weatherServiceId: String, it: ServiceInfo): Boolean {
        return it.serviceId == weatherServiceId
    }

    private fun saveColorOsVersion(context: Context, colorOsVersion: Int) {
        ContentPrefs.put(context, KeyAlias.COLOR_OS_VERSION, colorOsVersion, null, true)
    }

    private fun filterCardsByDeviceStatus(context: Context, list: MutableList<ServiceInfo>): List<ServiceInfo> {
        // Exactly one of the two card kinds is kept, decided by isNeedSendOsVersionCard, which may
        // also update the stored OS version.
        return if (isNeedSendOsVersionCard(context)) {
            Logger2.info(TAG, "filterAndModifyCardsByDeviceStatus: isNeedSendOSVersionCard: true")
            handleOsVersionCard(list)
        } else {
            Logger2.info(TAG, "filterAndModifyCardsByDeviceStatus: isNeedSendOSVersionCard: false --> show weather card")
            keepWeatherCard(list)
        }
    }

    /**
     * The checks run in order, and the current OS version is saved only after every check passes.
     * A second call on the same OS version therefore returns false. On Realme devices,
     * confidential builds or API levels below 34, nothing is saved, so a later upgrade is still
     * detected.
     */
    private fun isNeedSendOsVersionCard(context: Context): Boolean {
        if (!hasBeenUpdateColorOs(context)) {
            Logger2.info(TAG, "isNeedSendOSVersionCard: hasUpdateOSVersion: false")
            return false
        }
        if (CalendarDataCollector.isRealmeDevice()) {
            Logger2.info(TAG, "isNeedSendOSVersionCard: isRealmeDevice: true")
            return false
        }
        if (TraceLogger.getBoolean("ro.version.softwareconfidential", false)) {
            Logger2.info(TAG, "isNeedSendOSVersionCard: softwareConfidential: true")
            return false
        }
        val lastLevel = TraceLogger.getInt("ro.build.version.sdk", 0)
        return if (lastLevel < 34) {
            Logger2.info(TAG, "isNeedSendOSVersionCard: lastLevel=$lastLevel < 34 --> return false")
            false
        } else {
            saveColorOsVersion(context, UpkUtils.getOsVersion())
            true
        }
    }

    /**
     * Picks the pageId for the OS intro card. PKH110 or PKH120 models with Petrel support get
     * pages/indexOS15_Petrel. Other devices get pages/indexOS plus the release, so release 15
     * gives pages/indexOS15. Above 15, a feature value such as indexOS16 replaces it with
     * pages/indexOS16. Without one, the key is removed when empty page IDs are supported, and
     * otherwise the version-based pageId stays in the map.
     */
    private fun buildOsIntroCardOptions(): HashMap<String, String> {
        val cardOptions = HashMap<String, String>()
        val modelName = TraceLogger.getString("ro.product.model", "")
        Logger2.debug(TAG, "generateCardOptionsForOSIntro: Device model name: $modelName")
        if (l_2.m("PKH110", modelName, true) || l_2.m("PKH120", modelName, true)) {
            if (UpkUtils.isPetrelSupported()) {
                Logger2.debug(TAG, "generateCardOptionsForOSIntro: Device is a Petrel model")
                cardOptions["pageId"] = "pages/indexOS15_Petrel"
                return cardOptions
            }
        }

        val systemVersion = TraceLogger.getString("ro.build.version.release", "")
        Logger2.debug(TAG, "generateCardOptionsForOSIntro: Device is not a Petrel model, system version=$systemVersion")

        val pageId = "pages/indexOS$systemVersion"
        Logger2.debug(TAG, "generateCardOptionsForOSIntro: Using version-based page ID: $pageId")
        cardOptions["pageId"] = pageId

        if (UpkUtils.isOsVersionAbove15()) {
            Logger2.debug(TAG, "generateCardOptionsForOSIntro: System version is greater than 15.0.0")
            val pageIndex = AppFeatureProviderUtils.getString(StaticSdk.context.contentResolver, "com.oplus.tips.os_recommend_page_index", "")
            Logger2.debug(TAG, "generateCardOptionsForOSIntro: Feature value fetched: $pageIndex")
            // A null feature value, or one that l_2.I flags, falls through to the empty-pageId
            // branches.
            if (pageIndex != null && !l_2.I(pageIndex)) {
                val overridePageId = "pages/$pageIndex"
                cardOptions["pageId"] = overridePageId
            } else if (UpkUtils.supportsEmptyPageId()) {
                cardOptions.remove("pageId")
            } else {
                Logger2.error(TAG, "generateCardOptionsForOSIntro:feature failed to obtain  --> return empty map")
            }
        }
        return cardOptions
    }

    /**
     * Options for the weather card, which always open pages/index.
     */
    private fun buildDefaultCardOptions(): HashMap<String, String> {
        val defaultOptions = HashMap<String, String>()
        defaultOptions["pageId"] = PackageName.RPK_INDEX
        return defaultOptions
    }

    /**
     * Returns a new list without the OS version card and gives the weather card the default
     * pageId. The ServiceInfo objects are shared with the input list, so the changed options are
     * visible there too.
     */
    private fun keepWeatherCard(filteredList: List<ServiceInfo>): List<ServiceInfo> {
            val result = filteredList
                .filterNot { it.serviceId == SERVICE_ID_OS_VERSION }
                .toMutableList()
            val weatherCardInfo = result.find { it.serviceId == SERVICE_ID_WEATHER_TWO_TWO }
            weatherCardInfo?.seedlingCardOptions = ServiceInfoParser.toJson(
                buildDefaultCardOptions()
            )
            return result
    }
    private fun handleOsVersionCard(list: MutableList<ServiceInfo>): MutableList<ServiceInfo> {
        val cardOptions = buildOsIntroCardOptions()
        // An empty options map, which happens when the pageId was removed above, falls back to the
        // same result as keepWeatherCard.
        return if (cardOptions.isEmpty()) {
            Logger2.warn(TAG, "handleOSVersionCard: cardOptions isEmpty --> show weather card")
            val result = list
                .filterNot { it.serviceId == SERVICE_ID_OS_VERSION }
                .toMutableList()

            val weatherCardInfo = result.find { it.serviceId == SERVICE_ID_WEATHER_TWO_TWO }
            weatherCardInfo?.seedlingCardOptions = ServiceInfoParser.toJson(
                buildDefaultCardOptions()
            )

            result
        } else {
            Logger2.info(TAG, "handleOSVersionCard, cardOptions:$cardOptions")

            // Otherwise the weather card is dropped and the OS version card carries the JSON
            // options, for example {"pageId":"pages/indexOS15"}.
            val result = list
                .filterNot { it.serviceId == SERVICE_ID_WEATHER_TWO_TWO }
                .toMutableList()

            val osVersionCardInfo = result.find { it.serviceId == SERVICE_ID_OS_VERSION }
            osVersionCardInfo?.seedlingCardOptions = ServiceInfoParser.toJson(cardOptions)

            result
        }
    }
    /**
     * The asset is chosen by export flag and brand: oppo or oneplus export lists, or the
     * guaranteed list for other builds. Any failure to open, read or parse gives an empty mutable
     * list. The caller relies on a mutable result for removeIf.
     */
    private fun loadLocalGuaranteedServiceInfoList(context: Context): MutableList<ServiceInfo> {
        Logger2.verbose(TAG, "loadLocalGuaranteedServiceInfoList: ---->")
        var sceneList: MutableList<ServiceInfo> = ArrayList()
        try {
            val inputStream = if (StaticSdk.isExport) {
                val isOppoBrand = l_2.y(UpkUtils.Device.getBrand().lowercase(Locale.ROOT), "oppo", false)
                if (isOppoBrand) {
                    context.assets.open("local_export_oppo_service_info_list_json.json")
                } else {
                    context.assets.open("local_export_oneplus_service_info_list_json.json")
                }
            } else {
                context.assets.open("local_guaranteed_service_info_list_json.json")
            }

            // Reading through use closes the reader and the asset stream, even when reading fails.
            val stringBuilder = BufferedReader(InputStreamReader(inputStream)).use { reader -> reader.readText() }
            sceneList = ServiceInfoParser.fromJsonList(stringBuilder, ServiceInfo::class.java) as MutableList<ServiceInfo>
        } catch (e: Exception) {
            Logger2.error(TAG, "loadLocalGuaranteedServiceInfoList:Error parsing JSON, e:$e")
        }
        Logger2.verbose(TAG, "loadLocalGuaranteedServiceInfoList:sceneList :$sceneList")
        return sceneList
    }

    private fun modifyAppSuggestionUriStrategy(uriString: String?): String {
        val modifyUri = try {
            val uri = Uri.parse(uriString)
            val queryParams = uri.queryParameterNames
                .associateWith { key -> uri.getQueryParameter(key) }
                .toMutableMap()

            // Rebuild the URI with the load strategy query parameter added
            queryParams["__LOAD_STRATEGY__"] = "1"

            val newUri = Uri.Builder()
                .scheme(uri.scheme)
                .encodedAuthority(uri.encodedAuthority)
                .path(uri.path)

            queryParams.forEach { (key, value) ->
                newUri.appendQueryParameter(key, value)
            }

            newUri.build().toString()
        } catch (e: Exception) {
            Logger2.error(TAG, "Error modifying URI: ${e.message}")
            ""
        }
        Logger2.info(TAG, "modifyAPPSuggestionRPKUriStrategy:modifyUri: $modifyUri")
        return modifyUri
    }

    /**
     * Parses cardConfigJson as a JSON object and sets or overwrites instantCardUrl, so {"a":1}
     * with x gives {"a":1,"instantCardUrl":"x"}. Slashes in the URL come out escaped as \/. Text
     * that is not a JSON object throws JSONException, which applyServiceConfig catches.
     */
    private fun addInstantCardUrl(
        cardConfigJson: String,
        url: String
    ): String {
        return JSONObject(cardConfigJson)
            .put("instantCardUrl", url)
            .toString()
    }
}
