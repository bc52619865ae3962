package com.garsatia.server.lifemanager.cloudconfig

import android.annotation.SuppressLint
import app.update.BaseUpdater
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.net.INetworkCallback
import com.heytap.nearx.tangramconfig.observable.Disposable
import com.garsatia.server.common.utils.ApplicationUtil
import context.AppContextHolder
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

object TangramConfigManager {

    private val updaters = Collections.synchronizedList(mutableListOf<BaseUpdater>())

    private val disposables = Collections.synchronizedList(mutableListOf<Disposable>())

    @SuppressLint("StaticFieldLeak")
    internal var configCtrl: TangramConfigCtrl? = null

    private val initialized = AtomicBoolean(false)

    private val lazyHelper = lazy {

    }

    /**
     * Debug builds log everything; otherwise only errors are logged.
     */
    private val logLevel = if (AppContextHolder.getAppConfig().debug) LogLevel.LEVEL_VERBOSE else LogLevel.LEVEL_ERROR

    /**
     * The test environment is used only for a debug config that is not a release build.
     */
    private val env = if (ApplicationUtil.isReleaseBuild(AppContextHolder.getAppConfig().appContext)
        || !AppContextHolder.getAppConfig().debug) {
        Env.RELEASE
    } else {
        Env.TEST
    }

    private val networkCallback = object : INetworkCallback {
        // Always reports the network as available.
        override fun isNetworkAvailable(): Boolean {
            return true
        }
    }

    fun registerUpdater(updater: BaseUpdater) {
        // Locking the object makes the check and the add one step, so the same updater is never
        // added twice.
        synchronized(this) {
            if (!updaters.contains(updater)) {
                updaters.add(updater)
            }
        }
    }

}
