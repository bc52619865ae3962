/*
 * Decides which subdomains count as enabled and which brand codes belong to a subdomain, using
 * locally enabled services, a database cache of cloud query rows and background cloud queries, and
 * reports results to other components through content provider calls. checkSubdomainAvailable
 * takes local matches from checkFromLocal, then cached rows judged by checkQueryResponse, and
 * launches a background task for names with no fresh cache row. getBrandCodes answers at once from
 * cached rows; when any row is stale it starts a coroutine that calls getBrandCodesFromCloud and
 * then notifyBrandCodesUpdated. That coroutine writes the cache only while its timestamp still
 * equals requestNonactiveTimestampMs, and the job field lets a newer call cancel an older refresh.
 * notifyAdviceSettingsToCheckSubdomain first asks the settings provider and, if that fails,
 * rechecks the saved list and calls notifySubdomainStatusChange.
 */
package com.garsatia.server.content.discover.discover.switchs

import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.advice.AdviceAuthorityHelper
import app.seedling.SeedlingCacheInfo as ServiceInfo
import context.AppContextHolder
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.ListLogSupplier
import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.NotifySettingMessage
import com.oplus.ums.card.configuration.data.CardConfigHelper2
import com.oplus.ums.card.configuration.data.EntityGroupMessage
import com.oplus.ums.card.configuration.data.ListLogSupplier as CloudListLogSupplier
import com.oplus.ums.card.configuration.data.ResponseBodyMessage
import com.oplus.ums.card.configuration.repository.cloud.DeleteConfigLogSupplier
import com.oplus.ums.card.configuration.repository.cloud.LocalEntitiesMessage
import com.oplus.ums.card.configuration.repository.local.impl.LogUtils2 as ImplLogHelper
import com.oplus.ums.card.configuration.repository.local.impl.ParsedEntitiesMessage
import com.oplus.ums.card.configuration.repository.local.impl.SubdomainMessage
import com.oplus.ums.card.configuration.repository.local.proxy.ServiceIdsCallback
import com.garsatia.server.common.utils.CacheTimeConfig
import com.oplus.ums.common.utils.FeatureUtils
import androidx.window.embedding.RepositoryTaskSupplier
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.MainSwitchStatusHelper
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.server.connect.ploy.http.QueryRequest
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.content.discover.map.MappingUpdater
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSubdomainServiceDao
import com.garsatia.server.repository.db.service_govern_db.entity.SubdomainServiceEntity
import com.garsatia.server.repository.support.SubdomainServiceRepository
import com.garsatia.server.repository.support.SeedlingInfoLookup
import com.garsatia.server.repository.util.SubdomainAuthenticationUtil
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random
import kotlin.random.nextInt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import com.garsatia.server.content.servicecore.core.ServiceGovernInitializer
import com.oplus.ums.common.switches.AssistantAgreementStatus
import com.oplus.ums.common.thread.ThreadPools
import filterdata.SeedlingChecker
import localservice.LocalServiceManager
import localservice.getEnabledSubdomains

/**
 * SwitchProviderHelper 提供对意图种子状态的查询，包括端侧缓存和云侧查询
 *
 * 维护一套内部缓存机制，用于存储已查询到的端侧种子状态信息，以避免总是需要依赖云侧交互
 */
object SwitchProviderHelper {

    /**
     * 追踪查询请求状态的时间戳，用于见证或去除过期的查询请求
     */
    @JvmField
    val requestNonactiveTimestampMs = AtomicLong(0L)

    /**
     * 维护意图探索开关状态的原子布尔值，用于标记隐私开关的状态
     */
    @JvmField
    val breenoPrivacySwitch = AtomicBoolean(false)

    /**
     * Runs once, when the object is first touched, so cloud config is prepared before any member
     * is used; checkSubdomainAvailable calls it again before it reads the DAO.
     */
    init {
        ServiceGovernInitializer.initCloudConfig()
    }

    /**
     * 关联意图服务订阅信息的仓库实例
     */
    @JvmField
    val subRepository = SubdomainServiceRepository()

    /**
     * 懒加载方式获取QuerySubdomainImp的实例，用于向云侧查询意图信息
     */
    @JvmField
    val querySubdomainImpLazy: Lazy<QuerySubdomainImp> = lazy { QuerySubdomainImp() }

    /**
     * 懒加载方式获取GovernServiceRepository的实例，用于处理与意图服务治理相关的数据操作
     */
    @JvmField
    val governServiceRepositoryLazy: Lazy<SeedlingInfoLookup> = lazy { SeedlingInfoLookup() }

    /**
     * 向外部组件通报意图服务状态变更的函数
     *
     * 该方法通过系统提供的内容提供者机制，向外部应用通知意图服务状态的变化。
     */
    @JvmStatic
    fun notifySeedlingChangeToSetting(): Bundle? {
        LogUtils2.d(TAG, NotifySettingMessage(5))
        // An empty bundle is sent as the call extras; the provider gets no arguments.
        val bundle = Bundle()
        var result: Bundle? = null
        try {
            // A null client (provider not resolvable) leaves result null; use closes the client
            // after the call.
            AppContextHolder.getContext().contentResolver.acquireUnstableContentProviderClient(AdviceAuthorityHelper.umsStateUri)?.use { client ->
                result = client.call(UMS_SERVICE_STATE_CHANGED, null, bundle)
            }
        } catch (e: Throwable) {
            LogUtils2.w(TAG, "notifySeedlingChangeToSetting., acquireUnstableContentProviderClient e =$e")
        }
        // notifyAdviceSettingsToCheckSubdomain reads UMS_STATE_CHANGED_RESULT from this bundle;
        // null means the fallback recheck runs.
        return result
    }

    /**
     * 验证查询结果
     *
     * 按云侧状态码处理：5（可用）、10（需要校验平台版本与应用版本）、15（不可用）
     *
     * @param response 验证查询响应列表
     */
    @JvmStatic
    fun checkQueryResponse(response: List<SubdomainServiceEntity>): ArrayList<Pair<String, Boolean>> {
        LogUtils2.d(TAG, QueryResponseMessage(response, 0))
        val resultList = ArrayList<Pair<String, Boolean>>()
        // Status-10 rows are grouped by subdomain, so a subdomain with several service packages is
        // judged once as a group.
        val canBeQueryInCloudMaybe = mutableMapOf<String, MutableList<SubdomainServiceEntity>>()
        for (element in response) {
            when (element.cloudStatus) {
                // Status 5 and 15 rows give a pair immediately; rows with any other status give no
                // pair. A subdomain can still get more than one pair, for example one from a
                // status-5 row and one from its status-10 group.
                5 -> resultList.add(Pair(element.subdomain, true))
                10 -> {
                    // A list in the map always holds at least one entity, because it is created
                    // with one; so this branch appends, and the else branch creates the first
                    // list.
                    if (canBeQueryInCloudMaybe[element.subdomain]?.isNotEmpty() == true) {
                        canBeQueryInCloudMaybe[element.subdomain]?.add(element)
                    } else {
                        canBeQueryInCloudMaybe[element.subdomain] = arrayListOf(element)
                    }
                }
                15 -> resultList.add(Pair(element.subdomain, false))
            }
        }
        canBeQueryInCloudMaybe.entries.forEach { entry ->
            val subdomainServiceEntityList = entry.value
            var needEnable = true
            LogUtils2.d(TAG, EntityGroupMessage(subdomainServiceEntityList, 1))
            val platformVersionCheckResult: Boolean
            // Every group is non-empty, so this branch runs for each entry; the else branch only
            // covers an empty list.
            if (subdomainServiceEntityList.isNotEmpty()) {
                val serviceInfoList = ArrayList<ServiceInfo>()
                subdomainServiceEntityList.forEach { entity ->
                    val serviceType = when (entity.type) {
                        "seedling" -> 100
                        "rpk" -> 1
                        "apk" -> 2
                        else -> 4
                    }
                    // Missing ids become an empty string and missing versions become -1, so the
                    // checker gets a value for every field.
                    serviceInfoList.add(
                        ServiceInfo(
                            entity.servicePkgId ?: "",
                            entity.servicePkgVersion ?: -1L,
                            null,
                            null,
                            entity.subdomain,
                            null,
                            -1,
                            "",
                            serviceType,
                            entity.minPlatformVersion ?: -1L,
                            entity.hostPkgName,
                            null,
                            entity.minHostVersion ?: -1L,
                            -1
                        )
                    )
                }
                // 校验平台版本
                SeedlingChecker.checkSeedlings(serviceInfoList)
                // Items whose state is 0 after checkSeedlings count as passing; one passing
                // package makes the whole group pass.
                val serviceCheckedList = ArrayList<ServiceInfo>()
                serviceInfoList.forEach { service ->
                    if (service.state == 0) serviceCheckedList.add(service)
                }
                platformVersionCheckResult = serviceCheckedList.isNotEmpty()
            } else {
                platformVersionCheckResult = false
            }
            LogUtils2.d(TAG, ClientResultMessage(entry, platformVersionCheckResult))
            // The subdomain must also pass the metadata and auth check. Example: "x" has two
            // status-10 packages, one passes the platform check and the auth check returns true,
            // so ("x", true) is added; if the auth check returns false, ("x", false) is added.
            val minAppVersionCheckResult = SubdomainAuthenticationUtil.checkMetaDataAndAuth(entry.key)
            LogUtils2.d(TAG, ResultMessage(entry, minAppVersionCheckResult))
            // needEnable starts as true, so the result is just the AND of the two checks.
            needEnable = needEnable && platformVersionCheckResult && minAppVersionCheckResult
            resultList.add(Pair(entry.key, needEnable))
        }
        ServiceListLogger.logServiceList("checkQueryResponse resultList = ", resultList, TAG)
        return resultList
    }

    /**
     * 验证特定意图名称的服务是否可用
     *
     * 该方法会检查服务是否在端侧可用，并尝试从缓存中查询，其余意图交由云侧查询。
     *
     * @param subdomainList 验证的意图名称列表
     */
    @JvmStatic
    fun checkSubdomainAvailable(subdomainList: ArrayList<String>): ArrayList<String> {
        LogUtils2.i(TAG, "checkSubdomainAvailable subdomainList $subdomainList")
        // 端侧如果有目标服务的集合：enableLocalList。subdomainExceptLocalList为，enableLocalList的补集
        val enableLocalList: ArrayList<String> = subdomainList.checkFromLocal()
        // A copy is made so removeAll does not change the caller's list.
        val subdomainExceptLocalList = ArrayList(subdomainList).apply {
            removeAll(enableLocalList)
        }
        LogUtils2.i(TAG, "enableLocalList $enableLocalList,subdomainExceptLocalList = $subdomainExceptLocalList")

        // 缓存的服务是否在可用范围内
        ServiceGovernInitializer.initCloudConfig()
        // A null DAO result is treated as an empty cache.
        val allInCache: List<SubdomainServiceEntity> = SafeSubdomainServiceDao().getAllSubdomainServices() ?: ArrayList()
        val enableCacheList = ArrayList<String>()
        if (subdomainExceptLocalList.isNotEmpty()) {
            // The whole cache is judged, not only the requested names. Any true pair puts a name
            // in the set, even if another row for the same name gave false.
            val resultList = checkQueryResponse(allInCache)
            val cacheEnableNameSet = HashSet<String>()
            for (element in resultList) {
                if (element.second) {
                    cacheEnableNameSet.add(element.first)
                }
            }
            val cacheCheckedSubdomainList =
                subdomainExceptLocalList.intersect(cacheEnableNameSet)
            enableCacheList.addAll(cacheCheckedSubdomainList)
            LogUtils2.i(TAG, "checkFromCache done, enableList = $enableCacheList")
        }

        // 缓存中仍在有效期内的意图
        val now = System.currentTimeMillis()
        val inTimeCacheSubdomains = ArrayList<String>()
        for (entity in allInCache) {
            // A row is fresh while createTime + randomTime + cacheValidTime is later than now.
            // Example: created at 0 with randomTime 600,000, and a cacheValidTime of, say,
            // 3,600,000: the row is fresh until now reaches 4,200,000 ms.
            if (entity.randomTime + entity.createTime + CacheTimeConfig.cacheValidTime > now) {
                inTimeCacheSubdomains.add(entity.subdomain)
            }
        }
        // One subdomain can have several rows, one per service package, so names are
        // de-duplicated.
        val inTimeCache = inTimeCacheSubdomains.distinct().toList()
        LogUtils2.i(TAG, "getInTimeCache inTimeCache resultList = $inTimeCache")

        // 再次排除开头check阶段检测到的以及cache中有结果的服务列表
        val needToQueryCloudSubdomainList = ArrayList(subdomainExceptLocalList).apply {
            removeAll(enableLocalList)
            removeAll(inTimeCache)
        }

        // 对仍需云侧查询的意图发起查询
        if (MainSwitchStatusHelper.getStatus()) {
            // The task gets needToQueryCloudSubdomainList and runs on a background dispatcher;
            // this method does not wait for it, so nothing it produces enters this call's result.
            ThreadPools.execute {
                GlobalScope.launch(
                    ThreadPools.backgroundDispatcher(),
                    block = SwitchProviderHelperCheckSubdomainAvailableClosure1x1(needToQueryCloudSubdomainList)
                )
            }
        }

        // Local names come first, then cache names. The two cannot overlap, because the cache
        // names are drawn from the non-local names.
        val result = ArrayList<String>()
        result.addAll(enableLocalList)
        result.addAll(enableCacheList)
        // Computed only for the log line below; the caller derives its own disable list.
        val disableList = subdomainList.filter { it !in result }

        LogUtils2.i(TAG, "checkSubdomainAvailable done, enableList = $result,\nunableList = $disableList")
        return result
    }

    /**
     * 获取与子域名关联的品牌代码列表操作
     *
     * 该方法首先从可能的缓存中检索子域名实体列表，然后检查所有实体是否均处于有效的缓存周期内
     *
     * @param subdomain 子域名名称
     */
    @JvmStatic
    fun getBrandCodes(subdomain: String): List<String> {
        LogUtils2.d(TAG, SubdomainMessage(subdomain, 1))
        // A null repository result is replaced by an empty list, which isExpired treats as
        // expired.
        var subdomainEntityList = subRepository.getSubdomainServicesBySubdomain(subdomain)
        if (subdomainEntityList == null) {
            subdomainEntityList = arrayListOf()
        }

        LogUtils2.d(TAG, LocalEntitiesMessage(subdomainEntityList, 1))

        // The answer comes from cached rows only; a cloud refresh started below never changes this
        // call's return value.
        val localBrandCodes = getBrandCodesAfterCheckPlatformVersion(subdomainEntityList)
        LogUtils2.i(TAG, "getBrandCodes localBrandCodes $localBrandCodes")
        // 判断数据是否过期，若其中有一个过期那么重新拉取数据刷新所有的service_pkg_id的品牌列表
        val needToUpdate = isExpired(subdomainEntityList)
        LogUtils2.d(TAG, "getBrandCodes needToUpdate $needToUpdate")
        if (needToUpdate) {
            // 当已有请求时，取消旧请求
            job?.takeIf { it.isActive }?.cancel()
            // The coroutine reads this stamp back as oldTime, and getBrandCodesFromCloud writes
            // the cache only if the stamp is unchanged. A later call that restamps therefore stops
            // an older response from replacing the cache.
            requestNonactiveTimestampMs.set(System.nanoTime())
            // The single scheduled executor runs refresh coroutines one at a time.
            val executor = ThreadPools.singleScheduledExecutor
            job = GlobalScope.launch(executor.asCoroutineDispatcher()) {
                LogUtils2.i(TAG, "getBrandCodes getBrandCodesFromCloud")
                val oldTime = requestNonactiveTimestampMs.get()
                val success = getBrandCodesFromCloud(subdomain, oldTime)
                // null means the request or response failed. An empty list is not null, so it
                // still leads to a notification with an empty code list.
                if (success != null) {
                    LogUtils2.d("QuerySubdomainImp", ListLogSupplier(success, 2))
                    // When either gate is off, the cache has already been rewritten by
                    // getBrandCodesFromCloud; only the notification is skipped.
                    if (FeatureUtils.isAssistantAgreementSupported()) {
                        // Only STATUS_OFF blocks here; STATUS_EXCEPTION lets the notification
                        // through.
                        if (getAssistantAgreementStatus(AppContextHolder.getContext()) == AssistantAgreementStatus.STATUS_OFF) {
                            LogUtils2.i(
                                TAG,
                                "notifySubdomainBrandCodeListChange, assistantAgreementStatus is STATUS_OFF"
                            )
                            return@launch
                        }
                    } else {
                        // Without agreement support, the atomic privacy switch field decides; its
                        // default false blocks notifications until something sets it.
                        if (!breenoPrivacySwitch.get()) {
                            LogUtils2.i(
                                TAG,
                                "notifySubdomainBrandCodeListChange, breenoPrivacySwitch is STATUS_OFF"
                            )
                            return@launch
                        }
                    }
                    LogUtils2.i(
                        TAG,
                        "notifySubdomainBrandCodeListChange, subdomain:$subdomain,brandCodeList:$success"
                    )
                    notifyBrandCodesUpdated(
                        subdomain,
                        success.toList()
                    )
                } else {
                    LogUtils2.i("QuerySubdomainImp", "getBrandCodesFromCloud null because request error")
                }
            }
        }
        // Stale or missing data still returns whatever codes the cached rows give now, possibly an
        // empty list.
        return localBrandCodes
    }

    /**
     * The result comes from the first column of the first row of the provider's query: 1 means
     * STATUS_ON and any other value means STATUS_OFF. No row, a null cursor or a null client gives
     * STATUS_EXCEPTION.
     */
    private fun getAssistantAgreementStatus(context: Context): AssistantAgreementStatus {
        val result = runCatching {
            val uri = guiderConfigUri
            context.contentResolver.acquireUnstableContentProviderClient(uri)?.use { client ->
                client.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        if (cursor.getInt(0) == 1) {
                            AssistantAgreementStatus.STATUS_ON
                        } else {
                            AssistantAgreementStatus.STATUS_OFF
                        }
                    } else {
                        AssistantAgreementStatus.STATUS_EXCEPTION
                    }
                }
            } ?: AssistantAgreementStatus.STATUS_EXCEPTION
        }
        // An exception inside runCatching is logged here, and getOrDefault below turns it into
        // STATUS_EXCEPTION.
        result.exceptionOrNull()?.let {
            LogUtils2.e("AssistantAgreementQuery", "getAssistantAgreementStatus error", it)
        }
        val status = result.getOrDefault(AssistantAgreementStatus.STATUS_EXCEPTION)
        LogUtils2.i("AssistantAgreementQuery", "getAssistantAgreementStatus result = $status")
        return status
    }

    private fun notifyBrandCodesUpdated(subdomain: String, brandCodeList: List<String>) {
        val data = Bundle().apply {
            // The key is the prefix plus the subdomain, for example "weather" becomes
            // "context_aware_weather", and the value is the code list.
            putStringArrayList("$SUBDOMAIN_PREFIX$subdomain", ArrayList(brandCodeList))
        }
        try {
            // Failure to reach the provider is logged and swallowed; the refreshed cache stays in
            // place either way.
            AppContextHolder.getContext().contentResolver.acquireUnstableContentProviderClient(Uri.parse(AdviceAuthorityHelper.sceneLazy.value))?.use { client ->
                client.call(NOTIFY_BRAND_CODES_UPDATED, null, data)
            }
        } catch (e: Throwable) {
            ImplLogHelper.logError(
                "notifySubdomainBrandCodeListChange, acquireUnstableContentProviderClient e =",
                e,
                TAG
            )
        }
    }

    /**
     * Builds the list in two ways. Rows without a servicePkgId add their comma-split codes
     * directly. Rows with an id add their stored brandCodes only if that id passes the platform
     * check. Example: A (no id, "b1,b2") and B (id p1, "b2", passes) give [b1, b2, b2], then [b1,
     * b2].
     */
    @JvmStatic
    fun getBrandCodesAfterCheckPlatformVersion(subdomainEntityList: List<SubdomainServiceEntity>): List<String> {
        return if (subdomainEntityList.isEmpty()) emptyList() else {
            val brandCodeList = ArrayList<String>()
            val checkPlatformVersionList = ArrayList<ServiceInfo>()
            try {
                subdomainEntityList.forEach { entity ->
                    val brandCodes = entity.brandCodes
                    // Null codes and the "emptyBrandCodes" marker written by
                    // getBrandCodesFromCloud contribute nothing and are not version-checked.
                    if (brandCodes != null && brandCodes != "emptyBrandCodes") {
                        // 服务没有服务包ID时直接取其品牌列表，否则加入平台版本校验列表
                        isServiceNotInCloudAndNotNeedPlatformVersionCheck(
                            brandCodes,
                            entity,
                            brandCodeList,
                            checkPlatformVersionList
                        )
                    }
                }
                LogUtils2.d(TAG, DeleteConfigLogSupplier(checkPlatformVersionList, 1))
                if (checkPlatformVersionList.isNotEmpty()) {
                    // All packages are checked in one batch; only ids that pass come back.
                    val serviceIdsAfterCheckPlatformVersionList = getServiceIdsAfterCheckPlatformVersion(checkPlatformVersionList)
                    subdomainEntityList.forEach { entity ->
                        if (entity.servicePkgId in serviceIdsAfterCheckPlatformVersionList) {
                            // A passing row's brandCodes string is added as stored, without
                            // splitting.
                            entity.brandCodes?.let { brandCodeList.add(it) }
                        }
                    }
                }
            } catch (e: Throwable) {
                LogUtils2.debug(TAG, "getBrandCodesAfterCheckPlatformVersion, fail exception:" + e.message)
            }
            LogUtils2.d(TAG, DecisionResultLogSupplier(brandCodeList, 0))
            // distinct keeps the first occurrence of each code, in order.
            val brandCodeListAfterDistinct = brandCodeList.distinct()
            LogUtils2.i(
                TAG,
                "getBrandCodesAfterCheckPlatformVersion brandCodeListAfterDistinct = $brandCodeListAfterDistinct"
            )
            return brandCodeListAfterDistinct
        }
    }

    @JvmStatic
    fun getServiceIdsAfterCheckPlatformVersion(needCheckedList: ArrayList<ServiceInfo>): List<String> {
        // Returns early so the checker is never called with an empty list.
        if (needCheckedList.isEmpty()) {
            return emptyList()
        }
        // 校验平台版本号，如果不符合则移除
        SeedlingChecker.checkSeedlings(needCheckedList)
        // The state of each item is read after checkSeedlings has run on the list; items at 0
        // pass.
        val successList = needCheckedList.filter { it.state == 0 }
        LogUtils2.d(
            TAG,
            ServiceIdsCallback(successList, 1)
        )
        // Passing items with a null serviceId are dropped.
        val serviceIdList = successList.mapNotNull { it.serviceId }
        ServiceListLogger.logServiceList(
            "getServiceIdsAfterCheckPlatformVersion serviceIdList = ",
            ArrayList(serviceIdList),
            TAG
        )
        return serviceIdList
    }

    /**
     * Returns nothing; it appends to one of the two lists passed in, which
     * getBrandCodesAfterCheckPlatformVersion then uses.
     */
    @JvmStatic
    fun isServiceNotInCloudAndNotNeedPlatformVersionCheck(
        elementBrandCodes: String,
        element: SubdomainServiceEntity,
        brandCodeList: ArrayList<String>,
        checkPlatformVersionList: ArrayList<ServiceInfo>
    ) {
        if (element.servicePkgId.isNullOrEmpty()) {
            // The split is on "," with no trimming, so "a,,b" gives "a", "" and "b".
            val codes =
                elementBrandCodes.split(",").toTypedArray()
            brandCodeList.addAll(codes)
            return
        }
        // Same type mapping as in checkQueryResponse; the two copies must be kept in step, or the
        // two paths will judge the same package differently.
        val serviceType = when (element.type) {
            "seedling" -> 100
            "rpk" -> 1
            "apk" -> 2
            else -> 4
        }
        val serviceInfo = ServiceInfo(
            element.servicePkgId ?: "",
            element.servicePkgVersion ?: -1L,
            null,
            null,
            element.subdomain,
            null,
            -1,
            "",
            serviceType,
            element.minPlatformVersion ?: -1L,
            element.hostPkgName,
            null,
            element.minHostVersion ?: -1L,
            -1
        )
        checkPlatformVersionList.add(serviceInfo)
    }

    /**
     * 从云侧查询意图的品牌列表，写入缓存后返回经过平台版本校验的品牌列表，请求失败时返回null
     */
    private fun getBrandCodesFromCloud(
        queryParam: String,
        nonActiveTime: Long,
    ): List<String>? {
        val querySubdomainImp = querySubdomainImpLazy.value
        // currentCall is shared through QuerySubdomainImp; a call that has already started is
        // cancelled so only the newest request stays in flight.
        if (QuerySubdomainImp.currentCall?.isExecuted == true) {
            QuerySubdomainImp.currentCall?.cancel()
        }
        CardConfigHelper2.logMessage("getBrandCodesFromCloud subdomain = ", queryParam, "QuerySubdomainImp")
        val call = querySubdomainImp.seedlingApi.querySubdomainEntity(listOf(QueryRequest(queryParam, 2)))
        // Stored before execute so that a concurrent request can cancel this one.
        QuerySubdomainImp.currentCall = call
        val body = try {
            call?.execute()?.body()
        } catch (e: IOException) {
            LogUtils2.i("QuerySubdomainImp", "getBrandCodesFromCloud request failed, e = $e")
            QuerySubdomainImp.currentCall = null
            return null
        }
        LogUtils2.d("QuerySubdomainImp", ResponseBodyMessage(body, 6))
        // Cleared after both success and failure so a finished call is not cancelled later.
        QuerySubdomainImp.currentCall = null
        // A missing body or a body not marked as success gives null, which getBrandCodes logs as a
        // request error; the cache is left unchanged.
        if (body == null || !body.isSuccess) {
            LogUtils2.i("QuerySubdomainImp", "getFromCloud error, code = ${body?.code}, msg = ${body?.message}")
            return null
        }
        val queryResponseList = body.data ?: emptyList()
        LogUtils2.d("QuerySubdomainImp", CloudListLogSupplier(queryResponseList, 1))
        // An empty data list returns early, so the old cache rows are neither deleted nor
        // replaced.
        if (queryResponseList.isEmpty()) {
            return emptyList()
        }
        val subdomainEntityList = ArrayList<SubdomainServiceEntity>()
        val createTime = System.currentTimeMillis()
        // 缓存有效期随机延长0~3600秒
        val randomTime = Random.nextInt(0..3600) * 1000L
        for (queryResponse in queryResponseList) {
            when (queryResponse.cloudStatus) {
                5 -> {
                    LogUtils2.d("QuerySubdomainImp") { "getFromCloud SERVICE_SWITCH_OPEN, response = $queryResponse" }
                    val brands = queryResponse.brands
                    // Non-empty codes are joined with commas, for example ["a", "", "b"] gives
                    // "a,b". If every code is empty the row gets the "emptyBrandCodes" marker.
                    // This row has no servicePkgId, so its codes are later used without a version
                    // check.
                    if (!brands.isNullOrEmpty()) {
                        var brandCodes = ""
                        for (brand in brands) {
                            if (brand.brandCode.isEmpty()) {
                                continue
                            }
                            brandCodes = if (brandCodes.isNotEmpty()) {
                                "$brandCodes,${brand.brandCode}"
                            } else {
                                brand.brandCode
                            }
                        }
                        val joinedBrandCodes = if (brandCodes.isNotEmpty()) brandCodes else "emptyBrandCodes"
                        subdomainEntityList.add(
                            SubdomainServiceEntity(
                                subdomain = queryResponse.subdomain,
                                cloudStatus = queryResponse.cloudStatus,
                                brandCodes = joinedBrandCodes,
                                createTime = createTime,
                                randomTime = randomTime
                            )
                        )
                    }
                    val servicePkgs = queryResponse.servicePkgs
                    if (!servicePkgs.isNullOrEmpty()) {
                        for (servicePkg in servicePkgs) {
                            // One row per service package; a null or empty code becomes the
                            // marker, which getBrandCodesAfterCheckPlatformVersion skips.
                            val brandCode = servicePkg.brandCode?.takeIf { it.isNotEmpty() } ?: "emptyBrandCodes"
                            subdomainEntityList.add(
                                SubdomainServiceEntity(
                                    queryResponse.subdomain,
                                    queryResponse.cloudStatus,
                                    servicePkg.servicePkgId,
                                    servicePkg.servicePkgVersion,
                                    servicePkg.type,
                                    servicePkg.hostPkgName,
                                    servicePkg.hostCompName,
                                    servicePkg.minHostVersion,
                                    QuerySubdomainImp.getPlatformVersion(servicePkg),
                                    brandCode,
                                    createTime,
                                    randomTime
                                )
                            )
                        }
                    }
                    // A status-5 subdomain with neither brands nor packages still gets one marker
                    // row, so the subdomain has a cached row.
                    if (queryResponse.brands.isNullOrEmpty() && queryResponse.servicePkgs.isNullOrEmpty()) {
                        subdomainEntityList.add(
                            SubdomainServiceEntity(
                                subdomain = queryResponse.subdomain,
                                cloudStatus = queryResponse.cloudStatus,
                                brandCodes = "emptyBrandCodes",
                                createTime = createTime,
                                randomTime = randomTime
                            )
                        )
                    }
                }
                // Status 10 stores only package rows. With no packages, no row is stored for the
                // subdomain.
                10 -> {
                    val servicePkgs = queryResponse.servicePkgs
                    if (!servicePkgs.isNullOrEmpty()) {
                        for (servicePkg in servicePkgs) {
                            val brandCode = servicePkg.brandCode?.takeIf { it.isNotEmpty() } ?: "emptyBrandCodes"
                            subdomainEntityList.add(
                                SubdomainServiceEntity(
                                    queryResponse.subdomain,
                                    queryResponse.cloudStatus,
                                    servicePkg.servicePkgId,
                                    servicePkg.servicePkgVersion,
                                    servicePkg.type,
                                    servicePkg.hostPkgName,
                                    servicePkg.hostCompName,
                                    servicePkg.minHostVersion,
                                    QuerySubdomainImp.getPlatformVersion(servicePkg),
                                    brandCode,
                                    createTime,
                                    randomTime
                                )
                            )
                        }
                    } else {
                        LogUtils2.d("QuerySubdomainImp") { "response is SERVICE_SWITCH_OPEN_PHONE, but servicePkgs is empty,response = $queryResponse" }
                    }
                }
                // Status 15 stores a single row without a brandCodes argument; rows with any other
                // status are not stored.
                15 -> subdomainEntityList.add(
                    SubdomainServiceEntity(
                        subdomain = queryResponse.subdomain,
                        cloudStatus = queryResponse.cloudStatus,
                        createTime = createTime,
                        randomTime = randomTime
                    )
                )
            }
        }
        LogUtils2.d("QuerySubdomainImp", ParsedEntitiesMessage(subdomainEntityList, 1))
        LogUtils2.d("QuerySubdomainImp", CardListLogSupplier(subdomainEntityList, 0))
        // 只有当前请求仍是最新请求时才更新缓存
        synchronized(querySubdomainImp) {
            // A mismatch means a newer getBrandCodes call has restamped, so this older response
            // does not replace the cache.
            if (nonActiveTime == requestNonactiveTimestampMs.get()) {
                // Only rows for this subdomain are deleted before the new rows are stored.
                QuerySubdomainImp.deleteServiceCache(listOf(queryParam))
                QuerySubdomainImp.storeQueryResponse(subdomainEntityList)
            }
        }
        // The codes are computed from the fresh rows even when the cache write was skipped.
        return getBrandCodesAfterCheckPlatformVersion(subdomainEntityList)
    }

    /**
     * 判断是否过期
     *
     * @param subdomainEntityList 传入的条目数据
     */
    private fun isExpired(subdomainEntityList: List<SubdomainServiceEntity>): Boolean {
        // An empty list returns true, so a subdomain that has never been cached is always queried.
        if (subdomainEntityList.isNotEmpty()) {
            // 如果有一个不满足就return
            val now = System.currentTimeMillis()
            val expired = subdomainEntityList.any {
                // A single row that is past its validity, or that has null or empty brandCodes,
                // makes the whole set stale. Example: one row created 10 minutes ago and another
                // created 2 hours ago, with a cacheValidTime of 1 hour and no random extension,
                // give true.
                val needUpdate = (it.createTime + it.randomTime + CacheTimeConfig.cacheValidTime <= now || it.brandCodes.isNullOrEmpty())
                needUpdate
            }
            return expired
        }
        // 如果资料库中服务id还没有数据，返回true
        return true
    }

    /**
     * 检查本地数据库中的意图种子有无对应应用
     */
    private fun ArrayList<String>.checkFromLocal(): ArrayList<String> {
        // An empty receiver returns without initialising LocalServiceManager.
        if (isEmpty()) {
            return ArrayList()
        }
        // Initialised with the application context before getInstance is used.
        LocalServiceManager.init(AppContextHolder.getContext())
        // A null DAO result becomes an empty mutable list, so preset subdomains can still be
        // added.
        val enableServices: MutableList<String> =
            LocalServiceManager.getInstance().serviceDao.getEnabledSubdomains()?.toMutableList() ?: ArrayList()
        // 计算意图对应的应用种子id list
        val serviceIdToSubdomainMap = MappingUpdater.getServiceIdToSubdomainMap()
        // 在端侧预置数据中查找
        val seedlingResult = governServiceRepositoryLazy.value.findSeedlingInfos(serviceIdToSubdomainMap.keys.toList())
        if (seedlingResult != null) {
            for (seedling in seedlingResult) {
                val subdomain = serviceIdToSubdomainMap[seedling.serviceId]
                // Null, empty and already-present subdomains are skipped, so each name appears
                // once.
                if (subdomain != null && subdomain.isNotEmpty() && !enableServices.contains(subdomain)) {
                    enableServices.add(subdomain)
                    LogUtils2.d(TAG) { "checkFromLocal, preset seedling ${seedling.serviceId} adds $subdomain" }
                }
            }
        }
        val localSubdomainSet = enableServices.toHashSet()
        LogUtils2.i(TAG, "checkFromLocal , unCheckedList = $this")
        LogUtils2.i(TAG, "checkFromLocal , localSubDomain = $localSubdomainSet")
        // The intersection keeps the receiver's order and drops duplicate names.
        return ArrayList(this.intersect(localSubdomainSet))
    }

    private const val TAG = "SwitchProviderHelper"

    /**
     * Prefix added to subdomain names in the bundles sent by notifyBrandCodesUpdated and
     * notifySubdomainStatusChange.
     */
    private const val SUBDOMAIN_PREFIX = "context_aware_"

    /**
     * Shared-preferences key of the saved subdomain list, stored as names joined by "&".
     */
    private const val SUBDOMAIN_LIST = "subdomainList"

    private const val NOTIFY_BRAND_CODES_UPDATED = "notifyBrandCodesUpdated"

    private const val UMS_SERVICE_STATE_CHANGED = "ums_service_state_changed"

    /**
     * Bundle key read from the settings provider's reply; true means the settings side handled the
     * change.
     */
    private const val UMS_STATE_CHANGED_RESULT = "ums_state_changed_result"

    /**
     * 通知设置侧意图服务状态变更，未成功时重新校验本地保存的意图列表并通知其启用状态
     */
    @JvmStatic
    fun notifyAdviceSettingsToCheckSubdomain() {
        LogUtils2.d(TAG, RepositoryTaskSupplier(4))
        // The serial dispatcher runs successive notifications one at a time.
        GlobalScope.launch(ThreadPools.serialDispatcher()) {
            // A one-element array acts as a mutable flag; it stays false if the call throws.
            val notifyResult = booleanArrayOf(false)
            try {
                val result = notifySeedlingChangeToSetting()
                // A null bundle or a missing key gives false, which leads to the local recheck.
                notifyResult[0] = result?.getBoolean(UMS_STATE_CHANGED_RESULT) ?: false
            } catch (e: Throwable) {
                LogUtils2.i(TAG, "notifySeedlingChangeToSetting failed")
            }
            LogUtils2.d(TAG, "notifySeedlingChangeToSetting notifyResult = " + notifyResult[0])
            if (notifyResult[0]) {
                return@launch
            }
            // The stored value is cast to String?; a missing entry gives the default "".
            val subdomainEnableResult =
                SharedPrefsUtils.get(AppContextHolder.getContext(), SUBDOMAIN_LIST, "") as String?
            val subdomainList: ArrayList<String> =
                (subdomainEnableResult ?: "").split("&").filterTo(ArrayList()) {
                    it.isNotEmpty()
                }
            // A full recheck, which also launches the background cloud task if the main switch is
            // on.
            val enableList = checkSubdomainAvailable(subdomainList)
            val disableList = subdomainList.filter { it !in enableList }
            // With an empty saved list both lists are empty, and notifySubdomainStatusChange
            // returns without calling the provider.
            notifySubdomainStatusChange(enableList = enableList, disableList = disableList)
        }
    }

    /**
     *  将启用状态和禁用状态的意图列表通知出去
     *
     * @param enableList  启用状态的意图列表
     * @param disableList 禁用状态的意图列表
     */
    @JvmStatic
    fun notifySubdomainStatusChange(
        enableList: List<String>,
        disableList: List<String>
    ) {
        // Nothing is sent when both lists are empty.
        if (enableList.isEmpty() && disableList.isEmpty()) {
            LogUtils2.i(TAG, "notifySubdomainStatusChange, no change, return ")
            return
        }
        LogUtils2.i(TAG, "notifySubdomainStatusChange, enableList:$enableList,disableList:$disableList")
        val enableListWithPrefix = ArrayList<String>()
        val disableListWithPrefix = ArrayList<String>()
        // Each name is prefixed, for example "weather" becomes "context_aware_weather", before it
        // is sent.
        enableList.forEach {
            enableListWithPrefix.add("$SUBDOMAIN_PREFIX$it")
        }
        disableList.forEach {
            disableListWithPrefix.add("$SUBDOMAIN_PREFIX$it")
        }
        val data = Bundle().apply {
            putStringArrayList("enable_sub_domain_ids", ArrayList(enableListWithPrefix))
            putStringArrayList("disable_sub_domain_ids", ArrayList(disableListWithPrefix))
        }
        try {
            // Failure to reach the provider is logged and swallowed; the caller gets no result
            // either way.
            AppContextHolder.getContext().contentResolver.acquireUnstableContentProviderClient(Uri.parse(AdviceAuthorityHelper.sceneLazy.value))
                ?.use { client ->
                    client.call("subDomainEnableStatusChange", null, data)
                }
        } catch (e: Throwable) {
            LogUtils2.w(
                TAG,
                "notifySubdomainStatusChange., acquireUnstableContentProviderClient e =$e"
            )
        }
    }

    /**
     * Holds the most recent brand-code refresh coroutine so that the next expired getBrandCodes
     * call can cancel it while it is still active.
     */
    @JvmField
    var job: Job? = null
}
