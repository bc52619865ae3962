/*
 * Subscribes to the host list of one business from the global-domain product, keyed by a business
 * id and a test flag. subscribeControl observes AreaHostService hosts for that key on the io
 * scheduler and logs, rather than rethrows, subscribe errors.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.tangramconfig.AreaHostEntity
import com.heytap.nearx.tangramconfig.AreaHostService
import com.heytap.nearx.tangramconfig.observable.Disposable
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.utils.LogHelper

class GlobalDomainControl(businessId: Long, testEnv: Boolean) :
    BaseControl(false, "global-domain_1281", GlobalConfigHelper.getRegion()) {
    /**
     * Example: businessId 7 with testEnv true gives BUSINESS_7_DOMAIN_TEST, and without it
     * BUSINESS_7_DOMAIN; this key is also the only default config.
     */
    val domainKey = if (testEnv) {
        "BUSINESS_%s_DOMAIN_TEST".format(businessId)
    } else {
        "BUSINESS_%s_DOMAIN".format(businessId)
    }
    var subscription: Disposable? = null

    override fun getDefaultConfigs(): ArrayList<String> {
        return arrayListOf(domainKey)
    }

    fun subscribeControl(subscriber: (List<AreaHostEntity>) -> Unit) {
        subscription = configCtrl.create(AreaHostService::class.java, domainKey, 1)
            .observeHosts()
            .subscribeOn(Scheduler.io())
            .subscribe(
                subscriber,
                { error ->
                    LogHelper.logger.info("GlobalDomainControl", "subscribe error: ${error.message}")
                }
            )
    }
}
