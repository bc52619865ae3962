/*
 * Maps one input by kind. Kind 0 logs a Throwable's message and yields Unit. Kinds 1 and 2 format
 * a service or a card config as text. Any other kind returns whether a ResultEntity has service-id
 * requests. An input of the wrong type throws ClassCastException.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.common.log.CardLogger

import com.oplus.ums.card.configuration.data.DispatchMapper
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.server.connect.modle.ResultEntity
import garsatia.app.bean.CardConfigInfo

class CardConfigLogMapper(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                CardLogger.error("CloudCardConfigStore", "subscribePackageChangeObservable: e = " + (p1 as Throwable).message)
                Unit
            }
            1 -> {
                val service = p1 as BriefServiceInfo
                // Yields "id[a,b],score=n", with each supported size turned into text by
                // DispatchMapper(3).
                service.serviceId + "[" + service.supportCardSizes.joinToString(",", transform = { DispatchMapper(3)(it) as CharSequence }) + "],score=" + service.score
            }
            2 -> {
                val info = p1 as CardConfigInfo
                info.name + "-" + info.type + "-" + info.size
            }
            else -> !(p1 as ResultEntity<*>).serviceIdRequests.isEmpty()
        }
    }
}
