/*
 * Keeps cached subdomain records in step with the domain list held in CloudEntityStore, working
 * out which subdomains to fetch again and passing them to
 * QueryCloudSubdomainUtil.obtainDomainFromCloud through obtainCloudDomains. Three paths feed it: a
 * collector started when the object is first initialised, which handles each
 * QueryCloudResult.resultFlow emission; the two switch-change calls, which return the stored
 * service switches at once and refresh expired entries in the background; and
 * updateWhenMetisChange, which asks for missing or expired names and may add a delay. The attempt
 * counter and retry threshold are shared state that only updateWhenMetisChange reads.
 */
package com.garsatia.server.content.discover.utils

import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.common.utils.ConfigReader
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.content.discover.net.QueryCloudResult
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import com.garsatia.server.setting.backup.utils.SubdomainMoveUtil
import cloud.CloudEntityStore
import executor.ExecutorProvider
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import kotlin.random.nextInt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.prefs.SharedPrefs

object UpdateSubDomainUtil {

    private const val TAG = "UpdateSubDomainUtil"

    /**
     * Only non-forced calls to updateWhenMetisChange advance this counter, because the &&
     * short-circuits before getAndAdd when forceUpdate is true.
     */
    @JvmField
    internal val updateAttempts = AtomicInteger(0)
    private var retryThreshold = 5

    init {
        // Read once, during object initialisation, so a later change to the preference has no
        // effect on this instance.
        retryThreshold = ConfigReader.getInt(retryThreshold, SharedPrefs.getString("metis_update_times"))
        // Re-check cached subdomains whenever seedling discovery reports new results.
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            QueryCloudResult.resultFlow.collect { subDomainWithBrandCode ->
                if (AccessUtil.isDisabledSubDomain()) {
                    return@collect
                }

                val db = CloudEntityStore.init()
                // An emission is ignored while the domain table is empty; otherwise the work runs
                // in its own coroutine, so the collector can take the next emission without
                // waiting.
                if (db.domainCloudDao().getAll().isNotEmpty()) {
                    GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
                        LogUtils2.info(TAG, "checkUpdateWhenSeedlingDiscovery ... subDomainWithBrandCode $subDomainWithBrandCode")
                        val nodataSubdomains = mutableListOf<String>()
                        val allFoundSubdomains = mutableListOf<String>()
                        subDomainWithBrandCode.forEach { (subDomain, brandCode) ->
                            val db = CloudEntityStore.init()
                            // A null subDomain is looked up as an empty string and then skipped by
                            // the let below, even when a row matches.
                            val domainCloud = db.domainCloudDao().findBySubDomain(subDomain ?: "")
                            if (domainCloud == null) {
                                LogUtils2.info(TAG, "checkUpdateWhenSeedlingDiscovery  $subDomain not in metis db")
                                return@forEach
                            }
                            // A known subdomain always goes into the expiry check; it also counts
                            // as having no data when it has a brand code and no cached row matches
                            // that subdomain and brand pair. A null brand code leaves it to the
                            // expiry check only.
                            subDomain?.let {
                                allFoundSubdomains.add(it)
                                brandCode?.let { bc ->
                                    val db = CloudEntityStore.init()
                                    val subDomain = db.subdomainDao().findBySubDomainAndBrandCode(it, bc)
                                    if (subDomain == null) {
                                        LogUtils2.infoLazy(TAG) {
                                            "checkUpdateWhenSeedlingDiscovery  $it brandCode: $bc not found in db"
                                        }
                                        nodataSubdomains.add(it)
                                    }
                                }
                            }
                        }

                        val db = CloudEntityStore.init()
                        // Only subdomains found in the domain table are checked for expiry,
                        // measured against the current time and expireDuration.
                        val expiredCacheDomains = db.subdomainDao().findExpiredSubDomains(
                            ArrayList(allFoundSubdomains),
                            System.currentTimeMillis(),
                            expireDuration
                        )

                        LogUtils2.info(
                            TAG,
                            "checkUpdateWhenSeedlingDiscovery  " +
                                    "nodataSubdomains: $nodataSubdomains,expiredCacheDomains: $expiredCacheDomains"
                        )
                        val allChangeDomains = nodataSubdomains + expiredCacheDomains

                        obtainCloudDomains(allChangeDomains, false)
                    }
                }
            }
        }
    }

    /**
     * Lazy, so the preference is read on first use and then kept for the life of the process.
     */
    private val expireDuration by lazy {
        SharedPrefs.getLong(
            "cloud_cache_expire_duration"
        )
    }

    /**
     * Requests the given domains plus every domain-table entry that has no cached subdomain row.
     * With cache {a}, table {a,b} and no domains, it returns early. With an empty cache and table
     * {a,b}, it requests [a,b] even though no domains were given. Passing [b] with cache {a} sends
     * [b,b], because list + list keeps repeats.
     */
    private suspend fun obtainCloudDomains(domains: List<String>, forceRequest: Boolean) {
        LogUtils2.info(TAG, "obtainCloudDomains domains: $domains")
        val db = CloudEntityStore.init()
        val cacheDomains = db.subdomainDao().all.map {
            it.subdomain
        }
        LogUtils2.info(TAG, "obtainCloudDomains  cacheDomains: $cacheDomains")
        if (cacheDomains.isNotEmpty() && domains.isEmpty()) {
            return
        }
        val db1 = CloudEntityStore.init()
        val metisDomains = db1.domainCloudDao().all.mapNotNull {
            it.subDomain
        }
        // subtract yields a Set, so repeated domain-table names collapse before they are added to
        // the request.
        val changeDomains = metisDomains.subtract(cacheDomains.toSet())
        LogUtils2.info(
            TAG,
            "obtainCloudDomains  metisDomains: $metisDomains,changeDomains: $changeDomains"
        )
        QueryCloudSubdomainUtil.obtainDomainFromCloud(
            domains + changeDomains.toList(),
            forceRequest,
            false,
            false
        )
    }

    /**
     * The expiry comparison itself happens in listExpiredSubDomains; this supplies the current
     * time and the stored duration.
     */
    @JvmStatic
    fun getExpiredCacheDomains(): List<String> {
        val currentTimeMillis = System.currentTimeMillis()
        val db = CloudEntityStore.init()
        return db.subdomainDao().listExpiredSubDomains(
            currentTimeMillis, expireDuration
        )
    }

    @JvmStatic
    suspend fun updateWhenNordeViaChange(): List<ServiceSwitchEntity> {
        if (AccessUtil.isDisabledSubDomain()) {
            return emptyList()
        }

        val db = CloudEntityStore.init()
        val result = db.serviceSwitchDao().getAll()
        val subdomains = result.map { it.subDomain }
        ServiceListLogger.logServiceList(
            "updateWhenNordeViaChange return result : ",
            ArrayList(subdomains),
            TAG
        )
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            val expiredCacheDomains = getExpiredCacheDomains()
            LogUtils2.info(
                TAG,
                "updateWhenNordeViaChange  expiredCacheDomains: $expiredCacheDomains"
            )
            obtainCloudDomains(expiredCacheDomains, false)
        }
        return result
    }

    @JvmStatic
    suspend fun updateWhenXiaobuChange(): List<ServiceSwitchEntity> {
        if (AccessUtil.isDisabledSubDomain()) {
            return emptyList()
        }

        val db = CloudEntityStore.init()
        val result = db.serviceSwitchDao().getAll()
        val subdomains = result.map { it.subDomain }
        ServiceListLogger.logServiceList(
            "updateWhenXiaobuChange return result : ",
            ArrayList(subdomains),
            TAG
        )
        // Like updateWhenNordeViaChange, the switch list is returned straight away while expired
        // domains refresh in the background.
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            val expiredCacheDomains = getExpiredCacheDomains()
            LogUtils2.info(TAG, "updateWhenXiaobuChange  expiredCacheDomains: $expiredCacheDomains")
            obtainCloudDomains(expiredCacheDomains, false)
        }
        return result
    }

    @JvmStatic
    suspend fun updateWhenMetisChange(allChangeDomains: MutableList<String>, forceUpdate: Boolean) {
        if (AccessUtil.isDisabledSubDomain()) {
            return
        }

        LogUtils2.info(
            TAG,
            "updateWhenMetisChange forceUpdate: $forceUpdate"
        )
        if (allChangeDomains.isEmpty()) {
            LogUtils2.warn(TAG, "allChangeDomains is empty!")
            return
        }
        LogUtils2.infoLazy(TAG) { "updateWhenMetisChange -> \n$allChangeDomains" }
        val expiredCacheDomains = getExpiredCacheDomains()

        val db = CloudEntityStore.init()
        val domainCloudList = db.subdomainDao().findByNames(allChangeDomains)
        LogUtils2.infoLazy(TAG) { "updateWhenMetisChange  domainCloudList:$domainCloudList" }
        val existDomains = domainCloudList.map { it.subdomain }
        // subtract gives a Set, and Set + list stays a Set, so repeats are dropped before toList.
        // For example, changes [a,b] with b cached and b expired give requestDomains [a,b].
        val needQueryDomains =
            allChangeDomains.subtract(existDomains.toSet())

        LogUtils2.infoLazy(TAG) {
            "updateWhenMetisChange  needQueryDomains:$needQueryDomains, " +
                "expiredCacheDomains:$expiredCacheDomains"
        }
        val requestDomains = (needQueryDomains + expiredCacheDomains).toList()
        LogUtils2.info(TAG, "requestDomains: $requestDomains")
        // Once the retry threshold is reached, non-forced updates are spread over a random delay.
        val randomSecond = if (!forceUpdate && updateAttempts.getAndAdd(1) >= retryThreshold) {
            // nextInt(0..12) includes both ends, so the delay is 0 to 120 minutes in steps of 10
            // minutes (600,000 ms). The counter is advanced before the empty-request check below,
            // so a call that ends up requesting nothing still counts.
            Random.nextInt(0..12) * 600 * 1000L
        } else {
            0L
        }

        if (requestDomains.isEmpty()) return
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            delay(randomSecond)
            // This path always forces the cloud request, whatever forceUpdate was.
            obtainCloudDomains(requestDomains, true)
            if (forceUpdate) {
                // The subdomain move starts only for forced updates, and only after
                // obtainCloudDomains has returned.
                SubdomainMoveUtil.startMoveSubdomain(false)
            }
        }
    }
}
