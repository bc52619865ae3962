/*
 * Registers config updaters with the Tangram config SDK and builds the controller lazily on the
 * first subscription. registerUpdater deduplicates under a lock. subscribe then opens a file
 * service (type 2) for file updaters or a list service (type 1) for callback updaters, and keeps
 * each resulting disposable. Log level and environment come from the app config, and the test
 * environment is used only for debug, non-release builds.
 */
package com.garsatia.server.lifemanager.cloudconfig

import android.annotation.SuppressLint
import app.update.BaseUpdater
import app.update.FileUpdater
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.business.IFileService
import com.heytap.nearx.tangramconfig.net.INetworkCallback
import com.heytap.nearx.tangramconfig.observable.Disposable
import com.heytap.nearx.tangramconfig.observable.Observable
import com.garsatia.server.common.utils.ApplicationUtil
import context.AppContextHolder
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

object TangramConfigManager {

    /**
     * Guards against registering the same updater twice; nothing here removes entries.
     */
    private val updaters = Collections.synchronizedList(mutableListOf<BaseUpdater>())

    private val disposables = Collections.synchronizedList(mutableListOf<Disposable>())

    @SuppressLint("StaticFieldLeak")
    internal var configCtrl: TangramConfigCtrl? = null

    private val initialized = AtomicBoolean(false)

    /**
     * Building the controller also sets configCtrl and the initialized flag, so both change only
     * on the first subscription.
     */
    private val lazyHelper = lazy {
        TangramConfigCtrl.Builder().productId(PRODUCT_ID).apiEnv(env).logLevel(logLevel)
            .networkCallback(networkCallback).build(AppContextHolder.getAppConfig().appContext)
            .also { configCtrl = it; initialized.set(true) }
    }

    /** The product whose configs the updaters follow; the tree names none, so it is this app's own. */
    private const val PRODUCT_ID = "ums"

    /** A list config (type 1), delivered as its name/value rows. */
    private interface ConfigListService {
        fun getConfigList(): Observable<List<ConfigData>>
    }

    private val logLevel = if (AppContextHolder.getAppConfig().debug) LogLevel.LEVEL_VERBOSE else LogLevel.LEVEL_ERROR

    /**
     * Test is chosen only when the build is not a release build and the app config says debug;
     * either check alone selects release.
     */
    private val env = if (ApplicationUtil.isReleaseBuild(AppContextHolder.getAppConfig().appContext)
        || !AppContextHolder.getAppConfig().debug) {
        Env.RELEASE
    } else {
        Env.TEST
    }

    /**
     * Reports the network as always available.
     */
    private val networkCallback = object : INetworkCallback {
        override fun isNetworkAvailable(): Boolean {
            return true
        }
    }

    fun registerUpdater(updater: BaseUpdater) {
        synchronized(this) {
            if (!updaters.contains(updater)) {
                updaters.add(updater)
                subscribe(updater)
            }
        }
    }

    /** A file updater gets its config file, a [CloudConfigCallback] its rows, as the SDK delivers them. */
    private fun subscribe(updater: BaseUpdater) {
        val ctrl = lazyHelper.value
        // An updater of neither kind gets no subscription but stays in the updaters list, so
        // registering it again does nothing.
        when (updater) {
            is FileUpdater -> ctrl.create(IFileService::class.java, updater.getFileName(), 2).getFile()
                .subscribe(FileUpdatedHandler(updater), updater::onUpdateError)
            is CloudConfigCallback -> ctrl.create(ConfigListService::class.java, updater.getFileName(), 1)
                .getConfigList().subscribe({ updater.onConfigUpdated(it) }, { updater.logE("update error: $it") })
            else -> null
        }?.let { disposables.add(it) }
    }

}
