/*
 * Subscribes to the tracking global config in the current region, choosing the test config name
 * when testEnv is set. subscribeControl creates the IGlobalConfigService for that name and
 * delivers each entity list to the caller on the io scheduler.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.tangramconfig.observable.Disposable
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.IGlobalConfigService
import com.oplus.nearx.track.internal.utils.LogHelper

class GlobalConfigControl(val testEnv: Boolean) :
    BaseControl(false, "50351", GlobalConfigHelper.getRegion()) {
    val configName: String =
        if (testEnv) "TrackGlobalConfig3_test" else "TrackGlobalConfig3"
    var subscription: Disposable? = null

    override fun getDefaultConfigs(): ArrayList<String> {
        return arrayListOf(configName)
    }

    fun subscribeControl(subscriber: (List<GlobalConfigEntity>) -> Unit) {
        // If getData returns null the safe calls leave subscription null; subscribe errors are
        // only logged, never passed to subscriber.
        subscription = configCtrl.create(IGlobalConfigService::class.java, configName, 1)
            .getData()
            ?.subscribeOn(Scheduler.io())
            ?.subscribe(
                subscriber,
                { error ->
                    LogHelper.logger.info("GlobalConfigControl", "subscribe error: ${error.message}")
                }
            )

    }

}
