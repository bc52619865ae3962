/*
 * Finds content providers that answer the seedling service action, turns their capability assets
 * into service entities, and compares those entities with the stored service table. The function
 * types chain together. scanProviderInfos returns package-to-paths beans, which is the input of
 * loadCapabilities. loadCapabilities returns id-to-RootCaps, which is the input of
 * flattenCapabilities. flattenCapabilities returns ApkServiceEntity lists, which is the input of
 * diffScanResults. querySeedlingProviders supplies the ResolveInfo list with metadata loaded, and
 * scanProviderInfos also records each scanned package's install details through the shared lazy
 * apkInfoManager.
 */
package com.garsatia.server.content.scan

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.text.TextUtils
import app.repository.dao.ApkInfoSafeDao
import app.repository.dao.SafeServiceInfoRepository
import context.AppContextHolder
import cloud.CloudEntityManager
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.ValueLogSupplier
import com.oplus.pantanal.ums.cardservice.valueobject.policy.EventSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.CardLogMessage
import com.oplus.ums.card.middle.utils.JsonUtils
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.common.utils.getPkgUpdateTime
import com.garsatia.server.common.utils.getPkgVersionCode
import com.garsatia.server.common.utils.getPkgVersionName
import com.garsatia.server.content.scan.entity.CapabilitiesBean
import com.garsatia.server.content.scan.entity.RootCaps
import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo
import com.garsatia.server.repository.support.ServiceIdResolver
import app.service.entity.ApkServiceEntity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Calendar

private const val TAG = "USIP-ApkScanner"

private const val SEEDLING_PROVIDER_ACTION = "com.oplus.seedling.action.SEEDLING_SERVICE"

/**
 * Sorts the scan result against stored rows by key. New keys go to needSave, and stored keys whose
 * version or versionCode changed go to updates. Stored keys that the scan lacks go to
 * needDeleteList, but only when isUpdate is set. Example: stored A(v1,c1) and B(v1,c1), scanned
 * A(v2,c1) and C. The result is needSave={C}, updates={A}, and needDeleteList=[B] if isUpdate is
 * true.
 */
fun diffScanResults(scanList: ArrayList<ApkServiceEntity>, needSave: LinkedHashSet<ApkServiceEntity>, needDeleteList: ArrayList<String>, updates: LinkedHashSet<ApkServiceEntity>, isUpdate: Boolean) {
    val provider: SafeServiceInfoRepository? = SafeServiceInfoRepository()
    // 读取已保存的服务数据
    val scanServiceList: List<Map<String, String>> = if (provider != null) {
        val list = ArrayList<Map<String, String>>()
        val cursor = provider.queryAllCursor()
        if (cursor != null) {
            try {
            cursor.moveToFirst()
            // moveToFirst on an empty cursor lands on no row, so the count check keeps the loop
            // from reading a row that does not exist.
            if (cursor.count > 0) {
                do {
                    val keyIndex = cursor.getColumnIndex("key_name")
                    val versionIndex = cursor.getColumnIndex("version")
                    val versionCodeIndex = cursor.getColumnIndex("versionCode")
                    val keyName = cursor.getString(keyIndex)
                    val version = cursor.getString(versionIndex)
                    val versionCode = cursor.getString(versionCodeIndex)
                    val map = LinkedHashMap<String, String>()
                    // All three columns must be non-null, because a null value throws
                    // NullPointerException out of the function once the finally block has closed
                    // the cursor.
                    map["key_name"] = keyName!!
                    map["version"] = version!!
                    map["versionCode"] = versionCode!!
                    list.add(map)
                } while (cursor.moveToNext())
            }
            } finally {
                // The cursor is closed even when reading a row throws.
                cursor.close()
            }
        }
        list
    } else {
        emptyList()
    }
    //遍历新扫描的数据 保存新增的
    for (item in scanList) {
        // Matching is by key alone, so a key already stored is never re-saved here, even if its
        // version changed.
        val isSave = scanServiceList.any { TextUtils.equals(it["key_name"].toString(), item.key) }
        if (!isSave) {
            needSave.add(item)
        }
    }
    //遍历已保存的 数据后删除没有扫描到且不需要更新的数据
    for (scan in scanServiceList) {
        val key = scan["key_name"].toString()
        val version = scan["version"].toString()
        val versionCode = scan["versionCode"].toString()
        // With an empty scan, every stored key skips this block and goes to the deletion check
        // below.
        if (scanList.isNotEmpty()) {
            val isFindAnyMatchedKey = scanList.any { TextUtils.equals(key, it.key) }
            if (isFindAnyMatchedKey) {
                val item = scanList.first { TextUtils.equals(key, it.key) }
                LogUtils.debug(TAG) { "key = $key, item = $item"}
                LogUtils.debug(TAG) { "version = $version, versionCode = $versionCode" }
                LogUtils.debug(TAG, EventSupplier(item, 2))
                // These are true when the values are equal, so a change in either one queues an
                // update.
                val isVersionNameSame = TextUtils.equals(version, item.version)
                val isVersionCodeSame = TextUtils.equals(versionCode, item.versionCode)
                LogUtils.debug(TAG) { "isVersionNameDiff = $isVersionNameSame, isVersionCodeDiff = $isVersionCodeSame"}
                if (!isVersionNameSame || !isVersionCodeSame) {
                    updates.add(item)
                }
                // A matched key must never reach the deletion branch, whether or not it was queued
                // for update.
                continue
            }
        }
        //没有扫描到
        if (isUpdate) {
            // When isUpdate is false, stored keys that were not scanned are left in place.
            needDeleteList.add(key)
        }
    }
}

/**
 * Opens each bean's asset inside its package's own resources and parses it as JSON into RootCaps,
 * which is stamped with the package name. The result is keyed by bean id, so a later bean with the
 * same id replaces an earlier one.
 */
fun loadCapabilities(capabilitiesPath: LinkedHashMap<String, ArrayList<CapabilitiesBean>>): LinkedHashMap<String, RootCaps>{
    LogUtils.info(TAG, "readCapabilities .....")
    val maps = LinkedHashMap<String, RootCaps>()
    for (packageName in capabilitiesPath.keys) {
        val pathList = capabilitiesPath[packageName]
        pathList?.forEach { pathBean ->
            try {
                val path = pathBean.capabilities
                val id = pathBean.id
                // Only this bean is skipped; the other beans of the package are still read.
                if (path.isNullOrEmpty() || id.isNullOrEmpty()) {
                    LogUtils.info(TAG, " path is empty or id is empty")
                    return@forEach
                }
                LogUtils.info(TAG, " path :${path}  id \uFF1A${id}")
                // A missing package or asset throws here, and the catch below logs the error and
                // moves on to the next bean.
                val `is` = AppContextHolder.instance.get().packageManager.getResourcesForApplication(packageName)
                    .assets.open(path)
                val sb = StringBuilder()
                // use closes the reader and the asset stream, even when a read fails.
                BufferedReader(InputStreamReader(`is`, StandardCharsets.UTF_8)).use { br ->
                    var line: String?
                    while (br.readLine().also { line = it } != null){
                        // Lines are rejoined with '\n', so the JSON text reaches Gson unchanged
                        // apart from line endings.
                        sb.append(line).append('\n')
                    }
                }
                LogUtils.info(TAG, " sb :${sb}")
                val start = System.currentTimeMillis()
                val bean: RootCaps = JsonUtils.getGson().fromJson(sb.toString(), RootCaps::class.java)
                bean.packageName = packageName
                LogUtils.debug(TAG, ParseCapabilitiesTimeLog(start))
                LogUtils.info(TAG, " bean :${bean}")
                maps[id] = bean
            } catch (e: Throwable) {
                LogUtils.warn(TAG, "readCapabilities config :${packageName}:${capabilitiesPath[packageName]} ,msg :${e.message}")
            }
        }
    }
    return maps
}

/**
 * Returns an empty map for null input. Otherwise, for each provider that declares the
 * "oplus.seedling.provider" metadata, it records the package's ApkInfo and runs one
 * ConfigAssetLoader per declared path. Every loader gets the returned map.
 */
fun scanProviderInfos(infos: List<ResolveInfo>?): LinkedHashMap<String, ArrayList<CapabilitiesBean>>{
    val capabilities = LinkedHashMap<String, ArrayList<CapabilitiesBean>>()
    if (infos == null) {
        LogUtils.info(TAG, "readConfig: infos => null")
        LogUtils.debug(TAG) { "capabilities = $capabilities" }
        return capabilities
    }
    CloudEntityManager.instance.init()
    // 查询所有的服务
    val allService = ServiceIdResolver().serviceInfoDao.getAllServices()
    val filterList = LinkedHashSet<String>()
    LogUtils.info(TAG, "readConfig whiteList size=${allService.size}  infos.size ${infos.size}")
    // The package names of every stored service are passed to each loader as filterList.
    for (serviceInfo in allService) {
        filterList.add(serviceInfo.packageName)
    }
    LogUtils.debug(TAG, ValueLogSupplier(filterList, 7))

    for (info in infos) {
        val metaData = info.providerInfo.metaData
        if (metaData == null) {
            continue
        }
        // Providers with no metadata, or without this key, are skipped before anything is recorded
        // for them.
        val capabilitiesPath = metaData.getString("oplus.seedling.provider") ?: continue
        val packageName = info.providerInfo.applicationInfo.packageName

        val capabilitiesPathList = ArrayList<String>()
        // For example, "a.json;b.json" gives two paths, and a trailing ';' adds an empty path that
        // still gets a loader.
        if (capabilitiesPath.contains(";")) {
            val pathArray = capabilitiesPath.split(";")
            capabilitiesPathList.addAll(pathArray)
        } else {
            capabilitiesPathList.add(capabilitiesPath)
        }
        // These install values fill the ApkInfo below, whose key is the package name with "USIP-"
        // appended. The 0 sits between the update time and the version code.
        val updateTime = AppContextHolder.instance.get().getPkgUpdateTime(packageName!!)
        val versionCode = AppContextHolder.instance.get().getPkgVersionCode(packageName, false)
        val versionName = AppContextHolder.instance.get().getPkgVersionName(packageName)
        // reading the value runs the lazy initialization
        apkInfoManager.value.insert(ApkInfo("${packageName}USIP-", updateTime, 0, versionCode, versionName))

        for (path in capabilitiesPathList) {
            val loader = ConfigAssetLoader(path, packageName, capabilities, filterList.toList())
            // Each path is isolated, so a failing loader is logged and the remaining paths of the
            // same provider still run.
            runCatching {
                loader.invoke()
            }.onFailure {
                LogUtils.error(TAG, "tryError", it)
            }
        }
    }
    LogUtils.debug(TAG) { "capabilities = $capabilities" }
    return capabilities
}

fun genScannerLog(msg: String) {
    // Wall-clock milliseconds mark when a scan pass started.
    LogUtils.info(TAG, "apk service scan $msg start ${Calendar.getInstance().timeInMillis}")
}

fun querySeedlingProviders(packageName: String?): List<ResolveInfo> {
    val pm = AppContextHolder.instance.get().packageManager
    val seedlingIntent = Intent(SEEDLING_PROVIDER_ACTION)
    // With a null package name, the query covers providers from every installed package.
    if (packageName != null) {
        seedlingIntent.setPackage(packageName)
    }
    // GET_META_DATA fills providerInfo.metaData, which scanProviderInfos needs to find the
    // capability paths.
    return pm.queryIntentContentProviders(seedlingIntent, PackageManager.GET_META_DATA)
}

/**
 * Creates one ApkServiceEntity per invokeCaps entry that passes isValid, in map and list order.
 * Invalid entries are only logged.
 */
fun flattenCapabilities(capabilities: LinkedHashMap<String, RootCaps>): ArrayList<ApkServiceEntity> {
    val mapLists = ArrayList<ApkServiceEntity>()
    for (packageName in capabilities.keys) {
        val bean = capabilities[packageName]
        bean?.invokeCaps?.forEach { invokeBean ->
            // 开启校验条件
            if (invokeBean.isValid()) {
                // id, key, name, version, versionCode and invoke are asserted non-null, so any
                // entry that passes isValid with one of them null throws out of the whole call.
                val serviceId = invokeBean.id!!
                val serviceKey = invokeBean.key!!
                val serviceName = invokeBean.name!!
                val serviceVersion = invokeBean.version!!
                val serviceVersionCode = invokeBean.versionCode!!

                val tags = invokeBean.tags
                // Missing tags and callers are stored as the JSON empty array "[]", and a missing
                // description is stored as "".
                val mutableTags = if (tags != null) JsonUtils.getGson().toJson(tags) else "[]"
                val description = invokeBean.description ?: ""
                val invoke = JsonUtils.getGson().toJson(invokeBean.invoke!!)
                val permissions = invokeBean.caller
                val callers = if (permissions != null) JsonUtils.getGson().toJson(permissions) else "[]"
                // The first argument is the map key, which is the bean id when the map comes from
                // loadCapabilities. The last argument is the package stamped on the RootCaps.
                val entity = ApkServiceEntity(
                    packageName,
                    serviceId,
                    serviceKey,
                    serviceName,
                    serviceVersion,
                    serviceVersionCode,
                    mutableTags,
                    description,
                    invoke,
                    callers,
                    bean.packageName ?: ""
                )
                mapLists.add(entity)
            } else {
                LogUtils.info(TAG, "capability params has invalid ....")
            }
        }
    }
    LogUtils.debug(TAG, CardLogMessage(mapLists, 1))
    return mapLists
}

/**
 * A single ApkInfoSafeDao is created on first use and shared by every scan; Kotlin's default lazy
 * guards that creation across threads.
 */
val apkInfoManager: Lazy<ApkInfoSafeDao> = lazy { ApkInfoSafeDao() }
