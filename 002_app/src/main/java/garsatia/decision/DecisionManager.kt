/*
 * Gives each entrance type one shared IServiceDecision, kept in a static SparseArray and handed
 * out by getInstance. Each instance logs every call and routes it to one of three adapters, to
 * SeedlingServiceHelper or to StatisticsManager. The normal adapter handles the plain lists, the
 * multi-instance adapter handles the multi-instance lists and the scene adapter handles scene
 * lists. Each adapter is built on its first use. The normal and multi-instance adapters take
 * entranceType when they are built, while the scene adapter gets it on every call. A callback
 * registered through one adapter has to be removed through the matching unregister method, with
 * the same recmdType.
 */
package garsatia.decision

import android.content.Context
import android.util.SparseArray
import seedling.helper.SeedlingServiceHelper2 as SeedlingServiceHelper
import app.statistics.StatisticsManager
import com.oplus.seedling.common.log.SDPLog as LogHelper
import garsatia.app.bean.Entrance
import app.flow.ClassRegistry

/**
 * 能力管理器实现类
 */
class DecisionManager private constructor(
    private val entranceType: Int,
    private val context: Context?,
    private val isSupportChildThread: Boolean,
    private val isFromSeedlingPlugin: Boolean,
    private val extrasInfo: Map<String, Any>,
) : IServiceDecision {
    companion object {
        private const val TAG = "DecisionManager"

        /**
         * key:服务入口类型（API提供方提供的入口类型）；
         * value:与该入口类型对应的IServiceDecision示例
         */
        private val mManagerInstances = SparseArray<IServiceDecision>()

        /**
         * 单例方法，根据每个入口，创建对应的IServiceDecision示例
         * @param entranceType 入口类型
         * @param context 上下文
         * @param isSupportChildThread 是否支持子线程回调
         * @param isFromSeedlingPlugin 是否是种子卡插件
         * @param extrasInfo  [String] 额外的信息
         */
        @JvmStatic
        @Synchronized
        fun getInstance(
            entranceType: Int,
            context: Context? = null,
            isSupportChildThread: Boolean,
            isFromSeedlingPlugin: Boolean,
            extrasInfo: Map<String, Any>,
        ):
                IServiceDecision {
            // This check-then-insert runs under the companion lock, so concurrent first calls for
            // one entranceType share a single instance and its adapters.
            var result = mManagerInstances.get(entranceType)
            // Context, flags and extras are used only when an entrance type is first seen. For
            // example, getInstance(1, ctxA, true, ...) followed by getInstance(1, null, false,
            // ...) returns the instance built with ctxA and true.
            if (result == null) {
                val decisionManager =
                    DecisionManager(
                        entranceType,
                        context,
                        isSupportChildThread,
                        isFromSeedlingPlugin,
                        extrasInfo
                    )
                LogHelper.info(TAG, "getInstance, new Instance entranceType: $entranceType")
                // No code here removes entries from this private map, so each instance, and the
                // context it holds, stays reachable for as long as the class is loaded.
                mManagerInstances[entranceType] = decisionManager
                result = decisionManager
            }
            return result
        }
    }

    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first calls on the shared instance
     * build only one adapter.
     */
    private val multiInstanceDecisionAdapter: MultiInstanceDecisionAdapter by lazy {
        MultiInstanceDecisionAdapter(entranceType)
    }

    /**
     * isSupportChildThread comes from the first getInstance call for this entrance type and is
     * fixed from then on.
     */
    private val normalDecisionAdapter: NormalDecisionAdapter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        NormalDecisionAdapter(entranceType, isSupportChildThread)
    }

    /**
     * The context may be null when getInstance is called with its default; entranceType is not
     * captured here but passed on each scene call.
     */
    private val sceneDecisionAdapter: SceneDecisionAdapter by lazy { SceneDecisionAdapter(context) }

    /**
     * This lookup is used only for log text and runs again on every log line, including once for
     * each element in the per-item loops below.
     */
    private fun getEntranceName(): String {
        return Entrance.findByType(entranceType).toString()
    }

    /**
     * Because the constructor is private and only getInstance calls it, this block runs once per
     * entrance type.
     */
    init {
        if (isFromSeedlingPlugin) {
            // The second argument is the same literal that getCurrentServiceDecisionVersion
            // parses.
            LogHelper.setAppInfo("1.3.50", "10030050", "ddb2e0e")
            //种子卡插件
            LogHelper.setAppName("Panta_SDP")
            // The client name is the entrance's short name with "_P" appended, so a short name "X"
            // gives "X_P".
            LogHelper.setClientName(Entrance.findByType(entranceType).shortName + "_P")
        }

        LogHelper.info(TAG, "DecisionManager init,isFromSeedlingPlugin =$isFromSeedlingPlugin.")

        // This registration happens each time a new instance is created, which means once per
        // distinct entrance type.
        ClassRegistry.register(DecisionManager::class.java)

        LogHelper.info(TAG, "DecisionManager init,extrasInfo =$extrasInfo")
    }

    /**
     * The call is not scoped to this entrance; entranceType appears only in the log, and the
     * helper's result is returned unchanged.
     */
    override fun disableSubDomain(subDomain: String): Boolean {
        val isSuccess = SeedlingServiceHelper.disableSubDomain2(subDomain)
        LogHelper.info(
            TAG,
            "disableSubDomain subDomain:$subDomain, entranceType:$entranceType, result:$isSuccess"
        )
        return isSuccess
    }

    override fun getCacheMultiInstanceRecommendList(): MutableList<ServiceInfo> {
        LogHelper.info(TAG, "entrance = ${getEntranceName()} begin to getCacheMultiInstanceRecommendList")
        // toMutableList copies the adapter's result, so callers can change the returned list
        // without touching the adapter's data.
        val result = multiInstanceDecisionAdapter.getCacheMultiInstanceRecommendList().toMutableList()
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} getCacheMultiInstanceRecommendList,final list size = ${result.size}"
        )
        // One log line is written per element, so a list of n items produces n + 1 info lines
        // after the "begin" line.
        result.forEachIndexed { idx, info ->
            LogHelper.info(
                TAG,
                "entrance = ${getEntranceName()} getCacheMultiInstanceRecommendList,final list size = ${result.size},idx=$idx info:$info"
            )
        }
        return result
    }

    override fun getCacheRecommendList(): MutableList<ServiceInfo> {
        LogHelper.info(TAG, "entrance = ${getEntranceName()} begin to getCacheRecommendList")
        // Unlike the other list queries, this copy is returned without logging its size or items.
        return normalDecisionAdapter.queryCacheRecommendList().toMutableList()
    }

    override fun getCurMultiInstanceRecommendList(recmdType: Int): MutableList<ServiceInfo> {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to getCurMultiInstanceRecommendList,recmdType = $recmdType"
        )
        val result = multiInstanceDecisionAdapter.getCurMultiInstanceRecommendList(recmdType).toMutableList()
        // The size goes out at debug level, while the per-item lines below use info.
        LogHelper.debug(
            TAG,
            "entrance = ${getEntranceName()} getCurMultiInstanceRecommendList,final list size = ${result.size}"
        )
        result.forEachIndexed { idx, info ->
            LogHelper.info(
                TAG,
                "entrance = ${getEntranceName()} getCurMultiInstanceRecommendList,final list size = ${result.size},idx=$idx info:$info"
            )
        }
        return result
    }

    override fun getCurrentRecommendList(recmdType: Int): MutableList<ServiceInfo> {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to getCurrentRecommendList,recmdType = $recmdType"
        )
        // The result is copied as in the other queries, and an empty result gives only the size
        // line, reporting 0.
        val result = normalDecisionAdapter.queryCurRecommendList(recmdType).toMutableList()
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} getCurrentRecommendList,final list size = ${result.size}"
        )
        result.forEachIndexed { idx, info ->
            LogHelper.info(
                TAG,
                "entrance = ${getEntranceName()} getCurrentRecommendList,final list size = ${result.size},idx=$idx info:$info"
            )
        }
        return result
    }

    override fun getCurrentServiceDecisionVersion(): Long {
        return try {
            // The literal is the same one passed to setAppInfo in init.
            val version = "10030050".toLong()
            version
        } catch (e: Exception) {
            LogHelper.error(TAG, "getCurrentServiceDecisionVersion error msg = ${e.message}")
            // On a parse failure the error is logged and 0 is returned in place of throwing.
            0
        }
    }

    override fun getDecisionAllData(): MutableList<ServiceInfo> {
        LogHelper.info(TAG, "entrance = ${getEntranceName()} begin to getDecisionAllData")
        val result = normalDecisionAdapter.queryDecisionAllData().toMutableList()
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} getDecisionAllData,final list size = ${result.size}"
        )
        result.forEachIndexed { idx, info ->
            LogHelper.info(
                TAG,
                "entrance = ${getEntranceName()} getDecisionAllData,final list size = ${result.size},idx=$idx info:$info"
            )
        }
        return result
    }

    override fun queryRecommendSceneList(recmdType: Int): MutableList<PantaSceneInfo> {
        // false selects the common scene list; queryRecommendSceneMultiInstanceist calls the same
        // adapter method with true.
        return sceneDecisionAdapter.queryRecommendSceneList(entranceType, recmdType, false).toMutableList()
    }

    override fun queryRecommendSceneMultiInstanceist(recmdType: Int): MutableList<PantaSceneInfo> {
        return sceneDecisionAdapter.queryRecommendSceneList(entranceType, recmdType, true).toMutableList()
    }

    /**
     * This lookup goes straight to SeedlingServiceHelper and does not depend on entranceType; the
     * entrance type is used only in the log message. It returns an empty info when no service info is
     * found.
     */
    override fun queryServiceInfo(serviceId: String): SeedlingServiceInfo {
        val seedlingServiceInfo = SeedlingServiceHelper.queryServiceInfo2(serviceId)
        LogHelper.info(
            TAG,
            "queryServiceInfo serviceId:$serviceId, entranceType:$entranceType, seedlingServiceInfo:$seedlingServiceInfo"
        )
        return seedlingServiceInfo
    }

    override fun registerDecisionListCallback(cb: DecisionObserver, recmdType: Int) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to registerDecisionListCallback,recmdType = $recmdType,extras=$extrasInfo"
        )
        // The callback is stored under recmdType in the normal adapter;
        // unregisterDecisionListCallback or unregisterAllDecisionListCallback with the same
        // recmdType removes it.
        normalDecisionAdapter.registerDecisionListCallback(cb, recmdType)
    }

    override fun registerDecisionSceneListCallback(
        recmdType: Int,
        sceneListObserver: PantaSceneListObserver,
    ) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to registerDecisionSceneListCallback,recomdType = $recmdType,extras=$extrasInfo" +
                    "observer = $sceneListObserver"
        )
        // Here the arguments come in the order (recmdType, observer), whereas the non-scene
        // register methods take (cb, recmdType); the adapter is given entranceType as well.
        sceneDecisionAdapter.registerSceneListObserver(recmdType, entranceType, sceneListObserver)
    }

    override fun registerMultiInstanceDecisionListCallBack(cb: DecisionObserver, recmdType: Int) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to registerMultiInstanceDecisionListCallBack,recomdType = $recmdType,extras= $extrasInfo"
        )
        // Multi-instance callbacks are held apart from the normal ones, so
        // unregisterDecisionListCallback does not remove them.
        multiInstanceDecisionAdapter.registerMultiInstanceDecisionListCallBack(cb, recmdType)
    }

    override fun registerSceneMultiInstanceCallback(
        recmdType: Int,
        sceneMultiInstanceObserver: PantaSceneListObserver,
    ) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to registerSceneMultiInstanceCallback,recomdType = $recmdType,extras=$extrasInfo" +
                    "observer = $sceneMultiInstanceObserver"
        )
        // Multi-instance scene observers go into a separate registration from the common scene
        // observers in the same adapter.
        sceneDecisionAdapter.registerSceneMultiInstanceObserver(recmdType,
            entranceType,
            sceneMultiInstanceObserver)
    }

    override fun reportStatistics(statisticsBean: StatisticsBean) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to reportStatistics,statisticsBean = $statisticsBean "
        )
        // Statistics skip the adapters; entranceType is passed along so the report is tagged with
        // this entrance.
        StatisticsManager.getInstance().reportStatistic(entranceType, statisticsBean)
    }

    override fun reportStatisticsList(statisticsList: MutableList<StatisticsBean>) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to reportStatistics,statisticsList = $statisticsList"
        )
        // The whole list is handed over in a single call, again tagged with entranceType.
        StatisticsManager.getInstance().reportStatisticsList(entranceType, statisticsList)
    }

    override fun unregisterAllDecisionListCallback(recmdType: Int) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterAllDecisionListCallback,recomdType = $recmdType,extras=$extrasInfo"
        )
        // Because one instance is shared for each entrance type, this removes every normal
        // callback for recmdType, including those registered by other holders of the same
        // instance.
        normalDecisionAdapter.unregisterAllDecisionListCallback(recmdType)
    }

    override fun unregisterAllMultiInstanceListCallback(recmdType: Int) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterAllMultiInstanceListCallback,recomdType = $recmdType "
        )
        // This clears only multi-instance callbacks for recmdType; normal and scene callbacks stay
        // registered.
        multiInstanceDecisionAdapter.unregisterAllMultiInstanceListCallback(recmdType)
    }

    override fun unregisterAllSceneListCallback(recmdType: Int) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterAllSceneListCallback,recomdType = $recmdType,extras = $extrasInfo"
        )
        // Scene removals pass both recmdType and entranceType, matching how the observers were
        // registered.
        sceneDecisionAdapter.unregisterAllSceneCommonObserver(recmdType, entranceType)
    }

    override fun unregisterAllSceneMultiInstanceCallback(recmdType: Int) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterAllSceneMultiInstanceCallback,recomdType = $recmdType,extras=$extrasInfo"
        )
        // This clears multi-instance scene observers only; common scene observers for the same
        // recmdType remain.
        sceneDecisionAdapter.unregisterAllSceneMultiInstanceObserver(recmdType, entranceType)
    }

    override fun unregisterDecisionListCallback(cb: DecisionObserver, recmdType: Int) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterDecisionListCallback,recomdType = $recmdType,extras=$extrasInfo"
        )
        // The recmdType must match the one used at registration for this call to reach the stored
        // callback.
        normalDecisionAdapter.unregisterDecisionListCallback(cb, recmdType)
    }

    override fun unregisterDecisionSceneListCallback(
        recmdType: Int,
        sceneListObserver: PantaSceneListObserver,
    ) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterDecisionSceneListCallback,recomdType = $recmdType,extras=$extrasInfo" +
                    "cb = $sceneListObserver"
        )
        // This is the counterpart of registerDecisionSceneListCallback and takes the same argument
        // order.
        sceneDecisionAdapter.unregisterSceneListObserver(recmdType, entranceType, sceneListObserver)
    }

    override fun unregisterMultiInstanceListCallback(cb: DecisionObserver, recmdType: Int) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterMultiInstanceListCallback,recomdType = $recmdType,extras=$extrasInfo"
        )
        // This is the counterpart of registerMultiInstanceDecisionListCallBack and must use the
        // same recmdType.
        multiInstanceDecisionAdapter.unregisterMultiInstanceListCallback(cb, recmdType)
    }

    override fun unregisterSceneMultiInstanceCallback(
        recmdType: Int,
        sceneMultiInstanceObserver: PantaSceneListObserver,
    ) {
        LogHelper.info(
            TAG,
            "entrance = ${getEntranceName()} begin to unregisterSceneMultiInstanceCallback,recomdType = $recmdType,extras=$extrasInfo" +
                    "cb = $sceneMultiInstanceObserver"
        )
        // This is the counterpart of registerSceneMultiInstanceCallback and removes only the given
        // observer.
        sceneDecisionAdapter.unregisterSceneMultiInstanceObserver(recmdType, entranceType, sceneMultiInstanceObserver)
    }
}
