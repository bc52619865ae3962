/*
 * Keeps an in-memory cache of card configs keyed by serviceId, filled from a config source that
 * this object registers with in doInit. Each onCardConfigChange delivery rebuilds the cache,
 * pushes a snapshot to every registered listener, then releases threads blocked in
 * pullAndWaitForConfigBack whose serviceId is now present. A waiter records a one-count latch
 * before asking for a pull, then blocks on it for up to 3000 ms. doInit and doRelease are guarded
 * by an atomic flag, so a repeated call is ignored until the opposite call runs.
 */
package seedling.cardconfig

import app.track2.GarsatiaTrackUtil
import card.manager.CardManager
import card.manager.CardServiceProxy
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.datachannelserver.config.CardConfigInfo
import logging.LogHelper.Companion.debug
import logging.LogHelper.Companion.error
import logging.LogHelper.Companion.info
import logging.LogHelper.Companion.warn
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 卡片配置信息管理类
 */
internal object CardConfigInfoManager : CardConfigCallback {

    private val TAG = "CardConfigInfoManager"
    /**
     * Config source: doInit and pullAndWaitForConfigBack register this object with it and ask it
     * to pull.
     */
    private val configRepository = CardServiceProxy

    /**
     * Listeners get the whole cached list after each delivery. The copy-on-write list lets
     * notifyCallbacks iterate while others register or unregister.
     */
    private val callbacks = CopyOnWriteArrayList<(list: List<CardConfigInfo>) -> Unit>()
    private val cardConfigMap = ConcurrentHashMap<String, CardConfigInfo>()
    /**
     * Holds one latch per serviceId with an outstanding wait. An entry leaves the map when its
     * config arrives or on doRelease.
     */
    private val waitLatches = ConcurrentHashMap<String, CountDownLatch>()
    /**
     * Turns true on the first delivery and back to false only in doRelease. registerCallback uses
     * it to decide whether to replay the cache.
     */
    private val cardConfigListInit = AtomicBoolean(false)
    private val initialized = AtomicBoolean(false)

    /**
     * 保存卡片配置信息
     */
    private fun storeCardConfig(cardConfig: CardConfigInfo) {
        cardConfig.run {
            // Within one delivery the first entry for a serviceId is kept. A later duplicate
            // replaces it only if its packageName contains one of the two substrings checked
            // below. For example, entries from packages p1 then p2 keep p1 when p2 matches
            // neither.
            if (cardConfigMap[serviceId] == null) {
                // cardConfigMap 中没有缓存过，这时候入库
                cardConfigMap[serviceId] = cardConfig
                SDPLog.debug(TAG, "dealWithCardConfigChange serviceId: $serviceId, cardConfig:$cardConfig")
            } else {
                // 如果包名含有 oplus 或 coloros，才能替换
                if (packageName.contains("oplus") or packageName.contains("coloros")) {
                    cardConfigMap[serviceId] = cardConfig
                }
            }
        }
    }

    private fun notifyCallbacks() {
        // Copies the values, so listeners see a fixed list even if a later delivery rebuilds the
        // map.
        val list = cardConfigMap.values.toList()
        SDPLog.info(TAG, "notifyCardConfigChange new seedling card config size:${list.size}, callbackList.size:${callbacks.size}")
        GarsatiaTrackUtil.getInstance().reportCardConfigChangeAll()
        callbacks.forEach {
            it.invoke(list)
        }
    }

    /**
     * Record the serviceId that waits for its card config.
     */
    private fun recordServiceId(serviceId: String) {
        // Locked so the check-and-insert cannot interleave with releaseWaitingLatches. Concurrent
        // waiters on the same serviceId share one latch, and its single countDown releases them
        // all.
        synchronized(waitLatches) {
            if (!waitLatches.containsKey(serviceId)) {
                // 第一次进这里，之后重复记录直接忽略
                SDPLog.info(TAG, "recordServiceId serviceId:$serviceId, this serviceId has not record before")
                waitLatches[serviceId] = CountDownLatch(1)
            } else {
                SDPLog.info(TAG, "recordServiceId serviceId:$serviceId, has already record and request card config, just ignore")
            }
        }
    }

    private fun releaseWaitingLatches() {
        SDPLog.info(TAG, "stopWaitWhileConfigBack begin")
        synchronized(waitLatches) {
            // The explicit iterator allows released entries to be removed while the map is being
            // walked.
            waitLatches.entries.iterator().apply {
                while (hasNext()) {
                    val next = next()
                    val serviceId = next.key
                    val latch = next.value
                    val configCount = cardConfigMap.size
                    // This goes through getCardType, which takes the cardConfigMap lock, so that
                    // lock is nested inside the waitLatches lock.
                    if (hasCardConfig(serviceId)) {
                        SDPLog.info(TAG, "stopWaitWhileConfigBack config is back, serviceId:$serviceId, configCount:$configCount")
                        latch.countDown()
                        // Once the entry is removed, a later waitForConfigReady for this serviceId
                        // finds no latch and returns at once.
                        remove()
                    } else {
                        SDPLog.warn(TAG, "stopWaitWhileConfigBack config still not come back, serviceId:$serviceId, configCount:$configCount")
                    }
                }
            }
            // Unmatched latches stay recorded. Their waiters wake only on a later delivery that
            // contains them, or when the 3000 ms timeout expires.
            if (waitLatches.isNotEmpty()) {
                // 存在没有处理的，这里只做日志记录
                val serviceIds = waitLatches.keys
                val configCount = cardConfigMap.size
                SDPLog.warn(TAG, "stopWaitWhileConfigBack still have some card config not return, serviceIds:$serviceIds, configCount:$configCount")
            }
        }
        SDPLog.info(TAG, "stopWaitWhileConfigBack end")
    }

    /**
     * Duplicates are found by equality of the function object, so passing the same lambda instance
     * twice registers it once.
     */
    fun registerCallback(cb: (list: List<CardConfigInfo>) -> Unit) {
        if (!callbacks.contains(cb)) {
            callbacks.add(cb)
            SDPLog.info(TAG, "registerCardConfigCallback cb:$cb")
            if (isCardConfigListInit()) {
                SDPLog.info(TAG, "registerCardConfigCallback and return configList")
                // A late subscriber gets the current cache immediately instead of waiting for the
                // next delivery.
                cb.invoke(cardConfigMap.values.toList())
            }
        } else {
            SDPLog.info(TAG, "registerCardConfigCallback fail, because cb is already contained, cb:$cb")
        }
    }

    fun unregisterCallback(cb: (list: List<CardConfigInfo>) -> Unit) {
        callbacks.remove(cb)
    }

    override fun onCardConfigChange(list: List<CardConfigInfo>) {
        // Reports the size from before this delivery replaces the cache.
        GarsatiaTrackUtil.getInstance().dispatchConfig(cardConfigMap.size)
        val stringBuilder: StringBuffer = StringBuffer()
        // The map is cleared and refilled under the lock, so getCardType and getCardConfigCount
        // never see it half-built. getCardConfig reads without this lock.
        synchronized(cardConfigMap) {
            cardConfigMap.clear()
            list.forEach { seedlingCardConfig ->
                if (seedlingCardConfig.category == 100) {
                    // Only entries with category 100 are cached. For example, a delivery with
                    // categories 100, 100 and 5 leaves at most two entries in the map.
                    stringBuilder.append("sid:${seedlingCardConfig.serviceId}-type:${seedlingCardConfig.type}-pkg:${seedlingCardConfig.packageName},")
                    storeCardConfig(seedlingCardConfig)
                }
            }
        }
        SDPLog.info(TAG, "onCardConfigChange: size = ${list.size}, list = $stringBuilder")
        // The flag is set before notifying, so a listener that registers during notification gets
        // the cache replayed.
        cardConfigListInit.compareAndSet(false, true)
        notifyCallbacks()
        // Runs after the map is rebuilt, so hasCardConfig sees the new entries when deciding which
        // waiters to release.
        releaseWaitingLatches()
        if (list.isEmpty() || cardConfigMap.isEmpty()) {
            SDPLog.error(TAG, "onCardConfigChange cardConfigList is empty, list.size:${list.size}, cardConfigMap.size:${cardConfigMap.size}")
        }
    }

    fun doInit(entrance: Int) {
        // Only the first call after startup or after doRelease registers; any other call just
        // logs.
        if (initialized.compareAndSet(false, true)) {
            SDPLog.info(TAG, "doInit initial, entrance:${entrance}")
            GarsatiaTrackUtil.getInstance().getOrCreateCardConfigEvent(entrance).run {
                startTrigger("init")
                addConfigStep(10)
            }
            // Registers before the initial pull, so the pulled result reaches onCardConfigChange.
            configRepository.run {
                registerCardConfigCallback(entrance, this@CardConfigInfoManager)
                initPullConfig(entrance)
            }
            CardManager.registerConfigCallback()
        } else {
            SDPLog.info(TAG, "doInit already init, ignore it, entrance:${entrance}")
        }
    }

    fun doRelease(entrance: Int) {
        if (initialized.compareAndSet(true, false)) {
            SDPLog.info(TAG, "doRelease entrance:${entrance}")
            // Cleared so that registerCallback does not replay anything until a new delivery
            // arrives.
            cardConfigListInit.compareAndSet(true, false)
            configRepository.unregisterCardConfigCallback(entrance, this)
            CardManager.unregisterConfigCallback()
            cardConfigMap.clear()
            callbacks.clear()
            // Latches are dropped without countDown, so threads already waiting stay blocked until
            // their 3000 ms timeout.
            waitLatches.clear()
            GarsatiaTrackUtil.getInstance().getOrCreateCardConfigEvent(entrance)
        } else {
            SDPLog.info(TAG, "doRelease already release, ignore it, entrance:${entrance}")
        }
    }

    fun getCardConfig(serviceId: String): CardConfigInfo? {
        return cardConfigMap[serviceId]
    }

    /**
     * Returns -1 when the serviceId is not cached, and hasCardConfig relies on that value.
     */
    fun getCardType(serviceId: String): Int {
        synchronized(cardConfigMap) {
            val cardConfig = cardConfigMap[serviceId]
            if (cardConfig != null) {
                return cardConfig.type
            }
            val keys = cardConfigMap.size
            SDPLog.error(TAG, "get card type error, cardConfigMap size:$keys, serviceId:$serviceId")
        }
        return -1
    }

    /**
     * Reads under the lock, so the count is never taken in the middle of a rebuild in
     * onCardConfigChange.
     */
    fun getCardConfigCount(): Int {
        var size = 0
        synchronized(cardConfigMap) {
            size = cardConfigMap.size
        }
        return size
    }

    fun isCardConfigListInit(): Boolean {
        return cardConfigListInit.get()
    }

    fun hasCardConfig(serviceId: String): Boolean {
        return getCardType(serviceId) != -1
    }

    /**
     * Order matters here. The latch is recorded before pullConfig, so a delivery that arrives
     * quickly still finds and releases it.
     */
    suspend fun pullAndWaitForConfigBack(serviceId: String, entranceCode: Int) {
        val logStr = "serviceId:${serviceId}, entranceType:${entranceCode}"
        GarsatiaTrackUtil.getInstance().getOrCreateCardConfigEvent(entranceCode).startTrigger("pull")
        // Registers again when no delivery has been received yet or the cache is empty, so the
        // requested pull has a receiver.
        if (!isCardConfigListInit() || cardConfigMap.isEmpty()) {
            SDPLog.warn(TAG, "pullAndWaitForConfigBack should observe card config before request, cardConfigListInit:$cardConfigListInit, cardConfigMap.size:${cardConfigMap.size}, $logStr")
            configRepository.registerCardConfigCallback(entranceCode, this)
        }
        SDPLog.info(TAG, "pullAndWaitForConfigBack begin $logStr")

        // 在请求数据前，先记录本次请求的 serviceID
        recordServiceId(serviceId)
        // 请求拉取配置
        configRepository.pullConfig(entranceCode)
        // 等待数据返回
        waitForConfigReady(serviceId)
    }
    /**
     * 等待卡片配置信息返回
     */
    fun waitForConfigReady(serviceId: String) {
        val waitLatches = waitLatches
        // A missing latch means the serviceId was never recorded, or its config already arrived
        // and releaseWaitingLatches removed it. In both cases the method returns without waiting.
        val latch = waitLatches[serviceId]
        val logStr = "serviceId:$serviceId, allWaitConfigServiceIds:${waitLatches.keys}"
        if (latch == null) {
            SDPLog.warn(TAG, "waitForConfigReady fail, because serviceId is not exist, $logStr")
            return
        }
        SDPLog.info(TAG, "waitForConfigReady begin $logStr")
        runCatching {
            // await returns true once countDown runs and false after 3000 ms. Either way the
            // method returns normally, so a caller learns the outcome only through hasCardConfig
            // or getCardConfig.
            val await: Boolean = latch.await(
                3000L,
                TimeUnit.MILLISECONDS
            )
            if (!await) {
                SDPLog.error(TAG, "card config await time out, $logStr")
            }
            await
        }.onFailure {
            // An interrupt during await lands here and is only logged.
            SDPLog.error(TAG, "waitForConfigReady error, $logStr", throwable = it)
        }
        SDPLog.info(TAG, "waitForConfigReady end $logStr")
    }

}
