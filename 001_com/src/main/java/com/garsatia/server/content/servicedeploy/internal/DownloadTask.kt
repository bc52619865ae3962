/*
 * Finds or fetches the package file for a service id and version, and returns a RepoInfo
 * describing it. It first checks the local repository and the download cache, then asks the server
 * for package metadata. If needed, it downloads the file and checks its hash, signature,
 * certificate chain and host compatibility. queryUpkWithLock holds a lock stripe and calls
 * queryUpk, which calls downloadMetaInfo and then downloadUpkFileTask; that method uses
 * downloadUpkFile, saveToFile and the two verify methods. Shared downloads are kept in
 * pendingDownloads under "serviceId:version" and run in downloadScope with a SupervisorJob, so one
 * failed download does not cancel the others.
 */
package com.garsatia.server.content.servicedeploy.internal

import context.AppContextHolder
import com.android.apksig.ApkVerifier
import com.android.apksig.apk.ApkFormatException
import com.garsatia.server.common.utils.AtomTrackUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.FileUtils
import com.oplus.ums.common.utils.TraceUtils
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.server.connect.api.IConnectManager
import com.garsatia.server.connect.modle.MetaDataInfo
import com.garsatia.server.connect.support.ConnectManager
import com.garsatia.server.content.servicedeploy.DeployPaths
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import cloud.CloudEntityManager
import signtool.SignUpkLog
import signtool.SignerCertificateReader
import storage.ApkInfoManager
import app.fileutil.HostCompatibilityKt as HostCompatibility
import upk.StripedLocks
import upk.UpkCertificateUtils
import upk.UpkCheckUtil
import app.fileutil.FileUtilsKt as UpkFileUtils
import app.fileutil.FileUtilsKt as ZipUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * As a Kotlin object, it gives every caller the same lazy managers, lock stripes and
 * pending-download map.
 */
internal object DownloadTask {
    /**
     * The ApkInfoManager instance is fetched on first access and supplies the repoDao and cacheDao
     * used by queryRepoById and queryUpk.
     */
    val upkManagerLazy = lazy { ApkInfoManager.getInstance() }
    /**
     * The application context is read only at the first metadata or file request, not when the
     * object is loaded.
     */
    private val connectManagerLazy = lazy<IConnectManager> { ConnectManager.getInstance(AppContextHolder.getApplication()) }
    private val serviceDaoLazy = lazy { ApkInfoManager.ServiceInfoDao.getInstance() }
    private const val MIN_HOST_VERSION = "minHostVersion"
    private val lockStripes = StripedLocks()
    /**
     * Holds one Deferred per "serviceId:versionCode" key. Entries are added on the scene path of
     * queryUpk and removed by downloadUpkFileTask when fromCached is true.
     */
    private val pendingDownloads = ConcurrentHashMap<String, Deferred<RepoInfo?>>()
    private val downloadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Answers from the repository, then from the cache, then from the server. A versionCode of 0
     * means the latest version, so a local hit alone never ends the lookup for version 0.
     */
    suspend fun queryUpk(serviceId: String, versionCode: Long, isSceneValue: Boolean): RepoInfo? {
        var fileExists: Boolean?
        var needUpdate: Boolean
        // The run block either returns early with a local entry or yields the best local entry
        // paired with the server metadata.
        var (localRepoInfo, metaDataInfo) = run {
            // With version 0 this takes the first repository entry for the package name; with a
            // specific version it looks up that exact version.
            var localRepoInfo = queryRepoById(serviceId, versionCode, versionCode != 0L)
            // Only a specific version can be answered straight from the repository, and only when
            // its file is still on disk.
            if (versionCode != 0L && localRepoInfo != null) {
                if (localRepoInfo.path?.let { File(it).exists() } == true) {
                    LogUtils2.debug(
                        "UpkManager",
                        "repo info serviceId:$serviceId,upk exists:true,version:$versionCode,local repo found： $localRepoInfo"
                    )
                    return localRepoInfo
                }
            }
            // The cache is queried by version when one is given, otherwise by service id alone.
            var localRepoFromCache =
                RepoInfoMapper.toRepoInfo(
                    if (versionCode != 0L)
                        upkManagerLazy.value.cacheDao.getDownloadByVersion(
                            versionCode,
                            serviceId
                        )
                    else
                        upkManagerLazy.value.cacheDao.getDownloadByServiceId(serviceId)
                )
            LogUtils2.debug(
                "UpkManager",
                "local repo found null,serviceId:$serviceId-version:$versionCode, cache found： $localRepoFromCache"
            )


            if (localRepoFromCache != null) {
                // For version 0, or when the cached file is missing, the cached entry replaces the
                // repository entry. A specific version whose cached file exists is returned at
                // once. If the cache has nothing, the repository entry is kept.
                if (versionCode == 0L || localRepoFromCache.path?.let { File(it).exists() } != true) {
                    localRepoInfo = localRepoFromCache
                } else {
                    return localRepoFromCache
                }
            }
            // Metadata is requested only after both local lookups have failed to give a final
            // answer.
            Pair(localRepoInfo, downloadMetaInfo(serviceId, versionCode))
        }
        // With no metadata there is nothing to compare, so no update is needed. Example: local
        // versionCode 3 and servicePkgVersion 4 gives true, and 4 against 4 gives false.
        needUpdate =
            if (metaDataInfo == null)
                false
            else if (localRepoInfo == null)
                true
            else
                !(metaDataInfo.servicePkgVersion == localRepoInfo?.versionCode?.toLong())

        fileExists = localRepoInfo?.path?.let { path -> File(path).exists() }
        LogUtils2.debug(
            "UpkManager",
            "needUpdate： $needUpdate && isExist: $fileExists"
        )
        // Returns the local entry, possibly null, when the server gave no metadata, or when it is
        // current and its file exists.
        return if (metaDataInfo == null || (!needUpdate && fileExists == true)) {
            localRepoInfo
        } else {
            LogUtils2.debug("UpkManager", metaDataInfo.toString())
            // The hash names the download folder and is compared against the file later, so an
            // empty hash gives null.
            if (metaDataInfo.fileHash.isEmpty()) {
                return null
            }

            // The hash is appended to repositoryPath, so the same content always maps to the same
            // folder. downloadUpkFile then creates metaDataInfo.fileName inside it.
            val downloadPath =
                DownloadTask.buildUpkPath(
                    DeployPaths.repositoryPath,
                    metaDataInfo.fileHash
                )

            LogUtils2.debug(
                "UpkManager",
                "downloadPath： $downloadPath,fromDecision:$isSceneValue"
            )
            // The scene path shares one download among callers and bounds the wait. The other path
            // downloads inline in the calling coroutine.
            if (isSceneValue) {
                // concurrent callers for the same service version share one download
                val pendingKey = "$serviceId:$versionCode"
                var deferredDownload = pendingDownloads[pendingKey]
                if (deferredDownload == null) {
                    // The key joins serviceId and versionCode with a separator that a number
                    // never contains, so different services never share one download.
                    val newFlat = downloadScope.async(
                        block = DownloadTaskQueryUpkDeferredClosure1x1(
                            metaDataInfo,
                            downloadPath,
                            serviceId,
                            versionCode,
                            isSceneValue
                        )
                    )
                    // If another caller stored its Deferred first, putIfAbsent returns that one,
                    // and this caller waits on it instead of its own.
                    deferredDownload = pendingDownloads.putIfAbsent(pendingKey, newFlat) ?: newFlat
                }
                try {
                    // Waits at most 10000 ms. A timeout or any throwable from the download gives
                    // this caller null.
                    withTimeout(10000L, DownloadTaskQueryUpkResultClosure2x1(deferredDownload))
                } catch (throwable: Throwable) {
                    LogUtils2.debug(
                        "UpkManager",
                        "queryUpk onFailure： $throwable"
                    )
                    null
                }
            } else {
                // This download is not registered in pendingDownloads, and fromCached is false, so
                // downloadUpkFileTask skips the cleanup and the notifications.
                downloadUpkFileTask(
                    metaDataInfo,
                    downloadPath,
                    serviceId,
                    versionCode,
                    isSceneValue
                )
            }
        }

    }

    /**
     * This is plain concatenation with no separator added. For example, ("/repo/", "ab12") gives
     * "/repo/ab12".
     */
    fun buildUpkPath(folderPath: String, upkHash: String): String {
        return "$folderPath$upkHash"
    }

    /**
     * fromCached picks an exact-version lookup. Otherwise the first entry for the package name is
     * used, or null when there is none.
     */
    fun queryRepoById(serviceId: String, version: Long, fromCached: Boolean): RepoInfo? {
        return if (fromCached) {
            upkManagerLazy.value.repoDao.getByVersionAndServiceId(version, serviceId)
        } else {
            LogUtils2.debug("PackageManager", "getUpkRepoById. serviceId=$serviceId")
            upkManagerLazy.value.repoDao.getByPackageName(serviceId)?.firstOrNull()
        }
    }

    /**
     * A blocking entry point. It holds the stripe lock for the whole query, including any
     * download, so callers whose ids fall on the same stripe wait in turn.
     */
    fun queryUpkWithLock(serviceId: String, versionCode: Long, fromDecision: Boolean): RepoInfo? {
        return try {
            // each serviceId is guarded by one lock out of a fixed set of stripes
            val stripeIndex = abs(serviceId.hashCode()) % lockStripes.stripeCount
            // The safe call skips locking when that stripe slot is null.
            lockStripes.locks[stripeIndex]?.lock()
            try {
                // runBlocking lets this non-suspending method call the suspending queryUpk, and it
                // blocks the calling thread until the query ends.
                runBlocking {
                    val serviceInfo = serviceDaoLazy.value.findServiceById(serviceId)
                    if (serviceInfo == null) {
                        LogUtils2.debugLazy("UpkManager") { "查询数据库为空: " }
                    } else {
                        // Services in category 2 or 4 are answered only from the local repository
                        // and never trigger a download; the result may be null.
                        if (serviceInfo.serviceCategory == 2 || serviceInfo.serviceCategory == 4) {
                            LogUtils2.info("queryUpkWithLock, queryLocalUpk")
                            LogUtils2.info(
                                "queryLocalUpk, ${Thread.currentThread().name}, serviceId:  $serviceId, versionCode: $versionCode"
                            )
                            val localRepoInfo =
                                queryRepoById(serviceId, versionCode, versionCode != 0L)
                            LogUtils2.info(
                                "queryLocalUpk, local repo found： $localRepoInfo"
                            )
                            return@runBlocking localRepoInfo
                        }
                    }
                    // Services not found in the database, or in other categories, go through the
                    // full lookup with a possible download.
                    queryUpk(serviceId, versionCode, fromDecision)
                }
            } finally {
                // The release sits in finally, so an exception from the query still releases the
                // stripe.
                lockStripes.unlock(serviceId.hashCode())
            }
        } catch (e3: InterruptedException) {
            LogUtils2.debug(
                "UpkManager",
                "queryUpkWithLock error: ${e3.message}"
            )

            null
        }
    }


    /**
     * The status codes used in this object are "1" for saved, "2" for save failed and "3" for
     * download failed. Example: downloadTimeUse 1200 and saveTimeUse 300 give costTime=1500.
     */
    fun reportDownloadResult(
        downloadTimeUse: Long,
        saveTimeUse: Long,
        serviceId: String,
        resultStatus: String
    ) {
        TrackUtil.trackEvent(
            AppContextHolder.getApplication(),
            "cloud_download_result",
            mapOf(
                "result" to resultStatus,
                "serviceId" to serviceId,
                "reason" to "{downloadTimeUse=$downloadTimeUse,saveTimeUse=$saveTimeUse,costTime=${downloadTimeUse + saveTimeUse}}"
            )
        )
    }

    /**
     * The version is narrowed to Int for the server query. The result is null when the response or
     * its data is absent.
     */
    suspend fun downloadMetaInfo(providerId: String, version: Long): MetaDataInfo? {
        val resultEntity =
            connectManagerLazy.value.queryServicePkgMeta(providerId, version.toInt())
        LogUtils2.debug("UpkManager", "servicePkgMeta= $resultEntity")
        return resultEntity?.data
    }

    /**
     * storagePath is the folder and fileName the file inside it. The folders and an empty file are
     * created before any network call, so a failure to create the file returns null without
     * downloading.
     */
    suspend fun downloadUpkFile(
        url: String,
        storagePath: String,
        fileName: String,
        serviceId: String,
        version: Long
    ): File? {
        val savePath = File(storagePath, fileName)
        savePath.parentFile?.let { parentDir ->
            if (!parentDir.exists()) {
                parentDir.mkdirs()
            }
        }
        // An existing file is reused as is; the FileOutputStream opened in saveToFile overwrites
        // its contents.
        if (!savePath.exists()) {
            try {
                savePath.createNewFile()
            } catch (e2: Throwable) {
                LogUtils2.debug(
                    "UpkManager",
                    "createNewFile error msg:${e2.message}"
                )
                return null
            }
        }
        // This time covers only the request until the response arrives. The body is read later in
        // saveToFile, so streaming time counts as save time.
        val downloadStart = System.currentTimeMillis()
        val downloadResponse = connectManagerLazy.value.downloadUpkFile(url)
        val downloadTime = System.currentTimeMillis() - downloadStart
        LogUtils2.debug(
            "UpkManager",
            "syncDownload upkFileResponse: ${downloadResponse?.code} body: ${downloadResponse?.data}"
        )


        val responseBody = downloadResponse?.data
        // A code of -1 or a missing body counts as a download failure. The storage folder is
        // passed to deleteByPath and status "3" is reported with save time 0.
        if (downloadResponse?.code == -1 || responseBody == null) {
            UpkFileUtils.deleteByPath(storagePath)
            reportDownloadResult(downloadTime, 0, serviceId, "3")
            return null
        }

        TraceUtils.beginSection("downloadUpkFile")
        val saveStart = System.currentTimeMillis()
        val saveSuccess: Boolean = saveToFile(responseBody, savePath, serviceId)
        val saveEnd = System.currentTimeMillis()
        TraceUtils.endSection()
        val saveTime = saveEnd - saveStart
        // Saves taking 5000 ms or more are only logged as warnings; the result is unaffected.
        if (saveTime >= 5000) {
            LogUtils2.warn(
                "UpkManager",
                "downloadUpkFile Taking too long saveTimeUse:$saveTime,saveResult:$saveSuccess"
            )
        }
        // Atom tracking runs whether the save succeeded or failed; only the cloud report differs.
        AtomTrackUtil.trackUpkDownload(downloadTime, saveTime, serviceId, version.toString())
        return if (saveSuccess) {
            reportDownloadResult(downloadTime, saveTime, serviceId, "1")
            savePath
        } else {
            LogUtils2.warn(
                "UpkManager",
                "saveToFile failed!"
            )
            // On a failed save, the folder with the partly written file is passed to deleteByPath
            // before status "2" is reported.
            UpkFileUtils.deleteByPath(storagePath)
            reportDownloadResult(downloadTime, saveTime, serviceId, "2")
            null
        }
    }

    /**
     * Copies the body to the file in 8192-byte chunks. Any Exception yields false and may leave a
     * partly written file, which downloadUpkFile then removes.
     */
    private fun saveToFile(responseBody: ResponseBody, file: File, serviceId: String): Boolean {
        LogUtils2.debug(
            "UpkManager",
            "saveToFile serviceId:$serviceId, responseBody byte size: ${responseBody.contentLength()}"
        )
        return FileOutputStream(file).use { outputStream ->
            var inputStream: java.io.InputStream? = null
            var bytesWritten = 0
            try {
                val stream = responseBody.byteStream()
                inputStream = stream
                val buffer = ByteArray(8192)
                var readLen = stream.read(buffer)
                // read returns -1 only at the end of the stream. A zero-length read just loops
                // again.
                while (readLen >= 0) {
                    outputStream.write(buffer, 0, readLen)
                    // The byte count is used only in the failure log, to show how far the copy
                    // got.
                    bytesWritten += readLen
                    readLen = stream.read(buffer)
                }
                true
            } catch (e: Exception) {
                LogUtils2.debug(
                    "UpkManager",
                    "save to file occur exception:${e.message},bytesCopied:$bytesWritten"
                )
                false
            } finally {
                inputStream?.close()
                outputStream.close()
            }
        }
    }

    /**
     * Only IOException, ApkFormatException and NoSuchAlgorithmException are logged and mapped to
     * false; any other exception is rethrown. A null result also counts as not verified.
     */
    private fun verifySignature(upkFile: File): Boolean {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val verifier = ApkVerifier.Builder(upkFile).build()
        val result: ApkVerifier.Result? = try {
            verifier.verify()
        } catch (e: Exception) {
            if (e !is IOException && e !is ApkFormatException && e !is NoSuchAlgorithmException) {
                throw e
            }
            SignUpkLog.logger.info(
                "[SeedlingTools][SignUPK][INFO/ERROR]" + format.format(Date()) + ":" + e.message
            )
            null
        }
        return result?.isVerified ?: false
    }

    /**
     * Fails unless a trusted certificate exists and the file has at least one signer. The signer
     * list is then checked against the trusted certificate, with the url passed through; the three
     * listed exceptions give false, and others propagate.
     */
    private fun verifyCertificateChain(upkFile: File, url: String): Boolean {
        return try {
            val signers = SignerCertificateReader.readSignerCertificates(upkFile)
            LogUtils2.debug(
                "UpkVerifyUtils",
                "Number of signers:  ${signers?.size}"
            )
            val certificates = signers?.toList()
            val trustedCertificate = UpkCertificateUtils.getTrustedCertificate()
            if (trustedCertificate != null && certificates != null && certificates.size > 0) {
                val verified =
                    UpkCertificateUtils.verifyCertificateChain(trustedCertificate, certificates, url)
                LogUtils2.debug("UpkVerifyUtils", "verifyCertificateChain:  $verified")
                verified
            } else {
                false
            }
        } catch (e: ApkFormatException) {
            LogUtils2.debug("UpkVerifyUtils", "verifyCertificateChain ApkFormatException:  ${e.message}")
            false
        } catch (e: IOException) {
            LogUtils2.debug("UpkVerifyUtils", "verifyCertificateChain IOException:  ${e.message}")
            false
        } catch (e: NoSuchAlgorithmException) {
            LogUtils2.debug("UpkVerifyUtils", "verifyCertificateChain NoSuchAlgorithmException:  ${e.message}")
            false
        }
    }

    /**
     * Checks run in order: hash, then signature, then certificate chain, each only if the previous
     * one passed. Host compatibility from the package's card config comes last. Any failure passes
     * downloadUpkPath to deleteByPath and leaves the result null.
     */
    suspend fun downloadUpkFileTask(
        metaDataInfo: MetaDataInfo,
        downloadUpkPath: String,
        serviceId: String,
        version: Long,
        fromCached: Boolean
    ): RepoInfo? {
        val download =
            downloadUpkFile(metaDataInfo.fileUrl, downloadUpkPath, metaDataInfo.fileName, serviceId, version)
        var value: RepoInfo? = null
        LogUtils2.debug(
            "UpkManager",
            "downloadFile： ${download?.absolutePath} size: ${download?.length()}"
        )
        if (download != null) {
            val upkInfo = metaDataInfo.fileHash
            val upkSign = metaDataInfo.url
            // An empty expected hash fails at once, even though queryUpk already filters that
            // case, because this method can be called directly.
            var checkResult = upkInfo.isNotEmpty().let {
                if (!it) {
                    LogUtils2.debug(
                        "UpkVerifyUtils",
                        "sign string empty or upkFile null"
                    )
                    return@let false
                }
                // The computed digest must equal fileHash exactly as a string, and a null or empty
                // digest fails.
                val index = FileUtils.hashFile(download)
                if (index != null && index.isNotEmpty()) {
                    upkInfo == index
                } else {
                    LogUtils2.debug(
                        "UpkVerifyUtils",
                        "fileDigest null"
                    )
                    false
                }
            }
            LogUtils2.debug("UpkVerifyUtils", "upk validateFile: $checkResult")
            if (checkResult) {
                checkResult = verifySignature(download)
                LogUtils2.debug("UpkVerifyUtils", "upk verified: $checkResult")
                if (checkResult) {
                    checkResult = verifyCertificateChain(download, upkSign)
                }
                LogUtils2.debug("UpkVerifyUtils", "upk verifyUpk: $checkResult")
            }
            if (checkResult) {
                val absolutePath = download.absolutePath
                // A file that cannot be opened as a zip goes to deleteByPath without a host check.
                val zip = UpkFileUtils.getZipFileByPath(absolutePath)
                if (zip == null) {
                    LogUtils2.debug(
                        "UpkManager",
                        "zipFile is null"
                    )
                    UpkFileUtils.deleteByPath(downloadUpkPath)
                } else {
                    // A missing or malformed card-config.json counts as incompatible and the
                    // file is deleted.
                    val jsonObj = try {
                        JSONObject(
                            ZipUtils.readZipEntryText(
                                zip,
                                "assets/card-config.json"
                            )
                        )
                    } catch (e: Exception) {
                        LogUtils2.debug("UpkManager", "read card-config error: ${e.message}")
                        null
                    } finally {
                        zip.close()
                    }

                    val hostObj = jsonObj?.optJSONObject("host")
                    // With no host object the minimum is Long.MAX_VALUE. A host object without the
                    // key gives 0, because optLong returns 0 for a missing key.
                    val minHostVersion = hostObj?.optLong(MIN_HOST_VERSION) ?: Long.MAX_VALUE
                    // optString returns an empty string for a missing key, so the app's own
                    // package name is used only when the host object itself is absent.
                    val targetPackageName = hostObj?.optString("packageName") ?: AppContextHolder.getApplication().packageName
                    // An unreadable config fails here without calling isUpkCompatibleWithHost.
                    val isHostCompatible = jsonObj != null && HostCompatibility.isUpkCompatibleWithHost(
                        minHostVersion,
                        targetPackageName
                    )
                    if (isHostCompatible) {
                        // This is the only place value is set, so a non-null result means all
                        // checks passed.
                        value = RepoInfoMapper.toRepoInfo(metaDataInfo, download)
                    } else {
                        UpkFileUtils.deleteByPath(downloadUpkPath)
                    }
                }
            } else {
                UpkFileUtils.deleteByPath(downloadUpkPath)
            }
        }

        // fromCached carries the scene flag from queryUpk. The pending entry is removed whether or
        // not the download succeeded, so the next call after a failure starts a new download.
        if(fromCached) {
            val pendingKey = "$serviceId:$version"
            pendingDownloads.remove(pendingKey)
            if(value != null) {
                // Synchronizing on the UpkCheckUtil class keeps the key removal and the
                // notifications together with respect to other code that locks the same class
                // object.
                synchronized(UpkCheckUtil::class.java) {
                    val removedValue =
                        UpkCheckUtil.keysToSatisfyNum.remove(serviceId + version)
                    LogUtils2.debug(
                        "UpkCheckUtil",
                        "remove,$serviceId-$version,removeValue:$removedValue,key:${UpkCheckUtil.keysToSatisfyNum.keys()}"
                    )
                    // Notifications fire only when a key was registered and removed. Each listener
                    // is invoked only if its DAO holds records for this service.
                    if (removedValue != null) {
                        if (!CloudEntityManager.sceneResultDao
                                .findAllByServiceId(serviceId).isNullOrEmpty()
                        ) {
                            LogUtils2.debug(
                                "UpkCheckUtil",
                                "checkAndNotify notifySceneResultChanged,$serviceId-$version"
                            )
                            UpkCheckUtil.notifySceneResultChanged?.invoke()
                        }
                        if (CloudEntityManager.resultDao()
                                .getByServiceId(serviceId) != null
                        ) {
                            LogUtils2.debug(
                                "UpkCheckUtil",
                                "checkAndNotify notifyResultChanged,$serviceId-$version"
                            )
                            UpkCheckUtil.notifyResultChanged?.invoke()
                        }
                    }
                }
            }
        }

        return value
    }



}
