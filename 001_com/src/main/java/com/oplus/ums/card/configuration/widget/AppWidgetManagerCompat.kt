/*
 * Answers app-widget provider queries through the platform AppWidgetManager across user profiles.
 * Context and the WidgetProviderFilter come from Koin, and the system services and current user
 * are resolved lazily on first use. Component lookups go through getWidgetsForPackage, and every
 * query result is narrowed to providers that are not hidden from the picker and that the filter
 * accepts.
 */
package com.oplus.ums.card.configuration.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.os.UserHandle
import android.os.UserManager
import activityresult.ErrorLogger
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.WidgetProviderQuery
import com.oplus.ums.card.configuration.widget.utils.WidgetProviderFilter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class AppWidgetManagerCompat : WidgetProviderQuery, KoinComponent {
    internal val context: Context by inject()
    private val widgetFilter: WidgetProviderFilter by inject()

    private val appWidgetManager by lazy {
        context.getSystemService(Context.APPWIDGET_SERVICE) as AppWidgetManager
    }

    private val userManager by lazy {
        context.getSystemService(Context.USER_SERVICE) as UserManager
    }
    /**
     * This is the handle of the user this process runs as, and component lookups search only this
     * profile.
     */
    private val currentUser by lazy {
        android.os.Process.myUserHandle()
    }

    override fun getWidgetInfo(appWidgetId: Int): AppWidgetProviderInfo? {
        return appWidgetManager.getAppWidgetInfo(appWidgetId)
    }

    override fun getWidgetInfoByComponent(component: ComponentName?): AppWidgetProviderInfo? {
        if (component == null) return null
        val providers = getWidgetsForPackage(component.packageName, currentUser)
        // Matches on class name among the package's filtered providers and returns the first hit
        // or null, so hidden or rejected providers are never found.
        return providers.find { it.provider.className == component.className }
    }

    /**
     * Same lookup as getWidgetInfoByComponent, including its null result.
     */
    override fun getProviderInfo(provider: ComponentName?): AppWidgetProviderInfo? = getWidgetInfoByComponent(provider)

    override fun checkWidgetInfo(
        appWidgetId: Int,
        widgetProviderInfo: AppWidgetProviderInfo
    ): Boolean {
        // Binds the id when the platform allows it without user consent and reports whether the
        // bind happened.
        return appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, widgetProviderInfo.provider)
    }

    override fun getWidgetsForPackage(
        packageName: String?,
        profile: UserHandle?
    ): ArrayList<AppWidgetProviderInfo> {
        // A null profile queries each of the user's profiles, for example personal then work, and
        // appends the results without removing duplicates.
        if (profile == null) {
            val allProviders = ArrayList<AppWidgetProviderInfo>()
            val profiles = userManager.userProfiles
            for (user in profiles) {
                allProviders.addAll(queryInstalledProviders(packageName, user))
            }
            return allProviders
        }
        return queryInstalledProviders(packageName, profile)
    }

    private fun queryInstalledProviders(
        packageName: String?,
        profile: UserHandle?
    ): ArrayList<AppWidgetProviderInfo> {
        // A null package name lists every provider installed in the profile.
        val installedProviders =
            if (packageName == null) {
                appWidgetManager.getInstalledProvidersForProfile(profile)
            } else {
                appWidgetManager.getInstalledProvidersForPackage(packageName, profile)
            }
        // The receiver and class-name sets are built only when logging is enabled.
        if (CardLogger.enabled.get()) {
            val widgetReceivers = widgetFilter.widgetReceivers()
            val providerClasses = installedProviders.map { it.provider.className }.toSet()
            CardLogger.debugLazy(
                "AppWidgetManagerCompat",
                InstalledWidgetLogMessage(installedProviders, widgetReceivers, providerClasses)
            )
        }
        val filterProviders = ArrayList<AppWidgetProviderInfo>()
        installedProviders.forEach { info ->
            // Keep providers that are not hidden from the picker and that the filter accepts
            val accepted = runCatching {
                (info.widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER) == 0 &&
                        widgetFilter.isSupported(info.provider)
            }.onFailure {
                // A throwing check is logged, and the provider is then dropped because
                // getOrDefault yields false.
                ErrorLogger.logError(
                    "getInstalledAppWidgetInfoForUser, filter exception: ",
                    it,
                    "AppWidgetManagerCompat"
                )
            }.getOrDefault(false)
            if (accepted) {
                filterProviders.add(info)
            }
        }
        return filterProviders
    }
}
