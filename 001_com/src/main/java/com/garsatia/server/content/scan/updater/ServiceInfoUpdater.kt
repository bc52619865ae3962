/*
 * Keeps the locally stored service list in step with a JSON service config that comes either from
 * a cloud-delivered file or from a bundled asset. Both sources are parsed by ServiceInfoParser and
 * passed to updateServiceInfo. Under a write lock, that method compares the config version with
 * the one kept in shared prefs, works out which packages changed, rewrites the repository, asks
 * Scanner to rescan those packages and records the new version. On Android S and later, extra
 * cloud-entity and switch bookkeeping then runs on background coroutines that do not hold the
 * lock. resetPackageName and queueAdd move a service to an installed package taken from its
 * semicolon-separated package list.
 */
package com.garsatia.server.content.scan.updater

import com.oplus.ums.card.configuration.data.BackgroundTask
import com.garsatia.server.card.support.shelf.ShelfUtil
import com.garsatia.server.common.utils.DeviceUtils
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.content.scan.Scanner
import com.garsatia.server.lifemanager.State
import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo
import com.garsatia.server.repository.support.ServiceIdResolver
import app.prefs.SharedPrefs as Prefs
import app.update.FileUpdater
import executor.ExecutorProvider
import context.AppContextHolder
import android.os.Build
import cloud.CloudEntityManager
import cloud.CloudEntityStore
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.common.utils.OsUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File
import java.io.FileInputStream
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * A single shared instance, so the lazy repository and lock below are shared by every caller in
 * the process.
 */
object ServiceInfoUpdater : FileUpdater {

    private const val TAG = "ServiceInfoUpdater"

    override fun getFileName(): String {
        val filename = "service_info_config_14_new"
        LogUtils.i(TAG, "checkFileName use $filename")
        return filename
    }

    override fun onFileUpdated(file: File) {
        LogUtils.i(TAG, "checkCloudUpdate,file:${file.name}")

        LogUtils.i("ServiceInfoParser", "parse, file=$file")
        // Any open or parse failure is logged and becomes null, so updateServiceInfo logs and
        // returns before its try block and the lifecycle state is not touched.
        val serviceInfoBean = runCatching {
            FileInputStream(file).use { inputStream ->
                ServiceInfoParser.parse(inputStream)
            }
        }.onFailure { exception ->
            LogUtils.debug("ServiceInfoParser", "parse catch Exception: ${exception.message}")
        }.getOrNull()

        updateServiceInfo(serviceInfoBean)
    }

    override fun onUpdateError(e: Throwable) {
        // Adds nothing beyond the inherited handling.
        super.onUpdateError(e)
    }

    /**
     * Built on first use and reused by updateServiceInfo, getChangedApkSet,
     * updateServiceInfoStorage and queueAdd; the background block in updateServiceInfoStorage
     * creates its own ServiceIdResolver instead.
     */
    val serviceInfoRepositoryLazy: Lazy<ServiceIdResolver> = lazy {
        ServiceIdResolver()
    }

    /**
     * In this object only its write lock is taken, by updateServiceInfo and queueAdd, so those two
     * never overlap.
     */
    val updateLock: Lazy<ReentrantReadWriteLock> = lazy {
        ReentrantReadWriteLock()
    }

    fun updateServiceInfo(serviceInfoList: ServiceInfoBean?) {
        if (serviceInfoList == null) {
            LogUtils.e(TAG, "checkServiceInfoUpdate, serviceInfoList is null")
            return
        }

        // Locked before the try, so the finally block only unlocks a lock this thread holds.
        updateLock.value.writeLock().lock()
        try {
            val curVersion =
                    Prefs.getStringOr("service_info_version", "0")
            val version = serviceInfoList.version
            // Both versions are compared as integers, so a non-numeric value throws and lands in
            // the catch. Example: a stored "3" (or the default "0" when nothing was saved) and an
            // incoming "3" skip the update only while the repository already has rows; with an
            // empty repository the same version is applied again.
            if (version.toInt() <= curVersion.toInt() &&
                            serviceInfoRepositoryLazy.value.getAll().isNotEmpty()
            ) {
                LogUtils.i(
                        TAG,
                        "checkServiceInfoUpdate, curVersion=$curVersion version=$version, no need update"
                )
                return
            }

            LogUtils.i(TAG, "checkServiceInfoUpdate, version=$version, curVersion=$curVersion")
            serviceInfoList.dataSets?.let {
                // Must run before updateServiceInfoStorage because it diffs against the rows still
                // stored. Through resetPackageName it also rewrites package names in these same
                // beans, so the stored rows carry the new names.
                val changedApkSet = getChangedApkSet(it)
                updateServiceInfoStorage(it)
                if (changedApkSet.isNotEmpty()) {
                    Scanner.scanForUpdate(changedApkSet, true)
                }
            }
            // Reached even when dataSets is null, so a config without data still advances the
            // stored version.
            updateVersion(version)
            // Receives the possibly null list; in that case handleFluid stores an empty list under
            // third_service.
            handleFluid(serviceInfoList.dataSets)
        } catch (exception: Exception) {
            LogUtils.e(TAG, "checkServiceInfoUpdate, ${exception.message}")
        } finally {
            // Runs even on a skipped update or a failed parse of the data, so the app state always
            // reaches STATE_INITIALIZED and isWhiteInfoLoaded is set once this method is
            // entered with a non-null bean.
            AppContextHolder.lifeManager().updateState(State.STATE_INITIALIZED)
            AppContextHolder.lifeManager().isWhiteInfoLoaded = true
            updateLock.value.writeLock().unlock()
        }
    }

    fun handleFluid(dataSets: List<ServiceInfo>?) {
        // Below Android S nothing is marked and the third_service pref keeps its old value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            LogUtils.d(TAG) {
                    "save serviceIdList to sharedpreference, version below S, not support"
            }
            return
        }
        // Runs detached from the caller, after the write lock has been released; runCatching
        // swallows any failure, and the pref may then go unwritten.
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            runCatching {
                val serviceIdList = mutableListOf<String>()
                dataSets?.let {
                    serviceIdList.addAll(
                            it.filter {
                                        // Only entries with both of these exact values are
                                        // selected, and their service IDs go to
                                        // markThirdTypeByIds.
                                        it.supportType == 1 &&
                                                it.serviceCategory == 8
                                    }
                                    .map { it.serviceId }
                    )
                    if (serviceIdList.size > 0) {
                        val result =
                                CloudEntityStore.init().nordeViaDao()
                                        .markThirdTypeByIds(ArrayList(serviceIdList))
                        LogUtils.i(TAG, "updated column count : $result")
                    }
                    LogUtils.i(TAG, "update serviceIdList size: ${serviceIdList.size}")
                }
                // Saved in the list's toString form, e.g. "[a, b]", and as "[]" when nothing
                // matched or dataSets was null.
                Prefs.putString("third_service", serviceIdList.toString())
            }
        }
    }

    fun loadAssetsConfig(onFinish: BackgroundTask) {
        LogUtils.i(TAG, "loadAssetsConfig")
        val dispatcher = ExecutorProvider.cachedDispatcher()
        // A fresh scope on each call, not tied to any lifecycle; the closure receives onFinish and
        // runs on the cached dispatcher, so this method returns at once.
        CoroutineScope(dispatcher).launch(
                block = ServiceInfoUpdaterLoadAssetsConfigClosure(onFinish)
        )
    }

    fun updateFromAssets(): Boolean {
        LogUtils.i(TAG, "checkAssertUpdate")
        LogUtils.i("ServiceInfoParser", "parse, fileName=serviceId/service_info_config.json")

        // Yields null without parsing when the life manager has no context; that case and any open
        // or parse error make the method return false.
        val serviceInfoBean = runCatching {
            // 获取当前上下文
            val context = AppContextHolder.lifeManager().context ?: return@runCatching null

            // 核心解析逻辑
            context.assets.open("serviceId/service_info_config.json").use { inputStream ->
                ServiceInfoParser.parse(inputStream)
            }
        }.onFailure { exception ->
            LogUtils.debug("ServiceInfoParser", "parse catch Exception: ${exception.message}")
        }.getOrNull()

        // True only means a bean was parsed and handed over; an update that is skipped or fails
        // inside updateServiceInfo still returns true.
        serviceInfoBean?.let {
            updateServiceInfo(it)
        } ?: return false

        return true
    }

    fun resetPackageName(serviceInfoList: List<ServiceInfo>): ArrayList<ServiceInfo> {
        val pkgList = ArrayList<ServiceInfo>()

        // Services with a null or blank package list can never be moved, so they are dropped
        // first.
        for (bean in serviceInfoList) {
            if (bean.packageNameList.isNullOrBlank()) {
                continue
            }
            pkgList.add(bean)
        }

        val resList = ArrayList<ServiceInfo>()

        for (bean in pkgList) {
            val pkgNameList = bean.packageNameList ?: continue

            LogUtils.i(TAG, "resetPkgName id:${bean.serviceId} packageNameList:${bean.packageNameList}")

            // Services whose own package is installed are left out and unchanged. Example:
            // packageName "a" not installed and packageNameList "a;b" with "b" installed sets
            // packageName to "b" and returns the bean.
            if (!CommonUtils.isAppInstalled(AppContextHolder.getAppContext(), bean.packageName)) {
                val packageList = pkgNameList.split(";")
                if (packageList.isNullOrEmpty()) {
                    continue
                }
                LogUtils.i(TAG, "resetPkgName id:${bean.serviceId} pkgList:$packageList")

                // Each installed entry is set on the caller's own bean object before it is added,
                // so the input list sees the new package name.
                packageList.forEach { packageName ->
                    if (CommonUtils.isAppInstalled(AppContextHolder.getAppContext(), packageName)) {
                        LogUtils.i(
                                TAG,
                                "resetPkgName id:${bean.serviceId} childPkg:$packageName install"
                        )

                        bean.packageName = packageName

                        resList.add(bean)
                    }
                }
            }
        }

        return resList
    }

    /**
     * Returns the package names to rescan, with no duplicates and in first-seen order.
     */
    fun getChangedApkSet(serviceInfoList: List<ServiceInfo>): LinkedHashSet<String> {
        val oldServiceInfoList = serviceInfoRepositoryLazy.value.getAll()
        val changedApkSet = linkedSetOf<String>()
        val subServiceList = resetPackageName(serviceInfoList)

        // On first load only services moved by resetPackageName contribute, with their new
        // package; services that stay on their own installed package are not added here.
        if (oldServiceInfoList.isEmpty()) {
            LogUtils.i(TAG, "getChangeApkSet, oldServiceInfoList is Empty")
            if (subServiceList.isNotEmpty()) {
                val packageNameList = subServiceList.map { it.packageName }
                changedApkSet.addAll(packageNameList)
            }
        } else {
            // Collects packages of old rows not found in the new list and of new rows not found
            // among the old ones, using ServiceInfo equality.
            oldServiceInfoList.forEach { old ->
                if (!serviceInfoList.contains(old)) {
                    changedApkSet.add(old.packageName)
                }
            }
            serviceInfoList.forEach { new ->
                if (!oldServiceInfoList.contains(new)) {
                    changedApkSet.add(new.packageName)
                }
            }
        }

        LogUtils.i(TAG, "updateChangedApk, changedApkSet=$changedApkSet")
        return changedApkSet
    }

    fun updateServiceInfoStorage(serviceInfo: List<ServiceInfo>) {
        val oldServices = serviceInfoRepositoryLazy.value.getAll()
        // Services stored locally that are no longer part of the new config
        val needDeleteServices = oldServices subtract serviceInfo.toSet()

        // Computed only for the log; the delete call below maps the same set again.
        val needDeleteIds: List<String> = needDeleteServices.map { info: ServiceInfo -> info.serviceId }
        LogUtils.i(TAG, "needDeleteList, ids  $needDeleteIds")

        serviceInfoRepositoryLazy.value.deleteServicesByServiceIds(
                needDeleteServices.map { info: ServiceInfo -> info.serviceId }.toList()
        )

        // Every new row is passed to addServices, including ones already stored unchanged.
        serviceInfoRepositoryLazy.value.addServices(serviceInfo)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            LogUtils.d("ServiceInfoUpdater", {
                "remove no use cloud entity version below Android S, not support"
            })
            return
        }
        // The rest runs in the background after updateServiceInfo has released the write lock, and
        // it reloads the services through a new ServiceIdResolver.
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            CloudEntityManager.init()
            val serviceInfoList = ServiceIdResolver().getAll()
            val diffServiceIds = mutableListOf<String>()
            ServiceListLogger.logServiceList(
                    "filterService: ",
                    ArrayList(serviceInfoList.map { it.serviceId }),
                    TAG
            )
            // device type "2" is a pad
            if (DeviceUtils.getDeviceType(AppContextHolder.getApplication()) == "2") {
                // On a pad, picks services flagged for pad filtering, plus those flagged by the
                // second pad check when the cached OS version code is at least 37.
                diffServiceIds.addAll(
                        serviceInfoList
                                .filter {
                                    (it.isFilterSystemServiceInPad()) ||
                                            (OsUtils.getCachedOsVersionCode() >= 37 &&
                                                    it.isFilterSystemServiceInPadOS16())
                                }
                                .map { it.serviceId }
                )

                // For a non-system user on a pad, the services flagged for non-system users
                // replace that selection.
                if (DeviceUtils.isNonSystemUser(AppContextHolder.getApplication())) {
                    diffServiceIds.clear()
                    diffServiceIds.addAll(
                            serviceInfoList.filter { it.isFilterUnSystemUser() }.map {
                                    it.serviceId
                                }
                    )
                }
                ServiceListLogger.logServiceList(
                        " is in pad diffServiceIds: ",
                        ArrayList(diffServiceIds),
                        TAG
                )
            } else if (DeviceUtils.isNonSystemUser(AppContextHolder.getApplication())) {
                // Makes the same non-system-user selection on other devices; for a system user on
                // a non-pad device the list stays empty, so no entity matches below.
                diffServiceIds.addAll(
                        serviceInfoList.filter { it.isFilterUnSystemUser() }.map {
                            it.serviceId
                        }
                )
                ServiceListLogger.logServiceList(
                        " isUnSystemUser diffServiceIds: ",
                        ArrayList(diffServiceIds),
                        TAG
                )
            }

            // For each entity whose service ID was selected, the switch state is read and logged;
            // this block writes nothing.
            val cloudEntityList = CloudEntityStore.init().nordeViaDao().getAllEntities()
            cloudEntityList
                    .filter { diffServiceIds.contains(it.serviceId) }
                    .let { list ->
                        LogUtils.i(TAG, "deleteService: $list")
                        list.forEach { cardBean ->
                            val result =
                                    CloudEntityStore.init().nordeViaDao()
                                            .getSwitchByServiceId(cardBean.serviceId)
                            ShelfUtil.logFormatted(
                                    "deleteService: result = ",
                                    result,
                                    TAG
                            )
                        }
                    }

            CloudEntityManager.init()
            val serviceList = ServiceIdResolver().getServiceListForSubService()
            if (serviceList.isNotEmpty()) {
                var count = 0
                serviceList.forEach {
                    // Adds up hideSwitch return values over all sub-services for the log; the
                    // string templates pass a null subDomain or brandCode as the text "null".
                    count +=
                            CloudEntityStore.init().serviceSwitchDao()
                                    .hideSwitch(
                                            "${it.subDomain}",
                                            "${it.brandCode}"
                                    )
                }
                LogUtils.d(TAG) {
                    "updateSubServices, serviceList size: ${serviceList.size}, count: $count"
                }
            }
        }
    }

    /**
     * An added package that a stored service lists among its packages, while the service's own
     * package is not installed, becomes that service's package, before the package is scanned.
     */
    fun queueAdd(packageName: String) {
        // Takes the same write lock as updateServiceInfo, so a config update and a package add do
        // not interleave.
        updateLock.value.writeLock().withLock {
            val services = serviceInfoRepositoryLazy.value.getAll()
                .filter { it.packageNameList?.split(";")?.contains(packageName) == true }
            // resetPackageName also drops services whose own package is installed; this filter
            // keeps only those now pointing at the added package.
            val moved = resetPackageName(services).filter { it.packageName == packageName }
            LogUtils.i(TAG, "queueAdd $packageName, services: ${moved.map { it.serviceId }}")
            // Only the moved rows are written back.
            if (moved.isNotEmpty()) serviceInfoRepositoryLazy.value.addServices(moved)
        }
    }

    fun updateVersion(version: String) {
        LogUtils.i(TAG, "updateVersion, version=$version")
        // Stored as text and read back with toInt in updateServiceInfo.
        Prefs.putString("service_info_version", version)
    }
}
