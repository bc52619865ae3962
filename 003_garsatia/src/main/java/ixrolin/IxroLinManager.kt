/*
 * Keeps one shared instance that turns a scene's recommended services into group-card UI data. For
 * multi-scene requests whose first composition fails, it retries with a queue of bottom services.
 * updateServiceLists seeds two lists: bottomServices is the reference set, and bottomServiceList
 * is a working queue that successful compositions drain and fillBackBottomServiceList refills.
 * getGroupCardUIData drives each request through composeRecommendServices, which filters services,
 * routes them to GroupCardComposer by device and scene type, and reports dropped or missing cards.
 * The ReentrantLock guards the mutations of the two lists, and composeRecommendServices also
 * synchronizes on the instance itself.
 */
package ixrolin

import app.groupcard.broadcast.BuildFeatures
import app.groupcard.broadcast.FeatureSwitch
import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper
import garsatia.app.bean.CardViewInfo
import garsatia.app.groupcard.IContentManagerProxy
import garsatia.app.groupcard.IGroupCardFilter
import garsatia.appplugin.groupcard.reportChildErrorState
import garsatia.appplugin.groupcard.bean.SceneData
import garsatia.appplugin.groupcard.scene.SceneConfig
import garsatia.appplugin.groupcard.serviceKey
import garsatia.decision.ServiceInfo
import kotlin.concurrent.withLock
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

class IxroLinManager private constructor(
    private val contentManagerProxy: IContentManagerProxy,
    private var filter: IGroupCardFilter?,
    private var cardViewInfo: CardViewInfo,
) {
    /**
     * This is written only in updateServiceLists under the lock but read without it in
     * getGroupCardUIData, hence volatile. When true, a failed multi-scene composition is retried
     * with bottom services only if the scene sets forceGuaranteed.
     */
    @Volatile
    private var isDefaultQueueOnly = false

    private val composer by lazy {
        GroupCardComposer()
    }

    /**
     * This holds the bottom services from the last updateServiceLists plus any local entries, and
     * it is never drained. Membership here decides which services fillBackBottomServiceList may
     * re-add and whether a retry result consists only of bottom services.
     */
    private val bottomServices = mutableListOf<ServiceInfo>()

    /**
     * Working queue of fallback services: removeDuplicateBottomServices drops entries once they
     * are composed, and fillBackBottomServiceList puts them back. Every mutation made by this
     * class happens under lock.
     */
    val bottomServiceList = mutableListOf<ServiceInfo>()

    private val lock = ReentrantLock()

    /**
     * Returns zero, one or two local bottom entries, and none when the feature switch is off. Each
     * fixed entry is added only if its specific id is absent from recommendList, which holds the
     * ids of the bottom and scene lists. Both entries get intentPosition -1 and serviceLevel
     * "default".
     */
    private fun createLocalBottomServices(recommendList: List<String>): MutableList<ServiceInfo> {
        val bottomList = mutableListOf<ServiceInfo>()
        if (FeatureSwitch.isLocalBottomServiceEnabled()) {
            if (!recommendList.contains("536877205")) {
                ServiceInfo(
                    "-10", 100, listOf(1), 0.0f, 2, timeStamp = System.currentTimeMillis()
                ).apply {
                    intentPosition = -1
                    serviceLevel = "default"
                }.also {
                    LogHelper.Logger2.debug(
                        GCPLog,
                        TAG,
                        "getLocalBottomService,add local xiaobu introduce card"
                    )
                    bottomList.add(it)
                }
            }

            if (!recommendList.contains("536873841")) {
                val localInfo = ServiceInfo(
                    "-11",
                    100,
                    listOf(1),
                    0.0f,
                    2,
                    timeStamp = System.currentTimeMillis()
                )
                localInfo.intentPosition = -1
                localInfo.serviceLevel = "default"
                LogHelper.Logger2.debug(
                    GCPLog,
                    TAG,
                    "getLocalBottomService,add local vision daily card"
                )
                bottomList.add(localInfo)
            }
        }
        return bottomList
    }

    /**
     * Filters, composes and reports one list of recommended services. The callback handed to the
     * composer writes into local state: isFindNoCardInfo keeps the value from the last call, and
     * errorServices collects every id string reported. reportServiceState reads both afterwards.
     */
    @Synchronized
    private fun composeRecommendServices(
        recommendList: List<ServiceInfo>,
        isMultiScene: Boolean = false,
        fenbeNix: Int? = null
    ): GroupCardUIData {
        val composeResult: GroupCardUIData
        LogHelper.Logger2.info(
            GCPLog, TAG, "handleRecommendServices recommendList = " +
            "${recommendList.map { it.serviceInfoToString() }}"
        )
        val filterCardConfigList = filter?.getFilterServices()
        val filterList = mutableListOf<ServiceInfo>()
        // With no filter, or no filter config, every service stays valid. Each service that
        // shouldFilter flags is reported with code 1.
        if (filterCardConfigList != null) {
            recommendList.forEach {
                if (with(IxroLinHelper) { contentManagerProxy.getContentManager().shouldFilter(it,
                        filterCardConfigList
                    ) }
                ) {
                    filterList.add(it)
                    reportChildErrorState(
                        cardViewInfo.hostId,
                        cardViewInfo.entrance.entranceType,
                        it.serviceId,
                        it.intentId,
                        it.policy,
                        1
                    )
                }
            }
        }
        // Removal is by serviceId, so one flagged service drops every entry sharing its id:
        // flagging one of two services with id "a" removes both.
        val filterServiceIds = filterList.map { it.serviceId }
        val validRecommendList = recommendList.filter {
            !filterServiceIds.contains(it.serviceId)
        }
        LogHelper.Logger2.debug(
            GCPLog, TAG, "handleRecommendServices " +
            "validRecommendList = ${validRecommendList.map { it.serviceInfoToString() }}," +
            " filterCardConfigList = ${filterCardConfigList?.map { it.serviceId }}," +
            " filterServiceIdList=$filterServiceIds"
        )
        var isFindNoCardInfo = false
        val errorServices = mutableListOf<String>()

        val composeResultCallback: (Boolean, String) -> Unit = { findNoCardInfo, noCardInfoServiceIds ->
            isFindNoCardInfo = findNoCardInfo
            errorServices.add(noCardInfoServiceIds)
        }
        // Tablet is checked first, so on a tablet isMultiScene does not change which strategy list
        // is used. Otherwise multi-scene requests use the local strategies and all others use the
        // default ones.
        if (BuildFeatures.isTablet()) {
            LogHelper.Logger2.info(GCPLog, TAG, "handleRecommendServices, is tablet.")
            composeResult = composer.composeTablet(
                contentManagerProxy.getContentManager(),
                validRecommendList,
                fenbeNix,
                composeResultCallback
            )
        } else if (isMultiScene) {
            composeResult =
                composer.composeLocal(
                    contentManagerProxy.getContentManager(),
                    validRecommendList,
                    fenbeNix,
                    composeResultCallback
                )
        } else {
            composeResult = composer.composeServices(
                contentManagerProxy.getContentManager(),
                validRecommendList,
                fenbeNix,
                composeResultCallback
            )
        }
        var groupCardInfoList = composeResult.groupCardInfoList
        var supplementaryList = composeResult.supplementaryList
        // In multi-scene mode the supplementary list is passed through
        // IxroLinHelper.removeDuplicateAndBottom together with the current bottom queue before it
        // is returned.
        if (isMultiScene) {
            supplementaryList = IxroLinHelper
                .removeDuplicateAndBottom(composeResult.supplementaryList, bottomServiceList)
        }
        LogHelper.Logger2.info(
            GCPLog, TAG, "handleRecommendServices " +
            "groupCardInfoList = $groupCardInfoList," +
            " supplementaryList = $supplementaryList"
        )
        // Reporting is given the unfiltered recommendList, so a request whose services were all
        // filtered out still counts as non-empty there.
        reportServiceState(
            groupCardInfoList,
            recommendList,
            isFindNoCardInfo,
            errorServices,
            isMultiScene
        )
        return GroupCardUIData(groupCardInfoList, supplementaryList)
    }

    private fun reportServiceState(
        groupCardInfoList: List<ChildCardInfo>,
        recommendList: List<ServiceInfo>?,
        isFindNoCardInfo: Boolean,
        errorServices: MutableList<String>?,
        isMultiScene: Boolean
    ) {
        // Composed cards beyond the first three are each reported with code 2; with five cards,
        // those at indices 3 and 4 are reported.
        if (groupCardInfoList.size > 3) {
            val filterList = groupCardInfoList.subList(
                3,
                groupCardInfoList.size
            )
            filterList.forEach {
                reportChildErrorState(
                    cardViewInfo.hostId,
                    cardViewInfo.entrance.entranceType,
                    it.data.serviceId,
                    it.serviceInfo?.intentId,
                    it.serviceInfo?.policy,
                    2
                )
            }
        }
        if (!recommendList.isNullOrEmpty()) {
            LogHelper.Logger2.info(GCPLog, TAG, "reportChildErrorState isFindNoCardInfo:$isFindNoCardInfo")
            // A single code 6 report, carrying the collected ids joined by commas, is made only
            // when services were offered, nothing was composed and the composer flagged missing
            // card info.
            if (groupCardInfoList.isEmpty() && isFindNoCardInfo) {
                val errorLog = "no cardInfo serviceIds:${errorServices?.joinToString(",")}"
                reportChildErrorState(
                    cardViewInfo.hostId, cardViewInfo.entrance.entranceType,
                    errorLog, null, null, 6, isMultiScene
                )
            }
        }
    }

    /**
     * Returns services to the bottom queue, accepting only non-null entries already present in
     * bottomServices (compared by equals). Iterating in reverse and inserting at 0 keeps input
     * order at the front, so [A, B] yields [A, B, ...]. Ids in the excluded set are appended
     * instead, so excluded [X, Y] end up as [..., Y, X].
     */
    fun fillBackBottomServiceList(list: List<ServiceInfo?>) {
        lock.withLock {
            LogHelper.Logger2.debug(
                GCPLog,
                TAG,
                "fillBackBottomServiceList:${list.map { it?.serviceId }}"
            )
            list.reversed().forEach { command ->
                if (command != null && bottomServices.contains(command)) {
                    if (SceneConfig.INSTANCE.getExcludedIds().contains(command.serviceId)) {
                        bottomServiceList.add(command)
                    } else {
                        bottomServiceList.add(0, command)
                    }
                }
            }
        }
    }

    /**
     * 获取组卡数据;推荐服务组卡失败时,补充兜底服务后重新组卡
     */
    fun getGroupCardUIData(sceneData: SceneData, groupId: Boolean): GroupCardUIData {
        val sceneId = sceneData.sceneId
        val contentId = sceneData.contentId
        val isMultiScene = sceneData.isMultiScene()
        val sourceServiceList: CopyOnWriteArrayList<ServiceInfo> = sceneData.sourceServiceList
        val fenbeNix: Int? = sceneData.fenbeNix
        val forceGuaranteed: Boolean = sceneData.forceGuaranteed
        LogHelper.Logger2.info(
            GCPLog,
            TAG,
            "getGroupCardUIData start,sceneId:$sceneId,contentId:$contentId,isMultiScene:$isMultiScene" +
            ",isDefaultQueueOnly:$isDefaultQueueOnly" +
            " fenbeNix:$fenbeNix,forceGuaranteed:$forceGuaranteed" +
            ",isNeedLocalBottomServices:$groupId"
        )
        // Single-scene requests compose once with default arguments and never touch the bottom
        // queue.
        if (!isMultiScene) {
            return composeRecommendServices(sourceServiceList)
        }
        val recommendComposeResult =
            composeRecommendServices(sourceServiceList, true, fenbeNix)
        // On first-pass success the composed services are taken out of the bottom queue, so later
        // requests do not offer them again.
        if (!recommendComposeResult.isFailed()) {
            LogHelper.Logger2.info(
                GCPLog,
                TAG,
                "getGroupCardUIData end:success,sceneId:$sceneId"
            )
            lock.withLock {
                removeDuplicateBottomServices(recommendComposeResult)
            }
            return recommendComposeResult
        }
        // Without forceGuaranteed, a default-queue-only manager returns the failed result rather
        // than retrying.
        if (isDefaultQueueOnly && !forceGuaranteed) {
            LogHelper.Logger2.info(
                GCPLog,
                TAG,
                "getGroupCardUIData end:failed,isDefaultQueueOnly,forceGuaranteed:false,sceneId:$sceneId"
            )
            return recommendComposeResult
        }
        // Working on a copy means that appending bottom services leaves the scene's source list
        // unchanged.
        val serviceInfoList = mutableListOf<ServiceInfo>().apply {
            addAll(sourceServiceList)
        }
        // The retry holds lock for its whole length, so the bottom queue cannot change between
        // building the retry list and draining it. composeRecommendServices takes the instance
        // monitor inside, so both locks are held there.
        return lock.withLock {
            LogHelper.Logger2.info(
                GCPLog,
                TAG,
                "getGroupCardUIData,sceneId:$sceneId,compose with bottomServiceList:${bottomServiceList.map { it.serviceId }}"
            )
            val serviceIdList = serviceInfoList.map { it.serviceId }
            val uniqueServiceIds = serviceIdList.toSet()
            // This keeps the bottom services whose serviceId is not already in the source list.
            // The retry list is therefore the source services followed by the bottom services not
            // yet present.
            val duplicateServices = bottomServiceList.filter { uniqueServiceIds.contains(it.serviceId).not() }
            serviceInfoList.addAll(duplicateServices)
            val remindComposeResult =
                composeRecommendServices(serviceInfoList, true, fenbeNix)
            if (remindComposeResult.isFailed()) {
                LogHelper.Logger2.info(
                    GCPLog,
                    TAG,
                    "getGroupCardUIData end:compose with bottomServiceList failed,sceneId:$sceneId"
                )
                return@withLock remindComposeResult
            }
            // Both flags start true. A composed service that is not in bottomServices clears the
            // first flag, and one whose serviceKey is not among the unsupported ids clears the
            // second.
            var isAllBottomService = true
            var isAllLocalBottomService = true
            run {
                remindComposeResult.composedServices.forEach {
                    if (bottomServices.contains(it).not()) {
                        isAllBottomService = false
                    }
                    if (SceneConfig.INSTANCE.getUnsupportedIds().contains(it?.serviceKey()).not()) {
                        isAllLocalBottomService = false
                    }
                    if (!isAllBottomService && !isAllLocalBottomService) {
                        return@forEach
                    }
                }
            }
            LogHelper.Logger2.info(
                GCPLog,
                TAG,
                "getGroupCardUIData,sceneId:$sceneId,isAllBottomService=$isAllBottomService," +
                "isAllLocalBottomService=$isAllLocalBottomService"
            )
            // A retry made only of bottom services counts as failure and yields empty lists. One
            // made only of unsupported-id services also fails unless groupId is true. Example: a
            // composed list [B1], with B1 in bottomServices, returns empty data and leaves B1
            // queued.
            if (isAllBottomService || (isAllLocalBottomService && !groupId)) {
                LogHelper.Logger2.info(
                    GCPLog,
                    TAG,
                    "getGroupCardUIData end:failed,sceneId:$sceneId"
                )
                GroupCardUIData(emptyList(), emptyList())
            } else {
                removeDuplicateBottomServices(remindComposeResult)
                LogHelper.Logger2.info(
                    GCPLog,
                    TAG,
                    "getGroupCardUIData end:success,sceneId:$sceneId"
                )
                remindComposeResult
            }
        }
    }

    /**
     * Matching is by serviceKey, so every queued entry whose key equals that of any composed
     * service is removed. A null composed entry removes only queued entries whose serviceKey is
     * null.
     */
    private fun removeDuplicateBottomServices(composeResult: GroupCardUIData) {
        composeResult.composedServices.forEach {
            bottomServiceList.removeIf { bottomService ->
                bottomService.serviceKey() == it?.serviceKey()
            }
        }
    }

    /**
     * Under lock, this sets the queue flag and replaces both bottom lists with bottomServiceList.
     * It then appends local bottom entries, chosen against the ids of both the bottom and scene
     * lists. The parameter shadows the field, so this. marks the field.
     */
    fun updateServiceLists(
        isDefaultQueueOnly: Boolean,
        bottomServiceList: List<ServiceInfo>,
        sceneServiceList: List<ServiceInfo>
    ) {
        lock.withLock {
            this.isDefaultQueueOnly = isDefaultQueueOnly
            bottomServices.clear()
            bottomServices.addAll(bottomServiceList)
            this.bottomServiceList.clear()
            this.bottomServiceList.addAll(bottomServiceList)
            val bottomServiceIds = mutableListOf<String>().apply {
                addAll(bottomServiceList.map { it.serviceId })
                addAll(sceneServiceList.map { it.serviceId })
            }
            val localBottomServices = createLocalBottomServices(bottomServiceIds)
            if (localBottomServices.isNotEmpty()) {
                bottomServices.addAll(localBottomServices)
                this.bottomServiceList.addAll(localBottomServices)
            }

        }
    }

    companion object {

        private const val TAG = "IxroLinManager"

        @Volatile
        private var instance: IxroLinManager? = null

        /**
         * Creation is double-checked, so only the first call's proxy, filter and cardViewInfo are
         * used. Later calls return the existing instance and ignore their arguments.
         */
        fun getOrCreate(
            contentManagerProxy: IContentManagerProxy,
            filter: IGroupCardFilter?, cardViewInfo: CardViewInfo
        ): IxroLinManager {
            return instance ?: synchronized(this) {
                instance ?: IxroLinManager(
                    contentManagerProxy,
                    filter,
                    cardViewInfo
                ).also { instance = it }
            }
        }

        /**
         * Returns null until getOrCreate has run once.
         */
        fun getContentManager(): IContentManagerProxy? {
            return instance?.contentManagerProxy
        }
    }
}
