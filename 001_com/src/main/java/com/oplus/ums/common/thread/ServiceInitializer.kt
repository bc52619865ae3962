/*
 * Acts as a lazy initializer keyed by an integer. Each invoke call builds or fetches the object
 * for its selector: a named cached thread pool, system or singleton services, or a preformatted
 * log string. Callers cast the Any? result to the type they expect, so the selector and the cast
 * must agree. Negative selectors and those above 8 all fall through to the last log string.
 */
package com.oplus.ums.common.thread

import android.content.Context
import android.location.LocationManager
import context.AppContextHolder
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.server.connect.support.ConnectManager
import app.dispatch.NamedThreadFactory2 as NamedThreadFactory
import com.garsatia.server.decision.updater.SupportedMultiInstanceUpdater
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.Bottom24M4Updater
import java.util.concurrent.Executors

/**
 * The selector is fixed at construction, so one instance always yields the same kind of object.
 */
class ServiceInitializer(val selector: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Every call evaluates the branch again, so selector 0 makes a new pool on each call.
        // Creating it only once depends on wrapping the initializer in lazy, as ThreadPools does.
        return when (selector) {
            // 0：Cached Thread Pool
            0 -> {
                val factory = NamedThreadFactory("UMSCachedExecutor")
                // A cached pool adds threads without a bound and reuses idle ones, so submitted
                // tasks never wait in a queue.
                Executors.newCachedThreadPool(factory)
            }

            // 1：LocationManager
            1 -> UmsEnv.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // 2：decision Connect Manager
            2 -> ConnectManager.getInstance(UmsEnv.applicationContext)

            // 3: checkRepoInfo 日志
            3 -> "checkRepoInfo, insert or update repo succeed"

            // 4: parseExtrasInfo 日志
            4 -> "[parseExtrasInfo] extras not contains scene info"

            // 5: updateConfig 日志
            5 -> "[updateConfig] supportedServiceList:" + SupportedMultiInstanceUpdater.getSupportedServiceIds()

            // 6: local Repository Database
            6 -> LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication())

            // 7: getSubstituteList 日志
            7 -> "[getSubstituteList] the version is ${Bottom24M4Updater.cachedConfig?.version}, " +
                "size: ${Bottom24M4Updater.cachedConfig?.cloudIntentList?.size}"

            // 8: checkLocalConfig 日志
            8 -> "checkLocalConfig success out."

            // 其余: handleForSubdomainSwitch 日志
            else -> "handleForSubdomainSwitch  data is null return"
        }
    }
}
