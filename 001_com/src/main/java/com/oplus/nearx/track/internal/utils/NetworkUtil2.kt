package com.oplus.nearx.track.internal.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

/** The network the SDK's uploads would go out on. */
object NetworkUtil2 {
    private fun capabilities(context: Context): NetworkCapabilities? = runCatching {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        manager?.getNetworkCapabilities(manager.activeNetwork)
    }.getOrNull()

    /** "WIFI", "MOBILE", "ETHERNET", or "UNKNOWN" without a network */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        val caps = capabilities(context) ?: return "UNKNOWN"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "UNKNOWN"
        }
    }

    @JvmStatic
    fun isWifi(): Boolean = getNetworkType(GlobalConfigHelper.context) == "WIFI"

    /** a network is up and the SDK is enabled */
    @JvmStatic
    fun isCanUpload(context: Context): Boolean = GlobalConfigHelper.enabled && capabilities(context) != null
}
