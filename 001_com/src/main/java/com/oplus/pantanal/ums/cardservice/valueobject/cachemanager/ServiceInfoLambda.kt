/*
 * Deferred suppliers selected by `kind`. They return fixed log strings, fresh objects, a launcher
 * capability check, or the app's `seedlingEngineVersion` metadata value. Each call of `invoke`
 * recomputes its result, so kinds 1 and 3 give a new instance every time.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.cachemanager

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.window.embedding.EventIdErrorSupplier
import androidx.window.embedding.MediatorTaskSupplier
import context.AppContextHolder
import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.PackageInfoCache
import com.garsatia.server.common.utils.ServiceLogFunction
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicBoolean

class ServiceInfoLambda(val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> "migrate: from 1 to 2"
        // A new unset flag on every call, so callers never share one instance.
        1 -> AtomicBoolean(false)
        // The second launcher package is queried only if the first returns false; each lookup
        // defaults to false.
        2 -> CommonUtils.getPackageBoolean("com.oppo.launcher", "com.android.launcher.support.set_appwidget_permission", false) ||
            CommonUtils.getPackageBoolean("com.android.launcher", "com.android.launcher.support.set_appwidget_permission", false)
        // The set keeps insertion order, and each call is synchronized on the wrapper.
        3 -> Collections.synchronizedSet(LinkedHashSet<String>())
        4 -> {
            val context = AppContextHolder.instance.get()
            val packageName = context.getPackageName()
            LogUtils2.log("IPCCacheProcessor", ServiceLogFunction(packageName, 0))
            // Initializes the lazily created holder before the lookup
            PackageInfoCache.lazyHolder.value
            val applicationInfo: ApplicationInfo?
            if (!packageName.isNullOrEmpty()) {
                // `runCatching` turns any exception from the lookup into a logged message and a
                // null result, so a failed lookup yields 0, not a crash.
                val result = runCatching {
                    LogUtils2.log("getApplicationInfo", MediatorTaskSupplier(5))
                    val pm = context.getPackageManager()
                    pm?.let {
                        // API 33 and later take the flags as an ApplicationInfoFlags object; both
                        // branches pass the same flag value.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            it.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(128))
                        } else {
                            @Suppress("DEPRECATION")
                            it.getApplicationInfo(packageName, 128)
                        }
                    }
                }
                val exception = result.exceptionOrNull()
                if (exception != null) {
                    EventIdErrorSupplier.logDebug("getApplicationInfo, exception: ", exception.message, "PackageManagerWrapper")
                }
                applicationInfo = result.getOrNull()
            } else {
                applicationInfo = null
            }
            // A missing ApplicationInfo, missing metadata or missing key all give 0. For example,
            // metadata holding `seedlingEngineVersion` = 3 returns 3.
            val bundle = applicationInfo?.metaData
            var meta = 0
            if (bundle != null) {
                meta = bundle.getInt("seedlingEngineVersion", 0)
            }
            meta
        }
        5 -> "bottom card is incorrect"
        6 -> "score all is zero, exception"
        else -> "checkCloudUpdate finally unlock"
    }
}
