/*
 * Keeps the local service-switch and domain tables in step with the cloud. obtainDomain starts a
 * background pass that reads the brand codes in the switch table. Depending on them, it either
 * moves existing subdomains or fetches subdomains from the cached domain table, falling back to
 * Metis when that table is empty, and then copies switch states from other brands onto brand "1"
 * rows. insertDefaultSubDomain seeds an empty switch table with fixed brand "1" rows, then adds
 * one row per known service. Both entry points return early while AccessUtil reports a
 * restriction.
 */
package com.garsatia.server.content.servicecore.utils

import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.utils.QueryCloudSubdomainUtil
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import com.garsatia.server.repository.support.ServiceIdResolver
import com.garsatia.server.setting.backup.utils.SubdomainMoveUtil
import executor.ExecutorProvider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import cloud.CloudEntityManager
import cloud.CloudEntityStore

object ObtainDomainSetting {

    private const val TAG = "ObtainDomainSetting"

    /**
     * Hands the subdomains to QueryCloudSubdomainUtil and then starts the subdomain move.
     * isFromMRom is false for a list read from the cached table and true for one from a fresh
     * Metis query.
     */
    suspend fun obtainDomainFromCloud(list: ArrayList<String>, isFromMRom: Boolean, isLangChanged: Boolean) {
        LogUtils2.log(TAG, "obtainDomainFromCloud")
        // A language change skips the 25 ms pause; any other call suspends for it before querying.
        if (!isLangChanged) {
            delay(25)
        }
        QueryCloudSubdomainUtil.obtainDomainFromCloud(list, isFromMRom, isLangChanged, true)
        SubdomainMoveUtil.startMoveSubdomain(false)
    }

    @JvmStatic
    fun obtainDomain(isLangChanged: Boolean) {
        if (AccessUtil.isRestricted()) {
            LogUtils2.logLazy(TAG) { "obtainDomain return" }
            return
        }
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            obtainDomainBody(isLangChanged)
        }
    }

    private suspend fun obtainDomainBody(isLangChanged: Boolean) {
        // Set only when stored rows already carry a brand other than "1"; it then skips the cloud
        // fetch.
        var alreadyUpToDate = false
        if (!isLangChanged) {
            CloudEntityStore.init()
            val entities = CloudEntityStore.serviceSwitchDao().getAll()
            val distinct = entities.map { it.brandCode }.distinct()
            // Example: brand codes [1, 1] give distinct [1] and fall through to the fetch, while
            // [1, 2] give two values and, with rows present, move subdomains instead. An empty
            // table also enters this branch but leaves the flag false.
            if (distinct.size != 1 || distinct[0] != "1") {
                LogUtils2.log(TAG, "checkBrandTableExit $entities")
                if (!entities.isEmpty()) {
                    SubdomainMoveUtil.startMoveSubdomain(false)
                    LogUtils2.log(TAG, "no need update")
                    alreadyUpToDate = true
                }
            }
        }
        if (!alreadyUpToDate) {
            cacheMetisDomains(isLangChanged)
        }
        // Switch merging runs after the fetch and, like the brand check, only when the language
        // did not change.
        if (!isLangChanged) {
            checkSwitchStatus()
        }
    }

    /**
     * Prefers subdomains already stored in the domain table. Only when that table is empty does it
     * ask SettingManager to refresh from Metis and read the table again. Rows with a null
     * subDomain are dropped from either list.
     */
    private suspend fun cacheMetisDomains(isLangChanged: Boolean) {
        CloudEntityStore.init()
        val cachedDomains = CloudEntityStore.domainCloudDao().getAll()
        LogUtils2.logLazy(TAG) { "cacheMetisDomain size ${cachedDomains.size}" }
        if (!cachedDomains.isEmpty()) {
            LogUtils2.log(TAG, "cacheMetisDomain no data,get domain from metis")
            val list = ArrayList<String>(cachedDomains.mapNotNull {
                it.subDomain
            })
            obtainDomainFromCloud(list, false, isLangChanged)
        } else {
            LogUtils2.log(TAG, "cacheMetisDomain no data,get domain from metis")
            SettingManager.queryFromMetisAndUpdate()
            CloudEntityStore.init()
            val metisDomains = CloudEntityStore.domainCloudDao().getAll()
            LogUtils2.logLazy(TAG) { "cacheMetisDomain size ${metisDomains.size}" }
            if (!metisDomains.isEmpty()) {
                val list = ArrayList<String>(metisDomains.mapNotNull {
                    it.subDomain
                })
                obtainDomainFromCloud(list, true, isLangChanged)
            } else {
                // If Metis yields nothing either, no cloud query or subdomain move happens.
                LogUtils2.log(TAG, "obtainDomainFromMetis no data")
            }
        }
    }

    private fun checkSwitchStatus() {
        LogUtils2.log(TAG, "checkSwitchStatus")
        CloudEntityStore.init()
        val allEntities = CloudEntityStore.serviceSwitchDao().getAll()
        // Rows are split into brand "1" and all other brands, so each row lands in exactly one
        // list.
        val defaultBrandEntities = ArrayList<ServiceSwitchEntity>()
        for (entity in allEntities) {
            if (entity.brandCode == "1") {
                defaultBrandEntities.add(entity)
            }
        }
        val otherBrandEntities = ArrayList<ServiceSwitchEntity>()
        for (entity in allEntities) {
            if (entity.brandCode != "1") {
                otherBrandEntities.add(entity)
            }
        }
        // Both groups are needed; when only one brand is present, nothing is rewritten.
        if (!defaultBrandEntities.isEmpty() && !otherBrandEntities.isEmpty()) {
            // Carry the switch state of other brands over to the matching brand "1" entries
            for (otherEntity in otherBrandEntities) {
                // Matching is by subDomain only. If several other-brand rows share a subDomain,
                // the last one met sets the value, and other-brand rows with no brand "1"
                // counterpart are ignored.
                val serviceSwitchEntity = defaultBrandEntities.firstOrNull {
                    it.subDomain == otherEntity.subDomain
                }
                if (serviceSwitchEntity != null) {
                    serviceSwitchEntity.subDomainSwitch = otherEntity.subDomainSwitch
                }
            }
            CloudEntityStore.init()
            // The whole brand "1" list is written back, changed or not; other-brand rows are not
            // written here.
            CloudEntityStore.serviceSwitchDao().insertAll(defaultBrandEntities)
        }
    }

    @JvmStatic
    fun insertDefaultSubDomain() {
        if (AccessUtil.isRestricted()) {
            return
        }
        LogUtils2.log(TAG, "insertDefaultSubDomain")
        CloudEntityStore.init()
        // Seeding happens only on an empty table, so any later call returns without writing.
        if (CloudEntityStore.serviceSwitchDao().getAll().isNotEmpty()) {
            LogUtils2.log(TAG, "insertDefaultSubDomain have inserted")
            return
        }
        // These 29 fixed subdomains are each stored under brand "1".
        val subDomains = mutableListOf<String>().apply {
            add("flight")
            add("train")
            add("travel_preparation")
            add("ridehailing")
            add("publictransit")
            add("hotel")
            add("delivery")
            add("takeout")
            add("meal")
            add("calendar")
            add("commute")
            add("health")
            add("weather")
            add("game")
            add("app_usage")
            add("tips")
            add("clear_memory")
            add("domestic_travel_service")
            add("travel_service")
            add("store_service")
            add("festival_reminder")
            add("content_consult")
            add("video")
            add("audio")
            add("read")
            add("payment")
            add("xiaobu_assistant")
            add("creation_activity")
            add("appointment_reminder")
        }
        val defaultServiceSwitchEntities = mutableListOf<ServiceSwitchEntity>()
        for (subDomain in subDomains) {
            defaultServiceSwitchEntities.add(
                ServiceSwitchEntity(subDomain, "1", "", 1, 1, 1, 1, 0)
            )
        }
        // This insert runs on the calling thread. The per-service rows below are added later on a
        // background coroutine, so they may not exist yet when this method returns.
        CloudEntityStore.init()
        CloudEntityStore.serviceSwitchDao().insertAll(defaultServiceSwitchEntities)
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            CloudEntityManager.init()
            val info = ServiceIdResolver().serviceInfoDao.getAllServices()
            // Sums the sizes of the lists returned by each single-row insertAll; the total is only
            // logged.
            var insertResult = 0
            if (info.isNotEmpty()) {
                for (appServiceInfoEntity in info) {
                    CloudEntityStore.init()
                    insertResult += CloudEntityStore.serviceSwitchDao().insertAll(listOf(ServiceSwitchEntity(
                        appServiceInfoEntity.subDomain.toString(),
                        appServiceInfoEntity.brandCode.toString(), "", 1, 1, 1, 1, 0
                    ))).size
                }
                // Nothing is logged when no services are found.
                LogUtils2.logLazy(
                    TAG,
                    { "insertDefaultSubDomain service info size ${info.size}, result $insertResult" }
                )
            }
        }
    }
}
