/*
 * Loads one seedling card and keeps its state. obtainView caches incoming data. If no seedling
 * exists yet, it builds a SeedlingIntent and starts it through the entrance's seedling manager;
 * building the intent can first find or install the card's UPK package. If the manager is not
 * ready yet, it registers a listener that does the start later. Once a seedling exists, later data
 * goes straight to its updateData, and checkShouldNotifySuccess reports success to loadCallback if
 * the engine was waiting for data. Volatile flags track the load, tasks wait in pendingTasks while
 * it runs, and a failure or a release clears them.
 */
package garsatia.app.seedling

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import androidx.core.content.FileProvider
import logging.LogLevelHolder
import com.oplus.pantanal.log.common.LogSink.LogSinkUtils
import com.oplus.seedling.sdk.CardBlurHandler
import com.oplus.seedling.sdk.manager.ISeedlingManager
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.garsatia.fundation.internal.utils.ThreadUtils
import com.garsatia.server.content.decision.DecisionCenter
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.upkmanage.base.UpkBusiness
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.garsatia.server.content.upkmanage.entity.UpkInfo
import com.oplus.shortcuts.common.utils.GsonTool as GsonUtil
import com.garsatia.server.content.utils.HashUtils
import com.garsatia.server.content.utils.OSUtils
import com.garsatia.server.content.utils.UpkHashRecorder
import util.ThreadChecker
import util.TraceUtil
import app.card.Logger2
import cache.UpkCacheKey
import app.presetcard.PresetCardHelper
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import garsatia.app.Card
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.loadEvent
import garsatia.app.bean.toCreateType
import garsatia.decision.IServiceDecision

/**
 * State for a single card load; cardUniqueKey prefixes the log lines and is passed into the
 * SeedlingIntent, and cardInfo supplies every field the intent and the statistics are built from.
 */
internal class SeedCardEngine(
    val cardInfo: CardViewInfo,
    val loadCallback: EngineCardLoadCallback,
    // 卡片绑定的外层 card
    val card: Card,
    blurHandler: SeedlingBlurHandler?,
    val cardUniqueKey: String,
    val serviceDecision: IServiceDecision?,
) {
    /**
     * Exposed as the base CardBlurHandler type and handed unchanged to the SeedlingIntent; null
     * means the intent carries no blur handler.
     */
    val blurHandler: CardBlurHandler? = blurHandler

    /**
     * Latest non-empty card data that has not yet been pushed to the seedling; obtainView replaces
     * it under this engine's lock, updateSeedlingData clears it, and
     * shouldNotifySuccessImmediately reads it.
     */
    @Volatile
    private var uiData: ByteArray? = null

    @Volatile
    var seedlingStarted: Boolean = false

    /**
     * 标记分卡的Seedling_defalut view是否拉起过,可以拉起多次
     */
    @Volatile
    internal var seedlingDefaultViewLoading: Boolean = false

    /**
     * 标记分卡的onLoadFinish方法是否调用过
     */
    @Volatile
    internal var seedlingLoadFinished: Boolean = false

    /**
     * 标记加载是否被主动停止
     */
    @Volatile
    var isReleased: Boolean = false

    /**
     * While true, the next checkShouldNotifySuccess reports success and resets it; when false that
     * method does nothing.
     */
    @Volatile
    var isWaitingCardData: Boolean = false

    /**
     * 标记分卡是否onLoadSuccess
     */
    @Volatile
    var seedling: ISeedling? = null

    /**
     * 页面 id 提供者，多数据传输收集上报时使用
     */
    var pageIdProvider: (() -> String)? = null

    /**
     * 缓存卡片唯一标识，仅用于日志输出
     */
    internal var cardName: String = ""

    /**
     * 存放加载结束时需要处理的待办任务
     */
    internal val pendingTasks = CopyOnWriteArrayList<() -> Unit>()
    /**
     * Preferred source of upk_version_code in fillReportParams; it starts empty, so until
     * something sets it the statistics fall back to the serviceInfo version.
     */
    internal var engineAldeVik: String? = ""

    /**
     * Created on first use; checkShouldNotifySuccess uses it to cancel delayNotifyTask.
     */
    internal val handler: Handler by lazy(SeedlingEngineHandler2)

    /**
     * Built lazily around this engine; once success is reported on data arrival,
     * checkShouldNotifySuccess removes any pending post of it from handler.
     */
    internal val delayNotifyTask: Runnable by lazy(SeedlingEngineDelayNotifyTask2(this))

    init {
        // For example serviceId "s1" and unique key "k2" give cardName "s1_k2".
        cardName = "${cardInfo.serviceId}_${cardInfo.generateUniqueCardKey()}"
    }

    /**
     * One callback instance, bound to this engine, is passed to every startSeedling call below,
     * whether the start is immediate or deferred.
     */
    val startCallback = SeedlingLoadCallback(this)

    companion object {
        /**
         * 加载失败/取消后清理缓存数据，保证生命周期完整
         * @param errorCode 错误码
         * @param msg 错误信息
         */
        fun handleLoadFailed(engine: SeedCardEngine, errorCode: Int, msg: String) {
            // Both flags are reset so that a later obtainView, which skips starting while
            // seedlingDefaultViewLoading is true, can start the card again.
            LogSinkUtils.info(LogLevelHolder, TAG, "${engine.cardUniqueKey},handleLoadFailed,errorCode = $errorCode,msg= $msg")
            engine.seedlingDefaultViewLoading = false
            engine.seedlingLoadFinished = false
            // The error goes out first and pending tasks are dropped afterwards, so work queued by
            // runOnSeedlingLoadFinished never runs for a failed load.
            engine.loadCallback.onError(errorCode, msg)
            engine.clearPendingTasks()
        }

        private const val TAG = "SeedCardEngine"
    }

    /**
     * 构造创建分卡所需的 SeedlingIntent，同时填充业务数据与 UPK 信息
     * @return 返回构造完成的 SeedlingIntent
     */
    internal fun buildSeedCardIntent(): SeedlingIntent {
        // The rest of the method first builds the intent, then may fill "systemInitData" and
        // "upkEntityJson" into its extraData; either may be created as an empty ArrayMap first.
        val serviceId = cardInfo.serviceId
        // 未指定尺寸时取尺寸列表中的第一个
        val size: Int = if (cardInfo.size == 0) cardInfo.sizeList.firstOrNull() ?: 0 else cardInfo.size
        val originSize = cardInfo.size
        val sizeList = cardInfo.sizeList
        LogSinkUtils.debug(
            TAG,
            buildString {
                append(cardUniqueKey).append(",getCardSize resultSize:")
                    .append(size).append(", originSize:")
                    .append(originSize).append(", sizeList:")
                    .append(sizeList)
            },
        )
        // The extras are taken from the first non-null of: cardInfo.extraData, the serviceInfo
        // extras, the extras of the first cached recommendation with the same serviceId, or an
        // empty ArrayMap. The serviceInfo is copied field by field into a
        // garsatia.decision.ServiceInfo, with a null subdomain turned into "".
        var seedlingIntent =
            SeedlingIntent(
                serviceId,
                size,
                cardInfo.sizeList,
                cardInfo.initData,
                cardInfo.allowUIBackground,
                cardInfo.timestamp,
                !cardInfo.isRecommend,
                cardInfo.extraData ?: cardInfo.serviceInfo?.extras ?: serviceDecision?.getCacheRecommendList()?.firstOrNull { it.serviceId == cardInfo.serviceId }?.extras ?: ArrayMap<String, Any>(),
                cardInfo.isAbnormal,
                cardInfo.isEntranceTriggerCardClick,
                cardInfo.extraDataToEngine,
                cardInfo.extraDataToEngineList,
                cardInfo.serviceInfo?.let { serviceInfo ->
                    garsatia.decision.ServiceInfo(
                        serviceInfo.serviceId,
                        serviceInfo.serviceType,
                        serviceInfo.supportCardSizes,
                        serviceInfo.score,
                        serviceInfo.supportEntrance,
                        serviceInfo.initData,
                        serviceInfo.timeStamp,
                        serviceInfo.versionCode,
                        serviceInfo.isParamsSendToSeedling,
                        serviceInfo.cannotFenroLia,
                        serviceInfo.forceRebuild,
                        serviceInfo.serviceCategory,
                        serviceInfo.channelType,
                        serviceInfo.intentCategory,
                        serviceInfo.isGuaranteedCard,
                        serviceInfo.seedlingType,
                        serviceInfo.subdomain ?: "",
                        hostPackage = serviceInfo.hostPackage,
                        extras = serviceInfo.extras,
                        instanceId = serviceInfo.instanceId,
                        seedlingCardOptions = serviceInfo.seedlingCardOptions,
                        intentId = serviceInfo.intentId,
                        policy = serviceInfo.policy,
                        sizeToCardType = serviceInfo.sizeToCardType,
                        sizeToCardConfig = serviceInfo.sizeToCardConfig,
                        cloudRemindSwitch = serviceInfo.cloudRemindSwitch,
                    )
                },
                blurHandler,
                cardUniqueKey,
            )

        val appUiData = cardInfo.cardUiData
        if (!appUiData.isNullOrEmpty()) {
            // An existing non-empty "systemInitData" always wins; cardUiData is only filled in
            // when that key is absent or empty.
            var seedlingIntentData = seedlingIntent.extraData?.get("systemInitData") as? String
            if (!seedlingIntentData.isNullOrEmpty()) {
                LogSinkUtils.info(LogLevelHolder, TAG, "extraData already has value = $seedlingIntentData,do nothing!")
            } else {
                val uiDataLength = cardInfo.cardUiData?.length ?: 0
                if (seedlingIntent.extraData == null) {
                    seedlingIntent.extraData = ArrayMap()
                }
                // The text is spliced in as is, so cardUiData {"a":1} becomes
                // {"initData":{"a":1}}; the result is JSON only when cardUiData itself is a JSON
                // value.
                seedlingIntent.extraData?.put("systemInitData", "{\"initData\":" + cardInfo.cardUiData + "}")
                LogSinkUtils.info(LogLevelHolder, TAG, "fillCardUiData done,extraData = ${seedlingIntent.extraData},dataLength=$uiDataLength")
            }
        } else {
            LogSinkUtils.info(LogLevelHolder, TAG, "fillCardUiData do nothing!")
        }

        // Records a step on the card's load event once the intent is built; obtainView and
        // obtainDefaultView record further steps with the same first argument.
        cardInfo.loadEvent.addStep(400, 40, false)

        LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey,buildSeedCardIntent,thread= ${Thread.currentThread().name}, intent = $seedlingIntent")

        // 按配置判断是否需要查询 UPK
        if (!cardInfo.enableQueryUpkPathForEngine) {
            LogSinkUtils.info(LogLevelHolder, TAG, "fillUpkEntityInfo, not enableQueryUpkPathForEngine")
        } else {
            StaticSdk.onAttachBaseContext()
            val serviceId = seedlingIntent.serviceId
            // Starts from the serviceInfo version; the decision center may replace it inside the
            // lock below.
            var versionCode: Long? = cardInfo.serviceInfo?.versionCode?.toLong()
            Logger2.error("StaticSdk", "[intent_trace] staticEntrance_get_intent_trace_context_from_SeedlingSDK is:null")
            var upkEntity: UpkEntity? = null

            // Double-checked creation of the shared UpkBusiness, locked on its companion, so
            // concurrent callers end up with one instance.
            val upkBusiness = UpkBusiness.instance ?: synchronized(UpkBusiness) {
                UpkBusiness.instance ?: UpkBusiness().also { UpkBusiness.instance = it }
            }
            val context = StaticSdk.context()
            Logger2.error("UpkBusiness", "updateToLatestVersion, serviceId: $serviceId")

            if (serviceId != null) {
                Logger2.error("PresetCardHelper", "isNeedInterceptUPKGet: serviceId: $serviceId")
                // An empty serviceId is never treated as preset; a non-empty one is preset only
                // when PresetCardHelper lists a local UPK file name for it.
                val preset = if (serviceId.isEmpty()) false else PresetCardHelper.localUpkFileNames.keys.contains(serviceId)
                Logger2.debug("UpkBusiness", "isNeedInterceptUPKGet: $preset")

                if (!preset) {
                    // One lock object per serviceId, so two cards of the same service never query,
                    // delete or install its package at the same time, while different services
                    // proceed in parallel.
                    val serviceIdLock = upkBusiness.serviceIdLocks.getOrPut(serviceId) { Any() }
                    synchronized(serviceIdLock) l2@{
                        val upkDao = upkBusiness.upkRoomImpl
                        // A failing query is only logged, and upkEntity stays null, which later
                        // forces a remote query and an install.
                        runCatching { upkEntity = upkDao.dao.selectByServiceId(serviceId) }
                            .exceptionOrNull()
                            ?.let { Logger2.warning("UpkDaoRoomImpl", "selectByServiceId exception:${it.message}") }
                        upkBusiness.repository.save(context, upkEntity)
                        val serviceVersionCode = DecisionCenter.getVersionByServiceId(serviceId)
                        // The decision-center version wins unless it is null while serviceInfo
                        // gave one. For example serviceInfo 12 and decision center null keep 12;
                        // decision center 15 gives 15; both null leave null.
                        if (serviceVersionCode == null && versionCode != null) {
                            Logger2.error("UpkBusiness", "serviceVersionCode:$versionCode")
                        } else {
                            versionCode = serviceVersionCode
                        }

                        val dbEntity = upkEntity
                        val cacheKey = UpkCacheKey(versionCode, serviceId)
                        // A remote query is needed when the version is unknown or 0, when nothing
                        // is cached under (version, serviceId), or when the database has no row.
                        // Otherwise the cached info is reused unless its hash has changed or its
                        // version differs from the database row.
                        val upkInfo: UpkInfo? = if (versionCode == null || versionCode == 0L || upkBusiness.upkInfoCache[cacheKey] == null || dbEntity == null) {
                            upkBusiness.queryUpkInfo(context, serviceId, versionCode)
                        } else {
                            upkBusiness.upkInfoCache[cacheKey]?.let { cachedInfo ->
                                Logger2.debug("UpkBusiness", "query upkInfo from local")
                                // 检查本地版本是否一致
                                if (UpkHashRecorder.isHashChanged(serviceId, cachedInfo.upkHash) || dbEntity.versionCode != cachedInfo.versionCode) {
                                    upkBusiness.queryUpkInfo(context, serviceId, versionCode)
                                } else {
                                    cachedInfo
                                }
                            }
                        }

                        if (upkInfo == null) {
                            Logger2.severe("UpkBusiness", "upkInfo from ums is null, return db data, upkEntity:$upkEntity")
                            // Leaves the block with whatever the database returned, possibly null,
                            // and that value is still serialized into the intent.
                            return@l2
                        }

                        // An installed package counts only when its directory exists and is
                        // non-empty; otherwise control falls through to a fresh install.
                        if (dbEntity != null && !dbEntity.filesDirectoryPath.isNullOrEmpty()) {
                            val upkFile = File(dbEntity.filesDirectoryPath)
                            if (upkFile.exists() && upkFile.isDirectory) {
                                Logger2.info("UpkBusiness", "dir is exist,path:${dbEntity.filesDirectoryPath}")
                                val existedFiles = upkFile.listFiles()
                                if (!existedFiles.isNullOrEmpty()) {
                                    if (UpkHashRecorder.isHashChanged(serviceId, upkInfo.upkHash) || dbEntity.versionCode != upkInfo.versionCode) {
                                        Logger2.error(
                                            "UpkBusiness",
                                            "upk is not the newest and compatible, delete it," +
                                                "old code:${dbEntity.versionCode},new code:${upkInfo.versionCode}",
                                        )

                                        // 获取到最新的元户，清除以前的元户
                                        val usingEntity = StaticSdk.upkEntityMap[serviceId]
                                        // The old version is flagged as deleted only while no
                                        // StaticSdk entry uses it, meaning no entry or a useCount
                                        // of 0 or less; in both cases a new install follows.
                                        if (usingEntity == null || usingEntity.useCount <= 0) {
                                            val oldUpkDao = upkBusiness.upkRoomImpl
                                            val oldVersionCode = dbEntity.versionCode
                                            Logger2.debug("UpkDaoRoomImpl", "old upk,update db flag 1,serviceId:$serviceId")
                                            oldUpkDao.dao.updateDeleteFlag(oldVersionCode, serviceId)
                                        }
                                    } else {
                                        Logger2.error(
                                            "UpkBusiness",
                                            "upk is the newest filesDirectoryPath: ${dbEntity.filesDirectoryPath}",
                                        )
                                        // Hash and version both match the queried info, so the
                                        // installed package is kept and upkEntity stays the
                                        // database row.
                                        return@l2
                                    }
                                }
                            }
                        }

                        Logger2.info("UpkBusiness", "file not exist,copy and unzip upk file")
                        // The installed entity replaces the database row as the value sent to the
                        // engine.
                        val installedEntity = upkBusiness.installUpk(context, upkInfo)
                        upkEntity = installedEntity
                        if (installedEntity == null) {
                            Logger2.severe("UpkBusiness", "copyAndUnzipUpk failed, return null")
                            // Evicts the cached info for this version so the next build queries it
                            // again instead of reusing info whose install failed.
                            upkBusiness.upkInfoCache.remove(UpkCacheKey(upkInfo.versionCode.toLong(), upkInfo.serviceId!!))
                            return@l2
                        }
                        val upkFileDirPath = installedEntity.filesDirectoryPath
                        // 元户安装成功后，保存新的 hash 值
                        synchronized(UpkHashRecorder::class.java) {
                            UpkHashRecorder.hashMap.put(serviceId, upkInfo.upkHash)
                        }
                        Logger2.debug("UpkBusiness", "newest upk filesDirectoryPath: $upkFileDirPath")
                    }
                } else {
                    // Preset packages are copied rather than queried. One listed serviceId chooses
                    // between host and local assets by SDK version, and all others choose by
                    // OSUtils.isHostSupported.
                    val upkCopy =
                        if (serviceId == "53687756602") {
                            if (OSUtils.getSdkVersion() >= 34) {
                                PresetCardHelper.copyUpkFromHost(context, serviceId)
                            } else {
                                PresetCardHelper.copyUpkFromLocalAssets(context, serviceId)
                            }
                        } else {
                            if (OSUtils.isHostSupported()) {
                                PresetCardHelper.copyUpkFromHost(context, serviceId)
                            } else {
                                PresetCardHelper.copyUpkFromLocalAssets(context, serviceId)
                            }
                        }
                    // A hash is computed only when the copy exists and PresetCardHelper still has
                    // a non-empty file name for the service.
                    val currentUPKHash = if (upkCopy == null) {
                        Logger2.warning("PresetCardHelper", "getUPKHash: upk hash is null")
                        null
                    } else {
                        val upkName = PresetCardHelper.localUpkFileNames[serviceId]
                        if (!upkName.isNullOrEmpty()) {
                            HashUtils.getFileHash(upkCopy)
                        } else {
                            Logger2.debug("PresetCardHelper", "getUPKHash:upkName is null")
                            null
                        }
                    }

                    // The authority is the app package plus a fixed suffix, for example "a.b"
                    // gives "a.b.upk.FileProvider"; FileProvider.getUriForFile throws
                    // IllegalArgumentException when no provider with that authority is configured.
                    val fileSource = context.packageName + ".upk.FileProvider"
                    val currentUPKUri = if (upkCopy == null) {
                        Logger2.debug("PresetCardHelper", "getUPKFileUri: upk file is null")
                        null
                    } else {
                        FileProvider.getUriForFile(
                            context,
                            fileSource,
                            upkCopy,
                        )
                    }
                    Logger2.error(
                        "UpkBusiness",
                        "buildNewPhoneSceneUPKEntity:" +
                            " serviceID:$serviceId" +
                            "  upkHash:$currentUPKHash" +
                            ", upkCopy == null: ${upkCopy == null}",
                    )

                    // Installs only with a non-empty serviceId, an existing copy and a hash;
                    // otherwise upkEntity stays null for the preset path.
                    if (serviceId.isNotEmpty() && upkCopy != null && !currentUPKHash.isNullOrEmpty()) {
                        val upkInfo = UpkInfo().apply {
                            this.serviceId = serviceId
                            upkHash = currentUPKHash
                            uri = currentUPKUri
                        }
                        upkEntity = upkBusiness.installUpk(context, upkInfo)
                        Logger2.debug("UpkBusiness", "buildNewPhoneSceneUPKEntity:upkEntity: $upkEntity ")
                    }
                }
            }

            Logger2.debug("StaticSdk", "upkEntity info:$upkEntity")
            // The entity, or null when none was found or installed, is serialized and always
            // written under "upkEntityJson" when the UPK query is enabled.
            val upkEntityDetail = GsonUtil.toJson(upkEntity)
            if (seedlingIntent.extraData == null) {
                seedlingIntent.extraData = ArrayMap()
            }
            seedlingIntent.extraData?.put("upkEntityJson", upkEntityDetail)
            LogSinkUtils.info(LogLevelHolder, TAG, "fillUpkEntityInfo,UPK INFO = $upkEntity")
        }

        LogSinkUtils.verbose(LogLevelHolder, TAG, "$cardUniqueKey, buildSeedCardIntent upkEntityJson = ${seedlingIntent.extraData?.get("upkEntityJson")}")

        return seedlingIntent
    }

    /**
     * 等待卡片数据时，数据到达后通知加载成功
     */
    fun checkShouldNotifySuccess() {
        // Only acts while the engine is waiting for data, so success is reported at most once per
        // waiting period.
        if (!isWaitingCardData) {
            LogSinkUtils.debug(TAG, "$cardUniqueKey, checkShouldNotifySuccess, isWaitingCardData is false,do nothing.")
            return
        }
        LogSinkUtils.debug(TAG, "$cardUniqueKey, checkShouldNotifySuccess, card data come,do notify load success.")
        // The flag is cleared and the delayed task cancelled before notifying, even when the
        // seedling is null and nothing is reported.
        isWaitingCardData = false
        handler.removeCallbacks(delayNotifyTask)
        if (seedling != null) {
            loadCallback.onSuccess(seedling!!.view)
        } else {
            LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey, checkShouldNotifySuccess, iSeedling is null,do nothing,isReleased=$isReleased")
        }
    }

    /**
     * Returns false when a seedling already exists and pushes the cached data to it instead, so a
     * start that arrives after the card has loaded does not create a second seedling.
     */
    private fun canStartLoadCard(): Boolean {
        // 监听到iSeedling创建时，才会去请求更新数据
        if (seedling != null) {
            LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey, checkSeedLingManagerCanStartLoadCard,iSeedling != null,start to doUpdateCardData")
            doUpdateCardData()
            return false
        }
        return true
    }

    /**
     * 清理待执行回调，防止异常情况后继续使用
     */
    private fun clearPendingTasks() {
        LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey,clearPendingTasks begin,pendingTasks size = ${pendingTasks.size}")
        // Locks the same monitor that runOnSeedlingLoadFinished uses when adding, so a clear and
        // an add do not interleave.
        synchronized(pendingTasks) {
            pendingTasks.clear()
        }
    }

    /**
     * 将缓存的 uiData 更新到分卡，空数据时不更新
     */
    internal fun doUpdateCardData() {
        // Both a seedling and non-empty cached data are required; otherwise the call is a logged
        // no-op and uiData stays for a later attempt.
        if (seedling == null) {
            LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey,doUpdateCardData failed, iSeedling is null.")
            return
        }
        if (uiData == null || uiData?.isEmpty() == true) {
            LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey,doUpdateCardData failed,uiData is empty.")
            return
        }

        // When ThreadChecker is disabled the push is handed to a background thread and this method
        // returns before the data reaches the seedling; otherwise it runs on the calling thread.
        if (!ThreadChecker.isEnabled()) {
            ThreadUtils.runOnBackground(Runnable { updateSeedlingData() })
            return
        }

        updateSeedlingData()
    }

    /**
     * 触发分卡拉起流程：获取 seedlingManager（尚未初始化时注册回调稍后拉起），再构造 SeedlingIntent 拉起分卡
     * @param context 分卡加载的 Android Context
     */
    private fun obtainDefaultView(
        context: Context,
    ) {
        // The lookup and the listener registration happen under the SeedlingCardClient class lock,
        // so they are atomic with respect to other code that locks the same class.
        val seedlingManager = synchronized(SeedlingCardClient::class.java) {
            val manager = SeedlingCardClient.getSeedingManagerByEntrance(cardInfo.entrance)
            if (manager == null) {
                LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey, obtainDefaultView: seedlingManager is null,maybe initializing,add pending callback and startSeedling later.")
                // The engine's UPK setting is copied into the client while its manager is still
                // missing.
                SeedlingCardClient.enableQueryUpkPath = cardInfo.enableQueryUpkPathForEngine
                val callback = object : SeedlingInitListener {
                    // Runs when the manager becomes ready. It rebuilds the intent at that point
                    // and prefers the manager now stored for the entrance over the one passed in;
                    // a mismatch between the two is only logged.
                    override fun onInitSuccess(seedlingManagerFromCallback: ISeedlingManager) {
                        val targetSeedlingManager = SeedlingCardClient.getSeedingManagerByEntrance(cardInfo.entrance)
                        LogSinkUtils.info(
                            LogLevelHolder,
                            TAG,
                            "$cardUniqueKey,InitSuccessCallback onSuccess," +
                                "execute pending task,begin to startSeedling" +
                                ",cardName = $cardName" +
                                ",iSeedlingManager = $seedlingManagerFromCallback" +
                                "targetSeedlingManager = $targetSeedlingManager",
                            true,
                        )
                        val seedlingIntent = buildSeedCardIntent()
                        cardInfo.loadEvent.addStep(400, 50, false)
                        val managerMatches = targetSeedlingManager == seedlingManagerFromCallback
                        if (!managerMatches) {
                            LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey,InitSuccessCallback onSuccess,execute pending task,begin to startSeedling,seedlingManger not match")
                        }
                        // Every begin is paired with the end below, whether or not a start
                        // happens.
                        TraceUtil.begin("panta:sdk:SeedlingEngine.startSeedling")
                        if (canStartLoadCard()) {
                            if (targetSeedlingManager != null) {
                                LogSinkUtils.info(
                                    LogLevelHolder,
                                    TAG,
                                    "$cardUniqueKey,InitSuccessCallback onSuccess,execute pending task,use seedlingManager from map to startSeedling",
                                )
                                targetSeedlingManager.startSeedling(context, seedlingIntent, startCallback)
                            } else {
                                LogSinkUtils.info(
                                    LogLevelHolder,
                                    TAG,
                                    "$cardUniqueKey,InitSuccessCallback onSuccess,execute pending task,use seedlingManager from callback to startSeedling",
                                )
                                seedlingManagerFromCallback.startSeedling(context, seedlingIntent, startCallback)
                            }
                        }
                        TraceUtil.end()
                    }

                    override fun onInitFailed() {
                        // Only the loading flag is reset, so the next obtainView will try to start
                        // the card again.
                        seedlingDefaultViewLoading = false
                        LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey,InitSuccessCallback onFailed,resetseedlingDefaultViewLoading to false. ")
                    }
                }
                SeedlingCardClient.engineCallbacks.add(callback)
                return
            }
            // The manager found under the lock is the block's result; the intent is then built
            // outside the lock, since building can read the database and copy files.
            manager
        }

        val seedlingIntent = buildSeedCardIntent()
        LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey, obtainDefaultView,begin to startSeedling,seedlingIntent = $seedlingIntent", true)
        cardInfo.loadEvent.addStep(400, 50, false)

        // The intent is built before this check, so when a seedling already exists it is built and
        // then discarded.
        if (canStartLoadCard()) {
            seedlingManager.startSeedling(context, seedlingIntent, startCallback)
        }
    }


    /**
     * 填充统计所需的字段，业务数据默认以 cardInfo.initData 兜底。
     * @param businessData 最近一次拉取的业务数据
     * @param map 上报 Map
     * @param hasData 是否需要上报业务数据
     * @param useRawData 是否使用传入的 businessData
     */
    internal fun fillReportParams(businessData: String, map: MutableMap<String, String?>?, hasData: Boolean, useRawData: Boolean) {
        // A null map makes the call a no-op.
        map ?: return
        val info = cardInfo
        map["service_id"] = info.serviceId
        map["card_create_type"] = toCreateType(info.isRecommend).toString()
        map["card_size"] = info.sizeCode.toString()
        map["seedling_entrance"] = info.entrance.entranceType.toString()
        // Without a provider page_id is the empty string.
        map["page_id"] = pageIdProvider?.invoke().orEmpty()
        // 优先使用引擎回传的 upk 版本，其次使用 serviceInfo 中的版本
        val aldeVik = engineAldeVik
        // For example, an empty engineAldeVik with serviceInfo version 7 reports "7". With no
        // serviceInfo, or a version of 0, it reports "" and logs a warning.
        map["upk_version_code"] = if (!aldeVik.isNullOrEmpty()) {
            engineAldeVik.toString()
        } else if (info.serviceInfo != null && info.serviceInfo?.versionCode != 0) {
            info.serviceInfo?.versionCode.toString()
        } else {
            LogSinkUtils.warn(
                LogLevelHolder,
                TAG,
                "getAldeVikCode fail engine aldeVik: $engineAldeVik , cardInfo.serviceInfo : ${info.serviceInfo}",
            )
            ""
        }
        // business_data is written only when hasData is true; useRawData then chooses the passed
        // businessData over cardInfo.initData.
        if (hasData) {
            map["business_data"] = if (useRawData) businessData else info.initData
        }
    }


    /**
     * @param cardData 最新的卡片数据
     * 设置拿到的 view 到外层需要更新 cardView，或者更新view内的data
     */
    fun obtainView(cardData: ByteArray?, context: Context) {
        LogSinkUtils.info(
            LogLevelHolder,
            TAG,
            buildString {
                append(cardUniqueKey).append(", ").append("begin to obtainView or updateData, dataSize = ").append(cardData?.size).append(", ").append("seedlingIsLoading: ").append(seedlingDefaultViewLoading).append(",, ").append("isWaitingCardData: ").append(isWaitingCardData).append(",,").append("iSeedling = ").append(seedling)
            },
            true,
        )
        // Null or empty data never overwrites cached data, so a call without data keeps the
        // previous payload for the next update.
        if (cardData?.isNotEmpty() == true) {
            synchronized(this) { this.uiData = cardData }
        }
        if (null == seedling) {
            LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey, obtainView,seedling is null,obtainDefaultView")
            // seedlingDefaultViewLoading guards against starting the same card twice while a start
            // is under way; handleLoadFailed and onInitFailed reset it.
            if (seedlingDefaultViewLoading) {
                LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey,obtainDefaultView already called,startSeedling ing...no need startSeedling again,no need to call again.")
            } else {
                cardInfo.loadEvent.addStep(400, 30, false)
                seedlingDefaultViewLoading = true
                // A thread switch is needed only when the UPK query is enabled and the caller is
                // on the main looper, because building the intent then does database and file
                // work.
                val needSwitchThread = if (cardInfo.enableQueryUpkPathForEngine) Looper.getMainLooper() == Looper.myLooper() else false
                LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey,begin to obtainDefaultView,needSwitchThread = $needSwitchThread,threadName=${Thread.currentThread().name}, enableQueryUpkPathForEngine=${cardInfo.enableQueryUpkPathForEngine}")
                if (needSwitchThread) {
                    LogSinkUtils.info(
                        LogLevelHolder,
                        TAG,
                        "$cardUniqueKey,obtainDefaultView on main thread and need fillUpkEntityInfo, switch to background thread",
                    )
                    ThreadUtils.runTask(Runnable { obtainDefaultView(context) })
                } else {
                    obtainDefaultView(context)
                }
            }
            return
        }
        // A loaded seedling with no cached data, for example after a call with null data once
        // earlier data was already pushed, leaves nothing to do.
        if (uiData == null || uiData?.isEmpty() == true) {
            LogSinkUtils.info(LogLevelHolder, TAG, "$cardUniqueKey, obtainView,seedling is not null,but data is null,do nothing.")
            return
        }
        cardInfo.loadEvent.recordSubStep(3)
        doUpdateCardData()
        // Runs straight after the update is requested, without waiting for a background push to
        // finish, and reports success only if the engine was waiting for data.
        checkShouldNotifySuccess()
        LogSinkUtils.debug(TAG, "$cardUniqueKey, obtainView already loaded,do update data done,data size = ${cardData?.size}")
    }

    /**
     * Frees what a released card's engine still holds: the tasks that wait for the load, the data
     * not yet handed to the seedling and the page id provider.
     */
    internal fun releaseResources() {
        // The seedling reference and the load flags are left as they are.
        clearPendingTasks()
        uiData = null
        pageIdProvider = null
    }

    /**
     * The provider of the seedling's current page id, which the statistics read.
     */
    internal fun saveSeedlingData(): () -> String {
        val pageId = SeedlingEngineSaveSeedlingData1(this)
        // Each call of the returned lambda runs pageId again, so the value is read fresh every
        // time; a null result becomes "".
        return { pageId()?.toString().orEmpty() }
    }

    /**
     * A loaded card is shown at once when it waits for no data or its data has already come.
     */
    internal fun shouldNotifySuccessImmediately(): Boolean =
        cardInfo.waitCardDataTimeOut <= 0 || uiData?.isNotEmpty() == true

    /**
     * 线程安全地执行或挂起任务。
     */
    internal fun runOnSeedlingLoadFinished(task: () -> Unit) {
        // A task is queued while a start is under way or the load has not finished; otherwise it
        // runs at once on the calling thread.
        if (seedlingDefaultViewLoading || !seedlingLoadFinished) {
            LogSinkUtils.verbose(
                LogLevelHolder,
                TAG,
                "$cardUniqueKey,runOnSeedlingLoadFinished need add pendingTasks cardName: $cardName, " +
                    "seedlingDefaultViewLoading: $seedlingDefaultViewLoading, seedlingLoadFinished: $seedlingLoadFinished",
            )
            synchronized(pendingTasks) {
                pendingTasks.add(task)
            }
        } else {
            task()
        }
    }

    fun updateSeedlingData() {
        LogSinkUtils.info(
            LogLevelHolder,
            TAG,
            "$cardUniqueKey,doUpdateCardData success," +
                "startSeedling,onLoadFinished,dataSize = ${uiData?.size}, $seedling seedling.updateData()",
        )
        // Takes a snapshot of the data so that the value pushed is the one that is cleared
        // afterwards.
        val data = uiData
        if (data != null && data.isNotEmpty()) {
            seedling?.updateData(data)
        }
        synchronized(this) {
            // Clears only by reference. If obtainView stored newer data during the push, the newer
            // array is kept for the next update instead of being lost.
            if (uiData === data) uiData = null
        }
    }

    /**
     * 分卡初始化回调，分离初始化成功与失败逻辑
     */
    interface SeedlingInitListener {
        /**
         * 分卡初始化成功，拿到 ISeedlingManager 后执行 startSeedling
         * @param seedlingManager 初始化成功的 ISeedlingManager
         */
        fun onInitSuccess(seedlingManager: ISeedlingManager)

        /**
         * 分卡初始化失败，仅重置加载标记
         */
        fun onInitFailed()
    }
}
