package com.garsatia.server.content.scan

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import app.pkg.PackageInfo2
import app.task3.AbsTask
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.server.content.servicedeploy.ServiceDeployManager
import com.garsatia.server.content.servicedeploy.UpkRemover
import com.oplus.ums.common.logger.LogUtils2
import context.AppContextHolder
import executor.ExecutorProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.ZipFile
import storage.ApkInfoManager

/**
 * The service scanner: finds the installed packages that declare a seedling service provider (the access
 * packages), reads the upk files that each one ships in its apk and keeps one scan result a package. A
 * package whose version and update time are unchanged is skipped unless the scan is forced; each change
 * counts up [cardVersion] and deploys the package's upks (ServiceDeployManager); a package that goes loses its
 * upks. A package's tasks run one at a time (app.task3.TaskManager).
 */
object Scanner {
    private const val TAG = "UmsScanner"
    private const val ACCESS_ACTION = "com.oplus.seedling.action.SEEDLING_SERVICE"
    private const val TYPE_ADD = 0
    private const val TYPE_UPDATE = 1
    private const val TYPE_DELETE = 2

    @JvmField
    val startTime = AtomicLong(0L)

    @JvmField
    val cardVersion = AtomicInteger(0)

    private val results = ConcurrentHashMap<String, PackageInfo2>()

    val app: Application
        get() = AppContextHolder.instance.get()

    val context: Context
        get() = app

    /** A package's upk files, as the paths of their entries in its apk. */
    data class UpkScanResult(val packageName: String, val upkPaths: List<String>)

    class TaskInfo(val packageInfo: PackageInfo2, val type: Int)

    /** Stores or drops one package's scan result and deploys or removes its upks. */
    class PackageTask(private val info: TaskInfo, private val force: Boolean = false) :
        AbsTask(info.packageInfo.packageName, info.type) {
        override fun run() {
            val pkg = info.packageInfo.packageName
            if (info.type == TYPE_DELETE) {
                if (results.remove(pkg) != null) cardVersion.incrementAndGet()
                UpkRemover.removeUpks(ApkInfoManager.getInstance().repoDao.getAllByPackageName(pkg))
                LogUtils2.info(TAG, "delete scan result of $pkg")
                return
            }
            val old = results[pkg]
            if (!force && old == info.packageInfo) {
                LogUtils2.info(TAG, "scanPkg pkg $pkg No changed!")
                return
            }
            results[pkg] = info.packageInfo
            cardVersion.incrementAndGet()
            LogUtils2.info(TAG, "scan result of $pkg: ${info.packageInfo.path}")
            ServiceDeployManager.resolve(info.packageInfo, false)
        }
    }

    private fun launch(block: () -> Unit) {
        CoroutineScope(ExecutorProvider.governDefaultDispatcher()).launch { block() }
    }

    /** The access packages, by package name; [pkg] limits the query to one package. */
    fun queryAccessPackages(pkg: String?): Map<String, ResolveInfo> {
        val intent = Intent(ACCESS_ACTION)
        if (pkg != null) intent.setPackage(pkg)
        return app.packageManager.queryIntentContentProviders(intent, PackageManager.GET_META_DATA)
            .filter { it.providerInfo != null }
            .associateBy { it.providerInfo.packageName }
    }

    private fun readPackage(pkg: String, resolveInfo: ResolveInfo?): PackageInfo2? {
        val info = runCatching { app.packageManager.getPackageInfo(pkg, 0) }.getOrNull() ?: return null
        val source = info.applicationInfo?.sourceDir ?: return null
        val paths = runCatching {
            ZipFile(source).use { zip -> zip.entries().toList().map { it.name }.filter { it.endsWith(".upk") } }
        }.onFailure { LogUtils2.warn(TAG, "read $pkg failed: ${it.message}") }.getOrDefault(emptyList())
        @Suppress("DEPRECATION")
        return PackageInfo2(pkg, paths, info.lastUpdateTime, info.longVersionCode, info.versionName ?: "", resolveInfo)
    }

    /** Scans [pkg] now; a package that is no access package any more loses its result. */
    fun scanPackage(pkg: String, force: Boolean) {
        val resolveInfo = queryAccessPackages(pkg)[pkg]
        val info = if (resolveInfo != null) readPackage(pkg, resolveInfo) else null
        if (info == null) {
            PackageTask(TaskInfo(PackageInfo2(pkg, emptyList(), 0L), TYPE_DELETE)).syncStart(false)
            return
        }
        val type = if (results.containsKey(pkg)) TYPE_UPDATE else TYPE_ADD
        PackageTask(TaskInfo(info, type), force).syncStart(false)
    }

    fun scanPackages(pkgs: Set<String>, force: Boolean) = launch {
        pkgs.forEach { scanPackage(it, force) }
    }

    fun scanForUpdate(pkgs: Set<String>, force: Boolean) = scanPackages(pkgs, force)

    fun scanAll() = launch {
        startTime.set(System.currentTimeMillis())
        SharedPrefsUtils.putValue(app, "scan_time", startTime.get())
        val access = queryAccessPackages(null)
        results.keys.filter { it !in access }.forEach {
            PackageTask(TaskInfo(PackageInfo2(it, emptyList(), 0L), TYPE_DELETE)).syncStart(false)
        }
        runBlocking { ScannerDeleteNotSupportProviderPkgsClosure(access.keys.toList())(this) }
        access.keys.forEach { scanPackage(it, false) }
        LogUtils2.info(TAG, "scanAll finished, cardCount: $cardVersion")
    }

    fun scanSingle(pkg: String) = launch { scanPackage(pkg, true) }

    fun scanPkg(pkg: String) = scanPackage(pkg, false)

    fun rescanPackage(pkg: String) = scanSingle(pkg)

    fun findUpkScanResults(pkg: String): List<UpkScanResult> {
        val info = results[pkg] ?: readPackage(pkg, null) ?: return emptyList()
        return listOf(UpkScanResult(pkg, info.path))
    }
}
