// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.device

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.heytap.nearx.tangramconfig.api.NETWORK_UNKNOWN
import com.heytap.nearx.tangramconfig.util.SystemProperty

/** The app build a config instance serves; with the product id it keys the instance. */
data class ApkBuildInfo @JvmOverloads constructor(
    val channelId: String = "",
    val buildNo: String = "",
    val regionCode: String = "",
    val adg: Int = 0,
    val customParams: Map<String, String> = emptyMap(),
    val brand: String = ""
) {
    /**
     * Another name for regionCode.
     */
    val region: String get() = regionCode

    /**
     * customParams and brand are left out, so builds that differ only in those share a key.
     */
    fun buildKey(productId: String): BuildKey = BuildKey(productId, channelId, buildNo, regionCode, adg)
}

/**
 * Data-class equality over all five fields decides when two keys match.
 */
data class BuildKey(val productId: String, val channelId: String, val buildNo: String, val regionCode: String, val adg: Int)

/** The conditions the server matches a product's configs against. */
data class MatchConditions(
    val processName: String = "",
    var regionCode: String = "",
    val package_name: String = "",
    val version_code: Int = 0,
    val build_number: String = "",
    val channel_id: String = "",
    val platform_brand: String = "",
    val platform_android_version: Int = 0,
    val platform_os_version: String = "",
    val model: String? = null,
    val adg: Int = 0,
    val preview: Int = 0,
    @get:JvmName("customMap") val map: MutableMap<String, String> = mutableMapOf(),
    val versionName: String = "",
    val resolution_width: Int = 0,
    val resolution_height: Int = 0
) {
    /**
     * The map property's getter is renamed customMap for Java, which frees getMap for this
     * explicit method. Both return the same mutable map.
     */
    fun getMap(): Map<String, String> = map

    /**
     * Numbers become decimal strings, and a null model becomes "". The custom map is added last,
     * so a custom key such as "adg" overrides the fixed one. versionName and the resolution fields
     * are not included.
     */
    fun toMap(): Map<String, String> = mapOf(
        "processName" to processName, "regionCode" to regionCode, "package_name" to package_name,
        "version_code" to version_code.toString(), "build_number" to build_number, "channel_id" to channel_id,
        "platform_brand" to platform_brand, "platform_android_version" to platform_android_version.toString(),
        "platform_os_version" to platform_os_version, "model" to (model ?: ""), "adg" to adg.toString(),
        "preview" to preview.toString()
    ) + map
}

/** The app and device facts of the conditions. */
class DeviceInfo(private val context: Context) {
    /**
     * Queried again on each call. It is null when the package is not found, so the getters fall
     * back to 0 or "".
     */
    private fun packageInfo() = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun getPackageName(): String = context.packageName

    /**
     * longVersionCode is narrowed to Int with toInt.
     */
    fun getVersionCode(): Int = packageInfo()?.longVersionCode?.toInt() ?: 0

    fun getVersionName(): String = packageInfo()?.versionName ?: ""

    fun getAppName(): String = getAppName(context)

    /**
     * Read through SystemProperty with "" as the default passed.
     */
    fun getRomVersion(): String = SystemProperty.get("ro.build.version.oplusrom", "")

    fun isConnectNet(): Boolean = getNetworkType(context) != NETWORK_UNKNOWN

    companion object {
        /**
         * Returns the package name, not a display label.
         */
        @JvmStatic
        fun getAppName(context: Context): String = context.packageName

        /** WIFI, MOBILE, ETHERNET or UNKNOWN (no network). */
        @JvmStatic
        fun getNetworkType(context: Context): String {
            // A missing connectivity service or no active network gives NETWORK_UNKNOWN.
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return NETWORK_UNKNOWN
            val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return NETWORK_UNKNOWN
            // Transports are checked in order, so a network with both WIFI and cellular transports
            // reports WIFI.
            return when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                else -> NETWORK_UNKNOWN
            }
        }
    }
}
