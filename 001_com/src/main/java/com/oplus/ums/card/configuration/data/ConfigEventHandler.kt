/*
 * Callback object whose work is chosen by caseIndex. It casts the stored payload and the argument
 * p1 to the types its case expects, acts, and returns Unit. Case 0 reacts to a login change by
 * logging and starting a coroutine on the IO scope for the RestApiService. Case 2 routes package
 * change events to the matching handler of an AppWidgetProviderInfoRepository. Every other index
 * passes the list to a CloudConfigCallback.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.PackageChangeEvent
import com.oplus.ums.card.configuration.widget.repository.AppWidgetProviderInfoRepository
import com.garsatia.server.lifemanager.cloudconfig.CloudConfigCallback
import com.garsatia.server.lifemanager.cloudconfig.ConfigData
import kotlinx.coroutines.launch

class ConfigEventHandler(private val payload: Any?, private val caseIndex: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (caseIndex) {
        0 -> {
            // p1 may be null because the cast is to Boolean?. isLogin is used only in the log
            // line, and the launched block is built from the service alone.
            val service = payload as RestApiService
            (p1 as Boolean?).let { isLogin ->
                CardLogger.log("RestApiService", "subscribeUserLoginChangeObservable $isLogin")
                // launch returns at once, so this callback does not wait for the IO work to
                // finish.
                CoroutineScopes.getIoScope().launch(
                    block = RestApiServiceSubscribeUserLoginChangeObservableClosure1x1(service)
                )
                Unit
            }
        }
        2 -> {
            val repository = payload as AppWidgetProviderInfoRepository
            (p1 as PackageChangeEvent).let {
                CardLogger.log("AppWidgetProviderInfoRepository", "onPackageChanged: $it")
                val changeType = it.type
                val packageName = it.packageName
                // 1: 新增, 2: 移除, 3: 替换
                when (changeType) {
                    1 -> repository.handlePackageAdded(packageName)
                    2 -> repository.handlePackageRemoved(packageName)
                    3 -> repository.handlePackageReplaced(packageName)
                }
                // A type value other than 1, 2 or 3 matches no branch, so such an event is only
                // logged. Unit is returned either way.
                Unit
            }
        }
        else -> {
            val updater = payload as CloudConfigCallback
            (p1 as List<*>).let { cardInfoList ->
                @Suppress("UNCHECKED_CAST")
                updater.onConfigUpdated(cardInfoList as List<ConfigData>)
                Unit
            }
        }
    }
}
