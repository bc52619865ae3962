/*
 * Copies prebuilt upk files into a "store" folder under this app's files directory, either from an
 * asset inside a host app package or from this app's own assets. Three maps, keyed by service ID,
 * give the host package, the asset path inside that host, and the local file name. Both copy
 * methods write to the same local file name. The host path compares the host's installed
 * versionName with the one saved in shared preferences and overwrites the file when they differ.
 * The local-assets path keeps any file that already exists, and both delete the target and return
 * null when copying throws.
 */
package app.presetcard

import android.content.Context
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.common.utils.SharedPrefsUtils as PreferenceUtils
import app.card.Logger2
import java.io.File
import java.io.FileOutputStream

object PresetCardHelper {
    /**
     * Computed once, on first access to the object, so StaticSdk.context must be ready by then.
     */
    private val storeDirPath = StaticSdk.context.filesDir.toString() + File.separator + "store" + File.separator

    /**
     * Gives the file name inside the store folder for both copy methods, and also the asset name
     * that copyUpkFromLocalAssets opens in this app's assets.
     */
    val localUpkFileNames: HashMap<String, String> = hashMapOf(
        // 系统推荐 upk
        "53687756602" to "OS_version_introduce_release.upk",
        // 天气推荐 upk
        "53687106002" to "WeatherSeedling-release.upk"
    )

    /**
     * Asset path inside the host package, used only by the host copy.
     */
    private val serviceIdToHostUPKPath = hashMapOf(
        "53687756602" to "upk/OsRecommendCard.upk",
        "53687106002" to "WeatherSeedling.upk"
    )

    /**
     * Host package for each service ID, which is also the shared-preferences key for that host's
     * cached version.
     */
    private val servicedIdToHostUPK = hashMapOf(
        "53687756602" to "com.coloros.operationManual",
        "53687106002" to "com.coloros.weather2"
    )

    /**
     * Returns an empty string when the package is missing or the lookup throws, which makes the
     * caller force an overwrite.
     */
    private fun getInstallHostVersion(hostPackageName: String): String {
        var version: String
        try {
            version = StaticSdk.context.packageManager.getPackageInfo(hostPackageName, 0).versionName ?: ""
            Logger2.d("PresetCardHelper", "getInstallHostVersion: Success [$hostPackageName version $version]")
        } catch (e: Exception) {
            version = ""
            Logger2.e("PresetCardHelper", "getInstallHostVersion: Error - ${e.message ?: "unknown error"}")
        }
        return version
    }

    /**
     * 将 Host 内置的 upk 文件 copy 到本地
     * 根据版本比对逻辑决策是否执行覆盖写磁盘：
     * - 若无缓存版本、或已安装版本为空、或两者不一致，均强制覆盖。
     * - 反之，若本地文件已存在则直接返回，跳过后续 IO 操作。
     */
    fun copyUpkFromHost(context: Context, serviceID: String): File? {
        val logTag = "PresetCardHelper"
        Logger2.d(logTag, "copyUPKFromHost: Start processing serviceID: $serviceID")
        // Upk 文件所在的 Host 包名
        val upkHostPackageName = servicedIdToHostUPK[serviceID]
        if (upkHostPackageName.isNullOrEmpty()) {
            Logger2.e(logTag, "copyUPKFromHost: No host package mapping found for serviceID: $serviceID -->return null")
            return null
        }
        try {
            // 获取 缓存中 最近记录的 host 版本号【上次 upk copy 时记录的信息 】
            val cachedUpkHostVersion: String? = PreferenceUtils.get(context, upkHostPackageName, "") as String?
            // 获取 已安装 Host 应用的当前版本号
            val installedHostVersion: String = getInstallHostVersion(upkHostPackageName)
            // 初次拷贝（无缓存）、版本比较（有缓存有安装版本作比较 且版本不一）、 强制覆盖 升级更新
            val isCacheTimeVersionDiffOrUpdate =  cachedUpkHostVersion.isNullOrBlank() || installedHostVersion.isBlank() || installedHostVersion != cachedUpkHostVersion
            Logger2.d(logTag, "copyUPKFromHost: Version check [Cached:$cachedUpkHostVersion vs Installed:$installedHostVersion]")
            // 确定copy上下文（ Host 为自身包时直接使用当前 context ）
            val hostContext = if (upkHostPackageName == context.packageName) { context } else { context.createPackageContext(upkHostPackageName, Context.CONTEXT_IGNORE_SECURITY)}

            val isSuccess = copyUpkFromHostInner(hostContext, serviceID, isCacheTimeVersionDiffOrUpdate)
            if (isSuccess != null) {
                Logger2.i(logTag, "copyUPKFromHost: upk copy success, file absolutePath: ${isSuccess.absolutePath}")
                // 更新缓存 Host 版本号
                PreferenceUtils.put(context, servicedIdToHostUPK[serviceID]!!, installedHostVersion)
            }
            return isSuccess
        } catch (e: Exception) {
            Logger2.e(logTag, "copyUPKFromHost: Error - ${e.message ?: "unknown error"} -->return null")
            return null
        }
    }

    /**
     * 实际的 upk 拷贝实现
     */
    private fun copyUpkFromHostInner(hostContext: Context, serviceId: String, forceUpdate: Boolean): File? {
        val logTag = "PresetCardHelper"
        Logger2.i(logTag, "copyUPKFromHostInner:forceUpdate=$forceUpdate serviceId=$serviceId")
        // 该 upk 在 Host 中的 名称
        val upkHostAssetName = serviceIdToHostUPKPath[serviceId]
        if (upkHostAssetName.isNullOrEmpty()) {
            Logger2.e(logTag, "copyUPKFromHostInner: No UPK path mapping found for serviceID: $serviceId -->return null")
            return null
        }
        val localUPKFileName = localUpkFileNames[serviceId]
        if (localUPKFileName.isNullOrEmpty()) {
            Logger2.e(logTag, "copyUPKFromHostInner: No asset file name found for serviceId: $serviceId")
            return null
        }
        val storeDir = File(storeDirPath)
        if (!storeDir.exists() && !storeDir.mkdirs()) {
            Logger2.e(logTag, "copyUPKFromHostInner: Failed to create directory at $storeDirPath")
            return null
        }
        val targetFile = File(storeDir, localUPKFileName)
        // A forced copy overwrites the old file, because FileOutputStream truncates it.
        if (targetFile.exists() && !forceUpdate) {
            Logger2.i(logTag, "copyUPKFromHostInner: File already exists at ${targetFile.absolutePath}")
            return targetFile
        }
        try {
            Logger2.d(logTag, "copyUPKFromHostInner: copy upk from Host:(${hostContext.packageName}) ")
            // 使用 'use' 内联函数可以自动关闭流
            hostContext.assets.open(upkHostAssetName).use { inputStream ->
                FileOutputStream(targetFile).use { output ->
                    val buffer = ByteArray(1024)
                    var read: Int
                    // Copies in 1024-byte chunks; read returns -1 at end of stream and may fill
                    // less than the whole buffer.
                    while (inputStream.read(buffer).also { read = it } != -1) {
                        output.write(buffer, 0, read)
                    }
                }
            }
            Logger2.d(logTag, "copyUPKFromHostInner: File copied successfully to ${targetFile.absolutePath}")
            return targetFile
        } catch (e: Exception) {
            Logger2.e(logTag, "copyUPKFromHostInner: Exception occurred while copying file: ${e.message}")
            // Deletes the partly written file so a later call does not return it through the
            // exists check.
            targetFile.delete()
            return null
        }
    }

    /**
     * 将 本地 assets 中的 upk 文件 copy 到本地
     */
    fun copyUpkFromLocalAssets(context: Context, serviceId: String): File? {
        val logTag = "PresetCardHelper"
        Logger2.d(logTag, "copyUPKFromLocalAssets: Start processing serviceId: $serviceId")
        val localUPKPathName = localUpkFileNames[serviceId]
        Logger2.i(logTag, "copyUPKFromLocalAssets: serviceId=$serviceId, localUPKPathName=$localUPKPathName")
        // Both an empty service ID and an unknown one end here, because neither has a mapped file
        // name.
        if (serviceId.isEmpty() || localUPKPathName.isNullOrEmpty()) {
            Logger2.e(logTag, "copyUPKFromLocalAssets: Invalid serviceId or assetFileName")
            return null
        }
        val storeDir = File(storeDirPath)
        if (!storeDir.exists() && !storeDir.mkdirs()) {
            Logger2.e(logTag, "copyUPKFromLocalAssets: Failed to create directory at $storeDirPath")
            return null
        }
        val targetFile = File(storeDir, localUPKPathName)
        // Never overwrites: a file written earlier by the host copy under the same name is
        // returned unchanged.
        if (targetFile.exists()) {
            Logger2.i(logTag, "copyUPKFromLocalAssets: File already exists at ${targetFile.absolutePath}")
            return targetFile
        }
        return try {
            // 使用 'use' 内联函数可以自动关闭流
            context.assets.open(localUPKPathName)
                .use { inputStream ->
                    FileOutputStream(targetFile).use { output ->
                        val buffer = ByteArray(1024)
                        var read: Int
                        while (inputStream.read(buffer).also { read = it } != -1) {
                            output.write(buffer, 0, read)
                        }
                    }
                }
            Logger2.i(logTag, "copyUPKFromLocalAssets: File copied successfully to ${targetFile.absolutePath}")
            targetFile
        } catch (e: Exception) {
            Logger2.e(logTag, "copyUPKFromLocalAssets: Exception occurred while copying file: ${e.message}")
            // Removes a partial file so the next call copies again instead of returning it.
            targetFile.delete()
            null
        }
    }
}
