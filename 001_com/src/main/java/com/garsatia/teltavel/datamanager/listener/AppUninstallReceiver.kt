/*
 * Handles package add and remove broadcasts. It takes the package name from the intent, drops
 * upgrade broadcasts and packages outside a fixed watch list, and maps the package to a
 * BriefBizType. It then reports the install or uninstall to DataChangeManager with a reason string
 * naming the package.
 */
package com.garsatia.teltavel.datamanager.listener

import android.util.Log
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garsatia.teltavel.foundation.model.BriefBizType
import app.log.AppLogger

/**
 * App升级安装也会收到广播，需要过滤掉
 */
class AppUninstallReceiver : BroadcastReceiver() {

    private companion object {
        const val TAG = "AppUninstallReceiver"
    }

    /**
     * Membership is checked here before the mapping below, so that mapping's else branch returns
     * null only for a package listed here without a case; two entries map to CALENDAR.
     */
    private val watchedPackages = listOf("com.oplus.ocar",
        "com.coloros.calendar",
        "com.coloros.weather2",
        "com.coloros.shortcuts",
        "com.heytap.health",
        "com.suda.yzune.wakeupschedule"
    )

    override fun onReceive(context: Context, intent: Intent) {
        // Package broadcasts carry a package-scheme URI whose scheme-specific part is the package
        // name; an intent without data is ignored.
        val packageName = intent.data?.schemeSpecificPart ?: return
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "app  item: $packageName intent: $intent")

        // During an upgrade the removal and add broadcasts both set EXTRA_REPLACING to true, so
        // neither reaches the notification.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // App 升级安装，不需要走后续流程
            return
        }

        if (packageName !in watchedPackages) return

        val bizType = when (packageName) {
            "com.coloros.weather2" -> BriefBizType.WEATHER
            "com.heytap.health" -> BriefBizType.HEALTH
            "com.coloros.calendar" -> BriefBizType.CALENDAR
            "com.oplus.ocar" -> BriefBizType.NORMAL_TAIL_BIZ
            "com.coloros.shortcuts" -> BriefBizType.AI_NEWS
            "com.suda.yzune.wakeupschedule" -> BriefBizType.CALENDAR
            else -> null
        }

        // Any action other than ACTION_PACKAGE_ADDED, such as a removal, is reported as an
        // uninstall.
        val isInstall = intent.action == Intent.ACTION_PACKAGE_ADDED
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "app ${if(isInstall) "install" else "uninstall"} package: $packageName, bizType=${bizType?.label() ?: "null"}")

        DataChangeManager.getInstance().notifyDataChange(
            bizType,
            "App ${if (isInstall) "installed: " else "uninstalled: "}$packageName",
        )
    }
}
