/*
 * Finds the stored upk package for a service and hands it to a calling app as a content uri inside
 * a one-row cursor. getUpkFileNew blocks on getUpkDownloadPath, which may first rescan the
 * service's package through rescanUpkIfNeeded and then queries the download record by a normalized
 * version code. The file's real hash is then checked against the stored hash. On a mismatch it
 * tries to recopy from the scanned source path whose hashed name matches the stored file name, and
 * rescans the package if the recopy does not restore the stored hash. Each failure is tracked as a
 * "get_upk_error" event, and the uri handed out is remembered in grantedUris before read access is
 * granted to the caller.
 */
package com.garsatia.server.content.servicecore.utils

import android.app.Application
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import context.AppContextHolder
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.server.common.utils.ConfigReader
import com.garsatia.server.common.utils.DeviceUtils
import com.garsatia.server.common.utils.FileUriHelper
import com.garsatia.server.common.utils.FileUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.PackageInfoCache
import com.garsatia.server.content.discover.discover.SeedlingDiscoverUtils
import com.garsatia.server.content.scan.Scanner
import com.garsatia.server.content.servicedeploy.internal.DownloadTask
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.support.CardInfoRepository
import kotlinx.coroutines.runBlocking
import storage.ApkInfoManager
import app.repository.dao.ApkInfoDao
import app.repository.dao.ApkInfoSafeDao
import app.repository.dao.ServiceInfoDao
import app.task3.TaskManager
import app.LocalUpkDownloadTask
import app.fileutil.UriPermissionUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.EmptyCoroutineContext

object UpkProvideHelper {

    private const val TAG = "UpkProvideHelper"

    /**
     * The three repositories are created lazily on first use; apkInfoRepo and cardRepo are read
     * only by rescanUpkIfNeeded.
     */
    private val apkInfoRepo: Lazy<ApkInfoDao> = lazy {
        ApkInfoSafeDao()
    }
    private val serviceInfoRepo: Lazy<ServiceInfoDao> = lazy {
        ApkInfoManager.ServiceInfoDao.getInstance()
    }
    private val cardRepo: Lazy<CardInfoRepository> = lazy { CardInfoRepository.instance }

    /**
     * Holds the last uri returned for each serviceId; each successful getUpkFileNew call
     * overwrites the entry, and failed calls leave it unchanged.
     */
    val grantedUris = ConcurrentHashMap<String, Uri>()

    /**
     * Rescans before querying so the lookup sees records refreshed for the installed package; the
     * requested version passes through getVersionCodeCheckResult and ConfigReader.readLong before
     * the locked query.
     */
    suspend fun getUpkDownloadPath(
        serviceId: String,
        versionCode: String?
    ): RepoInfo? {
        rescanUpkIfNeeded(serviceId)
        var repoInfo = DownloadTask.queryUpkWithLock(serviceId,
                ConfigReader.readLong(0L, getVersionCodeCheckResult(serviceId, versionCode)), false)
        // Fallback for a caller version that has no record: the query is retried with null, so the
        // version from seedling discovery is used instead. For example, a request for "5" when
        // only version 7 is stored and discovery reports 7 succeeds on the second query.
        if (repoInfo == null && !versionCode.isNullOrBlank()) {
            LogUtils2.logInfo(TAG, "getUpkFileInfo repo is null, try get repo with null versionCode")
            repoInfo = DownloadTask.queryUpkWithLock(serviceId,
                    ConfigReader.readLong(0L, getVersionCodeCheckResult(serviceId, null)), false)
        }
        LogUtils2.logTask(TAG) { "getUpkDownloadPathTask: ${repoInfo}" }
        return repoInfo
    }

    /**
     * query upk file uri
     *
     * @param context context
     * @param serviceId service id
     * @param versionCode version code
     * @param caller caller package name
     * @return cursor contains columns [uri, version, hash]
     */
    @Throws(InterruptedException::class)
    fun getUpkFileNew(
        context: Application,
        serviceId: String,
        versionCode: String?,
        caller: String
    ): MatrixCursor? {
        LogUtils2.logInfo(
            TAG,
            "getUpkFileInfo, get file uri: serviceId: $serviceId, versionCode: $versionCode, caller: $caller"
        )
        // runBlocking holds the calling thread until the rescan and query finish; the tracked
        // reason codes are "2" for no record, "3" for no version and "4" for no uri.
        val repoInfo = runBlocking(EmptyCoroutineContext) {
            getUpkDownloadPath(serviceId, versionCode)
        } ?: run {
            LogUtils2.logInfo(TAG, "getUpkFileNew, repo is null")
            reportUpkError(context, serviceId, "2")
            return null
        }

        val version = repoInfo.versionCode ?: run {
            LogUtils2.logInfo(TAG, "getUpkFileNew, version is null")
            reportUpkError(context, serviceId, "3")
            return null
        }
        // Returns null when the record's path is null or empty, which is reported with reason "4".
        val uri = getUpkFileUri(context, repoInfo.path)
        if (uri == null) {
            reportUpkError(context, serviceId, "4")
            LogUtils2.logInfo(TAG, "getUpkFileNew, uri is null")
            return null
        }
        LogUtils2.logInfo(TAG, "getUpkFileInfo, get file uri success: $repoInfo")
        val path = repoInfo.path
        // Starts as the stored hash and stays so when the file matches; after a mismatch it
        // becomes the recopy's hash, which may be null, and the cursor then gets an empty string.
        var resultHash: String? = null
        if (path != null) {
            val upkFile = File(path)
            val originHash = repoInfo.hash
            resultHash = originHash
            val resHash = FileUtils.hashFile(upkFile)
            val lastModified = upkFile.lastModified()
            LogUtils2.logInfo(
                TAG,
                "origin hash:$originHash,real file hash for path:${repoInfo.path} is: $resHash,createTime:$lastModified"
            )

                if (resHash != originHash) {
                LogUtils2.logWarn(TAG, "repo hash error")
                val start = System.currentTimeMillis()
                LogUtils2.logTask("ReScanUtil") { "reScanAndCopyHostUpk start" }
                // Only the first scan result for the package is used; when there is none, the
                // candidate list is empty and no recopy happens.
                val upkPaths = Scanner.findUpkScanResults(repoInfo.packageName.orEmpty()).firstOrNull()?.upkPaths
                    ?: emptyList()
                val storePath = repoInfo.path ?: ""
                LogUtils2.logInfo("ReCopyUpkUtil", "storePath: $storePath")
                // the stored file name starts with the hash of the source upk path, up to the last "_"
                val hashResult = runCatching {
                    // Takes the file name between the last separator and the last "_", e.g.
                    // "/d/abc123_7.upk" gives "abc123"; with no "_", or one before the separator,
                    // substring throws and runCatching turns that into the error branch.
                    storePath.substring(storePath.lastIndexOf(File.separator) + 1, storePath.lastIndexOf("_"))
                }
                val needDownloadPath = if (hashResult.exceptionOrNull() == null) {
                    val storeFileNameHash = hashResult.getOrNull()
                    LogUtils2.logInfo("ReCopyUpkUtil", "storeFileNameHash: $storeFileNameHash")
                    // Picks the first source path whose hashString(packageName + path) equals that
                    // name prefix, i.e. the path the stored copy was made from.
                    upkPaths.firstOrNull {
                        storeFileNameHash == FileUtils.hashString(repoInfo.packageName + it)
                    }
                } else {
                    LogUtils2.logInfo("ReCopyUpkUtil", "storeFileNameHash get error")
                    null
                }
                LogUtils2.logInfo("ReCopyUpkUtil", "need download path:$needDownloadPath")
                val copyResult = if (!needDownloadPath.isNullOrBlank()) {
                    // Copies that source file again for this record and returns the resulting
                    // record, or null is used when no path matched.
                    LocalUpkDownloadTask(repoInfo.packageName.orEmpty(), needDownloadPath, false).download(repoInfo)
                } else {
                    LogUtils2.logInfo("ReCopyUpkUtil", "no find upk path")
                    null
                }
                LogUtils2.logTask("ReScanUtil") { "reCopy result: $copyResult" }
                // The recopy counts as successful only if it reproduces the stored hash; otherwise
                // the whole package is rescanned.
                if (repoInfo.hash == copyResult?.hash) {
                    LogUtils2.logTask("ReScanUtil") { "reScanAndCopyHostUpk success" }
                } else {
                    LogUtils2.logInfo("ReScanUtil", "reScanAndCopyHostUpk failed ,rescan  " + repoInfo.packageName)
                    Scanner.scanPackages(setOfNotNull(repoInfo.packageName), true)
                }
                val end = System.currentTimeMillis() - start
                LogUtils2.logTask("ReScanUtil") { "reScanAndCopyHostUpk used $end" }
                // Set to the recopy's hash even when that differs from the stored one, so the
                // caller receives the hash of what was copied, or nothing.
                resultHash = copyResult?.hash
                LogUtils2.logInfo(TAG, "repoHashCheck resultHash$resultHash")
                val stringBuilder = StringBuilder()
                // This detail message replaces the short reason code, so the tracked event carries
                // both hashes, the file time and the recopy result.
                val errorMsg =
                    stringBuilder.append("id:").append(repoInfo.serviceId).append(",pgk:")
                        .append(repoInfo.packageName).append(",path:").append(repoInfo.path)
                        .append(",origin hash:").append(repoInfo.hash).append(",real hash is: ")
                        .append(resHash).append(",error file modifiedTime:")
                        .append(lastModified).append(",recopy result hash: ")
                        .append(resultHash)
                reportUpkError(context, serviceId, errorMsg.toString())
            }
        }

        // Recorded before any permission grant is attempted.
        grantedUris[serviceId] = uri
        // grantUriToUser runs only for a systemui caller on a non-system user; when it returns
        // true the direct grant is skipped, and in every other case read permission goes to the
        // caller package.
        if (!(caller == "com.android.systemui" &&
                    DeviceUtils.isNonSystemUser(context) &&
                    UriPermissionUtils.grantUriToUser(context, uri))
        ) {
            LogUtils2.logTask(TAG) { "grant uri = $uri" }
            context.grantUriPermission(
                caller,
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }

        val uriString = uri.toString()
        val hash = resultHash ?: ""
        // Column order matches the KDoc: uri, version, hash.
        val cursor = MatrixCursor(arrayOf("uri", "version", "hash")).apply {
            addRow(arrayOf<Any>(uriString, version, hash))
        }
        LogUtils2.logInfo(TAG, "uri: $uriString, hash: $hash, version: $version")
        return cursor
    }

    // builds a content uri for the upk file through the app's upk FileProvider
    private fun getUpkFileUri(context: Application?, filePath: String?): Uri? {
        if (context == null || filePath.isNullOrEmpty()) {
            LogUtils2.logInfo(TAG, "getUpkFileUri, filePath is null or empty.")
            return null
        }
        return FileUriHelper.getUriForFile(context, context.packageName + ".upk.FileProvider", File(filePath))
    }

    /**
     * A null, empty or "0" version is replaced by the first seedling version found in the
     * discovery cache for this service; if none is found, dbVerCode stays empty. Either value goes
     * through ConfigReader.readLong and is returned as a string.
     */
    private fun getVersionCodeCheckResult(serviceId: String, versionCode: String?): String {
        LogUtils2.logInfo(
            TAG,
            "[getVersionCodeCheckResult] serviceId:" + serviceId
                    + ", versionCode:" + versionCode
        )
        val correctVerCode: String
        if (versionCode.isNullOrEmpty() || "0".equals(versionCode)) {
            var dbVerCode = ""
            // Blocks the current thread while the discovery lookup runs, even when reached from
            // the suspending getUpkDownloadPath.
            runBlocking {
                SeedlingDiscoverUtils.findSeedlingByServiceIds(arrayListOf(serviceId), fromCache = true)
                    .takeIf { it.isNotEmpty() }?.run {
                        first().versionCode.toString()
                    }?.also {
                        dbVerCode = it
                    }
            }
            correctVerCode = ConfigReader.readLong(0L, dbVerCode).toString()
        } else {
            correctVerCode = ConfigReader.readLong(0L, versionCode).toString()
        }
        LogUtils2.logInfo(
            TAG,
            "[getVersionCodeCheckResult] " +
                    "check result: " + correctVerCode +
                    " , input serviceId: " + serviceId
        )
        return correctVerCode
    }

    /**
     * reason is either a short code ("2", "3", "4") or the full mismatch message built in
     * getUpkFileNew.
     */
    private fun reportUpkError(context: Application, serviceId: String, reason: String) {
        TrackUtil.trackEvent(
            context,
            "get_upk_error",
            mapOf("serviceId" to serviceId, "reason" to reason)
        )
    }

    /**
     * Skips the rescan for an unknown service or a blank serviceId or package name. When
     * waitForTaskFinish returns false, all further checks are skipped and the package is
     * rescanned. Otherwise a rescan happens only if some card can be subscribed and the stored apk
     * info is missing or differs from the installed package.
     */
    private suspend fun rescanUpkIfNeeded(serviceId: String) {
        val serviceInfo = serviceInfoRepo.value.findServiceById(serviceId)
        if (serviceInfo == null) {
            LogUtils2.logInfo(TAG, "rescanUpkIfNeeded invalid serviceId: $serviceId")
            return
        }
        val pkg = serviceInfo.packageName
        LogUtils2.logTask(TAG) { "rescanUpkIfNeeded " + serviceId + "、" + pkg }
        if (serviceId.isBlank() || pkg.isBlank()) {
            LogUtils2.logInfo(TAG, "isUpkNeedRescan serviceId or pkg is empty, no need rescan")
            return
        }
        if (TaskManager.waitForTaskFinish(pkg)) {
            // With no cards for the service there is nothing to serve, so no rescan.
            val cardInfoList = cardRepo.value.source.getCardsByServiceId(serviceId)
            if (cardInfoList.isEmpty()) {
                LogUtils2.logInfo(
                    TAG,
                    "isUpkNeedRescan no subscribe card, no need rescan, serviceId: $serviceId"
                )
                return
            }
            // result becomes true if any card has canSubscribed == 1; the loop stops at the first
            // such card.
            var result = false
            for (card in cardInfoList) {
                if (card.canSubscribed == 1) {
                    result = true
                    break
                }
            }
            if (!result) {
                LogUtils2.logInfo(
                    TAG,
                    "isUpkNeedRescan no subscribe card, no need rescan, serviceId: $serviceId"
                )
                return
            }
            val apkInfo = apkInfoRepo.value.findAllByPackageName(pkg).firstOrNull()
            LogUtils2.logTask(TAG) { "rescanUpkIfNeeded: $apkInfo" }
            val context = AppContextHolder.get()
            // A failed package lookup is logged and treated as null, which makes the comparison
            // below fail and forces a rescan.
            val packageInfo = runCatching {
                PackageInfoCache.getCachedPackageInfo(context, pkg, false)
            }.onFailure {
                LogUtils2.logError("GsonUtil", "$pkg getPkgInfo is error:$it")
            }.getOrNull()
            LogUtils2.logTask(TAG) { "rescanUpkIfNeeded pkg: $packageInfo" }
            // All three fields must match. For example, a stored versionCode of 10 against an
            // installed 11 falls through to the rescan, and so does an update time that changed
            // without a version change.
            if (apkInfo != null && packageInfo != null &&
                apkInfo.versionCode == packageInfo.versionCode &&
                apkInfo.versionName == packageInfo.versionName &&
                apkInfo.updateTime == packageInfo.lastUpdateTime
            ) {
                LogUtils2.logInfo(
                    TAG,
                    "isUpkNeedRescan apkInfo equals, no need rescan, serviceId: $serviceId"
                )
                return
            }
        } else {
            LogUtils2.logInfo(TAG, "isUpkNeedRescan task is still running, ignore pkg judgement")
        }
        LogUtils2.logInfo(TAG, "isUpkNeedRescan need rescan, serviceId: $serviceId, pkg: $pkg")
        // Reached when checks were skipped because the task was still running, or when the stored
        // info is stale or missing.
        Scanner.rescanPackage(pkg)
        LogUtils2.logTask(TAG) { "rescanPackageIfNeeded: $pkg" }
    }

}
