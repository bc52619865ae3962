package com.garsatia.server.content.servicecore.utils

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.oplus.ums.common.logger.LogUtils2
import context.AppContextHolder

/**
 * Whether the cloud can be asked now (written from its caller, which re-requests the sub-domain
 * settings from the cloud a limited number of times): the default network reaches the internet.
 */
object CloudUtilsChecker {
    private const val TAG = "CloudUtilsChecker"

    @JvmStatic
    fun isSupported(): Boolean {
        val cm = AppContextHolder.appContext.getSystemService(ConnectivityManager::class.java) ?: return false
        val result = cm.getNetworkCapabilities(cm.activeNetwork)
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        LogUtils2.d(TAG) { "isSupported: $result" }
        return result
    }
}
