/*
 * Serves one entrance type as a facade that hands out recommendation lists, registers observers
 * and reports statistics, with one shared instance per entrance obtained through getInstance. Each
 * call only logs and forwards to one of three adapters, each built lazily on first use: the normal
 * adapter for plain recommend lists and DecisionObserver callbacks, the multi-instance adapter for
 * multi-instance lists and callbacks, and the scene adapter for PantaSceneInfo lists and scene
 * observers, which also receives entranceType. Statistics go to the process-wide StatisticsManager
 * tagged with entranceType. disableSubDomain and queryServiceInfo call
 * StaticSdk.onAttachBaseContext before SeedlingServiceHelper and turn any failure into false or an
 * empty result.
 */
package garsatia.decision

import android.content.Context
import android.util.SparseArray
import com.garsatia.server.content.domail.SeedlingServiceHelper
import com.garsatia.server.content.sdk.StaticSdk
import com.oplus.seedling.common.log.SDPLog
import helper.ClassLogTagHelper
import garsatia.app.bean.Entrance
import garsatia.decision.statistics.StatisticsManager

/**
 *
 * 服务决策管理类，具体实现增加context参数
 *
 * 当前类为对外调用的决策提供基础类，主要提供以下功能，
 *
 * 1.从卡片服务中获取推荐数据，发送给数据监听者
 *
 * 2.收集信令，构造上报基础数据，上报信令
 */
class DecisionManager private constructor(
    private val entranceType: Int,
    private val context: Context?,
    private val isSupportChildThread: Boolean,
    private val isFromSeedlingPlugin: Boolean,
    private val extrasInfo: Map<String, Any>
) : IServiceDecision {


    /**
     * Built on the first multi-instance call and reused afterwards; Kotlin's plain lazy uses the
     * synchronized mode, so concurrent first calls still construct a single adapter.
     */
    private val multiInstanceDecisionAdapter = lazy {
        MultiInstanceDecisionAdapter(
            entranceType,
            context
        )
    }

    /**
     * The explicit SYNCHRONIZED mode is the same as Kotlin's default, so this adapter has the same
     * one-construction guarantee as the other two.
     */
    private val normalDecisionAdapter = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        NormalDecisionAdapter(
            entranceType,
            isSupportChildThread
        )
    }

    /**
     * Only the scene methods touch this adapter, so an entrance that never uses scenes never
     * constructs it or passes its context anywhere.
     */
    private val sceneDecisionAdapter = lazy {
        SceneDecisionAdapter(context)
    }

    /**
     * Recomputed on every read by looking up the Entrance for entranceType; it is only used inside
     * log messages.
     */
    private val entranceName: String
        get() = Entrance.findByType(entranceType).toString()

    /**
     * Runs once per entrance type, because getInstance caches the instance it creates.
     */
    init {
        // Only the plugin path sets the SDPLog app info, app name and client name; the client name
        // is the entrance's shortName with "_P" appended.
        if (isFromSeedlingPlugin) {
            SDPLog.setAppInfo("1.3.130", "10030130", "5a024cf")
            SDPLog.setAppName("Panta_SDP")
            SDPLog.setClientName(Entrance.findByType(entranceType).shortName + "_P")
        }
        logWithI(TAG) { "DecisionManager init,isFromSeedlingPlugin =$isFromSeedlingPlugin." }
        ClassLogTagHelper.logClassTag(DecisionManager::class.java)
        logWithI(TAG) { "DecisionManager init,extrasInfo =$extrasInfo" }
    }

    companion object {
        private const val TAG = "DecisionManager"

        /**
         * Cache of one decision instance per entrance type, keyed by the int type. SparseArray is
         * not thread-safe, so getInstance reads and writes it while holding a lock on the array.
         */
        private val mManagerInstances = SparseArray<IServiceDecision>()
        /**
         * Lets Java call DecisionManager.getInstance without going through Companion; because
         * context is not the last parameter, its null default is usable from Kotlin only through
         * named arguments.
         */
        @JvmStatic
        fun getInstance(
            entranceType: Int, context: Context? = null, isSupportChildThread: Boolean,
            isFromSeedlingPlugin: Boolean, extrasInfo: Map<String, Any>
        ): IServiceDecision {
            synchronized(mManagerInstances) {
            // Once an entrance type is cached, later calls return that instance and ignore the
            // context, flags and extrasInfo they pass.
            var iServiceDecision = mManagerInstances[entranceType]
            if (iServiceDecision == null) {
                iServiceDecision = DecisionManager(
                    entranceType,
                    context,
                    isSupportChildThread,
                    isFromSeedlingPlugin,
                    extrasInfo
                )
                logWithI(TAG) { "getInstance, new Instance entranceType: $entranceType" }
                mManagerInstances.set(entranceType, iServiceDecision)
            }
            return iServiceDecision
            }
        }
    }


    /**
     * 获取当前决策内推荐数据
     * @param recmdType 推荐类型
     */
    override fun getCurrentRecommendList(recmdType: Int): MutableList<ServiceInfo> {
        logWithI(TAG) { "entrance = $entranceName begin to getCurrentRecommendList,recmdType = $recmdType" }
        // The first call on this instance constructs the NormalDecisionAdapter here.
        val curRecommendList = normalDecisionAdapter.value.queryCurRecommendList(recmdType)
        logWithI(
            TAG
        ) { "entrance = $entranceName getCurrentRecommendList,final list size = ${curRecommendList.size}" }
        curRecommendList.forEachIndexed { index, serviceInfo ->
            logWithI(
                TAG
            ) {
                "entrance = $entranceName getCurrentRecommendList,final list size = ${curRecommendList.size}" +
                    ",idx=$index info:$serviceInfo"
            }
        }

        // toMutableList creates a new list, so a caller that changes the result does not change
        // the list the adapter returned.
        return curRecommendList.toMutableList()
    }

    override fun getCacheRecommendList(): MutableList<ServiceInfo> {
        logWithI(TAG) { "entrance = $entranceName begin to getCacheRecommendList" }
        // Unlike the current list, the cached list is returned without being logged item by item.
        return normalDecisionAdapter.value.queryCacheRecommendList().toMutableList()
    }

    override fun getDecisionAllData(): MutableList<ServiceInfo> {
        logWithI(TAG) { "entrance = $entranceName begin to getDecisionAllData" }
        // Covers all decision data rather than a single recmdType, so it takes no type argument.
        val list = normalDecisionAdapter.value.queryDecisionAllData()
        logWithI(
            TAG
        ) { "entrance = $entranceName getDecisionAllData,final list size = ${list.size}" }
        list.forEachIndexed { index, serviceInfo ->
            logWithI(
                TAG
            ) {
                "entrance = $entranceName getDecisionAllData,final list size = ${list.size}" +
                    ",idx=$index info:$serviceInfo"
            }
        }
        return list.toMutableList()
    }

    override fun registerDecisionSceneListCallback(
        recommendType: Int,
        sceneListObserver: PantaSceneListObserver
    ) {
        logWithI(
            TAG
        ) {
            "entrance = $entranceName begin to registerDecisionSceneListCallback,recomdType = $recommendType" +
                    ",extras=$extrasInfo" +
                    "observer = $sceneListObserver"
        }
        // entranceType is passed along with the observer, since the scene adapter takes the
        // entrance per call rather than at construction.
        sceneDecisionAdapter.value.registerSceneListObserver(
            recommendType, entranceType, sceneListObserver
        )
    }

    override fun queryRecommendSceneList(recmdType: Int): MutableList<PantaSceneInfo> {
        // Shares the scene adapter query with the multi-instance variant below; the false flag
        // selects the plain scene list and true selects the multi-instance one.
        return sceneDecisionAdapter.value.queryRecommendSceneList(entranceType, recmdType, false).toMutableList()
    }

    override fun queryRecommendSceneMultiInstanceist(recmdType: Int): MutableList<PantaSceneInfo> {
        return sceneDecisionAdapter.value.queryRecommendSceneList(entranceType, recmdType, true).toMutableList()
    }

    override fun registerSceneMultiInstanceCallback(
        type: Int,
        sceneMultiInstanceObserver: PantaSceneListObserver
    ) {
        logWithI(
            TAG
        ) {
            "entrance = $entranceName begin to registerSceneMultiInstanceCallback,recomdType = $type" +
                    ",extras=$extrasInfo" +
                    "observer = $sceneMultiInstanceObserver"
        }
        // Registered in the scene adapter, which is separate from the DecisionObserver
        // registrations kept by the multi-instance adapter.
        sceneDecisionAdapter.value.registerSceneMultiInstanceObserver(
            type, entranceType, sceneMultiInstanceObserver
        )
    }

    override fun unregisterSceneMultiInstanceCallback(
        type: Int,
        sceneMultiInstanceObserver: PantaSceneListObserver
    ) {
        logWithI(
            TAG
        ) {
            "entrance = $entranceName begin to unregisterSceneMultiInstanceCallback,recomdType = $type" +
                    ",extras=$extrasInfo" +
                    "cb = $sceneMultiInstanceObserver"
        }
        // Removal goes to the same scene adapter and uses the same type and entranceType as
        // registerSceneMultiInstanceCallback.
        sceneDecisionAdapter.value.unregisterSceneMultiInstanceObserver(
            type, entranceType, sceneMultiInstanceObserver
        )
    }

    /**
     * 应用动作信令
     */
    override fun reportStatistics(statisticsBean: StatisticsBean) {
        logWithI(TAG) { "entrance = $entranceName begin to reportStatistics,statisticsBean = $statisticsBean " }
        // Reporting does not touch any adapter, so it constructs none of them; the shared
        // StatisticsManager receives entranceType so reports from different entrances stay apart.
        StatisticsManager.sInstance.reportStatistics(entranceType, statisticsBean)
    }

    /**
     * 应用动作信令
     */
    override fun reportStatisticsList(statisticsList: MutableList<StatisticsBean>) {
        logWithI(TAG) { "entrance = $entranceName begin to reportStatistics,statisticsList = $statisticsList" }
        // The whole list is passed in one call instead of being reported one bean at a time.
        StatisticsManager.sInstance.reportStatisticsList(entranceType, statisticsList)
    }

    /**
     * 注册请求方对某一种recommendType的回调
     * cb 请求方的回调实例
     * recmdType 需要关注的请求方数据
     */
    override fun registerDecisionListCallback(cb: DecisionObserver, recmdType: Int) {
        logWithI(TAG) { "entrance = $entranceName begin to registerDecisionListCallback,recmdType = $recmdType,extras=$extrasInfo" }
        // Plain callbacks and multi-instance callbacks live in different adapters, so each must be
        // removed through its matching unregister method.
        normalDecisionAdapter.value.registerDecisionListCallback(cb, recmdType)
    }

    /**
     * 注册请求方对某一种recommendType的多实例回调
     */
    override fun registerMultiInstanceDecisionListCallBack(
        cb: DecisionObserver,
        recommendType: Int
    ) {
        logWithI(
            TAG
        ) {
            "entrance = $entranceName begin to registerMultiInstanceDecisionListCallBack,recomdType = $recommendType,extras= $extrasInfo"
        }
        // The first multi-instance registration is what builds the MultiInstanceDecisionAdapter
        // with this instance's entranceType and context.
        multiInstanceDecisionAdapter.value.registerMultiInstanceDecisionListCallBack(
            cb,
            recommendType
        )
    }

    /**
     * 解注册请求方对某一种recommendType的回调
     * cb 请求方的回调实例
     * recmdType 需要关注的请求方数据
     */
    override fun unregisterDecisionListCallback(cb: DecisionObserver, recmdType: Int) {
        logWithI(TAG) { "entrance = $entranceName begin to unregisterDecisionListCallback,recomdType = $recmdType,extras=$extrasInfo" }
        // Must be given the same cb and recmdType that were used in registerDecisionListCallback.
        normalDecisionAdapter.value.unregisterDecisionListCallback(cb, recmdType)
    }

    /**
     * 解注册请求方对某一种recommendType的场景回调
     * sceneListObserver 请求方的回调实例
     * recmdType 需要关注的请求方数据
     */
    override fun unregisterDecisionSceneListCallback(
        recmdType: Int,
        sceneListObserver: PantaSceneListObserver
    ) {
        logWithI(
            TAG
        ) { "entrance = $entranceName begin to unregisterDecisionSceneListCallback,recomdType = $recmdType,extras=$extrasInfo" + "cb = $sceneListObserver" }
        // Goes to the scene adapter, so observers registered through registerDecisionListCallback
        // are not affected.
        sceneDecisionAdapter.value.unregisterSceneListObserver(
            recmdType, entranceType, sceneListObserver
        )
    }

    /**
     * 解注册请求方对某一种recommendType的多实例回调
     * cb 请求方的回调实例
     * recommendType 需要关注的请求方数据
     */
    override fun unregisterMultiInstanceListCallback(
        cb: DecisionObserver,
        recommendType: Int
    ) {
        logWithI(
            TAG
        ) { "entrance = $entranceName begin to unregisterMultiInstanceListCallback,recomdType = $recommendType,extras=$extrasInfo" }
        // Only affects registrations made through registerMultiInstanceDecisionListCallBack.
        multiInstanceDecisionAdapter.value.unregisterMultiInstanceListCallback(
            cb,
            recommendType
        )
    }


    /**
     * 解注册请求方的全部回调
     */
    override fun unregisterAllDecisionListCallback(recommendType: Int) {
        logWithI(
            TAG
        ) { "entrance = $entranceName begin to unregisterAllDecisionListCallback,recomdType = $recommendType" + "" + ",extras=$extrasInfo" }
        // Clears the plain callbacks for one recommendType in the normal adapter; scene and
        // multi-instance observers stay registered.
        normalDecisionAdapter.value.unregisterAllDecisionListCallback(recommendType)
    }

    override fun unregisterAllSceneListCallback(recommendType: Int) {
        logWithI(TAG) { "entrance = $entranceName begin to unregisterAllSceneListCallback,recomdType = $recommendType,extras = $extrasInfo" }
        // Clears the common scene observers for this recommendType and entrance; scene
        // multi-instance observers have their own method below.
        sceneDecisionAdapter.value.unregisterAllSceneCommonObserver(recommendType, entranceType)
    }

    /**
     * 解注册请求方的全部多实例回调
     */
    override fun unregisterAllMultiInstanceListCallback(recommendType: Int) {
        logWithI(
            TAG
        ) { "entrance = $entranceName begin to unregisterAllMultiInstanceListCallback,recomdType = $recommendType ${""}" }
        // This log line leaves out extrasInfo, unlike the other unregister-all methods.
        multiInstanceDecisionAdapter.value.unregisterAllMultiInstanceListCallback(recommendType)
    }

    override fun unregisterAllSceneMultiInstanceCallback(recommendType: Int) {
        logWithI(
            TAG
        ) { "entrance = $entranceName begin to unregisterAllSceneMultiInstanceCallback,recomdType = $recommendType,extras=$extrasInfo" }
        // Together with the three unregister-all methods above, this one is needed to clear every
        // kind of observer for a recommendType.
        sceneDecisionAdapter.value.unregisterAllSceneMultiInstanceObserver(
            recommendType,
            entranceType
        )
    }

    override fun getCurMultiInstanceRecommendList(recmdType: Int): MutableList<ServiceInfo> {
        logWithI(
            TAG
        ) {
            "entrance = $entranceName begin to getCurMultiInstanceRecommendList,recmdType = $recmdType"
        }
        // Converted once here, and that same list is logged and returned without another copy.
        val curMultiInstanceRecommendList: MutableList<ServiceInfo> =
            multiInstanceDecisionAdapter.value.getCurMultiInstanceRecommendList(recmdType).toMutableList()
        logWithI(TAG) { "entrance = $entranceName getCurMultiInstanceRecommendList,final list size = ${curMultiInstanceRecommendList.size}" }
        curMultiInstanceRecommendList.forEachIndexed { index, serviceInfo ->
            logWithI(TAG) { "entrance = $entranceName getCurMultiInstanceRecommendList,final list size = ${curMultiInstanceRecommendList.size}" + ",idx=$index info:$serviceInfo" }
        }
        return curMultiInstanceRecommendList
    }

    override fun getCacheMultiInstanceRecommendList(): MutableList<ServiceInfo> {
        logWithI(
            TAG
        ) { "entrance = $entranceName begin to getCacheMultiInstanceRecommendList" }
        val cacheMultiInstanceRecommendList =
            multiInstanceDecisionAdapter.value.getCacheMultiInstanceRecommendList()
        logWithI(TAG) { "entrance = $entranceName getCacheMultiInstanceRecommendList,final list size = ${cacheMultiInstanceRecommendList.size}" }
        cacheMultiInstanceRecommendList.forEachIndexed { index, serviceInfo ->
            logWithI(TAG) { "entrance = $entranceName getCacheMultiInstanceRecommendList,final list size = ${cacheMultiInstanceRecommendList.size}" + ",idx=$index info:$serviceInfo" }
        }
        return cacheMultiInstanceRecommendList.toMutableList()
    }

    override fun getCurrentServiceDecisionVersion(): Long {
        // Parses a fixed literal; if parsing throws, the error is logged and 0 is returned instead
        // of propagating.
        return try {
            "10030130".toLong()
        } catch (e: Exception) {
            logWithE(TAG) { "getCurrentServiceDecisionVersion error msg = ${e.message}" }
            0
        }
    }

    override fun disableSubDomain(subDomain: String): Boolean {
        logWithE("SeedlingServiceHelper") { "disableSubDomain = $subDomain" }

        // runCatching also catches exceptions from onAttachBaseContext, so the SDK setup and the
        // disable call share the same fallback of false.
        return kotlin.runCatching {
            StaticSdk.getInstance().onAttachBaseContext()
            SeedlingServiceHelper.disableSubDomain(subDomain)
        }.getOrElse {
            logWithE("SeedlingServiceHelper") { "disableSubDomain error, msg = ${it.message}" }
            false
        }.run {
            logWithI(TAG) { "disableSubDomain subDomain:$subDomain, entranceType:$entranceType, result:$this" }
            this
        }
    }

    override fun queryServiceInfo(serviceId: String): SeedlingServiceInfo {
        logWithI("SeedlingServiceHelper") { "queryServiceInfo: serviceId = $serviceId" }

        var serviceInfo: SeedlingServiceInfo? = null
        // The helper result is copied field by field (serviceId, name, subDomain, subDomainDesc,
        // icon) into this module's SeedlingServiceInfo.
        kotlin.runCatching {
            StaticSdk.getInstance().onAttachBaseContext()
            SeedlingServiceHelper.queryServiceInfo(serviceId).let {
                SeedlingServiceInfo(
                    it.serviceId,
                    it.name,
                    it.subDomain,
                    it.subDomainDesc,
                    it.icon
                )
            }
        }.onFailure {
            logWithE("SeedlingServiceHelper") { "queryServiceInfo error, msg = ${it.message}" }
        }.onSuccess {
            // Assigned only on success; after a failure serviceInfo stays null.
            serviceInfo = it
        }

        // The caller never gets null: a failed query returns SeedlingServiceInfo.empty(), which is
        // logged in the same way as a real result.
        return (serviceInfo ?: SeedlingServiceInfo.empty()).also {
            logWithI(TAG) { "queryServiceInfo serviceId:$serviceId, entranceType:$entranceType, seedlingServiceInfo:$it" }
        }
    }
}
