/*
 * Asks the cloud which subdomain ids are enabled, turns the answers into cache rows, and replaces
 * the cached rows for those ids. It then reports which ids are open and which are closed.
 * checkSubdomainAvailable runs the whole cycle under one mutex, so two checks never interleave
 * their delete, insert and read-back. checkFromCloud returns null for a missing or non-ok
 * response, and then the cache is left untouched and nothing is notified. The companion methods do
 * the database writes and the platform-version parsing, and they can also be called without an
 * instance.
 */
package com.garsatia.server.content.discover.discover.switchs

import cloud.CloudEntityManager
import androidx.window.embedding.SeedlingTaskSupplier
import com.garsatia.server.connect.ploy.http.SeedlingApi
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.connect.api.IConnectManager
import com.garsatia.server.connect.modle.isOk
import com.garsatia.server.connect.ploy.http.QueryRequest
import com.garsatia.server.connect.ploy.http.QueryResponse
import com.garsatia.server.connect.ploy.http.ServicePkg
import com.garsatia.server.connect.support.ConnectManager
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSubdomainServiceDao
import com.garsatia.server.repository.db.service_govern_db.entity.SubdomainServiceEntity
import context.AppContextHolder
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import cloud.CloudResponse
import retrofit2.Call
import kotlin.random.Random

class QuerySubdomainImp {
    private val connectManager: IConnectManager = ConnectManager.getInstance(AppContextHolder.instance.getContext())
    /**
     * Serializes whole check cycles, so rows written by one call are not deleted by another call
     * before it reads them back.
     */
    private val mutex = Mutex()
    val seedlingApi: SeedlingApi by lazy(SeedlingTaskSupplier(7) as () -> SeedlingApi)

    /**
     * Returns one entity per enabled subdomain or service package, an empty list for empty input
     * or empty data, or null on failure.
     */
    private suspend fun checkFromCloud(checkFromCloudList: List<String>): List<SubdomainServiceEntity>? {
        if (checkFromCloudList.isEmpty()) {
            LogUtils2.i(TAG, "checkFromCloud unCheckedList is isEmpty")
            return emptyList()
        }
        val requestList: MutableList<QueryRequest> = ArrayList()
        for (id in checkFromCloudList) {
            val request = QueryRequest(id)
            requestList.add(request)
        }
        // Sends one batched request that holds one QueryRequest per id, in input order.
        val resultEntity = connectManager.queryDomainEnable(requestList)
        LogUtils2.d(TAG) { resultEntity.toString() }
        if (resultEntity != null && resultEntity.isOk()) {
            // An ok response with null data counts as an empty answer, not a failure, so the
            // caller still clears the cache for every requested id.
            val responseList = resultEntity.data ?: emptyList()
            LogUtils2.d(TAG) { "checkFromCloud size = " + responseList.size + ", data = " + responseList }
            val entityList: MutableList<SubdomainServiceEntity> = ArrayList()
            val now: Long = System.currentTimeMillis()
            // One random offset of 0 to 3600 seconds is drawn per call and shared by every entity
            // in the batch; a draw of 1200 gives 1,200,000 ms.
            val expiredRandomMillis: Long = ((0..3600).random(Random) * 1000L)
            for (response in responseList) {
                when (response.cloudStatus) {
                    // Statuses 5 and 15 each store a single row with no package fields.
                    5,
                    15,
                    -> {
                        entityList.add(
                            SubdomainServiceEntity(
                                partialId = response.subdomain,
                                cloudStatus = response.cloudStatus,
                                now = now,
                                expiredMillis = expiredRandomMillis
                            )
                        )
                    }

                    // Status 10 stores one row per service package, so a subdomain with three
                    // packages gets three rows that share partialId; with no packages it gets no
                    // row and is only logged. Any other status gets no row at all.
                    10 -> {
                        if (!response.servicePkgs.isNullOrEmpty()) {
                            response.servicePkgs?.forEach {
                                entityList.add(
                                    SubdomainServiceEntity(
                                        partialId = response.subdomain,
                                        cloudStatus = response.cloudStatus,
                                        servicePkgId = it.servicePkgId,
                                        servicePkgVersion = it.servicePkgVersion,
                                        pkgType = it.type,
                                        hostPkgName = it.hostPkgName,
                                        hostCompName = it.hostCompName,
                                        minHostVersion = it.minHostVersion,
                                        platformVersion = getPlatformVersion(it),
                                        now = now,
                                        expiredMillis = expiredRandomMillis
                                    )
                                )
                            }
                        } else {
                            LogUtils2.d(TAG) {
                                "response is SERVICE_SWITCH_OPEN_PHONE, but servicePkgs is empty,response = $response"
                            }
                        }
                    }
                    else -> {

                    }
                }
            }
            LogUtils2.d(TAG) { "checkFromCloud, services = $entityList" }
            LogUtils2.d(TAG) { "checkFromCloud, entityList: $entityList" }
            return entityList
        } else {
            LogUtils2.e(TAG, "checkFromCloud error, " + resultEntity?.message + ",")
        }
        // A null result tells checkSubdomainAvailable to skip the cache update and the
        // notification.
        return null
    }

    suspend fun checkSubdomainAvailable(checkFromCloudList: List<String>) {
        mutex.withLock {
            LogUtils2.i(TAG, "checkSubdomainAvailable cloudList = $checkFromCloudList")
            val result = checkFromCloud(checkFromCloudList)
            if (result != null) {
                // The old rows are deleted before the insert, so an id whose answer produced no
                // rows keeps no stale entry and is later reported closed.
                deleteServiceCache(checkFromCloudList)
                storeQueryResponse(result)
                // Reads back the rows just stored for the requested ids; a null result becomes an
                // empty list.
                val list = CloudEntityManager.getInstance().subdomainServiceDao.getSubdomainServicesByIds(checkFromCloudList)
                val subdomainServiceEntityList = list ?: ArrayList()
                // Keeps the first element of each pair whose second element is true.
                val checkOpenList = SwitchProviderHelper.checkQueryResponse(subdomainServiceEntityList).filter { it.second }.map {
                    it.first
                }
                // Every requested id that did not pass counts as closed; with requests a, b, c and
                // open b, the closed list is a, c.
                val closeList = checkFromCloudList.minus(checkOpenList)
                LogUtils2.d(TAG) { "checkSubdomainAvailable, checkOpenList: $checkOpenList, closeList: $closeList" }
                SwitchProviderHelper.notifySubdomainStatusChange(checkOpenList, closeList)
            } else {
                LogUtils2.i(TAG, "checkSubdomainAvailable error!")
            }
        }
    }

    companion object {
        private const val TAG = "QuerySubdomainImp"

        @JvmField
        var currentCall: Call<CloudResponse<List<QueryResponse>>>? = null

        /**
         * 删除service缓存
         */
        fun deleteServiceCache(idList: List<String>) {
            CloudEntityManager.getInstance()
            // Removes the cached rows for these ids and logs the count that the DAO returns.
            val count = SafeSubdomainServiceDao().deleteSubdomainServices(idList)
            LogUtils2.i(TAG, " deleteServiceCacheNum = $count")
        }

        /**
         * Reads the platform-version number from the package's useSoftware JSON object, and
         * returns -1 when useSoftware is null, is not an object, or lacks that key.
         */
        fun getPlatformVersion(it: ServicePkg): Long {
            return if (it.useSoftware?.isJsonObject == true) {
                it.useSoftware?.asJsonObject?.get("platform-version")?.asLong ?: -1
            } else {
                -1
            }
        }

        /**
         * 存储或者更新服务缓存表
         */
        @JvmStatic
        fun storeQueryResponse(serviceInfoList: List<SubdomainServiceEntity>) {
            CloudEntityManager.getInstance()
            // Hands a mutable copy of the list to the DAO and logs the insert count it returns.
            val count = SafeSubdomainServiceDao().insertSubdomainServices(serviceInfoList.toMutableList())
            LogUtils2.i(TAG, "storeQueryResponse, insertNum = $count")
        }
    }

}
