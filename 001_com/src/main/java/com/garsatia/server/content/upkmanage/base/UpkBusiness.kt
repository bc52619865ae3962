/*
 * Installs a UPK package and keeps queried package info in a small cache. installUpk copies the
 * package from its URI into a per-service, per-version directory under the app's files dir and
 * checks its SHA-256 against upkInfo.upkHash. It then extracts the zip there, tells the
 * repository, and deletes the zip. Next it fills the entity from card-config.json and config.json
 * and inserts it through the DAO proxy. On a copy, hash or unzip failure it returns the record
 * already stored for that version, which may be null.
 */
package com.garsatia.server.content.upkmanage.base

import android.content.Context
import android.util.LruCache
import com.garsatia.server.content.upkmanage.entity.CardConfig
import com.garsatia.server.content.upkmanage.entity.UpkConfig
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.garsatia.server.content.upkmanage.entity.UpkInfo
import com.garsatia.server.content.upkmanage.protocol.UpkUris
import com.oplus.shortcuts.common.utils.GsonTool as GsonUtil
import com.garsatia.server.content.utils.HashUtils
import fileutils.FileReadUtils as FileUtils
import com.garsatia.server.common.utils.SharedPrefsUtils as PreferenceUtils
import com.garsatia.server.content.utils.UpkUtils
import com.garsatia.server.content.utils.getActualUri
import app.card.Logger2
import cache.UpkCacheKey
import upk.dao.UpkDaoProxy
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream

class UpkBusiness {

    val repository = UpkRepository.getInstance()

    val upkRoomImpl: UpkDaoProxy by lazy {
        UpkDaoProxy()
    }
    private val externalManager = UpkUris()

    val serviceIdLocks = ConcurrentHashMap<String, Any>()
    /**
     * Keyed by version code plus service id; android.util.LruCache counts one unit per entry by
     * default, so at most 30 entries stay cached.
     */
    val upkInfoCache = LruCache<UpkCacheKey, UpkInfo>(30)

    companion object {
        private const val TAG = "UpkBusiness"

        @Volatile
        var instance: UpkBusiness? = null
    }

    /**
     * Returns the new entity only if copy, hash check, extraction and the serviceId check all
     * succeed. A null serviceId returns null after extraction, without parsing or inserting.
     */
    fun installUpk(context: Context, upkInfo: UpkInfo?): UpkEntity? {
        if (upkInfo == null) {
            Logger2.info(TAG, "upkInfo is null, return")
            return null
        }
        val upkEntity = upkInfo.toUpkEntity()
        val hashServiceId = upkEntity.hashServiceId
        val inputUri = upkInfo.uri
        val actualUri = inputUri?.getActualUri()
        val remoteHash = upkInfo.upkHash
        // Example: filesDir "/data/files", hashServiceId "ab12" and versionCode 3 give
        // "/data/files/upk/ab12/3", and the zip becomes "/data/files/upk/ab12/3/ab12.zip".
        val outputPath = "${context.filesDir.path}/upk/${hashServiceId}/${upkInfo.versionCode}"
        val outputFileName = "$hashServiceId.zip"
        val serviceId = upkInfo.serviceId
        Logger2.info(TAG, "before copyFile, outputDirectoryPath: $outputPath")
        // The stored record for this exact version is looked up before copying. It is given to the
        // copy and cleanup helpers and is the fallback result on every failure path.
        val localData = upkRoomImpl.selectByVersion(upkInfo.versionCode, serviceId)
        Logger2.info(TAG, "local data:$localData")
        val res = UpkUtils.safeCopyFile(
            context,
            actualUri,
            outputPath,
            outputFileName,
            localData
        )
        if (!res) {
            Logger2.warn(TAG, "copy failed")
            return localData
        }

        val filePath = "${outputPath}/${outputFileName}"
        val localHash = HashUtils.calculateSHA256(File(filePath))
        // A missing hash and a mismatch are treated alike. An absent remoteHash therefore also
        // fails, because a non-empty localHash never equals null.
        if (localHash.isNullOrEmpty() || localHash != remoteHash) {
            Logger2.error(TAG, "local hash is empty or not correct localHash:$localHash, remoteHash:$remoteHash")
            UpkUtils.deleteFileIfNeeded(localData, outputPath)
            return localData
        }

        // Only a null list means failure. A zip with no file entries yields an empty list and the
        // install continues.
        val fileList: ArrayList<String>? = extractZip(filePath, outputPath)
        if (fileList == null) {
            UpkUtils.deleteFileIfNeeded(localData, outputPath)
        }
        if (fileList == null) {
            Logger2.info(TAG, "unzip failed")
            return localData
        }
        // The repository is notified before the zip is deleted and before the config files are
        // read from the extracted tree.
        repository.onUpkUnzipToLocal(upkEntity, outputPath)
        File(outputPath, outputFileName).delete()

        val serviceId1 = upkEntity.serviceId
        Logger2.debug(TAG, "start parseCardConfig, serviceId: $serviceId1")
        if (serviceId1 == null) {
            Logger2.warn(TAG, "serviceId is null, return")
            return null
        }
        // parseCardConfig runs before parseConfig, and both run before insert, so the stored
        // entity includes the fields they set.
        parseCardConfig(context, serviceId1, upkEntity)
        parseConfig(upkEntity)
        // 写入 Room 数据库
        upkRoomImpl.insert(upkEntity)
        return upkEntity
    }

    /**
     * 根据 serviceid 查询
     */
    fun queryUpkInfo(context: Context, serviceId: String, version: Long?): UpkInfo? {
        return externalManager.queryUpkInfo(context, serviceId, version)
                .also {
                    Logger2.debug(TAG, "query upkInfo from ums")
                    it?.let { upkInfo ->
                        upkInfoCache.put(UpkCacheKey(upkInfo.versionCode.toLong(), serviceId), upkInfo)
                    }
                }
    }

    /**
     * 文件解压
     * @param sZipPathFile 待解压的压缩文件
     * @param destPath 解压后存放的路径
     */
    private fun extractZip(sZipPathFile: String, destPath: String): ArrayList<String>? {
        Logger2.info("UpkUtils", "extract enter")
        val zipExtractedPath = ArrayList<String>() // 记录解压出来的所有文件
        var zipGot: FileInputStream? = null
        var inZip: ZipInputStream? = null
        try {
            zipGot = FileInputStream(sZipPathFile)
            // 通过ZipInputStream创建zip文件的输入流，这样我们可以一个实体一个实体地读 zip内部以实体来存的东西
            inZip = ZipInputStream(zipGot)
            var kch: Int
            val buf = ByteArray(256)
            // 迭代地读取ZipEntries
            while (true) {
                val zipEntry = inZip.nextEntry ?: break
                val zFile = File(destPath + "/" + zipEntry.name)
                // 防止条目路径跳出解压目录
                if (!zFile.canonicalPath.startsWith(File(destPath).canonicalPath + File.separator)) {
                    throw SecurityException("Illegal zip entry: " + zipEntry.name)
                }
                // Parent directories are created here as well, because a file entry can come
                // before its directory entry or have none.
                val fDir = File(zFile.parentFile.path)
                if (!zipEntry.isDirectory) {
                    if (!fDir.exists()) {
                        fDir.mkdirs()
                    }
                    // 输出文件流
                    FileOutputStream(zFile).use { os ->
                        zipExtractedPath.add(zFile.absolutePath)
                        while (inZip.read(buf).also { kch = it } != -1) {
                            os.write(buf, 0, kch) // 写入到新的文件
                        }
                        inZip.closeEntry()
                    }
                } else {
                    // 文件路径
                    if (!zFile.exists()) {
                        zFile.mkdirs()
                    }
                    inZip.closeEntry()
                }
                Logger2.info("UpkUtils", "file path:" + fDir)
            }
            Logger2.info("UpkUtils", "extract exit" + ", allFileName size: " + zipExtractedPath.size + ", info:" +
                    zipExtractedPath)
            return zipExtractedPath
        } catch (e: Exception) {
            Logger2.exception("UpkUtils", "Extract error:", e)
        } finally {
            zipGot?.close()
            inZip?.close()
        }
        return null
    }

    private fun parseCardConfig(context: Context, serviceId: String, upkEntity: UpkEntity) {
        // The path is relative to filesDirectoryPath, which must already point at the extracted
        // tree.
        val jsonString = FileUtils.readFile(File(upkEntity.filesDirectoryPath, "assets/card-config.json"))
        Logger2.verbose(TAG, "jsonString: $jsonString")
        if (jsonString.isNullOrEmpty()) {
            Logger2.warn(TAG, "jsonString is null or empty")
            return
        }
        // Errors are logged and swallowed. Fields assigned before a failure stay on the entity,
        // and the install continues.
        runCatching {
            val config = GsonUtil.fromJson(jsonString, CardConfig::class.java)
            upkEntity.clickJsonString = config?.clicks?.toString()
            upkEntity.hostPackageName = config?.host?.packageName
            upkEntity.hostComponentName = config?.host?.componentName
            Logger2.verbose(TAG, "clickJsonString: ${upkEntity.clickJsonString}")
            val whiteEventsJsonString = config?.eventWhiteList?.toString()
            Logger2.debug(TAG, "whiteEventsJsonString: $whiteEventsJsonString")
            if (!whiteEventsJsonString.isNullOrEmpty()) {
                // The event whitelist is stored in preferences under the serviceId key and is
                // written only when non-empty. An earlier value for that serviceId is then left
                // unchanged.
                PreferenceUtils.put(context, serviceId, whiteEventsJsonString)
            } else {
                Logger2.debug(TAG, "whiteEvents is empty!")
            }
        }.onFailure {
            Logger2.exception(TAG, "parseCardConfig error", it)
        }
    }

    private fun parseConfig(upkEntity: UpkEntity) {
        val jsonString = FileUtils.readFile(File(upkEntity.filesDirectoryPath, "config.json"))
        Logger2.verbose(TAG, "jsonString: $jsonString")
        if (jsonString.isNullOrEmpty()) {
            Logger2.warn(TAG, "jsonString is null or empty")
            return
        }
        runCatching {
            val config = GsonUtil.fromJson(jsonString, UpkConfig::class.java)
            // If parsing fails or config.json is empty or missing, useTemplate keeps whatever
            // value the entity already had.
            upkEntity.useTemplate = UpkConfig.toUseTemplate(config)
            Logger2.verbose(TAG, "useTemplate: ${upkEntity.useTemplate}")
        }.onFailure {
            Logger2.exception(TAG, "parseConfig error", it)
        }
    }
}
