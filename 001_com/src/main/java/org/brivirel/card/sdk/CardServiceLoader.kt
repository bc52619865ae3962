/*
 * Finds, checks and loads a card engine APK, then builds a CardService from it, either from a
 * class bundled with the SDK or through a HapDexClassLoader over the engine file. On the plugin
 * path, updateCardEngineIfNeed calls chooseBestCardEngine, which weighs an installed engine app, a
 * copy staged in the update dir and the platform app's built-in asset against the MD5 in
 * instant_card/digest.json, and copies the winner into place. validityCheck then confirms the
 * engine is signed like the platform, and otherwise restores the built-in engine. Separately,
 * checkCardEngineUpdate asks the platform's content provider for a newer APK and stages it with
 * its own digest.json in the update dir, where the next load picks it up. Package and plugin
 * broadcasts feed a main-looper handler that schedules those checks, and the digest.json files
 * plus the monitor of this object are the state the paths share.
 */
package org.brivirel.card.sdk

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.res.AssetFileDescriptor
import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import org.brivirel.card.api.CardService
import org.brivirel.card.sdk.utils.CardExt
import org.brivirel.card.sdk.utils.CardSdkTrace
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.InvocationTargetException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlin.io.copyTo
import kotlin.io.readText
import kotlin.io.deleteRecursively

/** Card service loader. Loads the card engine and creates the card service from it. */
class CardServiceLoader(
    context: Context,
    private val mQaPlatform: String
) {
    /**
     * Set by observeEngineChanges and cleared by cancelObserveEngineChange; it is called from
     * worker threads started by the handler, so implementations must not assume the main thread.
     */
    private var engineUpdateListener: OnCardEngineUpdateListener? = null
    private var pluginReceiver: EnginePluginChangeReceiver? = null
    private var apkReceiver: EngineApkChangeReceiver? = null
    /**
     * The application context is kept rather than the one passed in, so the loader does not hold a
     * shorter-lived context; receivers are registered and unregistered on it.
     */
    internal var mContext: Context = context.applicationContext

    /**
     * Dropping any pending platform message first collapses bursts of requests into one check, so
     * the force flag and delay of the last call win.
     */
    @Synchronized
    fun checkEngineUpdateAsync(force: Boolean, delay: Long = 0L) {
        handler.removeMessages(CMD_PLATFORM_UPDATE)
        handler.sendMessageDelayed(handler.obtainMessage(CMD_PLATFORM_UPDATE, force), delay)
    }

    /**
     * Returns false when local digest.json is missing or unreadable, when the provider is missing,
     * on any exception, or when the downloaded file's MD5 differs from the provider's. It returns
     * true when an engine app is installed, when there is no update, or after staging the APK and
     * its metadata in the update dir. Synchronized on the loader, so it cannot interleave with
     * chooseBestCardEngine consuming that dir.
     */
    @SuppressLint("Recycle")
    @Synchronized
    fun checkCardEngineUpdate(context: Context): Boolean {
        val cardHapDir = hapCardDir(context)
        val metaFile = File(cardHapDir, CARD_META)
        val meta =
            if (metaFile.exists()) {
                runCatching { JSONObject(metaFile.readText()) }
                    .onFailure { Log.e(TAG, "check update fail, load local meta fail: ${it.message}") }
                    .getOrNull()
            } else {
                Log.e(TAG, "check update fail, not found local meta")
                null
            }
        // Without a local digest there is nothing to compare against, so the provider is not
        // queried.
        if (meta == null) {
            return false
        }
        // 检测引擎是否已经安装
        runCatching {
            // getPackageInfo throws NameNotFoundException when the engine app is absent;
            // runCatching swallows it and the flow goes on to the provider. The return inside the
            // inline lambda leaves checkCardEngineUpdate itself.
            val pm = mContext.packageManager
            if (pm != null) {
                val pi = pm.getPackageInfo(CARD_ENGINE, PackageManager.GET_META_DATA)
                if (pi != null) {
                    Log.w(TAG, "skip check update, installed card engine not need check update")
                    return true
                }
            }
        }
        // The bundle carries the current MD5 (always put, possibly empty) and the version name and
        // code only when they are non-empty, so the provider can judge whether the caller is out
        // of date.
        val bundle = Bundle()
        bundle.putString(KEY_MD5, meta.optString(KEY_MD5))
        var tmp = meta.optString(KEY_VERSION_NAME)
        if (tmp.isNotEmpty()) {
            bundle.putString(KEY_VERSION_NAME, tmp)
        }
        tmp = meta.optString(KEY_VERSION_CODE)
        if (tmp.isNotEmpty()) {
            bundle.putString(KEY_VERSION_CODE, tmp)
        }
        val tempDir = hapCardUpdateDir(context)
        val authority = getCheckUpdateUri()
        // Holds the client outside the try so that both catch branches can close it.
        var conflict: ContentProviderClient? = null
        return try {
            val client =
                context.contentResolver.acquireUnstableContentProviderClient(Uri.parse(authority))
            if (client == null) {
                Log.w(TAG, "not found content provider: $authority")
                return false
            }
            conflict = client
            val bObj = client.call("checkCardVersion", null, bundle)
            // A null reply, or a reply without a "ready" key (which defaults to true), is treated
            // as no update.
            if (bObj == null || bObj.getBoolean("ready", true)) {
                Log.w(TAG, "no update")
                CardExt.safeClose(client)
                return true
            }
            // The APK comes either as a descriptor inside the reply under "file" or, failing that,
            // is opened from the provider at "<authority>/card.apk".
            var afd = bObj.getParcelable<AssetFileDescriptor>("file")
            if (afd == null) {
                afd = client.openAssetFile(Uri.parse("$authority/$APK_NAME"), "r")
            }
            // No file to read is treated like no update, so the result is still true.
            if (afd == null) {
                CardExt.safeClose(client)
                return true
            }
            val file = File(tempDir, APK_NAME)
            val parent = file.parentFile
            if (parent != null && !parent.exists()) {
                parent.mkdirs()
            }
            // Stays true unless the provider sent a non-empty MD5 that differs from the copied
            // file's hash.
            var md5Matched = true
            afd.use { descriptor ->
                descriptor.createInputStream().use { input ->
                    FileOutputStream(file).use { out ->
                        input.copyTo(out)
                        // An empty expected MD5 from the provider skips the comparison, so the
                        // staged copy is accepted as is.
                        val md5 = CardExt.getFileMD5(file)
                        tmp = bObj.getString(KEY_MD5, "")
                        if (!TextUtils.isEmpty(tmp) && tmp != md5) {
                            Log.d(TAG, "the card engine apk md5 not match")
                            file.delete()
                            md5Matched = false
                        } else {
                            // Metadata for the staged copy: version name, version code as a
                            // string, the engine code from manifest meta-data (-1 when absent) and
                            // the computed MD5. chooseBestCardEngine reads this file as the update
                            // meta.
                            val meta2 = JSONObject()
                            val pi = context.packageManager.getPackageArchiveInfo(file.absolutePath,
                                PackageManager.GET_META_DATA)
                            var engineCode = -1
                            if (pi != null) {
                                meta2.put(KEY_VERSION_NAME, pi.versionName)
                                meta2.put(KEY_VERSION_CODE, pi.versionCode.toString())
                                engineCode = pi.applicationInfo?.metaData?.getInt(KEY_ENGINE_CODE, -1) ?: -1
                                meta2.put(KEY_ENGINE_CODE, engineCode)
                            }
                            meta2.put(KEY_MD5, md5)
                            File(tempDir,
                                CARD_META).outputStream().use { fos ->
                                ByteArrayInputStream(meta2.toString().toByteArray()).copyTo(fos)
                                fos.flush()
                            }

                            // The listener is told only when the archive could be parsed, since
                            // its package name and versions come from that parse.
                            if (pi != null) {
                                engineUpdateListener?.onEngineChange(pi.packageName, pi.versionCode, pi.versionName, engineCode, md5)
                            }
                        }
                    }
                }
            }
            CardExt.safeClose(client)
            md5Matched
        } catch (e: Exception) {
            Log.e(TAG, "Fail check card version", e)
            deleteRecursivelyWithPrint(tempDir)
            conflict?.let { CardExt.safeClose(it) }
            false
        } catch (e: Throwable) {
            conflict?.let { CardExt.safeClose(it) }
            throw e
        }
    }

    /**
     * Returns plugin info for an installed package only when its bitness matches the host
     * process's and it is either the platform package itself or signed like the platform. A
     * missing package yields null.
     */
    internal fun loadFromInstallApk(apk: String): CardPluginInfo? {
        try {
            val signatureFlags: Int = CardExt.getSignaturesFlags()
            val pi = mContext.packageManager?.getPackageInfo(apk, signatureFlags)
            if (pi != null) {
                val cardCpuAbi64 = isArm64(pi.applicationInfo!!)
                val hostCpuAbi64 = isArm64(mContext.applicationInfo)
                val valid: Boolean = apk == mQaPlatform || verifyAppSignature(mContext, pi)
                // The xor is true when exactly one side is 64-bit, so the negation requires both
                // sides to agree: both arm64 or both not.
                if (!(cardCpuAbi64 xor hostCpuAbi64) && valid) {
                    return CardPluginInfo(pi.applicationInfo!!.sourceDir, pi.applicationInfo!!.nativeLibraryDir, optimizedDir(mContext).absolutePath, pi.packageName, pi.versionCode, pi.versionName, pi.applicationInfo?.metaData?.getInt(KEY_ENGINE_CODE, -1) ?: -1)
                }
            }
        } catch (_: PackageManager.NameNotFoundException) {
            // ignore
        }
        return null
    }

    /**
     * Judges bitness by the path text alone: a nativeLibraryDir ending in "lib/arm64" counts as
     * 64-bit, while one ending in "lib/arm" or "lib/x86_64" does not.
     */
    internal fun isArm64(info: ApplicationInfo): Boolean = info.nativeLibraryDir.contains("arm64")

    /**
     * Derived from the platform package, so a platform "p" sends "p.action.CARD_ENGINE_CHANGED".
     */
    private fun getCardEngineBroadcastAction(): String = "$mQaPlatform.action.CARD_ENGINE_CHANGED"

    private fun getCheckUpdateUri(): String = "content://$mQaPlatform.card_res"

    /**
     * Hex form of a SHA-256 hash of the signature bytes, lower-cased; it is used only in the
     * signer mismatch log, and null comes back on null input or a digest failure.
     */
    private fun getSignDigest(input: ByteArray?): String? {
        try {
            if (input != null) {
                val algorithm = "SHA-256"
                val md: MessageDigest = MessageDigest.getInstance(algorithm)
                md.update(input)
                val digest: ByteArray = md.digest()
                val bi = BigInteger(1, digest)
                val hex: String = String.format("%1\$032X", bi)
                return hex.lowercase(Locale.getDefault())
            }
        } catch (e: Exception) {
            Log.w(TAG, "getSignDigest error", e)
        }
        return null
    }

    /**
     * Throws LoadException with code 6 when the platform package cannot be read. It then uses the
     * bundled worker class when BuildConfig.LITE_MODE is false, and otherwise loads the engine as
     * a plugin.
     */
    @Throws(LoadException::class, IOException::class, InvocationTargetException::class, JSONException::class)
    fun createCardService(forceUpdateEngine: Boolean = false): CardServiceDelegator? {
        // Any failure of the lookup, not only a missing package, becomes null and then the code 6
        // exception.
        val pi = runCatching {
            val signatureFlags: Int = CardExt.getSignaturesFlags()
            mContext.packageManager?.getPackageInfo(mQaPlatform, signatureFlags)
        }.getOrNull() ?: throw LoadException(6, "$mQaPlatform not installed or disabled")
        return if (!BuildConfig.LITE_MODE) {
            createFromLocal()
        } else {
            createFromPlugin(pi, forceUpdateEngine)
        }
    }

    @Throws(LoadException::class)
    private fun createFromLocal(): CardServiceDelegator {
        return try {
            val klass = Class.forName(CARD_SERVICE_WORKER_CLASS)
            val constructor = klass.getConstructor()
            val service = constructor.newInstance() as CardService
            CardServiceDelegator(service)
        } catch (e: ClassNotFoundException) {
            throw LoadException(7, "CardService class not found.", e)
        } catch (e: NoSuchMethodException) {
            throw LoadException(7, "No default constructor found for CardService.", e)
        } catch (e: InstantiationException) {
            throw LoadException(7, "Failed to instantiate CardService.", e)
        } catch (e: IllegalAccessException) {
            throw LoadException(7, "Constructor is not accessible.", e)
        }
    }

    @Throws(LoadException::class)
    private fun createFromPlugin(platformInfo: PackageInfo, forceUpdateEngine: Boolean = false): CardServiceDelegator {
        // Platforms with versionCode below 40300 are served by loadFromPlatform, and a null from
        // it becomes LoadException code 7.
        if (platformInfo.versionCode < 40300) {
            return loadFromPlatform(mContext) ?: throw LoadException(7, "card platform classes not found.")
        }
        // Each phase's duration is recorded with CardSdkTrace under its own key, so slow loads can
        // be broken down.
        var t = System.currentTimeMillis()
        val pluginInfo = loadFromBuiltin(platformInfo, forceUpdateEngine)
            ?.also { it.entryClass = CARD_SERVICE_WORKER_CLASS }
        val cost = System.currentTimeMillis() - t
        CardSdkTrace.addTrace("load_plugin", cost.toString())
        Log.d(TAG, "load plugin info use $cost")
        if (pluginInfo == null) {
            throw LoadException(8, "not found card engine.")
        }
        t = SystemClock.uptimeMillis()
        // Class-loading rules are read from the engine's own assets only when its recorded package
        // equals CARD_ENGINE. A missing asset, a read error or a parse error gives an empty rule
        // set, and the asset manager is closed in every case.
        val classloadRules = if (pluginInfo.packageName == CARD_ENGINE) {
            val pluginAssetManager: AssetManager? = CardExt.createPluginAssertManager(File(pluginInfo.sourceDir))
            try {
                try {
                    pluginAssetManager?.open(CLASS_RULER)?.use { input ->
                        InputStreamReader(input).use { reader ->
                            val json = reader.readText()
                            JSONObject(json)
                        }
                    } ?: JSONObject()
                } catch (e: Exception) {
                    JSONObject()
                }
            } finally {
                pluginAssetManager?.close()
            }
        } else {
            JSONObject()
        }

        Log.d(TAG, "load class rule use ${SystemClock.uptimeMillis() - t}")
        CardSdkTrace.addTrace("load_class_rule", (SystemClock.uptimeMillis() - t).toString())

        // mkdir creates only the last level, so this relies on the code cache dir already
        // existing.
        val optimizedDir = File(pluginInfo.optimizedDir)
        if (!optimizedDir.exists()) {
            optimizedDir.mkdir()
        }
        try {
            t = SystemClock.uptimeMillis()
            // The SDK's class loader is the parent, so shared types such as CardService resolve to
            // the same classes on both sides of the cast below.
            val parentLoader = CardServiceLoader::class.java.classLoader
            val loader = HapDexClassLoader(pluginInfo, classloadRules, parentLoader)
            // Initialize set to true runs the entry class's static initializers here, so their
            // failures land in the catch blocks as code 8.
            val klass = Class.forName(pluginInfo.entryClass, true, loader)
            val constructor = klass.getConstructor()
            val service = constructor.newInstance() as CardService
            return CardServiceDelegator(service, pluginInfo)
        } catch (e: ClassNotFoundException) {
            throw LoadException(8, "CardService class not found.", e)
        } catch (e: NoSuchMethodException) {
            throw LoadException(8, "No default constructor found for CardService.", e)
        } catch (e: InstantiationException) {
            throw LoadException(8, "Failed to instantiate CardService.", e)
        } catch (e: IllegalAccessException) {
            throw LoadException(8, "Constructor is not accessible.", e)
        } catch (e: Exception) {
            throw LoadException(8, e.message ?: "Unknown error", e)
        } finally {
            Log.d(TAG, "load service class use ${SystemClock.uptimeMillis() - t}")
            CardSdkTrace.addTrace("load_service_class", (SystemClock.uptimeMillis() - t).toString())
        }
    }

    /**
     * Delegates to updateCardEngineIfNeed, which returns null when no verified engine file exists.
     */
    private fun loadFromBuiltin(platformInfo: PackageInfo? = null, forceUpdateEngine: Boolean = false): CardPluginInfo? {
        return updateCardEngineIfNeed(platformInfo, forceUpdateEngine)
    }

    /**
     * Stores the listener and registers both receivers, creating each one once and reusing it
     * afterwards; register is a no-op when the receiver is already registered.
     */
    fun observeEngineChanges(l: OnCardEngineUpdateListener) {
        this.engineUpdateListener = l
        l?.let {
            var receiver = apkReceiver
            if (receiver == null) {
                receiver = EngineApkChangeReceiver().also { apkReceiver = it }
            }
            receiver.register()
            var pluginReceiver = pluginReceiver
            if (pluginReceiver == null) {
                pluginReceiver = EnginePluginChangeReceiver().also { this.pluginReceiver = it }
            }
            pluginReceiver.register()
        } ?: run {
            this.apkReceiver?.unregister()
            this.pluginReceiver?.unregister()
        }
    }

    /**
     * Receivers are unregistered but kept, so a later observeEngineChanges reuses the same
     * instances.
     */
    fun cancelObserveEngineChange() {
        this.engineUpdateListener = null
        this.apkReceiver?.unregister()
        this.pluginReceiver?.unregister()
    }

    /**
     * onEngineChange is called from worker threads after a new engine is staged through the
     * provider or an installed engine's MD5 changes.
     */
    interface OnCardEngineUpdateListener {
        @Throws(IOException::class, InvocationTargetException::class, JSONException::class)
        fun onEngineChange(pkg: String, versionCode: Int, versionName: String?, engineCode: Int, md5: String?)

        fun onPlatformChange(pkg: String, versionCode: Int, versionName: String, engineCode: Int)
    }

    /**
     * Returns true at once when the APK is signed like the platform. Otherwise it restores the
     * built-in engine from the platform assets, rewrites instant_card/digest.json and hands the
     * new meta and file to cb. False comes back when any step fails or an IOException occurs,
     * while a failed save throws LoadException code 9.
     */
    private fun validityCheck(ctx: Context, apkFile: File, platInfo: PackageInfo? = null, cb: (JSONObject, File) -> Unit): Boolean {
        val pm = ctx.packageManager
        val signatureFlags: Int = CardExt.getSignaturesFlags()
        val pi = pm.getPackageArchiveInfo(apkFile.absolutePath, signatureFlags)
        // A null archive parse also fails verification, so an unreadable or missing file takes the
        // restore path.
        if (!verifyAppSignature(ctx, pi, platInfo)) {
            Log.w(TAG, "unknown signature, force update")
            try {
                val assets = mContext.packageManager.getResourcesForApplication(mQaPlatform).assets
                val digestMeta = runCatching {
                    // The meta path is built by swapping the file name, so "card/card.pak" becomes
                    // "card/digest.json".
                    assets.open(CARD_PAK.replace("card.pak", CARD_META)).use { input ->
                        val text = input.reader().readText()
                        JSONObject(text)
                    }
                }.onFailure { it.printStackTrace() }.getOrNull()
                if (digestMeta == null) {
                    Log.w(TAG, "get ${CARD_PAK.replace("card.pak", CARD_META)} fail")
                    return false
                }
                val stream = assets.open(CARD_PAK)
                stream.use { assetInput ->
                    val targetMD5 = digestMeta.optString(KEY_MD5)
                    // Each restore gets a fresh directory named from MD5 and time, for example MD5
                    // "ab" at 12345 ms gives "ab_12345", so the new copy never overwrites a file
                    // that may still be open.
                    val subDir = "" + digestMeta.optString(KEY_MD5) + "_" + System.currentTimeMillis()
                    val engineCode = digestMeta.optInt(KEY_ENGINE_CODE)
                    Log.d(TAG, "check engine apk, use default engine: $CARD_PAK, $targetMD5, $engineCode")
                    // With an engine code of 0 or below, including a missing code read as 0,
                    // sourceFile ignores subDir and targets instant_card/card.apk.
                    val r = sourceFile(mContext, subDir, engineCode)
                    // The asset is written to a ".temp" sibling and renamed only after its MD5
                    // checks out, so the final path never holds an unverified copy.
                    val tempFile = File("${r.path}.temp")
                    try {
                        saveApk(assetInput, tempFile)
                    } catch (e: Throwable) {
                        tempFile.delete()
                        throw LoadException(9, "validityCheck, save apk fail.", e)
                    }
                    val enginePackageInfo =
                        pm.getPackageArchiveInfo(tempFile.absolutePath, PackageManager.GET_META_DATA)
                    if (enginePackageInfo == null) {
                        Log.w(TAG, "get meta fail")
                        return false
                    }
                    val md5 = CardExt.getFileMD5(tempFile)
                    if (md5 != targetMD5) {
                        Log.e(TAG, "saveApk fail , md5 not match")
                        return false
                    }
                    // When the archive carries no application info, the default flag value makes
                    // the libraries count as needing extraction.
                    val extractNativeLibs: Boolean =
                        ((enginePackageInfo.applicationInfo?.flags ?: ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS)
                            and ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) != 0

                    if (!tempFile.renameTo(r)) {
                        Log.e(TAG, "saveApk fail , rename to $r fail.")
                        tempFile.delete()
                        return false
                    }
                    if (extractNativeLibs) {
                        extractLibIfNeeded(r, is64Abi(ctx))
                    }
                    // Optimized dex from the previous engine is removed so the class loader
                    // regenerates it for the new APK.
                    val opDir = optimizedDir(ctx)
                    if (opDir.exists()) {
                        deleteRecursivelyWithPrint(opDir)
                    }
                    Log.d(TAG, "delete old optimized dex")
                    // The digest saved next records the sub dir and engine code, so the next
                    // updateCardEngineIfNeed rebuilds this same path through sourceFile.
                    digestMeta.put(KEY_ENGINE_CODE, engineCode)
                    digestMeta.put(KEY_PACKAGE, enginePackageInfo.packageName)
                    digestMeta.put(KEY_INSTALLED_SUB_DIR, subDir)
                    val tempDir = hapCardDir(ctx)
                    val tempMetaFile = File(tempDir, CARD_META)
                    tempMetaFile.outputStream().use { out ->
                        out.write(digestMeta.toString().toByteArray())
                    }
                    cb.invoke(digestMeta, r)
                }
                return true
            } catch (e: IOException) {
                Log.e(TAG, "checkEngineApk: ${e.message}")
                return false
            }
        }
        return true
    }

    @Throws(IOException::class)
    internal fun saveApk(apkStream: InputStream, destFile: File) {
        runCatching {
            val parent = destFile.parentFile
            if (parent != null && !parent.exists()) {
                parent.mkdirs()
            }
        }.onFailure { throw IOException("Create parent of $destFile fail", it) }

        runCatching {
            if (destFile.exists()) {
                destFile.delete()
            }
        }.onFailure { throw IOException("delete old '$destFile' fail", it) }

        runCatching {
            destFile.outputStream().use { out ->
                apkStream.copyTo(out)
                // Syncing the descriptor before close makes the bytes durable before callers
                // rename the file or record its MD5.
                out.fd.sync()
            }
            if (!destFile.exists()) {
                throw IOException("save apk fail")
            }
            if (!destFile.setReadOnly()) {
                throw IOException("set '$destFile' ReadOnly")
            }
        }.onFailure {
            if (it is IOException) {
                throw it
            } else {
                throw IOException("#save apk fail", it)
            }
        }
    }

    /**
     * Settles which engine file to load and returns its plugin info, or null when no verified,
     * non-empty file exists. A forced update first clears the update dir and the engine dir, so
     * the local digest reads as empty and any available source counts as newer.
     */
    private fun updateCardEngineIfNeed(platformInfo: PackageInfo? = null, forceUpdateEngine: Boolean = false): CardPluginInfo? {
        if (forceUpdateEngine) {
            val localEngineUpdateDir = hapCardUpdateDir(mContext)
            if (localEngineUpdateDir.exists()) {
                deleteRecursivelyWithPrint(localEngineUpdateDir)
            }
            resetEngineDir(mContext)
        }
        val cardHapDir = hapCardDir(mContext)
        val metaFile = File(cardHapDir, CARD_META)
        // A missing or corrupt digest becomes an empty object, so the MD5 and sub dir are "" and
        // the engine code is 0, which points r at instant_card/card.apk.
        var meta: JSONObject? = if (metaFile.exists()) {
            runCatching { JSONObject(metaFile.readText()) }.getOrNull() ?: JSONObject()
        } else {
            JSONObject()
        }
        val md5 = meta?.optString(KEY_MD5).orEmpty()
        val subDir = meta?.optString(KEY_INSTALLED_SUB_DIR).orEmpty()
        val engineCode = meta?.optInt(KEY_ENGINE_CODE) ?: -1
        var r = sourceFile(mContext, subDir, engineCode)
        var realInstallCard = false
        // Only a source whose MD5 differs from the recorded one reaches this callback with
        // isUpdate true; the stream stays open only for the duration of the callback.
        chooseBestCardEngine(md5) { isUpdate, apkStream, newMeta, enginePackageInfo ->
            if (isUpdate) {
                // Metas built in chooseBestCardEngine carry no sub_dir, so for those sources the
                // copy lands at instant_card/card.apk, replacing the previous file there.
                r = sourceFile(mContext, newMeta.optString(KEY_INSTALLED_SUB_DIR), newMeta.optInt(KEY_ENGINE_CODE))
                saveApk(apkStream, r)
                // delete old optimized dex
                val optimizedDir = optimizedDir(mContext)
                if (optimizedDir.exists()) {
                    runCatching { deleteRecursivelyWithPrint(optimizedDir) }
                }
                Log.d(TAG, "delete old optimized dex")
                // save digest
                metaFile.outputStream().use { out ->
                    out.write(newMeta.toString().toByteArray())
                }
                // The new meta becomes the baseline, so its MD5 is what later loads compare
                // sources against.
                meta = newMeta
                // an engine installed as an app was already verified
                realInstallCard = enginePackageInfo != null
            }
        }
        val t = System.currentTimeMillis()
        // validityCheck may swap r and meta for a freshly restored built-in copy through its
        // callback; any exception from it, including LoadException code 9, counts as unverified.
        val verified = realInstallCard || runCatching {
            validityCheck(mContext, r, platformInfo) { newMeta, apk ->
                meta = newMeta
                r = apk
            }
        }.onFailure {
            Log.e(TAG, "valid_check fail: ${it.message}")
        }.getOrDefault(false)
        val cost = System.currentTimeMillis() - t
        CardSdkTrace.addTrace("valid_check", cost.toString())
        Log.d(TAG, "valid_check use $cost")
        if (!verified) {
            Log.e(TAG, "engine $r not verified.")
            return null
        }
        val currentMeta = meta ?: run {
            Log.e(TAG, "not found local meta.")
            return null
        }
        // A copy that exists but is still writable is set read-only again; a missing or
        // zero-length file gives null.
        if (r.exists() && r.length() > 0) {
            runCatching {
                if (r.canWrite()) {
                    r.setReadOnly()
                    Log.e(TAG, "re set $r ReadOnly.")
                }
            }
        } else {
            Log.e(TAG, "invalid engine $r")
            return null
        }
        // Version code and engine code use optInt, which also accepts numeric strings, so "40300"
        // and 40300 both give 40300; absent values give 0.
        return CardPluginInfo(r.absolutePath, nativeLibraries(r, is64Abi(mContext)), optimizedDir(mContext).absolutePath, currentMeta.optString(KEY_PACKAGE), currentMeta.optInt(KEY_VERSION_CODE), currentMeta.optString(KEY_VERSION_NAME), currentMeta.optInt(KEY_ENGINE_CODE))
    }

    /**
     * Compares only the first signer of the engine with the first signer of the platform. The
     * platform info is fetched when not passed in, and a failed fetch gives false. Null engine
     * info, or a platform without signing info, also gives false.
     */
    private fun verifyAppSignature(context: Context, cardInfo: PackageInfo?, platPkgInfo: PackageInfo? = null): Boolean {
        if (cardInfo != null) {
            val platInfo = platPkgInfo ?: run {
                runCatching {
                    val signatureFlags: Int = CardExt.getSignaturesFlags()
                    context.packageManager.getPackageInfo(mQaPlatform, signatureFlags)
                }.onFailure {
                    Log.e(TAG, "verifyAppSignature: ${it.message}")
                }.getOrNull() ?: return false
            }
            val bases: Array<Signature>? = platInfo.signingInfo?.apkContentsSigners

            val engines: Array<Signature>? =
                cardInfo.signingInfo?.apkContentsSigners ?: cardInfo.signatures
            val succ = bases?.get(0)?.equals(engines?.get(0)) ?: false
            if (!succ) {
                Log.w(TAG, "engine ${getSignDigest(engines?.get(0)?.toByteArray())}, platform: ${getSignDigest(bases?.get(0)?.toByteArray())}")
            }
            return succ
        }
        Log.w(TAG, "verifySignature fail, engine info null")
        return false
    }


    /**
     * Returns true when the installed engine app settled the choice: either its APK MD5 equals the
     * recorded one and nothing is copied, or its APK was handed to cb. False when it is absent,
     * its bitness or signature does not match, or reading or copying throws. The caller then falls
     * back to other sources.
     */
    private fun checkInstalledCardEngine(md5: String, cb: (Boolean, InputStream, JSONObject, PackageInfo?) -> Unit): Boolean {
        try {
            val signatureFlags: Int = CardExt.getSignaturesFlags()
            val pm = mContext.packageManager ?: return false
            // GET_META_DATA is added to the signature flags so the engine code can be read from
            // the application meta-data below.
            val pi = pm.getPackageInfo(CARD_ENGINE, signatureFlags or PackageManager.GET_META_DATA) ?: return false
            val cardCpuAbi64 = isArm64(pi.applicationInfo!!)
            val hostCpuAbi64 = isArm64(mContext.applicationInfo)
            val valid = verifyAppSignature(mContext, pi)
            if ((cardCpuAbi64 xor hostCpuAbi64) || !valid) {
                Log.d(TAG, "card engine not valid")
                return false
            }
            // The inner return true exits the function when the hashes match; an exception from cb
            // is caught here and yields false, so the other sources are still tried.
            return runCatching {
                val newMd5 = CardExt.getFileMD5(File(pi.applicationInfo!!.sourceDir))
                if (newMd5 == md5) {
                    return true
                }
                val meta = JSONObject().apply {
                    put(KEY_MD5, newMd5)
                    put(KEY_VERSION_CODE, pi.versionCode)
                    put(KEY_VERSION_NAME, pi.versionName)
                    put(KEY_PACKAGE, pi.packageName)
                    // Unlike the other sources, this meta defaults the engine code to 0, stores
                    // the version code as an int and marks the source with installedCE.
                    put(KEY_ENGINE_CODE, pi.applicationInfo?.metaData?.getInt(KEY_ENGINE_CODE) ?: 0)
                    put(KEY_INSTALLED_CE, true)
                }
                FileInputStream(pi.applicationInfo!!.sourceDir).use {
                    Log.d(TAG, "0 update card engine from installed.")
                    cb.invoke(true, it, meta, pi)
                }
                true
            }.getOrDefault(false)
        } catch (ix: PackageManager.NameNotFoundException) {
            Log.d(TAG, "card engine not install")
            return false
        }
    }

    @Throws(IOException::class)
    @Synchronized
    private fun chooseBestCardEngine(md5: String, function: (Boolean, InputStream, JSONObject, PackageInfo?) -> Unit) {
        if (checkInstalledCardEngine(md5, function)) {
            return
        }
        val tempDir = hapCardUpdateDir(mContext)
        val updateMetaFile = File(tempDir, CARD_META)
        val updateCardFile = File(tempDir, APK_NAME)
        // The platform's assets hold the built-in engine; when the platform is not installed, both
        // the built-in meta and the built-in APK are unavailable.
        val assets = try {
            mContext.packageManager.getResourcesForApplication(mQaPlatform).assets
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        // Any failure while reading or parsing the built-in meta gives null, which rules out the
        // built-in engine as a source.
        val defaultMeta: JSONObject? =
            try {
                assets?.open(CARD_PAK.replace("card.pak", CARD_META))?.use {
                    InputStreamReader(it).use { reader ->
                        JSONObject(reader.readText())
                    }
                }
            } catch (e: Exception) {
                null
            }

        // engine downloaded to the update dir
        if (updateCardFile.exists() && updateCardFile.length() > 0) {
            var updateMeta: JSONObject? = null
            if (updateMetaFile.exists() && updateMetaFile.length() > 0) {
                updateMeta = runCatching {
                    JSONObject(updateMetaFile.readText())
                }.getOrNull()
            }
            // When the staged digest is missing or unparsable, its meta is rebuilt from the APK
            // itself, with "0", "" and -1 as defaults for fields the archive does not provide.
            if (updateMeta == null) {
                updateMeta = runCatching {
                    val pkgInfo = mContext.packageManager.getPackageArchiveInfo(
                        updateCardFile.absolutePath,
                        PackageManager.GET_META_DATA
                    )
                    JSONObject().apply {
                        put(KEY_MD5, CardExt.getFileMD5(updateCardFile))
                        put(KEY_VERSION_CODE, pkgInfo?.versionCode?.toString() ?: "0")
                        put(KEY_VERSION_NAME, pkgInfo?.versionName ?: "")
                        put(KEY_PACKAGE, pkgInfo?.packageName ?: "")
                        put(KEY_ENGINE_CODE, pkgInfo?.applicationInfo?.metaData?.getInt(KEY_ENGINE_CODE) ?: -1)
                    }
                }.getOrNull()
            }
            if (updateMeta != null) {
                // The update meta should hold a numeric version code; a missing or empty value
                // counts as 0.
                val updateVersion = updateMeta.optString(KEY_VERSION_CODE).toIntOrNull() ?: 0
                // The built-in engine beats the staged copy only when its version code is strictly
                // higher; on a tie the staged copy is used.
                if (defaultMeta != null) {
                    val defaultMetaVersionCode = defaultMeta.opt(KEY_VERSION_CODE)
                    if (defaultMetaVersionCode != null) {
                        // A dotted string version loses its dots before parsing, so "4.3.0"
                        // becomes 430 and is compared with the staged integer code.
                        val defaultVersionCode = when (defaultMetaVersionCode) {
                            is String -> {
                                if (defaultMetaVersionCode.contains('.')) {
                                    defaultMetaVersionCode.replace(".", "").toInt()
                                } else {
                                    defaultMetaVersionCode.toInt()
                                }
                            }
                            else -> {
                                defaultMetaVersionCode as Int
                            }
                        }
                        if (defaultVersionCode > updateVersion) {
                            // Even when the built-in engine is newer, nothing is copied if it is
                            // already the recorded engine.
                            if (md5 != defaultMeta.optString(KEY_MD5) && assets != null) {
                                assets.open(CARD_PAK)?.use {
                                    Log.d(TAG, "1 update card engine from builtin.")
                                    function.invoke(true, it, defaultMeta, null)
                                }
                            }
                        } else if (md5 != updateMeta.optString(KEY_MD5)) {
                            FileInputStream(updateCardFile).use {
                                Log.d(TAG, "1 update card engine from update dir.")
                                function.invoke(true, it, updateMeta, null)
                            }
                        }
                    } else if (md5 != updateMeta.optString(KEY_MD5)) {
                        FileInputStream(updateCardFile).use {
                            Log.d(TAG, "2 update card engine from update dir.")
                            function.invoke(true, it, updateMeta, null)
                        }
                    }
                } else if (md5 != updateMeta.optString(KEY_MD5)) {
                    FileInputStream(updateCardFile).use {
                        Log.d(TAG, "2 update card engine from update dir.")
                        function.invoke(true, it, updateMeta, null)
                    }
                }
            }
            // The update dir is removed in every branch once the decision is made, so a staged
            // engine is offered at most once.
            deleteRecursivelyWithPrint(tempDir)
        } else if (defaultMeta != null && md5 != defaultMeta.optString(KEY_MD5) && assets != null) {
            assets.open(CARD_PAK)?.use {
                Log.d(TAG, "2 update card engine from builtin.")
                function.invoke(true, it, defaultMeta!!, null)
            }
            deleteRecursivelyWithPrint(tempDir)
        } else {
            deleteRecursivelyWithPrint(tempDir)
        }
    }

    /**
     * The answer comes from the bitness of the running process; ctx is not used.
     */
    internal fun is64Abi(ctx: Context) = Process.is64Bit()

    /**
     * Asks the context class loader, reflectively, where the "art" library lives and checks the
     * path for "lib64". On any failure it falls back to whether the first supported ABI contains
     * "arm64".
     */
    private fun isART64(ctx: Context): Boolean {
        return try {
            (ClassLoader::class.java.getDeclaredMethod("findLibrary", String::class.java)
                .invoke(ctx.classLoader, "art") as String?)?.contains("lib64") ?: false
        } catch (e: Exception) {
            Build.SUPPORTED_ABIS[0].contains("arm64")
        }
    }

    /**
     * True when the named entry is kept in the zip without compression.
     */
    private fun isEntryStored(zipFile: ZipFile, entryName: String): Boolean =
        zipFile.getEntry(entryName).method == ZipEntry.STORED

    /**
     * Returns false when the APK or its parent directory is missing, and true otherwise. Matching
     * library entries are extracted beside the APK. A null host64 leaves the prefix as "lib/",
     * which matches every ABI.
     */
    @Throws(IOException::class)
    internal fun extractLibIfNeeded(apkFile: File, host64: Boolean? = null) =
        if (!apkFile.exists()) {
            false
        } else {
            val startWidth = when (host64) {
                null -> ""
                else -> if (host64) "arm64-v8a" else "armeabi-v7a"
            }
            ZipFile(apkFile).use { zipFile ->
                val e = zipFile.entries()
                val parent = apkFile.parentFile
                if (parent == null) {
                    false
                } else {
                    while (e.hasMoreElements()) {
                        val entry = e.nextElement()
                        if (entry.name.startsWith("lib/$startWidth")) {
                            // The first uncompressed matching entry ends the whole scan, so no
                            // library from that entry onward is extracted.
                            if (entry.method == ZipEntry.STORED) {
                                Log.d(TAG, "uncompressed '.so' file entries, don not extract lib")
                                break
                            }
                            // Files keep their zip path under the APK's directory, producing
                            // lib/<abi>/ folders, which nativeLibraries lists as its second search
                            // path.
                            val libFile = File(parent, entry.name)
                            val canonicalPath = libFile.canonicalPath
                            val dirCanonicalPath = parent.canonicalPath
                            // only extract entries that stay inside the engine directory
                            if (canonicalPath.startsWith(dirCanonicalPath)) {
                                if (libFile.parentFile?.exists() == false) {
                                    libFile.parentFile?.mkdirs()
                                }
                                // Each library gets at most two write attempts; after a second
                                // failure the entry is left and the scan continues.
                                var succ = false
                                var chance = 0
                                while (!succ && chance < 2) {
                                    try {
                                        FileOutputStream(libFile).use { libOut ->
                                            zipFile.getInputStream(entry).use { entryIn ->
                                                entryIn.copyTo(libOut)
                                                libOut.fd.sync()
                                                succ = true
                                            }
                                        }
                                    } catch (ex: Exception) {
                                        Log.e(TAG, "extract $libFile fail: ${ex.message}, retry.")
                                        chance++
                                    }
                                }
                            }
                        }
                    }
                    true
                }
            }
        }

    /**
     * Builds a two-entry library path joined with the path separator. For /d/card.apk on a 64-bit
     * host it gives "/d/card.apk!/lib/arm64-v8a:/d/lib/arm64-v8a", covering libraries read from
     * inside the APK and those extracted by extractLibIfNeeded.
     */
    private fun nativeLibraries(sourceFile: File, host64: Boolean): String {
        val searchPaths: MutableList<String> = ArrayList()
        searchPaths.add(sourceFile.path + "!/lib/" + (if (host64) "arm64-v8a" else "armeabi-v7a"))
        val libDir = File(sourceFile.parentFile,
            if (host64) "lib/arm64-v8a" else "lib/armeabi-v7a")
        searchPaths.add(libDir.path)
        Log.d(TAG, "nativeLibrary, searchPaths: + " + TextUtils.join(File.pathSeparator,
            searchPaths))
        return TextUtils.join(File.pathSeparator, searchPaths)
    }

    /**
     * Listens for the platform's engine-changed action and answers with a forced update check
     * after DELAY_CHECK_CE.
     */
    inner class EnginePluginChangeReceiver : BroadcastReceiver() {
        private var hasRegister = false

        override fun onReceive(ctx: Context?, intent: Intent?) {
            checkEngineUpdateAsync(true, DELAY_CHECK_CE)
        }

        /**
         * hasRegister keeps register and unregister idempotent; unregistering a receiver that is
         * not registered would otherwise throw IllegalArgumentException.
         */
        fun register() {
            if (!hasRegister) {
                val intentFilter = IntentFilter()
                intentFilter.addAction(getCardEngineBroadcastAction())
                CardExt.registerReceiverExt(
                    mContext,
                    this,
                    intentFilter,
                    Context.RECEIVER_EXPORTED
                )
                hasRegister = true
            }
        }

        fun unregister() {
            if (hasRegister) {
                mContext.unregisterReceiver(this)
                hasRegister = false
            }
        }
    }

    /**
     * Watches package add, replace and remove broadcasts, which carry a "package:<name>" URI, so
     * the scheme-specific part is the package name.
     */
    inner class EngineApkChangeReceiver : BroadcastReceiver() {
        private var hasRegister = false

        override fun onReceive(ctx: Context?, intent: Intent?) {
            val pkg =
                intent?.data?.encodedSchemeSpecificPart ?: return
            if (pkg != mQaPlatform && pkg != CARD_ENGINE) {
                return
            }
            Log.d(TAG, "onReceive: ${intent?.action} , $pkg")
            if (pkg == CARD_ENGINE) {
                // A removed engine app triggers a forced check through the provider. An added or
                // replaced engine cancels pending engine and platform work and schedules a
                // comparison of the installed engine's MD5.
                if (Intent.ACTION_PACKAGE_REMOVED == intent?.action) {
                    checkEngineUpdateAsync(true, DELAY_CHECK_CE)
                } else {
                    handler.removeMessages(CMD_ENGINE_UPDATE)
                    handler.removeMessages(CMD_PLATFORM_UPDATE)
                    handler.sendMessageDelayed(handler.obtainMessage(CMD_ENGINE_UPDATE, pkg), DELAY_CE_REPLACED)
                }
            } else if (pkg == mQaPlatform) {
                // For the platform package only a replacement triggers a check; its install and
                // removal are ignored here.
                if (Intent.ACTION_PACKAGE_REPLACED == intent?.action) {
                    checkEngineUpdateAsync(true, DELAY_CHECK_CE)
                }
            }
        }

        fun register() {
            if (!hasRegister) {
                val intent = IntentFilter()
                intent.addAction(Intent.ACTION_PACKAGE_ADDED)
                intent.addAction(Intent.ACTION_PACKAGE_REPLACED)
                intent.addAction(Intent.ACTION_PACKAGE_REMOVED)
                intent.addDataScheme("package")
                CardExt.registerReceiverExt(
                    mContext,
                    this,
                    intent,
                    Context.RECEIVER_EXPORTED
                )
                hasRegister = true
            }
        }

        fun unregister() {
            if (hasRegister) {
                mContext.unregisterReceiver(this)
                hasRegister = false
            }
        }
    }

    /**
     * Runs on the main looper. CMD_ENGINE_UPDATE starts checkInstallCardEngineUpdate, and
     * CMD_PLATFORM_UPDATE starts checkCardEngineUpdate on a new thread so provider and file I/O
     * stay off the main thread.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                CMD_ENGINE_UPDATE -> checkInstallCardEngineUpdate(msg.obj as String)
                CMD_PLATFORM_UPDATE -> {
                    val force = msg.obj as Boolean
                    // Unforced requests are throttled: they run only when more than CHECK_INTERVAL
                    // (60 s) has passed since the last start, so a request 30 s after the previous
                    // one is dropped.
                    if (force || (SystemClock.uptimeMillis() - lastCheckTime > CHECK_INTERVAL)) {
                        object : Thread() {
                            override fun run() {
                                checkCardEngineUpdate(mContext)
                            }
                        }.start()
                        // The time is taken when the thread starts, not when it ends, so a slow
                        // check still counts toward the interval.
                        lastCheckTime = SystemClock.uptimeMillis()
                    }
                }
            }
        }
    }
    /**
     * Read and written only from handleMessage, so all access happens on the main looper thread.
     */
    private var lastCheckTime: Long = 0

    /**
     * On a worker thread, hashes the named installed package's APK and notifies the listener when
     * the hash differs from the recorded MD5. A missing digest reads as "" and an unreadable one
     * as null, so either counts as a change. All exceptions are swallowed.
     */
    private fun checkInstallCardEngineUpdate(pkg: String) {
        Thread {
            runCatching {
                val pi = mContext.packageManager?.getPackageInfo(pkg, PackageManager.GET_META_DATA) ?: run {
                    Log.d(TAG, "unknown package $pkg")
                    null
                }
                if (pi != null) {
                    val metaFile = File(hapCardDir(mContext), CARD_META)
                    val md5 = if (metaFile.exists()) {
                        runCatching { JSONObject(metaFile.readText()).optString(KEY_MD5) }.getOrNull()
                    } else {
                        ""
                    }
                    val newApkMd5 = CardExt.getFileMD5(File(pi.applicationInfo!!.sourceDir))
                    if (newApkMd5 != md5) {
                        val engineCode = pi.applicationInfo?.metaData?.getInt(KEY_ENGINE_CODE, -1) ?: -1
                        engineUpdateListener?.onEngineChange(pi.packageName, pi.versionCode, pi.versionName, engineCode, newApkMd5)
                    } else Log.d(TAG, "#no update")
                }
            }
        }.start()
    }

    companion object {
        const val APK_NAME = "card.apk"
        const val CARD_SERVICE_WORKER_CLASS = "org.brivirel.card.impl.CardServiceWorker"
        const val TAG = "CardServiceLoader"
        const val CARD_META = "digest.json"
        const val CARD_PAK = "card/card.pak"
        private const val CMD_ENGINE_UPDATE = 0
        private const val CMD_PLATFORM_UPDATE = 1
        const val CARD_ENGINE = "com.nearme.instant.card"
        const val KEY_MD5 = "md5"
        const val KEY_VERSION_CODE = "versionCode"
        const val KEY_VERSION_NAME = "versionName"
        const val KEY_ENGINE_CODE = "engineCode"
        const val KEY_PACKAGE = "package"
        const val KEY_INSTALLED_SUB_DIR = "sub_dir"
        const val KEY_INSTALLED_CE = "installedCE"
        /**
         * Minimum gap in milliseconds between unforced update checks.
         */
        private const val CHECK_INTERVAL = 60 * 1000L
        private const val DELAY_CHECK_CE = 2000L
        private const val DELAY_CE_REPLACED = 2000L
        const val OP_DIR = "qa_card_odex"
        const val CLASS_RULER = "hap/package_load_rulers.json"

        /**
         * getDir adds the "app_" prefix and creates the directory when needed, so these
         * directories sit side by side under the app's data directory.
         */
        private fun hapDir(ctx: Context): File = ctx.getDir("hap", Context.MODE_PRIVATE)

        fun hapCardDir(ctx: Context): File =
            ctx.getDir("instant_card", Context.MODE_PRIVATE)

        /**
         * The update dir lives under the hap dir, apart from instant_card, so resetEngineDir alone
         * leaves a staged update in place.
         */
        fun hapCardUpdateDir(ctx: Context): File = File(hapDir(ctx), "card_update")

        fun optimizedDir(ctx: Context): File = File(ctx.codeCacheDir, OP_DIR)

        /**
         * Returns the SDK to a clean state. It removes the staged update, the engine files, the
         * optimized dex, the sibling app_card and lib-main dirs next to the engine dir, and every
         * .jsc file under the cache dir.
         */
        fun resetDefaultEnv(context: Context) {
            // delete card update dir
            val updateTempDir = hapCardUpdateDir(context)
            if (updateTempDir.exists()) {
                Log.d(TAG, "reset update dir default")
                deleteRecursivelyWithPrint(updateTempDir)
            }
            // delete engine dir
            resetEngineDir(context)
            Log.d(TAG, "reset engine dir default")
            // delete optimized dex dir
            val optimized = optimizedDir(context)
            if (optimized.exists()) {
                deleteRecursivelyWithPrint(optimized)
            }
            Log.d(TAG, "reset optimized dex dir")

            // delete installed card
            val base = hapCardDir(context).parentFile
            val installed = File(base, "app_card")
            if (installed.exists()) {
                deleteRecursivelyWithPrint(installed)
                Log.d(TAG, "reset card installed dir")
            }

            val soFolder = File(base, "lib-main")
            if (soFolder.exists()) {
                deleteRecursivelyWithPrint(soFolder)
                Log.d(TAG, "reset card installed dir")
            }

            deleteJscFiles(context.cacheDir)
            Log.d(TAG, "reset card jsc")

        }

        /**
         * Removes every child of the engine dir but keeps the directory itself; when the path is a
         * plain file, that file is removed.
         */
        private fun resetEngineDir(context: Context) {
            val engineDir = hapCardDir(context)
            if (engineDir.exists()) {
                if (engineDir.isDirectory) {
                    val families = engineDir.listFiles().orEmpty()
                    families.forEach {
                        if (it.isDirectory) {
                            deleteRecursivelyWithPrint(it)
                        } else {
                            deleteRecursivelyWithPrint(it)
                        }
                    }
                } else {
                    deleteRecursivelyWithPrint(engineDir)
                }
            }
        }

        /**
         * deleteRecursively returns false when any part could not be removed; that outcome is only
         * logged, and callers carry on.
         */
        fun deleteRecursivelyWithPrint(file: File) {
            // make a read-only directory writable so its content can be removed
            if (file.isDirectory && !file.canWrite()) {
                file.setWritable(true)
            }
            if (!file.deleteRecursively()) {
                Log.w(TAG, "delete $file error")
            }
        }
        
        /**
         * Only a positive engine code together with a non-empty sub dir selects the per-version
         * path: ("ab_1", 5) gives instant_card/ab_1/card.apk, while ("ab_1", 0) or ("", 5) gives
         * instant_card/card.apk.
         */
        fun sourceFile(ctx: Context, subDir: String, engineCode: Int): File {
            return if (engineCode > 0 && subDir.isNotEmpty()) {
                File(hapCardDir(ctx), "$subDir/$APK_NAME")
            } else {
                File(hapCardDir(ctx), APK_NAME)
            }
        }

        /**
         * Walks the tree depth first and deletes files ending in ".jsc"; failed deletes and any
         * throwable are ignored.
         */
        private fun deleteJscFiles(file: File) {
            try {
                val files = file.listFiles()
                if (files != null) {
                    for (f in files) {
                        if (f.isDirectory) {
                            deleteJscFiles(f)
                        } else if (f.isFile) {
                            if (f.name.endsWith(".jsc"))
                                f.delete()
                        }
                    }
                }
            } catch (ignore: Throwable) {

            }
        }
    }


    /**
     * Codes used in this class: 6 platform package unreadable, 7 bundled or legacy platform class
     * failures, 8 plugin engine missing or not loadable, 9 built-in engine copy failed during
     * validityCheck.
     */
    class LoadException(
        val code: Int = 0,
        msg: String,
        cause: Throwable? = null
    ) : Exception(msg, cause)
}
