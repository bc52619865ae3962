/*
 * Installs and maintains a card engine APK in app-private storage and prepares its dex code for
 * class loading. The APK can come from three sources: the bundled assets (checkEngineApk), another
 * installed package (checkCardAppInstalled), or an update staged from a content provider by
 * checkCardApk and applied later by checkUpdate. Each source writes the APK through saveApk, which
 * leaves it read-only and may unpack native libraries beside it. A digest.json file stored next to
 * the APK records its md5 and version. checkUpToDate sets the shared dexFile, dexReady and optLock
 * state, and getDexPath returns the source path until that state shows a ready dex archive.
 */
package com.nearme.instant.xcard

import android.content.ContentProviderClient
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.util.Log

import com.accountbase.AccountLogger
import com.nearme.instant.androidx.card.AndroidXHapDexClassLoader

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.IOException
import java.security.MessageDigest
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

import org.brivirel.card.sdk.utils.CardConfigHelper
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "DexUtils"

/**
 * Path of the dex-only archive in the odex directory, reassigned on every checkUpToDate call;
 * getDexPath reads it only once dexReady is true.
 */
private lateinit var dexFile: File

/**
 * Set when version.json matches the installed PackageInfo or a background copyDex succeeds; a call
 * that finds no version.json or fails to parse it keeps the previous value.
 */
private var dexReady = false

/**
 * True while any *.flock file exists in the odex directory; while set, getDexPath returns the
 * source path even if the dex archive is ready.
 */
private var optLock = false

const val APK_NAME = "card.apk"
const val APK_FOLDER = "instant_card"
/**
 * Lives under codeCacheDir (see optimizedDir), separate from the app_odex directory returned by
 * getOptimizedDir.
 */
const val OP_DIR = "qa_card_odex"
const val CARD_UPDATE_FOLDER = "instant_update"
const val CARD_META = "digest.json"
const val CARD_PAK = "card/card.pak"

/**
 * Joins an archive path with a path inside it, e.g. ".../card.apk!/lib/arm64-v8a" in
 * nativeLibraries.
 */
const val ZIP_SEPARATOR = "!/"

/**
 * These keys are shared by every digest.json and by the Bundle sent to the content provider, so
 * both use the same names and string-typed versions.
 */
const val KEY_MD5 = "md5"
const val KEY_VERSION_NAME = "versionName"
const val KEY_VERSION_CODE = "versionCode"

@Synchronized
fun checkCardApk(context: Context): Boolean {
    // With no local APK the bundle stays empty, so the provider receives no md5 or version.
    val extras = Bundle()
    val apkFile = sourceFile(context)
    if (apkFile.exists()) {
        val meta = File(apkFile.parentFile, CARD_META)
        var ready = false
        // Reading the stored digest avoids hashing the APK on every call; ready becomes true only
        // after the JSON parses.
        if (meta.exists()) {
            try {
                val jsonObject = JSONObject(meta.readText())
                extras.putString(KEY_MD5, jsonObject.optString(KEY_MD5))
                if (jsonObject.has(KEY_VERSION_NAME)) {
                    extras.putString(KEY_VERSION_NAME, jsonObject.optString(KEY_VERSION_NAME))
                }
                if (jsonObject.has(KEY_VERSION_CODE)) {
                    extras.putString(KEY_VERSION_CODE, jsonObject.optString(KEY_VERSION_CODE))
                }
                ready = true
            } catch (e: JSONException) {
                Log.w(TAG, "Fail to card.apk get md5", e)
            }
        }
        // Fallback when digest.json is missing or malformed: hash the APK and read its version
        // from the archive, with versionCode stored as a string to match the digest format.
        if (!ready) {
            extras.putString(KEY_MD5, getFileMD5(apkFile))
            val info = context.packageManager.getPackageArchiveInfo(apkFile.absolutePath, 0)
            if (info != null) {
                extras.putString(KEY_VERSION_NAME, info.versionName)
                extras.putString(KEY_VERSION_CODE, info.versionCode.toString())
            }
        }
    }

    var client: ContentProviderClient? = null
    return try {
        // With an unstable client, the death of the provider process surfaces as an exception
        // caught below instead of taking this process down.
        client = context.contentResolver.acquireUnstableContentProviderClient(Uri.parse(uri))
        if (client == null) {
            return false
        }
        val result = client.call("checkCardVersion", null, extras)
        // A null reply or ready=true leaves local files untouched and returns true.
        if (result != null && !result.getBoolean("ready", false)) {
            client.openAssetFile(Uri.parse("$uri/card.apk"), "r")?.use { afd ->
                val updateDir = getUpdateDir(context)
                val apkFile = File(updateDir, APK_NAME)

                val parent = apkFile.parentFile
                if (parent != null && !parent.exists()) {
                    parent.mkdirs()
                }

                afd.createInputStream().use { input ->
                    FileOutputStream(apkFile).use { output ->
                        input.copyTo(output)
                        val md5 = getFileMD5(apkFile)
                        val expect = result.getString(KEY_MD5, "")
                        // An empty expected md5 skips verification; on a mismatch the staged APK
                        // is deleted and the return exits checkCardApk with false, with the
                        // streams and the client still closed.
                        if (!TextUtils.isEmpty(expect) && expect != md5) {
                            Log.d(TAG, "the card engine apk md5 not match")
                            apkFile.delete()
                            return false
                        }
                        // Written in the same shape the first half of this function reads back.
                        val meta = JSONObject()
                        val info = context.packageManager.getPackageArchiveInfo(
                            apkFile.absolutePath,
                            0
                        )
                        if (info != null) {
                            meta.put(KEY_VERSION_NAME, info.versionName)
                            meta.put(KEY_VERSION_CODE, info.versionCode.toString())
                        }
                        meta.put(KEY_MD5, md5)
                        val metaFile = File(updateDir, CARD_META)
                        FileOutputStream(metaFile).use { output ->
                            ByteArrayInputStream(
                                meta.toString().toByteArray()
                            ).copyTo(output)
                        }
                        Log.d(TAG, "found card engine update: $md5")
                    }
                }
            }
        }
        true
    } catch (e: Exception) {
        Log.e(TAG, "Fail to copy card apk", e)
        false
    } finally {
        client?.close()
    }
}

/**
 * The installed engine path, card.apk inside the app_instant_card directory that getDir creates.
 */
fun sourceFile(context: Context): File {
    return File(getCardDir(context), APK_NAME)
}

/**
 * True only for an entry that exists and is stored uncompressed; saveApk uses this to decide
 * whether native libraries are extracted.
 */
fun isEntryStored(zipFile: ZipFile, entryName: String): Boolean {
    val entry = zipFile.getEntry(entryName)
    return entry != null && entry.method == ZipEntry.STORED
}

/**
 * Staging directory for updates; it is not created here, only by writers such as checkCardApk.
 */
fun getUpdateDir(context: Context): File {
    return File(context.getDir(CARD_UPDATE_FOLDER, Context.MODE_PRIVATE), "engine")
}

fun getCardDir(context: Context): File {
    return context.getDir(APK_FOLDER, Context.MODE_PRIVATE)
}

/**
 * Makes the card APK a copy of the installed package str. If a card APK exists with the same md5
 * it returns true without writing. Otherwise it wipes the card directory and copies the package's
 * APK. Returns false when the package is unknown or saveApk fails, wiping the directory again in
 * that case.
 */
fun checkCardAppInstalled(context: Context, str: String): Boolean {
    val targetInfo: ApplicationInfo = try {
        context.packageManager.getPackageInfo(str, 0).applicationInfo ?: return false
    } catch (e: PackageManager.NameNotFoundException) {
        return false
    }
    val cardFile = sourceFile(context)
    if (cardFile.exists() &&
        getFileMD5(cardFile) == getFileMD5(File(targetInfo.sourceDir))
    ) {
        return true
    }
    Log.d(TAG, "use installed card engine")
    // Wiping the whole directory also removes old extracted libraries and any digest.json that
    // would describe the previous APK.
    deleteRecursivelyWithPrint(getCardDir(context))
    FileInputStream(targetInfo.sourceDir).use { input ->
        val parent: File? = cardFile.parentFile
        // The parent is recreated because the wipe above removed it.
        if (parent != null && !parent.exists()) {
            parent.mkdirs()
        }
        if (!saveApk(input, cardFile, is64Abi(context))) {
            deleteRecursivelyWithPrint(getCardDir(context))
            return false
        }
    }
    return true
}

/**
 * Returns true only when cardInfo.versionCode is at least the versionCode in the bundled
 * card/digest.json, e.g. asset "120" against installed 121 gives true and against 119 gives false.
 * A missing asset, a non-numeric value or a null cardInfo all raise exceptions that end in false.
 */
fun checkEngineVersion(context: Context, assets: AssetManager, cardInfo: PackageInfo?): Boolean {
    try {
        assets.open("card/digest.json").use {
            InputStreamReader(it).use { reader ->
                val jo = JSONObject(reader.readText())
                if (!jo.has("versionCode")) {
                    return false
                }
                val assetVersion = jo.optString("versionCode").toInt()
                val installedVersion = cardInfo?.versionCode!!
                return installedVersion >= assetVersion
            }
        }
    } catch (e: Exception) {
        return false
    }
}

fun isEngineApkReady(context: Context, assets: AssetManager, engineApk: File): Boolean {
    if (engineApk.exists()) {
        // 获取安装包的版本信息
        val pi = context.packageManager.getPackageArchiveInfo(
            engineApk.absolutePath,
            PackageManager.GET_SIGNATURES or PackageManager.GET_SIGNING_CERTIFICATES
        )

        // 检查版本信息
        if (!checkEngineVersion(context, assets, pi)) {
            // Version check failed, so the caller reinstalls from assets.
            Log.w(TAG, "lower version, force update")
            return false
        } else {
            // 如果版本信息满足要求， 检查签名信息
            if (!verifyAppSignature(pi, context)) {
                Log.w(TAG, "unknown signature, force update")
                return false
            } else {
                // 版本和签名都正确，无需强制更新
                return true
            }
        }
    }
    return false
}

/**
 * Compares the first apkContentsSigners entry of the package named by CardConfigHelper.getPlatform
 * with the first signer of cardInfo. Returns false for a null cardInfo, an unknown platform
 * package, or a platform package with no signers.
 */
fun verifyAppSignature(cardInfo: PackageInfo?, context: Context): Boolean {

    if(cardInfo !=null){
        try {
            // 获取本地和已安装应用的签名信息
            val packageName = CardConfigHelper.getPlatform(context)
            val localSignatures = context.packageManager.getPackageInfo(packageName,
                PackageManager.GET_SIGNATURES or PackageManager.GET_SIGNING_CERTIFICATES).signingInfo?.apkContentsSigners
            val installedSignatures = cardInfo.signingInfo?.apkContentsSigners
            // 比较签名信息是否相同
            return localSignatures?.get(0) != null && localSignatures[0] == installedSignatures?.get(0)
        }catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "verifyAppSignature: ${e.message}")
        }
    }
    return false
}

/**
 * Keeps the existing APK only if it is read-only, as saveApk leaves it, and either isInstalledApk
 * is set or it passes the version and signature checks. Otherwise it clears the card directory,
 * reinstalls from the bundled card/card.pak with its digest, and deletes the optimized directory.
 * An IOException returns false.
 */
fun checkEngineApk(context: Context, assets: AssetManager, isInstalledApk: Boolean): Boolean {
    val apkFile = sourceFile(context)
    // A file left writable, such as one from an interrupted copy, fails this test and is replaced.
    if (isFileReadOnly(apkFile)) {
        if (isInstalledApk || isEngineApkReady(context, assets, apkFile)) return true
    }
    val parent = apkFile.parentFile
    if (parent != null && parent.exists() && parent.isDirectory) {
        // Deleting the parent also removes extracted libraries and the old digest.json.
        deleteRecursivelyWithPrint(parent)
    }
    try {
        assets.open(CARD_PAK).use { input ->
            Log.d(TAG, "check engine apk, use default engine: $CARD_PAK")
            if (saveApk(input, apkFile, is64Abi(context))) {
                assets.open("card/digest.json").use { input ->
                    FileOutputStream(File(getCardDir(context), CARD_META)).use { output ->
                        input.copyTo(output)
                    }
                }
                // The optimized directory holds code compiled from the previous APK, so it is
                // dropped after a reinstall.
                val currentODex = optimizedDir(context)
                if (currentODex.exists()) {
                    deleteRecursivelyWithPrint(currentODex)
                }
                Log.d(TAG, "delete old optimized dex")
                return true
            } else {
                return false
            }
        }
    } catch (e: IOException) {
        Log.e(TAG, "checkEngineApk: ${e.message}")
        return false
    }
}

/**
 * Requires readable, not writable and not executable; a missing file gives false.
 */
private fun isFileReadOnly(file: File): Boolean {
    if (!file.exists()) {
        return false
    }
    return file.canRead() && !file.canWrite() && !file.canExecute()
}

/**
 * Returns true only when version.json matches pi and no .flock file exists. Otherwise it queues a
 * background task that re-extracts the dex archive if needed and builds a class loader over it,
 * then returns false at once. getDexPath reflects the new archive only after that task finishes.
 */
@Synchronized
fun checkUpToDate(context: Context, sourceDir: String, pi: PackageInfo): Boolean {
    val odexDir = getOptimizedDir(context)
    dexFile = File(odexDir, "dex.zip")
    val versionFile = File(odexDir, "version.json")
    // listFiles returns null when the directory is missing, which counts as no lock.
    val files = versionFile.parentFile.listFiles { file -> file.name.endsWith(".flock") }
    optLock = files?.isNotEmpty() ?: false

    if (versionFile.exists() && versionFile.isFile) {
        try {
            val text = versionFile.readText()
            val jsonObject = JSONObject(text)
            Log.d(TAG, "dex version:$jsonObject")

            // Both versionCode and versionName must match the recorded values.
            dexReady =
                (pi.versionCode == jsonObject.getInt("versionCode")) && (pi.versionName == jsonObject.getString(
                    "versionName"
                ))
            // With a ready dex but a lock present, control falls through, and the background task
            // skips the copy and only builds the loader.
            if (dexReady && !optLock) {
                return true
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    val installedVersion = JSONObject()
    installedVersion.put("versionCode", pi.versionCode)
    installedVersion.put("versionName", pi.versionName)
    val version = installedVersion.toString()
    Log.d(TAG, "installed version:$version")
    Log.d(TAG, "odex lock:$optLock")

    val exe = AsyncTask.THREAD_POOL_EXECUTOR

    // The work runs on the AsyncTask pool, and locking on the TAG string serializes these
    // background tasks with each other, not with the @Synchronized functions.
    exe.execute {
        synchronized(TAG) {
            if (!dexReady) {
                try {
                    // version.json is written only after copyDex succeeds, so an interrupted copy
                    // leaves no version file and the next call retries.
                    copyDex(sourceDir, odexDir)
                    if (versionFile.exists()) {
                        versionFile.delete()
                    }
                    val output = FileOutputStream(versionFile)
                    output.use {
                        ByteArrayInputStream(version.toByteArray()).copyTo(it)
                    }
                    dexReady = true
                } catch (e: Exception) {
                }
            }
            try {
                // The loader instance is not kept, and any Throwable from it is discarded.
                AndroidXHapDexClassLoader(
                    dexFile.absolutePath,
                    getOptimizedDir(context),
                    Compatible64Bit.getNativeLibraryDir(context),
                    context.classLoader
                )
            } catch (e: Throwable) {
            }
        }
    }

    return false
}

/**
 * Repacks every .dex entry of source into dex.tmp and renames that to dexFile, so dexFile is
 * replaced only by a complete archive. Exceptions propagate to the caller in checkUpToDate.
 */
private fun copyDex(source: String, targetDir: String): Boolean {
    Log.w(TAG, "copy dex start")
    val tmpFile = File(targetDir, "dex.tmp")
    if (dexFile.exists()) {
        dexFile.delete()
    }
    if (tmpFile.exists()) {
        tmpFile.delete()
    }
    ZipFile(source).use { zipFile ->
        ZipOutputStream(FileOutputStream(tmpFile)).use { output ->
            zipFile.entries().asSequence().filter { it.name.endsWith(".dex") }.forEach { entry ->
                zipFile.getInputStream(entry).use { input ->
                    output.putNextEntry(ZipEntry(entry.name))
                    input.copyTo(output)
                }
            }
        }
    }
    tmpFile.renameTo(dexFile)
    Log.w(TAG, "copy dex end")
    return true
}

/**
 * Deletes a directory's contents depth-first but keeps the directory itself. It continues past
 * failures and returns false if any deletion failed; a missing directory returns true.
 */
fun clearDirectory(dir: File): Boolean {
    var result = true
    val files = dir.listFiles()
    if (files != null) {
        for (f in files) {
            if (f.isDirectory) {
                result = result and clearDirectory(f)
            }
            if (!f.delete()) {
                Log.w(TAG, "Failed to delete $f")
                result = false
            }
        }
    }
    return result
}

/**
 * Applies an update staged by checkCardApk and needs both digest.json and card.apk in the update
 * directory. It replaces the card directory's contents, copies the digest, then deletes the
 * staging directory and the optimized directory. If saveApk fails, the card directory has already
 * been wiped and the staged files remain.
 */
fun checkUpdate(context: Context) {
    val updateDir = getUpdateDir(context)
    if (!updateDir.exists()) {
        return
    }

    val digest = File(updateDir, CARD_META)
    val sourceFile = File(updateDir, APK_NAME)
    if (digest.exists() && sourceFile.exists()) {
        Log.d(TAG, "update card engine to from update dir.")

        deleteRecursivelyWithPrint(getCardDir(context))

        FileInputStream(sourceFile).use { yes ->
            if (saveApk(
                    yes,
                    sourceFile(context), is64Abi(context)
                )
            ) {
                val builderFile: File = File(getCardDir(context), CARD_META)
                FileOutputStream(builderFile).use { output ->
                    FileInputStream(digest).use { input ->
                        input.copyTo(output)
                    }
                    // The digest is flushed to disk before the staging directory, which holds the
                    // only other copy, is deleted.
                    output.fd.sync()
                    deleteRecursivelyWithPrint(updateDir)

                    val optimizedDir = optimizedDir(context)
                    if (optimizedDir.exists()) {
                        deleteRecursivelyWithPrint(optimizedDir)
                    }
                    Log.d(TAG, "delete old optimized dex")
                }
            }
        }
    }
}

/**
 * Failure is only logged; callers are not told.
 */
fun deleteRecursivelyWithPrint(file: File) {
    if (!file.deleteRecursively()) {
        Log.w(TAG, "delete $file error")
    }
}

/**
 * Writes the stream to destFile, syncs it and marks it read-only. If the host ABI's
 * libhapbridge.so is stored uncompressed it returns without extracting, since libraries can then
 * be used from inside the APK (see nativeInZipLibrary). Otherwise it extracts every lib/<abi>
 * entry next to the APK. Any exception is logged and returns false.
 */
fun saveApk(fileInputStream: InputStream, destFile: File, host64: Boolean? = null): Boolean {
    if (destFile.exists() && !destFile.delete()) {
        return false
    }
    val parent = destFile.parentFile
    if (!parent.exists()) {
        destFile.parentFile.mkdirs()
    }
    try {
        FileOutputStream(destFile).use { yes ->
            fileInputStream.copyTo(yes)
            yes.fd.sync()
        }
        if (!destFile.exists()) {
            return false
        }
        // isFileReadOnly later treats this read-only state as the sign of a finished install.
        if (!destFile.setReadOnly()) {
            Log.w(TAG, "fail to set ReadOnly")
            return false
        }
        // For example, host64 true gives "arm64-v8a". A null host64 gives "", so the prefix "lib/"
        // below matches every ABI.
        val abiFromHost =
            if (host64 == null) "" else if (host64) "arm64-v8a" else "armeabi-v7a"
        ZipFile(destFile).use { zipFile ->
            if (isEntryStored(zipFile, "lib/$abiFromHost/$HAP_BRIDGE_SO")) {
                Log.d("TAG", "uncompressed '.so' file entries, don not extract lib")
                return true
            }
        }

        ZipFile(destFile).use { zipFile ->
            val apkParentDir: File = destFile.parentFile

            val enumeration: Enumeration<out ZipEntry?> = zipFile.entries()
            while (enumeration.hasMoreElements()) {
                val zipEntry: ZipEntry = enumeration.nextElement() as ZipEntry
                if (!zipEntry.name.startsWith("lib/$abiFromHost")) {
                    continue
                }
                val file = File(apkParentDir, zipEntry.name)

                // 检查文件的标准路径是否以目标目录的标准路径开头
                val canonicalPath = file.canonicalPath
                // Entries whose canonical path falls outside the APK's directory, such as names
                // containing "../", are skipped without error.
                if (apkParentDir.canonicalPath.let { canonicalPath.startsWith(it) }) {
                    val parentFile: File? = file.parentFile
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs()
                    }
                    FileOutputStream(file).use { yes ->
                        zipFile.getInputStream(zipEntry).use {
                            it.copyTo(yes)
                        }
                    }
                }
            }
        }
        return true
    } catch (e: Exception) {
        AccountLogger.logException(e, StringBuilder("extract lib fail: "), TAG)
        return false
    }
}

/**
 * The ABI comes from the running process, so a 32-bit process on a 64-bit device gets armeabi-v7a.
 */
fun is64Abi(ctx: Context): Boolean {
    return Process.is64Bit()
}

/**
 * Hashes in 1 KB chunks and returns 32 lowercase hex characters; a negative byte such as -1
 * formats as "ff". An IOException gives "".
 */
fun getFileMD5(file: File): String {
    return try {
        FileInputStream(file).use {
            val digest = MessageDigest.getInstance("md5")
            val buffer = ByteArray(1024)
            var read = it.read(buffer)
            while (read >= 0) {
                digest.update(buffer, 0, read)
                read = it.read(buffer)
            }
            digest.digest().joinToString("") { b -> "%02x".format(b) }
        }
    } catch (e: IOException) {
        ""
    }
}

/**
 * Asks the class loader, via reflection on findLibrary, where "art" lives and checks that path for
 * "lib64". On a reflection error it falls back to the first supported ABI; a null result gives
 * false.
 */
private fun isART64(ctx: Context): Boolean {
    try {
        val classLoader = ctx.classLoader
        val method = ClassLoader::class.java.getDeclaredMethod("findLibrary", String::class.java)
        val result = method.invoke(classLoader, "art")
        if (result != null) {
            return (result as String).contains("lib64")
        }
    } catch (e: Exception) {
        return Build.SUPPORTED_ABIS[0].contains("arm64")
    }
    return false
}

/**
 * Builds a two-entry search path joined by the path separator: the in-APK directory first, e.g.
 * ".../card.apk!/lib/arm64-v8a", then the extracted ".../app_instant_card/lib/arm64-v8a".
 */
fun nativeLibraries(context: Context, host64: Boolean): String {
    val searchPaths = ArrayList<String>()
    searchPaths.add(
        (sourceFile(context)).path + ZIP_SEPARATOR + "lib/" + (if (host64) "arm64-v8a" else "armeabi-v7a"))
    val nativeDir = File(getCardDir(context), "lib")
    val path = File(nativeDir, (if (host64) "arm64-v8a" else "armeabi-v7a")).path
    searchPaths.add(path)
    Log.d(TAG, "nativeLibrary, searchPaths: + " + TextUtils.join(File.pathSeparator, searchPaths))
    return TextUtils.join(File.pathSeparator, searchPaths)
}

fun nativeLibrary(context: Context, host64: Boolean): String {
    val nativeDir = File(getCardDir(context), "lib")
    return File(nativeDir, if (host64) "arm64-v8a" else "armeabi-v7a").path
}

fun nativeInZipLibrary(context: Context, host64: Boolean): String {
    return (sourceFile(context)).path + ZIP_SEPARATOR + "lib/" + if (host64) "arm64-v8a" else "armeabi-v7a"
}

fun optimizedDir(context: Context): File {
    return File(context.codeCacheDir, OP_DIR)
}

/**
 * Distinct from optimizedDir: this is the app_odex directory where checkUpToDate keeps dex.zip,
 * version.json and the lock files.
 */
fun getOptimizedDir(context: Context): String {
    return context.getDir("odex", Context.MODE_PRIVATE).absolutePath
}

/**
 * Returns the repacked dex archive only when it is ready and unlocked; otherwise it returns the
 * caller's sourceDir.
 */
fun getDexPath(sourceDir: String): String {
    return if (dexReady && !optLock) dexFile.absolutePath else sourceDir
}

/**
 * Provider authority used by checkCardApk, both for the checkCardVersion call and as the base of
 * the card.apk asset URI.
 */
const val uri = "content://com.nearme.instant.platform.card_res"

/**
 * Its compression method inside the APK decides whether saveApk extracts native libraries.
 */
const val HAP_BRIDGE_SO = "libhapbridge.so"
