package com.oplus.ums.card.configuration.widget.utils

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import com.oplus.ums.card.common.Injector

/**
 * Fills an operation widget config from its installed provider where the cloud left a field blank.
 */
object WidgetUtils {

    /** The config's name, else the provider's own label. */
    @JvmStatic
    fun getWidgetNameRes(context: Context, name: String, info: AppWidgetProviderInfo): String =
        name.ifBlank { info.loadLabel(context.packageManager) ?: "" }

    /** The label of the app that holds the provider, the group title when the cloud sets none. */
    @JvmStatic
    fun defaultTitle(info: AppWidgetProviderInfo): String {
        val pm = Injector.context.packageManager
        return runCatching {
            pm.getApplicationLabel(pm.getApplicationInfo(info.provider.packageName, 0)).toString()
        }.getOrDefault(info.provider.packageName)
    }

    /** The given icon, else the provider's preview image as an android.resource URI. */
    @JvmStatic
    fun resolveIcon(icon: String, info: AppWidgetProviderInfo): String = when {
        icon.isNotBlank() -> icon
        info.previewImage != 0 -> "android.resource://${info.provider.packageName}/${info.previewImage}"
        else -> ""
    }
}
