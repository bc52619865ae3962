package com.oplus.shortcuts.news

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Network checks of the news widgets and the news data model. */
object NewsNetworkUtils {

    /** A default network that reaches the internet and is validated. */
    fun isNetworkAvailable(context: Context = GlobalContext.getAppContext()): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /** A default network exists, validated or not. */
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        return cm.activeNetwork != null
    }
}
