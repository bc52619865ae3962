// Written from its callers: part of the bundled quick-app card SDK that the tree lacks.
package org.brivirel.card.sdk.utils

import android.content.BroadcastReceiver
import android.content.ContentProviderClient
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.os.Build
import android.util.Log
import org.brivirel.card.sdk.CardServiceLoader
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

object CardExt {
    private const val TAG = "CardExt"

    @JvmStatic
    fun safeClose(client: ContentProviderClient?) {
        try {
            client?.close()
        } catch (e: Exception) {
            Log.w(TAG, "close provider client", e)
        }
    }

    /** The MD5 of the file's bytes in hex; null when it can't be read. */
    @JvmStatic
    fun getFileMD5(file: File): String? = try {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        digest.digest().joinToString("") { "%02x".format(it) }
    } catch (e: Exception) {
        Log.w(TAG, "md5 of $file", e)
        null
    }

    @JvmStatic
    fun getSignaturesFlags(): Int =
        if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES

    /** An AssetManager over an APK that is not installed (the engine plug-in). */
    @JvmStatic
    fun createPluginAssertManager(apk: File): AssetManager? = try {
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, apk.absolutePath)
        assets
    } catch (e: Exception) {
        Log.w(TAG, "assets of $apk", e)
        null
    }

    @JvmStatic
    fun registerReceiverExt(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, flags: Int) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, flags)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }
}

/** The times of the card SDK's load steps, by step name. */
object CardSdkTrace {
    private val traces = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun addTrace(key: String, value: String) {
        traces[key] = value
    }

    @JvmStatic
    fun getTraces(): Map<String, String> = HashMap(traces)
}

object CardConfigHelper {
    /** The host's meta-data that names the quick-app platform. */
    const val META_PLATFORM = "org.brivirel.card.platform"

    /** The quick-app platform package: the host's meta-data, or the card engine's package. */
    @JvmStatic
    @JvmOverloads
    fun getPlatform(context: Context, resContext: Context? = null): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(META_PLATFORM)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    } ?: CardServiceLoader.CARD_ENGINE
}

/** Adds an APK's resources to a context's assets, so the engine's views find their resources. */
object ResourceInjector {
    @JvmStatic
    fun inject(packageContext: Context, resContext: Context, sourcePath: String) {
        try {
            AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(resContext.assets, sourcePath)
        } catch (e: Exception) {
            Log.w("ResourceInjector", "inject $sourcePath into ${packageContext.packageName}", e)
        }
    }
}
