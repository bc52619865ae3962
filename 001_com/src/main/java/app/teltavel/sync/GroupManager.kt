/*
 * Builds the list of candidate business entries for the current time slice and keeps a per-type
 * cache of the latest result. Each call fetches fresh scene decisions and Metis intents, then
 * picks every configured group whose time slices include the current slice. Each picked group
 * becomes a BriefCandidateBiz carrying that slice's score. Service lists are then filled for
 * traffic, delivery and health, and for the normal-tail group from key schedules and persistent
 * decisions when the upcoming-events switch is on. Fetched snapshots are written back to the three
 * stores under each store's lock, and while active, change events from those stores are forwarded
 * to this notifier's own observers.
 */
package app.teltavel.sync

import app.teltavel.config.BriefGroupConfig
import app.log.AppLogger as Logger
import teltavel.SettingsProviderHolder
import app.timeslice.currentTimeSlice
import com.garsatia.teltavel.dataproducer.bean.GroupBean
import com.garsatia.teltavel.dataproducer.bean.IntentFromMetis
import com.garsatia.teltavel.dataproducer.bean.ServiceInfo
import com.garsatia.teltavel.dataproducer.bean.TimeSlice
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.settings.data.ValteVexType
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * 候选业务分组管理
 */
class GroupManager: ChangeNotifier() {
    /**
     * Tag passed to every log call in this class and returned by getTag.
     */
    private val name = "GroupManager"

    companion object {
        @Volatile
        private var instance: GroupManager? = null

        fun getInstance(): GroupManager {
            if (Logger.logConfig.shouldPrint(4, "GroupManager", "")) Logger.d("GroupManager", "getInstance", false, "", false, 1, false, null)
            return instance ?: synchronized(this) {
                instance ?: GroupManager().also {
                    instance = it
                }
            }
        }

        /**
         * Built once on first access and shared by every caller; groupBeans reads its groups from
         * here.
         */
        val groupConfig: BriefGroupConfig by lazy {
            BriefGroupConfig()
        }

        /**
         * Holds exactly the union of commuteDeliveryActions, the sleep-data action matched for
         * HEALTH, typeOneActions, livingExpenseActions and repaymentActions.
         */
        val allActions = listOf(
            "garsatia.intent.commute.DRIVE_MOBILE_REMINDER",
            "garsatia.intent.delivery.VIEW_PROGRESS",
            "garsatia.intent.delivery.VIEW_PROGRESS_v3",
            "garsatia.intent.health.VIEW_LATEST_SLEEP_DATA",
            "garsatia.intent.train.TRAIN_REMINDER_CASE_1_BUSINESS",
            "garsatia.intent.flight.FLIGHT_REMINDER_CASE_1_BUSINESS",
            "garsatia.intent.internal_xiaobu_memory.MOVIE_PERFORMANCE_MEMORY",
            "garsatia.intent.internal_xiaobu_memory.SCENIC_SPOT_TICKET_MEMORY",
            "garsatia.intent.internal_xiaobu_memory.HOTEL_SERVICES_MEMORY",
            "garsatia.intent.repayment.REMINDER",
            "garsatia.intent.living_expense.LIVING_EXPENSES_REMINDER",
            "garsatia.intent.movie_performance.MOVIE_PERFORMANCE_SERVICES_2",
            "garsatia.intent.in_store_service.MEAL_GROUP_PURCHASE",
            "garsatia.intent.in_store_service.QUEUING_NUMBER"
        )
        /**
         * 交通、快递actions
         */
        val commuteDeliveryActions = listOf(
            "garsatia.intent.commute.DRIVE_MOBILE_REMINDER",
            "garsatia.intent.delivery.VIEW_PROGRESS",
            "garsatia.intent.delivery.VIEW_PROGRESS_v3",
        )
        /**
         * 关键日程serviceId
         */
        val trainFlightServiceIds = listOf(
            "536877071",
            "536877081"
        )
        /**
         * 长尾持久化actions
         */
        val persistentActions = listOf(
            "garsatia.intent.internal_xiaobu_memory.MOVIE_PERFORMANCE_MEMORY",
            "garsatia.intent.internal_xiaobu_memory.SCENIC_SPOT_TICKET_MEMORY",
            "garsatia.intent.internal_xiaobu_memory.HOTEL_SERVICES_MEMORY",
            "garsatia.intent.repayment.REMINDER",
            "garsatia.intent.living_expense.LIVING_EXPENSES_REMINDER",
            "garsatia.intent.movie_performance.MOVIE_PERFORMANCE_SERVICES_2",
            "garsatia.intent.in_store_service.MEAL_GROUP_PURCHASE",
            "garsatia.intent.in_store_service.QUEUING_NUMBER"
        )
        /**
         * 一类业务
         */
        val typeOneActions = listOf(
            "garsatia.intent.train.TRAIN_REMINDER_CASE_1_BUSINESS",
            "garsatia.intent.flight.FLIGHT_REMINDER_CASE_1_BUSINESS",
            "garsatia.intent.internal_xiaobu_memory.MOVIE_PERFORMANCE_MEMORY",
            "garsatia.intent.internal_xiaobu_memory.SCENIC_SPOT_TICKET_MEMORY",
            "garsatia.intent.internal_xiaobu_memory.HOTEL_SERVICES_MEMORY",
            "garsatia.intent.movie_performance.MOVIE_PERFORMANCE_SERVICES_2",
            "garsatia.intent.in_store_service.MEAL_GROUP_PURCHASE",
            "garsatia.intent.in_store_service.QUEUING_NUMBER"
        )
        /**
         * 生活费
         */
        val livingExpenseActions = listOf(
            "garsatia.intent.living_expense.LIVING_EXPENSES_REMINDER"
        )
        /**
         * 还款
         */
        val repaymentActions = listOf(
            "garsatia.intent.repayment.REMINDER"
        )
    }
    /**
     * The three stores are both data sources for getCurrentCandidateBizList and change sources
     * watched through changeListener; each store object is also the lock under which its snapshot
     * field is refreshed.
     */
    private val sceneStore = SceneDecisionStore()
    private val keyScheduleStore = SceneServiceCaller()
    private val intentStore = MetisCaller()
    /** 候选业务缓存：bizType → BriefCandidateBiz */
    private val candidateCache = ConcurrentHashMap<BriefBizType, BriefCandidateBiz>()

    /**
     * 分时策略组，根据时间区分
     */
    private val groupBeans: List<GroupBean> by lazy {
        // Read once; the lazy delegate keeps the list from the first call for the lifetime of this
        // instance, so later config changes are not picked up here.
        groupConfig.getGroups()
    }
    /**
     * Forwards a change from any watched store to this notifier's own observers; it does not
     * rebuild the candidate list itself.
     */
    private val changeListener = object : ChangeNotifier.ChangeObserver {
        override fun onChange() {
            if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "onChange", false, "", false, 1, false, null)
            notifyChange()
        }
    }
    /**
     * 常规长尾处理的起始时间，用于计算评分
     */
    private var handleNormalTailTime = 0L

    /**
     * 获取评分B = [-30天, 30天]（单位：秒）
     */
    private fun getScore(fulfillTimestamp: Long): Double {
        // The result is the negated distance in seconds between the timestamp and
        // handleNormalTailTime, so it is never positive, and timestamps nearer the reference score
        // higher whether they fall before or after it. For example, a timestamp 90,000 ms from the
        // reference gives -90.0. The lower clamp at -2592000 (30 days in seconds) catches distant
        // timestamps, including a 0 fallback, which lands at -2592000.00. handleNormalTailTime
        // must be set before this is called.
        val score = -abs(fulfillTimestamp - handleNormalTailTime) / 1000.0
        if (score > 2592000) {
            return 2592000.00
        }
        if (score < -2592000) {
            return -2592000.00
        }
        if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, " getScore handleNormalTailTime:$handleNormalTailTime, time:$fulfillTimestamp, resultScore = $score", false, "", false, 1, false, null)
        return score
    }

    /**
     * Identifies this notifier with the same tag used for logging.
     */
    override fun getTag(): String = name

    /**
     * Registers the same changeListener object on all three stores. onInactive removes that exact
     * object, so both methods must keep using this one field.
     */
    override fun onActive() {
        // 注册变化监听
        if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "registerSelfObserver", false, "", false, 1, false, null)
        sceneStore.registerObserver(changeListener)
        intentStore.registerObserver(changeListener)
        keyScheduleStore.registerObserver(changeListener)
    }

    override fun onInactive() {
        if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "unRegisterSelfObserver", false, "", false, 1, false, null)
        sceneStore.unregisterObserver(changeListener)
        intentStore.unregisterObserver(changeListener)
        keyScheduleStore.unregisterObserver(changeListener)
    }

    /**
     * 从缓存中获取指定类型的候选业务（同步）。
     * 如果缓存为空，则实时计算。
     */
    fun getCachedCandidateBiz(bizType: BriefBizType): BriefCandidateBiz? {
        // An empty cache triggers a full rebuild, which fills the cache as a side effect. If the
        // rebuild selects no groups for the current time slice, the cache stays empty and every
        // call repeats the rebuild.
        if (candidateCache.isEmpty()) {
            getCurrentCandidateBizList()
        }

        // A non-empty cache is read as is, without a rebuild, so the entry reflects the last call
        // to getCurrentCandidateBizList; a type absent from that call gives null.
        val cached = candidateCache[bizType]
        if (cached != null) {
            if (Logger.logConfig.shouldPrint(4, name, "")) {
                Logger.d(name, "getCachedCandidateBiz: Cache hit for ${bizType.bizName}, score=${cached.bizScore}, serviceCount=${cached.candidateServiceList.size}", false, "", false, 1, false, null)
            }
        } else {
            if (Logger.logConfig.shouldPrint(4, name, "")) {
                Logger.d(name, "getCachedCandidateBiz: Cache miss for ${bizType.bizName}, cacheSize=${candidateCache.size}, cachedTypes=${candidateCache.keys.toList().map { it.bizName }}", false, "", false, 1, false, null)
            }
        }

        return cached
    }

    /**
     * 当前场景候选业务列表
     * 根据时间分段，选取不同的策略组
     */
    fun getCurrentCandidateBizList(): ArrayList<BriefCandidateBiz> {
        // The scene snapshot is fetched and stored on sceneStore inside its lock, so the fetch and
        // the assignment form one step with respect to other threads locking the same store.
        val allSceneDecision: ArrayList<ServiceInfo>
        synchronized(sceneStore) {
            allSceneDecision = sceneStore.fetchSceneServiceList().also { sceneStore.sceneServiceList = it }
        }
        val  actionList = allSceneDecision.map { scene ->
            "action-serviceId:[${scene.action}]-[${scene.serviceId}]"
        }
        if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "getSceneDecisionFromSG result actions = $actionList \n result = $allSceneDecision", false, "", false, 1, false, null)
        //获取米校意图
        val allIntent: ArrayList<IntentFromMetis>
        // Intents are fetched through the companion call but recorded on intentStore under that
        // store's lock; the traffic handler below looks up its intent in this list.
        synchronized(intentStore) {
            allIntent = MetisCaller.getActionListFromMetis().also { intentStore.lastIntents = it }
        }
        val currentGroupList = ArrayList<GroupBean>()
        // A group applies when its timeSliceList contains the current slice, and the copy keeps
        // only that slice and the score at the same index. For example, slices [A, B, C] with
        // scores [10, 20, 30] and current slice B give a group with [B] and [20]. A scoreList too
        // short for the matched index throws inside runCatching, which logs the error and skips
        // that group.
        val currentTimeSlice: TimeSlice = currentTimeSlice()
        groupBeans.forEach { group ->
            runCatching {
                val index = group.timeSliceList.indexOf(currentTimeSlice)
                if (index != -1) {
                    currentGroupList.add(GroupBean(
                        groupName = group.groupName,
                        des = group.des,
                        timeSliceList = listOf(group.timeSliceList[index]),
                        scoreList = listOf(group.scoreList[index]),
                        decisionFlag = group.decisionFlag
                    ))
                }
            }.exceptionOrNull()?.let { error ->
                if (Logger.logConfig.shouldPrint(6, name, "")) Logger.e(name, "find currentTimeSlice error, ${error.message}", false, "", false, 1, false, null)
            }
        }
        if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "getCurrentGroupList currentTimeSlice = $currentTimeSlice, groupList = $groupBeans \n currentGroupList = $currentGroupList", false, "", false, 1, false, null)
        val allBeans = ArrayList<BriefCandidateBiz>()
        // Each selected group becomes one bean: the bizType is the entry whose bizName equals the
        // group name, else UNKNOWN; the score is the single kept score, and the service list
        // starts empty. Two groups resolving to the same bizType both stay in allBeans, but the
        // cache keeps only the later one.
        currentGroupList.forEach { group ->
            val bean = BriefCandidateBiz(
                BriefBizType.entries.firstOrNull { it.bizName == group.groupName } ?: BriefBizType.UNKNOWN,
                group.scoreList.first().toDouble(),
                ArrayList(),
                group.decisionFlag,
                LinkedHashMap())
            allBeans.add(bean)
        }
        // Each handler below fills only the first bean of its type. When a required source entry
        // is missing, the handler logs and returns from its let block, leaving that bean with an
        // empty service list; the bean is still returned and cached.
        val traffic = allBeans.firstOrNull { it.bizType == BriefBizType.TRAFFIC }
        traffic?.let { bean ->
            val traffic = allSceneDecision.firstOrNull { it.action == "garsatia.intent.commute.DRIVE_MOBILE_REMINDER" }
            traffic ?: run {
                if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "handleTraffic allSceneDecision not found traffic:garsatia.intent.commute.DRIVE_MOBILE_REMINDER,check SG!", false, "", false, 1, false, null)
                return@let
            }
            // Traffic needs both the scene decision and the matching Metis intent. Its single
            // service carries the intent's paramsFromService under params_from_service, along with
            // the bean's own score and type.
            val commuteIntent = allIntent.firstOrNull { it.action == "garsatia.intent.commute.DRIVE_MOBILE_REMINDER" }
            commuteIntent ?: run {
                if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "handleTraffic allIntent not found traffic, check metis!action = garsatia.intent.commute.DRIVE_MOBILE_REMINDER", false, "", false, 1, false, null)
                return@let
            }
            val extras = mutableMapOf("params_from_service" to commuteIntent.paramsFromService)
            bean.candidateServiceList = listOf(BriefServiceInfo(
                traffic.serviceId,
                traffic.serviceType,
                traffic.supportCardSizes,
                bean.bizScore,
                bean.bizType,
                extras = extras))
            if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "handleTraffic bean = $bean", false, "", false, 1, false, null)
        }
        val delivery = allBeans.firstOrNull { it.bizType == BriefBizType.DELIVERY }
        delivery?.let { bean ->
            val deliveryServiceInfo = allSceneDecision.firstOrNull {
                it.action == "garsatia.intent.delivery.VIEW_PROGRESS" || it.action == "garsatia.intent.delivery.VIEW_PROGRESS_v3"
            }
            deliveryServiceInfo ?: run {
                if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "handleDelivery allSceneDecision not found delivery:garsatia.intent.delivery.VIEW_PROGRESS,garsatia.intent.delivery.VIEW_PROGRESS_v3,check SG!", false, "", false, 1, false, null)
                return@let
            }
            // The serviceId is a fixed literal, not the one from the matched decision; only
            // serviceType and card sizes come from the decision.
            bean.candidateServiceList = listOf(BriefServiceInfo(
                "536878024",
                deliveryServiceInfo.serviceType,
                deliveryServiceInfo.supportCardSizes,
                bean.bizScore,
                bean.bizType,
                extras = emptyMap()))
            if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "handleDelivery bean = $bean", false, "", false, 1, false, null)
        }
        val health = allBeans.firstOrNull { it.bizType == BriefBizType.HEALTH }
        health?.let { bean ->
            val showSleepService = allSceneDecision.firstOrNull { it.action == "garsatia.intent.health.VIEW_LATEST_SLEEP_DATA" }
            showSleepService ?: run {
                if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "handleHealth allSceneDecision not found delivery:garsatia.intent.health.VIEW_LATEST_SLEEP_DATA,check SG!", false, "", false, 1, false, null)
                return@let
            }
            // params_from_service is added only when initData is non-null, so a sleep service
            // without init data gets empty extras.
            val extras = mutableMapOf<String, Any>()
            val initData = showSleepService.initData
            if (initData != null) {
                extras["params_from_service"] = initData
            }
            bean.candidateServiceList = listOf(BriefServiceInfo(
                showSleepService.serviceId,
                showSleepService.serviceType,
                showSleepService.supportCardSizes,
                bean.bizScore,
                bean.bizType,
                extras = extras))
            if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "handleHealth bean = $bean", false, "", false, 1, false, null)
        }
        // 根据开关状态决定是否获取关键日程
        val upcomingSwitchEnabled =
            SettingsProviderHolder.valteVexProvider.isSwitchEnabled(ValteVexType.UPCOMING_EVENTS)
        // With the switch off, the NORMAL_TAIL_BIZ bean keeps an empty service list, and neither
        // key schedules nor persistent decisions are fetched.
        if (upcomingSwitchEnabled) {
            val normalTail = allBeans.firstOrNull { it.bizType == BriefBizType.NORMAL_TAIL_BIZ }
            normalTail?.let { bean ->
                val candidateServiceList = ArrayList<BriefServiceInfo>()
                // Sets the reference time for every getScore call in this block; it must run
                // before the first score is computed.
                handleNormalTailTime = System.currentTimeMillis()
                //获取关键日程
                val trainFlightCandidates = ArrayList<BriefServiceInfo>()
                // 获取关键日程
                val keySchedule: List<KeySchedule> = synchronized(keyScheduleStore) {
                    // When brief is not supported, an empty list is used and
                    // keyScheduleStore.keySchedules keeps its previous value.
                    if (!SceneServiceCaller.isSupportBrief()) {
                        if (Logger.logConfig.shouldPrint(4, "SceneServiceCaller", "")) Logger.d("SceneServiceCaller", "getKeySchedule isSceneServiceSupportBrief:false!", false, "", false, 1, false, null)
                        emptyList()
                    } else {
                        SceneServiceCaller.queryKeySchedule().also { keyScheduleStore.keySchedules = it }
                    }
                }
                // Only entries whose serviceId equals one of the two literals also listed in
                // trainFlightServiceIds become candidates, and all others are ignored. Both kinds
                // get serviceType 100, card styles [2] and serviceSelfType 1. Their score comes
                // from departureTime, so departures nearer the reference time score closer to
                // zero.
                keySchedule.forEach { scheduleBean ->
                    // 关键日程中搜索火车服务
                    if (scheduleBean.serviceId == "536877071") {
                        if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "handleNormalTailKeySchedule keySchedule contains SERVICE_TRAIN = ${scheduleBean.serviceId}", false, "", false, 1, false, null)
                        val supportedCardStyles = listOf(2)
                        trainFlightCandidates.add(BriefServiceInfo(
                            "536877071",
                            100,
                            supportedCardStyles,
                            getScore(scheduleBean.departureTime),
                            bean.bizType,
                            extras = mutableMapOf<String, Any>().apply {
                                scheduleBean.initData?.let { put("params_from_service", it) }
                            },
                            serviceSelfType = 1
                        ))
                    }
                    if (scheduleBean.serviceId == "536877081") {
                        if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "handleNormalTailKeySchedule keySchedule SERVICE_FLIGHT = ${scheduleBean.serviceId}", false, "", false, 1, false, null)
                        val supportedCardStyles = listOf(2)
                        trainFlightCandidates.add(BriefServiceInfo(
                            "536877081",
                            100,
                            supportedCardStyles,
                            getScore(scheduleBean.departureTime),
                            bean.bizType,
                            extras = mutableMapOf<String, Any>().apply {
                                scheduleBean.initData?.let { put("params_from_service", it) }
                            },
                            serviceSelfType = 1
                        ))
                    }
                }
                // Train and flight candidates are placed before persistent ones; no sorting
                // happens here.
                candidateServiceList.addAll(trainFlightCandidates)
                val allPersistentDecision: ArrayList<ServiceInfo>
                // Persistent decisions are fetched only on this path and recorded on sceneStore
                // under its lock, like the scene snapshot above.
                synchronized(sceneStore) {
                    allPersistentDecision = sceneStore.fetchPersistentServiceList()
                        .also { sceneStore.persistentServiceList = it }
                }
                var persistentCandidates: MutableList<BriefServiceInfo> = ArrayList()
                // Decisions whose action is not in persistentActions are skipped.
                allPersistentDecision.forEach { persistentBean ->
                    if (persistentBean.action in persistentActions) {
                        if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "handleNormalTailPersist allPersistentDecision contains ${persistentBean.action}-${persistentBean.serviceId};", false, "", false, 1, false, null)
                        // A missing extras map or key, or a value that is not a Long (an Int, for
                        // example), yields 0L. The score then clamps to -2592000.00, placing such
                        // entries at the bottom of the range.
                        val fulfillTimestamp =
                            runCatching {
                                persistentBean.extras?.get("fulfill_timestamp") as? Long
                            }.onFailure {
                                if (Logger.logConfig.shouldPrint(6, name, "")) Logger.e(name, "handleNormalTailPersist get fulfillTimestamp error: ${it.message}", false, "", false, 1, false, null)
                            }.getOrNull() ?: 0L
                        // Every action in persistentActions appears in exactly one of
                        // typeOneActions, livingExpenseActions and repaymentActions, so a filtered
                        // decision always gets 1, 2 or 3; the starting 0 is only a fallback.
                        var serviceSelfType = 0
                        when (persistentBean.action) {
                            in typeOneActions -> {
                                serviceSelfType = 1
                            }
                            in livingExpenseActions -> {
                                serviceSelfType = 2
                            }
                            in repaymentActions -> {
                                serviceSelfType = 3
                            }
                        }
                        // Each persistent candidate takes its serviceId, type and card sizes from
                        // the decision and its type from the normal-tail bean, and adds
                        // params_from_service from initData when present.
                        persistentCandidates.add(BriefServiceInfo(
                            persistentBean.serviceId,
                            persistentBean.serviceType,
                            persistentBean.supportCardSizes,
                            getScore(fulfillTimestamp),
                            bean.bizType,
                            extras = mutableMapOf<String, Any>().also { list ->
                                persistentBean.initData?.let { list["params_from_service"] = it }
                            },
                            serviceSelfType = serviceSelfType
                        ))
                    }
                }
                candidateServiceList.addAll(persistentCandidates)
                // Replaces the bean's empty list with train and flight candidates followed by
                // persistent ones; the result may still be empty.
                bean.candidateServiceList = candidateServiceList
                if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "handleNormalTail bean = $bean", false, "", false, 1, false, null)
            }
        }
        if (Logger.logConfig.shouldPrint(4, name, "")) Logger.d(name, "getCurrentCandidateBizList = $allBeans ,upcomingSwitch: $upcomingSwitchEnabled", false, "", false, 1, false, null)
        // 同时更新本地缓存
        allBeans.forEach { bean ->
            candidateCache[bean.bizType] = bean
        }
        // Writing first and then keeping only this call's types leaves the cache holding exactly
        // the types built now; with no groups selected, the cache becomes empty.
        candidateCache.keys.retainAll(allBeans.map { it.bizType }.toSet())
        if (Logger.logConfig.shouldPrint(3, name, "")) Logger.i(name, "getCurrentCandidateBizList: Successfully cached ${candidateCache.size} candidate biz", false, "", false, 1, false, null)

        // The returned list holds the same bean objects placed in the cache, so changing a
        // returned bean also changes what later getCachedCandidateBiz calls see.
        return allBeans
    }
}
