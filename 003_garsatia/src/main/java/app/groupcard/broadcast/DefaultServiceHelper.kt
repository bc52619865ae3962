/*
 * Rewrites a scene's service list so that the service the user picked as default survives, and
 * keeps related state in memory and on disk. Per-service flags are read in one of two ways, chosen
 * by FeatureSwitch: from the service's extras map, or from a JSON card config keyed by its first
 * supported card size. replaceDefaultServices finds scenes with id 210000000 and passes their
 * lists to replaceOrSaveDefaultService. That method persists any user-selected service through
 * DefaultServiceSPHelper, then swaps the stored copy in for a preset service or puts it in front
 * of the list. The object also caches a meta-data flag read from another installed package, and
 * keeps one PNG screenshot per service key under the app's files directory.
 */
package app.groupcard.broadcast

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.oplus.groupcard.plugin.utils.GCPLog
import com.google.gson.Gson
import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_11
import logging.LogHelper
import settings.SettingsAccess
import org.json.JSONObject
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.serviceKey
import garsatia.decision.PantaSceneInfo
import garsatia.decision.ServiceInfo
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet

object DefaultServiceHelper {

    /**
     * Default service ids are built on first use; getServiceIds and isDefaultServiceId read this
     * list.
     */
    private val serviceIdsLazy = lazy {
        arrayListOf("53687709702", "536877097")
    }

    /**
     * When the user has a stored selection and a non-empty selection setting, a service whose id
     * is in this list is replaced by the stored selection.
     */
    private val presetServiceIds = arrayListOf(
        "53687756602",
        "53687850802",
        "53687106002",
        "53687122302",
        "53687115402",
        "53687848002",
    )

    /**
     * A copy-on-write set, so outside readers can iterate it while it is replaced; only this
     * object can assign it.
     */
    var cachedServices = CopyOnWriteArraySet<ServiceInfo>()
        private set

    /**
     * Null means the meta-data flag has not been read yet. It is volatile so a value written on
     * one thread by loadSupportEditDefaultCard is seen by isSupportEditDefaultCard on another.
     */
    @Volatile
    private var supportEditCache: Boolean? = null

    private fun getServiceIds(): ArrayList<String> {
        return serviceIdsLazy.value
    }

    private fun isSpecialService(serviceInfo: ServiceInfo?): Boolean {
        // Matches only the first entry of the default id list; a match makes
        // replaceOrSaveDefaultService put the stored selection at the front.
        return serviceInfo?.serviceId != null && serviceInfo.serviceId == "53687709702"
    }

    private fun isPresetService(serviceInfo: ServiceInfo?): Boolean {
        return serviceInfo?.serviceId != null && presetServiceIds.contains(serviceInfo.serviceId)
    }

    private fun hasUserSelectedAppSettings(context: Context): Boolean {
        // True only when the secure setting holds a non-empty string; a null value, an empty value
        // or an exception all give false.
        return runCatching {
            val config = SettingsAccess.Secure.getString(
                context.contentResolver,
                "group_card_user_selected_config"
            )
            return@runCatching config?.isNotEmpty() ?: false
        }.onFailure {
            LogHelper.warn(
                GCPLog, "GroupCardDefaultServiceHelper",
                "hasUserSelectedAppSettings error:" + it.message
            )
        }.getOrDefault(false)
    }

    infix fun isDefaultServiceId(serviceInfo: ServiceInfo?): Boolean {
        // A null service or a null id gives false.
        return serviceInfo?.serviceId != null && getServiceIds().contains(serviceInfo.serviceId)
    }

    private fun getDefaultServiceTimestamp(serviceInfo: ServiceInfo?): Long {
        // Returns the selection time in milliseconds, or 0 when it is missing or an exception
        // occurs. On the extras path, a value that is not a Long (an Int, for example) also
        // becomes 0 through the safe cast.
        return runCatching {
            if (FeatureSwitch.isSupportServiceExtras()) {
                return@runCatching serviceInfo?.extras?.getOrDefault("userSelectedTimestamp", 0L) as? Long
                    ?: 0L
            } else {
                val cardConfig = getCardConfigFromServiceInfo(serviceInfo)
                // optLong gives 0 for an absent key; malformed JSON throws here and ends up as 0
                // through getOrDefault.
                return@runCatching if (cardConfig.isNullOrEmpty()) 0L else JSONObject(cardConfig).optLong(
                    "userSelectedTimestamp"
                )
            }
        }.onFailure {
            LogHelper.warn(
                GCPLog, "GroupCardDefaultServiceHelper",
                "getDefaultServiceTimestamp error:" + it.message
            )
        }.getOrDefault(0L)
    }

    /**
     * True only for a user-selected service chosen less than 3000 ms ago. Example: a timestamp
     * 1000 ms before now gives timeSpan 1000, so true; a timestamp of 0 gives a timeSpan equal to
     * the current time, so false.
     */
    infix fun isReplaceDefaultService(serviceInfo: ServiceInfo?): Boolean {
        if (serviceInfo == null) {
            return false
        }
        if (!serviceInfo.isUserSelectedService()) return false

        val defaultServiceTimestamp = getDefaultServiceTimestamp(serviceInfo)
        // A timestamp later than now makes timeSpan negative, so it still counts as recent.
        val timeSpan = System.currentTimeMillis() - defaultServiceTimestamp
        val isReplaceDefaultService = timeSpan < 3000L

        LogHelper.info(
            GCPLog, "GroupCardDefaultServiceHelper",
            "isReplaceDefaultService[ServiceInfo]: isReplaceDefaultService=$isReplaceDefaultService, timeSpan=$timeSpan, defaultServiceTimestamp=$defaultServiceTimestamp"
        )
        return isReplaceDefaultService
    }

    /**
     * Applies the same 3000 ms window to a whole scene; a null scene gives false.
     */
    infix fun isReplaceDefaultScene(sceneData: SceneData?): Boolean {
        if (sceneData == null) {
            LogHelper.info(
                GCPLog, "GroupCardDefaultServiceHelper",
                "isReplaceDefaultService return false"
            )
            return false
        }
        // This is 0 when no child card is user-selected, which makes timeSpan equal the current
        // time and the result false.
        val defaultServiceTimestamp = findDefaultTimestampInScene(sceneData)
        val timeSpan = System.currentTimeMillis() - defaultServiceTimestamp
        val isReplaceDefaultService = timeSpan < 3000L

        LogHelper.info(
            GCPLog, "GroupCardDefaultServiceHelper",
            "isReplaceDefaultService: isReplaceDefaultService=$isReplaceDefaultService, timeSpan=$timeSpan, defaultServiceTimestamp=$defaultServiceTimestamp"
        )
        return isReplaceDefaultService
    }

    private fun findDefaultTimestampInScene(info: SceneData): Long {
        // Only the first user-selected child card counts; later ones are ignored.
        info.groupCardUIData.childCards.forEach {
            if (it.serviceInfo.isUserSelectedService()) {
                return getDefaultServiceTimestamp(it.serviceInfo)
            }
        }
        return 0
    }

    fun isFirstLoadAfterUnlockedInScenes(sceneList: List<SceneData>): Boolean {
        // Only scenes with id 210000000 are checked, and the answer comes from the first
        // user-selected service found; without one the result is false.
        sceneList.forEach { sceneData ->
            if (sceneData.sceneId == 210000000L) {
                sceneData.sourceServiceList.forEach {
                    if (it.isUserSelectedService()) {
                        return isFirstLoadAfterUnlocked(it)
                    }
                }
            }
        }
        return false
    }

    fun isFirstLoadAfterUnlocked(serviceInfo: ServiceInfo?): Boolean {
        // True only when the extras hold a Boolean true under this key; missing extras, a missing
        // key or a non-Boolean value give false. This lookup does not check FeatureSwitch.
        return serviceInfo?.extras?.getOrDefault("is_first_load_after_unlocked", false) as? Boolean ?: false
    }

    /**
     * An extension on a nullable receiver, so it can be called on null, which gives false. It uses
     * the same two-way lookup as getDefaultServiceTimestamp.
     */
    fun ServiceInfo?.isUserSelectedService(): Boolean {
        return runCatching {
            if (FeatureSwitch.isSupportServiceExtras()) {
                return@runCatching this?.extras?.getOrDefault("isUserSelected", false) as? Boolean ?: false
            } else {
                val cardConfig = getCardConfigFromServiceInfo(this)
                return@runCatching if (cardConfig.isNullOrEmpty()) false else JSONObject(cardConfig).optBoolean(
                    "isUserSelected"
                )
            }
        }.onFailure {
            LogHelper.warn(
                GCPLog, "GroupCardDefaultServiceHelper",
                "isUserSelectedService error:" + it.message
            )
        }.getOrDefault(false)
    }

    /**
     * Returns an empty string, never null, for a missing key, a missing config or a failed parse.
     */
    fun getSettingUrl(serviceInfo: ServiceInfo?): String {
        return runCatching {
            if (FeatureSwitch.isSupportServiceExtras()) {
                return@runCatching serviceInfo?.extras?.getOrDefault("settingUrl", "") as? String ?: ""
            } else {
                val cardConfig = getCardConfigFromServiceInfo(serviceInfo)
                return@runCatching if (!cardConfig.isNullOrEmpty()) {
                    JSONObject(cardConfig).optString("settingUrl")
                } else {
                    ""
                }
            }
        }.onFailure {
            LogHelper.warn(
                GCPLog, "GroupCardDefaultServiceHelper",
                "getSettingUrl error:" + it.message
            )
        }.getOrDefault("")
    }

    /**
     * Keeps the input order with one output entry per input, plus at most one entry put at the
     * front.
     */
    private fun List<ServiceInfo>.replaceOrSaveDefaultService(
        context: Context,
    ): ArrayList<ServiceInfo> {
        val newHomeLeftServiceList = arrayListOf<ServiceInfo>()
        var isNeedReplaceDefaultService = false
        var isNeedAddUserSelectedServiceToHomeLeft = false
        forEach { serviceInfo ->
            var result = serviceInfo
            // Saving happens before the preset check, so a user-selected service earlier in this
            // list updates the stored copy that a later preset entry may be swapped to.
            if (result.isUserSelectedService()) {
                // save user selected service info
                result.toJsonString().run {
                    DefaultServiceSPHelper.saveUserSelectedServiceInfo(context, this)
                }
            }

            if (isPresetService(result)) {
                val userSelectedServiceInfo = DefaultServiceSPHelper.getUserSelectedServiceInfo(context)
                // Replacing a preset needs both a stored service and a non-empty user-selected
                // setting.
                if (userSelectedServiceInfo != null && hasUserSelectedAppSettings(context)) {
                    LogHelper.info(
                        GCPLog, "GroupCardDefaultServiceHelper",
                        "replaceOrSaveDefaultService: replace [${result.serviceId} to ${userSelectedServiceInfo.serviceId}]"
                    )
                    isNeedReplaceDefaultService = true
                    result = userSelectedServiceInfo
                }
            } else if (isSpecialService(result)) {
                isNeedAddUserSelectedServiceToHomeLeft = true
            }
            newHomeLeftServiceList.add(result)
        }

        // The stored service is added at the front only when no preset was replaced, so it does
        // not appear twice. Example: [special, X] becomes [stored, special, X]; [preset, special]
        // becomes [stored, special] with nothing added.
        if (!isNeedReplaceDefaultService && isNeedAddUserSelectedServiceToHomeLeft) {
            val userSelectedServiceInfo = DefaultServiceSPHelper.getUserSelectedServiceInfo(context)
            if (userSelectedServiceInfo != null && hasUserSelectedAppSettings(context)) {
                newHomeLeftServiceList.add(0, userSelectedServiceInfo)
                LogHelper.info(
                    GCPLog, "GroupCardDefaultServiceHelper",
                    "replaceOrSaveDefaultService: add [${userSelectedServiceInfo.serviceId}] to home left"
                )
            }
        }
        return newHomeLeftServiceList
    }

    private fun getCardConfigFromServiceInfo(serviceInfo: ServiceInfo?): String? {
        // A config is returned only when the size-to-config switch is on, at least one card size
        // is supported and the app version is at least SDK_1_2_11. Only the first size is used; in
        // every other case the result is null, and callers fall back to their defaults.
        return runCatching {
            if (FeatureSwitch.isSupportSizeToCardConfig()) {
                val supportCardSizes = serviceInfo?.supportCardSizes
                if (!supportCardSizes.isNullOrEmpty()) {
                    val cardSize = supportCardSizes[0]
                    if (FeatureSwitch.isAppVersionAtLeast(SDK_1_2_11)) {
                        return@runCatching serviceInfo?.sizeToCardConfig?.get(cardSize)
                    }
                }
            }
            return@runCatching null
        }.onFailure {
            // Failures here are logged at info level and give null.
            LogHelper.info(
                GCPLog, "GroupCardDefaultServiceHelper",
                "getCardConfigFromServiceInfo error:" + it.message
            )
        }.getOrNull()
    }

    fun replaceDefaultServices(
        context: Context,
        sceneInfoList: List<PantaSceneInfo>
    ): List<PantaSceneInfo> {
        val newSceneInfoList = arrayListOf<PantaSceneInfo>()
        // Scenes that do not match are passed through as the same instances; a matching scene is
        // copied with its new service list. Scene order is kept.
        sceneInfoList.forEach { sceneInfo ->
            if (sceneInfo.sceneID == 210000000L) {

                // check param and replace
                val newServiceList = sceneInfo.serviceList.replaceOrSaveDefaultService(context)
                newSceneInfoList.add(sceneInfo.copy(serviceList = newServiceList))
            } else {
                newSceneInfoList.add(sceneInfo)
            }
        }
        return newSceneInfoList
    }

    fun isSupportEditDefaultCard(context: Context): Boolean {
        // After the first call this returns the cached value. The first read caches false when the
        // package or the key is missing, so the lookup is not retried.
        supportEditCache?.let { return it }
        supportEditCache = runCatching {
            val info = context.packageManager
                .getApplicationInfo("com.oplus.garsatia.ums", PackageManager.GET_META_DATA)
            info.metaData?.get("isSupportEditDefaultCard") as? Boolean ?: false
        }.onFailure {
            LogHelper.error(
                GCPLog, "AppExt", "getMetaDataFromApp NameNotFoundException",
                false, null, false, 0, false, it
            )
        }.getOrDefault(false)
        return supportEditCache ?: false
    }

    fun loadSupportEditDefaultCard(context: Context) {
        // Always reads the flag again and overwrites the cache, whatever it held before.
        supportEditCache = runCatching {
            val info = context.packageManager
                .getApplicationInfo("com.oplus.garsatia.ums", PackageManager.GET_META_DATA)
            info.metaData?.get("isSupportEditDefaultCard") as? Boolean ?: false
        }.onFailure {
            LogHelper.error(
                GCPLog, "AppExt", "getMetaDataFromApp NameNotFoundException",
                false, null, false, 0, false, it
            )
        }.getOrDefault(false)
    }

    /**
     * Synchronized on the object, so two saves cannot interleave their cleanup and writing. A null
     * bitmap returns before any file is touched.
     */
    @Synchronized
    fun saveDefaultCardScreenshot(context: Context, serviceInfo: ServiceInfo?, screenshot: Bitmap?) {
        LogHelper.debug(
            GCPLog,
            "GroupCardDefaultServiceHelper",
            "saveDefaultCardScreenshotToFile screenshot: $screenshot"
        )
        if (screenshot == null) return
        runCatching {
            val path = context.filesDir.absolutePath + File.separator + "default_card_screenshot"
            val dirFile = File(path)
            // When serviceInfo is null the template prints null, so the file name is "null.png".
            val filePath = path + File.separator + "${serviceInfo?.serviceKey()}.png"
            LogHelper.debug(
                GCPLog,
                "GroupCardDefaultServiceHelper",
                "saveDefaultCardScreenshotToFile path: $filePath"
            )
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            } else {
                // Every other entry is removed, including subdirectories through
                // deleteRecursively, so the directory keeps only the file for this service key.
                dirFile.listFiles()?.forEach {
                    if (it.absolutePath != filePath) {
                        LogHelper.info(
                            GCPLog,
                            "GroupCardDefaultServiceHelper",
                            "saveDefaultCardScreenshotToFile delete ${it.absolutePath}"
                        )
                        it.deleteRecursively()
                    }
                }
            }
            saveToFile(screenshot, filePath)
        }.onFailure {
            LogHelper.error(
                GCPLog,
                "GroupCardDefaultServiceHelper",
                "saveDefaultCardScreenshotToFile error:" + it.message
            )
        }
    }

    /**
     * Builds the same path as saveDefaultCardScreenshot. decodeFile gives null for a missing or
     * undecodable file, so null means no cached screenshot.
     */
    fun getCardScreenshotFromCache(context: Context, serviceInfo: ServiceInfo?): Bitmap? {
        return runCatching {
            val path = context.filesDir.absolutePath + File.separator + "default_card_screenshot"
            val filePath = path + File.separator + "${serviceInfo?.serviceKey()}.png"
            LogHelper.debug(
                GCPLog,
                "GroupCardDefaultServiceHelper",
                "getCardScreenshotFromCache path: $filePath"
            )
            BitmapFactory.decodeFile(filePath)
        }.onFailure {
            LogHelper.error(
                GCPLog,
                "GroupCardDefaultServiceHelper",
                "getCardScreenshotFromCache error:" + it.message
            )
        }.getOrNull()
    }

    fun ServiceInfo?.toJsonString(): String {
        // A null service serializes to an empty string, and so does a Gson failure.
        if (this == null) return ""
        return runCatching {
            return@runCatching Gson().toJson(this)
        }.onFailure {
            LogHelper.info(
                GCPLog,
                "GroupCardDefaultServiceHelper",
                "toJsonString failed,msg = ${it.message}"
            )
        }.getOrDefault("")
    }


    fun fromJsonString(jsonString: String): ServiceInfo? {
        // Returns null when Gson throws, after logging the message.
        return runCatching {
            return@runCatching Gson().fromJson(jsonString, ServiceInfo::class.java)
        }.onFailure {
            LogHelper.info(
                GCPLog,
                "GroupCardDefaultServiceHelper",
                "fromJsonString failed,msg = ${it.message}"
            )
        }.getOrNull()
    }
}
