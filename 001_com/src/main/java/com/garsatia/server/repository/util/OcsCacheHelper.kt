/*
 * Keeps a process-wide map from package name to a permission-check result. loadCache fills the map
 * once through OcsCacheLoadTask, and checkPackagePermission refreshes a single package.
 * getGrantedEntries returns the entries with errorCode 1001, the code that checkPackagePermission
 * treats as granted. queryHostPackages lists the packages whose content providers answer the
 * seedling card intent.
 */
package com.garsatia.server.repository.util

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.ServiceListLogger
import executor.ExecutorProvider
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext

object OcsCacheHelper {
    const val TAG = "OCSCacheHelper"
    /**
     * Written by OcsCacheLoadTask while holding cacheLock's write lock. checkPackagePermission and
     * getGrantedEntries use it without the lock.
     */
    val cache = ConcurrentHashMap<String, CheckedPkgBean>()

    // 使用公平锁确保线程访问顺序
    val cacheLock = ReentrantReadWriteLock(true)

    // 初始化标志
    @Volatile
    var initialized = false

    // 专用协程调度器
    private val checkDispatcher = newFixedThreadPoolContext(1, "#sg_checkFromPackageReceiver")

    data class CheckedPkgBean(val pkgName: String, val errorCode: Int, val timeStamp: Long)

    /**
     * Returns right away, and the check runs later on checkDispatcher.
     */
    fun checkFromPackageReceiver(context: Context, pkg: String) {
        CoroutineScope(checkDispatcher).launch(
            block = OCSCacheHelperCheckFromPackageReceiverClosure(context, pkg)
        )
    }

    /**
     * The map values are first copied into a snapshot, and the filter then runs on that copy.
     */
    fun getGrantedEntries(): ArrayList<CheckedPkgBean> {
        val ocsCacheCopy = ArrayList<CheckedPkgBean>(cache.size)
        for (entry in cache) {
            ocsCacheCopy.add(entry.value)
        }
        return ArrayList<CheckedPkgBean>().apply {
            ocsCacheCopy.forEach { checkedBean ->
                if (checkedBean.errorCode == 1001) {
                    this.add(checkedBean)
                }
            }
        }
    }

    /**
     * Blocks the caller until the task finishes on the cached executor and returns the live cache
     * map.
     */
    fun loadCache(context: Application) =
        ExecutorProvider.cachedExecutor
            .submit(OcsCacheLoadTask(context)).get()

    fun queryHostPackages(context: Context): ArrayList<String> {
        val hostPkgs = ArrayList<String>()
        // 查询所有提供 seedling provider 的包
        context.packageManager.queryIntentContentProviders(
            Intent("com.oplus.seedling.action.SEEDLING_CARD"),
            PackageManager.GET_META_DATA
        ).forEach { resolveInfo ->
            hostPkgs.add(resolveInfo.providerInfo.applicationInfo.packageName)
        }
        ServiceListLogger.logServiceList("queryHosts:", hostPkgs, TAG)
        return hostPkgs
    }

    fun checkPackagePermission(context: Context, pkgName: String): Boolean {
        // 执行权限检查
        val checkedBeans = PackagePermissionChecker.checkPermissions(context, listOf(pkgName))
        LogUtils2.logInfo(TAG, "realCheck, pkgName = $pkgName,checkedPkgList = $checkedBeans")
        if (checkedBeans.isNotEmpty()) {
            cache[checkedBeans.first().pkgName] = checkedBeans.first()
        } else {
            // With no result, the stale entry is dropped so the check below returns false.
            cache.remove(pkgName)
            LogUtils2.logError(TAG, "realCheck checkPermissionsWithCode is empty,pkg = $pkgName")
        }
        val checkResult = cache[pkgName]?.errorCode == 1001
        LogUtils2.logInfo(TAG, "realCheck $pkgName, checkResult = $checkResult,cache = ${cache[pkgName]}")
        return checkResult
    }

}
