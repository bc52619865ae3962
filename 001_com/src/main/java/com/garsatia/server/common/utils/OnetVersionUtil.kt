package com.garsatia.server.common.utils

import com.oplus.ums.common.logger.LogUtils2

import android.app.Application
import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

internal object OnetVersionUtil {

    private const val ONET_PACKAGE = "com.oplus.onet"

    private val initialized = AtomicBoolean(false)

    @Volatile
    private var version: Long? = null

    /**
     * Only logs. Nothing here reads the context or the initialized flag.
     */
    @JvmStatic
    fun init(context: Application) {
        LogUtils2.log("OnetVersionUtil") { "init" }
    }

    /** The onet service's (the meta manager's) version code, -1 without it; read once until it changes. */
    @JvmStatic
    fun getVersion(context: Context): Long = version ?: runCatching {
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(ONET_PACKAGE, 0))
    }.getOrDefault(-1L).also { version = it }

    /** Forgets the version once the onet package changes. */
    @JvmStatic
    fun onUpdateApk(packageName: String) {
        if (packageName == ONET_PACKAGE) version = null
    }
}
