/*
 * Supplies fallback bottom service cards. A cache of seedling cards, found for cloud-configured
 * intents, is refreshed under a mutex when stale. It is then filtered against the caller's local
 * services, recently recorded service IDs and removed subdomains, shuffled and turned into
 * ServiceInfo2 entries. getPocketBottomCards is the entry point: it checks the Breeno switches and
 * then calls generateAllGuaranteedList, which uses isCacheValid and, when the cache is stale,
 * findService. When a normal-mode refresh leaves too few cards, scheduleNotifyMetis posts a
 * delayed message to a handler thread, which increments notifyCount and tells every registered
 * NotifyCallback; notifyCount, lastNotifyTime and notifyPending together cap this at three
 * notifications per hour.
 */
package com.garsatia.server.servicedecision.decisionmanager.bottomcards

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

import androidx.core.content.ContextCompat

import context.AppContextHolder
import decision.ServiceInfo2
import app.seedling.SeedlingCacheInfo
import com.oplus.ums.common.utils.ApplicationUtil
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.common.utils.DeviceSupportUtil
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.content.discover.discover.SeedlingDiscover
import com.garsatia.server.content.discover.discover.QueryInfo
import com.garsatia.server.decision.dot.DotUtils
import com.garsatia.server.servicedecision.decisionmanager.bean.CloudIntent
import com.garsatia.server.servicedecision.lifeCycleManager.db.ServiceDecisionDatabase
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object BottomCardManager {

    /**
     * When set, the card minimum drops from 5 to 2, database deduplication and removed-subdomain
     * filtering are skipped, and refreshes do not schedule Metis. isCacheValid sets it to true on
     * a 24M4 device, and nothing in this object sets it back to false.
     */
    @Volatile
    var isSubstituteMode: Boolean = false

    /**
     * Records the mode the last refresh actually used, which is substitute mode on a build without
     * AI setting support. isCacheValid forces a refresh when the current value differs from it.
     */
    @Volatile
    private var lastSubstituteMode: Boolean = false

    /**
     * Created on first need in scheduleNotifyMetis using a double-checked lock. Neither it nor
     * notifyThread is stopped anywhere in this object.
     */
    private var notifyHandler: MetisNotifyHandler? = null

    /**
     * 服务发现任务线程
     */
    private var notifyThread: HandlerThread? = null

    /**
     * 已通知次数
     */
    @JvmField
    var notifyCount: Int = 0

    /**
     * 最后一次通知时间
     */
    private var lastNotifyTime: Long = 0L
    /**
     * Read on the handler thread in notifyMetisDiscoveryServiceIfNeed. Callbacks are only ever
     * added here, never removed.
     */
    private val notifyCallbacks = ArrayList<NotifyCallback>()
    /**
     * A copy-on-write list, so the filtering loop in generateAllGuaranteedList, which runs outside
     * the mutex, iterates a snapshot while a refresh clears and refills the list.
     */
    val cardCache = CopyOnWriteArrayList<SeedlingCacheInfo>()
    /**
     * Wall-clock time of the last refresh. Its starting value of 0 makes the first isCacheValid
     * call report the cache as expired.
     */
    @JvmField
    var lastUpdateTime = 0L
    private const val CACHE_VALIDITY_PERIOD = 60 * 60 * 1000L // 1小时缓存有效期
    /**
     * Serializes only the validity check and the refresh; the filtering that follows reads
     * cardCache without holding the lock.
     */
    private val mutex = Mutex()

    /**
     * 通知Metis进行服务发现的延迟时间，单位ms
     */
    private const val MESSAGE_TIME_OUT = 10000

    /**
     * 最大通知次数
     */
    private const val MAX_DISCOVER_COUNT = 3

    /**
     * 达到最大通知次数后的等待时间，单位ms
     */
    private const val HOUR_TIME_OUT = 60 * 60 * 1000L

    /**
     * True from the moment the delayed message is sent until either the handler runs or
     * resetNotifyMetisInfo is called. While it is set, scheduleNotifyMetis does not post again.
     */
    private var notifyPending: Boolean = false

    /**
     * 生成全量必曝列表
     */
    @JvmStatic
    suspend fun generateAllGuaranteedList(
        localServiceList: List<ServiceInfo2>?,
        removedList: List<String>
    ): List<ServiceInfo2> {
        // Filled only at the end, from the filtered and shuffled cards.
        val guaranteedList = mutableListOf<ServiceInfo2>()

        mutex.withLock {
            // Only one coroutine at a time decides whether to refresh. A caller waiting on the
            // lock then finds a fresh lastUpdateTime and skips the reload, unless the refresh
            // produced fewer cards than the minimum, in which case it reloads again.
            if (!isCacheValid()) {
                val cloudIntentList = arrayListOf<QueryInfo>()
                // The 24M4 intent list is used only in substitute mode on builds without AI
                // setting support. Storing this value lets isCacheValid notice when either
                // condition changes.
                val useBottom24M = isSubstituteMode && !ApplicationUtil.isSupportAiSetting()
                lastSubstituteMode = useBottom24M
                // 获取满足全量条件的意图列表
                val cloudIntents = if (useBottom24M) {
                    LogUtils.debug("Bottom24M4Updater") { "use 24M4 cloud config" }
                    Bottom24M4Updater.cachedConfig?.cloudIntentList ?: emptyList()
                } else {
                    BottomCardUpdater2.cloudIntents
                }
                // Intents with an empty action or subDomain are skipped; only complete pairs are
                // queried.
                for (item in cloudIntents) {
                    if (!item.action.isNullOrEmpty() && !item.subDomain.isNullOrEmpty()) {
                        cloudIntentList.add(QueryInfo(item.action, item.subDomain, null))
                    }
                }
                // The cache is cleared before findService runs, so between here and addAll other
                // readers of cardCache see it empty.
                cardCache.clear()
                LogUtils.debug(TAG) { "Update card cache, use substitute mode = $isSubstituteMode" }
                val services = findService(cloudIntentList)
                cardCache.addAll(services)
                lastUpdateTime = System.currentTimeMillis()
                // Substitute mode never asks Metis for more services. Normal mode schedules a
                // request, and scheduleNotifyMetis itself cancels it when the new cache already
                // holds five cards.
                if (!isSubstituteMode) {
                    scheduleNotifyMetis()
                }
                LogUtils.debug(TAG) { "Cache updated at $lastUpdateTime" }
            }
        }

        // 缓存数量已足够时，取消待发送的Metis通知
        val minCount = if (isSubstituteMode) 2 else 5
        // Example: in normal mode with 6 cached cards and a queued notify message, the message is
        // cancelled and notifyPending is cleared; with 4 cards the message stays.
        if (cardCache.size >= minCount) {
            if (notifyHandler?.hasMessages(MetisNotifyHandler.MESSAGE_NOTIFY) == true) {
                resetNotifyMetisInfo()
            }
        }

        LogUtils.debug(TAG) { "start filter the card list." }

        LogUtils.debug(TAG) { "card cache size: ${cardCache.size}" }

        val cachedCards = mutableListOf<SeedlingCacheInfo>()

        if (cardCache.isEmpty()) {
            LogUtils.debug(TAG) { "no card data to filter." }
        } else {
            // Local entries with a null service ID stay in this list as null.
            val localIdList: List<String?> = localServiceList?.map { it.serviceId } ?: emptyList()
            // Substitute mode deduplicates only against the caller's services. Normal mode also
            // excludes the service IDs that the decision database returns for the last
            // DEFAULT_EXPIRE_TIME.
            val deduplicationIds = if (isSubstituteMode) {
                localIdList
            } else {
                val result = ServiceDecisionDatabase.factory.getInstance(AppContextHolder.getApplication()).dao()
                    .queryServiceIdsWithin(DEFAULT_EXPIRE_TIME, System.currentTimeMillis()) ?: emptyList()
                LogUtils.debug(TAG) { "result is $result" }
                result.plus(localIdList)
            }
            LogUtils.debug(TAG) { "all not cache info: ${deduplicationIds.size}" }
            LogUtils.debug(TAG) { "from guaranteed cloud intent local:${localServiceList?.size}" }
            // Collects keys from local services: each non-empty action, plus the dropRepeatKey
            // when dropRepeatMode is 0. Any cloud intent that matches one of these keys by its
            // dropRepeatKey or its action has its action blocked below.
            val keyList = mutableListOf<String>()
            localServiceList?.let {
                it.forEach { serviceInfo ->
                    val dropRepeatKey = serviceInfo.action
                    if (!dropRepeatKey.isNullOrEmpty()) {
                        keyList.add(dropRepeatKey)
                    }
                    val relatedKey = serviceInfo.dropRepeatKey
                    if (serviceInfo.dropRepeatMode == 0 && !relatedKey.isNullOrEmpty()) {
                        keyList.add(relatedKey)
                    }
                }
            }
            LogUtils.debug(TAG) { "dropRepeatKey $keyList" }

            val localIntent = mutableListOf<CloudIntent>()
            // Always reads BottomCardUpdater2.cloudIntents, whichever intent list filled the
            // cache.
            BottomCardUpdater2.cloudIntents.forEach {
                if (keyList.contains(it.dropRepeatKey) || keyList.contains(it.action)) {
                    localIntent.add(it)
                }
            }

            LogUtils.debug(TAG) { "drop repeat data $localIntent" }

            // Example: a local service with action X and a cloud intent with dropRepeatKey X and
            // action Y put Y in this list, so every cached card with action Y is dropped.
            val localDomainKey = mutableListOf<String>()
            localIntent.forEach { localDomainKey.add(it.action) }
            val filterSubDomainIgnoreList = mutableListOf<String>()
            // A removed subdomain counts only if some cloud intent carries that subDomain; an
            // entry in removedList with no matching intent filters nothing. Substitute mode
            // ignores removedList entirely.
            if (!isSubstituteMode) {
                LogUtils.debug(TAG) { "remove service list: $removedList" }
                val filterSubDomainIgnoreIntentList = mutableListOf<CloudIntent>()
                BottomCardUpdater2.cloudIntents.forEach { cloudIntent ->
                    if (removedList.contains(cloudIntent.subDomain)) {
                        filterSubDomainIgnoreIntentList.add(cloudIntent)
                    }
                }

                LogUtils.debug(TAG) { "filter subdomain list:$filterSubDomainIgnoreIntentList" }

                val subDomainList: MutableList<String> = arrayListOf()
                filterSubDomainIgnoreIntentList.forEach { subDomainList.add(it.subDomain) }

                filterSubDomainIgnoreList.addAll(subDomainList)
            }

            // A card is kept only if all three checks pass: its serviceId is not deduplicated, its
            // action is not blocked and its subDomain is not removed.
            cardCache.forEach { card ->
                if (card.serviceId !in deduplicationIds && card.action !in localDomainKey &&
                    card.subDomain !in filterSubDomainIgnoreList
                ) {
                    cachedCards.add(card)
                }
            }

            LogUtils.debug(TAG) { "all cache :${cachedCards.size}" }
        }

        // The order is random on each call, so callers get the surviving cards in a different
        // order every time.
        val shuffledList = cachedCards.shuffled()

        // 转换为 ServiceInfo
        for (card in shuffledList) {
            // A missing service ID becomes an empty string; the card is not skipped.
            val id = card.serviceId ?: ""
            val domain = card.action
            val action = card.singleAction
            // Score and intent ID come from the first BottomCardUpdater2 config intent whose
            // action equals the card's singleAction. With no match or no config, the score is 0.0
            // and intentId is -1.
            val defaultScore = BottomCardUpdater2.cachedConfig?.cloudIntentList?.firstOrNull { it.action == action }?.defaultScore
                ?: 0.0f
            val intentId =
                (BottomCardUpdater2.cachedConfig?.cloudIntentList?.firstOrNull { it.action == action }?.intentId
                    ?: -1).toLong()
            // policyName is chosen from the device type, not from isSubstituteMode.
            guaranteedList.add(
                ServiceInfo2(
                    serviceId = id,
                    action = domain,
                    score = defaultScore,
                    version = card.versionCode,
                    name = card.name,
                    url = card.url,
                    subdomain = card.subDomain,
                    supportSize = card.supportSize,
                    supportEntry = card.supportEntry,
                    cardType = card.type,
                    hostPackage = card.hostName,
                    seedlingType = card.seedlingType,
                    useTemplate = card.useTemplate,
                    remindControl = card.remindControl,
                    platformVersion = card.platformVersion,
                    brandCode = card.brandCode,
                    intentId = intentId,
                    policyName = getSubstituteTag(),
                )
            )
        }
        LogUtils.debug(TAG) { "final pocket bottom card list: ${guaranteedList.size}" }
        return guaranteedList
    }

    @JvmStatic
    fun getSubstituteTag(): String {
        // Depends only on the device check, never on the current mode flags.
        return if (DeviceSupportUtil.is24M4(AppContextHolder.instance.getAppContext())) {
            SUBSTITUTE_TAG_24M4
        } else {
            "SUBSTITUTE"
        }
    }

    @JvmStatic
    suspend fun getPocketBottomCards(
        localServiceList: List<ServiceInfo2>?,
        scene: Int,
        removedList: List<String>?
    ): List<ServiceInfo2> {
        // When the Breeno check applies, either the master switch or the personal privacy switch
        // being off returns an empty list before any cache work or Metis scheduling.
        if (AccessUtil.isBreenoCheckEnabled()) {
            val breenoSetting = BreenoSwitchSettingObserver.getInstance()
            if (!breenoSetting.masterSwitchStatus || !breenoSetting.personalPrivacyStatus) {
                LogUtils.warn(
                    TAG,
                    "Start getPocketBottomCards isBreenoMasterOrPrivacyOff retrun empty input serviceIds:${localServiceList?.map { it.serviceId }}"
                )
                return emptyList()
            }
        }
        LogUtils.debug(TAG) { "start getPocketBottomCards, scene: $scene, fresh serviceIds input: ${localServiceList?.map { it.serviceId }}," }

        // A null removedList is treated as empty.
        return generateAllGuaranteedList(localServiceList, removedList ?: emptyList())
    }

    /**
     * Window passed to the database query in generateAllGuaranteedList for recently recorded
     * service IDs.
     */
    private const val DEFAULT_EXPIRE_TIME = 5 * 60 * 1000L // 5分钟有效期

    private const val TAG = "BottomCardManager"
    private const val SUBSTITUTE_TAG_24M4 = "SUBSTITUTE_24M4"

    @JvmStatic
    fun isCacheValid(): Boolean {
        // Side effect: on a 24M4 device in normal mode, this sets isSubstituteMode to true and
        // forces one refresh; later calls skip the device check.
        if (!isSubstituteMode) {
            val is24M4Now = DeviceSupportUtil.is24M4(AppContextHolder.instance.getAppContext())
            if (is24M4Now) {
                LogUtils.debug(TAG) { "is24M4Now = true" }
                isSubstituteMode = true
                return false
            }
        }

        val currentTime = System.currentTimeMillis()
        // Example: a cache updated at time T is still valid at exactly T + 3,600,000 ms and
        // expires at T + 3,600,001 ms.
        if (currentTime - lastUpdateTime > CACHE_VALIDITY_PERIOD) {
            LogUtils.debug(TAG) { "Cache expired, last update: $lastUpdateTime" }
            return false
        }

        // Recomputes the expression stored at refresh time. A change in isSubstituteMode or in AI
        // setting support means the cards came from the other intent list, so they are reloaded.
        if (lastSubstituteMode != (isSubstituteMode && !ApplicationUtil.isSupportAiSetting())) {
            LogUtils.debug(TAG) { "substitute mode changed, force refresh cache" }
            return false
        }

        // Example: in substitute mode, 1 card is not enough and 2 is; normal mode needs 5.
        val minCardCount = if (isSubstituteMode) 2 else 5
        if (cardCache.isEmpty() || cardCache.size < minCardCount) {
            LogUtils.debug(TAG) { "Cache insufficient size: ${cardCache.size}, required: $minCardCount" }
            return false
        }

        return true
    }

    /**
     * 通知次数达到3次后，需等待1小时才会重置次数；
     * 网络可用或缓存为空且缓存数量不足时，延迟10秒通知Metis进行服务发现，否则重置通知状态
     */
    @JvmStatic
    fun scheduleNotifyMetis() {
        val currentTime = System.currentTimeMillis()
        // Example: after the third notification at time T, calls up to and including T plus one
        // hour return here. The first call after that resets notifyCount to 0 and continues.
        if (notifyCount >= MAX_DISCOVER_COUNT &&
            currentTime - lastNotifyTime <= HOUR_TIME_OUT
        ) {
            LogUtils.debug(TAG) {
                "metis discovery service has reached " +
                        "the maximum number of retries ${currentTime - lastNotifyTime}ms"
            }
            return
        } else if (notifyCount == MAX_DISCOVER_COUNT && currentTime - lastNotifyTime > HOUR_TIME_OUT) {
            notifyCount = 0
        }
        var isNetworkAvailable = false
        val application = AppContextHolder.instance.getAppContext()
        if (application != null) {
            // Any exception from the connectivity lookup is swallowed, leaving isNetworkAvailable
            // false. A missing context, manager, active network or capabilities gives the same
            // result.
            runCatching {
                val startTime = System.currentTimeMillis()
                val manager = ContextCompat.getSystemService(application, ConnectivityManager::class.java)
                if (manager != null) {
                    val activeNetwork = manager.activeNetwork
                    if (activeNetwork != null) {
                        val networkCapabilities = manager.getNetworkCapabilities(activeNetwork)
                        if (networkCapabilities != null) {
                            // Both the internet capability and validation are required, so a
                            // connected but unvalidated network counts as unavailable.
                            val available =
                                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                            val endTime = System.currentTimeMillis()
                            LogUtils.info(
                                "NetworkUtils",
                                "Check network start at $startTime and end at $endTime and cost ${endTime - startTime}ms"
                            )
                            isNetworkAvailable = available
                        }
                    }
                }
            }
        }
        // Without a usable network, a request is still scheduled when the cache is empty.
        // Otherwise, or once the cap is reached, any pending request is cancelled at the end.
        if (notifyCount < MAX_DISCOVER_COUNT &&
            (isNetworkAvailable || cardCache.isEmpty())
        ) {
            // A pending message keeps its original 10-second delay and is not restarted.
            if (notifyPending) {
                LogUtils.debug(TAG) { "notify metis service.." }
                return
            }

            val minCardCount = if (isSubstituteMode) 2 else 5
            // Uses the same minimums as isCacheValid: when there are already enough cards, any
            // pending request is cancelled instead of a new one being posted.
            if (cardCache.size >= minCardCount) {
                LogUtils.debug(TAG) { "cache already has card data.." }
                resetNotifyMetisInfo()
                return
            }
            if (null == notifyHandler) {
                LogUtils.debug(TAG) { "initNotifyHandler.." }
                // The outer null check avoids the lock on later calls, and the inner check stops
                // two threads from each starting a handler thread. If no looper is available,
                // notifyHandler stays null and the later safe calls do nothing.
                notifyHandler = synchronized(BottomCardManager::class.java) {
                    notifyHandler ?: let {
                        notifyThread = HandlerThread("notify metis handler thread")
                        notifyThread?.start()
                        val looper = notifyThread?.looper
                        if (null != notifyThread && null != looper) {
                            MetisNotifyHandler(looper)
                        } else {
                            null
                        }
                    }
                }
                LogUtils.debug(TAG) { "initNotifyHandler success." }
            }

            // Keeps at most one MESSAGE_NOTIFY queued at a time.
            if (notifyHandler?.hasMessages(MetisNotifyHandler.MESSAGE_NOTIFY) == true) {
                notifyHandler?.removeMessages(MetisNotifyHandler.MESSAGE_NOTIFY)
                LogUtils.debug(TAG) { "remove notify metis handle message.." }
            }
            notifyPending = true
            LogUtils.debug(TAG) { "send notify metis handle message.." }
            // The message is handled on notifyThread after MESSAGE_TIME_OUT, not on the caller's
            // thread.
            notifyHandler?.sendEmptyMessageDelayed(
                MetisNotifyHandler.MESSAGE_NOTIFY, MESSAGE_TIME_OUT.toLong()
            )
            return
        }
        LogUtils.debug(TAG) { "metis discovery $isNetworkAvailable." }
        resetNotifyMetisInfo()
    }

    /** [callback] hears each time Metis is asked to discover services again. */
    @JvmStatic
    fun registerNotifyCallback(callback: NotifyCallback) {
        // Duplicates are not filtered, so a callback registered twice is called twice per
        // notification.
        notifyCallbacks.add(callback)
    }

    @JvmStatic
    fun resetNotifyMetisInfo() {
        LogUtils.info(TAG, "resetNotifyMetisInfo")
        notifyPending = false
        val handler = notifyHandler
        if (handler != null) {
            try {
                handler.removeMessages(MetisNotifyHandler.MESSAGE_NOTIFY)
                LogUtils.info(TAG, "resetNotifyMetisInfo remove all message!")
            } catch (e: Throwable) {
                //do nothing
            }
        }
    }

    /**
     * Receives the value of notifyCount immediately after the handler incremented it.
     */
    interface NotifyCallback {
        fun onNotify(metisNotifyCount: Int)
    }

    /**
     * Runs on the looper of notifyThread, created in scheduleNotifyMetis.
     */
    class MetisNotifyHandler(looper: Looper) : Handler(looper) {

        companion object {

            /**
             * 通知Metis进行服务发现的消息
             */
            internal const val MESSAGE_NOTIFY = 1
        }

        /**
         * Only MESSAGE_NOTIFY is acted on; other message codes are just logged.
         */
        override fun handleMessage(msg: Message) {
            LogUtils.debug(TAG) { "handle notify metis message: ${msg.what}" }

            when (msg.what) {
                MESSAGE_NOTIFY -> {
                    DotUtils.onNotifyMetis()
                    notifyMetisDiscoveryServiceIfNeed()
                }
            }
        }

        private fun notifyMetisDiscoveryServiceIfNeed() {
            // lastNotifyTime is recorded only after all callbacks return, so the one-hour wait in
            // scheduleNotifyMetis starts from that moment.
            notifyCount++
            notifyPending = false
            val list = notifyCallbacks
            if (list.isNotEmpty()) {
                for (callback in list) {
                    callback.onNotify(notifyCount)
                }
            }
            lastNotifyTime = System.currentTimeMillis()
            LogUtils.debug(TAG) { "notify metis discovery service action triggered." }
        }

    }

    /**
     * Within this object, called only from the refresh in generateAllGuaranteedList, while the
     * mutex is held.
     */
    suspend fun findService(cloudIntentList: ArrayList<QueryInfo>): List<SeedlingCacheInfo> {
        val services = SeedlingDiscover.getInstance().findSeedlings(cloudIntentList, false)

        val returnList: MutableList<SeedlingCacheInfo> = mutableListOf()
        // 按action分组
        val actionGroups: MutableMap<String?, MutableList<SeedlingCacheInfo>> = mutableMapOf()
        // mutableMapOf keeps insertion order, so groups follow discovery order; a null action
        // forms its own group.
        for (service in services) {
            val action = service.action
            actionGroups.computeIfAbsent(action) { mutableListOf() }.add(service)
        }

        // 同组内同时带有两种标记的卡片优先，否则各取第一张带标记1和第一张带标记2的卡片
        for (entry in actionGroups.entries) {
            val action = entry.key
            val serviceGroup = entry.value
            // Example: in a group with cardIds 1, 2, 3 in that order, the first card fills the
            // bit-1 slot and the second the bit-2 slot, but the third has both bits, so only the
            // third is returned. A group with 2 then 1 returns both, in that order. In a group of
            // more than one card, cards with neither bit are never returned.
            if (serviceGroup.size > 1) {
                LogUtils.debug(TAG) { "Found ${serviceGroup.size} services for action: $action" }
                val temporaryList: MutableList<SeedlingCacheInfo> = mutableListOf()
                var ecoDotService: SeedlingCacheInfo? = null
                var normalDotService: SeedlingCacheInfo? = null
                for (service in serviceGroup) {
                    val acId = service.cardIds
                    val highEnd = (acId and 1)
                    val lowEnd = (acId and 2)
                    if (highEnd == 1 && lowEnd == 2) {
                        returnList.add(service)
                        temporaryList.clear()
                        LogUtils.debug(TAG) { "select eco dot service: action=$action, id=${service.serviceId}" }
                        break
                    }
                    if (highEnd == 1) {
                        if (ecoDotService == null) {
                            ecoDotService = service
                            temporaryList.add(ecoDotService)
                        }
                    } else if (lowEnd == 2) {
                        // Reached only for cards that have bit 2 but not bit 1, because cards with
                        // both bits were handled above.
                        if (normalDotService == null) {
                            normalDotService = service
                            temporaryList.add(normalDotService)
                        }
                    }
                }

                if (temporaryList.isNotEmpty()) {
                    LogUtils.debug(TAG) { "select eco unDot or Dot services, size is ${temporaryList.size}" }
                    returnList.addAll(temporaryList)
                }
            } else {
                // A single-card group keeps its card regardless of its cardIds bits.
                val iter = serviceGroup.iterator()
                if (iter.hasNext()) {
                    returnList.add(iter.next())
                }
            }
        }
        return returnList
    }
}
