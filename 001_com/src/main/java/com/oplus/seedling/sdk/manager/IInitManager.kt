package com.oplus.seedling.sdk.manager

import android.content.Context
import android.content.res.Configuration
import com.oplus.channel.server.IUserContext
import com.oplus.seedling.sdk.callback.InstallMonitorCallback

/**
 * The seedling plug-in's entry that the host SDK loads: the host exchanges versions with it,
 * starts it for a context (or a user's context), hands it the host's memory, configuration and
 * blur changes, and releases and quits it.
 */
interface IInitManager {
    fun isPluginSupportFeature(feature: Int): Boolean

    fun exchangeVersion(sdkVersionName: String, sdkVersionCode: String): List<String>

    fun initSdk(userContext: IUserContext, callback: InstallMonitorCallback)

    fun initSdk(appContext: Context, callback: InstallMonitorCallback)

    fun dispatchConfigurationChanged(newConfig: Configuration)

    fun notifyHostBlurAbilityChanged(canBlurBackGround: Boolean, isWindowColorLight: Boolean, params: Map<String, Any?>)

    fun onTrimMemory(level: Int)

    fun quitSdk(context: Context)

    fun releaseSdk()
}
