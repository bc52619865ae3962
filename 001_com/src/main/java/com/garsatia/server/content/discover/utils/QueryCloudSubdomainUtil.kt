package com.garsatia.server.content.discover.utils

import android.annotation.SuppressLint
import android.net.Uri
import context.AppContextHolder
import cloud.CloudEntityManager
import cloud.CloudEntityStore
import com.oplus.ums.common.logger.LogUtils2 as LogConfig
import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.connect.modle.isOk
import com.garsatia.server.connect.ploy.http.QueryRequest
import com.garsatia.server.connect.ploy.http.QueryResponseV3
import com.garsatia.server.connect.ploy.http.ServicePkgType
import com.garsatia.server.connect.ploy.http.ServicePkgV3
import com.garsatia.server.connect.support.ConnectManager
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity
import com.garsatia.server.repository.support.ServiceIdResolver
import com.garsatia.server.repository.util.SubdomainAuthenticationUtil
import com.garsatia.server.repository.util.toSupportEntry
import com.garsatia.server.setting.backup.utils.SubdomainMoveUtil
import filterdata.SeedlingChecker
import app.prefs.SharedPrefs
import app.seedling.SeedlingCacheInfo
import java.util.Locale

object QueryCloudSubdomainUtil {

    private const val TAG = "QueryCloudSubdomainUtil"

    @JvmField
    val subdomainChangeUri: Uri =
        Uri.parse("content://com.oplus.garsatia.ums.settings/query_subdomain_change")

    @JvmField
    val nordeViaSettingUri: Uri =
        Uri.parse("content://com.oplus.garsatia.ums.settings/query_fluid_cloud_setting")

    /**
     * 语音设置变化通知
     */
    @JvmField
    val voiceChangeUri: Uri =
        Uri.parse("content://com.oplus.garsatia.ums.settings/query_voice_change")

    /**
     * 查询接口查询云端返回时，检查本地查询结果是否可用
     * 1.接口状态码为 5 时，直接可用
     * 2.接口状态码为 10 且存在权重为0的服务包
     * 3.通过SubdomainAuthenticationUtil校验
     */
    @JvmStatic
    fun checkSubdomainAvailable(subdomains: List<String>): List<String> {
        if (AccessUtil.isRestricted()) {
            return listOf()
        }
        LogUtils.i(TAG, "checkSubdomainAvailable subdomains ：$subdomains")
        val queryBeans = CloudEntityStore.subdomainDao().findByNames(subdomains)
        val enabledCloudList = ArrayList<String>()
        LogUtils.d(TAG) { "checkSubdomainAvailable queryBeans: $queryBeans" }
        checkQueryResponse(queryBeans).forEach {
            if (it.second) {
                enabledCloudList.add(it.first)
            }
        }
        LogUtils.i(TAG, "checkSubdomainAvailable enableCloudList ：$enabledCloudList")
        return enabledCloudList.toList()
    }

    /**
     * Collects stale service switches for the given subdomains.
     *
     * This function retrieves all service switches that match the provided subdomains.
     * It then groups these switches by brand code and iterates through them, skipping switches with brand code `"1"`,
     * and collects any that do not match a subdomain and brand code in the provided list of new entities.
     * The collected switches are logged and handed to the cloud switch dao.
     *
     * @param subdomains A list of subdomains to filter the service switches by.
     * @param newEntities A list of new `SubDomainEntity` objects to compare against the retrieved service switches.
     */
    @JvmStatic
    fun saveNewServiceSwitches(
        subdomains: ArrayList<String>,
        newEntities: ArrayList<SubDomainEntity>,
    ) {
        val cloudSwitches: List<ServiceSwitchEntity> =
            CloudEntityStore.serviceSwitchDao().getAll().filter { it.subDomain in subdomains }
        val sourceFailSwitches = ArrayList<ServiceSwitchEntity>()
        // The grouping by brand code does not change which switches are collected; every switch is
        // visited once whichever group it falls in.
        val groupedSwitches = cloudSwitches.groupBy { it.brandCode }
        for ((_, switchEntities) in groupedSwitches) {
            for (switch in switchEntities) {
                // Brand code "1" is skipped, so its switches are never collected for deletion
                // here, even when the refreshed entities no longer list that subdomain and brand.
                if (switch.brandCode == "1") continue
                // A switch is stale only when no new entity has both the same subdomain and the
                // same brand code; a match on subdomain alone does not keep it.
                if (newEntities.none { it.subdomain == switch.subDomain && it.brandCode == switch.brandCode }) {
                    sourceFailSwitches.add(switch)
                }
            }
        }

        LogUtils.d(TAG) { "saveNewServiceSwitches sourceFailSwitches: $sourceFailSwitches" }
        // Only switches of subdomains passed in are candidates, so switches of subdomains that
        // failed or were not queried stay untouched. An empty list is still handed to delete.
        CloudEntityStore.serviceSwitchDao().deleteByIds(sourceFailSwitches)
    }

    /**
     * Converts a list of `QueryResponseV3` objects to a list of `SubDomainEntity` objects.
     *
     * This function filters the input list to include only those `QueryResponseV3` objects with a `cloudStatus` of 5 or 10.
     * It then iterates through the filtered list and maps each brand of a response to a `SubDomainEntity` object.
     * If the `brandCode` of a brand is null, it is not added to the list.
     * The `SubDomainEntity` objects are created with various attributes extracted from the response, the brand
     * and the first selected service package.
     *
     * @param data The list of `QueryResponseV3` objects to be converted.
     * @return A list of `SubDomainEntity` objects with relevant attributes extracted from the input list.
     */
    @JvmStatic
    fun convertCloudResponse(
        data: ArrayList<QueryResponseV3>
    ): ArrayList<SubDomainEntity> {
        // 先根据cloudStatus把可用的重新组装
        val availableRe = data.filter { it.cloudStatus == 5 || it.cloudStatus == 10 }
        val availableReSub = availableRe.map { it.subdomain }
        LogUtils.i(TAG, "cloudResponseToSubdomainEntity availableRe: $availableReSub")

        val entityList = ArrayList<SubDomainEntity>()
        val currentTimestamp = System.currentTimeMillis()
        // 首次插入自启动定时到期动态取值范围
        val randomAttempt = (0..12).random() * 600 * 1000L   //动态取值范围是：0-2小时

        availableRe.forEach { serviceItem ->
            serviceItem.brands?.forEach { subDomain ->
                if (subDomain.brandCode == null) {
                    return@forEach
                }

                val availableServicePkgs = subDomain.servicePkgs
                val subDomainAvailableServicePkgId = serviceItem.subdomain
                LogUtils.d(TAG) { "cloudResponseToSubdomainEntity subdomain: $subDomainAvailableServicePkgId" }
                if (LogConfig.isDebug) {
                    availableServicePkgs?.forEach {
                        LogUtils.d(TAG) { "cloudResponseToSubdomainEntity servicePkg: $it" }
                    }
                }
                val findServicePkgs =
                    mutableListOf<ServicePkgV3>()
                if (availableServicePkgs != null) {
                    val entries = availableServicePkgs.groupBy { it.servicePkgId }.entries
                    for ((_, value) in entries) {
                        val entities = value.toMutableList()
                        // Packages sharing a servicePkgId are reduced to one: highest platform
                        // version, then highest minimum host version, then highest package
                        // version. A null key sorts as the smallest value in each descending
                        // comparator.
                        if (entities.size > 1) {
                            val platformVersionComparator =
                                compareByDescending<ServicePkgV3> { it.useSoftware?.platformVersion }
                            val minHostVersionComparator =
                                platformVersionComparator.thenByDescending { it.minHostVersion }
                            val servicePkgVersionComparator =
                                minHostVersionComparator.thenByDescending { it.servicePkgVersion }
                            val sortedEntities =
                                entities.sortedWith(servicePkgVersionComparator)
                            // Packages with distinct ids are all kept, so an entity may cover
                            // several packages, but only the first kept one fills its package
                            // fields below.
                            findServicePkgs.add(sortedEntities.first())
                        } else findServicePkgs.addAll(entities)
                    }
                }
                if (LogConfig.isDebug) {
                    findServicePkgs.forEach {
                        LogUtils.d(TAG) { "cloudResponseToSubdomainEntity $subDomainAvailableServicePkgId selected: $it" }
                    }
                }

                LogUtils.d(TAG) { "cloudResponseToSubdomainEntity $subDomainAvailableServicePkgId select end" }

                // With no packages, or a null package list, the entity is still built: package
                // fields stay null and versions fall back to -1.
                val servicePkg =
                    findServicePkgs.firstOrNull()

                // Safe only because brands with a null brand code were skipped above.
                val brandCode = subDomain.brandCode!!
                val servicePkgIds = findServicePkgs.map { it.servicePkgId }
                LogUtils.d(TAG) { "cloudResponseToSubdomainEntity brandCode: $brandCode servicePkgIds: $servicePkgIds" }

                // 未指定入口归属的apk/rpk服务包默认归属入口1
                var entryBelong = 0
                // entryBelong is a bit mask ORed over all kept packages, e.g. packages with 1 and
                // 2 give 3. An apk or rpk package with no entry belong is written back as 1 on the
                // response object itself, so it counts toward the mask.
                findServicePkgs.forEach {
                    if (it.entryBelong == null) {
                        // Package types other than apk and rpk with no entry belong add nothing to
                        // the mask.
                        if (it.type == ServicePkgType.TYPE_APK.type || it.type == ServicePkgType.TYPE_RPK.type) {
                            LogUtils.d(TAG) { "cloudResponseToSubdomainEntity default entryBelong: $it" }
                            it.entryBelong = 1
                        }
                    }
                    entryBelong =
                        entryBelong or (it.entryBelong ?: 0)
                }

                val newItem =
                    SubDomainEntity(
                        serviceItem.subdomain,
                        brandCode,
                        servicePkg?.servicePkgId,
                        servicePkg?.servicePkgVersion ?: -1L,
                        servicePkg?.type,
                        servicePkg?.hostPkgName,
                        servicePkg?.hostCompName,
                        servicePkg?.minHostVersion,
                        servicePkg?.useSoftware?.platformVersion ?: -1L,
                        currentTimestamp,
                        // 随机的下次更新间隔
                        randomAttempt,
                        serviceItem.cloudStatus,
                        entryBelong,
                        0,
                        subDomain.brandName,
                        subDomain.brandIcon,
                        0L,
                        subDomain.appType,
                        subDomain.appPkg,
                        subDomain.appInstall,
                        getSupportEntryValue(findServicePkgs),
                        subDomain.brandDesc
                    )
                entityList.add(newItem)
            }
        }
        if (LogConfig.isDebug) {
            for (item in entityList) {
                LogUtils.d(TAG) { "cloudResponseToSubdomainEntity entity: $item" }
            }
        }
        return entityList
    }

    private fun getSupportEntryValue(servicePkgs: MutableList<ServicePkgV3>): Int {
        var supportEntry = 0
        servicePkgs.forEach { servicePkgV3 ->
            val phoneVec =
                servicePkgV3.supportHardware?.devices?.find { it.type?.uppercase(Locale.ROOT) == "PHONE" }?.entry
            val carVec =
                servicePkgV3.supportHardware?.devices?.find { it.type?.uppercase(Locale.ROOT) == "CAR" }?.entry?.flatMap {
                    listOf("car$it")
                }
            val watchVec =
                servicePkgV3.supportHardware?.devices?.find { it.type?.uppercase(Locale.ROOT) == "WATCH" }?.entry

            val entryList =
                phoneVec.toSupportEntry() + carVec.toSupportEntry() + watchVec.toSupportEntry()
            // The support mask is the OR of all packages' phone, car and watch bits; with no
            // packages it stays 0.
            supportEntry = supportEntry or entryList
        }
        return supportEntry
    }


    /**
     * 检查查询结果：状态码为5直接可用，状态码为10需校验服务包与权限。
     * @param queryBeans 查询的 SubDomainEntity 列表。
     * @return 包含 subdomain 和 enable 状态的检查后的查询结果列表。
     */
    private fun checkQueryResponse(queryBeans: List<SubDomainEntity>): List<Pair<String, Boolean>> {
        val resultList = mutableListOf<Pair<String, Boolean>>()
        val enabledCacheMap = LinkedHashMap<String, ArrayList<SubDomainEntity>>() // 使用 LinkedHashMap 缓存可用列表

        for (queryBean in queryBeans) {
            // Status 5 is enabled at once without any package or metadata check; status 10 rows
            // are collected per subdomain; any other status leaves the subdomain out of the
            // result.
            when (queryBean.cloudStatus) {
                5 -> resultList.add(queryBean.subdomain to true) // 可用，直接添加
                10 -> {
                    // Rows of one subdomain are gathered in first-seen order, so each subdomain is
                    // judged once over all its brand rows.
                    if (enabledCacheMap[queryBean.subdomain]?.isNotEmpty() == true) {
                        enabledCacheMap[queryBean.subdomain]?.add(queryBean)
                    } else {
                        enabledCacheMap[queryBean.subdomain] =
                            arrayListOf(queryBean)
                    }
                }
            }
        }
        enabledCacheMap.forEach { (key, infos) ->
            LogUtils.d(TAG) { "checkQueryResponse infos: $infos" }
            val isServicePackageOk: Boolean
            // Lists are always created with one entry, so this branch is only a guard.
            if (infos.isEmpty()) {
                isServicePackageOk = false
            } else {
                val servicePackages = generateServicePkgInfos(infos)
                // The check is expected to fill in weights on the infos passed in; the subdomain
                // is usable only if at least one package ends with weight 0.
                SeedlingChecker.checkSeedlings(servicePackages)
                isServicePackageOk = servicePackages.filter { it.state == 0 }.isNotEmpty()
            }
            LogUtils.d(TAG) { "checkQueryResponse $key isServicePackageOk: $isServicePackageOk" }

            // Check if the SubDomain is allowed
            val isSubDomainAllowed = SubdomainAuthenticationUtil.checkMetaData(key)
            LogUtils.d(TAG) { "checkQueryResponse $key isSubDomainAllowed: $isSubDomainAllowed" }
            val isEnabled = isServicePackageOk && isSubDomainAllowed
            resultList.add(key to isEnabled)
        }
        LogUtils.i(TAG, "checkQueryResponse resultList = $resultList")
        return resultList
    }

    private fun generateServicePkgInfos(
        infos: ArrayList<SubDomainEntity>
    ): MutableList<SeedlingCacheInfo> {
        val subdomains =
            infos.map {
                // Entity type strings are mapped to numeric codes; any unlisted or null type
                // becomes 4.
                val type = when (it.type) {
                    "seedling" -> 100
                    "rpk" -> 1
                    "apk" -> 2
                    else -> 4
                }
                SeedlingCacheInfo(
                    it.servicePkgId ?: "",
                    it.servicePkgVersion,
                    null,
                    null,
                    it.subdomain,
                    null,
                    -1,
                    "",
                    type,
                    it.minPlatformVersion ?: -1L,
                    it.hostPkgName,
                    null,
                    it.minHostVersion ?: -1L,
                    -1,
                    null,
                    null,
                    null
                )
            }
                .toMutableList()
        return subdomains
    }

    /**
     * 通知流体云设置变化
     */
    @SuppressLint("WrongConstant")
    @JvmStatic
    fun notifyNordeViaChanged() {
        LogUtils.d(TAG) { "notifyNordeViaChanged" }
        AppContextHolder.appContext.contentResolver.notifyChange(
            nordeViaSettingUri,
            null,
            32768 // ContentResolver.NOTIFY_NO_DELAY
        )
    }

    /**
     * Obtains and processes domain information from the cloud for the given subdomains.
     *
     * This function performs the following tasks:
     * 1. Logs the process of fetching domain information from the cloud.
     * 2. Checks if the subdomains list is empty and returns if true.
     * 3. Retrieves the connection manager instance and queries the domain with the given subdomains.
     * 4. Processes the query response to separate successful and failed subdomains.
     * 5. Logs the response details.
     * 6. Handles database transactions to update cloud entities.
     * 7. Updates the stored language if requested and no subdomain failed.
     * 8. Updates the services' brand switches and moves cached subdomain switches.
     * 9. Notifies content observers of voice, subdomain and fluid cloud setting changes.
     *
     * @param subdomains The list of subdomains to query.
     * @param isPermission Whether subdomain and fluid cloud setting changes are notified.
     * @param isTrigger Skips the move and voice notification; notifies fluid cloud settings when no subdomain failed.
     * @param isUpdateCurrentLang Indicates if the current language should be updated.
     */
    @JvmStatic
    suspend fun obtainDomainFromCloud(
        subdomains: List<String>,
        isPermission: Boolean,
        isTrigger: Boolean,
        isUpdateCurrentLang: Boolean
    ) {
        if (AccessUtil.isRestricted()) {
            return
        }
        LogUtils.i(TAG, "obtainDomainFromCloud subdomains $subdomains")
        if (subdomains.isEmpty()) {
            LogUtils.i(TAG, "obtainDomainFromCloud subdomains is empty!")
            return
        }
        // Start to fetch domain information from the cloud.
        val instance = ConnectManager.getInstance(AppContextHolder.appContext)
        // Every subdomain is queried with the same fixed second argument, 2.
        val queryRequest = subdomains.toList().map {
            QueryRequest(it, 2)
        }
        val response =
            instance.queryDomainEnableGroup(queryRequest)

        val availableResponse = arrayListOf<QueryResponseV3>()
        val successSubdomains = ArrayList<String>()
        val failSubdomains = ArrayList<String>()

        response.orEmpty().forEach {
            // A response group marks all of its request subdomains as succeeded or failed
            // together, so one group cannot split its subdomains.
            if (it.isOk()) {
                val permissions = it.domainParams
                permissions.forEach { request ->
                    successSubdomains.add(request.subdomain!!)
                }
                val servicePkgs = it.data as List<QueryResponseV3>?
                servicePkgs?.let { pkgs -> availableResponse.addAll(pkgs) }
            } else {
                val permissions = it.domainParams
                permissions.forEach { request ->
                    failSubdomains.add(request.subdomain!!)
                }
            }
        }

        // Log the response details.
        ServiceListLogger.logServiceList(
            "obtainDomainFromCloud response: ",
            ArrayList(availableResponse.map { it.subdomain }),
            TAG
        )

        // Handle database transactions to update cloud entities.
        val refreshResult = runCatching {
            val database = CloudEntityStore.settingDatabase
            // If the writable database cannot be opened, the DAO calls still run, each outside a
            // transaction.
            val supportSQLiteDatabase = runCatching { database.openHelper.writableDatabase }.getOrNull()
            supportSQLiteDatabase?.beginTransaction()
            try {
                // Code that should be executed in a transaction
                CloudEntityStore.subdomainDao().deleteBySubDomains(successSubdomains)
                val cloudEntities = convertCloudResponse(availableResponse)
                CloudEntityStore.subdomainDao().insertAll(cloudEntities)
                // Switches must be built before stale ones are removed, and the build reads the
                // switch table as it was before this insert.
                CloudEntityStore.serviceSwitchDao().insertAll(
                    buildServiceSwitchEntities(cloudEntities)
                )
                // Runs inside the same transaction so inserted rows and removed stale switches
                // commit together or not at all.
                saveNewServiceSwitches(
                    successSubdomains,
                    cloudEntities
                )

                supportSQLiteDatabase?.setTransactionSuccessful()
            } finally {
                supportSQLiteDatabase?.endTransaction()
            }
        }

        if (refreshResult.isFailure) {
            LogUtils.i(TAG, "obtainDomainFromCloud update failed: ${refreshResult.exceptionOrNull()}")
            return
        }

        // Update languages if necessary.
        if (isUpdateCurrentLang && failSubdomains.isEmpty()) {
            SharedPrefs.putString(
                "current_lang",
                AccessUtil.getLanguage(
                    AppContextHolder.appContext.resources.configuration
                )
            )
        }

        // Update services and notify content observers if necessary.
        run {
            // With no succeeded subdomain nothing changed in the tables, so table regeneration,
            // the move and the voice notice are skipped.
            if (successSubdomains.isEmpty()) {
                return@run
            }
            // The databases are opened before the switch update loop, which reads the service rows
            // through the resolver.
            CloudEntityManager.init()
            val serviceIdResolver = ServiceIdResolver()
            val infos = serviceIdResolver.serviceInfoDao.getAllServices()
            if (infos.isNotEmpty()) {
                var size = 0
                infos.forEach {
                    // The sum counts updated switch rows over all service infos and is used only
                    // for logging.
                    size += CloudEntityStore.serviceSwitchDao().hideSwitch(
                        it.subDomain.toString(), it.brandCode.toString()
                    )
                }
                LogUtils.d(TAG) { "obtainDomainFromCloud serviceInfos: ${infos.size} size: $size" }
            }
            // A triggered refresh stops here, skipping the cached switch move and the voice
            // notice.
            if (isTrigger) {
                return@run
            }

            // Move cached subdomain switches.
            SubdomainMoveUtil.startMoveCacheSubdomain()

            LogUtils.d(TAG) { "obtainDomainFromCloud notify voice change" }
            AppContextHolder.appContext.contentResolver.notifyChange(
                voiceChangeUri,
                null,
                32768 // ContentResolver.NOTIFY_NO_DELAY
            )

        }

        // Update content provider with cloud status if necessary.
        if (isPermission) {
            LogUtils.d(TAG) { "obtainDomainFromCloud notify subdomain change" }
            AppContextHolder.appContext.contentResolver.notifyChange(
                subdomainChangeUri,
                null,
                32768 // ContentResolver.NOTIFY_NO_DELAY
            )
            notifyNordeViaChanged()
        }

        // When both isPermission and isTrigger are true with no failure, the fluid cloud notice is
        // sent twice.
        if (isTrigger && failSubdomains.isEmpty()) {
            notifyNordeViaChanged()
        }
    }

    /**
     * Obtains domain information from the cloud for the given subdomains.
     *
     * This function performs the following steps:
     * 1. Checks if the subdomains list is empty and returns if true.
     * 2. Retrieves the connection manager instance and queries the domain with the given subdomains.
     * 3. Processes the query response to separate successful and failed subdomains.
     * 4. Logs the response details.
     * 5. Handles database transactions to update cloud entities.
     *
     * @param subdomains The list of subdomains to query.
     */
    @JvmStatic
    suspend fun obtainDomainFromCloudOS14(subdomains: List<String>) {
        // Unlike the general refresh, this one has no restricted-access check and touches only the
        // query table; switches are neither built nor removed.
        if (subdomains.isEmpty()) {
            LogUtils.i(TAG, "obtainDomainFromCloudOS14 subdomains is empty!")
            return
        }
        // Start to fetch domain information from the cloud.
        val instance = ConnectManager.getInstance(AppContextHolder.appContext)
        val queryRequest = subdomains.toList().map {
            QueryRequest(it, 2)
        }
        val response =
            instance.queryDomainEnableGroup(queryRequest)

        val availableResponse = arrayListOf<QueryResponseV3>()
        val successSubdomains = ArrayList<String>()
        val failSubdomains = ArrayList<String>()

        response.orEmpty().forEach {
            if (it.isOk()) {
                val permissions = it.domainParams
                permissions.forEach { request ->
                    successSubdomains.add(request.subdomain!!)
                }
                val servicePkgs = it.data as List<QueryResponseV3>?
                servicePkgs?.let { pkgs -> availableResponse.addAll(pkgs) }
            } else {
                val permissions = it.domainParams
                permissions.forEach { request ->
                    failSubdomains.add(request.subdomain!!)
                }
            }
        }

        // Log the response details.
        ServiceListLogger.logServiceList(
            "obtainDomainFromCloudOS14 response: ",
            ArrayList(availableResponse.map { it.subdomain }),
            TAG
        )

        // Handle database transactions to update cloud entities.
        runCatching {
            val database = CloudEntityStore.settingDatabase
            val supportSQLiteDatabase = runCatching { database.openHelper.writableDatabase }.getOrNull()
            supportSQLiteDatabase?.beginTransaction()
            try {
                // Code that should be executed in a transaction
                CloudEntityStore.subdomainDao().deleteBySubDomains(successSubdomains)
                val cloudEntities = convertCloudResponse(availableResponse)
                CloudEntityStore.subdomainDao().insertAll(cloudEntities)
                supportSQLiteDatabase?.setTransactionSuccessful()
            } finally {
                supportSQLiteDatabase?.endTransaction()
            }
        }
    }

    /**
     * Builds a list of service switch entities based on the provided cloud entities.
     *
     * This function performs the following steps:
     * 1. Retrieves all existing domain cloud entities from the database.
     * 2. Retrieves all existing cloud switch entities from the database.
     * 3. Reads the sub-domain configuration from shared preferences.
     * 4. Adds a debug message with the cloud switch entities list.
     * 5. Iterates over the provided cloud entities and maps them to service switch entities.
     * 6. For each cloud entity, finds the corresponding domain and switch entities.
     * 7. Determines the sub-domain switch based on the existing local switches or shared preferences.
     * 8. Constructs a new `ServiceSwitchEntity` object with the gathered information.
     * 9. Returns the list of built service switch entities.
     *
     * @param cloudEntities The list of `SubDomainEntity` objects retrieved from the cloud.
     * @return A list of `ServiceSwitchEntity` objects built based on the provided cloud entities.
     */
    @JvmStatic
    fun buildServiceSwitchEntities(
        cloudEntities: ArrayList<SubDomainEntity>,
    ): ArrayList<ServiceSwitchEntity> {
        // 获取云端域名配置
        val queryBeans = CloudEntityStore.domainCloudDao().getAll()
        // 获取本地服务开关表
        val localSwitch = CloudEntityStore.serviceSwitchDao().getAll()
        // 读取key为xiaobu_subdomain_config的值
        val disableDeviceSub = SharedPrefs.getString("xiaobu_subdomain_config")

        val list = arrayListOf<ServiceSwitchEntity>()
        LogUtils.d(TAG) { "buildServiceSwitchEntities localSwitch: $localSwitch" }
        // 遍历需要更新的服务集合
        cloudEntities.forEach { cloud ->
            LogUtils.d(TAG) { "buildServiceSwitchEntities cloud: $cloud" }
            val queryEntity = queryBeans.find { it.subDomain == cloud.subdomain }
            // 云端配置的服务域名
            val serverValue = queryEntity?.domain
            // 分配开关初始值
            var switch = localSwitch.find {
                it.subDomain == cloud.subdomain && it.brandCode == cloud.brandCode
            }
            // 非空说明数据库存在此开关，走更新逻辑
            if (switch != null) {
                switch.apply {
                    supportType = cloud.supportType
                    supportEntry = cloud.supportEntry
                }
            } else {
                // 查找同一子域名下非默认品牌的开关值
                val availabilitySwitch = localSwitch.find {
                    it.subDomain == cloud.subdomain && it.brandCode != "1"
                }?.subDomainSwitch
                    // 未配置在禁用列表中则默认开启
                    ?: if (disableDeviceSub == null
                        || disableDeviceSub.isEmpty()
                        || !disableDeviceSub.contains(cloud.subdomain, false)) {
                        1
                    } else {
                        0
                    }

                LogUtils.d(TAG) { "buildServiceSwitchEntities cloud: $cloud subDomainSwitch: $availabilitySwitch" }
                // Brand-level switches are copied from any existing switch of the same brand, on
                // any subdomain, so brand settings carry over to new subdomains; with none, the
                // brand and domain switches default to on and closeEntry to 0.
                val brandCodeSwitch =
                    localSwitch.find { it.brandCode == cloud.brandCode }
                // 默认是开启的
                switch = ServiceSwitchEntity(
                    subDomain = cloud.subdomain,
                    brandCode = cloud.brandCode,
                    domain = serverValue,
                    supportType = cloud.supportType,
                    brandSwitch = brandCodeSwitch?.brandSwitch ?: 1,
                    subDomainSwitch = availabilitySwitch,
                    domainSwitch = brandCodeSwitch?.domainSwitch ?: 1,
                    closeEntry = brandCodeSwitch?.closeEntry ?: 0,
                    supportEntry = cloud.supportEntry,
                    typeFlag = 1
                )
            }
            list.add(switch)
        }
        return list
    }
}
