package com.oplus.ums.card.configuration.widget.utils

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The app widget receivers that the device's packages declare; a provider is offered only while its
 * receiver is one of them.
 */
class WidgetProviderFilter : KoinComponent {
    private val context: Context by inject()

    /** The class names of the declared app widget receivers. */
    fun widgetReceivers(): Set<String> =
        context.packageManager.queryBroadcastReceivers(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), 0)
            .map { it.activityInfo.name }
            .toSet()

    fun isSupported(provider: ComponentName): Boolean = provider.className in widgetReceivers()
}
