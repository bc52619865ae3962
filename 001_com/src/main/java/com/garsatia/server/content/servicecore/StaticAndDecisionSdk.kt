/*
 * Acts as the host-facing entry point of the service SDK. The host sets the debug flag, calls
 * attachBaseContext and then onCreate; onCreate fills the shared app context if it is still empty
 * and registers the cloud config updaters. decision routes intent and scene lists either to the
 * service decision manager or to a local decision whose results are stored. sendIntents and
 * cancelIntents parse Bundles on their own single-thread dispatchers and hand the work to
 * IntentProviderHelper. clearDecisionResultByCardTypeList removes results by card type and, for
 * watched types, also deletes stored rows and tells Metis; the remaining query methods read
 * discovery, switch and multi-instance data.
 */
package com.garsatia.server.content.servicecore

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import context.AppContextHolder
import com.oplus.ums.card.configuration.data.BackgroundTask
import com.oplus.ums.card.configuration.data.CardConfigHelper2
import com.oplus.ums.card.configuration.repository.local.impl.LogUtils2 as ImplLogUtils2
import com.oplus.ums.content.intent.IntentDataHelper
import com.garsatia.server.common.utils.DecisionModeUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.MetisSceneChecker
import com.garsatia.server.decision.manager.ServiceDecisionManager as LocalServiceDecisionManager
import com.garsatia.server.decision.result.DeathWatchConstants
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.decision.result.ListObserver
import com.garsatia.server.decision.updater.SupportedMultiInstanceUpdater
import com.garsatia.server.content.discover.discover.SeedlingDiscover
import com.garsatia.server.content.discover.discover.switchs.SwitchProviderHelper
import com.garsatia.server.repository.util.UserDataManager
import com.garsatia.server.servicedecision.decisionmanager.ServiceDecisionManager
import com.garsatia.server.servicedecision.lifeCycleManager.bean.DecisionIntentInfo
import galvolio.RemoveIntentUtil
import intent.IntentProviderHelper
import cloud.CloudEntityManager
import app.elleno.ElleNoUpdater
import app.hostless.HostLessCardConfigUpdater
import app.update.FileUpdater.FileUpdaterHelper
import com.garsatia.server.card.support.shelf.config.ShelfCardConfigUpdater
import com.garsatia.server.content.discover.XiaobuSubdomainConfigUpdater
import com.garsatia.server.content.discover.group.GroupPriorityUpdater
import com.garsatia.server.content.discover.map.ActionMappingUpdater
import com.garsatia.server.content.discover.map.MappingUpdater
import com.garsatia.server.content.discover.map.ServiceMappingUpdater
import com.garsatia.server.content.discover.privilege.PrivilegeConfigUpdater
import com.garsatia.server.content.discover.upkwhitelist.UpkWhiteListConfigUpdater
import com.garsatia.server.content.scan.updater.ServiceInfoUpdater
import com.garsatia.server.decision.util.DecisionFilterConfigUpdater
import com.garsatia.server.lifemanager.cloudconfig.DataConfigListUpdater
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.Bottom24M4Updater
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardUpdater2
import com.garsatia.server.servicedecision.decisionmanager.config.feedback.NegativeFeedbackConfigUpdater
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping.OrderMappingUpdater
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping.PackageMappingUpdater
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfigUpdater
import com.garsatia.server.servicedecision.userbehavior.utils.RuleConfigUpdater
import presetintents.PresetIntentsConfigUpdater
import valvinex.ValviNexConfigUpdater
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**元服务静态配置及决策结果处理类*/
object StaticAndDecisionSdk {

    @JvmField
    val sendIntentDispatcher = newFixedThreadPoolContext(1, "#sg_sendIntent")

    /**
     * One thread only, so cancelIntents jobs run one at a time in launch order and never run
     * alongside each other.
     */
    @JvmField
    val cancelIntentDispatcher = newFixedThreadPoolContext(1, "#sg_cancelIntent")

    private val metisIntentDecisionDispatcher = newFixedThreadPoolContext(1, "#sg_metisIntentDecision")

    private val metisSceneDecisionDispatcher = newFixedThreadPoolContext(1, "#sg_metisSceneDecision")

    /** Set by the host before [attachBaseContext]: true selects the SDK's test mode. */
    @Volatile
    var isDebug = false
        private set

    /** The host's version code, handed in by [attachBaseContext]. */
    var hostVersionCode = 0
        private set

    fun setDebug(debug: Boolean) {
        LogUtils2.info("StaticAndDecisionSdk", "setDebug $debug")
        // Only the flag changes here; because the field is volatile, a thread that reads it later
        // sees the new value.
        isDebug = debug
    }

    fun attachBaseContext(context: Context, versionCode: Int) {
        LogUtils2.info("StaticAndDecisionSdk", "attachBaseContext versionCode=$versionCode")
        // Either this method or onCreate may be the first to fill AppContextHolder; the
        // isInitialized check keeps a context that is already set from being replaced.
        if (!AppContextHolder.isInitialized()) AppContextHolder.init(context)
        hostVersionCode = versionCode
    }

    fun onCreate(application: Application) {
        LogUtils2.info("StaticAndDecisionSdk", "onCreate debug=$isDebug, versionCode=$hostVersionCode")
        if (!AppContextHolder.isInitialized()) AppContextHolder.init(application)
        // Multi-instance data is set up before the config updaters are registered. Registration is
        // passed to FileUpdaterHelper.execute as a function reference rather than being called
        // here directly.
        SupportedMultiInstanceUpdater.init()
        FileUpdaterHelper.execute(::registerCloudConfigUpdaters)
    }

    /**
     * Subscribes the server's cloud config updaters to their configs (each one's creation starts its
     * own local check), and starts the bundled-config loads of those that leave it to their start; the service
     * list's load then runs the service-govern start-up (BackgroundTask kind 4: the rescan and the full scan).
     */
    private fun registerCloudConfigUpdaters() {
        listOf(
            ServiceInfoUpdater, ServiceMappingUpdater, MappingUpdater, ActionMappingUpdater, DataConfigListUpdater,
            PrivilegeConfigUpdater, GroupPriorityUpdater, UpkWhiteListConfigUpdater, XiaobuSubdomainConfigUpdater,
            ShelfCardConfigUpdater, DecisionFilterConfigUpdater, OrderMappingUpdater, StrategyConfigUpdater,
            PackageMappingUpdater, RuleConfigUpdater, NegativeFeedbackConfigUpdater, BottomCardUpdater2,
            Bottom24M4Updater, PresetIntentsConfigUpdater, HostLessCardConfigUpdater, ElleNoUpdater,
            ValviNexConfigUpdater
        ).forEach(FileUpdaterHelper::register)
        // Only these four updaters are asked here to load their bundled configs.
        // ServiceInfoUpdater comes last and is the one that carries the start-up task.
        ServiceMappingUpdater.loadAssetsConfig()
        PrivilegeConfigUpdater.loadAssetsConfig()
        GroupPriorityUpdater.loadAssetsConfig()
        ServiceInfoUpdater.loadAssetsConfig(BackgroundTask(4))
    }

    fun cancelIntents(intentData: Bundle?) {
        LogUtils2.info("StaticAndDecisionSdk", "cancelIntents...")
        // The method returns at once and the work runs on the cancel thread. A null Bundle or a
        // missing key only leads to the log line in the else branch.
        GlobalScope.launch(cancelIntentDispatcher) {
            val packageName = intentData?.getString(
                /* key = */ "packageName"
            )
            // Example: "package:a,package:b" becomes "a,b" and then ["a","b"]. replace drops every
            // occurrence of the prefix, not just a leading one.
            if (packageName.isNullOrBlank().not()) {
                LogUtils2.info(
                    "IntentProviderHelper",
                    "inserted host be killed from=systemUI,packageName=${packageName}"
                )
                // 去除包名中的 package: 前缀
                IntentProviderHelper.removeDecisionResult(
                    /* packageNames = */ packageName?.replace("package:", "")?.split(","),
                    /* cardTypeList = */ null,
                    /* deleteResultId = */ null
                )
            } else LogUtils2.info("IntentProviderHelper", "cancelIntents package list is isNullOrBlank")
        }
    }

    /**
     * 按卡片类型清除决策结果，并通知移除对应的决策意图
     */
    fun clearDecisionResultByCardTypeList(cardTypeList: List<*>, deleteResultId: Long?) {
        // Non-String elements are dropped; for example, listOf("a", 5, null) gives ["a"]. If
        // nothing is left, no result is removed at all.
        val cardTypes = cardTypeList.filterIsInstance<String>()
        if (cardTypes.isEmpty()) {
            LogUtils2.warn(
                "StaticAndDecisionSdk",
                "call clearDecisionResultByCardTypeList failed, because param error"
            )
            return
        }
        // Every String card type is removed through IntentProviderHelper, whether or not it is on
        // the watch list; the steps below only add work for watched types.
        IntentProviderHelper.removeDecisionResult(null, cardTypes, deleteResultId)

        // An empty configured list falls back to the fixed default string; a non-empty one is used
        // as it is.
        val watchList = DeathWatchConstants.DEATH_WATCH_LIST.ifEmpty { "536878018,536878801,536878737" }
        LogUtils2.debugLazy("DeathWatchList") { "cardTypeList=$cardTypeList" }
        // Always non-empty here, since the empty case already returned above; only the String
        // elements are matched against the watch list.
        val watchedTypes = if (cardTypeList.isEmpty()) {
            emptyList()
        } else {
            // This filters cardTypes, so a non-String element in cardTypeList is skipped here.
            cardTypes.filter { watchList.contains(it) }.also { filtered ->
                LogUtils2.debugLazy("DeathWatchList") { "deathWatchCardTypes=$filtered" }
            }
        }
        if (watchedTypes.isEmpty()) return

        // The entity manager is set up before its DAO is used. Stored rows are matched by the
        // string form of their card type, so a stored 123 matches a list entry "123".
        CloudEntityManager.init()
        val decisionResults = CloudEntityManager.resultDao().getAll()?.filter { it.cardType.toString() in watchedTypes }
        LogUtils2.debugLazy("StaticAndDecisionSdk") { "decisionResults=$decisionResults" }
        if (decisionResults.isNullOrEmpty()) return

        // Rows are deleted before Metis is told. A failure in the block below is caught and only
        // logged, so the deletion stays in place either way.
        UserDataManager.deleteDecisionResults(decisionResults, false)
        LogUtils2.debugLazy("RemoveIntentUtil") { "sendRemoveIntentToMetis size=${decisionResults.size}" }
        runCatching {
            // Rows without intentSrc are skipped. intent_id is read from the intentSrc JSON and
            // becomes 0 when that key is absent.
            val intentInfos = decisionResults.filter { it.intentSrc != null }.map { entity ->
                DecisionIntentInfo().apply {
                    mIntentId = JSONObject(entity.intentSrc ?: "").optLong("intent_id")
                    mPolicyName = entity.policyName
                    mRemoveCause = 11
                    mServiceInstanceId = entity.serviceInstanceId
                    mServiceId = entity.serviceId
                }
            }
            RemoveIntentUtil.sendRemoveInfosToMetis(intentInfos)
        }.onFailure { e ->
            LogUtils2.debugLazy("RemoveIntentUtil") { "sendRemoveIntentToMetis error: ${e.message}" }
        }
    }

    /**
     * 决策接口
     */
    fun decision(decisionDataMap: HashMap<String, String>) {
        // A missing key gives an empty string, which is passed on unchanged to whichever decision
        // path runs.
        val intentList = decisionDataMap.getOrDefault("intentlist", "")
        val sceneList = decisionDataMap.getOrDefault("scenelist", "")

        LogUtils2.info(
            "StaticAndDecisionSdk",
            "decision add version:2.0.105-betad1da4a6-SNAPSHOT to traceTags..."
        )
        // runBlocking holds the calling thread until the chosen decision path has returned.
        runBlocking {
            if (!MetisSceneChecker.isSupported(AppContextHolder.instance.getContext())) {
                // 不支持场景决策时，只用意图列表决策
                decisionWithIntentList(intentList)
            } else {
                // 否则将意图列表和场景列表一起进行决策
                decisionWithIntentListAndSceneList(
                    intentList,
                    sceneList
                )
            }
        }
    }

    private suspend fun decisionWithIntentList(intentListJson: String) {
        LogUtils2.info("StaticAndDecisionSdk", "decisionWithIntentList...")
        // This check chooses between handing the raw intent JSON to ServiceDecisionManager and
        // deciding locally in this process.
        if (DecisionModeUtils.useServiceDecision(AppContextHolder.instance.getContext())) {
            ServiceDecisionManager.getInstance().sendIntentList(intentListJson)
        } else {
            // On the local path, results are decided, passed to ServiceDecisionManager for the
            // dynamic update and then stored, in that order.
            val decisionResults = LocalServiceDecisionManager.getInstance().decideSeedlingService(intentListJson)
            ServiceDecisionManager.getInstance().doUmsDynamicUpdateData(decisionResults)
            DecisionStoreHelper.storeDecisionResults(decisionResults, false)
        }
    }

    private suspend fun decisionWithIntentListAndSceneList(intentListJson: String, sceneListJson: String) {
        LogUtils2.info("StaticAndDecisionSdk", "decisionWithIntentListAndSceneList")
        // Both JSON strings go to ServiceDecisionManager unparsed, including an empty string when
        // a key was missing.
        ServiceDecisionManager.getInstance().sendSceneListAndIntentList(intentListJson, sceneListJson)
    }

    /**
     * 解析并发送意图
     */
    fun sendIntents(intentData: Bundle?) {
        LogUtils2.info("StaticAndDecisionSdk", "sendIntents...")

        // The job is launched on the single send thread, so this method returns before any parsing
        // starts and calls are handled in order.
        GlobalScope.launch(sendIntentDispatcher) {
            val intentValue = intentData?.getString("intentValue", null)

            // 日志中不输出 data 和 options 字段
            val logValue = if (intentValue != null) {
                runCatching {
                    // This copy is stripped only for logging. The intents below come from a fresh
                    // parse of intentValue, so data and options still reach parseSeedlingIntent. A
                    // parse error here only leaves an empty log value.
                    val array = JSONArray(intentValue)
                    for (i in 0 until array.length()) {
                        (array.get(i) as? JSONObject)?.let {
                            it.remove("data")
                            it.remove("options")
                        }
                    }
                    array.toString()
                }.onFailure {
                    ImplLogUtils2.logThrowable("logMessage error:", it, "IntentProviderHelper")
                }.getOrDefault("")
            } else ""
            CardConfigHelper2.logMessage("intent intentValue=", logValue, "IntentProviderHelper")

            val seedlingIntents = if (intentValue != null) {
                runCatching {
                    // A non-object element or any parse error makes the whole list null rather
                    // than skipping that one element, which sends control to the receipt branch.
                    val array = JSONArray(intentValue)
                    (0 until array.length()).map { i ->
                        val item = array.get(i) as JSONObject
                        IntentProviderHelper.parseSeedlingIntent(item)
                    }
                }.onFailure {
                    LogUtils2.debug(
                        "IntentProviderHelper",
                        "intentDataToSeedlingIntent exception: " + it.message
                    )
                }.getOrNull()
            } else null

            val pendingIntent = runCatching {
                // From API 33 the callback is read through IntentDataHelper; before that, through
                // getParcelable with a safe cast, so a value of another type gives null. On either
                // path, a thrown exception is logged and the callback becomes null.
                val callback = if (Build.VERSION.SDK_INT >= 33) {
                    intentData?.let { IntentDataHelper.getResultCallback(it) as PendingIntent? }
                } else {
                    intentData?.getParcelable<Parcelable>("result_callback") as? PendingIntent
                }
                LogUtils2.debug("IntentProviderHelper", "getPendingIntentFromIntentData succeed: $callback")
                callback
            }.onFailure {
                LogUtils2.debug(
                    "IntentProviderHelper",
                    "getPendingIntentFromIntentData exception: " + it.message
                )
            }.getOrNull()
            LogUtils2.info("IntentProviderHelper", "pendingIntent is $pendingIntent")

            // A null list and an empty list both go to sendReceipt with code 3. A non-empty list
            // is copied into an ArrayList for systemDecision, and the Bundle and callback are
            // passed along.
            if (!seedlingIntents.isNullOrEmpty()) {
                LogUtils2.info(
                    "IntentProviderHelper",
                    "[sendIntents] send seedlingIntents from sendIntents function."
                )
                IntentProviderHelper.systemDecision(ArrayList(seedlingIntents), pendingIntent, intentData)
            } else {
                // 生成されたIントが０個の場合、Receipt送信
                LogUtils2.info("IntentProviderHelper", "sendIntents seedlingIntent is null or empty!")
                IntentProviderHelper.sendReceipt(intentData, 3, null, pendingIntent)
            }
        }
    }


    /** Tells [observer] of the intent decision results each time the decision providers are told. */
    fun registerResultObserver(observer: ListObserver) {
        DecisionStoreHelper.registerObserver(observer)
    }

    /**
     * The services found for [actionList], limited to [subDomainList] when it names any, as a JSON
     * object of action to service ids; null when none is found.
     */
    fun queryServiceByAction(actionList: List<String>?, subDomainList: List<String>?): String? {
        // A null or empty action list returns null without querying discovery at all.
        if (actionList.isNullOrEmpty()) return null
        val found = SeedlingDiscover.getInstance().findServiceByActions(ArrayList(actionList))
        val json = JSONObject()
        // Example: if action "a" maps to seedlings in sub-domains x and y and subDomainList is
        // [x], only x's ids are kept. Null ids are dropped, duplicates are merged, and actions
        // with no ids left are omitted.
        found.forEach { (action, seedlings) ->
            val ids = seedlings.filter { subDomainList.isNullOrEmpty() || it.subDomain in subDomainList }
                .mapNotNull { it.serviceId }.distinct()
            if (ids.isNotEmpty()) json.put(action, JSONArray(ids))
        }
        LogUtils2.info("StaticAndDecisionSdk", "queryServiceByAction $actionList -> $json")
        // An object with no keys means nothing matched, which is reported as null rather than
        // "{}".
        return if (json.length() == 0) null else json.toString()
    }

    /** Whether each service is on the list of services that may run several instances. */
    fun isSupportMultiInstance(serviceIds: List<String>): Map<String, Boolean> {
        // Example: for ["s1","s2"] where only s1 is listed, the result is {s1=true, s2=false}. A
        // repeated id yields a single key.
        val multi = SupportedMultiInstanceUpdater.getSupportedServiceIds()
        return serviceIds.associateWith { it in multi }
    }

    /**
     * Delegates straight to SwitchProviderHelper, and a null result is passed back to the caller
     * unchanged.
     */
    fun getBrandCodes(subdomain: String): List<String>? = SwitchProviderHelper.getBrandCodes(subdomain)

    /**
     * The list is copied into an ArrayList before the call, so the caller's own list object is not
     * the one handed on.
     */
    fun checkSubdomainAvailable(subdomainList: List<String>): List<String> =
        SwitchProviderHelper.checkSubdomainAvailable(ArrayList(subdomainList))

}
