/*
 * Copies a upk or package file into the deploy store and returns its hash and stored path, or null
 * on failure. download checks the suffix and builds a target path, or reuses the repo's recorded
 * path. In preview mode it copies a local file through file channels; otherwise it streams the
 * asset out of the host app's package. The written file is then hashed. Failures after a write
 * attempt delete the target file, and every failure except a failed preview copy sends a tracking
 * event with a result code.
 */
package app

import android.content.Context
import android.content.pm.PackageManager
import app.fileutil.IoUtils
import app.fileutil.FileWriteUtilsKt.writeStreamToFile
import context.AppContextHolder
import com.oplus.garsatia.ums.cardservice.domain.DomainValueProvider
import com.oplus.ums.card.configuration.data.SignStringLogFunction
import com.oplus.ums.card.configuration.proxy.LogMessageSupplier
import com.oplus.ums.card.configuration.repository.local.proxy.ObjectLogSupplier
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.server.common.utils.FileUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.servicedeploy.DeployPaths
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.channels.FileChannel
import kotlin.jvm.internal.Ref

/**
 * apkName names the package whose assets hold the upk and is tracked as hostName; upkPath is an
 * asset path, or a filesystem path when preview is true.
 */
class LocalUpkDownloadTask(
    val apkName: String,
    val upkPath: String,
    val preview: Boolean
) {

    /**
     * Returns null on every failure path; itemInfo stays unset until hashing succeeds, and a null
     * repoInfo means a fresh file name is generated.
     */
    fun download(repoInfo: RepoInfo?): ItemInfo? {
        LogUtils2.logD(TAG, LogMessageSupplier(this, 7))
        // Held in a Ref so that DownloadLog can print its contents.
        val itemInfo = Ref.ObjectRef<ItemInfo?>()
        // The suffix check ignores case: "a.UPK" passes, while "a.zip" is reported as result 2 and
        // returns null.
        if (!(upkPath.endsWith(SUFFIX_PACKAGE, true) || upkPath.endsWith(SUFFIX_UPK, true))) {
            LogUtils2.logI(TAG, "download: The upkPath is invalid")
            reportResult("2")
            return itemInfo.element
        }
        // Hashing name plus path gives the same prefix for the same host and asset pair; the
        // timestamp below makes each copy distinct.
        val upkName = FileUtils.hashString(apkName + upkPath)
        val filePath = DeployPaths.storePath
        // The extension starts at the first dot, so "cards/x.v2.upk" keeps ".v2.upk" and the name
        // becomes hash_timestamp.v2.upk; the suffix check guarantees a dot exists, so indexOf
        // never returns -1 here.
        val newPathName = upkName + "_" + System.currentTimeMillis() + upkPath.substring(
            startIndex = upkPath.indexOf(
                string = "."
            )
        )
        var newPathStr = "$filePath$newPathName"
        // A path already recorded for the repo replaces the generated one
        repoInfo?.path?.let { newPathStr = it }
        val newPath = newPathStr
        // newFile is the final target, including a reused repo path, and is the file deleted on
        // failure.
        val newFile = File(newPathStr)

        if (preview) {
            // Preview copies the upk from a local file instead of the host's assets
            LogUtils2.logI("FileUtils", "upkPath: $upkPath  newPath:$newPath")
            val file = File(upkPath)
            var copied = false
            if (!file.exists()) {
                LogUtils2.logW("FileUtils", "storeFileForPreview: file does not exist.")
            } else {
                val fileToStore = File(newPath)
                // The mkdirs result is ignored, so a failure shows up later as a create or copy
                // error.
                fileToStore.parentFile?.mkdirs()
                var inputChannel: FileChannel? = null
                var outputChannel: FileChannel? = null
                try {
                    // An existing target is truncated by FileOutputStream and overwritten; only a
                    // missing file that cannot be created aborts the copy.
                    if (!fileToStore.exists() && !fileToStore.createNewFile()) {
                        LogUtils2.logW("FileUtils", "copyFile: file create failed.")
                    } else {
                        inputChannel = FileInputStream(file).channel
                        outputChannel = FileOutputStream(fileToStore).channel
                        // A single transferFrom call requests the whole source size, starting at
                        // position 0.
                        outputChannel.transferFrom(inputChannel, 0, inputChannel.size())
                        copied = true
                    }
                } catch (e: FileNotFoundException) {
                    LogUtils2.logW("FileUtils", "error occur while copy：$e")
                } catch (e: IOException) {
                    LogUtils2.logW("FileUtils", "error occur while copy：$e")
                } catch (e: PackageManager.NameNotFoundException) {
                    LogUtils2.logW("FileUtils", "error occur while copy：$e")
                } finally {
                    IoUtils.closeQuietly(inputChannel)
                    IoUtils.closeQuietly(outputChannel)
                }
            }

            // A failed preview copy deletes the target and returns null without a tracking event.
            if (!copied) {
                LogUtils2.logI(TAG, "preview storeFile failed")
                newFile.delete()
                return itemInfo.element
            }
        } else {
            LogUtils2.logD(TAG, SignStringLogFunction(newPathStr, 4))
            val result = Ref.BooleanRef()

            // Only the store root is created here, not the parent of a reused repo path.
            val dir = File(filePath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            var inputStream: InputStream? = null
            try {
                inputStream =
                    if (apkName == AppContextHolder.contextProvider.context().packageName) {
                        AppContextHolder.contextProvider.context().assets.open(upkPath)
                    } else {
                        val pkgContext = AppContextHolder.contextProvider.context().createPackageContext(
                            apkName,
                            Context.CONTEXT_IGNORE_SECURITY
                        )
                        pkgContext.assets.open(upkPath)
                    }

                // writeStreamToFile's boolean becomes the result, and each catch below forces it
                // to false.
                result.element = writeStreamToFile(newFile, inputStream)
            } catch (e: FileNotFoundException) {
                LogUtils2.logE(TAG, "storeFile catch FileNotFoundException, e=${e.message}")
                result.element = false
            } catch (e: IOException) {
                LogUtils2.logE(TAG, "storeFile catch IOException, e=${e.message}")
                result.element = false
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils2.logE(TAG, "storeFile catch NameNotFoundException, e=${e.message}")
                result.element = false
            } finally {
                IoUtils.closeQuietly(inputStream)
            }
            LogUtils2.logD(TAG, ObjectLogSupplier(result, 5))
            // A failed write deletes any partial file and reports result 3.
            if (!result.element) {
                LogUtils2.logD(TAG, DomainValueProvider(4))
                newFile.delete()
                reportResult("3")
                return itemInfo.element
            }
        }
        // The hash comes from the written file, so in both modes it reflects the stored content.
        val hash = FileUtils.hashFile(newFile)
        // A null hash deletes the file and reports result 4.
        if (hash == null) {
            LogUtils2.logI(TAG, "The hash is null")
            newFile.delete()
            reportResult("4")
            return itemInfo.element
        }
        // The item carries the stored path, not the source upkPath; hostName is not set here.
        itemInfo.element = ItemInfo(hash, newPath)
        LogUtils2.logD(TAG, DownloadLog(0, itemInfo))
        return itemInfo.element
    }


    /**
     * Sends a local_download_result event with the code and apkName; codes 2, 3 and 4 mark suffix,
     * write and hash failures.
     */
    fun reportResult(result: String) {
        TrackUtil.trackEvent(
            AppContextHolder.contextProvider.context(),
            "local_download_result",
            mapOf(
                "result" to result,
                "hostName" to apkName
            )
        )
    }

    companion object {
        private const val TAG = "LocalUpkDownloadTask"
        private const val SUFFIX_PACKAGE = ".package"
        private const val SUFFIX_UPK = ".upk"
    }
}
