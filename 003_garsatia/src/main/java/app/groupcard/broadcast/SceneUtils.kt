/*
 * Helpers for group-card scenes: display decisions, copying scenes, parsing ids and reporting
 * statistics, plus one mutable field, hostId, which setHostId must fill before isSceneSupported
 * hands it to the scene support check. The display decision combines the display state with a
 * device check and a special single-scene service pair. Copies rebuild each SceneData with fresh
 * service and card lists, while successServiceList, failedServiceList and groupChildCardDataInfo
 * stay shared references. The report methods flatten scene and card data into string maps, clean
 * ',' and '=' out of the serialized parts, and send them through StatisticsReporter with the
 * plugin context, or the SDK app context when there is none.
 */
package app.groupcard.broadcast

import android.app.ActivityManager
import android.content.Context
import app.searchbar.SceneWrapper
import garsatia.appplugin.groupcard.Constants.GroupCardSdkVersion.Companion.SDK_1_2_10
import ixrolin.ChildCardInfo
import ixrolin.GroupCardUIData
import com.oplus.groupcard.plugin.utils.GCPLog
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.GroupCardDisplayState
import garsatia.app.groupcard.plugin.CardGroupReflectUtils
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.scene.SceneConfig
import garsatia.appplugin.groupcard.scene.SceneSupportHelper
import garsatia.decision.ServiceInfo
import statistics.StatisticsReporter
import device.DeviceCheck

object SceneUtils {
    private const val TAG = "SceneUtils"

    private val idCounter: AtomicLong  = AtomicLong()

    /**
     * Returns the same AtomicLong instance, so callers update it atomically; no method shown here
     * changes it.
     */
    fun getIdCounter() = idCounter

    private val initialized: AtomicBoolean = AtomicBoolean(false)

    /**
     * Stays -1 until setHostId runs; only isSceneSupported reads it, and the report methods take
     * their own hostId argument instead.
     */
    private var hostId = -1

    fun setHostId(hostId: Int) {
        SceneUtils.hostId = hostId
    }

    /**
     * service_list
     */
    @JvmStatic
    private fun serializeServiceList(sceneData: SceneData): String {
        // Each service becomes one JSON object, and the objects' texts are appended one after
        // another, so an empty sourceServiceList yields "" and reportSceneLoad then skips the
        // report.
        val serviceList = StringBuilder()
        sceneData.sourceServiceList.forEach { serviceInfo ->
            val jsonObject = JSONObject()
            jsonObject.put("serviceId", serviceInfo.serviceId)
            jsonObject.put("policy", serviceInfo.policy)
            jsonObject.put("intent_id", serviceInfo.intentId)
            // service_level is added only when the SDK_1_2_10 switch is on; if the check or the
            // put throws, it is logged and the object is still appended without that key.
            try {
                if (FeatureSwitch.isEnabled(SDK_1_2_10)) {
                    jsonObject.put("service_level", serviceInfo.serviceLevel)
                }
            } catch (exception: Throwable) {
                GCPLog.w(TAG, "buildServiceList fail ${exception.message}")
            }
            serviceList.append(jsonObject.toString())
        }
        return serviceList.toString()
    }


    /**
     * 判断特殊情形，是否需要展示卡片
     * @param state 当前展示状态
     * @param sceneList 原始场景列表
     * @return 是否展示卡片
     */
    @JvmStatic
    fun shouldShowCard(state: GroupCardDisplayState, sceneList: List<SceneData>): Boolean {
        // Privacy and advice-off states show the card only on a supported device and only for the
        // special service pair; no-service and not-empty states always show it; every other state
        // hides it.
        return when (state) {
            GroupCardDisplayState.SHOW_PRIVACY_VIEW,
            GroupCardDisplayState.SHOW_ADVICE_OFF_VIEW -> {
                if (DeviceCheck.isSupported()) isSpecialServicePair(sceneList)
                else false
            }
            GroupCardDisplayState.SHOW_NO_SERVICE_VIEW,
            GroupCardDisplayState.SHOW_NOT_EMPTY_VIEW -> true
            else -> false
        }
    }

    /**
     * 判断当前服务是否为特殊配对
     */
    @JvmStatic
    private fun isSpecialServicePair(sceneList: List<SceneData>): Boolean {
        // 仅有1个场景
        if (sceneList.size != 1) return false
        // A set collapses duplicates, so services [A, A, B] give size 2 and still pass the next
        // check.
        val serviceIds = sceneList[0].sourceServiceList.map { service -> service.serviceId }.toHashSet()
        // 场景仅有两个服务
        if (serviceIds.size != 2) return false
        // Matches the pair only when the single scene has exactly two distinct service ids and they
        // are exactly these two ids.
        val hasTimerService = serviceIds.contains("536878255")
        val hasAlarmService = serviceIds.contains("536877268")
        return hasTimerService && hasAlarmService
    }

    /**
     * 深拷贝SceneList
     */
    @JvmStatic
    fun deepCopySceneList(sceneList: List<SceneData>): List<SceneData> {
        // If copying any element throws, the partial copy is dropped and the caller gets the
        // original list back, not an independent one.
        return try {
            val copy = mutableListOf<SceneData>()
            sceneList.forEach {
                // Keeps each element's own ids; copySceneData also accepts other ids, so a scene
                // can be cloned under a new identity.
                val sceneData = copySceneData(it, it.sceneId, it.contentId)
                copy.add(sceneData)
            }
            copy
        } catch (throwable: Throwable) {
            GCPLog.w(TAG, "deepCopySceneList has error.msg=${throwable.message}")
            sceneList
        }
    }

    /**
     * copy属性
     */
    @JvmStatic
    fun copySceneData(
        sceneData: SceneData,
        sceneId: Long,
        contentId: Long
    ): SceneData {
        val newData = SceneData(sceneId, contentId).apply {
            name = sceneData.name
            priority = sceneData.priority
            score = sceneData.score
            isDrag = sceneData.isDrag
            shouldFocus = sceneData.shouldFocus
            focusTime = sceneData.focusTime
            index = sceneData.index
            sceneLevel = sceneData.sceneLevel
            // These three are assigned by reference, so changing their contents affects both
            // scenes.
            successServiceList = sceneData.successServiceList
            failedServiceList = sceneData.failedServiceList
            groupChildCardDataInfo = sceneData.groupChildCardDataInfo
            expectSceneCnt = sceneData.expectSceneCnt
            isHome = sceneData.isHome
            sceneLevel = sceneData.sceneLevel

            fenbeNix = sceneData.fenbeNix
            forceGuaranteed = sceneData.forceGuaranteed

            // Appends into the new scene's own lists instead of assigning the source's lists.
            sourceServiceList.addAll(sceneData.sourceServiceList)
            originalServiceList.addAll(sceneData.originalServiceList)
            // Builds new main and extra lists holding the same ChildCardInfo objects, so adding or
            // removing cards in the copy leaves the source's lists unchanged.
            groupCardUIData = GroupCardUIData(
                mainList = mutableListOf<ChildCardInfo>().apply {
                    addAll(sceneData.groupCardUIData.mainCards())
                },
                adList = mutableListOf<ChildCardInfo>().apply {
                    addAll(sceneData.groupCardUIData.extraCards())
                }
            )
        }
        return newData
    }


    /**
     * 构建默认无场景
     */
    @JvmStatic
    fun createDefaultScene(): SceneData {
        // The fixed id -1000 is negative, so isSpecialSceneId treats it as special; the content id
        // comes from SceneConfig's not-empty state.
        val scene = SceneData(-1000L, SceneConfig.INSTANCE.getNotEmptyState())
        scene.priority = 300
        return scene
    }

    /**
     * 获取超时场景超时key 240000000_12
     */
    @JvmStatic
    fun parseTimeoutKey(key: String): Long {
        // Takes the text before the first '_': "240000000_12" gives 240000000 and "42" gives 42;
        // an empty key or a non-numeric prefix such as "abc_1" falls back to 240000000.
        return try {
            if (key.isEmpty()) {
                240000000L
            } else {
                key.split("_").first().toLong()
            }
        } catch (throwable: Throwable) {
            240000000L
        }
    }

    /**
     * 拼接 service id
     */
    @JvmStatic
    fun joinServiceIds(list: List<ServiceInfo>): String {
        // Every id is followed by a comma, the last one too: ids 1 and 2 give "1,2,", and an empty
        // list gives "".
        val sb = StringBuilder()
        list.forEach {
            sb.append(it.serviceId)
            sb.append(",")
        }
        return sb.toString()
    }

    /**
     * 查询RAM是否大于8G
     */
    @JvmStatic
    fun hasEnoughMemory(context: Context): Boolean {
        // If the service is unavailable, outInfo keeps totalMem 0 and the result is false.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val outInfo = ActivityManager.MemoryInfo()
        am?.getMemoryInfo(outInfo)
        val totalMem = outInfo.totalMem
        // Strictly greater, so a device that reports exactly 8589934592 bytes returns false.
        val res = totalMem > MIN_MEMORY
        GCPLog.i(TAG, "hasEnoughMemory, totalMem=$totalMem result=$res")
        return res
    }
    /**
     * The Long on the last factor makes the final multiplication Long; the Int product before it,
     * 8388608, fits easily.
     */
    private const val MIN_MEMORY = 8 * 1024 * 1024 * 1024L
    /**
     * 判断是否系统场景Id
     */
    @JvmStatic
    /** Both wrappers show the scene of one key (two missing ones count as the same). */
    fun isSameScene(first: SceneWrapper?, second: SceneWrapper?): Boolean =
        first?.sceneData?.key == second?.sceneData?.key

    /**
     * True for any negative id, for 240000000 through 240000005 inclusive and for 240000011,
     * 240000012 and 240000013; 240000006 gives false.
     */
    fun isSpecialSceneId(sceneId: Long): Boolean {
        return sceneId == 240000011L ||
                sceneId == 240000012L ||
                sceneId == 240000013L ||
                sceneId < 0 ||  //特殊场景
                (sceneId >= 240000000L &&
                sceneId <= 240000005L)
    }
    /**
     * 判断是否支持场景引擎
     */
    @JvmStatic
    fun isSceneSupported(): Boolean {
        // hostId is still -1 here unless setHostId ran first.
        val context = CardGroupReflectUtils.getPluginContext() ?: CardGroupSdk.appContext
        return SceneSupportHelper.checkSceneSupport(context, hostId)
    }

    /**
     * 上报时清理特殊字符
     * 例如参数，把','替换' '，'='替换':'
     *
     * @param value 待处理的上报字段的Value值
     * @return  处理后的字段
     */
    @JvmStatic
    private fun normalizeParams(value: String): String {
        // Example: "a=1,b=2" becomes "a:1 b:2".
        return value.replace(",", " ")
            .replace("=", ":")
    }

    /**
     * 上报场景组合的结果
     */
    @JvmStatic
    fun reportComposeResult(sceneData: SceneData, hostId: Int, entranceId: Int) {
        // A scene without main cards sends no report at all.
        if (sceneData.groupCardUIData.mainCards().isEmpty()) return
        // Generic scenes report scene_type 2 and all others 1; reportSceneLoad uses the same rule.
        val sceneType = if (sceneData.isGenericScene()) 2 else 1
        val composeResult = sceneData.groupCardUIData.mainCards().map {
            val mainCardMap = mapOf(
                "service_id" to it.serviceInfo?.serviceId,
                "card_type" to it.cardInfo.type,
                "card_size" to it.cardInfo.size,
                "scene_id" to sceneData.sceneId.toString(),
                "content_id" to sceneData.contentId.toString(),
                "scene_type" to sceneType.toString()
            )
            // One JSON object per main card; a missing serviceInfo leaves service_id null, which
            // Gson leaves out by default.
            Gson().toJson(mainCardMap)
        }
        // The list's toString gives "[{...}, {...}]", and normalizeParams then turns the JSON
        // commas and the list separators into spaces and any '=' into ':'.
        val paramMap = mapOf(
            "host_id" to hostId.toString(),
            "entrance_type" to entranceId.toString(),
            "compose_result" to normalizeParams(composeResult.toString())
        )
        GCPLog.i(TAG, "reportGroupIxroLinResult, $paramMap")
        val context = CardGroupReflectUtils.getPluginContext() ?: CardGroupSdk.appContext
        StatisticsReporter.report(
            context,
            "group_card_compose_result",
            paramMap
        )
    }

    /**
     * 上报场景数据的加载情况
     */
    @JvmStatic
    fun reportSceneLoad(
        hostId: Int,
        entranceType: Int,
        sceneData: SceneData,
        serviceList: String? = null,
        isSuccess: Boolean = false,
        reason: String? = null
    ) {
        val sceneType = if (sceneData.isGenericScene()) 2 else 1
        // A serviceList string passed by the caller takes precedence over serializing
        // sourceServiceList; an empty result suppresses the report.
        val service = serviceList ?: serializeServiceList(sceneData)
        if (service.isNotEmpty()) {
            // Only service_list goes through normalizeParams, and a null reason is sent as an
            // empty fail_reason.
            val paramMap = mapOf(
                "is_multi_scene" to sceneData.isMultiScene().toString(),
                "host_id" to hostId.toString(),
                "entrance_type" to entranceType.toString(),
                "scene_id" to sceneData.sceneId.toString(),
                "content_id" to sceneData.contentId.toString(),
                "scene_load_type" to sceneData.sceneLoadType.name,
                "scene_type" to sceneType.toString(),
                "service_list" to normalizeParams(service),
                "is_success" to isSuccess.toString(),
                "fail_reason" to (reason ?: ""),
            )
            GCPLog.i(TAG, "reportSceneLoadStatistics, $paramMap")
            val context = CardGroupReflectUtils.getPluginContext() ?: CardGroupSdk.appContext
            StatisticsReporter.report(
                context,
                "group_card_scene_load",
                paramMap
            )
        }
    }
}
