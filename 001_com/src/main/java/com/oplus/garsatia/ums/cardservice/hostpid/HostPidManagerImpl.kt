/*
 * Keeps a cache of process ids, each mapped to a map of card type to package name, and shares it
 * with registered listeners and persistent storage. At construction a background IO coroutine
 * restores the cache from shared preferences, then releases a latch. updatePidList and
 * queryPidProps wait on that latch for at most one second. updatePidList cleans stale pids, merges
 * the new card types, notifies listeners with package-to-pid sets and launches a store.
 * queryPidProps hands out cached entries and removes them. The remaining methods parse card types
 * from callback ids, report changed pids and ask a content provider for service ids.
 */
package com.oplus.garsatia.ums.cardservice.hostpid

import android.net.Uri
import android.os.Bundle
import android.util.LruCache
import com.google.auto.service.AutoService
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.hostpid.HostPidChangeListener
import com.oplus.ums.common.hostpid.HostPidService
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.JsonUtils2
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.oplus.ums.common.utils.getChangedPid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

/**
 * AutoService generates the service-loader registration, so the class is found as a HostPidService
 * implementation without being named directly.
 */
@AutoService(HostPidService::class)
class HostPidManagerImpl : HostPidService {

    companion object {
        private const val TAG = "HostPidManagerImpl"
        /**
         * Sixty seconds; it only throttles the debug dump of the cache in queryPidProps and does
         * not gate any lookup.
         */
        private const val CHECK_HOST_CARD_TYPE_INTERVAL_TIME = 60 * 1000L
    }

    /**
     * Listeners stay registered for the object's lifetime and are called in registration order
     * from IO coroutines started by updatePidList.
     */
    private val listeners = mutableListOf<HostPidChangeListener>()

    /**
     * Starts at 0, so the first query after construction always logs the cache.
     */
    private val lastCheckTime: AtomicLong = AtomicLong(0)

    /**
     * Holds at most 100 pids; when a put exceeds that, the least recently used pid is evicted
     * along with its whole card-type map.
     */
    internal val hostPidCache = LruCache<Int, ConcurrentHashMap<String, String>>(100)

    /**
     * Counted down exactly once, by the init coroutine, so waiting on it is a no-op once the
     * restore has finished.
     */
    private val initLatch = CountDownLatch(1)

    init {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                initHostPidCache()
            } catch (throwable: Throwable) {
                LogUtils2.e(TAG, "initHostPidCache,wrong, ", throwable)
            }
            // Sits after the try/catch, so the latch opens even when the restore throws, and
            // waiters never stall on a failed load.
            initLatch.countDown()
            LogUtils2.i(TAG, "init finish")
        }
    }

    internal fun initHostPidCache(
    ) {
        LogUtils2.d(TAG, "initHostPidCache, getData from SP")
        // Snapshot of entries that callers may already have added while the restore was running;
        // those take precedence over the persisted copies below.
        val pidCacheStrMap = hostPidCache.snapshot()
        // A missing or null preference becomes an empty string.
        val pidCacheStr: String =
            SharedPrefsUtils.getValue(
                UmsEnv.getApplicationContext(),
                "key_host_pids_cache",
                ""
            ) as String? ?: ""
        // The result is cast to the cache's own shape; a null result leaves the cache unchanged.
        val pidCacheMap =
            JsonUtils2.fromJson(pidCacheStr, 
                HostPidManagerImplStrToMapHashMapClosure().getType()
            ) as HashMap<Int, ConcurrentHashMap<String, String>>?
        LogUtils2.i(TAG, "strToMap, hashMap: $pidCacheMap")
        if (pidCacheMap != null) {
            for (entry in pidCacheMap.entries) {
                // Skips pids already cached, so fresher in-memory data is not overwritten by the
                // stored copy.
                if (pidCacheStrMap.containsKey(entry.key)) {
                    continue
                }
                hostPidCache.put(entry.key, entry.value)
            }
        }
    }

    /**
     * Takes the text after the first "card:" up to the next "&". For example,
     * "id=1&card:weather&x=2" splits into ["id=1&", "weather&x=2"], which yields "weather". Ids
     * without "card:", or with nothing after it, contribute nothing, so the result can be shorter
     * than the input.
     */
    override fun filterPackages(callbackIds: List<String>): List<String> {
        LogUtils2.d(TAG, "getCardTypes, callbackIds: $callbackIds")
        val resultList = mutableListOf<String>()
        for (callbackId in callbackIds) {
            var cardType = ""
            try {
                val cardStrings =
                    callbackId.split("card:")
                if (cardStrings.size > 1) {
                    cardType = cardStrings[1].let { cardStr ->
                        cardStr.split("&").let {
                            if (it.isEmpty()) return@let ""
                            return@let it[0]
                        }
                    }
                }
            } catch (exception: Throwable) {
                // A parse failure is logged and that id is skipped, so one bad id never aborts the
                // whole list.
                LogUtils2.e(TAG, "getCardTypes, exception: ", exception)
            }
            if (cardType.isNotEmpty()) {
                resultList.add(cardType)
            }
        }
        LogUtils2.d(TAG, "getCardTypes, resultList: $resultList")
        return resultList
    }

    /**
     * Returns null when the set is empty or no requested pid is cached; otherwise it returns only
     * the pids that were found.
     */
    override fun queryPidProps(pidSet: HashSet<Int>): HashMap<Int, ConcurrentHashMap<String, String>>? {
        if (pidSet.isEmpty()) {
            return null
        }
        awaitInitLatch()
        val currentTimeStamp = System.currentTimeMillis()
        val lastCheckTime = this.lastCheckTime
        // abs makes a clock that moved backwards by more than a minute also count as due.
        val isCheckTime = abs(currentTimeStamp - lastCheckTime.get()) > CHECK_HOST_CARD_TYPE_INTERVAL_TIME
        if (isCheckTime) {
            LogUtils2.d(TAG, "queryHostCardType, hostPidCache: ${hostPidCache.snapshot()}")
            lastCheckTime.set(currentTimeStamp)
        }

        val hostPropsMap = hostPidCache
        var returnMap: HashMap<Int, ConcurrentHashMap<String, String>>? = null
        for (callingPid in pidSet) {
            val map = hostPropsMap.get(callingPid)
            if (map != null) {
                if (returnMap == null || returnMap.isEmpty()) {
                    returnMap = HashMap()
                }
                returnMap[callingPid] = map
                // Each hit is removed from the cache, so a second query for the same pid returns
                // nothing until updatePidList adds it again.
                hostPropsMap.remove(callingPid)
            }
        }
        if (!returnMap.isNullOrEmpty()) {
            // async
            LogUtils2.d(TAG, "storeHostPidCache")
            // Persistence is launched only when entries were actually taken out. It runs
            // asynchronously, so the caller does not wait for it.
            CoroutineScope(Dispatchers.IO).launch(block = HostPidManagerImplStoreHostPidCacheClosure(this, false))
        }
        return returnMap
    }

    override fun registerListener(listener: HostPidChangeListener) {
        listeners.add(listener)
    }

    override fun updatePidList(
        callingPackageName: String?,
        callingPid: Int?,
        cardTypes: List<String>?
    ) {
        LogUtils2.d(
            TAG, "addHostPackageNameAndPid, callingPackageName = $callingPackageName, " +
                "callingPid = $callingPid, cardTypes = $cardTypes"
        )
        // Nothing is cached or notified unless the package, the pid and at least one card type are
        // all present.
        if (callingPackageName.isNullOrEmpty() || callingPid == null || cardTypes.isNullOrEmpty()) {
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            LogUtils2.d(
                TAG,
                "addHostPackageNameAndPid launch"
            )
            // await
            awaitInitLatch()
            // clean first
            val isChangedFromClean = cleanIfNeed(callingPid, callingPackageName)
            // update
            val isChangedFromAdd = addToCacheIfNeed(callingPid, cardTypes, callingPackageName)
            LogUtils2.d(
                TAG, "addHostPackageNameAndPid," +
                    "isChangedFromClean = $isChangedFromClean," +
                    "isChangedFromAdd = $isChangedFromAdd"
            )
            if (isChangedFromClean || isChangedFromAdd) {
                LogUtils2.d(TAG, "notifyAndStoreHostPidChange")
                // Inverts the cache into package-to-pids. After cleaning, each entry's first
                // package is normally its only one, so each pid lands under one key.
                val hostPidHashMap = HashMap<String, HashSet<Int>>()
                val pidCacheStrMap = hostPidCache.snapshot()
                for (entry in pidCacheStrMap.entries) {
                    val packageNames = entry.value.values
                    // An entry with no card types cannot be attributed to a package, so it is
                    // skipped rather than reported.
                    if (packageNames.isEmpty()) {
                        LogUtils2.e(TAG, "hostPidCache item value is null, item = $entry")
                        continue
                    }
                    val firstPackageName = packageNames.first()
                    val hostPidSet = hostPidHashMap[firstPackageName] ?: HashSet<Int>()
                    hostPidSet.add(entry.key)
                    if (hostPidSet.isNotEmpty()) {
                        hostPidHashMap[firstPackageName] = hostPidSet
                    }
                }
                LogUtils2.d(TAG, "notifyAndStoreHostPidChange, hostPidHashMap: $hostPidHashMap")
                // Listeners are called only when at least one package has pids. Each gets the same
                // map instance.
                if (hostPidHashMap.isNotEmpty()) {
                    for (listener in listeners) {
                        listener.onChange(hostPidHashMap)
                    }
                }
                LogUtils2.d(TAG, "storeHostPidCache")
                // Launches a second, independent coroutine for storage, after listeners have run.
                // The boolean differs from the one in queryPidProps.
                CoroutineScope(Dispatchers.IO).launch(
                    block = HostPidManagerImplStoreHostPidCacheClosure(this@HostPidManagerImpl, true)
                )
            }
        }
    }

    override fun getPids(): HashSet<Int>? {
        val hostPidCacheMap = hostPidCache.snapshot()
        // Reduces each pid to one package. A pid with several packages is logged and its first one
        // is used.
        val pid2PackageNameMap = hostPidCacheMap.mapValues {
            val packageNames = it.value.values
            val packageNameSet =
                packageNames.toSet()
            if (packageNameSet.size != 1) {
                LogUtils2.w(
                    TAG, "getNeedCleanPid, hostPidCache same pid has not 1 pkgName," +
                        "pid = ${it.key}, pkgNames = $packageNameSet"
                )
            }
            packageNameSet.first()
        }
        val context = UmsEnv.getApplicationContext()
        // The changed-pid set comes straight from the getChangedPid extension and is returned as
        // is.
        val changedPid = context.getChangedPid(pid2PackageNameMap)
        LogUtils2.i(TAG, "getNeedCleanPid, changedPid = $changedPid")
        return changedPid
    }

    /**
     * Passes the card types under "cardTypeList" to the provider method "queryServiceIdList". A
     * null reply, a false "result" flag or a missing "serviceIdList" all produce an empty list.
     */
    override fun resolvePids(cardTypeList: List<String>): List<String> {
        val uri =
            Uri.parse("content://com.oplus.garsatia.ums.card.configuration.provider")
        val bundle = Bundle()
        bundle.putStringArrayList("cardTypeList", ArrayList<String>(cardTypeList))
        val result = UmsEnv.getApplicationContext()
            .contentResolver
            .call(
                uri,
                "queryServiceIdList", null, bundle
            )
        if (result != null && result.getBoolean("result")) {
            val serviceIdList = result.getStringArrayList("serviceIdList")
            LogUtils2.d(TAG, "getServiceIdListByCardTypeList, serviceIdList = $serviceIdList")
            return serviceIdList ?: emptyList()
        } else {
            return emptyList()
        }
    }

    private fun awaitInitLatch() {
        try {
            // Waits at most 1000 ms. On timeout, await returns false and the caller proceeds with
            // whatever is cached. Only an interruption reaches the catch.
            initLatch.await(
                1000L,
                TimeUnit.MILLISECONDS
            )
        } catch (throwable: Throwable) {
            LogUtils2.e(
                TAG,
                "queryHostCardType countDownLatch, exception ",
                throwable
            )
        }
    }

    // Merges the card types of callingPid into the cache; returns true when the cached entry changed.
    @Synchronized
    private fun addToCacheIfNeed(
        callingPid: Int,
        cardTypes: List<String>,
        callingPackageName: String
    ): Boolean {
        val needAddMap = ConcurrentHashMap<String, String>()
        if (cardTypes.isEmpty()) {
            LogUtils2.i(TAG, "addToCacheIfNeed cardTypes is empty")
            return false
        }
        for (cardType in cardTypes) {
            // Duplicate card types collapse into one key, each mapped to the calling package.
            needAddMap[cardType] = callingPackageName
        }
        val cacheMap = hostPidCache
        val pidEntryInCache = cacheMap.get(callingPid)
        val result: Boolean
        // With no entry, or an empty entry, for this pid, the new map is stored as is and counts
        // as a change.
        if (pidEntryInCache.isNullOrEmpty()) {
            cacheMap.put(callingPid, needAddMap)
            result = true
            LogUtils2.d(
                TAG,
                "addToCacheIfNeed return true, pidEntryInCache is null" +
                        "callingPid, $callingPid,needAddMap = $needAddMap"
            )
        } else {
            // A change means either more card types than cached, or a card type mapped to a
            // different package. For example, cached {a:P} with new {a:P, b:P} gives true. Cached
            // {a:P, b:P} with new {a:P} gives false, and putAll keeps b, so a merge never drops
            // card types.
            result = needAddMap.size > pidEntryInCache.size || !needAddMap.keys.all { cardType ->
                val packageNameOld = pidEntryInCache[cardType]
                val packageName = needAddMap[cardType]
                packageNameOld == packageName
            }
            pidEntryInCache.putAll(needAddMap)

            LogUtils2.d(
                TAG,
                "addToCacheIfNeed return $result,callingPid, " +
                        "$callingPid,needAddMap = $needAddMap"
            )
        }
        return result
    }

    // Removes cached pids that map to several packages, whose pid now belongs to another package,
    // or whose package now runs under another pid; returns true when anything was removed.
    private fun cleanIfNeed(
        callingPid: Int, callingPackageName: String?
    ): Boolean {
        val cacheMap = hostPidCache
        val removePidSet = mutableSetOf<Int>()
        // Iterates a snapshot and removes only after the loop, so removals do not disturb the
        // iteration.
        for (item in cacheMap.snapshot().entries) {
            val packageNameInCache = item.value.values.toSet()
            // An entry whose values hold zero or several distinct packages is always removed,
            // whoever the caller is.
            if (packageNameInCache.size != 1) {
                removePidSet.add(item.key)
                LogUtils2.e(
                    TAG,
                    "cleanIfNeed, packageNameSet size is not 1,pidInCache" +
                            " ${item.key}, packageNameSet $packageNameInCache"
                )
                continue
            }
            val packageNameFirstInCache = packageNameInCache.elementAtOrNull(0)
            // With caller pid 42 and package A, a cached 42→B is removed because the pid now
            // belongs to A. A cached 17→A is removed because A now runs as 42.
            if (callingPid == item.key
                && callingPackageName != packageNameFirstInCache
            ) {
                LogUtils2.d(
                    TAG,
                    "cleanIfNeed pid $callingPid, packageName $callingPackageName," +
                            "pidInCache ${item.key}, packageNameInCache $packageNameFirstInCache"
                )
                removePidSet.add(item.key)
            } else if (callingPackageName == packageNameFirstInCache
                && callingPid != item.key
            ) {
                LogUtils2.d(
                    TAG,
                    "cleanIfNeed pid $callingPid, packageName $callingPackageName," +
                            "pidInCache ${item.key}, packageNameInCache $packageNameFirstInCache"
                )
                removePidSet.add(item.key)
            }
        }
        val result: Boolean
        if (removePidSet.isEmpty()) {
            LogUtils2.d(TAG, "cleanIfNeed result false")
            result = false
        } else {
            LogUtils2.d(TAG, "cleanIfNeed result true,needDeletePidSet = $removePidSet")
            result = true
            for (pid in removePidSet) {
                cacheMap.remove(pid)
            }
        }
        return result
    }

}
