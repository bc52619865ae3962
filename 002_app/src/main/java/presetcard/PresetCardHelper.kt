/*
 * Copies built-in card package (upk) files out of an app's assets into a store folder under the
 * SDK context's files directory, then exposes a stored file as a content URI or a hash. Three
 * tables share the same service ids and give the stored file name, the asset path inside the host
 * package and the host's package name. copyUpkFromHost compares the cached host version with the
 * installed one, opens the host's package context and calls copyUpkFromHostInner, and saves the
 * version only when a file comes back. copyUpkFromLocalAssets copies from the caller's own assets
 * to the same stored file, so each path can return a file the other wrote.
 */
package presetcard

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.utils.ContentPrefs
import com.garsatia.server.content.utils.FileHashes
import java.io.File
import java.io.FileOutputStream
import app.card.Logger2

object PresetCardHelper {
    private const val TAG = "PresetCardHelper"
    private val STORE_DIR_SUFFIX = "${File.separator}store${File.separator}"
    /**
     * Computed once, when the object is first used, so the SDK context must already be available
     * then; the result is "<filesDir>/store/" with a trailing separator.
     */
    private val storeDir = ContentSdk.getContext().filesDir.toString() + STORE_DIR_SUFFIX // 卡包upk文件存储目录
    /**
     * The stored file name inside storeDir; the local-assets copy also uses it as the asset path,
     * and its keys define which service ids are intercepted.
     */
    private val serviceIdToAssetName: HashMap<String, String> = hashMapOf(
        "53687756602" to "OS_version_introduce_release.upk",
        "53687106002" to ("WeatherSeedling-release.upk")
    )//serviceId对应的upk文件名

    /**
     * Paths are relative to the host package's assets root and are opened through the host
     * context.
     */
    private val serviceIdToUpkPath: HashMap<String, String> = hashMapOf(
        "53687756602" to "upk/OsRecommendCard.upk",
        "53687106002" to ("WeatherSeedling.upk")
    )//宿主assets中upk文件路径
    /**
     * Also the prefs key under which the last copied host version is cached.
     */
    private val serviceIdToHostPackage: HashMap<String, String> = hashMapOf(
        "53687756602" to "com.coloros.operationManual",
        "53687106002" to ("com.coloros.weather2")
    )//本地内置资源所在host的包名

    /**
     * Returns the stored file, or null when a mapping is missing, the directory cannot be made or
     * the copy throws.
     */
    private fun copyUpkFromHostInner(context: Context, serviceID: String, isNeedUpdate: Boolean): File? {
        Logger2.info(TAG, "copyUPKFromHostInner:forceUpdate=$isNeedUpdate serviceId=$serviceID")
        val upkPathInHost = serviceIdToUpkPath[serviceID]
        if (upkPathInHost.isNullOrEmpty()) {
            Logger2.error(TAG, "copyUPKFromHostInner: No UPK path mapping found for serviceID: $serviceID -->return null")
            return null
        }
        // Both tables must contain the id; a path without a stored name still returns null.
        val upkName = serviceIdToAssetName[serviceID]
        if (upkName.isNullOrEmpty()) {
            Logger2.error(TAG, "copyUPKFromHostInner: No asset file name found for serviceId: $serviceID")
            return null
        }

        //创建存储目录
        val storeDirApkDir = File(storeDir)
        // mkdirs creates any missing parents; false here means nothing usable to write into.
        if (!storeDirApkDir.exists()) {
            val create = storeDirApkDir.mkdirs()
            if (!create) {
                Logger2.error(TAG, "copyUPKFromHostInner: Failed to create directory at $storeDir")
                return null
            }
        }
        // When isNeedUpdate is true an existing file is overwritten; if that copy then fails, the
        // catch deletes it, so the old file is lost as well.
        val upkFile = File(storeDirApkDir, upkName)
        //文件存在且不需要更新，直接返回
        if (upkFile.exists() && !isNeedUpdate) {
            Logger2.info(TAG, "copyUPKFromHostInner: File already exists at ${upkFile.absolutePath}")
            return upkFile
        }

        // The output file is opened before copying; if reading fails midway, the partial file is
        // deleted so a later call does not return it.
        try {
            val packageName = context.packageName
            Logger2.debug(TAG, "copyUPKFromHostInner: copy upk from Host:($packageName) ")
            // Reads from the context passed in, which copyUpkFromHost sets to the host's package
            // context, not necessarily this app.
            context.assets.open(upkPathInHost).use { inputStream ->
                FileOutputStream(upkFile).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    // Only the bytes actually read are written, so the last short chunk is not
                    // padded: a 2500-byte asset is written as 1024, 1024 and 452 bytes.
                    while (inputStream.read(buffer).also { length = it } != -1) {
                        outputStream.write(buffer, 0, length)
                    }
                }
            }
            Logger2.debug(TAG, "copyUPKFromHostInner: File copied successfully to ${upkFile.absolutePath}")
            return upkFile
        } catch (e: Exception) {
            Logger2.error(TAG, "copyUPKFromHostInner: Exception occurred while copying file: ${e.message}")
            // Deleting happens before falling through to return null.
            upkFile.delete()
        }
        return null
    }

    /**
     * 使用PackageManager获取内置宿主apk的版本号
     *
     * @return 返回宿主apk的版本号，如果发生异常则返回空字符串
     */
    private fun getHostVersion(packageName: String): String {
        // Any lookup failure, such as the package not being installed, yields "", which
        // copyUpkFromHost treats as "needs update".
        try {
            val contentContext = ContentSdk.getContext()
            val info = contentContext.packageManager.getPackageInfo(packageName, 0)
            val currentVersion = info.versionName
            Logger2.debug(TAG, "getInstallHostVersion: Success [$packageName version $currentVersion]")
            return currentVersion
        } catch (e: Exception) {
            Logger2.error(TAG, "getInstallHostVersion: Error - ${e.message ?: "unknown error"}")
            return ""
        }
    }

    /**
     * 从宿主apk的assets拷贝upk文件，宿主版本变化时重新拷贝，失败时返回null
     */
    fun copyUpkFromHost(context: Context, serviceID: String): File? {
        Logger2.debug(TAG, "copyUPKFromHost: Start processing serviceID: $serviceID")
        val pName = serviceIdToHostPackage[serviceID]
        if (pName.isNullOrEmpty()) {
            Logger2.error(TAG, "copyUPKFromHost: No host package mapping found for serviceID: $serviceID -->return null")
            return null
        }
        try {
            // A missing pref falls back to "", so the first run always copies.
            val cacheVersion = ContentPrefs.getPref(context, pName, "") as String?
            // 获取宿主版本号
            val hostVersion = getHostVersion(pName)

            // An update is needed unless both versions are non-blank and equal: cached "1.0" and
            // installed "1.1" recopy, both "1.0" reuse the stored file. createPackageContext is
            // used when the host is another package, so its assets can be read; a missing package
            // throws and the catch returns null.
            Logger2.debug(TAG, "copyUPKFromHost: Version check [Cached:$cacheVersion vs Installed:$hostVersion]")
            // 版本比较逻辑
            val isNeedUpdate =
                if (cacheVersion == null || cacheVersion.isBlank() || hostVersion.isBlank() || hostVersion != cacheVersion) {
                    true
                } else {
                    false
                }

            // 获取宿主上下文
            val hostContext = if (pName == context.packageName) {
                context
            } else {
                context.createPackageContext(pName, Context.CONTEXT_IGNORE_SECURITY)
            }
            // 执行实际拷贝操作
            val result = copyUpkFromHostInner(hostContext, serviceID, isNeedUpdate)
            if (result == null) {
                // 拷贝失败时不更新版本号
                return null
            } else {
                Logger2.info(TAG, "copyUPKFromHost: upk copy success, file absolutePath: ${result.absolutePath}")
                // This is the same lookup as pName, already checked non-empty, so the !! does not
                // throw.
                val serviceName = serviceIdToHostPackage[serviceID]!!
                // Saved only after a successful copy, so a failed copy keeps the old value and the
                // next call tries again.
                ContentPrefs.putPref(
                    context,
                    serviceName,
                    hostVersion
                )
                return result
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "copyUPKFromHost: Error - ${e.message ?: "unknown error"} -->return null")
        }
        return null
    }

    /**
     * 从本地assets拷贝upk文件，文件已存在时直接返回
     */
    fun copyUpkFromLocalAssets(context: Context, serviceId: String): java.io.File? {
        Logger2.debug(TAG, "copyUPKFromLocalAssets: Start processing serviceId: $serviceId")
        // Used both as the asset path in this app and as the stored file name.
        val localUPKPathName = serviceIdToAssetName[serviceId]
        Logger2.info(TAG, "copyUPKFromLocalAssets: serviceId=$serviceId, localUPKPathName=$localUPKPathName")
        if (serviceId.isEmpty() || localUPKPathName.isNullOrEmpty()) {
            Logger2.error(TAG, "copyUPKFromLocalAssets: Invalid serviceId or assetFileName")
            return null
        }
        var storeDirFile = File(storeDir)
        if (!storeDirFile.exists()) {
            var create = storeDirFile.mkdirs()
            if (!create) {
                Logger2.error(TAG, "copyUPKFromLocalAssets: Failed to create directory at $storeDir")
                return null
            }
        }

        // Any existing file is returned as is, with no version check, even if copyUpkFromHost
        // wrote it.
        val upkFile = File(storeDirFile, localUPKPathName)
        //文件已存在，直接返回
        if (upkFile.exists()) {
            Logger2.info(TAG, "copyUPKFromLocalAssets: File already exists at ${upkFile.absolutePath}")
            return upkFile
        }
        try {
            // Same chunked copy as copyUpkFromHostInner, but from the caller's own assets.
            context.assets.open(localUPKPathName).use { inputStream ->
                java.io.FileOutputStream(upkFile).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    while (inputStream.read(buffer).also { length = it } != -1) {
                        outputStream.write(buffer, 0, length)
                    }
                }
            }
            Logger2.info(TAG, "copyUPKFromLocalAssets: File copied successfully to ${upkFile.absolutePath}")
            return upkFile
        } catch (e: Exception) {
            Logger2.error(TAG, "copyUPKFromLocalAssets: Exception occurred while copying file: ${e.message}")
            upkFile.delete()
            return null
        }
    }

    fun getUpkFileUri(context: Context, target: File?): Uri? {
        // Must match the authority of a FileProvider declared for this package; getUriForFile
        // throws IllegalArgumentException for a file outside its configured paths, and that is not
        // caught here.
        val authority = "${context.packageName}.upk.FileProvider"
        if (target == null) {
            Logger2.debug(TAG, "getUPKFileUri: upk file is null")
            return null
        }
        val targetLocalFile = FileProvider.getUriForFile(context, authority, target)
        return targetLocalFile
    }

    /**
     * 获取内置upk文件的哈希值，file为空或serviceId没有对应的upk时返回null
     */
    fun getUpkHash(serviceId: String, target: File?): String? {
        if (target == null) {
            Logger2.error(TAG, "getUPKHash: upk hash is null")
            return null
        }
        // The id only has to be known; the hash is taken from target whichever file it is.
        val upkName = serviceIdToAssetName[serviceId]
        if (upkName.isNullOrEmpty()) {
            Logger2.debug(TAG, ("getUPKHash:upkName is null"))
            return null
        }
        return FileHashes.getFileHash(target)
    }

    /**
     * serviceId是否对应内置upk，需要拦截获取
     */
    fun isNeedInterceptUpkGet(serviceId: String): Boolean {
        Logger2.info(TAG, "isNeedInterceptUPKGet: serviceId: $serviceId")
        if (serviceId.isEmpty()) {
            return false
        }
        // True only for ids listed in serviceIdToAssetName.
        return serviceIdToAssetName.keys.contains(serviceId)
    }
}
