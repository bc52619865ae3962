/*
 * Narrows a list of recommended services to those that both declare support for an entrance and
 * offer at least one card size that entrance accepts. It reports the dropped services through
 * logs, a tracking event and, optionally, a caller-supplied JSON object. It also converts services
 * into the decision module's ServiceInfo. filterStaticServiceList wraps
 * filterStaticServiceListByEntrance, which runs isSupportEntrance and isContainValidSize on each
 * item. isContainValidSize and toDecisionServiceInfo both rely on filterSupportSizesByEntrance,
 * which maps an entrance type to the sizes it accepts and hands car-launcher sizing to
 * getSupportCardSizesForCarLauncher. Two further helpers build log-friendly views of a list, and
 * the object keeps no mutable state.
 */
package garsatia.decision

import android.util.ArrayMap
import com.oplus.seedling.sdk.seedling.NewSeedlingCardOptions
import com.oplus.seedling.sdk.utils.Constants
import com.oplus.ums.card.middle.utils.JsonUtils
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.server.content.recommendlist.ServiceInfo
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject
import garsatia.app.bean.Entrance
import garsatia.decision.ServiceInfo as DecisionServiceInfo
import seedling2.SeedlingOptionsParser

object DecisionHelper {
    private const val TAG = "DecisionUtils"

    /**
     * Keys written into notValidJSONObject: the first holds ids that failed the entrance check,
     * the second ids left with no accepted size; each value is a JSON array serialised to a
     * string, not a JSONArray.
     */
    private const val KEY_FILTER_ENTRANCE = "inValidEntrance"
    private const val KEY_FILTER_SIZE = "inValidSize"

    /**
     * Filters through filterStaticServiceListByEntrance and then reports the result. A null
     * observerCount only suppresses the summary log; the tracking event is sent on every call.
     */
    @JvmStatic
    fun filterStaticServiceList(
        entranceType: Int,
        recommendList: CopyOnWriteArrayList<ServiceInfo>,
        observerCount: Int?,
        notValidJSONObject: JSONObject? = null
    ): List<ServiceInfo> {
        val entrance = Entrance.findByType(entranceType)
        val serviceIdsBeforeFilter = DecisionHelper.getServiceIds(recommendList)
        val filterList = filterStaticServiceListByEntrance(recommendList, entranceType, notValidJSONObject)
        val filterServiceIds = DecisionHelper.getServiceIds(filterList)
        // subtract works on distinct ids and returns a set, so ids before [a, b, a, c] and after
        // [a] give dropped ids {b, c}. An id that is kept in one entry and dropped in another is
        // not reported as dropped.
        val filtedServiceIds = serviceIdsBeforeFilter.subtract(filterServiceIds)

        // Card-size descriptions of the kept services are concatenated with no separator and sent
        // as the event's second argument, next to a fixed first argument of 1.
        val sb = StringBuilder()
        filterList.forEachIndexed { index, info ->
            sb.append(info.getCardSizeListDesc())
            logW(
                TAG,
                "filterStaticServiceList entrance:$entrance," +
                        " receive from static sdk after filter, index:$index, Info:${info.infoMsg()}"
            )
        }
        observerCount?.let { count ->
            logW(
                TAG,
                "filterStaticServiceList observers count = " +
                        "$count, entrance:$entrance, " +
                        "after filter finally to entrance list size = ${filterList.size}, " +
                        "serviceIds:$filterServiceIds, " +
                        "serviceIdsBeforeFilter size:${serviceIdsBeforeFilter.size}, " +
                        "serviceIds:$serviceIdsBeforeFilter, " +
                        "filtered serviceIds:$filtedServiceIds"
            )
        }

        TrackEventManager.getInstance().getServiceDecisionEvent(entranceType).filterServices(
            1,
            sb.toString(),
            filtedServiceIds.toList()
        )
        return filterList
    }

    /**
     * Keeps the input order and returns a new list. When notValidJSONObject is non-null, ids
     * failing each check are collected separately, so a service that fails both checks is listed
     * under both keys.
     */
    @JvmStatic
    fun filterStaticServiceListByEntrance(
        originalList: List<ServiceInfo>,
        entranceType: Int,
        notValidJSONObject: JSONObject? = null
    ): List<ServiceInfo> {
        var failServiceIds: ArrayList<String>? = null
        var failServiceIdBySize: ArrayList<String>? = null
        // The failure lists are created only when tracing, which is why the later adds and puts
        // use safe calls.
        val needTrace = notValidJSONObject != null
        if (needTrace) {
            failServiceIds = ArrayList()
            failServiceIdBySize = ArrayList()
        }
        val entrance = Entrance.findByType(entranceType)

        val filteredList = originalList.filter { info ->
            val isSupport = isSupportEntrance(info, entranceType)
            // Both checks are always evaluated, so the log line shows both results even when the
            // first check already failed.
            val isContainSize = isContainValidSize(info, entrance)
            if (isSupport && isContainSize) {
                true
            } else {
                logW(
                    TAG,
                    "getFilterList, entrance:$entrance" +
                            " isSupported:${isSupport}, isContainValidSize:${isContainSize}" +
                            " info:${info.infoMsg()}"
                )
                if (needTrace) {
                    if (!isSupport) {
                        failServiceIds?.add(info.serviceId)
                    }

                    if (!isContainSize) {
                        failServiceIdBySize?.add(info.serviceId)
                    }
                }
                false
            }
        }

        // A key is only put when its list is non-empty, so an absent key means no failure of that
        // kind; put replaces any earlier value under the same key.
        if (needTrace) {
            if (!failServiceIds.isNullOrEmpty()) {
                notValidJSONObject?.put(KEY_FILTER_ENTRANCE, JSONArray(failServiceIds).toString())
            }

            if (!failServiceIdBySize.isNullOrEmpty()) {
                notValidJSONObject?.put(KEY_FILTER_SIZE, JSONArray(failServiceIdBySize).toString())
            }
        }

        return filteredList
    }

    /**
     * True when at least one size survives the entrance filter. No errorCallback is passed, so
     * failures here are only logged.
     */
    @JvmStatic
    fun isContainValidSize(entity: ServiceInfo, entrance: Entrance): Boolean {
        return DecisionHelper.filterSupportSizesByEntrance(entrance, entity).isNotEmpty()
    }

    /**
     * Keeps those of the service's supportCardSizes that the entrance accepts, preserving their
     * order and duplicates. For example, type 8 with sizes [1, 7, 9] yields [7, 9]. An unknown
     * type yields an empty list.
     */
    @JvmStatic
    private fun filterSupportSizesByEntrance(
        entrance: Entrance,
        staticServiceInfo: ServiceInfo,
        errorCallback: ((Int, String) -> Unit)? = null
    ): List<Int> {
        // Accepts any size that is a key of SIZE_TO_STANDARD; entrance types 1, 2, 8192, 16384,
        // 65536 and 131072 share this rule.
        fun getStandardSupportCardSizes(): List<Int> {
            return staticServiceInfo.supportCardSizes.filter { size ->
                Constants.Size.SIZE_TO_STANDARD.containsKey(size)
            }
        }

        // Entrance types are bit flags; sizes are Constants.Size values
        var supportSizes: List<Int>
        // The branch is picked from the Entrance returned by findByType, not from the raw type the
        // caller passed in.
        when (entrance.entranceType) {
            1, 2 -> {
                supportSizes = getStandardSupportCardSizes()
            }

            4, 256, 512 -> {
                supportSizes = staticServiceInfo.supportCardSizes.filter { size ->
                    (size == 8)
                }
            }

            8 -> {
                supportSizes = staticServiceInfo.supportCardSizes.filter { size ->
                    (size == 7 || size == 9 || size == 8)
                }
            }

            16, 64 -> {
                supportSizes = staticServiceInfo.supportCardSizes.filter { size ->
                    (size == 8 || size == 9)
                }
            }

            128, 2048 -> {
                supportSizes = staticServiceInfo.supportCardSizes.filter { size ->
                    Constants.Size.SIZE_TO_LITE.containsKey(size)
                }
            }

            // This branch can return sizes that have not been filtered, because
            // getSupportCardSizesForCarLauncher passes a service's sizes through unchanged when
            // its serviceType is not 100.
            4096 -> {
                supportSizes = getSupportCardSizesForCarLauncher(staticServiceInfo)
            }

            8192, 16384, 65536, 131072 -> {
                supportSizes = getStandardSupportCardSizes()
            }

            32768 -> {
                supportSizes = staticServiceInfo.supportCardSizes.filter { size ->
                    (size == 1 || size == 2)
                }
            }

            1073741824 -> {
                supportSizes = staticServiceInfo.supportCardSizes.filter { size ->
                    Constants.Size.ALL_VALID_SIZE_MAP.containsKey(size)
                }
            }

            else -> {
                supportSizes = listOf()
                // The message here interpolates the service, not the entrance.
                logE(
                    "Entrance",
                    "getSupportCardSizesFromService error, entrance:$staticServiceInfo is invalid"
                )
                // After this, the empty-list check below also fires, so an unknown entrance
                // reports 9220142 and then 9220143 to the same callback.
                errorCallback?.invoke(
                    9220142,
                    "entrance:$staticServiceInfo is invalid"
                )
            }
        }

        if (supportSizes.isEmpty()) {
            errorCallback?.invoke(
                9220143,
                "entrance:$entrance supportSizes is empty"
            )
            logE(
                "Entrance",
                "getSupportCardSizesFromService error, entrance:$entrance, supportSizes is empty"
            )
        }

        logW(
            "Entrance",
            "getSupportCardSizesFromService entrance:$entrance," +
                    " static origin supportCardSizes:${staticServiceInfo.supportCardSizes}," +
                    " after filter, supportCardSizes:$supportSizes"
        )
        return supportSizes
    }

    // Paired entrances accept a service that supports either of the two
    @JvmStatic
    private fun isSupportEntrance(entity: ServiceInfo, entranceType: Int): Boolean {
        return when (entranceType) {
            1, 2 -> {
                entity.isSupportEntrance(1) || entity.isSupportEntrance(2)
            }

            16, 64 -> {
                entity.isSupportEntrance(16) || entity.isSupportEntrance(64)
            }

            else -> {
                // Every other type, including 4, 256 and 512, must be declared by the service
                // itself.
                entity.isSupportEntrance(entranceType)
            }
        }
    }

    /**
     * Builds two maps keyed by serviceId, one of initData and one of extras, and appends them back
     * to back with no separator. With duplicate ids the later entry wins, and an empty list gives
     * an empty string.
     */
    @JvmStatic
    fun getSensitiveMessageOfServiceList(newList: List<ServiceInfo>): String {
        val sb = StringBuilder()
        mapOf(*newList.map {
            Pair(it.serviceId, it.initData)
        }.toTypedArray()).takeIf { it.isNotEmpty() }?.let {
            sb.append("initDataMap:$it")
        }

        mapOf(*newList.map {
            Pair(it.serviceId, it.extras)
        }.toTypedArray()).takeIf { it.isNotEmpty() }?.let {
            sb.append("extrasMap:$it")
        }

        return sb.toString()
    }

    /**
     * Returns copies in which initData becomes its length as a string (null gives "0") and each
     * extras value becomes the length of its string form. For example, initData "abcd" becomes
     * "4", and extras {k: 12345} become {k: 5}. A null value counts as "0", so it becomes 1.
     */
    @JvmStatic
    fun getSimplifyServiceList(newList: List<ServiceInfo>): List<ServiceInfo> {
        return newList.map {
            val initDataLength = it.initData?.length ?: 0
            val extras = it.extras
            if (extras != null) {
                val newExtras = ArrayMap<String, Any>()
                extras.forEach { (k, v) ->
                    newExtras[k] = (v ?: 0).toString().length
                }
                it.copy(initData = initDataLength.toString(), extras = newExtras)
            } else {
                it.copy(initData = initDataLength.toString())
            }
        }
    }

    /**
     * Only services with serviceType 100 are filtered: useTemplate 1 keeps size 2, useTemplate 2
     * keeps size 9, and any other value gives an empty list. For example, useTemplate 2 with sizes
     * [2, 9, 9] gives [9, 9].
     */
    @JvmStatic
    fun getSupportCardSizesForCarLauncher(serviceInfo: ServiceInfo): List<Int> {
        logW(
            TAG,
            "getSupportCardSizesForCarLauncher, serviceId:${serviceInfo.serviceId}," +
                    " useTemplate:${serviceInfo.useTemplate}," +
                    " static origin supportCardSizes:${serviceInfo.supportCardSizes}"
        )
        if (serviceInfo.serviceType != 100) {
            return serviceInfo.supportCardSizes
        }

        val supportSizes: List<Int> = when (serviceInfo.useTemplate) {
            1 -> {
                serviceInfo.supportCardSizes.filter { size ->
                    (size == 2)
                }
            }

            2 -> {
                serviceInfo.supportCardSizes.filter { size ->
                    (size == 9)
                }
            }

            else -> {
                logE(
                    "Entrance",
                    "getSupportCardSizesForCarLauncher error, useTemplate:${serviceInfo.useTemplate}"
                )
                listOf()
            }
        }

        // For an unknown useTemplate this repeats the error already logged in the else branch.
        if (supportSizes.isEmpty()) {
            logE(
                "Entrance",
                "getSupportCardSizesForCarLauncher error, useTemplate:${serviceInfo.useTemplate}"
            )
        }
        logW(
            "Entrance",
            "getSupportCardSizesForCarLauncher, after filter, supportCardSizes:$supportSizes"
        )

        return supportSizes
    }

    /**
     * Keeps the list's order and duplicate ids, which matters for the set subtraction in
     * filterStaticServiceList.
     */
    fun getServiceIds(list: List<ServiceInfo>): List<String> {
        return list.map { it.serviceId }
    }

    // The adapters call the conversion with the service as its first argument.
    @JvmStatic
    @JvmName("convertToDecisionServiceInfo")
    fun toDecisionServiceInfo(info: ServiceInfo, entranceType: Int, errorCallback: ((Int, String) -> Unit)? = null) =
        info.toDecisionServiceInfo(entranceType, errorCallback)

    /**
     * Narrows sizes for the entrance first and passes errorCallback through to receive its codes.
     * A service with no accepted size still converts, carrying an empty size list.
     */
    @JvmStatic
    fun ServiceInfo.toDecisionServiceInfo(
        entranceType: Int,
        errorCallback: ((Int, String) -> Unit)? = null
    ): DecisionServiceInfo {
        val supportSizes =
            DecisionHelper.filterSupportSizesByEntrance(Entrance.findByType(entranceType), this, errorCallback)
        return this.toDecisionServiceInfo(supportSizes, entranceType)
    }

    /**
     * localSizes defaults to every size the service declares. Because entranceType follows a
     * defaulted parameter, callers relying on that default must pass entranceType by name.
     */
    @JvmStatic
    fun ServiceInfo.toDecisionServiceInfo(
        localSizes: List<Int> = this.supportCardSizes,
        entranceType: Int
    ): DecisionServiceInfo {
        val constTimeStart = System.currentTimeMillis()
        val tag = "toDecisionServiceInfo, serviceId:${this.serviceId}"
        val utraceContext = this.utraceContext
        // Extras are copied into a new map, so the service's own map is not changed.
        // uTraceIntentContext overwrites any existing entry with that key.
        val extras = ArrayMap<String, Any>()
        this.extras?.let {
            extras.putAll(it)
        }
        extras["uTraceIntentContext"] = utraceContext

        var options: NewSeedlingCardOptions? = null
        // Any exception in parsing or in the steps after it is logged and conversion carries on.
        // options keeps whatever was assigned before the failure, so it can be non-null even when
        // pageId was never put.
        kotlin.runCatching {
            if (this.seedlingCardOptions != null) {
                options = SeedlingOptionsParser.parseOptions(this.seedlingCardOptions!!, entranceType)

                // A null pageId is stored as an empty string, so the key is always present once
                // parsing succeeds.
                val pageId = options!!.pageId ?: ""
                extras["pageId"] = pageId
                logW(TAG, "$tag,pageId:$pageId,extras after put pageId")

                // For seedlingType 1, this lowers the parsed options' remindLevel to 0 unless
                // cloudRemindSwitch is 2 or the level is already 0. For example, switch 0 with
                // level 2 becomes level 0. Other seedling types keep their level, and the return
                // only leaves this local function.
                fun handleCase3() {
                    val remindLevel = options!!.remindLevel

                    if (this.seedlingType == 1) {
                        logW(TAG, "$tag,remindLevel:$remindLevel,cloudRemindSwitch:${this.cloudRemindSwitch}")
                        val isSupportStrongRemind =
                            this.cloudRemindSwitch == 2
                        logW(TAG, "$tag,remindLevel:$remindLevel,,cloudRemindSwitch:${this.cloudRemindSwitch} ," +
                                "isSupportStrongRemind = $isSupportStrongRemind")
                        if (isSupportStrongRemind || remindLevel == 0) {
                            return
                        }
                        logW(TAG, "remindLevel after handle = 0")
                        options!!.remindLevel = 0
                    } else {
                        logW(TAG, "$tag,seedlingType is not live")
                    }
                }
                handleCase3()
            }
        }.onFailure {
            logE(TAG, "$tag,  seedlingCardOptions field error ${it.message}")
        }

        // Each config string is parsed into a DecisionCardConfig. Both the raw and the parsed maps
        // are passed to the result.
        val sizeToCardConfig = this.sizeToCardConfig.mapValues {
            JsonUtils.jsonToBean(DecisionCardConfig::class.java, it.value)
        }
        // The logged time runs from the start of the conversion, so it includes option parsing and
        // config parsing.
        logW(
            TAG,
            "$tag, const time = ${System.currentTimeMillis() - constTimeStart},sizeToCardConfig size=${this.sizeToCardConfig.size}"
        )

        // Arguments are positional, so their order must match the DecisionServiceInfo constructor
        // exactly. instanceId is passed as its string form, or null.
        return DecisionServiceInfo(
            this.serviceId,
            this.serviceType,
            localSizes,
            this.score,
            this.supportEntrance,
            this.initData,
            this.timeStamp,
            this.versionCode,
            this.isParamsSendToSeedling,
            this.cannotFenroLia,
            this.forceRebuild,
            this.serviceCategory,
            this.channelType,
            this.intentCategory,
            this.isGuaranteedCard,
            this.seedlingType,
            this.subdomain,
            extras,
            this.intentId,
            this.policy,
            this.instanceId?.toString(),
            options,
            this.hostPackage,
            this.sizeToCardType,
            this.cloudRemindSwitch,
            this.sizeToCardConfig,
            sizeToCardConfig,
            this.groupPriority,
            this.isSupportMultiInstance,
            this.serviceInstanceId,
            this.needToWaitCardData,
            this.sceneId,
            this.serviceLevel,
            this.isSceneFocus,
            this.intentPosition,
            this.updateTime,
            this.switchType,
            this.brandCode
        )
    }
}
