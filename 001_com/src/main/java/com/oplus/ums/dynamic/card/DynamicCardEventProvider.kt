/*
 * Subclasses SeedlingCardEventProvider to receive card-creation errors and service-close
 * callbacks, and only writes their arguments to the debug log.
 */
package com.oplus.ums.dynamic.card

import com.oplus.pantanal.seedling.SeedlingCardEventProvider
import com.oplus.pantanal.seedling.bean.CardCreateErrorBean
import com.oplus.ums.common.logger.LogUtils2

class DynamicCardEventProvider: SeedlingCardEventProvider() {

    companion object { const val TAG = "DynamicCardEventProvider" }

    override fun onCardCreateErrorInfo(cardErrorInfo: CardCreateErrorBean) {
        LogUtils2.debug(TAG, "onCardCreateErrorInfo, cardErrorInfo = $cardErrorInfo")
    }

    override fun onServiceClose(serviceId: String?, reason: String?, serviceInstanceId: String?, extra: String?) {
        // String templates print any null argument as the text null, so missing values still
        // produce a log line.
        LogUtils2.debug(TAG, "onServiceClose, serviceId = $serviceId, serviceInstanceId = $serviceInstanceId, reason = $reason, extra = $extra")
    }

}
